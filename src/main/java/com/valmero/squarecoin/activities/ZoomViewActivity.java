/*
 * Shows CustomPagerAdapter's static imageZoom bitmap in a zoomable KzZoomImage that fills the
 * activity. FLAG_SECURE keeps the window out of screenshots and recent-apps previews. imageZoom
 * must be assigned before this activity starts.
 */
package com.valmero.squarecoin.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.valmero.squarecoin.adapters.CustomPagerAdapter;
import com.valmero.squarecoin.widget.KzZoomImage;

public class ZoomViewActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
	                WindowManager.LayoutParams.FLAG_SECURE);
		KzZoomImage images = new KzZoomImage(this);
		images.setImageBitmap(CustomPagerAdapter.imageZoom);
		setContentView(images);

	}
}
