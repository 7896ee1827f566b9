/*
 * Robolectric tests of the SDK entry points on SdkDelegate, checked through the recorded events
 * list, toasts, dialogs and started activities. init is refused until a V2SplashActivity subclass
 * has run. The channel is taken from a stored value, then a channels.map file, then manifest
 * metadata, then Channel.NAME. init, fetchSplash, exit, lifecycle listeners and the login dialog
 * are each driven against the test server. Shared state is reset inside a test where a case needs
 * it: the flagPrepare and flagInit statics, SharedPreferences and the map file.
 */
package com.zenlavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.zenlavik.sdk.internal.Channel;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.internal.SPUtil;
import com.zenlavik.sdk.port.SdkDelegate;
import com.zenlavik.sdk.util.MyFileUtil;
import com.zenlavik.sdk.util.Wrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends SdkTestBase {

    /**
     * Minimal launcher whose startGame only opens a plain Activity, so the test can see that the
     * splash finished and reached startGame.
     */
    public static class Launcher extends V2SplashActivity {
        @Override
        protected void startGame() {
            startActivity(new Intent(this, Activity.class));
        }
    }

    @Test
    public void initRefusesUntilTheLauncherPreparesTheSdk() throws Exception {
        set(SdkDelegate.class, "flagPrepare", false);
        // With flagPrepare false, init stops at once with this toast and reports no event, as the
        // single init event at the end shows.
        SdkDelegate.init(activity, "1001");
        assertEquals("未集成V2SplashActivity", toast());

        // setup() runs the launcher through its lifecycle. The test checks two things: it is
        // finishing, and the next started Activity is the one from startGame. After that the same
        // init call is accepted.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertTrue(launcher.isFinishing());
        assertEquals(Activity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        SdkDelegate.init(activity, "1001");
        awaitNetwork();
        assertEquals(Arrays.asList("init"), events);
    }

    @Test
    public void channelComesFromStoreThenMapThenMetaDataElseDefault() throws Exception {
        // Four cases, one per source, from highest priority to lowest.
        String pkg = activity.getPackageName();
        Bundle meta = new Bundle();
        meta.putString("channel", "META01");
        // Manifest metadata stays set for the first three cases, so each higher source is shown to
        // beat it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = meta;
        try (FileWriter map = new FileWriter(new File(MyFileUtil.getApkCacheDirectory(activity), "channels.map"))) {
            // The map lists another package first, then this package with an empty channel, then
            // MAP01. The expected MAP01 shows that neither the other package nor the blank entry
            // wins.
            map.write("{\"map\":[{\"packageName\":\"other\",\"channel\":\"X\"},{\"packageName\":\"" + pkg
                    + "\",\"channel\":\"\"},{\"packageName\":\"" + pkg + "\",\"channel\":\"MAP01\"}]}");
        }
        // Case 1: nothing stored, so the map file wins over metadata.
        SPUtil.remove(activity, "channel");
        Channel.init(activity);
        assertEquals("MAP01", SdkDelegate.getChannel());

        // Case 2: a stored channel beats the map file.
        SPUtil.put(activity, "channel", "STORED");
        Channel.init(activity);
        assertEquals("STORED", SdkDelegate.getChannel());

        SPUtil.remove(activity, "channel");
        // Case 3: with no stored value and no map file, metadata is used.
        new File(MyFileUtil.getApkCacheDirectory(activity), "channels.map").delete();
        Channel.init(activity);
        assertEquals("META01", SdkDelegate.getChannel());

        SPUtil.remove(activity, "channel");
        // Case 4: the key is removed from this same Bundle object, which was assigned to
        // applicationInfo.metaData above. Channel.NAME, set just before, is the last fallback.
        meta.remove("channel");
        Channel.NAME = "CP00";
        Channel.init(activity);
        assertEquals("CP00", SdkDelegate.getChannel());
    }

    @Test
    public void initReportsOnceShowsNoticesAndReportsServerErrors() throws Exception {
        SdkDelegate.init(activity, "1001");
        awaitNetwork();
        SdkDelegate.init(activity, "1001");
        awaitNetwork();
        assertEquals(Arrays.asList("init", "init"), events);

        // flagInit is cleared before each later scenario so the earlier init does not carry over.
        events.clear();
        set(SdkDelegate.class, "flagInit", false);
        server.addNotice("维护公告", "今晚停服维护");
        SdkDelegate.init(activity, "1001");
        awaitNetwork();
        // With a notice queued, the notice dialog holds back the init event, which is reported
        // only after back() dismisses it.
        text(dialogView(), "维护公告");
        assertTrue(events.isEmpty());
        back();
        assertEquals(Arrays.asList("init"), events);

        events.clear();
        set(SdkDelegate.class, "flagInit", false);
        // The stub's required check refuses an empty gameid with 缺少参数gameid. The message comes
        // back as initFailed on each of the two calls, so a failed init can be called again.
        SdkDelegate.init(activity, "");
        awaitNetwork();
        SdkDelegate.init(activity, "");
        awaitNetwork();
        assertEquals(Arrays.asList("initFailed:缺少参数gameid", "initFailed:缺少参数gameid"), events);
    }

    @Test
    public void newerVersionIsDownloadedAsPlugin() throws Exception {
        // The download target is the SDK cache directory, with a .new suffix on the plugin name.
        File plugin = new File(MyFileUtil.getSdkCacheDirectory(activity), "zenlavik_plugin.apk.new");
        SdkDelegate.init(activity, "1001");
        awaitNetwork();
        // At the stub's starting version 211 nothing is downloaded. At 212 the file is fetched and
        // holds the stub's plugin body, "plugin 212".
        assertFalse(plugin.exists());

        server.setVersion(212);
        set(SdkDelegate.class, "flagInit", false);
        SdkDelegate.init(activity, "1001");
        // The test waits on the file itself having bytes rather than on awaitNetwork.
        await(() -> plugin.length() > 0);
        assertEquals("plugin 212", new String(Files.readAllBytes(plugin.toPath()), "UTF-8"));
    }

    @Test
    public void fetchSplashFillsTheWrapper() throws Exception {
        Wrapper<JSONObject> splash = new Wrapper<>();
        // The wrapper is filled after the request completes with the game/splashScreen result
        // object, whose duration the stub sets to 3.
        SdkDelegate.fetchSplash(activity, splash);
        awaitNetwork();
        assertEquals(3, splash.get().getInt("duration"));
    }

    @Test
    public void exitCancelReportsOnCancelExit() {
        SdkDelegate.exit(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is the cancel choice. Idling the main looper lets work queued on it
        // run before events is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancelExit"), events);
    }

    @Test
    public void lifecycleListenersFollowResumeAndStop() throws Exception {
        List<String> calls = new ArrayList<>();
        SdkDelegate.LifecycleListener listener = new SdkDelegate.LifecycleListener() {
            public void onResume(Activity a) { calls.add("resume"); }
            public void onStop(Activity a) { calls.add("stop"); }
        };
        SdkDelegate.addLifecycleListener(listener);
        SdkDelegate.onResume(activity);
        SdkDelegate.onStop(activity);
        // After removal the third onResume reaches no listener, so calls holds only resume and
        // stop.
        SdkDelegate.removeLifeListner(listener);
        SdkDelegate.onResume(activity);
        assertEquals(Arrays.asList("resume", "stop"), calls);

        // LoginDialog's floating-window hint follows the permission while the dialog shows
        SdkDelegate.login(activity);
        // The hint is visible until SYSTEM_ALERT_WINDOW is granted; the next onResume then hides
        // it.
        View hint = text(dialogView(), R2.Strings.HINT_FLOAT_PERMISSION);
        assertEquals(View.VISIBLE, hint.getVisibility());
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.SYSTEM_ALERT_WINDOW);
        SdkDelegate.onResume(activity);
        assertEquals(View.GONE, hint.getVisibility());
        back();
        // Closing the dialog with back() leaves lifecycleListeners empty, so the dialog's listener
        // is taken out again on dismissal.
        assertTrue(((List<?>) get(SdkDelegate.class, "lifecycleListeners")).isEmpty());
    }
}
