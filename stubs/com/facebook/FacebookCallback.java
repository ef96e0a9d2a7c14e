// Stand-in for the Facebook SDK's FacebookCallback, which is not served here: only the members this project overrides.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
