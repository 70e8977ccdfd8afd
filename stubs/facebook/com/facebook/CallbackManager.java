/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be reached here), with only the
 * members this app calls. See FacebookStandIn for how a test sets the account that signs in.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
