/*
 * These tests cover the main screen's contact options and its help pages, with user 1 signed in
 * and MainActivity started before each test. Calling goes through a runtime request for CALL_PHONE
 * and only dials once that request is granted. SMS and email open other apps through intents. Help
 * opens an intro pager that holds four fragments in order.
 */
package com.valmero.squarecoin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import com.valmero.squarecoin.activities.IntroActivity;
import com.valmero.squarecoin.activities.MainActivity;
import com.valmero.squarecoin.appIntro.Fragment1;
import com.valmero.squarecoin.appIntro.Fragment2;
import com.valmero.squarecoin.appIntro.Fragment3;
import com.valmero.squarecoin.appIntro.Fragment4;
import com.valmero.squarecoins.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ContactAndHelpTest extends TestSupport {
    private MainActivity main;

    @Before
    public void signIn() {
        signedInAs("1", "normal");
        main = start(MainActivity.class);
        // Takes any service started on launch off the shadow's queue.
        shadowOf(main).getNextStartedService();
    }

    @Test
    public void callingAsksForThePhonePermissionAndCallsOnceGranted() {
        shadowOf(main).clickMenuItem(R.id.action_contact);
        // Idling lets the contact view appear before its buttons are looked up.
        idle();
        main.findViewById(R.id.mobile_call).performClick();
        // The first thing started is the permission request, not the call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);

        // Granting the permission to the shadow app and then delivering the result with the same
        // request code imitates the user allowing the request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Once the permission is granted, the call goes to the contact number directly with
        // ACTION_CALL.
        assertEquals("tel:+915550100000", call.getDataString());
    }

    @Test
    public void smsAndEmailOpenTheirApps() {
        shadowOf(main).clickMenuItem(R.id.action_contact);
        idle();
        main.findViewById(R.id.mobile_sms).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        main.findViewById(R.id.email).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The email is sent through a chooser, so the real ACTION_SEND intent is the one carried
        // in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"info@company.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void helpShowsTheFourIntroPagesInOrder() throws Exception {
        main.findViewById(R.id.help).performClick();
        IntroActivity intro = (IntroActivity) follow(main);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        Class<?>[] pages = {Fragment1.class, Fragment2.class, Fragment3.class, Fragment4.class};
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // Each page is selected and the looper idled, then the adapter's item at that position
            // is checked against the expected fragment class.
            pager.setCurrentItem(i);
            idle();
            assertEquals(pages[i], ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
    }
}
