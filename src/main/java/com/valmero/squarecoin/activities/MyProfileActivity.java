/*
 * Shows the signed-in user's profile and lets the user edit it. invokeGetProfileRequest loads the
 * data and passes it through parseJsonData to setUpValues. setUpValues stores the payload, fills
 * the header and last-outlet card, and draws a five-bar visit chart through setUpGraph and
 * setUpView. Editing goes through openEditDialog, where an optional photo is taken or picked,
 * cropped square by UCrop in onActivityResult and flagged in isprofileimgchanged, so
 * invokeUpdateProfile sends either a multipart upload or a plain form post. A successful update
 * saves the new values to preferences and sends a local REFRESH broadcast, which this activity's
 * own receiver answers by reloading the profile after 1.5 s.
 */
package com.valmero.squarecoin.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.valmero.squarecoin.networking.dao.MyProfilePayload;
import com.valmero.squarecoin.networking.request.BaseRequest;
import com.valmero.squarecoin.networking.request.MultipartRequest;
import com.valmero.squarecoin.utils.AppController;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.AppPreferences;
import com.valmero.squarecoin.utils.AppUtils;
import com.valmero.squarecoin.utils.Helper;
import com.valmero.squarecoin.utils.SQToast;
import com.valmero.squarecoins.R;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Views are looked up once in onCreate. The edit dialog, the image pickers and the update call
 * share state through profilePayload, fileUri, image_user, dob_btn and isprofileimgchanged.
 */
public class MyProfileActivity extends AppCompatActivity {
    private View no_internet;
    private TextView try_again;
    private RelativeLayout p_view;
    private Typeface face;
    private TextView name_user;
    private TextView email_user;
    private TextView just_arrive;
    private TextView time_user;
    private TextView place_name;
    private TextView address_place;
    private TextView point_user;
    private ImageView place_image;
    private ImageView user_img;
    private ImageView edit_img;
    private FrameLayout frame_top;
    private LinearLayout graph_view;
    /**
     * Last payload shown by setUpValues. openEditDialog prefills its fields from it without a null
     * check, which is why the edit icon only gets its click listener once a payload has been set.
     */
    private MyProfilePayload profilePayload;
    /**
     * Kept as a field rather than a local so DatePickerFragment can write the chosen date into it
     * through its host activity.
     */
    private Button dob_btn;
    /**
     * Request codes that onActivityResult uses to tell a camera shot from a gallery pick; UCrop's
     * crop result arrives under its own REQUEST_CROP code.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLERY = 2;
    private int main_result_code = 0;
    private String file_path;
    /**
     * Target file for the camera shot and for the UCrop output; invokeUpdateProfile uploads its
     * path, so it must point at the cropped image by the time the update runs.
     */
    private Uri fileUri;
    /**
     * Photo preview inside the edit dialog, assigned only when openEditDialog runs;
     * onActivityResult and parseServerResponse draw into it afterwards.
     */
    private ImageView image_user;
    /**
     * One bar view per outlet category, in the order of categories 1 to 5 used by setUpGraph.
     */
    private View res_bar;
    private View cafe_bar;
    private View rs_bar;
    private View saloon_bar;
    private View pub_bar;

