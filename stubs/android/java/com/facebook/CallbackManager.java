// Stand-in for the Facebook SDK's CallbackManager used by this app; only the members the app calls,
// and the login callback that LoginManager.registerCallback keeps with it.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

public interface CallbackManager {
    /** Not an SDK member: the request code the stand-in LoginButton hands its login result back with. */
    int LOGIN_REQUEST_CODE = 7001;

    /**
     * For LOGIN_REQUEST_CODE, reports onSuccess with the current AccessToken, or onCancel when there
     * is none, to the login callback registered with this manager; says whether it handled the code.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Not an SDK member: LoginManager.registerCallback keeps the login callback here. */
    void setLoginCallback(FacebookCallback<LoginResult> callback);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                private FacebookCallback<LoginResult> callback;

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode != LOGIN_REQUEST_CODE || callback == null) return false;
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    if (token != null) callback.onSuccess(new LoginResult(token));
                    else callback.onCancel();
                    return true;
                }

                @Override
                public void setLoginCallback(FacebookCallback<LoginResult> callback) {
                    this.callback = callback;
                }
            };
        }
    }
}
