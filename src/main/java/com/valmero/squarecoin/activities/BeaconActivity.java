/*
 * Shows one outlet's loyalty screen, opened with a JSON string in the "result" extra: jsonParsing
 * turns that string into a BeaconsModel, and the model's category id picks the theme, background,
 * check-in and point images. When the extra is missing or cannot be parsed, a try-again view is
 * shown instead, and getBeaconData fetches fresh data for the "beacon_id" extra. On success it
 * restarts this activity on top of MainActivity with the new payload. Check-in posts to the
 * server, updates the points and opens the reward table in redeem mode; a result code of 1 from
 * that screen closes this one. The model is shared by every click handler and the resume hook.
 */
package com.valmero.squarecoin.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmero.squarecoin.models.BeaconReward;
import com.valmero.squarecoin.models.BeaconsModel;
import com.valmero.squarecoin.models.OutletMenu;
import com.valmero.squarecoin.networking.request.BaseRequest;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoin.utils.AppUtils;
import com.valmero.squarecoin.utils.Helper;
import com.valmero.squarecoin.utils.SQToast;
import com.valmero.squarecoins.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView pointstv, pointstv2, earnPoint_tx;
    private FrameLayout point_image;
    private Typeface face;
    private ImageView rewardtable, menu, checkin, midimage;
    /**
     * Raw payload from the intent; jsonParsing resets it to null on a parse failure, and onCreate
     * relies on that to choose between the try-again view and the outlet data.
     */
    private String Result = null;
    private RelativeLayout b_screen;
    /**
     * Stays null until jsonParsing succeeds, so it is null on the try-again path.
     */
    private BeaconsModel beaconsModel;
    /**
     * Filled only on the try-again path, from the "beacon_id" extra; the retry button sends it and
     * startActivities forwards it to the next instance.
     */
    private String beacon_id = "";
    private View no_internet;
    private TextView try_again;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before setUpUI, which applies this font to every text view it finds.
        face = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
        // The theme has to be chosen before setContentView below, so the payload is parsed this
        // early.
        if (getIntent().getExtras().getString("result") != null) {
            AppLogger.logW("result", getIntent().getExtras().getString("result"));
            Result = getIntent().getExtras().getString("result");
            jsonParsing(Result);

            // A null model here means the payload failed to parse; the cafe theme is the fallback,
            // and a category id outside "1" to "5" leaves the activity's current theme unchanged.
            if (beaconsModel == null) {
                setTheme(R.style.CafeTheme);
            } else if (beaconsModel.getOutlet_category_id().equals("1")) {
                setTheme(R.style.RestaurantTheme);
            } else if (beaconsModel.getOutlet_category_id().equals("2")) {
                setTheme(R.style.CafeTheme);
            } else if (beaconsModel.getOutlet_category_id().equals("3")) {
                setTheme(R.style.retailStoreTheme);
            } else if (beaconsModel.getOutlet_category_id().equals("4")) {
                setTheme(R.style.SpaTheme);
            } else if (beaconsModel.getOutlet_category_id().equals("5")) {
                setTheme(R.style.PubTheme);
            }
        } else {
            setTheme(R.style.CafeTheme);
        }

        setContentView(R.layout.activity_beacon2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back_arrow);
        restoreActionBar();
        setUpUI();

        // Result is null either because no payload was passed or because jsonParsing rejected it.
        if (Result == null) {
            b_screen.setVisibility(View.GONE);
            no_internet.setVisibility(View.VISIBLE);
            beacon_id = getIntent().getExtras().getString("beacon_id");
        } else {
            addDataToView();
        }
    }

    /**
     * Binds the views, applies the font, sizes the header image and wires the click listeners; it
     * runs before any data is shown.
     */
    private void setUpUI() {
        TextView txt_rwrd_table = (TextView) findViewById(R.id.txt_rwrd_table);
        TextView menu_b = (TextView) findViewById(R.id.menu_b);
        TextView txt_1 = (TextView) findViewById(R.id.txt_1);
        TextView txt_2 = (TextView) findViewById(R.id.txt_2);

        txt_1.setTypeface(face);
        txt_2.setTypeface(face);
        txt_rwrd_table.setTypeface(face);
        menu_b.setTypeface(face);
        b_screen = (RelativeLayout) findViewById(R.id.b_screen);
        no_internet = findViewById(R.id.no_internet);
        no_internet.setVisibility(View.GONE);
        try_again = (TextView) findViewById(R.id.try_again);
        // Reads beacon_id when clicked, so it uses the id set later in onCreate.
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBeaconData(BeaconActivity.this, beacon_id);
            }
        });

        rewardtable = (ImageView) findViewById(R.id.rewardtable);
        menu = (ImageView) findViewById(R.id.menu);
        checkin = (ImageView) findViewById(R.id.checkin);
        midimage = (ImageView) findViewById(R.id.midimage);

        pointstv = (TextView) findViewById(R.id.pointstv);
        pointstv2 = (TextView) findViewById(R.id.pointstv2);
        point_image = (FrameLayout) findViewById(R.id.point_image);
        earnPoint_tx = (TextView) findViewById(R.id.earnPoint_tx);

        // The header image spans the full screen width with a 3:2 ratio: a 1080 px wide screen
        // gives 1080 / 1.5 = 720 px of height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int W = dm.widthPixels;
        float h = W / 1.5f;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(W, (int) h);
        midimage.setLayoutParams(layoutParams);

        pointstv.setTypeface(face);
        pointstv2.setTypeface(face);
        try_again.setTypeface(face);
        earnPoint_tx.setTypeface(face);

        // With earn_point "10" this reads "check in to earn", a line break, then "10 coins"; on
        // the try-again path the model is null, the catch swallows the error and the layout's own
        // text stays.
        try {
            earnPoint_tx.setText("check in to earn \n" + beaconsModel.getEarn_point() + " coins");
        } catch (Exception e) {
            e.printStackTrace();
        }

        rewardtable.setOnClickListener(this);
        menu.setOnClickListener(this);
        checkin.setOnClickListener(this);
    }

    /**
     * Asks the welcome-screen endpoint for this beacon's data and the stored user id; only a Code
     * of 200 leads to a new screen, any other code shows the server's Message.
     */
    public void getBeaconData(final Context context, String BeaconId) {
        if (Helper.checkInternetConnection(context)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("beacon_id", BeaconId);
            params.put("userId", AppPreferences.getUserId(context));
            BaseRequest request = new BaseRequest(context, "https://app.loyalty.example/api_version_2/api/welcome_screen", params, BaseRequest.HIGH_PRIORITY, new BaseRequest.BaseRequestListener() {
                @Override
                public void onTaskFinished(String responseModel) {
                    AppUtils.hideProgressDialog();
                    try {
                        JSONObject object = new JSONObject(responseModel);
                        // The "response" field holds JSON as a string, so it is parsed a second
                        // time, and Payload is parsed a third time the same way.
                        String result = object.getString("response");
                        AppLogger.logW("DANGER", result);
                        JSONObject resultobj = new JSONObject(result);
                        if (resultobj.getInt("Code") == 200) {
                            JSONObject payload = new JSONObject(resultobj.getString("Payload"));
                            // Opens a fresh instance carrying the payload instead of filling in
                            // this one.
                            startActivities(payload, BeaconActivity.this);
                        } else {
                            Toast.makeText(context, resultobj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException | IllegalStateException e) {
                        e.printStackTrace();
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
                    // Unlike onTaskFailed, this also hides the outlet layout.
                    b_screen.setVisibility(View.GONE);
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Please try again", context);
                }
            });
            // The dialog opens right after the request is sent; each of the three callbacks closes
            // it.
            request.invokeRequest();
            AppUtils.showProgressDialog("Please wait...", context);

        } else {
            // Offline: only the try-again view is left visible.
            SQToast.getInstance().showShortToast("No internet connection..!", BeaconActivity.this);
            b_screen.setVisibility(View.GONE);
            no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a parsed model; it shows the points in both text views and the outlet name as the
     * toolbar title.
     */
    private void addDataToView() {
        b_screen.setVisibility(View.VISIBLE);
        no_internet.setVisibility(View.GONE);
        pointstv.setText(beaconsModel.getPoints());
        pointstv2.setText(beaconsModel.getPoints());
        // Each category id from "1" to "5" selects a matching set of check-in, background and
        // point images; any other id keeps the images set in the layout.
        if (beaconsModel.getOutlet_category_id().equals("1")) {
            checkin.setBackgroundResource(R.mipmap.restaurant_check_in);
            midimage.setBackgroundResource(R.mipmap.restaurant_bg);
            point_image.setBackgroundResource(R.mipmap.restaurant_point);

        } else if (beaconsModel.getOutlet_category_id().equals("2")) {
            checkin.setBackgroundResource(R.mipmap.cafe_checkin);
            midimage.setBackgroundResource(R.mipmap.cafe_bg);
            point_image.setBackgroundResource(R.mipmap.cafe_point);

        } else if (beaconsModel.getOutlet_category_id().equals("3")) {
            checkin.setBackgroundResource(R.mipmap.retail_checkin);
            midimage.setBackgroundResource(R.mipmap.retail_bg);
            point_image.setBackgroundResource(R.mipmap.retail_point);

        } else if (beaconsModel.getOutlet_category_id().equals("4")) {
            checkin.setBackgroundResource(R.mipmap.sallonspa_checkin);
            midimage.setBackgroundResource(R.mipmap.sallonspa_bg);
            point_image.setBackgroundResource(R.mipmap.sallonspa_point);

        } else if (beaconsModel.getOutlet_category_id().equals("5")) {
            checkin.setBackgroundResource(R.mipmap.pub_checkin);
            midimage.setBackgroundResource(R.mipmap.pub_bg);
            point_image.setBackgroundResource(R.mipmap.pub_point);
        }

        getSupportActionBar().setTitle(Helper.setTextWithFont(beaconsModel.getOutlet_name(), face));
    }


    /**
     * Expects an object holding an "outlet" array, a top-level "points" string and an
     * "outlet_menu" object with "total_menus" and a "menus" array.
     */
    private void jsonParsing(String result) {

        try {
            JSONObject jsonResult = new JSONObject(result);
            JSONArray outletsArray = jsonResult.getJSONArray("outlet");

            // Only the first outlet is read; an empty array throws JSONException, which the catch
            // below handles.
            JSONObject outletObject = new JSONObject(outletsArray.get(0).toString());

            beaconsModel = new BeaconsModel();
            beaconsModel.setOutlet_id(outletObject.getString("outlet_id"));
            beaconsModel.setOutlet_name(outletObject.getString("outlet_name"));
            beaconsModel.setOutlet_category_id(outletObject.getString("outlet_category_id"));
            beaconsModel.setOutlet_location_id(outletObject.getString("outlet_location_id"));
            beaconsModel.setOutlet_logo(outletObject.getString("outlet_logo"));
            beaconsModel.setEarn_point(outletObject.getString("earn_point"));

            // Every reward needs outlet_offer_id, description and point; one missing key makes the
            // whole parse fail.
            JSONArray rewardArray = outletObject.getJSONArray("rewards");
            ArrayList<BeaconReward> beaconRewardArrayList = new ArrayList<>();
            for (int i = 0; i < rewardArray.length(); i++) {
                JSONObject object = rewardArray.getJSONObject(i);
                BeaconReward beaconReward = new BeaconReward();
                beaconReward.setOutlet_offer_id(object.getString("outlet_offer_id"));
                beaconReward.setDescription(object.getString("description"));
                beaconReward.setPoint(object.getString("point"));
                beaconRewardArrayList.add(beaconReward);
            }

            beaconsModel.setBeaconRewardArrayList(beaconRewardArrayList);
            // The user's point balance sits at the top level, next to "outlet" rather than inside
            // it.
            beaconsModel.setPoints(jsonResult.getString("points"));

            OutletMenu outletMenu = new OutletMenu();
            JSONObject menuObject = jsonResult.getJSONObject("outlet_menu");
            outletMenu.setTotal_menus(menuObject.getString("total_menus"));
            JSONArray menusArray = menuObject.getJSONArray("menus");
            ArrayList<String> menulogolist = new ArrayList<>();
            // Each menu entry is stored as its string form, in array order, as the logo list
            // handed to the menu screen.
            for (int i = 0; i < menusArray.length(); i++) {
                menulogolist.add(menusArray.get(i).toString());
            }
            outletMenu.setMenuLogos(menulogolist);
            beaconsModel.setOutletMenu(outletMenu);

        } catch (JSONException e) {
            e.printStackTrace();
            // an unreadable reply opens the screen to try again, as a failed request does
            beaconsModel = null;
            Result = null;
        }
    }

    private void restoreActionBar() {
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnflag = false;
        // The toolbar's back arrow acts like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            returnflag = true;
        } else {
            returnflag = super.onOptionsItemSelected(item);
        }
        return returnflag;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Opens the reward table for browsing only; the model travels as a Serializable extra
            // named "DAO".
            case R.id.rewardtable:
                Intent intent = new Intent(BeaconActivity.this, RewardTableActivity.class);
                intent.putExtra("DAO", beaconsModel);
                intent.putExtra("isRedeem", false);
                startActivity(intent);
                break;


            case R.id.menu:
                Intent menuIntent = new Intent(BeaconActivity.this, MenuActivityy.class);
                OutletMenu outletMenu = beaconsModel.getOutletMenu();
                // The menu screen opens only when at least one menu logo exists; otherwise a short
                // toast says so.
                if (beaconsModel != null && beaconsModel.getOutletMenu() != null && beaconsModel.getOutletMenu().getMenuLogos() != null
                        && beaconsModel.getOutletMenu().getMenuLogos().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DAO", beaconsModel);
                    bundle.putStringArrayList("logolist", outletMenu.getMenuLogos());
                    menuIntent.putExtras(bundle);
                    startActivity(menuIntent);
                } else {
                    Toast.makeText(BeaconActivity.this, "No menu found..!", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.checkin:
                invokeCheckInRequest();
                break;

            default:
                break;
        }
    }

    /**
     * Builds a back stack of MainActivity under a new BeaconActivity, so back from the new screen
     * lands on MainActivity.
     */
    private void startActivities(JSONObject payload, Context context) {
        Intent beaconIntent = new Intent(context, BeaconActivity.class);
        if (payload != null) {
            // With a null payload no "result" extra is added, so the new instance opens on its
            // try-again view.
            beaconIntent.putExtra("result", payload.toString());
        }
        beaconIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent mainIntent = new Intent(context, MainActivity.class);
        // These flags clear the current task, so this instance and the screens below it are
        // replaced by the rebuilt stack.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Passes the beacon id on so a further retry on the new screen can still reach the server.
        beaconIntent.putExtra("beacon_id", beacon_id);
        stackBuilder.addNextIntent(mainIntent);
        stackBuilder.addNextIntent(beaconIntent);
        stackBuilder.startActivities();

    }

    /**
     * Posts a check-in with the user id and the outlet id, location id and earn point taken from
     * the model.
     */
    private void invokeCheckInRequest() {

        AppLogger.logW("DANGER", "Called load history");
        if (Helper.checkInternetConnection(this)) {
            HashMap<String, String> data = new HashMap<>();
            data.put("userId", AppPreferences.getUserId(this));
            data.put("outlet_id", beaconsModel.getOutlet_id());
            data.put("outlet_location_id", beaconsModel.getOutlet_location_id());
            data.put("earn_point", beaconsModel.getEarn_point());

            BaseRequest checkInRequest = new BaseRequest(this, "https://app.loyalty.example/api_version_2/api/user_checkin", data, BaseRequest.HIGH_PRIORITY, new BaseRequest.BaseRequestListener() {
                @Override
                public void onTaskFinished(String responseModel) {
                    AppUtils.hideProgressDialog();
                    AppLogger.logW("DANGER", responseModel);
                    JSONObject response = null;
                    try {
                        // Here "response" and "Payload" are nested objects, not strings as in
                        // getBeaconData.
                        response = new JSONObject(responseModel);
                        response = response.getJSONObject("response");
                        JSONObject payload = response.getJSONObject("Payload");
                        // A false Status opens nothing and shows no message.
                        if (response.getBoolean("Status")) {
                            // A failure while reading the points is logged and ignored, so the
                            // reward table still opens.
                            try {
                                if (payload.has("points")) {
                                    // For example a payload with points "150" updates this view at
                                    // once; the other points view catches up in onResume.
                                    pointstv2.setText(payload.getString("points"));
                                    beaconsModel.setPoints(payload.getString("points"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent rewardsIntent = new Intent(BeaconActivity.this, RewardTableActivity.class);
                            rewardsIntent.putExtra("DAO", beaconsModel);
                            rewardsIntent.putExtra("isRedeem", true);
                            // Opened in redeem mode with request code 1, which onActivityResult
                            // checks for.
                            startActivityForResult(rewardsIntent, 1);
                        }
                    } catch (Exception e) {
                        SQToast.getInstance().showShortToast("Server Error", BeaconActivity.this);
                        return;
                    }

                }

                @Override
                public void onTaskFailed() {
                    // Both failure callbacks show the try-again view on top of the outlet data.
                    no_internet.setVisibility(View.VISIBLE);
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Please try again", BeaconActivity.this);
                }

                @Override
                public void onResponseError() {
                    no_internet.setVisibility(View.VISIBLE);
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Server Error", BeaconActivity.this);
                }
            });
            // The dialog opens before the request is sent here, the reverse of getBeaconData.
            AppUtils.showProgressDialog("Please wait...", this);
            checkInRequest.invokeRequest();
            no_internet.setVisibility(View.GONE);
        } else {
            // Offline: the try-again view appears with no toast.
            no_internet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refreshes the top points text from the model each time the screen returns; the catch
            // covers the null model on the try-again path.
            pointstv.setText(beaconsModel.getPoints());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logE("onActivityResult", requestCode + "  " + resultCode);
        // Only a result code of 1 from the check-in reward table, request code 1, closes this
        // screen; every other result leaves it open.
        if (requestCode == 1 && resultCode == 1) {
            AppLogger.logE("onActivityResult", "Call Feedback Screen");
            finish();
        }
    }
}
