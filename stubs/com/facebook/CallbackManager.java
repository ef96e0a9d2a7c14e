// Stand-in for the Facebook SDK's CallbackManager, which is not served here: the stand-in's login does not
// go through an activity result, so onActivityResult answers false; LoginManager keeps each manager's callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
