/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be reached here), with only the
 * members this app calls. See FacebookStandIn for how a test sets the account that signs in.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** A Graph "me" request: answers, later on the main looper, with the token's account's fields. */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        FacebookStandIn.post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                if (accessToken != null && accessToken.getUserId().equals(FacebookStandIn.id)) {
                    me = new JSONObject();
                    String[] values = {FacebookStandIn.id, FacebookStandIn.name, FacebookStandIn.email, FacebookStandIn.gender};
                    String[] names = {"id", "name", "email", "gender"};
                    String fields = "," + parameters.getString("fields", "id,name") + ",";
                    try {
                        for (int i = 0; i < names.length; i++) {
                            if (fields.contains("," + names[i] + ",")) {
                                me.put(names[i], values[i]);
                            }
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
