/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be reached here), with only the
 * members this app calls. See FacebookStandIn for how a test sets the account that signs in.
 */
package com.facebook;

public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        FacebookStandIn.profileTrackers.add(this);
    }

    public void stopTracking() {
        FacebookStandIn.profileTrackers.remove(this);
    }
}
