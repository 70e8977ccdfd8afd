/*
 * Lists the outlets of one category, or of a deal passed in, and opens a detail screen for the
 * outlet the user taps. onCreate reads the "TYPE" extra, applies that category's theme before
 * inflating, sets the title and calls setUpView. For categories other than "6",
 * invokeGetCategoryRequest loads outlets from a per-type cached response or from the server, and
 * parseJsonData turns that text into list items. For "6" the outlets come from the DealsModel in
 * the intent, and pull-to-refresh is disabled. outletArrayList is created once and only ever
 * cleared and refilled, so every adapter built on it sees the updates.
 */
package com.valmero.squarecoin.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valmero.squarecoin.adapters.OutletsRecycleAdapter;
import com.valmero.squarecoin.networking.dao.Outlet;
import com.valmero.squarecoin.networking.model.DealsModel;
import com.valmero.squarecoin.networking.request.BaseRequest;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoin.utils.AppUtils;
import com.valmero.squarecoin.utils.CustomTypefaceSpan;
import com.valmero.squarecoin.utils.Helper;
import com.valmero.squarecoin.utils.RecyclerItemClickListener;
import com.valmero.squarecoin.utils.SQToast;
import com.valmero.squarecoins.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ArrayList<Outlet> outletArrayList;
    private OutletsRecycleAdapter adapter;
    private String type;
    private Typeface face;
    private FrameLayout list_items;
    private View no_internet;
    private TextView try_again;

    /**
     * Public and static, so it is shared with other code in the process; it is assigned only in
     * the deals branch of onCreate.
     */
    public static DealsModel model;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        face = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // "TYPE" must be present, because equals is called on it directly; it selects the
            // theme, the title, the data source and the key used for the cached response.
            type = bundle.getString("TYPE");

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

            setContentView(R.layout.activity_sub);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.mipmap.back_arrow);

            setCategoryTitle(type);

            setUpView();

            // Category "6" swaps in a three-argument adapter built on the same list. The list is
            // then cleared and filled from the deal's outlets, so no request is made.
            if (!type.equals("6")) {
                invokeGetCategoryRequest(true);
            } else {
                adapter = new OutletsRecycleAdapter(this, outletArrayList, "6");
                recyclerView.setAdapter(adapter);
                outletArrayList.clear();
                // the deal also travels in the intent, which outlives the static field
                model = (DealsModel) bundle.getSerializable("DAO");
                outletArrayList.addAll(model.outlets);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Spans the whole title with the shared typeface; SPAN_EXCLUSIVE_INCLUSIVE also applies it to
     * text appended at the end. An empty title gets a zero-length span.
     */
    private SpannableString setTextWithFont(String title) {
        SpannableString mNewTitle = new SpannableString(title);
        mNewTitle.setSpan(new CustomTypefaceSpan("", face), 0, mNewTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return mNewTitle;
    }

    private void setUpView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(this);

        list_items = (FrameLayout) findViewById(R.id.list_screen);
        recyclerView = (RecyclerView) findViewById(R.id.list_items);

        no_internet = findViewById(R.id.no_internet);
        try_again = (TextView) findViewById(R.id.try_again);

        // The one list instance that the adapters and the click listener share; later loads mutate
        // it in place rather than replacing it.
        outletArrayList = new ArrayList<>();


        adapter = new OutletsRecycleAdapter(this,outletArrayList);
        LinearLayoutManager manager = new LinearLayoutManager(list_items.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        RecyclerItemClickListener recyclerItemClickListener = new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes outletArrayList directly, which works because the
                // adapter is built on that same list.
                click(outletArrayList.get(position));
            }
        });

        recyclerView.addOnItemTouchListener(recyclerItemClickListener);

        no_internet.setVisibility(View.GONE);
        list_items.setVisibility(View.VISIBLE);

        // Try-again and pull-to-refresh both reload from the server, so deals, which have no
        // server source here, leave try-again without a listener and turn refresh off.
        if (!type.equals("6")) {
            try_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invokeGetCategoryRequest(false);
                }
            });
        } else {
            swipeRefreshLayout.setEnabled(false);
        }

    }

    /**
     * Opens OutletDetails with the outlet and the current type; a null item is ignored.
     */
    private void click(Outlet outlet) {
        if (outlet != null) {
            Intent intent = new Intent(this, OutletDetails.class);
            intent.putExtra("DAO", outlet);
            intent.putExtra("TYPE", type);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean succeed = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            succeed = super.onOptionsItemSelected(item);
        }
        return succeed;
    }

    /**
     * Maps the type to a string resource for the toolbar title; an unknown type gives an empty
     * title.
     */
    private void setCategoryTitle(String type) {
        String name = "";

        if (type.equals("1")) {
            name = getResources().getString(R.string.RESTAURANT);
        } else if (type.equals("2")) {
            name = getResources().getString(R.string.CAFE);
        } else if (type.equals("3")) {
            name = getResources().getString(R.string.RETAIL_STORE);
        } else if (type.equals("4")) {
            name = getResources().getString(R.string.SALOON_SPA);
        } else if (type.equals("5")) {
            name = getResources().getString(R.string.PUB);
        } else if (type.equals("6")) {
            name = getResources().getString(R.string.DEALS);
        }


        getSupportActionBar().setTitle(setTextWithFont(name));
    }


    /**
     * checkForCache is true only from onCreate, where a cached response for this type is shown
     * instead of a request. Refresh and try-again pass false to always hit the server. With no
     * connection it shows the no-internet view, even if a cached response exists.
     */
    private void invokeGetCategoryRequest(boolean checkForCache) {
        AppLogger.logW("DANGER", "Called load type : " + type + " userid " + AppPreferences.getUserId(this));
        if (Helper.checkInternetConnection(this)) {
            HashMap<String, String> data = new HashMap<>();

            data.put("user_id", AppPreferences.getUserId(this));
            data.put("outlet_category_id", type);

            BaseRequest getCategoryRequest = new BaseRequest(this, "https://api.rewards.example/api_version_2/api/outlet_categories", data, BaseRequest.HIGH_PRIORITY, new BaseRequest.BaseRequestListener() {
                @Override
                public void onTaskFinished(String responseModel) {
                    AppUtils.hideProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    AppLogger.logW("DANGER", responseModel);
                    try {
                        parseJsonData(responseModel);
                        // Saved only after parseJsonData succeeds, so a reply that fails to parse
                        // never replaces the cached copy.
                        AppPreferences.setTypeData(SubActivity.this, type, responseModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                        list_items.setVisibility(View.GONE);
                        no_internet.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onTaskFailed() {
                    list_items.setVisibility(View.GONE);
                    no_internet.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Please try again", SubActivity.this);
                }

                @Override
                public void onResponseError() {
                    list_items.setVisibility(View.GONE);
                    no_internet.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Server Error", SubActivity.this);
                }
            });
            // An empty cached string means nothing was stored for this type, so that case shows
            // the progress dialog and sends the request.
            if (checkForCache) {
                if (AppPreferences.getTypeData(this, type).equals("")) {
                    AppUtils.showProgressDialog("Please wait...", this);
                    getCategoryRequest.invokeRequest();
                    // The list is made visible right away, before any reply, so a retry clears the
                    // no-internet view while the request runs.
                    list_items.setVisibility(View.VISIBLE);
                    no_internet.setVisibility(View.GONE);
                } else {
                    // With a cached response no request is sent. Parsing is posted to the main
                    // looper so it runs after onCreate returns, on the same thread as the views.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                parseJsonData(AppPreferences.getTypeData(SubActivity.this, type));
                            } catch (Exception e) {
                                e.printStackTrace();
                                list_items.setVisibility(View.GONE);
                                no_internet.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                }
            } else {
                getCategoryRequest.invokeRequest();
                list_items.setVisibility(View.VISIBLE);
                no_internet.setVisibility(View.GONE);
            }
        } else {
            list_items.setVisibility(View.GONE);
            no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects {"response":{"Payload":[...]}} and maps each array element to an Outlet with Gson.
     * Items go into a temporary list first, so an error partway through the array leaves the shown
     * list unchanged. An empty Payload clears the list.
     */
    private void parseJsonData(String jsonResponse) throws Exception {

        JSONObject jsonObject = new JSONObject(jsonResponse);
        JSONObject response = jsonObject.getJSONObject("response");
        JSONArray Payload = response.getJSONArray("Payload");

        ArrayList<Outlet> parsedOutlets = new ArrayList<>();

        for (int i = 0; i < Payload.length(); i++) {
            parsedOutlets.add(new Gson().fromJson(Payload.getJSONObject(i).toString(), Outlet.class));
        }

        AppLogger.logW("DANGER", "Size : " + parsedOutlets.size());
        outletArrayList.clear();
        outletArrayList.addAll(parsedOutlets);
        adapter.notifyDataSetChanged();
    }

    /**
     * A pull always goes to the server, skipping the cache, and the reply then overwrites the
     * cached copy.
     */
    @Override
    public void onRefresh() {
        invokeGetCategoryRequest(false);
    }
}
