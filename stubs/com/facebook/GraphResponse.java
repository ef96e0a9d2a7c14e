// Stand-in for the Facebook SDK's GraphResponse, which is not served here: only the members this project calls,
// plus a constructor for the stand-in's GraphRequest.
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
