/*
 * Shows one outlet's rewards in a list styled by the outlet's category and, after a child screen
 * reports success, collects a three-part star review and posts it to the feedback endpoint.
 * onCreate reads the serialized outlet model and the redeem flag from the intent extras and picks
 * a theme before inflating the layout. setUpView then hands the outlet's reward list, ids,
 * category, points and this activity to the list adapter. startCommentActivity launches a child
 * with request code 1, and a result code of 1 from that child opens the review dialog. A valid
 * submit sends the ratings through invokeReviewRequest, and a reply code of "200" sets result 1
 * and leaves the screen.
 */
package com.valmero.squarecoin.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.squarecoin.adapters.RedeemRecycleAdapter;
import com.valmero.squarecoin.models.BeaconsModel;
import com.valmero.squarecoin.networking.request.BaseRequest;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoin.utils.AppUtils;
import android.support.v7.widget.DividerItemDecoration;
import com.valmero.squarecoin.utils.Helper;
import com.valmero.squarecoin.utils.SQToast;
import com.valmero.squarecoins.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

public class RewardTableActivity extends AppCompatActivity {
    private BeaconsModel beaconsModel;
    private TextView name_data, address_data, point_user, place_name;
    private Typeface face;
    private RecyclerView data_recycler;
    private RedeemRecycleAdapter redeemRecycleAdapter;
    private ImageView image_data;
    private RelativeLayout address_des;
    /**
     * Taken from the "isRedeem" extra and only forwarded to the adapter; this class never reads it
     * otherwise.
     */
    private boolean isRedeem;
    /**
     * Zero means "not rated yet", and submit refuses to send while any of the three is zero. The
     * dialog never resets them, so a rating chosen in an earlier dialog still counts toward the
     * zero checks when the dialog opens again.
     */
    float serviceRating = 0.0f, ambianceRating = 0.0f, overallRating = 0.0f;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Loaded before any view exists because the toolbar title, setUpView and the review dialog
        // all use this one typeface.
        face = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is inflated and setUpView never runs, so every view field stays
        // null and the screen stays blank.
        if (bundle != null) {
            beaconsModel = (BeaconsModel) bundle.getSerializable("DAO");
            isRedeem = bundle.getBoolean("isRedeem");

            // The model must carry a category id, because equals is called on it directly; the
            // same string is passed to the adapter as its type.
            type = beaconsModel.getOutlet_category_id();

            // setTheme has to run before setContentView so the inflated views pick up the category
            // style; ids other than "1" to "6" keep the activity's declared theme.
            if (type.equals("1")) {
                setTheme(R.style.RestaurantTheme);
            } else if (type.equals("2")) {
                setTheme(R.style.CafeTheme);
            } else if (type.equals("3")) {
                setTheme(R.style.retailStoreTheme);
            } else if (type.equals("4")) {
                setTheme(R.style.SpaTheme);
            } else if (type.equals("5")) {
                setTheme(R.style.PubTheme);
            } else if (type.equals("6")) {
                setTheme(R.style.DealsTheme);
            }

            setContentView(R.layout.activity_reward_details);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.mipmap.back_arrow);
            getSupportActionBar().setTitle(Helper.setTextWithFont(beaconsModel.getOutlet_name(), face));
            setUpView();
        }
    }

    private void setUpView() {

        TextView rd_txt = (TextView) findViewById(R.id.rd_txt);
        TextView rwd_txt = (TextView) findViewById(R.id.rwd_txt);
        rd_txt.setTypeface(face);
        rwd_txt.setTypeface(face);

        place_name = (TextView) findViewById(R.id.place_name);
        address_des = (RelativeLayout) findViewById(R.id.address_des);
        data_recycler = (RecyclerView) findViewById(R.id.data_recycler);


        // The manager takes the RecyclerView's own context so the list is laid out with the theme
        // chosen in onCreate.
        LinearLayoutManager manager = new LinearLayoutManager(data_recycler.getContext());

        manager.setOrientation(LinearLayoutManager.VERTICAL);

        data_recycler.setLayoutManager(manager);

        // The adapter gets the activity twice, as a context and as the activity itself;
        // startCommentActivity is public and is what opens the child whose result triggers the
        // review dialog.
        redeemRecycleAdapter = new RedeemRecycleAdapter(this, beaconsModel.getBeaconRewardArrayList(), isRedeem, beaconsModel.getOutlet_id(), beaconsModel.getOutlet_location_id(), this, type, beaconsModel.getPoints());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(data_recycler.getContext(), LinearLayoutManager.VERTICAL);

        data_recycler.addItemDecoration(dividerItemDecoration);

        data_recycler.setAdapter(redeemRecycleAdapter);

        point_user = (TextView) findViewById(R.id.point_user);
        name_data = (TextView) findViewById(R.id.name_data);
        address_data = (TextView) findViewById(R.id.address_data);
        image_data = (ImageView) findViewById(R.id.image_data);


        // Prefixes the outlet name with "@ ", so an outlet named "Harbor" shows as "@ Harbor".
        place_name.setText(Helper.setTextWithFont("@ " + beaconsModel.getOutlet_name(), face));
        point_user.setText(Helper.setTextWithFont(beaconsModel.getPoints(), face));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean succeed = true;
        int id = item.getItemId();
        // The toolbar's back arrow arrives as android.R.id.home and is treated like the system
        // back key; every other item goes to the default handling.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            succeed = super.onOptionsItemSelected(item);
        }


        return succeed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logE("onActivityResult", requestCode + "  " + resultCode);

        // Both codes must be 1: request code 1 comes from startCommentActivity, and result code 1
        // equals Activity.RESULT_FIRST_USER, so RESULT_OK (-1) or RESULT_CANCELED (0) returning
        // from that child does not open the dialog.
        if (requestCode == 1 && resultCode == 1) {

            AppLogger.logE("onActivityResult", "Call Feedback Screen");

            openReviewDialog();

        }
    }

    /**
     * Builds the review dialog from review_dialog, fills in the outlet name, logo and user
     * picture, and routes each rating bar into its field. A valid submit dismisses the dialog and
     * calls invokeReviewRequest.
     */
    private void openReviewDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.review_dialog, null);
        builder.setView(view);
        // Not cancelable, so back and outside taps are ignored; only cancel_btn or a submit with
        // all three ratings closes it.
        builder.setCancelable(false);
        builder.setInverseBackgroundForced(true);
        final AlertDialog reviewDialog = builder.create();
        // A transparent window background and no dimming let the layout's own background and
        // images show as the whole dialog.
        reviewDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        reviewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        reviewDialog.show();
        ImageView background = (ImageView) view.findViewById(R.id.background);
        ImageView image_user = (ImageView) view.findViewById(R.id.image_user);
        TextView outletname = (TextView) view.findViewById(R.id.outletname);

        RatingBar service_rating = (RatingBar) view.findViewById(R.id.service_rating);
        RatingBar ambiance_rating = (RatingBar) view.findViewById(R.id.ambiance_rating);
        RatingBar overall_expierience_rating = (RatingBar) view.findViewById(R.id.overall_expierience_rating);

        final Button submit = (Button) view.findViewById(R.id.sumbit);

        outletname.setText(beaconsModel.getOutlet_name());
        outletname.setTypeface(face);
        TextView service_txt = (TextView) view.findViewById(R.id.service_txt);
        TextView ambience_txt = (TextView) view.findViewById(R.id.ambience_txt);
        TextView overall_txt = (TextView) view.findViewById(R.id.overall_txt);

        service_txt.setTypeface(face);
        ambience_txt.setTypeface(face);
        overall_txt.setTypeface(face);

        // Each listener copies the bar's value into its field, so submit reads the latest values
        // without querying the bars.
        service_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                serviceRating = rating;
            }
        });

        ambiance_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ambianceRating = rating;

            }
        });

        overall_expierience_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                overallRating = rating;
            }
        });
        // Picasso rejects an empty path with IllegalArgumentException. Both loads share one try,
        // so a failure on the logo also skips the user picture, but the dialog still works.
        try {
            Picasso.with(this).load(beaconsModel.getOutlet_logo()).into(background);
            Picasso.with(this).load(AppPreferences.getUserImage(this)).into(image_user);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        ImageView cancel_btn = (ImageView) view.findViewById(R.id.cancel_btn);

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewDialog.dismiss();
            }
        });

        submit.setTypeface(face);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppLogger.logE("DANGER", "Called load invokeReviewRequest");

                // Checked in a fixed order, and only the first missing rating is reported while
                // the dialog stays open. For example, service 4 and ambiance 0 shows "Please give
                // Ambiance rating." whatever overall holds.
                if (serviceRating == 0) {
                    SQToast.getInstance().showLongToast("Please give Service rating.", RewardTableActivity.this);
                } else if (ambianceRating == 0) {
                    SQToast.getInstance().showLongToast("Please give Ambiance rating.", RewardTableActivity.this);
                } else if (overallRating == 0) {
                    SQToast.getInstance().showLongToast("Please give Overall rating.", RewardTableActivity.this);
                } else {
                    AppLogger.logW("DANGER", "Called load invokeReviewRequest");
                    // The dialog closes before the request starts, so the progress dialog shown by
                    // invokeReviewRequest is not covered by it.
                    reviewDialog.dismiss();
                    invokeReviewRequest(RewardTableActivity.this, overallRating, serviceRating, ambianceRating);
                }
            }
        });

        reviewDialog.show();
    }

    /**
     * Sends the three ratings with the user and outlet ids as string form fields, but only when a
     * connection is available; otherwise it shows a toast and sends nothing. The progress dialog
     * shown before the call is hidden in each of the three callbacks.
     */
    public void invokeReviewRequest(Context context, float overall_rating, float service_rating, float ambiance_rating) {
        AppLogger.logW("DANGER", "Called load invokeReviewRequest");
        if (Helper.checkInternetConnection(context)) {
            HashMap<String, String> data = new HashMap<>();

            AppLogger.logE("Date: ", "overall: " + overall_rating + " service :" + service_rating + " ambiance: " + ambiance_rating);

            data.put("userId", AppPreferences.getUserId(context));
            data.put("outlet_id", beaconsModel.getOutlet_id());
            data.put("outlet_location_id", beaconsModel.getOutlet_location_id());
            // Floats are turned to text by concatenation, so a rating of 4 is sent as "4.0" and a
            // half star as "3.5".
            data.put("overall_rating", overall_rating + "");
            data.put("service_rating", service_rating + "");
            data.put("ambiance_rating", ambiance_rating + "");

            BaseRequest feedbackRequest = new BaseRequest(context, "https://api.rewards.example/api_version_2/api/feedback", data, BaseRequest.HIGH_PRIORITY, new BaseRequest.BaseRequestListener() {
                @Override
                public void onTaskFinished(String responseModel) {
                    AppUtils.hideProgressDialog();
                    AppLogger.logW("DANGER", responseModel);


                    // Any exception while reading the reply, such as malformed JSON or a missing
                    // key, is reduced to one "Server Error" toast, and the screen stays open.
                    try {
                        parseServerResponse(responseModel);
                    } catch (Exception e) {
                        SQToast.getInstance().showShortToast("Server Error", context);
                    }
                }

                @Override
                public void onTaskFailed() {
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Please try again", context);
                }

                @Override
                public void onResponseError() {
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Server Error", context);
                }
            });

            AppUtils.showProgressDialog("Please wait...", context);
            feedbackRequest.invokeRequest();

        } else {
            SQToast.getInstance().showShortToast("No internet connection..!", context);
        }
    }

    /**
     * The "response" value is read as a string and parsed a second time as JSON, so a body like
     * {"response":"{\"Code\":\"200\",\"Message\":\"Thanks\"}"} yields code "200" and message
     * "Thanks". The message is shown in both branches, and only code "200" closes the screen.
     */
    private void parseServerResponse(String serverResponse) throws Exception {

        JSONObject jsonObject = new JSONObject(serverResponse);

        String response = jsonObject.getString("response");

        JSONObject ob = new JSONObject(response);

        // Read before the code is checked, so a reply without "Message" throws even when the code
        // is "200".
        String Message = ob.getString("Message");

        //code value "200"

        if (ob.getString("Code").equals("200")) {
            SQToast.getInstance().showShortToast(Message, RewardTableActivity.this);
            // The result must be set before onBackPressed finishes the activity, so the caller
            // receives result code 1 for a saved review.
            setResult(1);
            onBackPressed();
        } else {
            SQToast.getInstance().showShortToast(Message, RewardTableActivity.this);
        }
    }

    /**
     * Request code 1 is the value onActivityResult checks for before it opens the review dialog.
     */
    public void startCommentActivity(Intent i) {
        startActivityForResult(i, 1);
    }
}
