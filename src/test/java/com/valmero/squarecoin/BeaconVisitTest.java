/*
 * These tests follow a visit to an outlet, starting from the welcome screen that opens for a
 * beacon: checking in, redeeming a reward, rating the visit, viewing the reward table and browsing
 * and zooming the outlet's menu. Each visit builds the welcome screen from the Payload that the
 * backend's welcome_screen endpoint returns for the signed-in user. When a screen is started for a
 * result, the test takes the request from the Robolectric shadow and starts that screen itself.
 * Results are then handed back with receiveResult, so the test can check that each screen in the
 * chain finishes in turn. The invite page test hosts its fragment alone in a bare
 * FragmentActivity.
 */
package com.valmero.squarecoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valmero.squarecoin.activities.BeaconActivity;
import com.valmero.squarecoin.activities.MenuActivityy;
import com.valmero.squarecoin.activities.RewardTableActivity;
import com.valmero.squarecoin.activities.ThankyouActivity;
import com.valmero.squarecoin.activities.ZoomViewActivity;
import com.valmero.squarecoin.adapters.CustomPagerAdapter;
import com.valmero.squarecoin.fragments.InviteFragment;
import com.valmero.squarecoin.widget.KzZoomImage;
import com.valmero.squarecoins.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;

public class BeaconVisitTest extends TestSupport {

    /** The welcome screen as the beacon service opens it for this outlet's beacon. */
    private BeaconActivity welcome(String userId, int major, int minor) throws Exception {
        // The payload is fetched for this user, so signing in has to come first. The beacon id is
        // the UUID, major and minor joined by colons, so major 1 and minor 2 give "<uuid>:1:2".
        signedInAs(userId, "normal");
        String beacon = BeaconTest.UUID_TEXT + ":" + major + ":" + minor;
        // Only the Payload object is passed on, as JSON text under "result", together with the
        // same beacon id the backend was asked about.
        String payload = post("welcome_screen", "userId=" + userId + "&beacon_id=" + beacon).getJSONObject("Payload").toString();
        return start(BeaconActivity.class, new Intent(app, BeaconActivity.class)
                .putExtra("result", payload).putExtra("beacon_id", beacon));
    }

    private static RecyclerView rewards(Activity table) {
        return (RecyclerView) table.findViewById(R.id.data_recycler);
    }

    private static View redeemButton(Activity table, int row) {
        // Idling first lets the RecyclerView lay out its rows. findViewByPosition returns null for
        // a row that has not been laid out, so the row asked for must be on screen.
        idle();
        return rewards(table).getLayoutManager().findViewByPosition(row).findViewById(R.id.redeem);
    }

