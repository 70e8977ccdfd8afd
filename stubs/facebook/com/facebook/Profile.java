/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be reached here), with only the
 * members this app calls. See FacebookStandIn for how a test sets the account that signs in.
 */
package com.facebook;

import android.net.Uri;

public final class Profile {
    static Profile current;
    private final Uri picture;

    Profile(Uri picture) {
        this.picture = picture;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** The account's picture file; the stand-in has one size only. */
    public Uri getProfilePictureUri(int width, int height) {
        return picture;
    }
}
