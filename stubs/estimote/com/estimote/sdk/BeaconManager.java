/*
 * Stand-in for the Estimote SDK: the phone's Bluetooth radio and the beacons around it, which this
 * machine does not have. Only the members this app calls, plus BeaconManager.setBeaconsInRange,
 * with which a test (or the README's start) says which beacons are in range.
 */
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scans once a scan period (one second unless set), on the main looper as the radio's answers
 * arrive: ranging tells the in-range beacons of each ranged region, monitoring tells entering and
 * leaving each monitored region.
 */
public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    private static final List<Beacon> inRange = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Region> ranged = new ArrayList<>();
    private final List<Region> monitored = new ArrayList<>();
    private final Set<String> inside = new HashSet<>();
    private MonitoringListener monitoringListener;
    private RangingListener rangingListener;
    private long scanPeriodMillis = 1000;
    private boolean scanning;

    public BeaconManager(Context context) {
    }

    /** Which beacons the radio hears from now on. */
    public static synchronized void setBeaconsInRange(List<Beacon> beacons) {
        inRange.clear();
        inRange.addAll(beacons);
    }

    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        this.scanPeriodMillis = Math.max(1, scanPeriodMillis + waitTimeMillis);
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    public void connect(final ServiceReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    /** Ends this manager's connection: a pending connect and its scans stop. */
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        ranged.clear();
        monitored.clear();
        scanning = false;
    }

    public void startRanging(Region region) {
        ranged.add(region);
        startScanning();
    }

    public void startMonitoring(Region region) {
        monitored.add(region);
        startScanning();
    }

    private void startScanning() {
        if (!scanning) {
            scanning = true;
            handler.postDelayed(scan, scanPeriodMillis);
        }
    }

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            for (Region region : new ArrayList<>(ranged)) {
                if (rangingListener != null) {
                    rangingListener.onBeaconsDiscovered(region, beaconsIn(region));
                }
            }
            for (Region region : new ArrayList<>(monitored)) {
                List<Beacon> beacons = beaconsIn(region);
                boolean wasInside = inside.contains(region.getIdentifier());
                if (!beacons.isEmpty() && !wasInside) {
                    inside.add(region.getIdentifier());
                    if (monitoringListener != null) {
                        monitoringListener.onEnteredRegion(region, beacons);
                    }
                } else if (beacons.isEmpty() && wasInside) {
                    inside.remove(region.getIdentifier());
                    if (monitoringListener != null) {
                        monitoringListener.onExitedRegion(region);
                    }
                }
            }
            handler.postDelayed(this, scanPeriodMillis);
        }
    };

    private static synchronized List<Beacon> beaconsIn(Region region) {
        List<Beacon> beacons = new ArrayList<>();
        for (Beacon beacon : inRange) {
            if (region.contains(beacon)) {
                beacons.add(beacon);
            }
        }
        return beacons;
    }
}
