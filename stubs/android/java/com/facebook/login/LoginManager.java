// Stand-in for the Facebook SDK's LoginManager used by this app; keeps the latest registered
// callback for LoginButton. Only the members the app calls.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Not an SDK member: the stand-in LoginButton calls this to report a login attempt to the
     * registered callback (success with the current token, else cancel).
     */
    public void deliverLoginFromButton() {
        FacebookCallback<LoginResult> cb = callback;
        if (cb == null) return;
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) cb.onSuccess(new LoginResult(token));
        else cb.onCancel();
    }
}
