package com.valmero.squarecoin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.valmero.squarecoin.estimote.BeaconService1;
import com.valmero.squarecoin.fragments.ContactFragment;
import com.valmero.squarecoin.fragments.HistoryFragment;
import com.valmero.squarecoin.fragments.HomeFragment;
import com.valmero.squarecoin.fragments.SettingFragment;
import com.valmero.squarecoins.R;

/**
 * The home after sign-in: HomeFragment first, the other screens from the options menu. It starts
 * the beacon service.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
        startService(new Intent(this, BeaconService1.class));
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                show(new HomeFragment());
                return true;
            case R.id.action_history:
                show(new HistoryFragment());
                return true;
            case R.id.action_profile:
                startActivity(new Intent(this, MyProfileActivity.class));
                return true;
            case R.id.action_contact:
                show(new ContactFragment());
                return true;
            case R.id.action_settings:
                show(new SettingFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof ContactFragment) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
