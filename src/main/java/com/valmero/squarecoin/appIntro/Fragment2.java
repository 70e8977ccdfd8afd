/*
 * Builds the second intro page from the same intofraglay layout, with the intro2bg background, the
 * intro2 image and a message whose trailing part is shown 1.2 times larger and bold.
 */
package com.valmero.squarecoin.appIntro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.squarecoins.R;

public class Fragment2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intofraglay, container, false);
        RelativeLayout mainlay  = (RelativeLayout)  view.findViewById(R.id.mainlay);
        TextView msg  = (TextView) view.findViewById(R.id.msg);
        mainlay.setBackgroundColor(getResources().getColor(R.color.intro2bg));
        ImageView image = (ImageView)view.findViewById(R.id.introimg);
        image.setImageResource(R.drawable.intro2);

        String strBold = "Turn on your\n ";
        String outlet_name = "phone Bluetooth";

        StyleSpan boldStyle  = new StyleSpan(Typeface.BOLD);

        SpannableString str = new SpannableString(strBold+outlet_name);

        // The range comes from the string lengths: "Turn on your\n " is 14 characters and the
        // whole text 29, so indices 14 to 29 style "phone Bluetooth". SpannableString text cannot
        // be edited, so the different flags here and on the next span give the same result.
        str.setSpan(new RelativeSizeSpan(1.2f), strBold.length(),str.length(), 0);
        str.setSpan(boldStyle,strBold.length(),str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        msg.setMovementMethod(LinkMovementMethod.getInstance());
        msg.setText(str);

        return view;
    }
}
