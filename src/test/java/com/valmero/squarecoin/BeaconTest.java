package com.valmero.squarecoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.valmero.squarecoin.activities.BeaconActivity;
import com.valmero.squarecoin.activities.MainActivity;
import com.valmero.squarecoin.estimote.BeaconID;
import com.valmero.squarecoin.estimote.BeaconNotificationsManager;
import com.valmero.squarecoin.estimote.BeaconService1;
import com.valmero.squarecoin.service.GetBeaconScreenService;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoins.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

public class BeaconTest extends TestSupport {
    static final String UUID_TEXT = "b9407f30-f5f8-466e-aff9-25556b57fe6d";

    static void inRange(int major, int minor, int rssi) {
        BeaconManager.setBeaconsInRange(Collections.singletonList(
                new Beacon(UUID.fromString(UUID_TEXT), major, minor, -59, rssi)));
    }

    private Intent nextService(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** MainActivity starts the beacon service; the radio then ranges once a second. */
    private void startBeaconServiceFromMain() {
        start(MainActivity.class);
        Robolectric.buildService(BeaconService1.class, nextService(BeaconService1.class)).create().startCommand(0, 1);
        scan();
    }

    private static void scan() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the screen service for the beacon it was started with; returns the screens it opened. */
    private Intent[] runScreenService() throws Exception {
        Robolectric.buildService(GetBeaconScreenService.class, nextService(GetBeaconScreenService.class))
                .create().startCommand(0, 1);
        int before = backend.requests;
        waitFor(() -> backend.requests > before);
        Thread.sleep(100);
        idle();
        return startedScreens();
    }

    /** The screens started, home first: {MainActivity, BeaconActivity} for a welcome screen. */
    private Intent[] startedScreens() {
        Intent first = shadowOf(app).getNextStartedActivity();
        if (first == null) {
            return new Intent[0];
        }
        Intent second = shadowOf(app).getNextStartedActivity();
        return first.getComponent().getClassName().equals(MainActivity.class.getName())
                ? new Intent[]{first, second} : new Intent[]{second, first};
    }

    @Test
    public void aNearBeaconOpensItsOutletsWelcomeScreenOverHomeOncePerFiveMinutes() throws Exception {
        signedInAs("1", "normal");
        inRange(1, 1, -62);
        startBeaconServiceFromMain();
        Intent[] screens = runScreenService();
        assertEquals(UUID_TEXT + ":1:1", backend.lastFields.get("beacon_id"));
        assertEquals(MainActivity.class.getName(), screens[0].getComponent().getClassName());
        assertEquals(BeaconActivity.class.getName(), screens[1].getComponent().getClassName());
        assertEquals(0, (screens[0].getFlags() | screens[1].getFlags()) & Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        BeaconActivity welcome = start(BeaconActivity.class, screens[1]);
        assertEquals("Spice Route", welcome.getSupportActionBar().getTitle().toString());
        assertEquals("30", ((TextView) welcome.findViewById(R.id.pointstv)).getText().toString());
        assertEquals("check in to earn \n10 coins", ((TextView) welcome.findViewById(R.id.earnPoint_tx)).getText().toString());
        assertEquals(R.mipmap.restaurant_check_in, shadowOf(welcome.findViewById(R.id.checkin).getBackground()).getCreatedFromResId());
        TypedValue primary = new TypedValue();
        welcome.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(welcome.getResources().getColor(R.color.restaurant), primary.data);

        scan();
        assertEquals(0, runScreenService().length);
    }

    @Test
    public void eachReplyOpensItsScreenWithTheBeaconItAskedFor() throws Exception {
        signedInAs("1", "normal");
        noServer();
        ServiceController<GetBeaconScreenService> service = Robolectric.buildService(GetBeaconScreenService.class,
                new Intent(app, GetBeaconScreenService.class).putExtra("beaconid", UUID_TEXT + ":3:1")).create().startCommand(0, 1);
        // the first request fails, and its answer waits for the main thread while the next beacon comes
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        System.setProperty("squarecoin.server", backend.url());
        service.withIntent(new Intent(app, GetBeaconScreenService.class).putExtra("beaconid", UUID_TEXT + ":1:1")).startCommand(0, 2);
        waitFor(() -> backend.requests > 0);
        Thread.sleep(100);
        idle();
        Intent[] screens = startedScreens();
        assertEquals(UUID_TEXT + ":3:1", screens[1].getStringExtra("beacon_id"));
        assertFalse(screens[1].hasExtra("result"));
    }

    @Test
    public void aSecondStartRangesOnceAndAStoppedServiceRangesNoMore() {
        signedInAs("1", "normal");
        inRange(1, 1, -62);
        ServiceController<BeaconService1> service = Robolectric.buildService(BeaconService1.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        scan();
        nextService(GetBeaconScreenService.class);
        assertNull(shadowOf(app).getNextStartedService());

        service.destroy();
        scan();
        nextService(BeaconService1.class); // restarted by its own broadcast
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aFarBeaconOrNoSignedInUserOpensNothing() {
        signedInAs("1", "normal");
        inRange(1, 1, -80);
        startBeaconServiceFromMain();
        assertNull(shadowOf(app).getNextStartedService());

        signedInAs("", "normal");
        inRange(1, 1, -50);
        scan();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anOutletAlreadyCheckedInTodayOpensNothing() throws Exception {
        post("user_checkin", "userId=1&outlet_id=1&outlet_location_id=101");
        signedInAs("1", "normal");
        inRange(1, 1, -50);
        startBeaconServiceFromMain();
        assertEquals(0, runScreenService().length);
        assertEquals(201, post("welcome_screen", "userId=1&beacon_id=" + UUID_TEXT + ":1:1").getInt("Code"));
    }

    @Test
    public void withoutTheServerTheScreenOpensToTryAgain() throws Exception {
        signedInAs("1", "normal");
        inRange(3, 1, -62);
        startBeaconServiceFromMain();
        noServer();
        Robolectric.buildService(GetBeaconScreenService.class, nextService(GetBeaconScreenService.class))
                .create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        BeaconActivity welcome = start(BeaconActivity.class, startedScreens()[1]);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.no_internet).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.b_screen).getVisibility());

        System.setProperty("squarecoin.server", backend.url());
        welcome.findViewById(R.id.try_again).performClick();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(UUID_TEXT + ":3:1", backend.lastFields.get("beacon_id"));
        Intent first = shadowOf(welcome).getNextStartedActivity();
        Intent retried = first.hasExtra("result") ? first : shadowOf(welcome).getNextStartedActivity();
        assertTrue(retried.getStringExtra("result").contains("Style Hub"));
    }

    @Test
    public void aReplyWithoutItsOutletOpensTheScreenToTryAgain() {
        signedInAs("1", "normal");
        BeaconActivity welcome = start(BeaconActivity.class, new Intent(app, BeaconActivity.class)
                .putExtra("result", "{\"outlet\":[],\"points\":\"0\"}").putExtra("beacon_id", UUID_TEXT + ":1:1"));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.no_internet).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.b_screen).getVisibility());
    }

    @Test
    public void bootAndTheServicesOwnRestartBroadcastStartTheBeaconService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        nextService(BeaconService1.class);
        app.sendBroadcast(new Intent("B.REC"));
        idle();
        nextService(BeaconService1.class);
    }

    @Test
    public void monitoringARegionStartsTheScreenServiceOnEnteringItOnly() {
        BeaconNotificationsManager manager = new BeaconNotificationsManager(app);
        manager.addNotification(new BeaconID(UUID_TEXT, 4, 1), "Welcome", "Goodbye");
        manager.startMonitoring();
        inRange(5, 1, -62);
        scan();
        assertNull(shadowOf(app).getNextStartedService());

        inRange(4, 1, -62);
        scan();
        assertEquals(UUID_TEXT + ":4:1", nextService(GetBeaconScreenService.class).getStringExtra("beaconid"));

        // entering again within minutes of the last welcome screen asks for none, later it does
        AppPreferences.setLastBeaconScreenTime(app, System.currentTimeMillis() - 60 * 1000);
        inRange(5, 1, -62);
        scan();
        inRange(4, 1, -62);
        scan();
        assertNull(shadowOf(app).getNextStartedService());
        AppPreferences.setLastBeaconScreenTime(app, System.currentTimeMillis() - 10 * 60 * 1000);
        inRange(5, 1, -62);
        scan();
        inRange(4, 1, -62);
        scan();
        nextService(GetBeaconScreenService.class);
    }
}
