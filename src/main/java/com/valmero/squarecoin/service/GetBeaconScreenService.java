/*
 * Background service that, for each incoming beacon id, posts that id and the stored user id to
 * the welcome_screen endpoint and may then open BeaconActivity on top of MainActivity. A 200 reply
 * passes its Payload to the screen, while a network failure or a listener exception opens it with
 * no payload. Code 201, other codes and JSON parse errors only log. Opening is further gated by
 * AppController.isInterestingActivityVisible and a five-minute spacing kept in AppPreferences.
 */
package com.valmero.squarecoin.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.valmero.squarecoin.activities.BeaconActivity;
import com.valmero.squarecoin.activities.MainActivity;
import com.valmero.squarecoin.networking.request.BaseRequest;
import com.valmero.squarecoin.utils.AppController;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.AppPreferences;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each intent is handled in turn on the IntentService worker thread. Each reply opens its screen
 * with the beacon id that its own request sent.
 */
public class GetBeaconScreenService extends IntentService {

    /**
     * Holds only the latest intent's id and is used for logging.
     */
    String BeaconId;

    public GetBeaconScreenService() {
        super(GetBeaconScreenService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        HashMap<String, String> params = new HashMap<>();

        if (intent != null) {

            BeaconId = intent.getExtras().getString("beaconid");
            AppLogger.logW("BeaconId", BeaconId);

            params.put("beacon_id", BeaconId);
            params.put("userId", AppPreferences.getUserId(GetBeaconScreenService.this));

            // The request runs asynchronously, so onHandleIntent returns before any reply arrives.
            getBeaconData(GetBeaconScreenService.this, params);
        }
    }

    public void getBeaconData(final Context context, final HashMap<String, String> params) {

        BaseRequest baseRequest = new BaseRequest(context,
                "https://app.beaconrewards.example/api_version_2/api/welcome_screen", params,
                BaseRequest.HIGH_PRIORITY, new BaseRequest.BaseRequestListener() {
            @Override
            public void onTaskFinished(String response) {
                if (response != null) {
                    try {
                        // The body nests JSON inside strings: its response member is read as text
                        // and parsed again, and Payload below is handled the same way.
                        String result = new JSONObject(response).getString("response");
                        AppLogger.logW("DANGER", result);
                        JSONObject resultobj = new JSONObject(result);
                        if (resultobj.getInt("Code") == 200) {
                            JSONObject payload = new JSONObject(resultobj.getString("Payload"));

                            startActivities(payload, context, params.get("beacon_id"));

                        } else if (resultobj.getInt("Code") == 201) {
                            AppLogger.logW("DANGER", "Response : Already Check In!=201");
                        } else {
                            AppLogger.logW("DANGER", "Response : Bad code!=200");
                        }
                    } catch (JSONException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTaskFailed() {
                // A failed request still opens the screen, only without the result extra.
                startActivities(null, context, params.get("beacon_id"));
            }

            @Override
            public void onResponseError() {
                startActivities(null, context, params.get("beacon_id"));
            }
        });
        // Queued directly rather than through invokeRequest, so that method's priority check does
        // not apply here.
        AppController.getInstance(context).addToRequestQueue(baseRequest);
    }

    private void startActivities(JSONObject payload, Context context, String beaconId) {
        if (!AppController.isInterestingActivityVisible) {
            Intent resultIntent = new Intent(context, BeaconActivity.class);
            if (payload != null) {
                resultIntent.putExtra("result", payload.toString());
            }
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The stack builder object will contain an artificial back stack for the
            // started Activity, with MainActivity below it.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Add the intent, which inflates the back stack
            Intent mainIntent = new Intent(context, MainActivity.class);
            // A Service context has no task of its own, so starting an activity from it needs
            // NEW_TASK.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            resultIntent.putExtra("beacon_id", beaconId);

            stackBuilder.addNextIntent(mainIntent);
            stackBuilder.addNextIntent(resultIntent);

            // The timestamp is written only when screens are actually started, so suppressed
            // replies do not push the window back. Example: if the last screen showed at 10:00:00,
            // a reply at 10:04:59 is dropped and one at 10:05:00 is shown. A stored 0 also lets
            // the screen through.
            if (AppPreferences.getLastBeaconScreenTime(context) == 0 | isAfterFiveMinutes(context)) {
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                AppPreferences.setLastBeaconScreenTime(context, calendar.getTimeInMillis());

                AppLogger.logE("DANGER", "Last Time >> " + AppPreferences.getLastBeaconScreenTime(context));

                stackBuilder.startActivities();
            } else {
                AppLogger.logE("DANGER", "Nothing to do..!");
            }
        }
    }

    private boolean isAfterFiveMinutes(Context context) {

        long TimeDiff = Calendar.getInstance(Locale.getDefault()).getTimeInMillis()
                - AppPreferences.getLastBeaconScreenTime(context);
        // in milliseconds
        AppLogger.logE("DANGER", "Time Diff ::  "+TimeDiff);
        // Integer division truncates, so 299,999 ms counts as 4 minutes; a clock set back gives a
        // negative value and keeps screens suppressed.
        int Mins = (int) (TimeDiff / (60 * 1000));
        AppLogger.logE("DANGER", "Time Diff ::  "+Mins);
        // in minutes
        return Mins >= 5;
    }
}
