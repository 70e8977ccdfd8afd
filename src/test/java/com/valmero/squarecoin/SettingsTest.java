/*
 * Checks the change-password dialog on the main screen's settings page. openSettings signs a user
 * in with the chosen login type and picks the settings item; openDialog clicks the change-password
 * row and takes the latest dialog. change fills the old, new and confirm fields and presses the
 * positive button. Tests cover a successful change proven by a later sign-in, the checks that stop
 * before any request, and the server rejecting a wrong old password. A last test checks that the
 * row is hidden for the non-email login type.
 */
package com.valmero.squarecoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.valmero.squarecoin.activities.LoginActivity;
import com.valmero.squarecoin.activities.MainActivity;
import com.valmero.squarecoins.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends TestSupport {

    /**
     * signedInAs maps the type string onto one of the two login-type resource strings before the
     * main screen starts.
     */
    private MainActivity openSettings(String loginType) {
        signedInAs("1", loginType);
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        idle();
        return main;
    }

    private AlertDialog openDialog(MainActivity main) {
        main.findViewById(R.id.change_pass).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void change(AlertDialog dialog, String old, String fresh, String confirm) {
        ((EditText) dialog.findViewById(R.id.old_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.cnf_password)).setText(confirm);
        // The positive button is pressed even for bad input, so the dialog's own checks run every
        // time.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rightOldPasswordChangesItForTheNextSignIn() throws Exception {
        AlertDialog dialog = openDialog(openSettings("normal"));
        change(dialog, "secret1", "newpass9", "newpass9");
        waitForToast("Password changed successfully");
        // The dialog closes after a successful change, but below it stays open after a wrong old
        // password.
        assertFalse(dialog.isShowing());

        // A new login screen on the same backend shows that the change was stored: the old
        // password now fails and the new one starts the next activity.
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.sign_in).performClick();
        waitForToast("Invalid email or password");
        ((EditText) login.findViewById(R.id.password)).setText("newpass9");
        login.findViewById(R.id.sign_in).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    @Test
    public void emptyFieldsAndMismatchAreToldAndWrongOldPasswordShowsTheMessage() throws Exception {
        AlertDialog dialog = openDialog(openSettings("normal"));
        // Each call leaves exactly one fault, so the messages appear in turn; the last pair
        // differs only in its final letter.
        change(dialog, "", "a", "a");
        assertEquals("Please enter old password", ShadowToast.getTextOfLatestToast());
        change(dialog, "secret1", "", "a");
        assertEquals("Please enter new password", ShadowToast.getTextOfLatestToast());
        change(dialog, "secret1", "a", "");
        assertEquals("Please enter confirm password", ShadowToast.getTextOfLatestToast());
        change(dialog, "secret1", "abcdef", "abcdeg");
        assertEquals("Password not matched", ShadowToast.getTextOfLatestToast());
        // The four rejected attempts never reached the backend.
        assertEquals(0, backend.requests);

        // This one passes the local checks, so it is sent and the server's answer decides.
        change(dialog, "not-mine", "abcdef", "abcdef");
        waitForToast("Old password is incorrect");
        assertTrue(dialog.isShowing());
    }

    @Test
    public void changePasswordIsShownOnlyAfterAnEmailSignIn() {
        assertEquals(View.VISIBLE, openSettings("normal").findViewById(R.id.change_pass).getVisibility());
        // Each call builds its own main screen, so the two login types are checked independently.
        assertEquals(View.GONE, openSettings("facebook").findViewById(R.id.change_pass).getVisibility());
    }
}
