package com.valmero.squarecoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valmero.squarecoin.activities.LoginActivity;
import com.valmero.squarecoins.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        assertEquals(1, launchers.size());
        assertEquals(LoginActivity.class.getName(), launchers.get(0).activityInfo.name);

        Activity login = Robolectric.buildActivity(LoginActivity.class,
                launch.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name))
                .setup().get();
        assertEquals("Email or phone number", ((EditText) login.findViewById(R.id.email)).getHint().toString());
        assertEquals("Password", ((EditText) login.findViewById(R.id.password)).getHint().toString());
        assertEquals("Sign in", ((Button) login.findViewById(R.id.sign_in)).getText().toString());
        assertTrue(login.findViewById(R.id.facebookbtn).isClickable());
        assertEquals("Sign up now", ((TextView) login.findViewById(R.id.sign_up_now)).getText().toString());
    }
}
