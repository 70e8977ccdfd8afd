/*
 * Stand-in for the Estimote SDK: the phone's Bluetooth radio and the beacons around it, which this
 * machine does not have. Only the members this app calls, plus BeaconManager.setBeaconsInRange,
 * with which a test (or the README's start) says which beacons are in range.
 */
package com.estimote.sdk;

public class Utils {

    public enum Proximity { UNKNOWN, IMMEDIATE, NEAR, FAR }

    /** Metres from the beacon, from the path loss between its measured power and the signal received. */
    public static double computeAccuracy(Beacon beacon) {
        if (beacon.getRssi() == 0) {
            return -1;
        }
        return Math.pow(10, (beacon.getMeasuredPower() - beacon.getRssi()) / 20.0);
    }

    public static Proximity computeProximity(Beacon beacon) {
        double metres = computeAccuracy(beacon);
        if (metres < 0) {
            return Proximity.UNKNOWN;
        }
        if (metres < 0.5) {
            return Proximity.IMMEDIATE;
        }
        return metres <= 3.0 ? Proximity.NEAR : Proximity.FAR;
    }
}
