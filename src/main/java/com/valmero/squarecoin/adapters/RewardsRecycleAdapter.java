/*
 * Shows an outlet's rewards as read-only rows of point cost and description, with no click
 * handling. The constructor loads the asset font once, and each bind applies it to both text
 * views.
 */
package com.valmero.squarecoin.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmero.squarecoin.networking.dao.Outlet;
import com.valmero.squarecoins.R;

import java.util.List;

public class RewardsRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Outlet.Rewards> listItems;

    private Context activity;
    Typeface face;

    public RewardsRecycleAdapter(Context activity, List<Outlet.Rewards> listItems) {
        this.activity = activity;
        this.listItems = listItems;

        // Loaded once per adapter rather than on every bind; the font file must exist in assets.
        face = Typeface.createFromAsset(activity.getAssets(), "AvenirLTStd-Medium.otf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rewards_item, parent, false);
        return new VHItem(v);
    }

    /**
     * Position must lie between 0 and getItemCount() - 1, since the list is indexed directly.
     */
    public Outlet.Rewards getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Outlet.Rewards currentItem = getItem(position);
        VHItem VHitem = (VHItem) holder;
        VHitem.point_des.setText(currentItem.description);
        VHitem.point_des.setTypeface(face);
        VHitem.points_txt.setText(currentItem.point);
        VHitem.points_txt.setTypeface(face);
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }


    /**
     * Looks up both text views once at inflation, so binding skips findViewById.
     */
    class VHItem extends RecyclerView.ViewHolder {
        private TextView points_txt, point_des;

        public VHItem(View itemView) {
            super(itemView);
            points_txt = (TextView) itemView.findViewById(R.id.points_txt);
            point_des = (TextView) itemView.findViewById(R.id.point_des);


        }
    }

    /**
     * Re-binds the row at pos through notifyItemChanged.
     */
    private void updateCartRow(int pos, int count) {
        notifyItemChanged(pos);
    }


}
