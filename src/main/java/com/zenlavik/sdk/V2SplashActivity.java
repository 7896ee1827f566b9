package com.zenlavik.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.zenlavik.sdk.port.SdkDelegate;

/**
 * The game's launcher extends this: it prepares the SDK before anything else, then hands over to
 * the game.
 */
public abstract class V2SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkDelegate.prepare(this);
        startGame();
        finish();
    }

    /**
     * Starts the game's own activity.
     */
    protected abstract void startGame();
}
