package com.valmero.squarecoin.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.valmero.squarecoin.adapters.IntroAdapter;
import com.valmero.squarecoins.R;

public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new IntroAdapter(getSupportFragmentManager()));
    }
}
