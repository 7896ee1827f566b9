/*
 * Drives the SDK's start-up path end to end under Robolectric. It starts a GameServerStub and
 * publishes its base URL through a system property. It then builds the launcher and builds the
 * game activity from the intent the launcher started. Finally it pumps the main looper until a
 * dialog appears and prints every text in it. The run passes only if a dialog is showing within
 * ten seconds; collect walks that dialog's view tree to report its texts.
 */
package com.zenlavik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavik.stubs.GameServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example game under Robolectric, its host here, against the game server stand-in:
 * mvn -q test-compile exec:exec@example
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        GameServerStub server = GameServerStub.start(0);
        // Set before any activity is built, so the property is already in place when SDK code runs
        // in this test.
        System.setProperty("zenlavik.host", server.baseUrl());
        GameActivity.print("server stand-in at " + server.baseUrl());
        GameLauncher launcher = Robolectric.buildActivity(GameLauncher.class).setup().get();
        // Robolectric records rather than runs the intent fired by the launcher's startGame, so
        // the test takes that intent and builds GameActivity from it itself.
        Intent game = shadowOf(launcher).getNextStartedActivity();
        Robolectric.buildActivity(GameActivity.class, game).setup();

        // Idles the main looper every 10 ms so work posted to it can run; the loop ends at the
        // first dialog shown or after 10000 ms, whichever comes first.
        long end = System.currentTimeMillis() + 10000;
        Dialog dialog;
        while ((dialog = ShadowDialog.getLatestDialog()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("the login dialog did not open");
        }
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        GameActivity.print("login dialog open:" + texts);
        server.stop();
    }

    /**
     * Depth-first walk that appends each non-empty TextView text as " [text]", so a dialog with
     * two labels a and b yields " [a] [b]".
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
