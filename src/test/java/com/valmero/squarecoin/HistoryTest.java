/*
 * Checks the main screen's check-in history page. Two check-ins are posted straight to the
 * backend's user_checkin endpoint, then the history menu item is chosen and the rows added to the
 * history layout are inspected. Each row is checked for its order, side tag, outlet texts and
 * category picture. A second test uses a user with no check-ins and expects a toast, the
 * no-history image and an empty layout.
 */
package com.valmero.squarecoin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmero.squarecoin.activities.MainActivity;
import com.valmero.squarecoins.R;

import org.junit.Test;

public class HistoryTest extends TestSupport {

    /**
     * Marks the user as signed in through preferences, starts the main screen, then chooses the
     * history item and runs the queued main-thread work so that the page is shown.
     */
    private MainActivity openHistory(String userId) {
        signedInAs(userId, "normal");
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_history);
        idle();
        return main;
    }

    @Test
    public void checkInsAreShownNewestFirstAlternatingWithTheirCategoryPictures() throws Exception {
        // Outlet 3 is posted before outlet 1, so under newest-first ordering the outlet 1 visit
        // must appear at row 0.
        post("user_checkin", "userId=1&outlet_id=3&outlet_location_id=301&earn_point=5");
        post("user_checkin", "userId=1&outlet_id=1&outlet_location_id=101&earn_point=10");
        MainActivity main = openHistory("1");
        LinearLayout journey = (LinearLayout) main.findViewById(R.id.history_view);
        // Rows are added only after the network reply, so waitFor pumps the looper until both are
        // present instead of asserting at once.
        waitFor(() -> journey.getChildCount() == 2);

        View newest = journey.getChildAt(0);
        // Tags alternate by position: row 0 is "right" and row 1 is "left".
        assertEquals("right", newest.getTag());
        assertEquals("Spice Route", ((TextView) newest.findViewById(R.id.place)).getText().toString());
        assertEquals("12 Market Road, Indiranagar", ((TextView) newest.findViewById(R.id.address)).getText().toString());
        // getCreatedFromResId reports which mipmap the drawable was made from, so the picture is
        // checked by resource rather than by pixels.
        assertEquals(R.mipmap.history_rest, shadowOf(((ImageView) newest.findViewById(R.id.image_type)).getDrawable()).getCreatedFromResId());
        View older = journey.getChildAt(1);
        assertEquals("left", older.getTag());
        assertEquals("Bean There", ((TextView) older.findViewById(R.id.place)).getText().toString());
        assertEquals(R.mipmap.history_cafe, shadowOf(((ImageView) older.findViewById(R.id.image_type)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aUserWithoutVisitsSeesTheMessageAndTheNoHistoryPicture() throws Exception {
        MainActivity main = openHistory("2");
        waitForToast("You have not checked in anywhere yet");
        assertEquals(View.VISIBLE, main.findViewById(R.id.nohistory).getVisibility());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.history_view)).getChildCount());
    }
}
