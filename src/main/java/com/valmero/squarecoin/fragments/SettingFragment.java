/*
 * Settings screen with two entries. Forgot password opens ForgotPasswordActivity. Change password,
 * shown for the normal login type, opens a dialog that checks three fields. It then sends old and
 * new passwords through BaseRequest, and the dialog closes only when the server reports success or
 * the user cancels.
 */
package com.valmero.squarecoin.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valmero.squarecoin.activities.ForgotPasswordActivity;
import com.valmero.squarecoin.networking.request.BaseRequest;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoin.utils.AppUtils;
import com.valmero.squarecoin.utils.Helper;
import com.valmero.squarecoin.utils.SQToast;
import com.valmero.squarecoins.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach; used for preferences, the dialog builder and toasts.
     */
    private Context context;
    private LinearLayout change_pass, forgotpassword;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_setting, container, false);
        setUpView(view);
        return view;
    }

    private void setUpView(View view) {
        forgotpassword = view.findViewById(R.id.forgotpassword);
        forgotpassword.setOnClickListener(this);
        change_pass = view.findViewById(R.id.change_pass);
        // The entry is made visible only when the stored login type equals normalLoginType;
        // otherwise it keeps the visibility the layout gives it. The click listener is attached
        // either way.
        if (AppPreferences.getLoginType(context).equals(getString(R.string.normalLoginType))) {
            change_pass.setVisibility(View.VISIBLE);
        }
        change_pass.setOnClickListener(this);
    }

    private void openChangePasswordDialog() {
// Create an alert builder
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setTitle("Change Password");
// set the custom layout
        final View customLayout = LayoutInflater.from(context).inflate(R.layout.change_pass_dialog, null);
        builder.setView(customLayout);
        // Not cancelable, so Back and outside touches do not close it; only Cancel or a successful
        // change do.
        builder.setCancelable(false);
        final EditText old_password = customLayout.findViewById(R.id.old_password);
        final EditText new_password = customLayout.findViewById(R.id.new_password);
        final EditText cnf_password = customLayout.findViewById(R.id.cnf_password);

        // These empty listeners make the builder create the three buttons; getButton can fetch
        // them only after show().
        builder.setPositiveButton("Change", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setNeutralButton("Reset", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
// create and show the alert dialog

        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
        // Button listeners are replaced after show() so that the dialog only closes when dismissed explicitly
        Button p_button = dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE);
        p_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean wantToCloseDialog = false;

                if (wantToCloseDialog)
                    dialog.dismiss();
                // Checks run in order: old, new, confirm, then new equals confirm. For example,
                // new "abc" with confirm "abd" toasts "Password not matched" and sends nothing.
                // Unlike login, there is no minimum length here.
                String oldp = old_password.getText().toString();
                String newp = new_password.getText().toString();
                String cnfp = cnf_password.getText().toString();

                if (!oldp.isEmpty()) {
                    if (!newp.isEmpty()) {
                        if (!cnfp.isEmpty()) {
                            if (newp.equals(cnfp)) {
                                // The dialog is passed on so that only a successful server reply
                                // dismisses it.
                                invokeChangePasswordRequest(oldp, newp, dialog);
                            } else {
                                SQToast.getInstance().showShortToast("Password not matched", context);
                            }
                        } else {
                            SQToast.getInstance().showShortToast("Please enter confirm password", context);
                        }
                    } else {
                        SQToast.getInstance().showShortToast("Please enter new password", context);
                    }
                } else {
                    SQToast.getInstance().showShortToast("Please enter old password", context);
                }
            }
        });
        Button n_button = dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE);
        n_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean wantToCloseDialog = true;

                if (wantToCloseDialog)
                    dialog.dismiss();
            }
        });

        Button rb_button = dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_NEUTRAL);
        rb_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Boolean wantToCloseDialog = false;

                if (wantToCloseDialog)
                    dialog.dismiss();
                // Reset clears all three fields and moves focus back to the old password, leaving
                // the dialog open.
                old_password.setText("");
                new_password.setText("");
                cnf_password.setText("");
                old_password.requestFocus();
            }
        });
    }

    /**
     * Sends the stored userId with the old and new passwords. The reply's "response" string is
     * parsed again, and success needs Status true and the integer Code 200. Message is toasted
     * either way, and the dialog is dismissed only on success.
     */
    private void invokeChangePasswordRequest(String oldPass, String newPass, final Dialog dialog) {
        AppLogger.logW("DANGER", "Called Change Password");
        if (Helper.checkInternetConnection(context)) {
            HashMap<String, String> data = new HashMap<>();
            data.put("userId", AppPreferences.getUserId(context));
            data.put("old_password", oldPass);
            data.put("new_password", newPass);
            BaseRequest changePasswordRequest = new BaseRequest(context, "https://api.service-host.example/api_version_2/api/change_password", data, BaseRequest.HIGH_PRIORITY,
                    new BaseRequest.BaseRequestListener() {
                        @Override
                        public void onTaskFinished(String responseModel) {
                            AppUtils.hideProgressDialog();
                            try {
                                JSONObject result = new JSONObject(responseModel);
                                JSONObject response = new JSONObject(result.getString("response"));
                                if (response.getBoolean("Status") && response.getInt("Code") == 200) {
                                    SQToast.getInstance().showLongToast(response.getString("Message"), context);
                                    dialog.dismiss();
                                } else {
                                    SQToast.getInstance().showLongToast(response.getString("Message"), context);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTaskFailed() {
                            AppUtils.hideProgressDialog();
                            SQToast.getInstance().showShortToast("Please try again", context);
                        }

                        @Override
                        public void onResponseError() {
                            AppUtils.hideProgressDialog();
                            SQToast.getInstance().showShortToast("Server Error", context);
                        }
                    });
            // The progress dialog is shown just before sending; each of the three listener paths
            // hides it.
            AppUtils.showProgressDialog("Please wait...", context);
            changePasswordRequest.invokeRequest();
        } else {
            // Offline, only a toast appears and no progress dialog is shown.
            SQToast.getInstance().showShortToast("No internet connection", context);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgotpassword:
                // Uses the host activity rather than the stored context to build the intent.
                Intent setting = new Intent(getActivity(), ForgotPasswordActivity.class);
                startActivity(setting);

                break;


            case R.id.change_pass:
                openChangePasswordDialog();
                break;
        }
    }
}
