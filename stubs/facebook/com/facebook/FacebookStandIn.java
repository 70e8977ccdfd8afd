/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be reached here), with only the
 * members this app calls. See FacebookStandIn for how a test sets the account that signs in.
 */
package com.facebook;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's state. No account signs in, and every login is cancelled, until a test's own
 * call to signInNextAs sets the account that the next login signs in as.
 */
public final class FacebookStandIn {
    static String id, name, email, gender;
    static File picture;
    static final List<AccessTokenTracker> tokenTrackers = new ArrayList<>();
    static final List<ProfileTracker> profileTrackers = new ArrayList<>();

    private FacebookStandIn() {
    }

    public static void signInNextAs(String id, String name, String email, String gender, File picture) {
        FacebookStandIn.id = id;
        FacebookStandIn.name = name;
        FacebookStandIn.email = email;
        FacebookStandIn.gender = gender;
        FacebookStandIn.picture = picture;
    }

    public static void reset() {
        signInNextAs(null, null, null, null, null);
        AccessToken.current = null;
        Profile.current = null;
        tokenTrackers.clear();
        profileTrackers.clear();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A login, later on the main looper as the SDK's login screen would answer. */
    public static void logIn(final List<FacebookCallback<LoginResult>> callbacks) {
        post(new Runnable() {
            @Override
            public void run() {
                if (id == null) {
                    for (FacebookCallback<LoginResult> callback : callbacks) {
                        callback.onCancel();
                    }
                    return;
                }
                AccessToken oldToken = AccessToken.current;
                Profile oldProfile = Profile.current;
                AccessToken.current = new AccessToken(id);
                Profile.current = new Profile(Uri.fromFile(picture));
                for (AccessTokenTracker tracker : new ArrayList<>(tokenTrackers)) {
                    tracker.onCurrentAccessTokenChanged(oldToken, AccessToken.current);
                }
                for (ProfileTracker tracker : new ArrayList<>(profileTrackers)) {
                    tracker.onCurrentProfileChanged(oldProfile, Profile.current);
                }
                for (FacebookCallback<LoginResult> callback : callbacks) {
                    callback.onSuccess(new LoginResult(AccessToken.current));
                }
            }
        });
    }
}
