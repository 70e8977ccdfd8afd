/*
 * Shows a contact screen whose text views get a font loaded from the app's assets and whose image
 * buttons open other apps: a text message, a phone call or an email chooser, each to fixed
 * recipients. onClick routes a tap by view id to SendMsg, Call or Email. A call first goes through
 * Allowed, which returns true only when CALL_PHONE is already granted and otherwise asks for it
 * and returns false. onRequestPermissionsResult then places the same call once the first result
 * comes back granted. The context kept in onAttach must be set before onCreateView reads assets
 * from it.
 */
package com.valmero.squarecoin.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmero.squarecoins.R;

public class ContactFragment extends Fragment implements View.OnClickListener {

    private Typeface face;
    ImageView mobile_call,mobile_sms,phone_call,phone_sms,email;
    /**
     * Used as a case label in onRequestPermissionsResult, so it must stay final with a constant
     * initializer to remain a compile-time constant. It also ties a permission result back to the
     * request made in Allowed.
     */
    public final int MY_PERMISSIONS_REQUEST_CALL = 1001;


    private Context context;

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
        View view = inflater.inflate(R.layout.frag_contact, container, false);
        // Loaded before SetUpUI because that method applies face to every text view. A new
        // Typeface is created from the asset each time the view is created.
        face = Typeface.createFromAsset(context.getAssets(), "AvenirLTStd-Medium.otf");
        SetUpUI(view);


        return view;
    }

    /**
     * Looks up the five image buttons and seven text views in the inflated layout and sets the
     * shared font on the text views. It registers this fragment as the click listener of every
     * image button, so a tap lands in onClick.
     */
    private void SetUpUI(View view)
    {

        mobile_call =(ImageView)view.findViewById(R.id.mobile_call);
        mobile_sms =(ImageView)view.findViewById(R.id.mobile_sms);
        phone_call =(ImageView)view.findViewById(R.id.phone_call);
        phone_sms=(ImageView)view.findViewById(R.id.phone_sms);
        email =(ImageView)view.findViewById(R.id.email);
        TextView c_mobile =(TextView)view.findViewById(R.id.c_mobile);
        TextView c_mobile_txt =(TextView)view.findViewById(R.id.c_mobile_txt);
        TextView c_email =(TextView)view.findViewById(R.id.c_email);
        TextView c_email_txt =(TextView)view.findViewById(R.id.c_email_txt);
        TextView c_address =(TextView)view.findViewById(R.id.c_address);
        TextView c_address_txt =(TextView)view.findViewById(R.id.c_address_txt);
        TextView info =(TextView)view.findViewById(R.id.info);
        info.setTypeface(face);
        c_mobile.setTypeface(face);
        c_mobile_txt.setTypeface(face);
        c_email.setTypeface(face);
        c_email_txt.setTypeface(face);
        c_address.setTypeface(face);
        c_address_txt.setTypeface(face);
        mobile_call.setOnClickListener(this);
        mobile_sms.setOnClickListener(this);
        phone_call.setOnClickListener(this);
        phone_sms.setOnClickListener(this);
        email.setOnClickListener(this);

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.mobile_sms:
                // Uri.fromParts builds an sms: URI with the number as the scheme-specific part and
                // an empty fragment. ACTION_VIEW then lets a messaging app open a draft to that
                // number.
                SendMsg(Intent.ACTION_VIEW,
                        Uri.fromParts("sms", "+915550100000", ""));
                break;

            case R.id.mobile_call:
                // May not dial on this tap: when CALL_PHONE is missing, Call only triggers the
                // permission request.
                Call("+915550100000");
                break;

            case R.id.email:
                Email();
                break;
        }
    }

    private void Email()
    {
        String[] TO = {"info@company.example"};
        String[] CC = {"contact1@company.example","contact2@company.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL and EXTRA_CC take String arrays, so even the single main recipient is
        // wrapped in one.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Our Info");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        try {
            // Wrapping the intent in a chooser lets the user pick the mail app. If no activity can
            // take the intent, the ActivityNotFoundException is caught below and nothing opens.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {

        }

    }

    private void SendMsg(String actionView,Uri sms)
    {
        Intent i = new Intent(actionView, sms);
        // The empty sms_body extra starts the message with no text.
        i.putExtra("sms_body", "");
        startActivity(i);
    }

    private void Call(String number)
    {
        // ACTION_CALL dials without further prompting, which is why it needs CALL_PHONE. Starting
        // it without the permission would throw a SecurityException.
        if(Allowed())
        {
            Intent phoneIntent = new Intent(Intent.ACTION_CALL);
            phoneIntent.setData(Uri.parse("tel:" + number));
            startActivity(phoneIntent);
        }

    }

    /**
     * Returns true only when CALL_PHONE is already granted. In every other case it sends the
     * request and returns false at once, so the dial happens later, in onRequestPermissionsResult,
     * and not on the tap that asked.
     */
    private boolean Allowed(){

        boolean isAllowed=false;
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CALL_PHONE)) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL);

            } else {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL);

                // MY_PERMISSIONS_REQUEST_CALL is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        }
        else {
            isAllowed = true;
        }

        return isAllowed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Goes back through Call, so the permission is checked once more before
                    // dialing.
                    Call("+915550100000");

                }
            }
        }
    }
}
