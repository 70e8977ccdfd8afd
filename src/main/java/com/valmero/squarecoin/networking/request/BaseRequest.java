/*
 * Volley StringRequest that always POSTs a form map and maps an int priority onto Volley's
 * Priority. A reply string passes through parseResponse to the listener's onTaskFinished, and a
 * Volley error goes to onTaskFailed. An exception thrown while handing over the reply goes to
 * onResponseError. invokeRequest checks the priority and then queues the request on
 * AppController's shared queue.
 */
package com.valmero.squarecoin.networking.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valmero.squarecoin.utils.AppController;
import com.valmero.squarecoin.utils.AppLogger;
import com.valmero.squarecoin.utils.SQToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Base network request to server. This class sends POST requests
 * to the server and hands the fetched response to the listener.
 */
public class BaseRequest extends StringRequest {

	// PRIORITY CONSTANTS
	public static final int HIGH_PRIORITY = 1;
	/**
	 * DEFAULT_PRIORITY and NORMAL_PRIORITY share the value 2, so both map to Priority.NORMAL.
	 */
	public static final int DEFAULT_PRIORITY = 2;
	public static final int NORMAL_PRIORITY = 2;
	public static final int IMMEDIATE_PRIORITY = 3;
	public static final int LOW_PRIORITY = 4;

	// METHODS
	private static final int METHOD = Method.POST;

	// Default priority
	private int PRIORITY = NORMAL_PRIORITY;

	private String url;

	private Map<String, String> keyValues;

	/** The context. */
	private Context context;

	/**
	 * Leaves PRIORITY at NORMAL_PRIORITY; its error path also skips the stack trace print that the
	 * other constructor does.
	 */
	public BaseRequest(final Context context,
			final String url, HashMap<String, String> keyValues,
			final BaseRequestListener listener) {
		// Every request is a POST to the full URL handed to StringRequest.
		super(METHOD, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						parseResponse(response, listener, context, url);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onTaskFailed();
					}
				});
		this.keyValues = keyValues;
		this.context = context;
	}

	public BaseRequest(final Context context, final String url,
			HashMap<String, String> keyValues, int PRIORITY,
			final BaseRequestListener listener) {
		super(METHOD, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseResponse(response, listener, context, url);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						listener.onTaskFailed();

					}
				});
		this.keyValues = keyValues;
		this.context = context;
		this.PRIORITY = PRIORITY;
	}

	/**
	 * Logs the URL and body, then calls onTaskFinished; because that call sits inside the try, an
	 * exception thrown by the listener's own code is caught and reported as onResponseError.
	 */
	private static final void parseResponse(final String responseFromServer,
			final BaseRequestListener listener, final Context context,
			final String url) {

		try {
			AppLogger.logW("DANGER", "Response :: " +url);
			AppLogger.logW("DANGER", "Response :: " + responseFromServer);

			listener.onTaskFinished(responseFromServer);

		} catch (Exception e) {
			e.printStackTrace();
			listener.onResponseError();
		}

	}

	/**
	 * invoke this method when you want to trigger the request
	 */
	public void invokeRequest() {
		if ((PRIORITY == HIGH_PRIORITY) | (PRIORITY == DEFAULT_PRIORITY)
				| (PRIORITY == IMMEDIATE_PRIORITY) | (PRIORITY == LOW_PRIORITY)
				&& (keyValues != null && keyValues.size() >= 0)) {

			// Volley then reads getParams for the form body and getPriority to order this request
			// in the queue.
			AppController.getInstance(context).addToRequestQueue(this);

		} else {
			// Reached, for example, when PRIORITY is 5; nothing is queued and only a toast is
			// shown.
			SQToast.getInstance().showShortToast("In-valid request", context);
		}
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Returned as stored, null included.
		return keyValues;
	}

	/**
	 * Example: 3 gives Priority.IMMEDIATE and 1 gives HIGH; any value outside 1 to 4, such as 0,
	 * falls to NORMAL, so the result is never null.
	 */
	private Priority toVolleyPriority(int PRIORITY) {

		Priority priority = null;

		switch (PRIORITY) {
		case HIGH_PRIORITY:
			priority = Priority.HIGH;
			break;
        case DEFAULT_PRIORITY:
            priority = Priority.NORMAL;
            break;
		case IMMEDIATE_PRIORITY:
			priority = Priority.IMMEDIATE;
			break;
		case LOW_PRIORITY:
			priority = Priority.LOW;
			break;
		default:
			priority = Priority.NORMAL;
			break;
		}

		return priority;

	}

	@Override
	public Priority getPriority() {
		return toVolleyPriority(PRIORITY);
	}

	// CALL BACK INTERFACE
	public interface BaseRequestListener {
		public void onTaskFinished(final String response);

		public void onTaskFailed();

		public void onResponseError();

	}

}
