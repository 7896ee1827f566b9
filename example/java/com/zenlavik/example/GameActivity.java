/*
 * Example game screen. On create it registers one listener of each kind with the ULSdk singleton,
 * each printing its callback through print, and then starts SDK init. A successful init triggers
 * login, and resume and stop are forwarded to SdkDelegate. The listeners must be set before init,
 * because the callback classes read them from ULSdk and drop a result when none is set.
 */
package com.zenlavik.example;

import android.app.Activity;
import android.os.Bundle;

import com.zenlavik.sdk.ULSdk;
import com.zenlavik.sdk.listener.ExitGameListener;
import com.zenlavik.sdk.listener.InitListener;
import com.zenlavik.sdk.listener.LoginListener;
import com.zenlavik.sdk.listener.PayListener;
import com.zenlavik.sdk.port.SdkDelegate;

/**
 * The example game: it sets the SDK's listeners, printing each callback, initialises the SDK and
 * logs in once init has succeeded.
 */
public class GameActivity extends Activity {

    /**
     * The "[game] " prefix keeps the game's lines apart from other output of the run.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ULSdk sdk = ULSdk.getInstance(this);
        sdk.setInitListener(new InitListener() {
            public void onSuccess() {
                print("init success");
                // Login is requested only from this success callback, so it never runs before init
                // has succeeded.
                SdkDelegate.login(GameActivity.this);
            }
            public void onFailed(String msg) { print("init failed: " + msg); }
        });
        sdk.setLoginListener(new LoginListener() {
            public void onLoginSuccess(String token) { print("login success: " + token); }
            public void onLoginFailed(String msg) { print("login failed: " + msg); }
            public void onLogout(String token) { print("logout: " + token); }
            public void onSwitchAccount() { print("switch account"); }
            public void onForceLogout() { print("forced logout"); }
        });
        sdk.setPayListener(new PayListener() {
            public void onPaySuccess() { print("pay success"); }
            public void onPayFailed(String msg) { print("pay failed: " + msg); }
        });
        sdk.setExitGameListener(new ExitGameListener() {
            public void onExitGame() { print("exit"); }
            public void onCancelExit() { print("exit cancelled"); }
        });
        // Runs after every listener is in place, so even a callback that arrives at once finds its
        // listener.
        SdkDelegate.init(this, "1001");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkDelegate.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkDelegate.onStop(this);
    }
}
