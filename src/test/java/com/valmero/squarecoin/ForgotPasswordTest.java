/*
 * Drives the password-reset screen from two entry points: the login screen's link, and the
 * settings page of a signed-in main screen. Each time it fills the email field and presses send.
 * Outcomes are read from the latest toast, from whether the activity is finishing, and from the
 * request count and last endpoint that the backend records. TestSupport starts that backend fresh
 * for every test.
 */
package com.valmero.squarecoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.valmero.squarecoin.activities.ForgotPasswordActivity;
import com.valmero.squarecoin.activities.LoginActivity;
import com.valmero.squarecoin.activities.MainActivity;
import com.valmero.squarecoins.R;

import org.junit.Test;

public class ForgotPasswordTest extends TestSupport {

    /**
     * Types the email and then presses send; the click is what starts validation and any request,
     * so callers check the results right after this returns.
     */
    private static void send(Activity screen, String email) {
        ((EditText) screen.findViewById(R.id.forgotpassword)).setText(email);
        screen.findViewById(R.id.sendpassword).performClick();
    }

    @Test
    public void fromTheLoginScreenAKnownEmailIsSentAndTheScreenCloses() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.fpass_lay).performClick();
        // follow builds whichever activity the login screen started last, so the instanceof check
        // confirms that the link opened the reset screen.
        Activity forgot = follow(login);
        assertTrue(forgot instanceof ForgotPasswordActivity);

        send(forgot, "asha@example.com");
        // waitForToast pumps the main looper for up to ten seconds, until the reply from the
        // network thread has produced exactly this text.
        waitForToast("Your password has been sent to your email");
        assertTrue(forgot.isFinishing());
        assertEquals("forgot_password", backend.lastEndpoint);
    }

    @Test
    public void fromSettingsAnUnknownEmailShowsTheMessageAndStays() throws Exception {
        signedInAs("1", "normal");
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Runs the main-thread work queued by the menu click, so the settings content is in place
        // before its button is looked up.
        idle();
        main.findViewById(R.id.forgotpassword).performClick();
        Activity forgot = follow(main);

        send(forgot, "nobody@example.com");
        waitForToast("No account is registered with this email");
        // An unknown email leaves the screen open, unlike the known email in the test above.
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void anEmptyFieldIsMarkedAndNothingIsSent() {
        Activity forgot = start(ForgotPasswordActivity.class);
        send(forgot, "");
        assertEquals("Enter you email id", ((EditText) forgot.findViewById(R.id.forgotpassword)).getError().toString());
        // A count of zero shows that the empty-field check stops before any network call; the
        // backend counts every request made since this test began.
        assertEquals(0, backend.requests);
    }
}
