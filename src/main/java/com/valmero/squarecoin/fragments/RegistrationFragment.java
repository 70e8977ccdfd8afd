/*
 * Runs the sign-up screen: it collects name, e-mail, mobile number, date of birth, gender,
 * password and an optional square profile picture, checks them, and posts them as a multipart
 * request to the register endpoint. A successful reply is stored in AppPreferences and
 * MainActivity is opened as a new task. A parallel Facebook path uses the SDK trackers to gather
 * the user's id, name, e-mail and picture, saves the picture to external storage and sends it to a
 * Facebook login endpoint. Existing accounts go straight in, while new ones get the form
 * prefilled. Camera and gallery pictures pass through UCrop before upload.
 */
package com.valmero.squarecoin.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.valmero.squarecoin.activities.MainActivity;
import com.valmero.squarecoin.networking.request.MultipartRequest;
import com.valmero.squarecoin.utils.AppController;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoin.utils.AppUtils;
import com.valmero.squarecoin.utils.Helper;
import com.valmero.squarecoin.utils.SQToast;
import com.valmero.squarecoins.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for every clickable view wired in SetUpUI, and OnDateSetListener so
 * DatePickerFragment reports the chosen date back here.
 */
public class RegistrationFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Set in onAttach and used as the Context for preferences, toasts, Picasso and the request
     * queue, including from asynchronous callbacks.
     */
    Context context;

    FrameLayout frameLayoutdob, frameLayoutgender;
    EditText name_et, email_et, mobnumber_et, password_et, confirmpassword_et;
    Button dob_btn, genderbtn, sign_up;
    private LinearLayout change_image;
    private String str_gender;
    LoginButton realfacebook;
    LinearLayout facebookbtn, loginscreen;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the camera result (1)
     * from the gallery result (2), while crop results arrive with UCrop.REQUEST_CROP.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLERY = 2;
    /**
     * Filled by the Graph request callback in onCreate. They are sent to the Facebook login
     * endpoint and copied into the form when the account turns out to be new.
     */
    private String str_name, str_emailid;
    /**
     * Destination of both the camera capture and the UCrop output. It is set when the camera
     * option is tapped and again, to a fresh file, on each gallery result. A non-null value
     * supplies the image path at a plain sign-up.
     */
    private Uri fileUri;
    /**
     * Created in onCreate, before SetUpUI registers the LoginButton callback with it;
     * onActivityResult forwards every result to it so the login result reaches that callback.
     */
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private ProgressBar progress_bar;
    private Typeface face;
    private String file_path;
    private String str_socialid;
    private ImageView image_user;
    /**
     * Holds either the Facebook picture URL from the profile tracker or the URI string of the last
     * cropped image; it is passed as fb_image when signing up.
     */
    private String imageUrl = "";
    Bitmap profilebitmap = null;
    // Picasso holds a Target weakly: the fragment keeps it until the picture arrives
    private Target pictureTarget;

    /**
     * Stores the context before onCreate runs, since the trackers, SetUpUI and every request use
     * it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The SDK is initialised before the CallbackManager is created and before both trackers start;
     * onDestroy stops the trackers. The token tracker fills the id, name and e-mail fields from
     * the Graph API. The profile tracker downloads the picture that SaveImage then uploads along
     * with those fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        profileTracker = new ProfileTracker() {
            // Fires when the current Facebook profile changes, and a null new profile is ignored.
            // The 150x150 picture URL is saved to preferences so SetUpUI can reload it on a later
            // visit.
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                if (newProfile != null) {
                    imageUrl = newProfile.getProfilePictureUri(150, 150).toString();
                    AppPreferences.setFacebookUserImage(context, imageUrl);

                    Picasso.with(context).load(imageUrl)
                            .into(pictureTarget = new Target() {
                                // Picasso calls this on the main thread once the picture is
                                // loaded: it is shown at once, then SaveImage writes it to disk
                                // and starts the Facebook login request.
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    profilebitmap = bitmap;
                                    image_user.setImageBitmap(profilebitmap);
                                    SaveImage(profilebitmap);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }

                            });
                }
            }
        };

        accessTokenTracker = new AccessTokenTracker() {
            // Fires on token changes, including the login made through the LoginButton, and asks
            // the Graph API for the current user with the fields set below.
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                GraphRequest request =
                        GraphRequest.newMeRequest(currentAccessToken, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A missing id or name throws and leaves the remaining fields as
                                // they were; the exception is only printed.
                                try {
                                    str_socialid = object.getString("id");
                                    // the user may keep the e-mail address from the app
                                    str_emailid = object.optString("email");
                                    str_name = object.getString("name");

                                } catch (JSONException | NullPointerException | IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // The fields parameter shapes the Graph response, but only id, name and email are
                // read from it.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,link,email,birthday,gender,cover");
                request.setParameters(parameters);
                request.executeAsync();
            }
        };
        profileTracker.startTracking();
        accessTokenTracker.startTracking();


    }

    /**
     * Replaces saved_images/fbImage.jpg on external storage with the bitmap as a JPEG at quality
     * 100. It records the file's absolute path in fbimagepath and only then calls
     * FacebookLoginAuthentication. Any exception on the way shows a retry toast instead.
     */
    private void SaveImage(Bitmap profilebitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        String fname = "fbImage.jpg";
        File file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            profilebitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // fbimagepath must be set before the request below is built, because
            // FacebookLoginAuthentication uploads the file named by this field rather than by a
            // parameter.
            fbimagepath = file.getAbsolutePath();
            HashMap<String, String> params = new HashMap<>();
            params.put("fb_id", str_socialid);
            params.put("name", str_name);
            params.put("email", str_emailid);
            // No mobile number is known at this point, so an empty one is sent.
            params.put("mobile", "");
            Log.d("", "called " + str_socialid + " " + str_name + " " + str_emailid);
            FacebookLoginAuthentication(context, params);
        } catch (Exception e) {
            e.printStackTrace();
            SQToast.getInstance().showShortToast("Please try again", context);
        }
    }

    /**
     * Inflates the layout and wires it in SetUpUI; callbackManager must already exist from
     * onCreate for the LoginButton registration done there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_registration, container, false);
        SetUpUI(v);
        return v;
    }


    /**
     * Finds the views, applies the bundled font, wires click listeners and prefills name and
     * e-mail from preferences. For a stored Facebook login type it reloads the saved Facebook
     * picture and writes it to disk, so fbimagepath is ready for sign-up. Otherwise it shows the
     * stored user image when one is set.
     */
    private void SetUpUI(View v) {

        face = Typeface.createFromAsset(getActivity().getAssets(), "AvenirLTStd-Medium.otf");
        TextView add_pic = (TextView) v.findViewById(R.id.add_pic);
        Button but_f = (Button) v.findViewById(R.id.but_f);
        TextView sign_in_a = (TextView) v.findViewById(R.id.sign_in_a);
        TextView all_s = (TextView) v.findViewById(R.id.all_s);
        add_pic.setTypeface(face);
        but_f.setTypeface(face);
        sign_in_a.setTypeface(face);
        all_s.setTypeface(face);

        loginscreen = (LinearLayout) v.findViewById(R.id.loginscreen);
        loginscreen.setOnClickListener(this);
        facebookbtn = (LinearLayout) v.findViewById(R.id.facebookbtn);
        facebookbtn.setOnClickListener(this);
        // The SDK LoginButton performs the actual login, and facebookbtn forwards its clicks to
        // it. setFragment routes the login result to this fragment's onActivityResult, and only
        // the email read permission is requested.
        realfacebook = (LoginButton) v.findViewById(R.id.realfacebook);
        List<String> permissions = new ArrayList<String>();
        permissions.add("email");
        realfacebook.setReadPermissions(permissions);
        realfacebook.setFragment(this);
        realfacebook.registerCallback(callbackManager, callback);
        genderbtn = (Button) v.findViewById(R.id.genderbtn);
        dob_btn = (Button) v.findViewById(R.id.dob_btn);
        sign_up = (Button) v.findViewById(R.id.sign_up);
        sign_up.setOnClickListener(this);
        sign_up.setTypeface(face);
        dob_btn.setTypeface(face);
        genderbtn.setTypeface(face);
        change_image = (LinearLayout) v.findViewById(R.id.change_image);
        change_image.setOnClickListener(this);
        confirmpassword_et = (EditText) v.findViewById(R.id.confirmpassword_et);
        email_et = (EditText) v.findViewById(R.id.email_et);
        name_et = (EditText) v.findViewById(R.id.name_et);
        password_et = (EditText) v.findViewById(R.id.password_et);
        mobnumber_et = (EditText) v.findViewById(R.id.mobnumber_et);
        progress_bar = (ProgressBar) v.findViewById(R.id.progress_bar);
        confirmpassword_et.setTypeface(face);
        email_et.setTypeface(face);
        name_et.setTypeface(face);
        password_et.setTypeface(face);
        mobnumber_et.setTypeface(face);

        email_et.setText(AppPreferences.getEmail(context));
        name_et.setText(AppPreferences.getNickName(context));

        frameLayoutdob = (FrameLayout) v.findViewById(R.id.dob);
        frameLayoutdob.setOnClickListener(this);
        frameLayoutgender = (FrameLayout) v.findViewById(R.id.gender);
        frameLayoutgender.setOnClickListener(this);
        image_user = (ImageView) v.findViewById(R.id.image_user);


        // Picasso rejects an empty path with IllegalArgumentException, which is caught here; the
        // else branch checks for an empty stored image before loading for the same reason.
        try {
            if (AppPreferences.getLoginType(context).equals(getString(R.string.facebookLoginType))) {
                Picasso.with(context).load(AppPreferences.getFacebookUserImage(context)).into(pictureTarget = new Target() {
                    // Writes the same file as SaveImage, but no login request is sent from here;
                    // only fbimagepath is refreshed for the sign-up upload.
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        profilebitmap = bitmap;
                        image_user.setImageBitmap(profilebitmap);

                        String root = Environment.getExternalStorageDirectory().toString();
                        File myDir = new File(root + "/saved_images");
                        if (!myDir.exists()) {
                            myDir.mkdirs();
                        }
                        String fname = "fbImage.jpg";
                        File file = new File(myDir, fname);
                        if (file.exists()) file.delete();
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                            fbimagepath = file.getAbsolutePath();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                });
                Log.d("", "fb user id " + str_socialid + " imagepath " + fbimagepath);
                email_et.setText(AppPreferences.getEmail(getActivity()));
                name_et.setText(AppPreferences.getNickName(getActivity()));
            } else {
                if (!AppPreferences.getUserImage(context).equals(""))
                    Picasso.with(context).load(AppPreferences.getUserImage(context)).into(image_user);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered on the LoginButton. The token and profile data are picked up by the two trackers
     * started in onCreate, not by this callback.
     */
    public FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken token = loginResult.getAccessToken();
            Profile profile = Profile.getCurrentProfile();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {

        }
    };


    @Override
    public void onPause() {
        super.onPause();
        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(context);
    }

    /**
     * One listener serves every clickable view, and the view id selects the action.
     */
    @Override
    public void onClick(View v) {
        Log.e("View", "" + v.getId());
        switch (v.getId()) {
            case R.id.dob:
                // The fragment passes itself as the listener, so onDateSet fills dob_btn with the
                // chosen date.
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.init(getActivity(), this);
                newFragment.show(getChildFragmentManager(), "date_picker");

                break;
            case R.id.gender:
                ShowGenderDialog();
                break;

            case R.id.facebookbtn:
                realfacebook.performClick();
                break;

            case R.id.change_image:
                pickImageFromGallery();
                break;
            case R.id.sign_up:
                // Checks run in order and stop at the first failure with a toast, so each tap
                // shows at most one message. The phone check counts characters, so a 10-character
                // entry passes. The password needs at least 6 characters and must equal the
                // confirmation.
                if (!Helper.checkInternetConnection(context)) {
                    SQToast.getInstance().showShortToast("No internet connection", context);
                } else if (name_et.getText().toString().isEmpty()) {
                    SQToast.getInstance().showShortToast("Please enter Name", context);
                } else if (email_et.getText().toString().isEmpty()) {
                    SQToast.getInstance().showShortToast("Please enter email address", context);
                } else if (!Helper.isEmailValid(email_et.getText().toString())) {
                    SQToast.getInstance().showShortToast("Please enter valid email address", context);
                } else if (mobnumber_et.getText().toString().isEmpty()) {
                    SQToast.getInstance().showShortToast("Please enter Phone number", context);
                } else if (mobnumber_et.getText().length() < 10) {
                    SQToast.getInstance().showShortToast("Please enter valid Phone number", context);
                } else if (dob_btn.getText().toString().isEmpty()) {
                    SQToast.getInstance().showShortToast("Please choose Date of birth", context);
                } else if (genderbtn.getText().toString().isEmpty()) {
                    SQToast.getInstance().showShortToast("Please choose Gender", context);
                } else if (password_et.getText().toString().isEmpty()) {
                    SQToast.getInstance().showShortToast("Please enter Password", context);
                } else if (password_et.getText().length() < 6) {
                    SQToast.getInstance().showShortToast("Password should not be less then 6 characters", context);
                } else if (confirmpassword_et.getText().toString().isEmpty()) {
                    SQToast.getInstance().showShortToast("Please enter Confirm password", context);
                } else if (!confirmpassword_et.getText().toString().equals(password_et.getText().toString())) {
                    SQToast.getInstance().showShortToast("Password do not match", context);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("name", name_et.getText().toString());
                    params.put("email", email_et.getText().toString());
                    params.put("mobile", mobnumber_et.getText().toString());
                    params.put("dob", dob_btn.getText().toString());
                    params.put("gender", genderbtn.getText().toString());
                    params.put("password", confirmpassword_et.getText().toString());

                    // fb_id stays "0" for a plain sign-up; invokeRegistrationRequest uses that
                    // value to store the normal login type rather than the Facebook one.
                    String fb_id = "0";
                    String fb_image = imageUrl;
                    String image_path = "";
                        // When the host activity was started with the extra from_fb set to "1",
                        // the stored Facebook id and the picture file written by SetUpUI or
                        // SaveImage are sent. Otherwise the captured or cropped file behind
                        // fileUri is sent, or an empty path when none was chosen.
                        if ("1".equals(getActivity().getIntent().getStringExtra("from_fb"))) {
                            fb_id = AppPreferences.getFbid(getActivity());
                            fb_image = AppPreferences.getFacebookUserImage(context);
                            image_path = fbimagepath;
                            params.put("fb_id", fb_id);
                        } else {
                            fb_id = "0";
                            // no picture may have been chosen yet
                            if (fileUri != null) {
                                image_path = fileUri.getPath();
                            }
                        }
                    // The file goes under the multipart key "image". The password sent is the
                    // confirmation, which equals the password once the checks above have passed.
                    invokeRegistrationRequest(context, email_et.getText().toString(), mobnumber_et.getText().toString(), dob_btn.getText().toString(), genderbtn.getText().toString(), "image", image_path, name_et.getText().toString(), fb_id, fb_image, confirmpassword_et.getText().toString());
                }
                break;
            case R.id.loginscreen:
                // Closes the host activity rather than opening a new screen.
                getActivity().finish();
        }
    }

    /**
     * Stops the trackers started in onCreate so they no longer call back into this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    // method to open dialog for different modes for editing image
    private void pickImageFromGallery() {
        // Shows a custom dialog with camera, gallery and cancel choices. The later
        // setCancelable(false) overrides the earlier true, so the dialog closes only through
        // cancel or a choice.
        final Dialog dialog = new Dialog(context, R.style.UserDialog);

        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pick_image);
        dialog.setCancelable(false);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float deviceWidth = dm.widthPixels;
        // The width is 85% of the screen, e.g. 1080 px gives 918 px, and the height wraps the
        // content.
        int width = (int) (deviceWidth * 0.85);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView camera = (TextView) dialog.findViewById(R.id.camera);
        TextView gallery = (TextView) dialog.findViewById(R.id.gallery);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Launched with PICK_FROM_GALLERY so onActivityResult can tell this result from
                // the camera one.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getActivity().startActivityForResult(pickIntent, PICK_FROM_GALLERY);
                dialog.dismiss();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // fileUri is set before launching so the result handler knows where the camera
                // wrote the photo. The capture starts only when the file could be made and some
                // app can handle the intent.
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                fileUri = Uri.fromFile(photoFile);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


                if (photoFile != null) {
                    if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                        getActivity().startActivityForResult(takePictureIntent, PICK_FROM_CAMERA);

                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Makes sure a folder exists on external storage and returns a file named by seconds since the
     * epoch, so two calls within the same second return the same file. The file itself is not
     * created here.
     */
    private File createImageFile() throws IOException {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/SquareCoins");
        myDir.mkdirs();
        return new File(myDir, System.currentTimeMillis() / 1000 + ".jpg");
    }

    /**
     * Posts the given fields as a form through getParams, without an image. On code "200" it
     * stores the payload with the normal login type and opens MainActivity as a new task that
     * clears the back stack. Other codes show the server's Message, and a network error hides the
     * progress bar and asks for a retry.
     */
    public void Registration(Context context, final Map<String, String> params) {
        progress_bar.setIndeterminate(true);
        progress_bar.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, "https://app.rewards-backend.example/api_version_2/api/register",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLogger.logW("DANGER", response);
                        if (response != null) {
                            progress_bar.setVisibility(View.GONE);
                            try {
                                // The reply nests JSON in strings: the outer object's "response"
                                // is itself JSON text holding Code, Message and Payload, and
                                // Payload is parsed once more.
                                JSONObject object = new JSONObject(response);
                                String result = object.getString("response");
                                JSONObject resultobj = new JSONObject(result);
                                if (resultobj.getString("Code").equals("200")) {
                                    JSONObject payload = new JSONObject(resultobj.getString("Payload"));
                                    storeDataToPreferences(payload, getString(R.string.normalLoginType));
                                    startActivity(new Intent(context,
                                            MainActivity.class).setFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK)
                                    );
                                } else {
                                    SQToast.getInstance().showShortToast(resultobj.getString("Message"), context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError v) {
                progress_bar.setVisibility(View.GONE);
                SQToast.getInstance().showShortToast("Please try again", context);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        AppController.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Builds a dialog from the pick_gender layout at 85% of the screen width. Each choice writes
     * its label into genderbtn, whose text the empty-gender check reads and which is sent as
     * gender at sign-up.
     */
    public void ShowGenderDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.UserDialog);
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pick_gender, null);

        dialog.setView(view);
        dialog.setCancelable(true);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float deviceWidth = dm.widthPixels;
        int width = (int) (deviceWidth * 0.85);
        final AlertDialog alertDialog = dialog.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setLayout(width,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView male = (TextView) view.findViewById(R.id.male);
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderbtn.setText("Male");
                alertDialog.dismiss();
            }
        });
        TextView female = (TextView) view.findViewById(R.id.female);
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderbtn.setText("Female");
                alertDialog.dismiss();
            }
        });

        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * monthOfYear is zero-based, hence the + 1: day 5 of month index 0 shows as "5/1/" followed by
     * the year. This day/month/year text is sent as dob unchanged.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        dob_btn.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
    }

    /**
     * init must be called before show, since onCreateDialog hands the stored listener to
     * DatePickerDialog.
     */
    public static class DatePickerFragment extends DialogFragment {

        DatePickerDialog.OnDateSetListener listener;
        Context context;

        public void init(Context context, DatePickerDialog.OnDateSetListener listener) {
            this.listener = listener;
            this.context = context;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Default to today's date 13 years back; later years are not selectable
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            year = year - 13;
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // c is moved to 31 December of that year only to give setMaxDate its limit. With
            // current year Y, the picker opens on today's month and day in Y-13 and allows nothing
            // after the last day of Y-13.
            c.set(year, Calendar.DECEMBER, 31);

            // Create a new instance of DatePickerDialog and return it


            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, listener, year, month, day);
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());

            return datePickerDialog;
        }
    }


    // IMAGE SECTION
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Every result first goes to callbackManager so a Facebook login can complete; then the
        // request and result codes select gallery, camera or crop handling.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        AppLogger.logE("requestCode", requestCode + "");
        AppLogger.logE("resultCode", resultCode + "");
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_FROM_GALLERY) {
            try {
                // A fresh destination file is made for each gallery pick. UCrop writes the cropped
                // copy there, and fileUri then points to it for sign-up.
                File photoFile = createImageFile();
                fileUri = Uri.fromFile(photoFile);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The picked content URI is turned into a file path by reading the MediaStore DATA
            // column of its first row.
            Uri selectedImageUri = data.getData();
            String[] projection = {MediaStore.Images.Media.DATA};
            CursorLoader cursorLoader = new CursorLoader(
                    context,
                    selectedImageUri, projection, null, null, null);
            Cursor cursor = cursorLoader.loadInBackground();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String selectedImagePath = cursor.getString(column_index);
            cursor.close();

            float reductionRatio = 1.0f;
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(selectedImagePath, options);

            while (options.outWidth / reductionRatio / 2.2 >= 65 && options.outHeight / reductionRatio / 2.2 >= 65) {
                reductionRatio = (float) (reductionRatio * 2.5);
            }
            options.inSampleSize = (int) reductionRatio;
            options.inJustDecodeBounds = false;

            try {
                // Starts a square crop limited to 300x300, with the picked image as source and
                // fileUri as output; its result returns with UCrop.REQUEST_CROP.
                UCrop.of(selectedImageUri, fileUri).withAspectRatio(1, 1).withMaxResultSize(300, 300).start(getActivity());
            } catch (NullPointerException ex) {
                Toast.makeText(context, "Some Error Occured", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
            // The camera wrote to fileUri, so the crop below uses it as both source and output,
            // overwriting the photo in place.
            file_path = fileUri.getPath();

            float reductionRatio = 1.0f;
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file_path, options);

            while (options.outWidth / reductionRatio / 2.2 >= 65 && options.outHeight / reductionRatio / 2.2 >= 65) {
                reductionRatio = (float) (reductionRatio * 2.5);
            }
            options.inSampleSize = (int) reductionRatio;
            options.inJustDecodeBounds = false;

            try {
                UCrop.of(fileUri, fileUri).withAspectRatio(1, 1).withMaxResultSize(300, 300).start(getActivity());
            } catch (NullPointerException ex) {
                Toast.makeText(context, "Some Error Occured", Toast.LENGTH_LONG).show();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // Shows the cropped image and keeps its URI string in imageUrl, which is sent as
            // fb_image at sign-up.
            final Uri resultUri = UCrop.getOutput(data);
            image_user.setImageURI(resultUri);
            imageUrl = resultUri.toString();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
        }
    }
    /**
     * Absolute path of the saved Facebook picture, empty until SaveImage or the SetUpUI target has
     * written the file; it is the upload file for both the Facebook login and the Facebook
     * sign-up.
     */
    String fbimagepath="";
    /**
     * Sends the Facebook id, name and e-mail with the saved picture as a multipart request. On
     * code "200", a payload new_user of "0" marks an existing account: its data are stored with
     * the Facebook login type and MainActivity replaces the task. A new user or a non-200 reply
     * instead gets name and e-mail copied into the form to finish sign-up here.
     */
    public void FacebookLoginAuthentication(Context context, final HashMap<String, String> params) {

        progress_bar.setIndeterminate(true);
        progress_bar.setVisibility(View.VISIBLE);
        MultipartRequest facebookLoginRequest = new MultipartRequest("https://app.rewards-backend.example/api_version_2/api/login_facebook", "image",
                fbimagepath, params,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.hideProgressDialog();
                        if (response != null) {
                            progress_bar.setVisibility(View.GONE);
                            try {
                                JSONObject object = new JSONObject(response);
                                String result = object.getString("response");
                                AppLogger.logE("REPONCE register ", result);
                                JSONObject resultobj = new JSONObject(result);
                                if (resultobj.getString("Code").equals("200")) {
                                    JSONObject payload = new JSONObject(resultobj.getString("Payload"));
                                    if (payload.getString("new_user").equals("0")) {
                                        storeDataToPreferences(payload, getString(R.string.facebookLoginType));
                                        startActivity(new Intent(context,
                                                MainActivity.class).setFlags(
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                        | Intent.FLAG_ACTIVITY_NEW_TASK)
                                        );
                                    } else {
                                        name_et.setText(str_name);
                                        email_et.setText(str_emailid);
                                    }
                                } else {
                                    SQToast.getInstance().showShortToast(resultobj.getString("Message"), context);
                                    name_et.setText(str_name);
                                    email_et.setText(str_emailid);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_bar.setVisibility(View.GONE);
                SQToast.getInstance().showShortToast("Please try again", context);
            }
        });
        // A timeout of 600000 ms, ten minutes per attempt, gives the image upload time to finish;
        // retries and backoff keep Volley's defaults.
        facebookLoginRequest.setRetryPolicy(new DefaultRetryPolicy(
                600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance(context).addToRequestQueue(facebookLoginRequest);
    }

    /**
     * Each getString throws when its key is missing, and keys are written in order, so a partial
     * payload can leave some fields stored. The login type is written last, only after all others
     * succeeded. Every caller catches the exception.
     */
    private void storeDataToPreferences(JSONObject object, String LoginType) throws Exception {
        AppPreferences.setUserId(context, object.getString("user_id"));
        AppPreferences.setNickName(context, object.getString("name"));
        AppPreferences.setEmail(context, object.getString("email"));
        AppPreferences.setMobileNo(context, object.getString("mobile"));
        AppPreferences.setUserImage(context, object.getString("image"));
        AppPreferences.setLoginType(context, LoginType);
    }
    /**
     * Does nothing without a connection. Otherwise it sends the form fields and the file at
     * filePath under fileKey as a multipart POST, and shows a progress dialog until either
     * listener hides it. On code "200" it stores the payload with the normal login type when fb_id
     * is "0" and the Facebook type otherwise, then opens MainActivity as a fresh task.
     */
    public void invokeRegistrationRequest(Context context, String email, String mobnumber, String dob, String gender, final String fileKey, String filePath, String name, final String fb_id, String fb_image, String password) {
        AppLogger.logW("DANGER", "Called load history");
        if (Helper.checkInternetConnection(context)) {
            HashMap<String, String> data = new HashMap<>();
            data.put("email", email);
            data.put("mobile", mobnumber);
            data.put("dob", dob);
            data.put("gender", gender);
            data.put("password", password);
            data.put("name", name);
            data.put("fb_id", fb_id);
            Log.d("", "filePath " + filePath);

            MultipartRequest registerRequest = new MultipartRequest("https://app.rewards-backend.example/api_version_2/api/register", fileKey, filePath, data,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            AppUtils.hideProgressDialog();
                            AppLogger.logW("DANGER", response);
                            try {
                                JSONObject object = new JSONObject(response);
                                String result = object.getString("response");
                                JSONObject resultobj = new JSONObject(result);
                                if (resultobj.getString("Code").equals("200")) {
                                    JSONObject payload = new JSONObject(resultobj.getString("Payload"));
                                    if (fb_id.equals("0")) {
                                        storeDataToPreferences(payload, getString(R.string.normalLoginType));
                                    } else {
                                        storeDataToPreferences(payload, getString(R.string.facebookLoginType));
                                    }
                                    startActivity(new Intent(context,
                                            MainActivity.class).setFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK)
                                    );
                                } else {
                                    SQToast.getInstance().showShortToast(resultobj.getString("Message"), context);
                                }
                            } catch (Exception e) {
                                // Any parse failure, including a missing key in the payload, ends
                                // here with a generic message.
                                SQToast.getInstance().showShortToast("Server Error", context);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Server Error", context);
                }
            });
            AppUtils.showProgressDialog("Please wait...", context);
            registerRequest.setRetryPolicy(new DefaultRetryPolicy(
                    600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            AppController.getInstance(context).addToRequestQueue(registerRequest);
        }
    }


}
