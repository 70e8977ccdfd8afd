/*
 * Signs a user in either by e-mail and password or through Facebook, and posts the credentials to
 * the backend with Volley. A code of "200" in the backend's reply stores the user fields in
 * AppPreferences and opens MainActivity. A new Facebook user is sent to RegistrationActivity
 * instead. The custom Facebook layout only clicks the hidden SDK LoginButton, and onActivityResult
 * hands the SDK result to callbackManager. The server call is started by the AccessTokenTracker,
 * which fetches the Graph "me" object and passes its fields to FacebookLoginAuthentication.
 * onAttach must set context, and onCreate must create callbackManager, before onCreateView wires
 * the button, because both are used there.
 */
package com.valmero.squarecoin.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.valmero.squarecoin.activities.MainActivity;
import com.valmero.squarecoin.activities.RegistrationActivity;
import com.valmero.squarecoin.utils.AppController;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoin.utils.Helper;
import com.valmero.squarecoin.utils.SQToast;
import com.valmero.squarecoins.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class LoginFragment extends Fragment implements View.OnClickListener {
    /**
     * facebookbtn is the visible trigger; realfacebook is the SDK LoginButton that it clicks
     * programmatically.
     */
    LinearLayout facebookbtn, openRegister;
    /**
     * Set in onAttach and never cleared, so toasts, preferences and requests all use it, including
     * callbacks that arrive late.
     */
    Context context;
    ProgressBar progress_bar;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private EditText email, password;
    private Button sign_in;
    /**
     * Of these, only profileImageUrl is assigned here, by the profile tracker.
     */
    private String str_name, str_emailid, str_gender, profileImageUrl, str_socialid;
    LoginButton realfacebook;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView, because SetUpUI registers the login callback with it and
        // onActivityResult forwards results into it.
        callbackManager = CallbackManager.Factory.create();

        // Whenever the current Facebook profile changes to a non-null one, stores a 150x150
        // picture URI; a null profile leaves the stored image as it was.
        this.profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile != null) {
                    profileImageUrl = currentProfile.getProfilePictureUri(150, 150).toString();
                    AppPreferences.setFacebookUserImage(context, profileImageUrl);
                }
            }
        };

        // Each token change triggers a Graph "me" request, and its result becomes the map sent to
        // the backend. This tracker, not the login callback, is what starts the server-side
        // Facebook login.
        this.accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                GraphRequest request = GraphRequest.newMeRequest(currentAccessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // the user may keep the e-mail address from the app
                            Log.e("User Email", "==>> " + object.optString("email"));
                            Log.e("User object", "==>> " + object.toString());

                            Map<String, String> params = new HashMap<>();
                            // getString throws if id or name is absent; the catch swallows it, so
                            // no backend request is made. Email uses optString and becomes "" when
                            // it is missing.
                            params.put("fb_id", object.getString("id"));
                            params.put("name", object.getString("name"));
                            params.put("email", object.optString("email"));
                            // Mobile is always sent empty for Facebook logins.
                            params.put("mobile", "");
                            FacebookLoginAuthentication(context, params);

                        } catch (JSONException | NullPointerException | IllegalStateException e) {
                            e.printStackTrace();
                        }

                    }
                });

                Bundle parameters = new Bundle();
                // The callback reads only id, name and email from these requested fields.
                parameters.putString("fields", "id,name,link,email,birthday,gender,cover");
                request.setParameters(parameters);
                request.executeAsync();
            }
        };

        // Both trackers start here and stop in onDestroy, so they react during the whole fragment
        // lifetime, not only while it is visible.
        profileTracker.startTracking();
        accessTokenTracker.startTracking();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        SetUpUI(v);
        return v;
    }

    /**
     * Binds the views and click listeners. setFragment makes the LoginButton start login from this
     * fragment, so the result comes back through onActivityResult.
     */
    private void SetUpUI(View v) {
        sign_in = v.findViewById(R.id.sign_in);
        openRegister = v.findViewById(R.id.register);
        openRegister.setOnClickListener(this);
        facebookbtn = v.findViewById(R.id.facebookbtn);
        facebookbtn.setOnClickListener(this);
        email = v.findViewById(R.id.email);
        password = v.findViewById(R.id.password);
        progress_bar = v.findViewById(R.id.progress_bar);
        realfacebook = v.findViewById(R.id.realfacebook);

        List<String> permissions = new ArrayList<>();
        permissions.add("email");
        realfacebook.setReadPermissions(permissions);
        realfacebook.setFragment(this);
        realfacebook.registerCallback(callbackManager, callback);
        sign_in.setOnClickListener(this);
    }

    /**
     * onSuccess only reads the token and profile into locals, and cancel and error are silent; the
     * server call comes from accessTokenTracker.
     */
    public FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken accessToken = loginResult.getAccessToken();
            Profile profile = Profile.getCurrentProfile();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException exception) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the SDK so the login started by realfacebook can complete and reach
        // the registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with activateApp in onResume for app event logging.
        AppEventsLogger.deactivateApp(context);

    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(context);

    }

    @Override
    public void onClick(View v) {
        // For sign_in the checks run in order: connectivity, non-empty email, non-empty password,
        // length of at least 6. The first failure toasts and stops; for example, a 5-character
        // password like "abc12" stops at the length check.
        switch (v.getId()) {
            case R.id.sign_in:
                if (!Helper.checkInternetConnection(context)) {
                    SQToast.getInstance().showShortToast("No internet connection", context);
                } else if (email.getText().toString().isEmpty()) {
                    SQToast.getInstance().showShortToast("Please enter email address or phone number", context);
                } else if (password.getText().toString().isEmpty()) {
                    SQToast.getInstance().showShortToast("Please enter password", context);
                } else if (password.getText().length() < 6) {
                    SQToast.getInstance().showShortToast("Password should not be less then 6 characters", context);
                } else {

                    // Whatever is typed in the email field is sent as "email", even a phone
                    // number.
                    Map<String, String> params = new HashMap<>();
                    params.put("email", email.getText().toString());
                    params.put("password", password.getText().toString());
                    LoginAuthentication(context, params);
                }
                break;
            case R.id.facebookbtn:
                // The custom button only checks connectivity, then clicks the hidden SDK button.
                if (!Helper.checkInternetConnection(context)) {
                    SQToast.getInstance().showShortToast("No internet connection", context);
                } else
                    realfacebook.performClick();

                break;
            case R.id.register:
                // Registration opens on top of this screen without clearing the task.
                Intent register = new Intent(context, RegistrationActivity.class);
                startActivity(register);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    /**
     * Posts params as form fields. The reply holds a "response" string that is itself JSON with
     * Code, Message and Payload. Code "200" stores the payload and opens MainActivity; any other
     * code toasts Message.
     */
    public void LoginAuthentication(final Context context, final Map<String, String> params) {
        progress_bar.setIndeterminate(true);
        progress_bar.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.service-host.example/api_version_2/api/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLogger.logE("REPONCE", response);
                        // The progress bar is hidden only for a non-null body; network failures
                        // hide it in the ErrorListener.
                        if (response != null) {
                            progress_bar.setVisibility(View.GONE);
                            try {
                                // "response" and "Payload" are JSON encoded as strings, so each is
                                // parsed again with new JSONObject.
                                String result = new JSONObject(response).getString("response");
                                JSONObject resultobj = new JSONObject(result);
                                AppLogger.logE("Payload", resultobj.getString("Payload"));
                                if (resultobj.getString("Code").equals("200")) {
                                    JSONObject payload = new JSONObject(resultobj.getString("Payload"));
                                    storeDataToPreferences(payload, getString(R.string.normalLoginType));
                                    // NEW_TASK | CLEAR_TASK removes the login screen from the back
                                    // stack, so Back does not return here.
                                    startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                } else {
                                    SQToast.getInstance().showShortToast(resultobj.getString("Message"), context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SQToast.getInstance().showShortToast("Server Error", context);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress_bar.setVisibility(View.GONE);
                        SQToast.getInstance().showShortToast("Please try again", context);
                    }
                }

        ) {
            // The caller's map becomes the POST form body.
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // Queued on the app-wide request queue; Volley runs the listeners later on the main
        // thread.
        AppController.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Uses the same reply format as LoginAuthentication. With Code "200", new_user "1" stores the
     * data and opens RegistrationActivity with extra from_fb = "1"; any other value stores the
     * data and opens MainActivity. Both paths store the Facebook login type.
     */
    public void FacebookLoginAuthentication(final Context context, final Map<String, String> params) {
        progress_bar.setIndeterminate(true);
        progress_bar.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.service-host.example/api_version_2/api/login_facebook",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLogger.logE("REPONCE facebook ", response);
                        if (response != null) {
                            progress_bar.setVisibility(View.GONE);
                            try {

                                String result = new JSONObject(response).getString("response");
                                AppLogger.logE("REPONCE", result);
                                JSONObject resultobj = new JSONObject(result);
                                if (resultobj.getString("Code").equals("200")) {
                                    JSONObject payload = new JSONObject(resultobj.getString("Payload"));
                                    String new_user = payload.getString("new_user");
                                    AppLogger.logE("payload", payload.getString("new_user"));
                                    if (new_user.equals("1")) {
                                        storeDataToPreferences(payload, getString(R.string.facebookLoginType));

                                        if (payload.getString("new_user").equals("1")) {
                                            Intent intent = new Intent(context, RegistrationActivity.class);
                                            intent.putExtra("from_fb", "1");
                                            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        }
                                    } else {
                                        storeDataToPreferences(payload, getString(R.string.facebookLoginType));
                                        startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    }

                                } else {
                                    SQToast.getInstance().showShortToast(resultobj.getString("Message"), context);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                SQToast.getInstance().showShortToast("Server Error", context);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress_bar.setVisibility(View.GONE);
                        SQToast.getInstance().showShortToast("Please try again", context);
                    }
                }

        ) {
            protected Map<String, String> getParams() {
                return params;

            }
        };


        AppController.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Copies user_id, name, email, mobile and image into preferences, then the login type.
     * getString throws on a missing key, so fields written before that key stay saved and the
     * login type is not set; the caller's catch shows "Server Error".
     */
    private void storeDataToPreferences(JSONObject payload, String LoginType) throws Exception {
        AppLogger.logE("User_id : ", payload.getString("user_id"));
        AppPreferences.setUserId(context, payload.getString("user_id"));
        AppPreferences.setNickName(context, payload.getString("name"));
        AppPreferences.setEmail(context, payload.getString("email"));
        AppPreferences.setMobileNo(context, payload.getString("mobile"));
        AppPreferences.setUserImage(context, payload.getString("image"));
        // SettingFragment compares this stored type with normalLoginType to decide whether to show
        // the change-password entry.
        AppPreferences.setLoginType(context, LoginType);
    }
}
