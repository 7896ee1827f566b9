/*
 * Carries one login outcome and delivers it to the LoginListener held by ULSdk; the factory used
 * fixes whether data is a token or a message.
 */
package com.zenlavik.sdk.bean;

import android.app.Activity;

import com.zenlavik.sdk.ULSdk;
import com.zenlavik.sdk.listener.LoginListener;

/**
 * 登录结果，交给游戏设置的LoginListener
 */
public class LnCallback {
    private final boolean success;
    /**
     * The token on success, the message on failure.
     */
    private final String data;

    private LnCallback(boolean success, String data) {
        this.success = success;
        this.data = data;
    }

    public static LnCallback ofFailed(String msg) {
        return new LnCallback(false, msg);
    }

    public static LnCallback ofSuccess(String token) {
        return new LnCallback(true, token);
    }

    /**
     * Does nothing when no listener is set; otherwise ofSuccess("t1") leads to
     * onLoginSuccess("t1") and ofFailed("bad") to onLoginFailed("bad").
     */
    public void loginCallback(Activity activity) {
        LoginListener listener = ULSdk.getInstance(activity).getLoginListener();
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onLoginSuccess(data);
        } else {
            listener.onLoginFailed(data);
        }
    }

    /**
     * Passes data to onLogout whether this callback was built as a success or a failure.
     */
    public void logoutCallback(Activity activity) {
        LoginListener listener = ULSdk.getInstance(activity).getLoginListener();
        if (listener != null) {
            listener.onLogout(data);
        }
    }
}
