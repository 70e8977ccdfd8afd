package com.valmero.squarecoin.utils;

import android.content.Context;
import android.widget.Toast;

public class SQToast {
    private static SQToast instance;

    public static synchronized SQToast getInstance() {
        if (instance == null) {
            instance = new SQToast();
        }
        return instance;
    }

    public void showShortToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