    /**
     * Action of the local broadcast that parseServerResponse sends and refreshReceiver listens
     * for.
     */
    public static final String FILTER_PROFILE = "PROFILE_FILTER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is built and unregistered in onDestroy, so the receiver
        // stays active for the whole life of the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(FILTER_PROFILE));
        face = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
        setContentView(R.layout.activity_my_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back_arrow);
        getSupportActionBar().setTitle(Helper.setTextWithFont("My Profile", face));
        p_view = (RelativeLayout) findViewById(R.id.p_view);
        no_internet = findViewById(R.id.no_internet);
        // Both the content and the offline view start hidden; invokeGetProfileRequest decides
        // which one to show.
        no_internet.setVisibility(View.GONE);
        p_view.setVisibility(View.GONE);
        graph_view = (LinearLayout) findViewById(R.id.graph_view);
        frame_top = (FrameLayout) findViewById(R.id.frame_top);
        try_again = (TextView) findViewById(R.id.try_again);
        name_user = (TextView) findViewById(R.id.name_user);
        email_user = (TextView) findViewById(R.id.email_user);
        just_arrive = (TextView) findViewById(R.id.just_arrive);
        time_user = (TextView) findViewById(R.id.time_user);
        place_name = (TextView) findViewById(R.id.place_name);
        address_place = (TextView) findViewById(R.id.address_place);
        point_user = (TextView) findViewById(R.id.point_user);
        try_again.setTypeface(face);
        name_user.setTypeface(face);
        email_user.setTypeface(face);
        just_arrive.setTypeface(face);
        time_user.setTypeface(face);
        place_name.setTypeface(face);
        address_place.setTypeface(face);
        point_user.setTypeface(face);
        place_image = (ImageView) findViewById(R.id.place_image);
        user_img = (ImageView) findViewById(R.id.user_img);
        edit_img = (ImageView) findViewById(R.id.edit_img);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        // The top frame keeps a 2.5 to 1 shape; for example, a 1080 px wide screen gives a 432 px
        // tall header.
        int h = (int) (w / 2.5f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        frame_top.setLayoutParams(params);
        // The chart stays hidden until setUpGraph receives five values to plot.
        graph_view.setVisibility(View.GONE);
        res_bar = findViewById(R.id.res_bar);
        cafe_bar = findViewById(R.id.cafe_bar);
        rs_bar = findViewById(R.id.rs_bar);
        saloon_bar = findViewById(R.id.saloon_bar);
        pub_bar = findViewById(R.id.pub_bar);
        try {
            // A default file is prepared up front so fileUri has a path when the update button
            // reads it, even if no new photo was chosen. If creating it throws, fileUri stays
            // null.
            fileUri = Uri.fromFile(createImageFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeGetProfileRequest();
            }
        });
        // First load; the try-again text repeats the same call.
        invokeGetProfileRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar back arrow behaves like the system back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the stored user id to the graph endpoint. The content view is shown as soon as the
     * request is sent, and every failure callback swaps it for the offline view. Without a
     * connection nothing is sent and only the offline view appears.
     */
    private void invokeGetProfileRequest() {
        AppLogger.logW("DANGER", "Called load profile");
        if (Helper.checkInternetConnection(this)) {
            HashMap<String, String> data = new HashMap<>();
            AppLogger.logW("userId:- ", AppPreferences.getUserId(this));
            data.put("userId", AppPreferences.getUserId(this));
            BaseRequest profileRequest = new BaseRequest(this, "https://app.rewards.example/api_version_2/api/graph", data,
                    BaseRequest.HIGH_PRIORITY, new BaseRequest.BaseRequestListener() {
                @Override
                public void onTaskFinished(String responseModel) {
                    // The progress dialog is hidden before parsing, so a parsing failure still
                    // leaves the screen usable, with the catch below switching to the offline
                    // view.
                    AppUtils.hideProgressDialog();
                    try {
                        parseJsonData(responseModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception from parsing or from filling the views lands here and
                        // shows the same state as a failed request.
                        p_view.setVisibility(View.GONE);
                        no_internet.setVisibility(View.VISIBLE);
                        SQToast.getInstance().showShortToast("Server Error", MyProfileActivity.this);
                    }
                }

                @Override
                public void onTaskFailed() {
                    p_view.setVisibility(View.GONE);
                    no_internet.setVisibility(View.VISIBLE);
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Please try again", MyProfileActivity.this);
                }

                @Override
                public void onResponseError() {
                    p_view.setVisibility(View.GONE);
                    no_internet.setVisibility(View.VISIBLE);
                    AppUtils.hideProgressDialog();
                    SQToast.getInstance().showShortToast("Server Error", MyProfileActivity.this);
                }
            });
            // The request is queued before the progress dialog appears; each callback hides that
            // dialog again.
            profileRequest.invokeRequest();
            AppUtils.showProgressDialog("Please wait...", this);
            p_view.setVisibility(View.VISIBLE);
            no_internet.setVisibility(View.GONE);
        } else {
            p_view.setVisibility(View.GONE);
            no_internet.setVisibility(View.VISIBLE);
        }
    }

    private void parseJsonData(String jsonResponse) throws Exception {
        // Expects a root object whose response member holds Payload, Message, Status and Code. A
        // missing member throws, and the caller turns that into the Server Error state.
        JSONObject response = new JSONObject(jsonResponse).getJSONObject("response");
        JSONObject Payload = response.getJSONObject("Payload");
        String message = response.getString("Message");
        boolean status = response.getBoolean("Status");
        int Code = response.getInt("Code");
        // The payload is mapped with Gson before the status is checked, so an unusable Payload
        // fails the whole response even when Status is false. This local shadows the field;
        // setUpValues stores it.
        MyProfilePayload profilePayload = new Gson().fromJson(Payload.toString(), MyProfilePayload.class);
        // Only Status true together with Code 200 counts as success. Otherwise the server's
        // Message is shown and the screen keeps its previous values.
        if (status && Code == 200) {
            //valid data
            setUpValues(profilePayload);
        } else { //show error message
            SQToast.getInstance().showShortToast(message, this);
        }
    }

    /**
     * Fills the header, outlet card and visit chart from a payload and arms the edit icon. A null
     * payload only shows a retry toast and leaves the stored payload unchanged.
     */
    private void setUpValues(MyProfilePayload profilePayload) {
        if (profilePayload != null) {
            //valid data
            this.profilePayload = profilePayload;
            name_user.setText(profilePayload.user_details.name);
            // The nickname in preferences is refreshed on every load, not only after an edit.
            AppPreferences.setNickName(this, profilePayload.user_details.name);
            email_user.setText(profilePayload.user_details.email);
            // A suggested value of 0 labels the outlet card Just Arrived and any other value
            // labels it Suggested. The outlet fields shown are the same in both cases.
            if (profilePayload.suggested == 0) {
                just_arrive.setText("Just Arrived");
                place_name.setText(profilePayload.outlet_details.outlet_name);
                address_place.setText(profilePayload.outlet_details.address);
                point_user.setText(profilePayload.user_details.coins);
                time_user.setText(profilePayload.outlet_details.time);
            } else {
                just_arrive.setText("Suggested");
                place_name.setText(profilePayload.outlet_details.outlet_name);
                address_place.setText(profilePayload.outlet_details.address);
                point_user.setText(profilePayload.user_details.coins);
                time_user.setText(profilePayload.outlet_details.time);
            }
            try {
                // Failures here are swallowed; Picasso's error placeholder covers a failed
                // download.
                Picasso.with(this).load(profilePayload.outlet_details.outlet_logo).placeholder(R.mipmap.placeholder).error(R.mipmap.placeholder).fit().into(place_image);
            } catch (Exception e) {
            }

            try {
          /* Set user image */
                if (AppPreferences.getLoginType(this).equals(getString(R.string.facebookLoginType))) {
                    Picasso.with(this).load(AppPreferences.getFacebookUserImage(this)).placeholder(R.mipmap.placeholder).error(R.mipmap.placeholder).fit().into(user_img);
                } else {
                    Picasso.with(this).load(AppPreferences.getUserImage(this)).placeholder(R.mipmap.placeholder).error(R.mipmap.placeholder).fit().into(user_img);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            /* collect data for graph */
            ArrayList<Integer> integers = new ArrayList<>(5);
            // One slot per category, preset to zero so a category the server does not report gets
            // an empty bar.
            integers.add(0);
            integers.add(0);
            integers.add(0);
            integers.add(0);
            integers.add(0);
            if (profilePayload.visits != null) {
                for (int j = 0; j < profilePayload.visits.size(); j++) {
                    // The id is turned into text first so the comparison works whatever type the
                    // payload gives it. Ids 1 to 5 map to slots 0 to 4, any other id is skipped,
                    // and a later entry with the same id replaces an earlier one. For example,
                    // visits {id 2, 7} and {id 9, 3} give 0, 7, 0, 0, 0.
                    if (("" + profilePayload.visits.get(j).outlet_category_id).equals("1")) {
                        integers.set(0, Integer.valueOf(profilePayload.visits.get(j).outlet_visit));
                    } else if (("" + profilePayload.visits.get(j).outlet_category_id).equals("2")) {
                        integers.set(1, Integer.valueOf(profilePayload.visits.get(j).outlet_visit));
                    } else if (("" + profilePayload.visits.get(j).outlet_category_id).equals("3")) {
                        integers.set(2, Integer.valueOf(profilePayload.visits.get(j).outlet_visit));
                    } else if (("" + profilePayload.visits.get(j).outlet_category_id).equals("4")) {
                        integers.set(3, Integer.valueOf(profilePayload.visits.get(j).outlet_visit));
                    } else if (("" + profilePayload.visits.get(j).outlet_category_id).equals("5")) {
                        integers.set(4, Integer.valueOf(profilePayload.visits.get(j).outlet_visit));
                    }
                }
            }
            if (integers.size() == 0) {
                integers.set(0, 0);
                integers.set(1, 0);
                integers.set(2, 0);
                integers.set(3, 0);
                integers.set(4, 0);
            }
            // The list holds exactly five entries here, so setUpGraph takes its plotting branch.
            setUpGraph(integers);
            // Attached only after a payload exists, because openEditDialog reads profilePayload
            // directly.
            edit_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.logE("edit_img", "OnClickListener");
                    openEditDialog();
                }
            });
        } else {
            SQToast.getInstance().showShortToast("Please try again..!", this);
        }
    }

