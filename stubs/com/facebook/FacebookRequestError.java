// Stand-in for the Facebook SDK's FacebookRequestError, which is not served here: the error a GraphResponse carries.
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
