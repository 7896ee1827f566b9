package com.zenlavik.example;

import android.content.Intent;

import com.zenlavik.sdk.V2SplashActivity;

/**
 * The example game's launcher: the SDK prepares itself, then the game starts.
 */
public class GameLauncher extends V2SplashActivity {
    @Override
    protected void startGame() {
        startActivity(new Intent(this, GameActivity.class));
    }
}
