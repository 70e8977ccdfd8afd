/*
 * These tests cover Facebook sign-in from the login screen, the login fragment and the
 * registration screen. Each test sets up FacebookStandIn with the next account and its picture
 * file, taps facebookbtn, and then checks what the backend received (endpoint, fields and uploaded
 * picture bytes), what was stored in AppPreferences, and which activity opens next. A known
 * account goes on to MainActivity, while a new one goes to registration with its details filled
 * in. Waits that depend on Picasso move the main looper's clock forward while they poll.
 */
package com.valmero.squarecoin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.FacebookStandIn;
import com.valmero.squarecoin.activities.LoginActivity;
import com.valmero.squarecoin.activities.MainActivity;
import com.valmero.squarecoin.activities.RegistrationActivity;
import com.valmero.squarecoin.fragments.LoginFragment;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoins.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class FacebookTest extends TestSupport {
    private File picture;

    @Before
    public void accountPicture() throws Exception {
        // The account picture is a temporary file holding the bytes from picture(Color.CYAN).
        // Tests that need a broken or different picture overwrite it or use another file.
        picture = File.createTempFile("facebook", ".png");
        Files.write(picture.toPath(), picture(Color.CYAN));
    }

    /** Taps "Sign in with Facebook" and waits for the screen that the login opens. */
    private LoginActivity signInFromLogin(String id, String name, String email) throws Exception {
        FacebookStandIn.signInNextAs(id, name, email, "female", picture);
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.facebookbtn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("login_facebook", backend.lastEndpoint);
        assertEquals(id, backend.lastFields.get("fb_id"));
        // Decoding the uploaded bytes and finding cyan at pixel (1, 1) shows that the account's
        // picture was sent.
        assertEquals(Color.CYAN, BitmapFactory.decodeByteArray(backend.lastPicture, 0, backend.lastPicture.length).getPixel(1, 1));
        return login;
    }

    /** Picasso hands its pictures over after a delay on the app's clock. */
    private static void waitWithClock(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Each poll moves the main looper's clock on by 50 ms before checking the condition again.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    @Test
    public void fromTheLoginScreenAKnownAccountIsStoredAndSignsIn() throws Exception {
        LoginActivity login = signInFromLogin("1002", "Ravi Menon", "ravi@example.com");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The stored image URL is built from the Facebook id. The backend maps id 1002 to user id
        // 2.
        assertEquals("https://graph.facebook.com/1002/picture?type=large", AppPreferences.getFacebookUserImage(app));
        assertEquals("1002", AppPreferences.getFbid(app));
        assertEquals("2", AppPreferences.getUserId(app));
        assertEquals(app.getString(R.string.facebookLoginType), AppPreferences.getLoginType(app));
        // The progress bar is hidden again once sign-in completes.
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void anAccountWithoutAnEmailOrAReadablePictureStillSignsIn() throws Exception {
        // Text in place of image data makes the picture unreadable. Sign-in still succeeds, with
        // the email sent as an empty string and no picture uploaded.
        Files.write(picture.toPath(), "not a picture".getBytes());
        FacebookStandIn.signInNextAs("1002", "Ravi Menon", null, "male", picture);
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.facebookbtn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", backend.lastFields.get("email"));
        assertNull(backend.lastPicture);
    }

    @Test
    public void theLoginFragmentSignsInAnAccountWithoutAnEmail() throws Exception {
        FacebookStandIn.signInNextAs("1002", "Ravi Menon", null, "male", picture);
        FragmentActivity host = start(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commitNow();
        host.findViewById(R.id.facebookbtn).performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", backend.lastFields.get("email"));
    }

    @Test
    public void aPictureThatCannotBeSavedIsSaidOnTheRegistrationScreen() throws Exception {
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "saved_images");
        // An empty plain file named saved_images takes the folder's place, so the picture cannot
        // be saved and registration reports "Please try again".
        Files.write(folder.toPath(), new byte[0]);
        FacebookStandIn.signInNextAs("2003", "Lea Roy", "lea@example.com", "female", picture);
        Activity register = start(RegistrationActivity.class);
        register.findViewById(R.id.facebookbtn).performClick();
        waitWithClock(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withNoAccountTheLoginIsCancelled() throws Exception {
        // No account was set up before tapping, so the login is reported as cancelled.
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.facebookbtn).performClick();
        waitForToast("Facebook Login Cancelled");
    }

    @Test
    public void aNewAccountFromTheLoginScreenRegistersWithItsFacebookIdAndPicture() throws Exception {
        LoginActivity login = signInFromLogin("2001", "Nina Paul", "nina@example.com");
        // The bytes uploaded at login are kept to compare with the upload made at registration.
        byte[] sent = backend.lastPicture;
        Intent next = shadowOf(login).peekNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        // from_fb "1" tells the registration screen that it was opened from a Facebook sign-in.
        assertEquals("1", next.getStringExtra("from_fb"));

        Activity register = follow(login);
        assertEquals("nina@example.com", ((EditText) register.findViewById(R.id.email_et)).getText().toString());
        // The test waits until the picture has been saved as saved_images/fbImage.jpg before the
        // form is filled in and submitted.
        waitWithClock(() -> new File(android.os.Environment.getExternalStorageDirectory(), "saved_images/fbImage.jpg").isFile());
        ((EditText) register.findViewById(R.id.mobnumber_et)).setText("5550100888");
        ((Button) register.findViewById(R.id.dob_btn)).setText("1/1/1995");
        ((Button) register.findViewById(R.id.genderbtn)).setText("Female");
        ((EditText) register.findViewById(R.id.password_et)).setText("secret5");
        ((EditText) register.findViewById(R.id.confirmpassword_et)).setText("secret5");
        register.findViewById(R.id.sign_up).performClick();
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals("register", backend.lastEndpoint);
        assertEquals("2001", backend.lastFields.get("fb_id"));
        // Registration uploads the same picture bytes that the login sent.
        assertArrayEquals(sent, backend.lastPicture);
        assertEquals(app.getString(R.string.facebookLoginType), AppPreferences.getLoginType(app));
        // After registering, login_facebook reports new_user "0" for id 2001, so the account is
        // now known.
        assertEquals("0", post("login_facebook", "fb_id=2001").getJSONObject("Payload").getString("new_user"));
    }

    @Test
    public void theRegistrationScreensButtonFillsInANewAccountAndSignsInAKnownOne() throws Exception {
        FacebookStandIn.signInNextAs("2002", "Omar Ali", "omar@example.com", "male", picture);
        Activity register = start(RegistrationActivity.class);
        register.findViewById(R.id.facebookbtn).performClick();
        // For a new account, the registration screen's own button fills in the email and name from
        // Facebook.
        waitWithClock(() -> "omar@example.com".equals(((EditText) register.findViewById(R.id.email_et)).getText().toString()));
        assertEquals("Omar Ali", ((EditText) register.findViewById(R.id.name_et)).getText().toString());
        assertEquals("login_facebook", backend.lastEndpoint);
        assertEquals("2002", backend.lastFields.get("fb_id"));

        File otherPicture = File.createTempFile("facebook", ".png");
        Files.write(otherPicture.toPath(), picture(Color.MAGENTA));
        // A second sign-in, this time with a magenta picture, uses the known id 1002. The
        // registration screen then goes straight to MainActivity and stores user id 2.
        FacebookStandIn.signInNextAs("1002", "Ravi Menon", "ravi@example.com", "male", otherPicture);
        Activity again = start(RegistrationActivity.class);
        again.findViewById(R.id.facebookbtn).performClick();
        waitWithClock(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", AppPreferences.getUserId(app));
    }
}
