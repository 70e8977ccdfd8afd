/*
 * Binds a list of DealsModel entries into a RecyclerView, one deals_items row per entry showing
 * the deal text. The constructor reads the screen metrics and loads the asset font once. Each bind
 * then only applies that font, so the asset is never read again.
 */
package com.valmero.squarecoin.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmero.squarecoin.networking.model.DealsModel;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoins.R;

import java.util.List;

public class DealsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DealsModel> listItems;
    private Context activity;
    private int height;
    Typeface face;


    public DealsAdapter(Context activity, List<DealsModel> listItems) {
        this.activity = activity;
        this.listItems = listItems;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // A little under half the screen height, rounded up: a 1920-pixel-tall display gives
        // ceil(1920 / 2.4) = 800.
        height = (int)Math.ceil(metrics.heightPixels/2.4f);
        AppLogger.logW("DANGER", "Height :: "+height);
        // The font file must exist in the app's assets, otherwise createFromAsset fails while the
        // adapter is being built.
        face = Typeface.createFromAsset(activity.getAssets(), "AvenirLTStd-Medium.otf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.deals_items, parent, false);
        return new VHItem(v);
    }

    /**
     * Indexes straight into the list, so position must lie between 0 and getItemCount() - 1.
     */
    public DealsModel getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DealsModel currentItem = getItem(position);
        // The cast always holds, because onCreateViewHolder creates nothing but VHItem.
        VHItem VHitem = (VHItem) holder;

        VHitem.item_text.setTypeface(face);

        VHitem.item_text.setText(currentItem.deal);

    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }


    /**
     * Looks up the row's views once at inflation, so each bind skips findViewById.
     */
    class VHItem extends RecyclerView.ViewHolder {
        private TextView item_text;
        private ImageView item_pic, item_next;

        public VHItem(View itemView) {
            super(itemView);

            item_text = (TextView) itemView.findViewById(R.id.item_text);
            item_pic = (ImageView) itemView.findViewById(R.id.item_pic);
            item_next = (ImageView) itemView.findViewById(R.id.item_next);
        }
    }


}