    /**
     * Builds the non-cancelable edit dialog and prefills it from profilePayload. The date and
     * gender pickers write into their own buttons, the photo area opens the source chooser, and
     * update validates the form before calling invokeUpdateProfile.
     */
    private void openEditDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.edit_profile_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setInverseBackgroundForced(true);
        final AlertDialog editDialog = builder.create();
        // Transparent window background and no dimming, so only the layout's own shape shows over
        // the profile.
        editDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        editDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        editDialog.show();
        // Stored in a field so onActivityResult and parseServerResponse can later put the cropped
        // or uploaded picture into this same preview.
        image_user = (ImageView) view.findViewById(R.id.image_user);
        try {
            // An empty stored image path is skipped, leaving the layout's default picture.
            if (!AppPreferences.getUserImage(this).equals("")) {
                Picasso.with(this).load(AppPreferences.getUserImage(this)).into(image_user);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        final EditText nameEt = (EditText) view.findViewById(R.id.name_et);
        final EditText emailEt = (EditText) view.findViewById(R.id.email_et);
        final EditText mobnumber = (EditText) view.findViewById(R.id.mobnumber_et);
        dob_btn = (Button) view.findViewById(R.id.dob_btn);
        final Button gender_btn = (Button) view.findViewById(R.id.genderbtn);
        final Button update_profile = (Button) view.findViewById(R.id.update_profile);

        nameEt.setText(profilePayload.user_details.name);
        emailEt.setText(profilePayload.user_details.email);
        mobnumber.setText(profilePayload.user_details.mobile);
        dob_btn.setText(profilePayload.user_details.dob);
        gender_btn.setText(profilePayload.user_details.gender);
        nameEt.setTypeface(face);
        emailEt.setTypeface(face);
        // Email is shown but cannot be edited, so the email checks below only fail if the stored
        // email is empty or malformed.
        emailEt.setEnabled(false);
        mobnumber.setTypeface(face);
        dob_btn.setTypeface(face);
        gender_btn.setTypeface(face);
        update_profile.setTypeface(face);

        dob_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment writes the picked date into dob_btn, which the validation below
                // reads as plain text.
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        gender_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog(MyProfileActivity.this, gender_btn);
            }
        });
        update_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is reported. A phone number
                // shorter than 10 characters is rejected: 9 digits fail, 10 or more pass.
                if (!Helper.checkInternetConnection(MyProfileActivity.this)) {
                    //error
                    SQToast.getInstance().showShortToast("No internet connection", MyProfileActivity.this);
                } else if (nameEt.getText().toString().isEmpty()) {
                    //error
                    SQToast.getInstance().showShortToast("Please enter Name", MyProfileActivity.this);
                } else if (emailEt.getText().toString().isEmpty()) {
                    //error
                    SQToast.getInstance().showShortToast("Please enter email address", MyProfileActivity.this);
                } else if (!Helper.isEmailValid(emailEt.getText().toString())) {
                    //error
                    SQToast.getInstance().showShortToast("Please enter valid email address", MyProfileActivity.this);
                } else if (mobnumber.getText().toString().isEmpty()) {
                    //error
                    SQToast.getInstance().showShortToast("Please enter Phone number", MyProfileActivity.this);
                } else if (mobnumber.getText().length() < 10) {
                    //error
                    SQToast.getInstance().showShortToast("Please enter valid Phone number", MyProfileActivity.this);
                } else if (dob_btn.getText().toString().isEmpty()) {
                    //error
                    SQToast.getInstance().showShortToast("Please choose Date of birth", MyProfileActivity.this);
                } else if (gender_btn.getText().toString().isEmpty()) {
                    //error
                    SQToast.getInstance().showShortToast("Please choose Gender", MyProfileActivity.this);
                } else if (gender_btn.getText().toString().isEmpty()) {
                    //error
                    SQToast.getInstance().showShortToast("Please enter Password", MyProfileActivity.this);
                } else {
                    // The image key and fileUri's path are passed every time; invokeUpdateProfile
                    // only uses them when a cropped photo has been set.
                    invokeUpdateProfile(MyProfileActivity.this, nameEt.getText().toString(), emailEt.getText().toString(), mobnumber.getText().toString(),
                            dob_btn.getText().toString(), gender_btn.getText().toString(), "image", fileUri.getPath(), editDialog);
                }
            }
        });
        RelativeLayout change_pic = (RelativeLayout) view.findViewById(R.id.change_pic);
        change_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.logW("DANGER", "Change Pic");
                // Opens the camera or gallery chooser; the chosen image comes back through
                // onActivityResult.
                pickImageFromGallery();

            }
        });
        ImageView cancel_btn = (ImageView) view.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    /**
     * Resolves a content Uri to a file path by reading the DATA column of the first row. The
     * cursor is closed in finally whether the lookup returns or throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void pickImageFromGallery() {
        // Chooser for the photo source, sized to 85% of the screen width, for example 918 px on a
        // 1080 px wide screen.
        final Dialog dialog = new Dialog(this, R.style.UserDialog);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pick_image);
        // This later call overrides the earlier setCancelable(true), so only the Cancel text or a
        // choice closes the chooser.
        dialog.setCancelable(false);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = (int) (metrics.widthPixels * 0.85);
        dialog.getWindow().setLayout(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView camera = (TextView) dialog.findViewById(R.id.camera);
        TextView gallery = (TextView) dialog.findViewById(R.id.gallery);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gallery result carries the picked content Uri; the crop destination file is
                // created later in onActivityResult.
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, PICK_FROM_GALLERY);
                dialog.dismiss();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();

                }
                // Continue only if the File was successfully created
                fileUri = Uri.fromFile(photoFile);
                Intent takePictureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera starts only when a file exists and some app can handle the capture
                // intent; otherwise the chooser just closes.
                if (photoFile != null
                        && takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    takePictureIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent,
                            PICK_FROM_CAMERA);

                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns a jpg inside a SquareCoins folder in external storage, named by the current time in
     * whole seconds; for example, 12345678 ms gives 12345.jpg. mkdirs creates the folder when it
     * is absent and its result is ignored. Only the File object is built here.
     */
    private File createImageFile() throws IOException {


        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/SquareCoins");
        myDir.mkdirs();
        return new File(myDir, System.currentTimeMillis() / 1000 + ".jpg");
    }

    /**
     * Scales five visit counts so the largest becomes a 200 px bar, then passes each bar to
     * setUpView with its category number. A list that is null or not exactly five long hides the
     * chart instead.
     */
    private void setUpGraph(ArrayList<Integer> dataPoints) {
        if (dataPoints != null && dataPoints.size() == 5) {
            // The copy keeps category order, because the sort below reorders the caller's list in
            // place to bring the maximum to the end.
            ArrayList<Integer> categoryPoints = (ArrayList<Integer>) dataPoints.clone();
            Collections.sort(dataPoints);
            int max = (dataPoints.get(dataPoints.size() - 1));
            AppLogger.logW("DANGER", "Max Points :: " + max);
            //init dy: scale so the highest bar is 200 px
            float x = (float) 200 / (max);
            int val1 = (int) (categoryPoints.get(0) * x);
            int val2 = (int) (categoryPoints.get(1) * x);
            int val3 = (int) (categoryPoints.get(2) * x);
            int val4 = (int) (categoryPoints.get(3) * x);
            int val5 = (int) (categoryPoints.get(4) * x);
            //setup up the view
            setUpView(res_bar, 1, categoryPoints.get(0), val1);
            setUpView(cafe_bar, 2, categoryPoints.get(1), val2);
            setUpView(rs_bar, 3, categoryPoints.get(2), val3);
            setUpView(saloon_bar, 4, categoryPoints.get(3), val4);
            setUpView(pub_bar, 5, categoryPoints.get(4), val5);
            graph_view.setVisibility(View.VISIBLE);
        } else {
            AppLogger.logE("DANGER", "Not able to plot graph >> wrong data != 5 items");
            graph_view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a Male, Female or cancel picker at 85% of the screen width and writes the choice into
     * the given button, which the update validation then reads.
     */
    public void showGenderDialog(Context context, final Button genderbtn) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.UserDialog);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.pick_gender, null);
        dialog.setView(view);
        dialog.setCancelable(true);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = (int) (metrics.widthPixels * 0.85);
        final AlertDialog d = dialog.create();
        d.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setLayout(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView male = (TextView) view.findViewById(R.id.male);
        male.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                genderbtn.setText("Male");
                d.dismiss();

            }
        });
        TextView female = (TextView) view.findViewById(R.id.female);
        female.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                genderbtn.setText("Female");
                d.dismiss();
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Draws one bar. A zero count gives a 5 px base line plus the empty-state block with the
     * colored category icon; any other count gives a line dy px tall with the count shown. type
     * picks the category colors and icons, 1 to 5.
     */
    private void setUpView(View barView, int type, int points, int dy) {
        RelativeLayout no_value_res = (RelativeLayout) barView.findViewById(R.id.no_value_res);
        ImageView res_visible_img = (ImageView) barView.findViewById(R.id.res_visible_img);
        TextView points_rest = (TextView) barView.findViewById(R.id.points_rest);
        View line_rest = barView.findViewById(R.id.line_rest);
        /* Set up line */
        if (points == 0) {
            // A fixed 5 px strip keeps a visible baseline for a category with no visits.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            line_rest.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dy);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            line_rest.setLayoutParams(params);
        }

        // Every bar gets its category color, whether it is empty or filled.
        line_rest.setBackgroundResource(getBgAccordingToType(type));
        /* Now set up image */
        ImageView im_res = (ImageView) barView.findViewById(R.id.im_res);
        if (points == 0) {
            no_value_res.setVisibility(View.VISIBLE);
            res_visible_img.setVisibility(View.GONE);
            points_rest.setVisibility(View.GONE);
            im_res.setImageResource(getImageAccordingToType(type));
            points_rest.setText("" + points);
        } else {
            no_value_res.setVisibility(View.GONE);
            // The white icon goes inside the bar only when the bar is at least 60 px tall; a 40 px
            // bar shows just its count.
            if (dy >= 60) {
                res_visible_img.setVisibility(View.VISIBLE);
                res_visible_img.setImageResource(getImageWhiteAccordingToType(type));
            }
            points_rest.setVisibility(View.VISIBLE);
            points_rest.setText("" + points);
        }
    }

    /**
     * Maps categories 1 to 5 to their bar background; any other type yields 0.
     */
    private int getBgAccordingToType(int type) {
        int drawable = 0;
        switch (type) {
            case 1:
                drawable = R.drawable.rest_h;
                break;
            case 2:
                drawable = R.drawable.cafe_h;
                break;
            case 3:
                drawable = R.drawable.rs_h;
                break;
            case 4:
                drawable = R.drawable.saloon_h;
                break;
            case 5:
                drawable = R.drawable.pub_h;
                break;
        }
        return drawable;
    }

    /**
     * Colored category icon for the empty-state block; types outside 1 to 5 yield 0.
     */
    private int getImageAccordingToType(int type) {
        int drawable = 0;
        switch (type) {
            case 1:
                drawable = R.mipmap.restaurant;
                break;
            case 2:
                drawable = R.mipmap.cafe;
                break;
            case 3:
                drawable = R.mipmap.retailstore;
                break;
            case 4:
                drawable = R.mipmap.saloon_spa;
                break;
            case 5:
                drawable = R.mipmap.pub;
                break;
        }
        return drawable;
    }

    /**
     * White icon variant drawn on top of a filled bar, using the same 1 to 5 mapping.
     */
    private int getImageWhiteAccordingToType(int type) {
        int drawable = 0;
        switch (type) {
            case 1:
                drawable = R.mipmap.restaurant_n;
                break;
            case 2:
                drawable = R.mipmap.cafe_n;
                break;
            case 3:
                drawable = R.mipmap.retailstore_n;
                break;
            case 4:
                drawable = R.mipmap.saloon_spa_n;
                break;
            case 5:
                drawable = R.mipmap.pub_n;
                break;
        }
        return drawable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logE("requestCode", requestCode + "");
        AppLogger.logE("resultCode", resultCode + "");

        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_FROM_GALLERY) {
                try {
                    // A fresh file becomes the crop destination, so fileUri ends up pointing at
                    // the cropped gallery image.
                    fileUri = Uri.fromFile(createImageFile());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The chosen image's file path is read from the DATA column of the media store row
                // for the returned Uri.
                Uri selectedImageUri = data.getData();
                String[] projection = {MediaStore.MediaColumns.DATA};
                CursorLoader cursorLoader = new CursorLoader(this,
                        selectedImageUri, projection, null, null, null);
                Cursor cursor = cursorLoader.loadInBackground();
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                String selectedImagePath = cursor.getString(column_index);
                cursor.close();

                BitmapFactory.Options options;
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, options);
                final int REQUIRED_SIZE = 65;
                float scale = 1;
                while (options.outWidth / scale / 2.2 >= REQUIRED_SIZE
                        && options.outHeight / scale / 2.2 >= REQUIRED_SIZE) {
                    scale = (float) (scale * 2.5);
                }
                options.inSampleSize = (int) scale;
                options.inJustDecodeBounds = false;

                try {
                    // The original content Uri, not the looked-up path, is used as the crop
                    // source.
                    UCrop.of(selectedImageUri, fileUri)
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(300, 300)
                            .start(MyProfileActivity.this);
                } catch (NullPointerException e) {
                    Toast.makeText(this, "Some Error Occured", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == PICK_FROM_CAMERA) {
                // The camera wrote its photo to fileUri, which was set when the capture was
                // launched.
                file_path = fileUri.getPath();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file_path, options);

                final int REQUIRED_SIZE = 65;

                float scale = 1;
                while (options.outWidth / scale / 2.2 >= REQUIRED_SIZE
                        && options.outHeight / scale / 2.2 >= REQUIRED_SIZE) {
                    scale = (float) (scale * 2.5);
                }

                options.inSampleSize = (int) scale;
                options.inJustDecodeBounds = false;

                try {
                    // Source and destination are the same file, so the crop replaces the camera
                    // photo in place.
                    UCrop.of(fileUri, fileUri)
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(300, 300)
                            .start(MyProfileActivity.this);
                } catch (NullPointerException e) {
                    Toast.makeText(this, "Some Error Occured", Toast.LENGTH_LONG).show();
                }
                Log.d("selectedPath1 : ", file_path);

            } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                AppLogger.logE("Result", resultUri.toString());
                image_user.setImageURI(resultUri);
                // This flag makes invokeUpdateProfile choose the multipart upload.
                isprofileimgchanged = true;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
            Toast.makeText(this, "Some Error Occured", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Set after a successful crop and never reset here, so later updates from the same activity
     * also go multipart.
     */
    boolean isprofileimgchanged = false;

    /**
     * Sends the edited fields, keyed userId, email, mobile, dob, gender and name, to the
     * profile_edit endpoint. With a new photo it builds a multipart request that adds the file at
     * filePath under fileKey; otherwise it sends a plain request. Both are queued through
     * AppController, and without a connection only the offline view is shown.
     */
    public void invokeUpdateProfile(final Context context, String Name, String email,
                                    String mobnumber, String dob, String gender, String fileKey, final String filePath, final AlertDialog editDialog) {

        AppLogger.logW("DANGER", " userid " + AppPreferences.getUserId(context));
        if (Helper.checkInternetConnection(context)) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("userId", AppPreferences.getUserId(context));
            data.put("email", email);
            data.put("mobile", mobnumber);
            data.put("dob", dob);
            data.put("gender", gender);
            data.put("name", Name);
            Log.d("", "data " + data);

            AppUtils.showProgressDialog("Please wait...", context);

            // Only the offline view is toggled here; the content view keeps its current state.
            no_internet.setVisibility(View.GONE);
            Log.d("", "filePath " + filePath);

            if (isprofileimgchanged) {
                MultipartRequest updateRequest = new MultipartRequest("https://app.rewards.example/api_version_2/api/profile_edit",
                        fileKey, filePath, data, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.hideProgressDialog();
                        AppLogger.logW("Update Respose ", response);
                        try {
                            // Dismissed before parsing, so a malformed reply leaves the dialog
                            // closed and only shows Server Error.
                            editDialog.dismiss();
                            parseServerResponse(response);
                        } catch (Exception e) {
                            SQToast.getInstance().showShortToast("Server Error", context);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //fail
                        no_internet.setVisibility(View.VISIBLE);
                        AppUtils.hideProgressDialog();
                        SQToast.getInstance().showShortToast("Server Error", context);
                    }
                });
                // 600000 ms gives the upload ten minutes per attempt, with Volley's default retry
                // count and backoff.
                updateRequest.setRetryPolicy(new DefaultRetryPolicy(
                        600000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance(context).addToRequestQueue(updateRequest);
            } else {
                BaseRequest updateRequest = new BaseRequest(this, "https://app.rewards.example/api_version_2/api/profile_edit", data,
                        BaseRequest.HIGH_PRIORITY, new BaseRequest.BaseRequestListener() {
                    @Override
                    public void onTaskFinished(String responseModel) {
                        AppUtils.hideProgressDialog();
                        Log.d("", "responseModel " + responseModel);
                        AppLogger.logW("Update Respose ", responseModel);
                        try {
                            // Same order as the multipart path: the dialog closes first, then the
                            // reply is parsed.
                            editDialog.dismiss();
                            parseServerResponse(responseModel);
                        } catch (Exception e) {
                            SQToast.getInstance().showShortToast("Server Error", context);
                        }
                    }

                    @Override
                    public void onTaskFailed() {
                        no_internet.setVisibility(View.VISIBLE);
                        AppUtils.hideProgressDialog();
                        SQToast.getInstance().showShortToast("Server Error", context);
                    }

                    @Override
                    public void onResponseError() {
                    }
                });
                AppController.getInstance(context).addToRequestQueue(updateRequest);
            }
        } else {
            no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads response as text, parses it again, and requires Status true and Code 200. On success
     * it saves name, email, mobile and image URL to preferences, shows the new image in the dialog
     * preview and broadcasts REFRESH. Any other outcome shows the server Message.
     */
    private void parseServerResponse(String serverResponse) throws Exception {
        String response = new JSONObject(serverResponse).getString("response");
        JSONObject ob = new JSONObject(response);
        boolean Status = ob.getBoolean("Status");
        String Message = ob.getString("Message");
        int Code = ob.getInt("Code");
        if (Status && Code == 200) {
      /* write into shared preferences */
            JSONObject Payload = ob.getJSONObject("Payload");
            // An empty Payload skips all of this, including the success message.
            if (Payload != null && Payload.length() > 0) {
                AppPreferences.setNickName(this, Payload.getString("name"));
                AppPreferences.setEmail(this, Payload.getString("email"));
                AppPreferences.setMobileNo(this, Payload.getString("mobile"));
                AppPreferences.setUserImage(this, Payload.getString("image"));
                Picasso.with(this).load(AppPreferences.getUserImage(this)).into(image_user);
                SQToast.getInstance().showShortToast(Message, this);
                // Received by refreshReceiver in this same activity, which reloads the profile.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(FILTER_PROFILE).putExtra("ACTION", "REFRESH"));
            }
        } else {
            SQToast.getInstance().showShortToast(Message, this);
        }


    }

    /**
     * Birth-date picker that opens thirteen years back and blocks later years. It reaches dob_btn
     * by casting its host activity, so it only works when shown from MyProfileActivity.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Default to today's day and month thirteen years ago; the latest selectable date is the end of that year
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Example: in year N the picker opens on today's day and month in year N minus 13.
            year = year - 13;
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The calendar is reused as the upper bound, 31 December of year N minus 13.
            c.set(year, Calendar.DECEMBER, 31);
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, this, year, month, day);
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            ((MyProfileActivity) getActivity()).dob_btn.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        }
    }

    /**
     * Reacts only to intents whose extras carry ACTION REFRESH, and reloads the profile 1500 ms
     * later through a Handler bound to the looper of the thread running onReceive.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.getString("ACTION").equals("REFRESH")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            invokeGetProfileRequest();
                        }
                    }, 1500);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the broadcast manager would keep this
        // receiver, and through it the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }
}
