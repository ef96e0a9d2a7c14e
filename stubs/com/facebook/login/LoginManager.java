// Stand-in for the Facebook SDK's LoginManager, which is not served here and signs in only through Facebook's
// servers: signs in the account set with setDeviceAccount (none by default, which cancels the login).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LoginManager {
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;
    private static final LoginManager INSTANCE = new LoginManager();
    private static String[] deviceAccount;

    private final Map<CallbackManager, List<FacebookCallback<LoginResult>>> callbacks =
            new LinkedHashMap<CallbackManager, List<FacebookCallback<LoginResult>>>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test/example hook: the account signed in on the device; a null id means none. */
    public static void setDeviceAccount(String id, String name, String email) {
        deviceAccount = id == null ? null : new String[] {id, name, email};
    }

    /** For the stand-in's GraphRequest: {id, name, email} of the device account, or null. */
    public static String[] getDeviceAccount() {
        return deviceAccount;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        List<FacebookCallback<LoginResult>> list = callbacks.get(callbackManager);
        if (list == null) {
            list = new ArrayList<FacebookCallback<LoginResult>>();
            callbacks.put(callbackManager, list);
        }
        list.add(callback);
    }

    /**
     * Skips any login screen and activity result: on the next main-loop turn every callback of
     * every registered manager hears the outcome, permissions are only logged, and onError is
     * never called.
     */
    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<FacebookCallback<LoginResult>> all = new ArrayList<FacebookCallback<LoginResult>>();
                for (List<FacebookCallback<LoginResult>> list : callbacks.values()) {
                    all.addAll(list);
                }
                String[] account = deviceAccount;
                if (account == null) {
                    Log.i("Facebook", "login cancelled: no account on device");
                    for (FacebookCallback<LoginResult> callback : all) {
                        callback.onCancel();
                    }
                    return;
                }
                // A random one-hour token for the device account, issued without any server.
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), account[0],
                        System.currentTimeMillis() + TOKEN_LIFETIME_MS);
                AccessToken.setCurrentAccessToken(token);
                Log.i("Facebook", "login " + account[0] + " permissions=" + permissions);
                for (FacebookCallback<LoginResult> callback : all) {
                    callback.onSuccess(new LoginResult(token));
                }
                Profile.setCurrentProfile(new Profile(account[0], account[1]));
            }
        });
    }

    public void logOut() {
        Log.i("Facebook", "logout");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
