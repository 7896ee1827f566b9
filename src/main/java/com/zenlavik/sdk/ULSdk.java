/*
 * Process-wide holder for the game's four listeners. The game sets them once, and result classes
 * such as LnCallback and PayCallback look them up through getInstance. Those classes skip the call
 * when the listener they need is still null.
 */
package com.zenlavik.sdk;

import android.content.Context;

import com.zenlavik.sdk.listener.ExitGameListener;
import com.zenlavik.sdk.listener.InitListener;
import com.zenlavik.sdk.listener.LoginListener;
import com.zenlavik.sdk.listener.PayListener;

/**
 * Holds the listeners that the game sets; the game calls SdkDelegate for everything else.
 */
public class ULSdk {
    private static ULSdk instance;

    private InitListener initListener;
    private LoginListener loginListener;
    private ExitGameListener exitGameListener;
    private PayListener payListener;

    /**
     * Created lazily under the class lock, so concurrent first calls still get one instance; the
     * Context takes no part, and every caller shares the same object.
     */
    public static synchronized ULSdk getInstance(Context context) {
        if (instance == null) {
            instance = new ULSdk();
        }
        return instance;
    }

    public ExitGameListener getExitGameListener() {
        return exitGameListener;
    }

    public InitListener getInitListener() {
        return initListener;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    public PayListener getPayListener() {
        return payListener;
    }

    public void setExitGameListener(ExitGameListener exitGameListener) {
        this.exitGameListener = exitGameListener;
    }

    public void setInitListener(InitListener initListener) {
        this.initListener = initListener;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }
}
