package com.valmero.squarecoin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user and the app's caches, kept in one SharedPreferences file. Unset strings read
 * as "", an unset beacon time as 0.
 */
public class AppPreferences {
    private static final String PREFS = "SquareCoinPrefs";
    private static final String USER_ID = "user_id";
    private static final String NICK_NAME = "nick_name";
    private static final String EMAIL = "email";
    private static final String MOBILE = "mobile";
    private static final String USER_IMAGE = "user_image";
    private static final String FB_USER_IMAGE = "fb_user_image";
    private static final String FB_ID = "fb_id";
    private static final String LOGIN_TYPE = "login_type";
    private static final String TYPE_DATA = "type_data_";
    private static final String LAST_BEACON_SCREEN = "last_beacon_screen";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getUserId(Context context) { return get(context, USER_ID); }

    public static void setUserId(Context context, String value) { set(context, USER_ID, value); }

    public static String getNickName(Context context) { return get(context, NICK_NAME); }

    public static void setNickName(Context context, String value) { set(context, NICK_NAME, value); }

    public static String getEmail(Context context) { return get(context, EMAIL); }

    public static void setEmail(Context context, String value) { set(context, EMAIL, value); }

    public static void setMobileNo(Context context, String value) { set(context, MOBILE, value); }

    public static String getUserImage(Context context) { return get(context, USER_IMAGE); }

    public static void setUserImage(Context context, String value) { set(context, USER_IMAGE, value); }

    public static String getFacebookUserImage(Context context) { return get(context, FB_USER_IMAGE); }

    public static void setFacebookUserImage(Context context, String value) { set(context, FB_USER_IMAGE, value); }

    public static String getFbid(Context context) { return get(context, FB_ID); }

    public static void setFbid(Context context, String value) { set(context, FB_ID, value); }

    public static String getLoginType(Context context) { return get(context, LOGIN_TYPE); }

    public static void setLoginType(Context context, String value) { set(context, LOGIN_TYPE, value); }

    public static String getTypeData(Context context, String type) { return get(context, TYPE_DATA + type); }

    public static void setTypeData(Context context, String type, String json) { set(context, TYPE_DATA + type, json); }

    public static long getLastBeaconScreenTime(Context context) {
        return prefs(context).getLong(LAST_BEACON_SCREEN, 0);
    }

    public static void setLastBeaconScreenTime(Context context, long time) {
        prefs(context).edit().putLong(LAST_BEACON_SCREEN, time).apply();
    }

    public static void clearPreferences(Context context) {
        prefs(context).edit().clear().apply();
    }
}
