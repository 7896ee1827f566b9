/*
 * Acts as the static entry point that the game calls into the SDK through. It wires each public
 * call to network requests in NetApi, to dialogs, and to state in MemoryCache and SPUtil. prepare
 * must run before init; init then leads through the server init request and the notice request to
 * the init listener. login, pay and logout depend on the cached user and token, and onResume and
 * onStop drive the heartbeat, the float view and any registered lifecycle listeners. Results that
 * come back from the network arrive asynchronously through OnResponseListener callbacks.
 */
package com.zenlavik.sdk.port;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenlavik.sdk.ULSdk;
import com.zenlavik.sdk.bean.LnCallback;
import com.zenlavik.sdk.bean.PayInfo;
import com.zenlavik.sdk.bean.RoleInfo;
import com.zenlavik.sdk.floatview.FloatViewManager;
import com.zenlavik.sdk.internal.Channel;
import com.zenlavik.sdk.internal.Constant;
import com.zenlavik.sdk.internal.MemoryCache;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.internal.SPUtil;
import com.zenlavik.sdk.listener.ExitGameListener;
import com.zenlavik.sdk.listener.InitListener;
import com.zenlavik.sdk.net.BeatManager;
import com.zenlavik.sdk.net.NetApi;
import com.zenlavik.sdk.net.NetApi.OnResponseListener;
import com.zenlavik.sdk.net.io.Notice;
import com.zenlavik.sdk.net.io.Order;
import com.zenlavik.sdk.net.io.User;
import com.zenlavik.sdk.net.io.UserModel;
import com.zenlavik.sdk.ui.dialog.AbsDialog;
import com.zenlavik.sdk.ui.dialog.BindMobileDialog;
import com.zenlavik.sdk.ui.dialog.LoginDialog;
import com.zenlavik.sdk.ui.dialog.MsgDialog;
import com.zenlavik.sdk.ui.dialog.OnLoadingDialog;
import com.zenlavik.sdk.ui.dialog.PayDialog;
import com.zenlavik.sdk.util.SDKDebug;
import com.zenlavik.sdk.util.ToastUtil;
import com.zenlavik.sdk.util.Wrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * SDK接口实现代理类
 */
public class SdkDelegate {
    /**
     * Set only by prepare; until then, init shows a toast and does nothing.
     */
    private static boolean flagPrepare;
    /**
     * Set before the init request is sent and cleared again on failure, so only a success keeps it
     * true.
     */
    private static boolean flagInit;
    /**
     * Created in prepare, or lazily in onResume if still absent. It is started again by enterGame
     * and on every onResume, and stopped in onStop.
     */
    static BeatManager beatManager;
    /**
     * Weak reference so the SDK does not keep the activity alive; init, login and onResume replace
     * it with the current activity.
     */
    private static WeakReference<Activity> wrActivity;
    private static List<LifecycleListener> lifecycleListeners = new ArrayList<>();

    /**
     * Activity的生命周期调用监听接口。
     */
    public interface LifecycleListener {
        /**
         * @param activity 调用者所在的Activity
         */
        public void onResume(Activity activity);

        /**
         * @param activity 调用者所在的Activity
         */
        public void onStop(Activity activity);
    }

    /**
     * Has no duplicate check, so a listener added twice is called twice on each lifecycle event.
     */
    public static void addLifecycleListener(LifecycleListener listener) {
        if (lifecycleListeners != null)
            lifecycleListeners.add(listener);
    }

    private static void checkSdkVersion(Activity activity) {
        // Fire and forget: no callback is passed and the result is not used here.
        NetApi.getSdkVersion(activity);
    }

    private static void createRole(Activity activity, RoleInfo roleInfo) {
        // The app id was put into the cache by init, so this lookup relies on init having run
        // first.
        final String appid = (String) MemoryCache.get(Constant.CACHE_APPID);
        NetApi.createRole(activity, appid, roleInfo, new OnResponseListener<String>(){
            @Override public void onSuccess(String result) {
                super.onSuccess(result);
            }
        });
    }

    private static void enterGame(Activity activity, RoleInfo roleInfo) {
        final String appid = (String) MemoryCache.get(Constant.CACHE_APPID);
        NetApi.enterGame(activity, appid, roleInfo, new OnResponseListener<String>(){
            @Override public void onSuccess(String result) {
                super.onSuccess(result);
                //玩家进入游戏之后，开始启动心跳
                beatManager.start();
            }
        });
    }

