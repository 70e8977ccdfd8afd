/*
 * Runs as a sticky started service that ranges for beacons with one fixed proximity UUID and
 * starts GetBeaconScreenService when the first reported beacon is near. Each onStartCommand tears
 * down the previous BeaconManager and builds a new one, so repeated starts from the receivers
 * rebuild ranging instead of stacking managers. onDestroy disconnects and sends a "B.REC"
 * broadcast so the service can be started again.
 */
package com.valmero.squarecoin.estimote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.Utils;
import com.valmero.squarecoin.service.GetBeaconScreenService;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.AppPreferences;

import java.util.List;
import java.util.UUID;

public class BeaconService1 extends Service {
    private final String TAG = "BeaconService1";
    /**
     * Kept across start commands so the next start, or onDestroy, can disconnect it.
     */
    private BeaconManager beaconManager;
    public BeaconService1() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logE("DANGER","onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.logE("DANGER","onStartCommand");
        // a new start replaces the manager of the one before
        if (beaconManager != null) {
            beaconManager.disconnect();
        }
        beaconManager = new BeaconManager(getApplicationContext());
        // Null major and minor let the region match every beacon with this UUID.
        final Region region = new Region("SquareCoins",
                UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D"), null, null);

        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                beaconManager.startRanging(region);
            }
        });


        beaconManager.setRangingListener(new BeaconManager.RangingListener() {
            @Override
            public void onBeaconsDiscovered(Region region, List<Beacon> rangedBeacons) {
                if (!rangedBeacons.isEmpty()) {
                    if(rangedBeacons!=null && rangedBeacons.size()>0){
                        // The beaconid extra is proximityUUID:major:minor, so a beacon with major
                        // 12 and minor 34 yields "<uuid>:12:34"; no message extra is sent, unlike
                        // BeaconNotificationsManager.
                        Beacon nearestBeacon = rangedBeacons.get(0);
                        // For now, the user will be notified for the first beacon he is in
                        // range of, even if he's in range of multiple beacons at once.
                        String RegionID = nearestBeacon.getProximityUUID() + ":" +
                                nearestBeacon.getMajor() + ":" + nearestBeacon.getMinor();
                        String userId = AppPreferences.getUserId(getApplicationContext());
                        // An empty stored user id skips the proximity check, so nothing is
                        // started.
                        if(!userId.equals(""))
                        {

                            Utils.Proximity  computeProximity = Utils.computeProximity(nearestBeacon);
                            AppLogger.logE("DANGER","computeProximity :: "+computeProximity);

                            // UNKNOWN and FAR do nothing; NEAR and IMMEDIATE start the screen
                            // service on every ranging result, with no time check.
                            switch (computeProximity)
                            {
                                case UNKNOWN:

                                    break;
                                case FAR:

                                    break;
                                case NEAR:
                                case IMMEDIATE:
                                    Intent intent = new Intent(getApplicationContext(),
                                            GetBeaconScreenService.class);
                                    intent.putExtra("beaconid", RegionID);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    startService(intent);
                                    break;
                            }
                        }
                    }

                }
            }
        });
        // START_STICKY asks the system to recreate the service after killing it; the intent
        // parameter is never read here, so a restart with a null intent takes the same path.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        AppLogger.logE("DANGER","onDestroy");
        if (beaconManager != null) {
            beaconManager.disconnect();
        }
        // A receiver registered for this action can start the service again, as BReceiver does on
        // any broadcast.
        Intent broadcastIntent = new Intent("B.REC");
        sendBroadcast(broadcastIntent);
        super.onDestroy();
    }

}
