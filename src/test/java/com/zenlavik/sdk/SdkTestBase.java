/*
 * Base for the SDK's Robolectric tests. Before each test it starts GameServerStub, points the SDK
 * at it through the zenlavik.host system property and resets static fields by reflection. It then
 * builds an Activity, registers a Recorder for all four listeners and calls SdkDelegate.prepare.
 * After each test it stops the heartbeat and the server. The helpers drive the UI as a user would:
 * they find views by their visible text, type into EditTexts in order, click and press back. They
 * also move the main looper on, either for a fixed time or until every NetApi request has
 * delivered onFinished.
 */
package com.zenlavik.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.iapppay.alpha.sdk.main.IAppPay;
import com.zenlavik.sdk.internal.Channel;
import com.zenlavik.sdk.internal.Constant;
import com.zenlavik.sdk.internal.MemoryCache;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.listener.ExitGameListener;
import com.zenlavik.sdk.listener.InitListener;
import com.zenlavik.sdk.listener.LoginListener;
import com.zenlavik.sdk.listener.PayListener;
import com.zenlavik.sdk.net.NetApi;
import com.zenlavik.sdk.port.SdkDelegate;
import com.zenlavik.sdk.ui.dialog.AbsDialog;
import com.zenlavik.sdk.ui.view.FloatView;
import com.zenlavik.stubs.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the game server stand-in for each test, points the SDK at it, resets the SDK's static
 * state (Robolectric keeps it between tests) and records every listener callback in events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * A fresh server for each test; its baseUrl goes into zenlavik.host.
     */
    protected GameServerStub server;
    protected Activity activity;
    /**
     * Filled by Recorder in callback order; tests compare it with exact expected lists.
     */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = GameServerStub.start(0);
        // Set before any SDK call in this method.
        System.setProperty("zenlavik.host", server.baseUrl());
        set(SdkDelegate.class, "flagPrepare", false);
        set(SdkDelegate.class, "flagInit", false);
        set(SdkDelegate.class, "beatManager", null);
        ((List<?>) get(SdkDelegate.class, "lifecycleListeners")).clear();
        ((Map<?, ?>) get(MemoryCache.class, "cache")).clear();
        // Requests left over from an earlier test would keep awaitNetwork waiting and upset the
        // request counts in DialogTest.
        unfinished().clear();
        set(FloatView.class, "instance", null);
        set(AbsDialog.class, "wrDialog", null);
        // More static state that would otherwise carry over between tests: the network set-up
        // flag, the channel name and the IAppPay test switch.
        NetApi.initialized = false;
        Channel.NAME = Constant.DEFAULT_CHANNEL;
        IAppPay.setPaidForTest(false);
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ULSdk sdk = ULSdk.getInstance(activity);
        sdk.setInitListener(new Recorder());
        sdk.setLoginListener(new Recorder());
        sdk.setPayListener(new Recorder());
        sdk.setExitGameListener(new Recorder());
        SdkDelegate.prepare(activity);
    }

    /** Logs in through LoginDialog, up to the dialog that follows the loading one. */
    protected void logIn(String account, String password) {
        SdkDelegate.login(activity);
        View login = dialogView();
        type(login, account, password);
        click(login, R2.Strings.LOGIN);
        awaitNetwork();
        // Waits for the login request, then lets the loading dialog's 1.5 s pass so that the
        // following dialog is the latest one.
        idleFor(1500);
    }

    /** Logs in and creates an account token; answers the token. */
    protected String loginAs(String account, String password) {
        logIn(account, password);
        // CREATE_ACCOUNT on the dialog after loading completes the login and fires onLoginSuccess.
        click(dialogView(), R2.Strings.CREATE_ACCOUNT);
        awaitNetwork();
        String last = events.get(events.size() - 1);
        assertTrue(last, last.startsWith("login:"));
        // The token is whatever follows "login:" in the last event, so "login:abc" gives "abc".
        return last.substring("login:".length());
    }

    @After
    public void stopServer() throws Exception {
        // The heartbeat is stopped first so it does not keep sending to the server after it stops.
        Object beat = get(SdkDelegate.class, "beatManager");
        if (beat != null) {
            ((com.zenlavik.sdk.net.BeatManager) beat).stop();
        }
        server.stop();
    }

    private static Field field(Class<?> clz, String name) throws Exception {
        // getDeclaredField finds only fields declared in clz itself, not inherited ones;
        // setAccessible lets private ones be read and written.
        Field f = clz.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    protected static Object get(Class<?> clz, String name) throws Exception {
        // The null receiver means only static fields work with get and set.
        return field(clz, name).get(null);
    }

    protected static void set(Class<?> clz, String name, Object value) throws Exception {
        field(clz, name).set(null, value);
    }

    /** NetApi's requests that have not delivered onFinished yet. */
    protected static Map<?, ?> unfinished() {
        try {
            return (Map<?, ?>) get(NetApi.class, "callMap");
        } catch (Exception e) {
            // Reflection failures become an AssertionError, so callers need not declare
            // exceptions.
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) {
        // The deadline is in wall-clock time, because network threads run in real time while the
        // looper is idled by hand.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check runs whatever the network threads have posted to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once 10 s pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every request the SDK has sent has delivered onFinished on the main looper. */
    protected static void awaitNetwork() {
        await(() -> {
            try {
                // A request counts as done only when its callOnFinished flag is true, and an empty
                // map passes at once.
                for (Object task : unfinished().values()) {
                    Field finished = task.getClass().getDeclaredField("callOnFinished");
                    finished.setAccessible(true);
                    if (!finished.getBoolean(task)) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Lets the loading dialog's 1.5 s pass. */
    protected static void idleFor(long millis) {
        // Moves the paused main looper's clock on by millis, running every delayed task that falls
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if no dialog was ever shown or the latest one has been dismissed.
        assertTrue("no dialog showing", dialog != null && dialog.isShowing());
        // The decor view lets the view helpers search the dialog's whole window.
        return dialog.getWindow().getDecorView();
    }

    /** The back key on the dialog on top. */
    protected static void back() {
        ShadowDialog.getLatestDialog().onBackPressed();
        // Idles after the back press so work posted by the dismissal, such as listener callbacks,
        // runs before the test checks events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        // Text of the most recently shown toast.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every view under root of the given type, in layout order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        // Depth-first with the parent before its children, so index 0 is the first match in layout
        // order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(views(group.getChildAt(i), type));
            }
        }
        return found;
    }

    protected static TextView text(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            // The whole text must match exactly; when texts repeat, the first view in layout order
            // is returned.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no view with text " + text);
    }

    protected static void click(View root, String text) {
        // performClick returns false when the view has no click listener, so clicking a plain
        // label fails the test.
        assertTrue(text(root, text).performClick());
        // Idles so that work posted by the click runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types values into the dialog's EditTexts, in order; null leaves one as it is. */
    protected static void type(View root, String... values) {
        List<EditText> fields = views(root, EditText.class);
        for (int i = 0; i < values.length; i++) {
            // Field i gets values[i] and null skips it, so type(v, null, "x") fills only the
            // second field. More values than fields throws IndexOutOfBoundsException.
            if (values[i] != null) {
                fields.get(i).setText(values[i]);
            }
        }
    }

    /** Types the mobile into the dialog's first field and has a code sent to it. */
    protected static void fetchCode(View dialog, String mobile) {
        type(dialog, mobile);
        // The button is found by its text, and the request is awaited so the server holds the code
        // before codeOf is called.
        click(dialog, "获取验证码");
        awaitNetwork();
    }

    /** Records each callback as "name" or "name:argument". */
    protected class Recorder implements InitListener, LoginListener, PayListener, ExitGameListener {
        public void onSuccess() { events.add("init"); }
        public void onFailed(String msg) { events.add("initFailed:" + msg); }
        /**
         * The token follows a colon, which loginAs strips off to get it back.
         */
        public void onLoginSuccess(String token) { events.add("login:" + token); }
        public void onLoginFailed(String msg) { events.add("loginFailed:" + msg); }
        public void onLogout(String token) { events.add("logout:" + token); }
        public void onSwitchAccount() { events.add("switch"); }
        public void onForceLogout() { events.add("forceLogout"); }
        public void onPaySuccess() { events.add("paid"); }
        public void onPayFailed(String msg) { events.add("payFailed:" + msg); }
        public void onExitGame() { events.add("exit"); }
        public void onCancelExit() { events.add("cancelExit"); }
    }
}
