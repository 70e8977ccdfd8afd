/*
 * Shows a list of deals in a RecyclerView. The list comes from a JSON endpoint and is cached in
 * AppPreferences under the key "6". onCreate builds the views through setUpView and then calls
 * invokeGetDealsRequest(true); on this first load, that method uses the cached body if there is
 * one and otherwise fetches it. Swipe-to-refresh and the try-again text both call
 * invokeGetDealsRequest(false), which always fetches. Every body goes through parseJsonData, which
 * refills the list the adapter was built with, and a tapped row's model is passed on to
 * SubActivity.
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
import com.valmero.squarecoin.adapters.DealsAdapter;
import com.valmero.squarecoin.networking.model.DealsModel;
import com.valmero.squarecoin.networking.request.BaseRequest;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoin.utils.AppUtils;
import com.valmero.squarecoin.utils.CustomTypefaceSpan;
import android.support.v7.widget.DividerItemDecoration;
import com.valmero.squarecoin.utils.Helper;
import com.valmero.squarecoin.utils.RecyclerItemClickListener;
import com.valmero.squarecoin.utils.SQToast;
import com.valmero.squarecoins.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private ArrayList<DealsModel> dealsArrayList;
    private DealsAdapter adapter;
    private FrameLayout list_items;
    private View no_internet;
    private TextView try_again;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Loaded in onCreate before the title is set and before setUpView, since both apply it; it is
     * null until then.
     */
    Typeface face;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout is styled by it.
        setTheme(R.style.DealsTheme);
        setContentView(R.layout.activity_deals);
        face = Typeface.createFromAsset(getAssets(),"AvenirLTStd-Medium.otf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back_arrow);
        getSupportActionBar().setTitle(setTextWithFont(getResources().getString(R.string.DEALS)));

        // setUpView must run before the request, because every callback in invokeGetDealsRequest
        // uses the views and the adapter it assigns.
        setUpView();
        invokeGetDealsRequest(true);

    }

    /**
     * Spans the whole title so it is drawn with face; an empty title gets a span over zero
     * characters.
     */
    private SpannableString setTextWithFont(String title) {
        SpannableString mNewTitle = new SpannableString(title);
        mNewTitle.setSpan(new CustomTypefaceSpan("", face), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return mNewTitle;
    }

    private void setUpView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(this);
        list_items = (FrameLayout) findViewById(R.id.list_screen);
        recyclerView = (RecyclerView) findViewById(R.id.list_items);
        no_internet = findViewById(R.id.no_internet);
        try_again = (TextView) findViewById(R.id.try_again);
        try_again.setTypeface(face);
        // This instance is the one handed to DealsAdapter, so parseJsonData refills it in place
        // rather than assigning a new list.
        dealsArrayList = new ArrayList<>();
        adapter = new DealsAdapter(this, dealsArrayList);
        LinearLayoutManager manager = new LinearLayoutManager(list_items.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        RecyclerItemClickListener recyclerItemClickListener = new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes dealsArrayList, the same list the adapter was given, so a
                // tapped row maps to its model.
                click(dealsArrayList.get(position));
            }
        });
        recyclerView.addOnItemTouchListener(recyclerItemClickListener);
        no_internet.setVisibility(View.GONE);
        list_items.setVisibility(View.VISIBLE);

        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeGetDealsRequest(false);
            }
        });
    }

    /**
     * loadtype true is the first load from onCreate and may use the cache; false always sends the
     * request. Without a connection only the error view is shown, whatever the cache holds.
     */
    private void invokeGetDealsRequest(boolean loadtype) {
        AppLogger.logW("DANGER", "Called load type : ");
        if (Helper.checkInternetConnection(this)) {
            HashMap<String, String> data = new HashMap<>();
            // The request is built up front but only sent by the branches below; the map is empty,
            // so no parameters go with it.
            BaseRequest dealsRequest = new BaseRequest(this, "https://app.shop.example/api_version_2/api/deals", data, BaseRequest.HIGH_PRIORITY, new BaseRequest.BaseRequestListener() {
                @Override
                public void onTaskFinished(String responseModel) {
                    // Both the dialog and the refresh spinner are stopped before parsing, so a
                    // body that fails to parse still clears them.
                    AppUtils.hideProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        // Only a body that parses is stored for the next first load.
                        parseJsonData(responseModel);
                        AppPreferences.setTypeData(DealsActivity.this,"6",responseModel);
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
                    SQToast.getInstance().showShortToast("Please try again",DealsActivity.this);
                }

                @Override
                public void onResponseError() {
                    list_items.setVisibility(View.GONE);
                    no_internet.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Server Error",DealsActivity.this);
                }
            });
            if(loadtype){
                // Use the cached response when there is one, otherwise fetch it
                if(AppPreferences.getTypeData(DealsActivity.this,"6").equals("")){
                    AppUtils.showProgressDialog("Please wait...",DealsActivity.this);
                    dealsRequest.invokeRequest();
                    // The list is shown before the response arrives, hiding any earlier error
                    // view; a failure callback hides it again.
                    list_items.setVisibility(View.VISIBLE);
                    no_internet.setVisibility(View.GONE);
                }else{
                    // The cached body is parsed on a later pass of the main thread, and no request
                    // is sent, so fresh data arrives only through a swipe or try again.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                parseJsonData( AppPreferences.getTypeData(DealsActivity.this,"6"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                list_items.setVisibility(View.GONE);
                                no_internet.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }else{
                // No progress dialog on this path; a swipe already shows the refresh spinner.
                dealsRequest.invokeRequest();
                list_items.setVisibility(View.VISIBLE);
                no_internet.setVisibility(View.GONE);
            }

        } else {
            list_items.setVisibility(View.GONE);
            no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads response.Payload.deal_details and maps each element to a DealsModel with Gson. A
     * missing key or bad element throws before the shown list changes, because results collect in
     * parsedDeals first. For example, three elements replace the current rows with three models,
     * and an empty array clears the list.
     */
    private void parseJsonData(String responseModel) throws Exception {
        JSONObject jsonObject = new JSONObject(responseModel);
        JSONArray outlets = jsonObject.getJSONObject("response").getJSONObject("Payload").getJSONArray("deal_details");
        ArrayList<DealsModel> parsedDeals = new ArrayList<DealsModel>();
        for (int i = 0; i < outlets.length(); i++) {
            parsedDeals.add(new Gson().fromJson(outlets.getJSONObject(i).toString(), DealsModel.class));
        }

        AppLogger.logW("DANGER", "Size : " + parsedDeals.size());
        dealsArrayList.clear();
        dealsArrayList.addAll(parsedDeals);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        invokeGetDealsRequest(false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // android.R.id.home is the toolbar's navigation icon set in onCreate.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void click(DealsModel itemsModel) {
        if (itemsModel != null) {
            Intent intent = new Intent(DealsActivity.this, SubActivity.class);
            // The model is handed over through a static field, set before startActivity, and in
            // the intent, which SubActivity reads.
            SubActivity.model = itemsModel;
            intent.putExtra("DAO", itemsModel);
            intent.putExtra("TYPE", "6");
            startActivity(intent);
        }
    }
}
