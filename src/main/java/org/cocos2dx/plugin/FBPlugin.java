/*
 * Connects Facebook login to the plugin framework: the constructor prepares a callback manager, a
 * login callback and a profile tracker, and `login()` opens the login screen on the UI thread. The
 * host activity must pass its activity results to `onActivityResult`, which hands them to the
 * callback manager so the login callback can run. `id`, `name` and `loginresult` are shared state
 * filled by the callbacks, the profile and `getMail`. `isLogined` and `getMail` read that state,
 * and results reach the game through `UserWrapper.onActionResult` with the tags "login" or "mail".
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONObject;

public class FBPlugin implements InterfaceUser,PluginListener{
    GameRequestDialog requestDialog;
    Context context;
    Activity act = null;
    /**
     * Receives the activity results forwarded by `onActivityResult`. Without that forwarding, the
     * login callback registered in the constructor never fires.
     */
    CallbackManager mCallback = null;
    ProfileTracker profileTracker = null;
    /**
     * Filled from the profile or by `getMail`. Null means no user is known, which makes
     * `isLogined` return false even when a valid token exists.
     */
    String id = null;
    String name = null;
    String user_head_url = null; 
    String email = null;
    /**
     * Only a successful login in this instance sets it, so `getMail` does nothing until then.
     */
    LoginResult loginresult = null;

    public FBPlugin(Context context){
        this.context = context;
        // The cast means the context passed in must be an Activity, or a ClassCastException is
        // thrown.
        this.act = (Activity) context;
        mCallback = CallbackManager.Factory.create();
        // A profile cached by the SDK from an earlier session fills `id` and `name` at once, so
        // `isLogined` can be true without a new login.
        if(Profile.getCurrentProfile() != null){
            updateProfile(Profile.getCurrentProfile());
        }

        
        // A successful login stores the result; success is reported from the profile tracker once
        // the profile, and so id, is filled in, or here when the profile is already that user's,
        // since an unchanged profile fires no change. Cancel reports code 1 and error code 2.
        LoginManager.getInstance().registerCallback(mCallback,new FacebookCallback<LoginResult>(){
            @Override
            public void onSuccess(LoginResult lr) {
                loginresult = lr;
                if(id != null && id.equals(lr.getAccessToken().getUserId())){
                    UserWrapper.onActionResult(FBPlugin.this, 0, "login");
                }
            }
            @Override
            public void onCancel() {
                UserWrapper.onActionResult(FBPlugin.this, 1, "login");
            }
            @Override
            public void onError(FacebookException error) {
                UserWrapper.onActionResult(FBPlugin.this, 2, "login");
            }
        });

        // A ProfileTracker starts tracking when created, so this fires for every profile change;
        // a new profile reports code 0 for "login", a change to null after logout only clears it.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                updateProfile(newProfile);
                if(newProfile != null){
                    UserWrapper.onActionResult(FBPlugin.this, 0, "login");
                }
            }
        };
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> developerInfo) {
        
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getSessionID() {
        return null;
    }

    @Override
    public void login() {
        // The SDK's login screen is started from the UI thread. It asks for the public profile and
        // email read permissions.
        act.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("public_profile","email"));
            } 
        });
    }

    public void invite(){

    } 

    /**
     * Asks the Graph API for the current user's email and id with the stored login token. The
     * result arrives asynchronously as code 0 with tag "mail", and a Graph error reports nothing.
     */
    public void getMail(){
        if(loginresult != null){
            act.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                     GraphRequest request = GraphRequest.newMeRequest(loginresult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback(){
                        @Override
                        public void onCompleted(JSONObject object,GraphResponse response){
                            if(response.getError() == null){
                                // `optString` does not return null for a missing field, so `email`
                                // is never set to null by this callback.
                                email = object.optString("email");
                                // Overwriting `id` here means `isLogined` sees a known user even
                                // if no profile change has arrived yet.
                                id = object.optString("id");
                                UserWrapper.onActionResult(FBPlugin.this, 0, "mail");
                            }
                        }
                    });
                     Bundle parameters = new Bundle();
                     parameters.putString("fields", "email,id");
                     request.setParameters(parameters);
                     request.executeAsync();
                } 
            });
        }
    }
    @Override
    public void logout() {
        // Clearing the session leads the profile tracker to see a null profile, which clears `id`
        // and so makes `isLogined` false.
        LoginManager.getInstance().logOut();
    }

    @Override
    public boolean isLogined() {
        // Both conditions must hold: an unexpired access token and a known user id.
        boolean b = AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
        if((!b) || id == null){
            return false;
        }
        return true;
    }

    /**
     * A null profile clears `id`, `name` and `user_head_url`. Otherwise only `id` and `name` are
     * set from the profile.
     */
    private void updateProfile(Profile p){
        try{
            if(p == null){
                this.id = null;
                this.name = null;
                this.user_head_url = null; 
            }else{
                this.id = p.getId();
                this.name = p.getName();
            }
        }catch(Exception e){
            this.user_head_url = null;   
        }
    }

    public String getHeadUrl(){
        return this.user_head_url;
    }

    public String getID(){
        return this.id;
    }

    public String getEmail(){
        return this.email;
    }
    
    @Override
    public void setDebugMode(boolean debug) {
        
    }

    @Override
    public void onDestroy() {
        // The constructor started the tracker, so stopping it here ends profile change callbacks
        // once the activity is destroyed.
        profileTracker.stopTracking();
    }

    @Override
    public void onPause() {
        
    }

    @Override
    public void onResume() {
        
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("FBPlugin","onActivity result");
        mCallback.onActivityResult(requestCode,resultCode,data);
        return false;
    }
}
