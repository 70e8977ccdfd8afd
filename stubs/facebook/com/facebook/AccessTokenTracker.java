/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be reached here), with only the
 * members this app calls. See FacebookStandIn for how a test sets the account that signs in.
 */
package com.facebook;

public abstract class AccessTokenTracker {

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        FacebookStandIn.tokenTrackers.add(this);
    }

    public void stopTracking() {
        FacebookStandIn.tokenTrackers.remove(this);
    }
}
