package com.valmero.squarecoin.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valmero.squarecoin.adapters.RewardsRecycleAdapter;
import com.valmero.squarecoin.networking.dao.Outlet;
import com.valmero.squarecoins.R;

import java.util.ArrayList;

/**
 * One outlet (extra "DAO"): its name, logo, address, about text, the user's coins there and its
 * rewards.
 */
public class OutletDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_details);
        Outlet outlet = (Outlet) getIntent().getSerializableExtra("DAO");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back_arrow);
        getSupportActionBar().setTitle(outlet.outlet_name);

        ((TextView) findViewById(R.id.name_data)).setText(outlet.outlet_name);
        ((TextView) findViewById(R.id.address_data)).setText(join(outlet.address_one, outlet.address_two));
        ((TextView) findViewById(R.id.about_data)).setText(outlet.about_outlet);
        ((TextView) findViewById(R.id.point_user)).setText(outlet.user_points);
        ImageView logo = (ImageView) findViewById(R.id.image_data);
        if (outlet.outlet_logo != null && !outlet.outlet_logo.isEmpty()) {
            Picasso.with(this).load(outlet.outlet_logo).placeholder(R.mipmap.placeholder).into(logo);
        }
        RecyclerView rewards = (RecyclerView) findViewById(R.id.data_recycler);
        rewards.setLayoutManager(new LinearLayoutManager(this));
        rewards.setAdapter(new RewardsRecycleAdapter(this,
                outlet.rewards != null ? outlet.rewards : new ArrayList<Outlet.Rewards>()));
    }

    private static String join(String first, String second) {
        StringBuilder address = new StringBuilder();
        for (String line : new String[]{first, second}) {
            if (line != null && !line.isEmpty() && !line.equals("null")) {
                address.append(address.length() > 0 ? ", " : "").append(line);
            }
        }
        return address.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
