package com.valmero.squarecoin.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class AppUtils {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(String message, Context context) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
