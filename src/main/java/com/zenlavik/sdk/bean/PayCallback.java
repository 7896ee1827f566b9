/*
 * Carries one payment outcome and delivers it to the PayListener held by ULSdk, or does nothing if
 * none is set.
 */
package com.zenlavik.sdk.bean;

import android.app.Activity;

import com.zenlavik.sdk.ULSdk;
import com.zenlavik.sdk.listener.PayListener;

/**
 * 支付结果，交给游戏设置的PayListener
 */
public class PayCallback {
    private final boolean success;
    private final String msg;

    private PayCallback(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public static PayCallback ofFailed(String msg) {
        return new PayCallback(false, msg);
    }

    /**
     * A success carries no message, so msg stays null; onPayFailed is the only place msg is passed
     * on.
     */
    public static PayCallback ofSuccess() {
        return new PayCallback(true, null);
    }

    public void payCallback(Activity activity) {
        PayListener listener = ULSdk.getInstance(activity).getPayListener();
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onPaySuccess();
        } else {
            listener.onPayFailed(msg);
        }
    }
}
