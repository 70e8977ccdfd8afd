/*
 * Handles the sign-in screen in two ways: an email and password form posted to the backend login
 * endpoint, or a Facebook login. The Facebook path runs as a chain of callbacks: the SDK login
 * result triggers a Graph profile request, whose callback starts DownloadImage, whose
 * onPostExecute calls FacebookLoginAuthentication. The profile fields and imagefilepath are shared
 * between these steps, so each step depends on the one before it having filled them in. Both paths
 * store the server's payload in AppPreferences and open MainActivity in a cleared task; a Facebook
 * account the server marks as new goes to RegistrationActivity instead.
 */
package com.valmero.squarecoin.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valmero.squarecoin.networking.request.MultipartRequest;
import com.valmero.squarecoin.utils.AppController;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoin.utils.AppUtils;
import com.valmero.squarecoin.utils.Helper;
import com.valmero.squarecoin.utils.SQToast;
import com.valmero.squarecoins.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * onClick below switches on the ids of the four views that SetUpUI registers with this listener.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Button sign_in;
    private TextView sign_up_now;
    private Button fbt;
    private TextView dnt;
    Context context;
    private EditText email;
    private EditText password;
    private Typeface face;
    private LinearLayout fpass_lay;
    LinearLayout openRegister, facebookbtn;
    private CallbackManager mCallbackManager;
    /**
     * Read permissions passed to the Facebook login on each attempt.
     */
    private List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_birthday", "user_friends");
    ProgressBar progress_bar;
    /**
     * Set by the Graph callback and read later by DownloadImage.onPostExecute to build the
     * Facebook login form fields.
     */
    private String str_name, str_gender, str_emailid, str_socialid;
    /**
     * Path of the saved profile picture, sent as the multipart file part. It is written on the
     * DownloadImage worker thread and stays "" when no bitmap could be fetched.
     */
    String imagefilepath = "";
    private String s;
    /**
     * Request code for the storage permission request; onRequestPermissionsResult does not check
     * it.
     */
    public final int MY_PERMISSIONS_REQUEST_WRITE = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        // Application context, used for toasts, preferences, the request queue and the intents
        // started from callbacks.
        context =getApplicationContext();
        // Must be loaded before SetUpUI, which applies it to every text view.
        face = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
        SetUpUI();

    }
    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs each time the screen returns to the foreground, so the request is shown
        // again for as long as the permission is not granted. saveimg writes to external storage.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // The permission is requested whether or not a rationale should be shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only delegates; a grant or a denial is not acted on here, and the next onResume checks
        // again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void SetUpUI() {

        // Finds the views and applies the font. fbt, dnt and sign_up_now are only styled, while
        // the register, forgot-password, Facebook and sign-in views get this activity as their
        // click listener.
        fpass_lay = (LinearLayout) findViewById(R.id.fpass_lay);

        TextView forgot = (TextView) findViewById(R.id.forgot);
        forgot.setTypeface(face);

        sign_in = (Button) findViewById(R.id.sign_in);

        dnt = (TextView) findViewById(R.id.dnt);

        sign_up_now = (TextView) findViewById(R.id.sign_up_now);

        fbt = (Button) findViewById(R.id.fbt);

        openRegister = (LinearLayout) findViewById(R.id.register);
        openRegister.setOnClickListener(this);

        fpass_lay.setOnClickListener(this);

        facebookbtn = (LinearLayout) findViewById(R.id.facebookbtn);
        facebookbtn.setOnClickListener(this);

        email = (EditText) findViewById(R.id.email);
        email.setTypeface(face);

        password = (EditText) findViewById(R.id.password);
        password.setTypeface(face);

        dnt.setTypeface(face);

        sign_up_now.setTypeface(face);

        fbt.setTypeface(face);

        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

        sign_in.setTypeface(face);
        sign_in.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook SDK receives its login result through this callback. mCallbackManager stays
        // null until loginwithfb has run, hence the guard.
        super.onActivityResult(requestCode, resultCode, data);
        if (mCallbackManager != null)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void forgotPassword() {   // called when forgot password link is clicked .
        Intent setting = new Intent(this, ForgotPasswordActivity.class);
        startActivity(setting);
    }

    private void loginwithfb() {  // login with fb button.
        // A new CallbackManager is created on each click. The callback can be registered after the
        // login starts because the result only arrives later, through onActivityResult.
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResults) {
                // Uses the token from the login result to ask the Graph API for the signed-in
                // user's own profile.
                GraphRequest request = GraphRequest.newMeRequest(loginResults.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.d("", "response data " + response);
                        try {

                            // the user may keep the e-mail address and gender from the app
                            str_emailid = object.optString("email");
                            // getString throws when name or id is missing, which lands in the
                            // catch and shows the retry toast. optString returns "" for a missing
                            // email or gender instead.
                            str_name = object.getString("name");
                            str_gender = object.optString("gender");
                            str_socialid = object.getString("id");


                            // Picture URL built from the social id, e.g. id 42 gives the large
                            // picture of user 42.
                            String url = "https://graph.facebook.com/"+str_socialid+"/picture?type=large";
                            Log.d("","url "+ url);

                            AppPreferences.setFacebookUserImage(getApplicationContext(),url);
                            AppPreferences.setFbid(getApplicationContext(),str_socialid);
                            AppPreferences.setNickName(getApplicationContext(),str_name);
                            AppPreferences.setEmail(getApplicationContext(),str_emailid);
                            // These values are stored before the backend has accepted the login; a
                            // non-200 reply in FacebookLoginAuthentication calls clearPreferences.
                            AppPreferences.setLoginType(getApplicationContext(),getString(R.string.facebookLoginType));

                            // The progress bar is hidden again only by the listeners in
                            // FacebookLoginAuthentication.
                            progress_bar.setIndeterminate(true);
                            progress_bar.setVisibility(View.VISIBLE);
                            new DownloadImage().execute(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Something went wrong, Please try Again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // for getting fb data
                Bundle parameters = new Bundle();
                // Limits the Graph reply to these fields; birthday is requested but not read in
                // onCompleted.
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Log.e("dd", "facebook login canceled");
                SQToast.getInstance().showShortToast("Facebook Login Cancelled", LoginActivity.this);

            }

            @Override
            public void onError(FacebookException e) {
                Log.e("dd", "facebook login failed error");
                Toast.makeText(getApplicationContext(), "Something went wrong, Please try Again.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        });
    }
    /**
     * Writes the bitmap as a quality-100 JPEG to SquareCoin/profile.jpg under the external storage
     * root, replacing any earlier file of that name, and also adds a copy to the media store.
     * Errors are only printed, so the absolute path is returned whether or not the write
     * succeeded.
     */
    private String saveimg(Bitmap capturedBitmap) {

        String path = Environment
                .getExternalStorageDirectory().toString();

        File dir = new File(path + "/SquareCoin/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        OutputStream fOutputStream = null;
        File file = new File(dir, "profile.jpg");

        try {
            // createNewFile returns false when the file already exists; FileOutputStream below
            // truncates it in either case.
            file.createNewFile();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            fOutputStream = new FileOutputStream(file);

            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();

            // Inserts the saved file into the device gallery; a FileNotFoundException from this
            // call is caught below.
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    file.getAbsolutePath(), file.getName(), file.getName());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream when compress or flush threw before the close in the try block.
            if (fOutputStream != null) {
                try {
                    fOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file.getAbsolutePath();
    }

    @Override
    public void onClick(View v) {
        // Both network actions first check connectivity, so offline clicks only show a toast and
        // start no request.
        switch (v.getId()) {
            case R.id.sign_in: //when sign in button is clicked
                if (!Helper.checkInternetConnection(context)) {
                    SQToast.getInstance().showShortToast("No internet connection",context);
                } else {
                    // Checks run in order: empty email, empty password, then length. For example
                    // "abc12" has length 5 and gets the length toast.
                    if (email.getText().toString().isEmpty()) {
                        SQToast.getInstance().showShortToast("Please enter email address or phone number",context);
                    } else if (password.getText().toString().isEmpty()) {
                        SQToast.getInstance().showShortToast("Please enter password",context);
                    }
                    else if (password.getText().length()<6) {
                        SQToast.getInstance().showShortToast("Password should not be less then 6 characters",context);
                    }
                    else {
                        // Becomes the form body through getParams in LoginAuthentication.
                        final Map<String, String> params = new HashMap<String, String>();

                        params.put("email",email.getText().toString());
                        params.put("password", password.getText().toString());

                        LoginAuthentication(context,params);

                    }
                }
             break;
            case R.id.facebookbtn: //when facebook button is clicked
                 if (!Helper.checkInternetConnection(context)) {
                    SQToast.getInstance().showShortToast("No internet connection",context);
                } else {
                     loginwithfb();

                }
                break;
            case R.id.fpass_lay: // when forgot password link is clicked
                forgotPassword();
                break;
            case R.id.register: // when resgister button is clicked
                 startActivity(new Intent(context,RegistrationActivity.class));
                break;
        }
    }

    /**
     * Sends the form as a POST through the shared AppController queue. The reply is JSON whose
     * "response" field is itself a JSON string holding Code, Message and Payload, and Payload is a
     * further JSON string holding the user record.
     */
    public void LoginAuthentication(final Context context, final Map<String, String> params) {
        progress_bar.setIndeterminate(true);
        progress_bar.setVisibility(View.VISIBLE);
        StringRequest postRequest;

        postRequest = new StringRequest(Request.Method.POST,
                "https://app.mobile-backend.example/api_version_2/api/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLogger.logE("REPONCE",response);


                        // response
                        if (response != null) {
                            // The progress bar is hidden only for a non-null body.
                            progress_bar.setVisibility(View.GONE);
                            try {
                                String result = new JSONObject(response)
                                        .getString("response");

                                JSONObject resultobj = new JSONObject(result);
                                // Payload is read before Code is checked, so a reply lacking it
                                // ends in the catch below with "Server Error" instead of the
                                // server's Message.
                                AppLogger.logE("Payload" , resultobj.getString("Payload"));
                                // Code is compared as the string "200", not as a number.
                                if (resultobj.getString("Code").equals("200")) {
                                    JSONObject payload = new JSONObject(resultobj.getString("Payload"));
                                    storeDataToPreferences(payload,getString(R.string.normalLoginType));
                                    // CLEAR_TASK together with NEW_TASK removes this screen from
                                    // the back stack, so Back from MainActivity does not return
                                    // here. NEW_TASK is also what lets the application context
                                    // start an activity.
                                    startActivity(new Intent(context, MainActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK));
                                }else{
                                    SQToast.getInstance().showShortToast(resultobj.getString("Message"),context);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                SQToast.getInstance().showShortToast("Server Error",context);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        progress_bar.setVisibility(View.GONE);
                        SQToast.getInstance().showShortToast("Please try again",context);

                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the map built in onClick; Volley encodes it as the form body.
                return params;
            }
        };
        AppController.getInstance(context).addToRequestQueue(postRequest);

    }
    /**
     * doInBackground fetches and saves the picture on a worker thread, and onPostExecute then
     * sends the Facebook login from the UI thread.
     */
    class DownloadImage extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {

            String imageURL = urls[0];

            Bitmap bmp = getBitmapFromURL(imageURL);
            // without a picture the sign-in goes on without one
            imagefilepath = bmp == null ? "" : saveimg(bmp);
            return imagefilepath;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Log.d("", " url saved " +response);

            HashMap <String , String > params = new HashMap<>();
            params.put("fb_id", str_socialid);
            params.put("name", str_name);
            params.put("email", str_emailid);
            // mobile is sent as an empty value for Facebook logins.
            params.put("mobile", "");
            Log.d("","called " + str_socialid +" "+ str_name +" "+ str_emailid);
            // Passes the activity's application-context field, not an activity reference.
            FacebookLoginAuthentication(context, params);

        }
    }

    public void FacebookLoginAuthentication(final Context context, final HashMap<String, String> params) {

        // Uploads the picture at imagefilepath under the part name "image", together with the text
        // fields in params.
        MultipartRequest facebookLoginRequest = new MultipartRequest(
                "https://app.mobile-backend.example/api_version_2/api/login_facebook", "image", imagefilepath, params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {

                        AppUtils.hideProgressDialog();
                        // response
                        if (result != null) {
                            progress_bar.setVisibility(View.GONE);
                            try {
                                String response = new JSONObject(result)
                                        .getString("response");
                                AppLogger.logE("REPONCE register ",response);


                                JSONObject resultobj = new JSONObject(response);

                                // Same envelope as in LoginAuthentication: a "response" string
                                // wrapping Code, Message and Payload.
                                if (resultobj.getString("Code").equals("200")) {

                                    JSONObject payload = new JSONObject(resultobj.getString("Payload"));
                                    // new_user "0" marks an existing account, which is stored and
                                    // sent to MainActivity. Any other value opens
                                    // RegistrationActivity with extra from_fb set to "1".
                                    if (payload.getString("new_user").equals("0")) {
                                        storeDataToPreferences(payload,getString(R.string.facebookLoginType));

                                        startActivity(new Intent(context, MainActivity.class)
                                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                        | Intent.FLAG_ACTIVITY_NEW_TASK));
                                    }
                                    else {
                                        Intent intent = new Intent(context, RegistrationActivity.class);
                                        intent.putExtra("from_fb","1");
                                        startActivity(intent
                                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                        | Intent.FLAG_ACTIVITY_NEW_TASK));
                                    }
                                } else {
                                    // Called for every non-200 code, before the server's Message
                                    // is shown.
                                    AppPreferences.clearPreferences(LoginActivity.this);
                                    Toast.makeText(getApplicationContext(),resultobj.getString("Message") , Toast.LENGTH_SHORT).show();

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                SQToast.getInstance().showShortToast("Server Error",context);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                progress_bar.setVisibility(View.GONE);
                SQToast.getInstance().showShortToast("Please try again",context);
            }
        });

        // 10 * 60 * 1000 = 600000 ms. It is the initial timeout, combined with Volley's default
        // retry count and backoff multiplier, which gives the upload time to finish.
        int socketTimeout = 10 * 60 * 1000;// 10 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        );

        facebookLoginRequest.setRetryPolicy(policy);

        AppController.getInstance(context).addToRequestQueue(facebookLoginRequest);


    }

    /**
     * Blocking network read, so it must run off the main thread; it is called from doInBackground.
     * It returns null when an IOException occurs or when decodeStream cannot decode the body.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap  bitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }
    /**
     * Each of user_id, name, email, mobile and image must be present. getString throws a
     * JSONException for the first missing key, which reaches the caller's catch and its "Server
     * Error" toast, and values already written stay stored. LoginType is the normal or Facebook
     * string resource chosen by the caller.
     */
    private void storeDataToPreferences(JSONObject object, String LoginType) throws Exception {
        AppLogger.logE("User_id : ",object.getString("user_id"));
        AppPreferences.setUserId(context,object.getString("user_id"));
        AppPreferences.setNickName(context,object.getString("name"));
        AppPreferences.setEmail(context, object.getString("email"));
        AppPreferences.setMobileNo(context, object.getString("mobile"));
        AppPreferences.setUserImage(context, object.getString("image"));
        AppPreferences.setLoginType(context,LoginType);
    }
}
