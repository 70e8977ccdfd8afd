package com.valmero.squarecoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.provider.MediaStore;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoins.R;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.facebook.FacebookStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/** Starts the backend stand-in for each test and points the app's requests at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws IOException {
        backend = BackendServer.start(0);
        System.setProperty("squarecoin.server", backend.url());
        app = RuntimeEnvironment.getApplication();
        // the user has allowed the storage that the login screen asks for
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopBackend() {
        BeaconManager.setBeaconsInRange(Collections.<Beacon>emptyList());
        FacebookStandIn.reset();
        backend.stop();
        System.clearProperty("squarecoin.server");
    }

    /** Points the app at a port where nothing listens. */
    protected void noServer() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("squarecoin.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    /** Runs the main looper until the condition holds, as replies arrive from the network thread. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void signedInAs(String userId, String loginType) {
        AppPreferences.setUserId(app, userId);
        AppPreferences.setLoginType(app, loginType.equals("facebook")
                ? app.getString(R.string.facebookLoginType) : app.getString(R.string.normalLoginType));
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a list's row as a finger would. */
    protected static void tapRow(RecyclerView list, int position) {
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The texts that a list's row shows, as a user reads them. */
    protected static String rowText(RecyclerView list, int position, int... ids) {
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }

    /** Sends a request to the backend stand-in directly, as another phone would; returns its reply. */
    protected JSONObject post(String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "/api_version_2/api/" + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("response");
        }
    }

    /** A small real picture, as a camera or uCrop writes one. */
    protected static byte[] picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Plays the camera app: it is installed, and it writes a photo where it was asked to. */
    protected void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    protected static void takePhoto(Activity from) throws IOException {
        Intent capture = shadowOf(from).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), picture(Color.RED));
        shadowOf(from).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /** Plays uCrop's screen: writes the cropped picture to the output it was given. */
    protected static Intent crop(Activity from, byte[] cropped) throws IOException {
        Intent crop = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.write(new File(output.getPath()).toPath(), cropped);
        shadowOf(from).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        while (shadowOf(from).getNextStartedActivity() != null) {
            // the camera, gallery and crop screens have given their results
        }
        return crop;
    }

    /** Opens the activity that the given one started last, as Android would. */
    protected static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail("no activity started");
        }
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }
}
