/*
 * Stand-in for the Estimote SDK: the phone's Bluetooth radio and the beacons around it, which this
 * machine does not have. Only the members this app calls, plus BeaconManager.setBeaconsInRange,
 * with which a test (or the README's start) says which beacons are in range.
 */
package com.estimote.sdk;

import java.util.UUID;

/** Beacons with this UUID, major and minor; a null part matches any. */
public class Region {
    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    boolean contains(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equals(beacon.getProximityUUID()))
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }
}
