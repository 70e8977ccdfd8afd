/*
 * Lets the user request a password reset by email. A tap on sendpassword rejects an empty field,
 * otherwise calls sendpassword. That method POSTs the email as a form parameter through the Volley
 * queue from AppController. The reply's response object gives Code and Message; the message is
 * shown either way, and Code "200" also leaves the screen.
 */
package com.valmero.squarecoin.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valmero.squarecoin.utils.AppController;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.SQToast;
import com.valmero.squarecoins.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordActivity extends ActionBarActivity {
	EditText forgotpassword;

	ProgressDialog pd;

	RelativeLayout sendpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		init();
	}

	private void init() {
		// One dialog is reused for every send; touches outside it don't dismiss it, so it stays
		// until a listener closes it.
		pd = new ProgressDialog(this);
		pd.setMessage("Please wait...");
		pd.setCanceledOnTouchOutside(false);
		forgotpassword = (EditText) findViewById(R.id.forgotpassword);
		sendpassword = (RelativeLayout) findViewById(R.id.sendpassword);
		sendpassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = forgotpassword.getText().toString();
				// Only an exactly empty string is rejected; an entry of spaces is sent as is.
				if (email.equals("")) {
					forgotpassword.setError("Enter you email id");
				} else {
					sendpassword(email);
				}
			}
		});
	}

	private void sendpassword(String email) {
		pd.show();
		// Final so the anonymous getParams override below can return it as the form body.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		StringRequest str = new StringRequest(Request.Method.POST,
				"https://app.shop.example/api_version_2/api/forgot_password",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						AppLogger.logE("REPONCE", response);
						if (response != null) {
							pd.dismiss();
							try {
								// getString yields the response field as JSON text even when it is
								// a nested object, and that text is parsed again on the next line.
								String result = new JSONObject(response)
										.getString("response");
								JSONObject resultobj = new JSONObject(result);
								// getString throws if Payload is absent. The catch below then
								// skips the Code check and shows an error.
								AppLogger.logE("Payload",
										resultobj.getString("Payload"));
								// Code is compared as text; a numeric 200 also reads as "200"
								// through getString.
								if (resultobj.getString("Code").equals("200")){
									SQToast.getInstance().showShortToast(
											resultobj.getString("Message"),
											getApplicationContext());

                                    // After a success the screen closes and the previous one
                                    // returns.
                                    onBackPressed();
								} else {
									SQToast.getInstance().showShortToast(
											resultobj.getString("Message"),
											getApplicationContext());
								}

							} catch (Exception e) {
								e.printStackTrace();
								SQToast.getInstance().showShortToast("Server Error",
										getApplicationContext());
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError v) {
						// Reached on network or HTTP errors; the dialog is dismissed so the user
						// can try again.
						pd.dismiss();
						SQToast.getInstance().showShortToast("Please try again",
								getApplicationContext());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		AppController.getInstance(getApplicationContext()).addToRequestQueue(
				str);
	}
}
