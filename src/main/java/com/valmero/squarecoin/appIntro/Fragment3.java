/*
 * Builds the third intro page from intofraglay with the intro3bg background and the intro3 image;
 * unlike the first two pages, the styled words sit at the start of the message rather than at its
 * end.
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

public class Fragment3 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intofraglay, container, false);
        RelativeLayout mainlay  = (RelativeLayout)  view.findViewById(R.id.mainlay);
        TextView msg  = (TextView) view.findViewById(R.id.msg);
        mainlay.setBackgroundColor(getResources().getColor(R.color.intro3bg));
        ImageView image = (ImageView)view.findViewById(R.id.introimg);
        image.setImageResource(R.drawable.intro3);

        String strBold = "Check in to earn\n ";
        String outlet_name = "Squarecoins";

        StyleSpan boldStyle  = new StyleSpan(Typeface.BOLD);

        // The span end below is the fixed index 8, the length of "Check in" at the start of
        // strBold; if that opening text is reworded, the index must change too or the style will
        // cut through or spill past the words, while "Squarecoins" stays plain.
        SpannableString str = new SpannableString(strBold+outlet_name);

        // Only "Check in" is enlarged and bold
        str.setSpan(new RelativeSizeSpan(1.2f), 0,8, 0);
        str.setSpan(boldStyle,0,8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        msg.setMovementMethod(LinkMovementMethod.getInstance());
        msg.setText(str);


        return view;
    }
}
