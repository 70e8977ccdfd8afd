/*
 * Fetches the signed-in user's check-in history from a server and lays it out as a vertical list
 * whose items alternate between a right-hand and a left-hand layout. setUpView binds the views and
 * fires the first request, and the try-again text runs the request again. invokeGetHistoryRequest
 * posts the user id. A successful reply goes through parseServerResponse, which unwraps a JSON
 * string nested inside the outer JSON, turns each Payload entry into a History with Gson and hands
 * the list to makeJourney. With no connection, or when the request fails, the scroll view is
 * hidden and the no-internet view is shown. A reply that the server marks as failed shows its
 * message and the no-history image.
 */
package com.valmero.squarecoin.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valmero.squarecoin.networking.dao.History;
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
import org.json.JSONObject;

public class HistoryFragment extends Fragment
{
    private Context context;
    /**
     * Kept from onAttach so that item views can be inflated later, outside onCreateView, when the
     * server reply arrives.
     */
    private LayoutInflater inflater;

    private ScrollView h_view;
    private View no_internet;
    private TextView try_again;

    private LinearLayout history_view;
    private ImageView nohistory,nohistory1;
    private View line_h;

    /**
     * Created in onCreate and cleared before each non-empty payload is copied in, so it holds only
     * the latest reply's entries.
     */
    private ArrayList<History> historyArrayList;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyArrayList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_history, container, false);
        setUpView(view);
        return view;
    }

    private void setUpView(View view)
    {
        nohistory =(ImageView)view.findViewById(R.id.nohistory);
        line_h = view.findViewById(R.id.line_h);
        nohistory1 =(ImageView)view.findViewById(R.id.nohistory1);
        h_view=(ScrollView)view.findViewById(R.id.h_view);
        no_internet =view.findViewById(R.id.h_no_internet);
        // Both start hidden until invokeGetHistoryRequest picks the one that fits the connection
        // state.
        h_view.setVisibility(View.GONE);
        no_internet.setVisibility(View.GONE);
        try_again =(TextView)view.findViewById(R.id.try_again);
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeGetHistoryRequest();
            }
        });

        history_view =(LinearLayout)view.findViewById(R.id.history_view);
        // Runs after every view above is bound, because the request path and its callbacks toggle
        // h_view, no_internet and the history images.
        invokeGetHistoryRequest();
    }

    /**
     * Even indices use the right-hand layout and odd indices the left-hand one, so entries 0, 1, 2
     * come out right, left, right. Views are appended to history_view in list order.
     */
    private void makeJourney( ArrayList<History> histories)
    {
        for(int j=0;j<histories.size();j++)
        {
            if (j%2==0)
                history_view.addView(getRightView(histories.get(j)));
            else
                history_view.addView(getLeftView(histories.get(j)));
        }
    }

    private void invokeGetHistoryRequest()
    {

        AppLogger.logW("DANGER","Called load history");
        // With no connection no request is made; only the visibility swap in the else branch runs.
        if(Helper.checkInternetConnection(context))
        {
            HashMap<String,String> data = new HashMap<>();
            // The user id comes from stored preferences and is the only field sent.
            data.put("userId", AppPreferences.getUserId(context));

            BaseRequest historyRequest  = new BaseRequest(context,"https://app.service.example/api_version_2/api/history",data,BaseRequest.HIGH_PRIORITY, new BaseRequest.BaseRequestListener() {

                @Override
                public void onTaskFinished(String responseModel) {
                    // The progress dialog shown before invokeRequest is hidden in each of the
                    // three callbacks.
                    AppUtils.hideProgressDialog();
                    AppLogger.logW("DANGER",responseModel);
                    // Any exception while parsing or filling views ends here with a toast, such as
                    // a missing JSON key or a non-numeric category. Item views added before the
                    // exception stay in place.
                    try {
                        parseServerResponse(responseModel);
                    }
                    catch (Exception e)
                    {
                        SQToast.getInstance().showShortToast("Server Error",context);
                    }
                }

                @Override
                public void onTaskFailed() {
                    h_view.setVisibility(View.GONE);
                    no_internet.setVisibility(View.VISIBLE);
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Please try again",context);
                }

                @Override
                public void onResponseError() {
                    h_view.setVisibility(View.GONE);
                    no_internet.setVisibility(View.VISIBLE);
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Server Error",context);
                }
            });
            // The dialog is shown, the request is invoked and the scroll view is made visible
            // right away. The failure callbacks switch back to the no-internet view if the request
            // does not succeed.
            AppUtils.showProgressDialog("Please wait...",context);
            historyRequest.invokeRequest();
            h_view.setVisibility(View.VISIBLE);
            no_internet.setVisibility(View.GONE);
        }
        else
        {
            h_view.setVisibility(View.GONE);
            no_internet.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds one entry from the right-hand item layout. It differs from getLeftView only in the
     * layout it inflates; both fill the same four views through setValueToView.
     */
    private View getRightView(History history)
    {
        View view = inflater.inflate(R.layout.history_item_right,null);
        ImageView image_type = (ImageView)view.findViewById(R.id.image_type);
        TextView place =(TextView)view.findViewById(R.id.place);
        TextView time =(TextView)view.findViewById(R.id.time);
        TextView address = (TextView)view.findViewById(R.id.address);

        setValueToView(history,image_type,place,time,address);
        return view;
    }


    private View getLeftView(History history)
    {
        View view = inflater.inflate(R.layout.history_item_left,null);
        ImageView image_type = (ImageView)view.findViewById(R.id.image_type);
        TextView place =(TextView)view.findViewById(R.id.place);
        TextView time =(TextView)view.findViewById(R.id.time);
        TextView address = (TextView)view.findViewById(R.id.address);

        setValueToView(history,image_type,place,time,address);
        return view;
    }

    private void setValueToView(History history,ImageView image_type,TextView place,
                                TextView time,TextView address)
    {
        // outlet_category is parsed from text with Integer.valueOf, so a value of "2" gives the
        // cafe icon. A non-numeric value throws NumberFormatException, which reaches the catch in
        // onTaskFinished.
        image_type.setImageResource(getImageAccordingToPlaceType(Integer.valueOf(history
                .outlet_category)));
        time.setText(history.checkin_time);
        place.setText(history.outlet_name);
        address.setText(history.outlet_address);
    }

    /**
     * Maps category codes 1 to 6 to icons, with 5 and 6 sharing the same one. Any other code
     * leaves id at 0.
     */
    private int getImageAccordingToPlaceType(int type)
    {
        int id=0;
        switch (type)
        {
            case 1:
                id = R.mipmap.history_rest;
                break;

            case 2:
                id = R.mipmap.history_cafe;
                break;
            case 3:
                id = R.mipmap.history_retail;
                break;
            case 4:
                id = R.mipmap.history_saloon;
                break;
            case 5:
                id = R.mipmap.history_pub;
                break;
            case 6:
                id = R.mipmap.history_pub;
                break;
        }

        return id;
    }



    private void parseServerResponse(String serverResponse) throws Exception
    {
        // The outer object holds the real result as a string under "response". It is read with
        // getString and then parsed a second time.
        JSONObject jsonObject = new JSONObject(serverResponse);
        String response = jsonObject.getString("response");
        JSONObject ob = new JSONObject(response);
        boolean Status  = ob.getBoolean("Status");
        // Read before the status test, so a reply without Message throws even when Status is true.
        String Message = ob.getString("Message");
        int Code = ob.getInt("Code");
        // Success needs both Status true and Code 200; if either fails, the else branch runs.
        if(Status && Code==200)
        {
            nohistory.setVisibility(View.GONE);
            JSONArray Payload = ob.getJSONArray("Payload");
            // An empty Payload leaves the list and any existing item views as they were, with the
            // no-history image still hidden.
            if (Payload!=null && Payload.length()>0)
            {
                historyArrayList.clear();
                for(int i=0;i<Payload.length();i++)
                {
                    // Each entry is turned back into a string and parsed by a new Gson instance
                    // into a History.
                    History history = new Gson().fromJson(Payload.getJSONObject(i).toString(), History.class);
                    historyArrayList.add(history);
                }
                nohistory1.setVisibility(View.VISIBLE);
                line_h.setVisibility(View.VISIBLE);
                makeJourney(historyArrayList);
            }
        }
        else
        {
            nohistory1.setVisibility(View.GONE);
            line_h.setVisibility(View.GONE);
            SQToast.getInstance().showShortToast(Message,context);
            nohistory.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
