// Stand-in for the Facebook SDK's LoginButton used by this app: a plain button; a click reports
// to the callback registered with LoginManager (onSuccess with the current AccessToken, else onCancel).
package com.facebook.login.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.LoginManager;

public class LoginButton extends Button {
    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (TextUtils.isEmpty(getText())) setText("Log in");
    }

    @Override
    public boolean performClick() {
        LoginManager.getInstance().deliverLoginFromButton();
        return super.performClick();
    }
}
