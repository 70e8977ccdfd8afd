package com.valmero.squarecoin.utils;

import android.util.Log;

public class AppLogger {

    public static void logW(String tag, String msg) {
        Log.w(tag, "" + msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, "" + msg);
    }
}
