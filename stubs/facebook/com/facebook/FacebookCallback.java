/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be reached here), with only the
 * members this app calls. See FacebookStandIn for how a test sets the account that signs in.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
