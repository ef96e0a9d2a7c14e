// Stand-in for the Facebook SDK's GraphRequest, which is not served here and asks Facebook's servers: the me
// request answers from the account signed in on the device (LoginManager.setDeviceAccount).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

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

    /**
     * Answers from LoginManager's device account instead of the Graph API: a token whose user id
     * differs gives an error, and only id, name and email are filled; other requested fields are
     * dropped.
     */
    public void executeAsync() {
        final String fields = parameters != null && parameters.getString("fields") != null
                ? parameters.getString("fields") : "id,name";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String[] account = LoginManager.getDeviceAccount();
                if (accessToken == null || account == null || !account[0].equals(accessToken.getUserId())) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError("account not on the device")));
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    for (String field : fields.split(",")) {
                        field = field.trim();
                        if (field.equals("id")) {
                            object.put("id", account[0]);
                        } else if (field.equals("name") && account[1] != null) {
                            object.put("name", account[1]);
                        } else if (field.equals("email") && account[2] != null) {
                            object.put("email", account[2]);
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(object, new GraphResponse(null));
            }
        });
    }
}
