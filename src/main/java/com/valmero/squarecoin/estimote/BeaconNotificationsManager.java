/*
 * Monitors a set of beacon regions and, on entry, starts GetBeaconScreenService unless the last
 * recorded screen time is too recent. Callers register regions with addNotification, which files
 * an enter and an exit message under each region's identifier and queues the region. They then
 * call startMonitoring, which connects the BeaconManager and starts monitoring each queued region
 * once its service is ready. The listener set in the constructor reads the shared message maps and
 * the time from AppPreferences; this class only reads that time, never writes it.
 */
package com.valmero.squarecoin.estimote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ImageView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.valmero.squarecoin.service.GetBeaconScreenService;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * When an assigned beacon region is entered, GetBeaconScreenService is started.
 */
public class BeaconNotificationsManager {

    private static final String TAG = "BeaconNotifications";

    AlertDialog deleteDialog;
    ImageView restroimg;
    SharedPreferences sharedpreferences;

    private BeaconManager beaconManager;
    /**
     * Filled only by addNotification; startMonitoring walks it when the BeaconManager service
     * becomes ready, so regions added after that point are not monitored.
     */
    private List<Region> regionsToMonitor = new ArrayList<Region>();
    private Context context;
    /**
     * Keyed by region identifier; an entered region with no entry here, or with a null message,
     * starts nothing.
     */
    private HashMap<String, String> enterMessages = new HashMap<String, String>();
    private HashMap<String, String> exitMessages = new HashMap<String, String>();
    private String CheckinUrl = "http://203.0.113.10/api/api/welcome_screen";
    private int notificationID = 0;
    public BeaconNotificationsManager(Context context) {
        this.context = context;

        beaconManager = new BeaconManager(context);
        //To scan beacon in background for 1 seconds
        beaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(1), 0);

        beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
            @Override
            public void onEnteredRegion(Region region, List<Beacon> list) {
                Log.d(TAG, "onEnteredRegion: " + region.getIdentifier());
                final String message = enterMessages.get(region.getIdentifier());
                if (message != null) {
                    // the time the last welcome screen was shown, in seconds as currenttime
                    long savedate = AppPreferences.getLastBeaconScreenTime(context) / 1000;
                    long currenttime = System.currentTimeMillis()/1000;
                    // Integer division gives whole minutes: saved at 1000 s and now 1150 s yields
                    // 150/60 = 2, which fails diff>2, while 1180 s yields 3 and starts the
                    // service, so at least 180 seconds must pass.
                    long diff = (currenttime-savedate)/60;
                    AppLogger.logW("diff","is"+diff);
                    // A saved time of 0 means no screen time is stored, and the else branch starts
                    // the service with no wait.
                    if(savedate!=0){
                        if(diff>2){
                            Intent intent = new Intent(context,
                                    GetBeaconScreenService.class);
                            intent.putExtra("message", message);
                            intent.putExtra("beaconid", region.getIdentifier());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startService(intent);
                        }
                    }else {
                        // No saved time yet, so request the screen right away.
                        AppLogger.logW("","data not saved called");
                        Intent intent = new Intent(context,
                                GetBeaconScreenService.class);
                        intent.putExtra("message", message);
                        intent.putExtra("beaconid", region.getIdentifier());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startService(intent);
                    }

                }
            }

            // Leaving a region only logs; nothing is started or stored.
            @Override
            public void onExitedRegion(Region region) {
                Log.d(TAG, "onExitedRegion: " + region.getIdentifier());
                String message = exitMessages.get(region.getIdentifier());
            }
        });
    }
    /**
     * A second call giving the same region identifier replaces both messages but appends the
     * region to the list again.
     */
    public void addNotification(BeaconID beaconID, String message,
                                String messageExit) {

        Region region = beaconID.toBeaconRegion();
        enterMessages.put(region.getIdentifier(), message);
        exitMessages.put(region.getIdentifier(), messageExit);
        regionsToMonitor.add(region);
    }

    public void startMonitoring() {
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                for (Region region : regionsToMonitor) {
                    beaconManager.startMonitoring(region);
                }
            }
        });
    }

}
