/*
 * Opens the profile screen from the main screen's menu for a signed-in user and checks its texts,
 * last visit and category bars. It also covers the edit dialog's validation, saving and reloading,
 * and sending a newly taken and cropped picture. Check-ins are posted straight to the backend
 * beforehand. openProfile waits until the name text is filled, which signals that the profile
 * reply is shown.
 */
package com.valmero.squarecoin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valmero.squarecoin.activities.MainActivity;
import com.valmero.squarecoin.activities.MyProfileActivity;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoins.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ProfileTest extends TestSupport {

    private Activity openProfile(String userId) throws Exception {
        signedInAs(userId, "normal");
        MainActivity main = start(MainActivity.class);
        // Takes the service intent the main screen queued on start; the result is not used.
        shadowOf(main).getNextStartedService();
        shadowOf(main).clickMenuItem(R.id.action_profile);
        Activity profile = follow(main);
        assertEquals(MyProfileActivity.class, profile.getClass());
        // The name stays empty until the profile reply arrives, so a non-empty name is the signal
        // that the screen has loaded.
        waitFor(() -> text(profile, R.id.name_user).length() > 0);
        return profile;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the decor view, so one view-based helper serves both whole screens and single
     * bar rows.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Returns the layout height set on the line_rest view inside the given bar.
     */
    private static int barHeight(Activity profile, int bar) {
        return profile.findViewById(bar).findViewById(R.id.line_rest).getLayoutParams().height;
    }

    @Test
    public void profileShowsTheLastVisitCoinsAndBarsScaledToTheLargest() throws Exception {
        // The last post, outlet 2, is the visit that must be shown as just arrived.
        post("user_checkin", "userId=1&outlet_id=1&outlet_location_id=101");
        post("user_checkin", "userId=1&outlet_id=3&outlet_location_id=301");
        post("user_checkin", "userId=1&outlet_id=2&outlet_location_id=201");
        Activity profile = openProfile("1");
        assertEquals("Asha Rao", text(profile, R.id.name_user));
        assertEquals("asha@example.com", text(profile, R.id.email_user));
        assertEquals("Just Arrived", text(profile, R.id.just_arrive));
        assertEquals("Green Bowl", text(profile, R.id.place_name));
        assertEquals("50", text(profile, R.id.point_user));
        // Bars scale to the largest category: two restaurant visits give 200 and one cafe visit
        // gives 100, half of it; the pub, with no visits, gets 5 and shows its no-value marker.
        assertEquals(200, barHeight(profile, R.id.res_bar));
        assertEquals(100, barHeight(profile, R.id.cafe_bar));
        assertEquals(5, barHeight(profile, R.id.pub_bar));
        assertEquals("2", text(profile.findViewById(R.id.res_bar), R.id.points_rest));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.pub_bar).findViewById(R.id.no_value_res).getVisibility());
    }

    @Test
    public void aUserWithoutVisitsIsShownASuggestion() throws Exception {
        Activity profile = openProfile("2");
        // With no check-ins the screen falls back to a suggested outlet instead of a last visit.
        assertEquals("Suggested", text(profile, R.id.just_arrive));
        assertEquals("Spice Route", text(profile, R.id.place_name));
    }

    private static AlertDialog openEdit(Activity profile) {
        profile.findViewById(R.id.edit_img).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void editingChecksTheFieldsThenSavesAndReloadsTheProfile() throws Exception {
        Activity profile = openProfile("1");
        AlertDialog edit = openEdit(profile);
        assertEquals("asha@example.com", ((EditText) edit.findViewById(R.id.email_et)).getText().toString());
        ((EditText) edit.findViewById(R.id.name_et)).setText("");
        edit.findViewById(R.id.update_profile).performClick();
        assertEquals("Please enter Name", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.name_et)).setText("Asha R");
        ((EditText) edit.findViewById(R.id.mobnumber_et)).setText("");
        edit.findViewById(R.id.update_profile).performClick();
        assertEquals("Please enter Phone number", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.mobnumber_et)).setText("55501");
        edit.findViewById(R.id.update_profile).performClick();
        assertEquals("Please enter valid Phone number", ShadowToast.getTextOfLatestToast());
        // Counted after the rejected clicks, so only the valid save below may add a request.
        int before = backend.requests;

        ((EditText) edit.findViewById(R.id.mobnumber_et)).setText("5550100777");
        edit.findViewById(R.id.update_profile).performClick();
        waitForToast("Profile updated");
        assertEquals(before + 1, backend.requests);
        // No new picture was chosen, so the saved user's image field is an empty string.
        assertEquals("", backend.user("asha@example.com").get("image").getAsString());
        assertEquals("Asha R", AppPreferences.getNickName(app));

        // Moves the main looper's clock on by 1.5 seconds so that delayed work runs; after the
        // reload, the last endpoint hit is graph.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> text(profile, R.id.name_user).equals("Asha R"));
        assertEquals("graph", backend.lastEndpoint);
    }

    @Test
    public void aNewCroppedPictureIsSentWithTheEdit() throws Exception {
        // Registers an activity for the capture intent, so the change-picture choice finds a
        // camera to start.
        installCamera();
        Activity profile = openProfile("1");
        AlertDialog edit = openEdit(profile);
        edit.findViewById(R.id.change_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // takePhoto writes a red picture to the requested output and returns OK; crop then writes
        // the yellow bytes to the crop output.
        takePhoto(profile);
        byte[] cropped = picture(Color.YELLOW);
        crop(profile, cropped);

        edit.findViewById(R.id.update_profile).performClick();
        waitForToast("Profile updated");
        // The upload the backend stored under the image name kept in preferences must match the
        // cropped bytes exactly, not the photo.
        assertArrayEquals(cropped, backend.upload(AppPreferences.getUserImage(app)));
    }
}
