// Stand-in for the Facebook SDK's LoginResult, which is not served here: only the members this project calls,
// plus a constructor for the stand-in's LoginManager.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
