/*
 * Binds outlets into cards showing the name, the longer of the two address lines and a logo loaded
 * by Picasso. For category "6", a card shows a deal banner with a category icon and the first
 * reward's description. Any other category shows a reward button instead. Both constructors
 * compute a card height from the screen once, and every view holder applies it. The two
 * constructors differ only in whether categoryId is set.
 */
package com.valmero.squarecoin.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.squarecoin.networking.dao.Outlet;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoins.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OutletsRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Outlet> listItems;
    private int height;
    private Context activity;
    private Typeface face;
    /**
     * Empty by default, so the two-argument constructor always yields the reward layout. Only the
     * three-argument constructor can pass "6" and select the deal layout.
     */
    private String categoryId = "";
    /**
     * A single drawable instance is shared by every row as the reward button's left icon.
     */
    private final Drawable image;

    public OutletsRecycleAdapter(Context activity, List<Outlet> listItems) {
        this.activity = activity;
        this.listItems = listItems;
        face = Typeface.createFromAsset(activity.getAssets(), "AvenirLTStd-Medium.otf");

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Example: a 1280-pixel-tall screen gives ceil(533.33) = 534-pixel cards.
        height = (int)Math.ceil(metrics.heightPixels/2.4f);
        AppLogger.logW("DANGER", "Height :: "+height);

        image = activity.getResources().getDrawable(R.mipmap.reward_icon);
        // setCompoundDrawables draws with the drawable's own bounds, which start empty. Without
        // this the icon would have zero size; here it gets 30 by 30 pixels.
        image.setBounds(0, 0, 30, 30);
    }

    public OutletsRecycleAdapter(Context activity, List<Outlet> listItems, String categoryId) {
        this.activity = activity;
        this.listItems = listItems;
        this.categoryId = categoryId;
        face = Typeface.createFromAsset(activity.getAssets(), "AvenirLTStd-Medium.otf");
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        height = (int)Math.ceil(metrics.heightPixels/2.4f);
        AppLogger.logW("DANGER", "Height :: "+height);

        image = activity.getResources().getDrawable(R.mipmap.reward_icon);
        image.setBounds(0, 0, 30, 30);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_subcategory, parent, false);
        return new VHItem(v);
    }

    public Outlet getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Outlet currentItem = getItem(position);
        VHItem VHitem = (VHItem) holder;

        VHitem.name_item.setText(currentItem.outlet_name);
        VHitem.name_item.setTypeface(face);
        VHitem.address_item.setText(getAddress(currentItem));
        VHitem.address_item.setTypeface(face);
        VHitem.reward.setCompoundDrawables(image, null, null, null);
        try {
            // fit() scales the logo to the ImageView's measured size. An exception thrown by this
            // call is printed, and the row is still bound, just without a logo.
            Picasso.with(activity).load(currentItem.outlet_logo).fit().into(VHitem.image_item);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        VHitem.reward.setTypeface(face);

        // Category "6" lists deals instead of rewards
        if (categoryId.equals("6")) {
            VHitem.reward.setVisibility(View.GONE);
            VHitem.deal_cat.setVisibility(View.VISIBLE);
            // Maps the outlet's own category id to a small deal icon; -1 means no match, and then
            // no image is set.
            int ids = getCatIdImage(currentItem.outlet_category_id);
            if (ids > -1)
                VHitem.deal_cat.setImageResource(ids);
            VHitem.deal_title.setVisibility(View.VISIBLE);
            VHitem.text_deals.setTypeface(face);
            // Deal outlets must have at least one reward, because only the first description is
            // shown.
            VHitem.text_deals.setText(currentItem.rewards.get(0).description);
        } else {
            VHitem.reward.setVisibility(View.VISIBLE);
            VHitem.deal_cat.setVisibility(View.GONE);
            VHitem.deal_title.setVisibility(View.GONE);
        }

        VHitem.reward.setTypeface(face);
    }

    /**
     * Returns whichever address line is longer, treating null and the literal text "null" as
     * empty; on a tie the first line wins. Example: "Unit 4" (6 chars) against "High Street" (11)
     * returns "High Street". Two empty lines return "".
     */
    private String getAddress(Outlet currentItem) {
        String add1 ="";
        String add2 = "";
        if (currentItem.address_one != null && !currentItem.address_one.equals("null")) {
            add1 = currentItem.address_one;
        }
        if (currentItem.address_two != null && !currentItem.address_two.equals("null")) {
            add2 = currentItem.address_two;
        }
        if (add1.length() > add2.length()) {
            return add1;
        } else if(add2.length() > add1.length()) {
            return add2;
        }
        return add1;
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }


    class VHItem extends RecyclerView.ViewHolder {
        private TextView address_item, name_item;
        private ImageView image_item, deal_cat;
        private Button reward;
        private RelativeLayout deal_title;
        private CardView card_main;
        private TextView text_deals;

        public VHItem(View itemView) {
            super(itemView);
            address_item = (TextView) itemView.findViewById(R.id.address_item);
            address_item.setTypeface(face);
            name_item = (TextView) itemView.findViewById(R.id.name_item);
            name_item.setTypeface(face);
            image_item = (ImageView) itemView.findViewById(R.id.image_item);
            card_main = (CardView) itemView.findViewById(R.id.card_main);
            reward = (Button) itemView.findViewById(R.id.reward);
            text_deals = (TextView) itemView.findViewById(R.id.text_deals);
            text_deals.setTypeface(face);
            deal_title = (RelativeLayout) itemView.findViewById(R.id.deal_title);
            deal_cat = (ImageView) itemView.findViewById(R.id.deal_cat);
            // Every card gets the fixed height computed in the constructor. The margins of 25 and
            // 7 are raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            params.setMargins(25, 7, 25, 7);

            card_main.setLayoutParams(params);
        }
    }

    /**
     * Maps category ids "1" to "5" to their deal icons and returns -1 for anything else.
     * outlet_category_id must not be null, since equals is called on it.
     */
    private int getCatIdImage(String outlet_category_id) {
        if (outlet_category_id.equals("1")) {
            return R.mipmap.d_rest;
        } else if (outlet_category_id.equals("2")) {
            return R.mipmap.d_cafe;
        } else if (outlet_category_id.equals("3")) {
            return R.mipmap.d_rs;
        } else if (outlet_category_id.equals("4")) {
            return R.mipmap.d_saloon;
        } else if (outlet_category_id.equals("5")) {
            return R.mipmap.d_pub;
        }
        return -1;
    }

    /**
     * Re-binds the row at pos through notifyItemChanged.
     */
    private void updateCartRow(int pos, int count) {
        notifyItemChanged(pos);
    }


}
