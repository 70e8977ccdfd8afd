/*
 * Stand-in for the Estimote SDK: the phone's Bluetooth radio and the beacons around it, which this
 * machine does not have. Only the members this app calls, plus BeaconManager.setBeaconsInRange,
 * with which a test (or the README's start) says which beacons are in range.
 */
package com.estimote.sdk;

import java.util.UUID;

public class Beacon {
    private final UUID proximityUUID;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;

    /** measuredPower: the signal strength at one metre; rssi: the strength received now (both dBm). */
    public Beacon(UUID proximityUUID, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }
}
