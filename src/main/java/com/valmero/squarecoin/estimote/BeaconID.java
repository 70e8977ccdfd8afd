package com.valmero.squarecoin.estimote;

import com.estimote.sdk.Region;

import java.util.UUID;

/**
 * One beacon, named by its UUID, major and minor. Its region's identifier is "uuid:major:minor",
 * the form BeaconService1 builds for a ranged beacon.
 */
public class BeaconID {
    private final UUID proximityUUID;
    private final int major;
    private final int minor;

    public BeaconID(String proximityUUID, int major, int minor) {
        this.proximityUUID = UUID.fromString(proximityUUID);
        this.major = major;
        this.minor = minor;
    }

    public Region toBeaconRegion() {
        return new Region(proximityUUID + ":" + major + ":" + minor, proximityUUID, major, minor);
    }
}
