/*
 * Exercises the login screen, which is built fresh before each test; signIn types an email and
 * password and clicks sign-in. The tests check the started main-screen intent and its flags, and
 * the user fields stored in AppPreferences. They also cover the client-side validation toasts, the
 * server's error text, an unreachable server, and the custom typeface on the forgot-password link.
 */
package com.valmero.squarecoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valmero.squarecoin.activities.LoginActivity;
import com.valmero.squarecoin.activities.MainActivity;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoins.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends TestSupport {
    private LoginActivity login;

    @Before
    public void open() {
        // JUnit runs the superclass's @Before first, so this screen starts with the server
        // property already pointing at this test's backend.
        login = start(LoginActivity.class);
    }

    private void signIn(String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in).performClick();
    }

    @Test
    public void registeredUserSignsInAndReachesHome() throws Exception {
        signIn("asha@example.com", "secret1");
        // The main screen is started only after the network reply, so peek polls without consuming
        // the intent; getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK together with NEW_TASK makes the main screen replace the whole task, so Back
        // cannot return to login.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertEquals("1", AppPreferences.getUserId(app));
        assertEquals("Asha Rao", AppPreferences.getNickName(app));
        assertEquals("asha@example.com", AppPreferences.getEmail(app));
        assertEquals(app.getString(R.string.normalLoginType), AppPreferences.getLoginType(app));
        // lastFields holds the form fields of the most recent request, which shows the password is
        // sent exactly as typed.
        assertEquals("secret1", backend.lastFields.get("password"));
    }

    @Test
    public void eachMissingOrShortFieldIsToldAndNothingIsSent() {
        // Each call overwrites the latest toast, so the three checks read the messages in order:
        // empty email, empty password, then a five-character password, one short of the
        // six-character minimum.
        signIn("", "secret1");
        assertEquals("Please enter email address or phone number", ShadowToast.getTextOfLatestToast());
        signIn("asha@example.com", "");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        signIn("asha@example.com", "abc12");
        assertEquals("Password should not be less then 6 characters", ShadowToast.getTextOfLatestToast());
        // requests counts every hit on the backend, so zero proves that none of the three attempts
        // reached the network.
        assertEquals(0, backend.requests);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        signIn("asha@example.com", "wrong-password");
        waitForToast("Invalid email or password");
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty user id shows that a failed sign-in stores nothing in preferences.
        assertEquals("", AppPreferences.getUserId(app));
    }

    @Test
    public void noServerAsksToTryAgain() throws Exception {
        // noServer binds a free port and closes it again, so connections are refused and the app's
        // error path runs.
        noServer();
        signIn("asha@example.com", "secret1");
        waitForToast("Please try again");
    }

    @Test
    public void loginScreenTextsUseTheAppFont() {
        TextView forgot = (TextView) login.findViewById(R.id.forgot);
        assertNotNull(forgot.getTypeface());
        // A plain TextView gets the default typeface, so differing from it shows that the link was
        // given the app's own font.
        assertNotEquals(new TextView(login).getTypeface(), forgot.getTypeface());
    }
}
