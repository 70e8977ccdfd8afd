package com.valmero.squarecoin.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.valmero.squarecoin.adapters.CustomPagerAdapter;
import com.valmero.squarecoin.models.BeaconsModel;
import com.valmero.squarecoins.R;

/**
 * The outlet's menu pages (extras "DAO", a BeaconsModel, and "logolist", the pictures' URLs).
 */
public class MenuActivityy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        BeaconsModel beaconsModel = (BeaconsModel) getIntent().getSerializableExtra("DAO");
        setTitle(beaconsModel.getOutlet_name());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new CustomPagerAdapter(this, getIntent().getStringArrayListExtra("logolist")));
    }
}
