/*
 * Builds the fourth intro page from intofraglay with the intro4bg background and the intro4 image,
 * styling the first part of a two-part message instead of the second.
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

public class Fragment4 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intofraglay, container, false);
        RelativeLayout mainlay  = (RelativeLayout)  view.findViewById(R.id.mainlay);
        TextView msg  = (TextView) view.findViewById(R.id.msg);
        mainlay.setBackgroundColor(getResources().getColor(R.color.intro4bg));

        ImageView image = (ImageView)view.findViewById(R.id.introimg);
        image.setImageResource(R.drawable.intro4);

        String strBold = "Redeem\n ";
        String outlet_name = "your loyalty";

        StyleSpan boldStyle  = new StyleSpan(Typeface.BOLD);

        SpannableString str = new SpannableString(strBold+outlet_name);

        // Here the range is 0 to strBold.length(), the reverse of the first two pages: "Redeem\n "
        // is 8 characters, so "Redeem" with its line break and the space after it is enlarged 1.2
        // times and bold, while "your loyalty" keeps the default look.
        str.setSpan(new RelativeSizeSpan(1.2f), 0,strBold.length(), 0);
        str.setSpan(boldStyle,0,strBold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        msg.setMovementMethod(LinkMovementMethod.getInstance());
        msg.setText(str);

        return view;
    }
}
