/*
 * Shows the home screen: a pulsing background image, six category tiles and a help button, with
 * all text set in a font loaded from the app's assets. The pulse comes from two animations whose
 * end listeners start each other, so zoom-in and zoom-out alternate without stopping. Each tile
 * tap starts an activity with a string TYPE extra from "1" to "6", and the help button opens the
 * intro screen. onCreateView must load the font before setUpView and run setUpView before
 * setanimation, because each step uses fields the step before it sets.
 */
package com.valmero.squarecoin.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.squarecoin.activities.DealsActivity;
import com.valmero.squarecoin.activities.IntroActivity;
import com.valmero.squarecoin.activities.SubActivity;
import com.valmero.squarecoins.R;

public class HomeFragment extends Fragment implements View.OnClickListener {


    private FrameLayout restaurant, cafe, retailstore, saloon, pub, deal;
    private Typeface face;
    private ImageView image_back;
    private Button help;


    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_home, container, false);
        // setUpView applies face to the help button and to every tile label, so the font has to
        // exist first.
        face = Typeface.createFromAsset(context.getAssets(), "AvenirLTStd-Medium.otf");
        setUpView(view);
        // Called after setUpView because it animates image_back, which setUpView looks up.
        setanimation();
        return view;
    }

    /**
     * Loads both animations from resources and links them so that the end of one attaches the
     * other to image_back and starts it. Neither listener ever stops the cycle, so it runs for as
     * long as the view exists.
     */
    private void setanimation()
    {
        // Declared final so that the anonymous listeners below can refer to each other's
        // animation.
        final Animation zoomIn = AnimationUtils.loadAnimation(getActivity(),
                R.anim.zoomin);
        final  Animation zoomOut = AnimationUtils.loadAnimation(getActivity(),
                R.anim.zoomout);


        /**
         * Apply listener to animation
         */
        zoomIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Switching the view to the other animation at the end of each run keeps the cycle
                // going: zoomIn ends and zoomOut starts, then zoomOut ends and zoomIn starts.
                image_back.setAnimation(zoomOut);
                zoomOut.start();
            }
        });

        zoomOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                image_back.setAnimation(zoomIn);
                zoomIn.start();
            }
        });

// Finally start animation
        image_back.setAnimation(zoomIn);
        zoomIn.start();
    }

    /**
     * Binds the help button, the background image and the six tile frames. It registers this
     * fragment as the click listener of each button and tile so taps reach onClick, and sets the
     * shared font on the button and the six labels.
     */
    private void setUpView(View view) {
        help = (Button) view.findViewById(R.id.help);
        help.setOnClickListener(this);
        help.setTypeface(face);
        image_back = (ImageView) view.findViewById(R.id.image_back);
        restaurant = (FrameLayout) view.findViewById(R.id.restaurant);
        cafe = (FrameLayout) view.findViewById(R.id.cafe);
        retailstore = (FrameLayout) view.findViewById(R.id.retailstore);
        saloon = (FrameLayout) view.findViewById(R.id.saloon);
        pub = (FrameLayout) view.findViewById(R.id.pub);
        deal = (FrameLayout) view.findViewById(R.id.deal);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);


        int w = metrics.widthPixels;
        int h = (int) (metrics.heightPixels * 0.90);

        RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(w, h);

        restaurant.setOnClickListener(this);
        cafe.setOnClickListener(this);
        retailstore.setOnClickListener(this);
        saloon.setOnClickListener(this);
        pub.setOnClickListener(this);
        deal.setOnClickListener(this);

        TextView rest_txt = (TextView) view.findViewById(R.id.rest_txt);
        TextView cafe_txt = (TextView) view.findViewById(R.id.cafe_txt);
        TextView retail_txt = (TextView) view.findViewById(R.id.retail_txt);
        TextView saloon_txt = (TextView) view.findViewById(R.id.saloon_txt);
        TextView pub_txt = (TextView) view.findViewById(R.id.pub_txt);
        TextView deal_txt = (TextView) view.findViewById(R.id.deal_txt);
        rest_txt.setTypeface(face);
        cafe_txt.setTypeface(face);
        retail_txt.setTypeface(face);
        saloon_txt.setTypeface(face);
        pub_txt.setTypeface(face);
        deal_txt.setTypeface(face);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The TYPE values are sent as strings. The restaurant to pub tiles send "1" to "5",
            // the same codes HistoryFragment maps to category icons.
            case R.id.restaurant:
                startActivity(new Intent(context, SubActivity.class).putExtra
                        ("TYPE",
                                "1"));
                break;

            case R.id.cafe:
                startActivity(new Intent(context, SubActivity.class).putExtra(
                        "TYPE", "2"));
                break;
            case R.id.retailstore:
                startActivity(new Intent(context, SubActivity.class).putExtra(
                        "TYPE", "3"));
                break;
            case R.id.saloon:
                startActivity(new Intent(context, SubActivity.class).putExtra(
                        "TYPE", "4"));
                break;
            case R.id.pub:
                startActivity(new Intent(context, SubActivity.class).putExtra(
                        "TYPE", "5"));
                break;

            // Only the deal tile goes to DealsActivity, with TYPE "6".
            case R.id.deal:
                startActivity(new Intent(context, DealsActivity.class).putExtra(
                        "TYPE","6"));
                break;
            case R.id.help:
                Intent intro= new Intent(getActivity(),IntroActivity.class);
                startActivity(intro);
                break;
        }

    }
}