    @Test
    public void checkingInEarnsCoinsRedeemsARewardAndRatesTheVisit() throws Exception {
        BeaconActivity welcome = welcome("1", 1, 1);
        welcome.findViewById(R.id.checkin).performClick();
        // Check-in completes asynchronously, so the test polls until a for-result start is queued.
        // Peeking leaves the request queued for the get below.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivityForResult() != null);
        // User 1 at outlet 1:1 shows 40 coins after checking in.
        assertEquals("40", ((TextView) welcome.findViewById(R.id.pointstv2)).getText().toString());
        ShadowActivity.IntentForResult tableRequest = shadowOf(welcome).getNextStartedActivityForResult();
        // isRedeem is set when the table is opened from check-in. The rewards button opens the
        // same table without it, and there the redeem buttons are hidden.
        assertTrue(tableRequest.intent.getBooleanExtra("isRedeem", false));
        Activity table = start(RewardTableActivity.class, tableRequest.intent);
        // Only the first reward can be redeemed at this point; the second row's button is
        // disabled.
        assertTrue(redeemButton(table, 0).isEnabled());
        assertFalse(redeemButton(table, 1).isEnabled());

        redeemButton(table, 0).performClick();
        waitFor(() -> shadowOf(table).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult thanksRequest = shadowOf(table).getNextStartedActivityForResult();
        // The backend balance drops from the 40 shown after check-in to 20 once the first reward
        // is redeemed.
        assertEquals(20, backend.coins("1", "1"));
        Activity thanks = start(ThankyouActivity.class, thanksRequest.intent);
        String code = thanksRequest.intent.getStringExtra("Unique_code");
        WebView page = (WebView) thanks.findViewById(R.id.webview);
        // The thank-you page is loaded over HTTPS with the Unique_code that the table passed in
        // the intent.
        assertEquals("https://app.rewards.example/api_version_2/api/thankyou?unique_code=" + code, shadowOf(page).getLastLoadedUrl());
        // a picture on the page that fails to load leaves the page shown
        shadowOf(page).getWebViewClient().onReceivedError(page, icon(), null);
        assertEquals(View.VISIBLE, page.getVisibility());
        // Starting to load the redeem_success page with the same code is what closes the thank-you
        // screen.
        shadowOf(page).getWebViewClient().onPageStarted(page,
                "https://app.rewards.example/api_version_2/api/redeem_success?unique_code=" + code, null);
        assertTrue(thanks.isFinishing());
        // Robolectric does not deliver the result by itself, so it is handed to the table here,
        // and that is what brings up the review dialog.
        shadowOf(table).receiveResult(thanksRequest.intent, shadowOf(thanks).getResultCode(), null);

        // Submit checks the three ratings in a fixed order: service, then ambiance, then overall.
        // It names the first one still missing and only goes through once all three are set.
        AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
        review.findViewById(R.id.sumbit).performClick();
        assertEquals("Please give Service rating.", ShadowToast.getTextOfLatestToast());
        ((RatingBar) review.findViewById(R.id.service_rating)).setRating(4);
        review.findViewById(R.id.sumbit).performClick();
        assertEquals("Please give Ambiance rating.", ShadowToast.getTextOfLatestToast());
        ((RatingBar) review.findViewById(R.id.ambiance_rating)).setRating(3);
        review.findViewById(R.id.sumbit).performClick();
        assertEquals("Please give Overall rating.", ShadowToast.getTextOfLatestToast());
        ((RatingBar) review.findViewById(R.id.overall_expierience_rating)).setRating(5);
        review.findViewById(R.id.sumbit).performClick();
        waitForToast("Thank you for your feedback");
        // The overall rating reaches the backend as "5.0", the float form of the 5 stars.
        assertEquals("5.0", backend.feedback().get(0).get("overall_rating"));
        assertTrue(table.isFinishing());

        // Handing the table's result back to the welcome screen closes it, which ends the visit.
        shadowOf(welcome).receiveResult(tableRequest.intent, shadowOf(table).getResultCode(), null);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theInvitePageLoadsOverHttpsStaysOnAFailedPictureAndItsDoneLinkCloses() throws Exception {
        // The unique code travels as an extra on the host activity's intent, and the fragment puts
        // it into its page URL.
        FragmentActivity host = start(FragmentActivity.class, new Intent(app, FragmentActivity.class).putExtra("Unique_code", "AB12"));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InviteFragment()).commitNow();
        WebView page = (WebView) host.findViewById(R.id.webview);
        assertEquals("https://app.service.example/api_version_2/api/thankyou?unique_code=AB12", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onReceivedError(page, icon(), null);
        assertEquals(View.VISIBLE, page.getVisibility());
        shadowOf(page).getWebViewClient().onPageStarted(page,
                "https://app.service.example/api_version_2/api/redeem_success?unique_code=AB12", null);
        assertTrue(host.isFinishing());
    }

    /** A request for a picture on a page, not for the page itself. */
    private static WebResourceRequest icon() {
        // The proxy answers every call with false, so isForMainFrame() reports a sub-resource such
        // as a picture. Only boolean-returning methods give a usable answer.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
    }

    @Test
    public void theRewardsButtonShowsTheTableWithoutRedeeming() throws Exception {
        BeaconActivity welcome = welcome("1", 1, 1);
        welcome.findViewById(R.id.rewardtable).performClick();
        Activity table = follow(welcome);
        // Outlet 1:1 has two rewards.
        assertEquals(2, rewards(table).getAdapter().getItemCount());
        // Without isRedeem, the first row's redeem button is GONE.
        assertEquals(View.GONE, redeemButton(table, 0).getVisibility());
    }

    @Test
    public void theMenuShowsTheOutletsPagesAndATappedPageZooms() throws Exception {
        BeaconActivity welcome = welcome("1", 1, 1);
        welcome.findViewById(R.id.menu).performClick();
        Activity menu = follow(welcome);
        assertEquals(MenuActivityy.class, menu.getClass());
        ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
        // Outlet 1:1's menu has two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // Child 0 of the pager is taken as the first page's ImageView.
        ImageView page = (ImageView) ((ViewGroup) pager).getChildAt(0);
        // Picasso hands its pictures over in batches, after a delay on the app's clock
        waitFor(() -> {
            // Each poll moves the main looper's clock on by 50 ms so that Picasso's delayed
            // delivery runs. A BitmapDrawable 960 wide marks the loaded page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return page.getDrawable() instanceof BitmapDrawable && page.getDrawable().getIntrinsicWidth() == 960;
        });

        page.performClick();
        // Tapping a page leaves its 960-wide bitmap in the static CustomPagerAdapter.imageZoom
        // before the zoom screen opens.
        assertEquals(960, CustomPagerAdapter.imageZoom.getWidth());
        Activity zoom = follow(menu);
        assertEquals(ZoomViewActivity.class, zoom.getClass());
        KzZoomImage image = (KzZoomImage) ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
        // the page, larger than the view, first shows whole inside it, fitted to its width or height
        RectF first = drawn(image);
        // The fitted picture is centred to within one pixel. It lies inside the view, and either
        // its width or its height matches the view's.
        assertEquals(image.getWidth() / 2f, first.centerX(), 1);
        assertEquals(image.getHeight() / 2f, first.centerY(), 1);
        assertTrue(first.width() <= image.getWidth() + 1 && first.height() <= image.getHeight() + 1);
        assertTrue(Math.abs(first.width() - image.getWidth()) < 1 || Math.abs(first.height() - image.getHeight()) < 1);
        // All events share t as their down time, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        // Two pointers with ids 0 and 1, one for each finger.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        image.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, fingers, coords(375), 0, 0, 1, 1, 0, 0, 0, 0));
        // 1 << 8 places pointer index 1 in the action's pointer-index bits, so this is the second
        // finger going down at x 425.
        image.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, fingers, coords(375, 425), 0, 0, 1, 1, 0, 0, 0, 0));
        // The fingers spread from 50 px apart to 250 px and then to 750 px, a pinch outwards that
        // should enlarge the picture.
        image.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 2, fingers, coords(275, 525), 0, 0, 1, 1, 0, 0, 0, 0));
        image.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 2, fingers, coords(25, 775), 0, 0, 1, 1, 0, 0, 0, 0));
        assertTrue(drawn(image).width() > first.width());
    }

    /** Where the view draws its picture. */
    private static RectF drawn(ImageView image) {
        // Mapping the drawable's bounds through the image matrix gives the rectangle that is
        // actually drawn in view coordinates.
        RectF bounds = new RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(bounds);
        return bounds;
    }

    private static MotionEvent.PointerCoords[] coords(float... xs) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            // Every pointer is placed at y 100, so the distance between fingers is just the
            // difference of their x values.
            coords[i].y = 100;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return coords;
    }

    @Test
    public void anOutletWithoutAMenuSaysSo() throws Exception {
        // Minor 2 is an outlet with no menu, so a toast appears instead of a new screen.
        BeaconActivity welcome = welcome("1", 1, 2);
        welcome.findViewById(R.id.menu).performClick();
        assertEquals("No menu found..!", ShadowToast.getTextOfLatestToast());
    }
}
