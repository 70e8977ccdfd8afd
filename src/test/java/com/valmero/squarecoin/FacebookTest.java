package com.valmero.squarecoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.FacebookStandIn;
import com.valmero.squarecoin.activities.LoginActivity;
import com.valmero.squarecoin.activities.MainActivity;
import com.valmero.squarecoin.activities.RegistrationActivity;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoins.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacebookTest extends TestSupport {
    private final List<Runnable> downloads = new ArrayList<>();
    private File picture;

    @Before
    public void accountPicture() throws Exception {
        picture = File.createTempFile("facebook", ".png");
        Files.write(picture.toPath(), picture(Color.CYAN));
        // the picture download from Facebook's host is queued, not run: that host can't be reached here
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
    }

    private LoginActivity signInFromLogin(String id, String name, String email) {
        FacebookStandIn.signInNextAs(id, name, email, "female", picture);
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.facebookbtn).performClick();
        idle();
        idle();
        return login;
    }

    private static HashMap<String, String> facebookParams(String id, String name, String email) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fb_id", id);
        params.put("name", name);
        params.put("email", email);
        params.put("mobile", "");
        return params;
    }

    /** Picasso hands its pictures over after a delay on the app's clock. */
    private static void waitWithClock(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    @Test
    public void fromTheLoginScreenAKnownAccountIsStoredAndSignsIn() throws Exception {
        LoginActivity login = signInFromLogin("1002", "Ravi Menon", "ravi@example.com");
        assertEquals("https://graph.facebook.com/1002/picture?type=large", AppPreferences.getFacebookUserImage(app));
        assertEquals("1002", AppPreferences.getFbid(app));
        assertEquals("Ravi Menon", AppPreferences.getNickName(app));
        assertEquals("ravi@example.com", AppPreferences.getEmail(app));
        assertEquals(app.getString(R.string.facebookLoginType), AppPreferences.getLoginType(app));
        assertEquals(1, downloads.size());
        assertEquals(View.VISIBLE, login.findViewById(R.id.progress_bar).getVisibility());

        // the request that follows the download
        login.FacebookLoginAuthentication(app, facebookParams("1002", "Ravi Menon", "ravi@example.com"));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", AppPreferences.getUserId(app));
    }

    @Test
    public void withNoAccountTheLoginIsCancelled() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.facebookbtn).performClick();
        waitForToast("Facebook Login Cancelled");
    }

    @Test
    public void aNewAccountFromTheLoginScreenRegistersWithItsFacebookIdAndPicture() throws Exception {
        LoginActivity login = signInFromLogin("2001", "Nina Paul", "nina@example.com");
        login.FacebookLoginAuthentication(app, facebookParams("2001", "Nina Paul", "nina@example.com"));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).peekNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("from_fb"));

        // Facebook's picture address can't be reached here: the account's own picture stands in for it
        AppPreferences.setFacebookUserImage(app, Uri.fromFile(picture).toString());
        Activity register = follow(login);
        assertEquals("nina@example.com", ((EditText) register.findViewById(R.id.email_et)).getText().toString());
        waitWithClock(() -> new File(android.os.Environment.getExternalStorageDirectory(), "saved_images/fbImage.jpg").isFile());
        ((EditText) register.findViewById(R.id.mobnumber_et)).setText("5550100888");
        ((Button) register.findViewById(R.id.dob_btn)).setText("1/1/1995");
        ((Button) register.findViewById(R.id.genderbtn)).setText("Female");
        ((EditText) register.findViewById(R.id.password_et)).setText("secret5");
        ((EditText) register.findViewById(R.id.confirmpassword_et)).setText("secret5");
        register.findViewById(R.id.sign_up).performClick();
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals("2001", backend.lastFields.get("fb_id"));
        assertTrue(backend.upload(AppPreferences.getUserImage(app)).length > 0);
        assertEquals(app.getString(R.string.facebookLoginType), AppPreferences.getLoginType(app));
        assertEquals("0", post("login_facebook", "fb_id=2001").getJSONObject("Payload").getString("new_user"));
    }

    @Test
    public void theRegistrationScreensButtonFillsInANewAccountAndSignsInAKnownOne() throws Exception {
        FacebookStandIn.signInNextAs("2002", "Omar Ali", "omar@example.com", "male", picture);
        Activity register = start(RegistrationActivity.class);
        register.findViewById(R.id.facebookbtn).performClick();
        waitWithClock(() -> "omar@example.com".equals(((EditText) register.findViewById(R.id.email_et)).getText().toString()));
        assertEquals("Omar Ali", ((EditText) register.findViewById(R.id.name_et)).getText().toString());
        assertEquals("login_facebook", backend.lastEndpoint);
        assertEquals("2002", backend.lastFields.get("fb_id"));

        File otherPicture = File.createTempFile("facebook", ".png");
        Files.write(otherPicture.toPath(), picture(Color.MAGENTA));
        FacebookStandIn.signInNextAs("1002", "Ravi Menon", "ravi@example.com", "male", otherPicture);
        Activity again = start(RegistrationActivity.class);
        again.findViewById(R.id.facebookbtn).performClick();
        waitWithClock(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", AppPreferences.getUserId(app));
    }
}
