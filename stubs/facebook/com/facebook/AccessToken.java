/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be reached here), with only the
 * members this app calls. See FacebookStandIn for how a test sets the account that signs in.
 */
package com.facebook;

public final class AccessToken {
    static AccessToken current;
    private final String userId;

    AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
