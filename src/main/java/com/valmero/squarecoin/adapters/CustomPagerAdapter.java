package com.valmero.squarecoin.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valmero.squarecoin.activities.ZoomViewActivity;
import com.valmero.squarecoins.R;

import java.util.List;

/**
 * The outlet's menu pages, one picture each; a tapped page opens ZoomViewActivity with its picture.
 */
public class CustomPagerAdapter extends PagerAdapter {
    public static Bitmap imageZoom;

    private final Context context;
    private final List<String> menuLogos;

    public CustomPagerAdapter(Context context, List<String> menuLogos) {
        this.context = context;
        this.menuLogos = menuLogos;
    }

    @Override
    public int getCount() {
        return menuLogos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.with(context).load(menuLogos.get(position)).placeholder(R.mipmap.placeholder).into(page);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable = page.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    imageZoom = ((BitmapDrawable) drawable).getBitmap();
                    context.startActivity(new Intent(context, ZoomViewActivity.class));
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
