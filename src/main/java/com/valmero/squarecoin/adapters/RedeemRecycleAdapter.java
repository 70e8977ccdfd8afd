/*
 * Lists an outlet's rewards with their point cost, description and a redeem button. The button
 * appears only when isRedeem is true, and is enabled only when the user's balance covers the cost.
 * Tapping it posts a redemption with the user, offer, outlet and location ids. A success code
 * hands the returned unique code to ThankyouActivity through the owning RewardTableActivity; any
 * other outcome shows a toast. A shared progress dialog is shown just before the request and
 * hidden in each callback.
 */
package com.valmero.squarecoin.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valmero.squarecoin.activities.RewardTableActivity;
import com.valmero.squarecoin.activities.ThankyouActivity;
import com.valmero.squarecoin.models.BeaconReward;
import com.valmero.squarecoin.networking.request.BaseRequest;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoin.utils.AppUtils;
import com.valmero.squarecoin.utils.Helper;
import com.valmero.squarecoin.utils.SQToast;
import com.valmero.squarecoins.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<BeaconReward> listItems;
    private Context activity;
    private boolean isRedeem;
    private Typeface face;
    private String Outlet_Id, outletLocation_id;
    private final String type;
    private RewardTableActivity rewardTableActivity;
    /**
     * The user's balance as text, compared with each reward's cost at bind time.
     */
    private String points;

    public RedeemRecycleAdapter(Context activity, List<BeaconReward> listItems, boolean isRedeem, String Outlet_Id, String outletLocation_id, RewardTableActivity rewardTableActivity, String type, String points) {
        face = Typeface.createFromAsset(activity.getAssets(), "AvenirLTStd-Medium.otf");
        this.activity = activity;
        this.listItems = listItems;
        this.isRedeem = isRedeem;
        this.Outlet_Id = Outlet_Id;
        this.outletLocation_id = outletLocation_id;
        this.rewardTableActivity = rewardTableActivity;
        this.type = type;
        this.points = points;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.redeem_item, parent, false);
        return new VHItem(v);
    }

    public BeaconReward getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BeaconReward currentItem = getItem(position);
        final VHItem VHitem = (VHItem) holder;
        VHitem.point_des.setText(currentItem.getDescription());
        VHitem.points_txt.setText(currentItem.getPoint());

        VHitem.points_txt.setTypeface(face);
        VHitem.point_des.setTypeface(face);
        VHitem.redeem.setTypeface(face);

        if (isRedeem) {
            VHitem.redeem.setEnabled(true);
            VHitem.redeem.setVisibility(View.VISIBLE);
            // Example: balance "50" with cost "60" disables the button, while cost "50" leaves it
            // enabled. If either string isn't an integer, the exception is swallowed and the
            // button keeps the enabled state set just above.
            try {
                int pt = Integer.valueOf(points);
                int rep = Integer.valueOf(currentItem.getPoint());
                if (rep <= pt) {
                    VHitem.redeem.setEnabled(true);
                } else {
                    VHitem.redeem.setEnabled(false);
                }
            } catch (Exception e) {

            }
        } else {
            // Without redeem mode, the button is both hidden and disabled.
            VHitem.redeem.setVisibility(View.GONE);
            VHitem.redeem.setEnabled(false);
        }

        // The listener is attached in every case, but Android delivers no clicks to a disabled or
        // gone button. Only affordable rewards in redeem mode reach invokeRedeemRequest.
        VHitem.redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                invokeRedeemRequest(currentItem.getOutlet_offer_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }


    class VHItem extends RecyclerView.ViewHolder {
        private TextView points_txt, point_des;
        private Button redeem;

        public VHItem(View itemView) {
            super(itemView);
            points_txt = (TextView) itemView.findViewById(R.id.points_txt);
            point_des = (TextView) itemView.findViewById(R.id.point_des);
            redeem = (Button) itemView.findViewById(R.id.redeem);
        }

    }

    private void updateCartRow(int pos, int count) {
        notifyItemChanged(pos);
    }

    /**
     * Without a connection it only shows a toast and sends nothing. Otherwise the request carries
     * the user id and the three offer and outlet ids taken from this adapter.
     */
    private void invokeRedeemRequest(String Outlet_Offer_Id) {
        AppLogger.logW("DANGER", "Called load history");
        if (Helper.checkInternetConnection(activity)) {
            HashMap<String, String> data = new HashMap<>();
            data.put("userId", AppPreferences.getUserId(activity));
            data.put("outlet_offer_id" , Outlet_Offer_Id);
            data.put("outlet_id",Outlet_Id);
            data.put("outlet_location_id",outletLocation_id);

            String url = "https://app.rewards.example/api_version_2/api/redeem_by_user";
            BaseRequest redeemRequest = new BaseRequest(activity,
                    url, data,
                    BaseRequest.HIGH_PRIORITY, new BaseRequest.BaseRequestListener() {
                @Override
                public void onTaskFinished(String responseModel) {
                    AppUtils.hideProgressDialog();
                    AppLogger.logW("DANGER", responseModel);
                    // Anything parseServerResponse throws beyond its own JSONException handling
                    // lands here and is reported as a server error.
                    try {
                        parseServerResponse(responseModel);
                    } catch (Exception e) {
                        SQToast.getInstance().showShortToast("Server Error", activity);
                    }
                }

                @Override
                public void onTaskFailed() {
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Please try again", activity);
                }

                @Override
                public void onResponseError() {
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Server Error", activity);
                }
            });
            // Shown just before sending; each of the three callbacks above hides it again.
            AppUtils.showProgressDialog("Please wait...", activity);
            redeemRequest.invokeRequest();
        } else {
            SQToast.getInstance().showShortToast("No internet connection..!", activity);
        }
    }

    /**
     * The body nests JSON inside strings: the outer "response" field is itself JSON text, and on
     * success its "Payload" field is JSON text holding unique_code. Codes are compared as strings,
     * so only exactly "200" counts as success. Any other code shows the server's Message as a
     * toast.
     */
    private void parseServerResponse(String responseModel) {
        try {
            JSONObject result = new JSONObject(responseModel);
            JSONObject response = new JSONObject(result.getString("response"));
            if (response.getString("Code").equals("200")) {
                JSONObject payload = new JSONObject(response.getString("Payload"));
                AppLogger.logE("payload",payload.toString());
                String Unique_code = payload.getString("unique_code");
                Intent browserIntent = new Intent(rewardTableActivity, ThankyouActivity.class);
                browserIntent.putExtra("Unique_code", Unique_code);
                rewardTableActivity.startCommentActivity(browserIntent);
            } else {
                SQToast.getInstance().showShortToast(response.getString("Message"), activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SQToast.getInstance().showShortToast("Server Error", activity);
        }
    }
}