    /**
     * Shows a confirm dialog. Confirming calls onExitGame and then ends the whole process with
     * System.exit(0), while cancelling only calls onCancelExit. A null listener simply skips the
     * callback.
     */
    public static void exit(Activity activity) {
        SDKDebug.dlog("SdkDelegate.exit()");

        final ExitGameListener exitGameListener = ULSdk.getInstance(activity).getExitGameListener();
        AlertDialog.Builder tExitBuilder = new AlertDialog.Builder(activity);
        tExitBuilder.setTitle("是否确定退出");
        tExitBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (exitGameListener != null) {
                    exitGameListener.onExitGame();
                }
                System.exit(0);
            }
        });
        tExitBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (exitGameListener != null) {
                    exitGameListener.onCancelExit();
                }
            }
        });
        tExitBuilder.show();
    }

    private static void exitGame(Activity activity, RoleInfo roleInfo) {
        final String appid = (String) MemoryCache.get(Constant.CACHE_APPID);
        NetApi.exitGame(activity, appid, roleInfo, new OnResponseListener<String>(){
            @Override public void onSuccess(String result) {
                super.onSuccess(result);
            }
        });
    }

    public static void fetchSplash(Activity activity, final Wrapper<JSONObject> wrapper) {
        NetApi.fetchSplash(activity, new OnResponseListener<JSONObject>(){
            @Override public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // The wrapper is filled only on success; after an error it keeps whatever value it
                // had before.
                wrapper.set(json);
            }
        });
    }

    public static Activity getActivity() {
        return wrActivity.get();
    }

    public static String getChannel() {
        return Channel.NAME;
    }

    /**
     * 调用加载公告接口,成功加载公告,没有公告则视为初始化成功返回上层
     *
     * @param activity
     * @param initListener
     */
    static void getSdkNotice(final Activity activity, final InitListener initListener) {
        // Fetches the notices and then completes init. A failed notice request still reports init
        // success, so notices are optional.
        String appId = (String) MemoryCache.get(Constant.CACHE_APPID);
        NetApi.getSdkNotice(activity, appId, new OnResponseListener<List<Notice>>(){
            @Override public void onError(Throwable ex, boolean isCallbackError) {
                super.onError(ex, isCallbackError);
                initListener.onSuccess();
            }

            @Override public void onSuccess(List<Notice> notices) {
                super.onSuccess(notices);
                showNotice(activity, notices, initListener);
            }
        });
    }

    public static void hideFloatView() {
        FloatViewManager.getInstance().hide();
    }

    public static void init(final Activity activity, String appId) {
        SDKDebug.dlog("SdkDelegate.init()");

        // prepare must have run first, since it sets up MemoryCache, R2, Channel and the
        // heartbeat.
        if (!flagPrepare) {
            ToastUtil.show(activity, "未集成V2SplashActivity");
            return;
        }

        // The version check runs on every call that gets past the prepare check, repeated ones
        // included.
        checkSdkVersion(activity);
        final InitListener initListener = ULSdk.getInstance(activity).getInitListener();
        // A repeated call reports success at once, without running the init request again; a
        // failed init clears flagInit, so the next call runs it again.
        if (flagInit) {
            initListener.onSuccess();
            return;
        }
        // Set before the request is sent, so a second call made while the first is still pending
        // already reports success.
        flagInit = true;

        try {
            MemoryCache.put(Constant.CACHE_APPID, appId);
            SDKDebug.rlog("appid = " + appId);
            wrActivity = new WeakReference<Activity>(activity);
            NetApi.init(activity, new OnResponseListener<User>() {
                @Override public void onError(Throwable ex, boolean isCallbackError) {
                    super.onError(ex, isCallbackError);
                    flagInit = false;
                    initListener.onFailed(ex.getMessage());
                }

                @Override public void onSuccess(User user) {
                    super.onSuccess(user);
                    // Server init succeeded, so init continues with the notice request; the
                    // listener is told only after that.
                    getSdkNotice(activity, initListener);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            flagInit = false;
            initListener.onFailed(ex.getMessage());
        }
    }

    /**
     * 登录
     *
     * @param activity
     */
    public static void login(Activity activity) {
        SDKDebug.dlog("SdkDelegate.login()");

        // A second login while logged in is reported to the login callback as a failure, and no
        // dialog is shown.
        if (UserModel.isLogin()) {
            SDKDebug.relog("SdkDelegate: already login");
            LnCallback.ofFailed("已经登录").loginCallback(activity);
            return;
        }

        wrActivity = new WeakReference<Activity>(activity);
        AbsDialog.clear();
        // Stays true after a successful login until UserModel.clear sets it to false on logout.
        boolean auto = (Boolean) SPUtil.get(activity, Constant.SP_AUTO_LOGIN, false);
        if (auto) {
            // The remembered account is passed to the loading dialog, which performs the
            // auto-login; the default is an empty string.
            String lpAccount = (String) SPUtil.get(activity, Constant.SP_LP_ACCOUNT, "");
            Bundle args = new Bundle();
            args.putString(OnLoadingDialog.PARAM_ACCOUNT, lpAccount);
            new OnLoadingDialog(activity).of(OnLoadingDialog.STYLE_AUTO_LOGIN, args).show();
        } else {
            new LoginDialog(activity).show();
        }
    }

    /**
     * 注销
     *
     * @param activity
     */
    public static void logout(Activity activity) {
        SDKDebug.dlog("SdkDelegate.logout()");

        // The token read by clear is handed to the logout callback, even though it has already
        // been removed from the cache.
        String ca = UserModel.clear(activity);
        AbsDialog.clear();
        LnCallback.ofSuccess(ca).logoutCallback(activity);
    }

    public static void onResume(Activity activity) {
        SDKDebug.dlog("SdkDelegate.onResume()");

        // MemoryCache is initialised again on each resume with the current activity.
        MemoryCache.init(activity);
        wrActivity = new WeakReference<Activity>(activity);
        FloatViewManager.getInstance().show(activity);

        if (lifecycleListeners != null) {
            for (LifecycleListener l : lifecycleListeners)
                l.onResume(activity);
        }

        // Covers the case where onResume runs before prepare has created the heartbeat.
        if (beatManager == null) {
            beatManager = new BeatManager(activity, Constant.SEND_BEAT_INTERVAL);
        }
        beatManager.start();
    }

    public static void onStop(Activity activity) {
        SDKDebug.dlog("SdkDelegate.onStop()");

        // Stops the heartbeat and hides the float view before notifying listeners, which is the
        // reverse of the order used in onResume.
        beatManager.stop();
        FloatViewManager.getInstance().hide();

        if (lifecycleListeners != null) {
            for (LifecycleListener l : lifecycleListeners)
                l.onStop(activity);
        }
    }

    public static void pay(final Activity activity, PayInfo payInfo, RoleInfo roleInfo) {
        SDKDebug.dlog("SdkDelegate.pay()");

        // Two checks run before any request is made: the user must be logged in, and must have a
        // bound mobile number, otherwise the bind dialog opens.
        if (!UserModel.isLogin()) {
            ToastUtil.show(activity, R2.Strings.PLZ_LOGIN);
            return;
        }

        User user = UserModel.safeGetUser();
        if (user == null || TextUtils.isEmpty(user.getMobile())) {
            ToastUtil.show(activity, R2.Strings.PLZ_BIND);
            new BindMobileDialog(activity).of(BindMobileDialog.STYLE_PAY).show();
            return;
        }

        NetApi.createOrder(activity, payInfo, new OnResponseListener<Order>(){
            @Override public void onSuccess(Order order) {
                super.onSuccess(order);
                // A null order is ignored silently, and no dialog is opened.
                if (order != null) {
                    SDKDebug.rlog("生成订单成功");
                    // The order is cached under CACHE_ORDER before the pay dialog opens, after any
                    // earlier dialogs are cleared.
                    MemoryCache.put(Constant.CACHE_ORDER, order);
                    AbsDialog.clear();
                    new PayDialog(activity).show();
                }
            }
        });
    }

    /**
     * Sets up the cache, resources and channel, then creates the heartbeat and finally sets
     * flagPrepare, which init requires.
     */
    public static void prepare(Activity activity) {
        MemoryCache.init(activity);
        R2.init(activity);
        Channel.init(activity);
        beatManager = new BeatManager(activity, Constant.SEND_BEAT_INTERVAL);
        SDKDebug.rlog("plugin version = " + Constant.VERSION);
        SDKDebug.rlog("channel = " + Channel.NAME);
        flagPrepare = true;
    }

    public static void removeLifeListner(LifecycleListener listener) {
        if (lifecycleListeners != null && listener != null)
            lifecycleListeners.remove(listener);
    }

    /**
     * An empty or null notice list ends init with success. Otherwise the notice dialog is shown
     * and initListener is not called here.
     */
    static void showNotice(Activity activity, List<Notice> notices, InitListener initListener) {
        if (notices == null || notices.isEmpty()) {
            initListener.onSuccess();
        } else {
            new MsgDialog(activity).of(MsgDialog.STYLE_LOGIN).show();
        }
    }

    /**
     * Any action value other than 1, 2 or 4 is ignored, with no request and no error.
     */
    public static void submitRoleInfo(Activity activity, int action, RoleInfo info) {
        SDKDebug.dlog("SdkDelegate.submitRoleInfo()");

        // 1: create role, 2: enter game, 4: exit game
        if (action == 1)
            createRole(activity, info);
        else if (action == 2)
            enterGame(activity, info);
        else if (action == 4)
            exitGame(activity, info);
    }
}
