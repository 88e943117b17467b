// Stand-in for the Facebook SDK's LoginButton used by this app: a plain button; a click hands the
// login's result to the activity holding it, through its onActivityResult, as Android delivers one.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;

import java.lang.reflect.Method;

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
        deliverResult();
        return super.performClick();
    }

    /** Plays Android's part: onActivityResult is protected in Activity, so it is called by reflection. */
    private void deliverResult() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) return;
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(context, CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
