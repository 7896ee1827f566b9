/*
 * Wraps the SDK's HTTP calls to the game backend on top of xUtils. Each request method fills a
 * JSONObject body with device, channel, game and token fields and hands it to post. post builds
 * the URL from a configurable host plus the port path, adds an authorization header when a user is
 * stored, and sends JSON. It then turns the server's Response envelope into the listener's type.
 * Unfinished posts are tracked in callMap so cancelAll can stop them, and initialized records
 * whether xUtils has been set up, either by init or lazily by the first post; download handles
 * file transfers separately through OnDownloadListener.
 */
package com.zenlavik.sdk.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zenlavik.sdk.bean.PayInfo;
import com.zenlavik.sdk.bean.RoleInfo;
import com.zenlavik.sdk.internal.Constant;
import com.zenlavik.sdk.internal.MemoryCache;
import com.zenlavik.sdk.internal.TextExtUtils;
import com.zenlavik.sdk.net.io.Coupons;
import com.zenlavik.sdk.net.io.Notice;
import com.zenlavik.sdk.net.io.Order;
import com.zenlavik.sdk.net.io.Response;
import com.zenlavik.sdk.net.io.User;
import com.zenlavik.sdk.net.io.UserCenter;
import com.zenlavik.sdk.net.io.UserModel;
import com.zenlavik.sdk.net.io.Version;
import com.zenlavik.sdk.util.CommonUtil;
import com.zenlavik.sdk.util.MyFileUtil;
import com.zenlavik.sdk.util.ReflectUtil;
import com.zenlavik.sdk.util.SDKDebug;
import com.zenlavik.sdk.util.ToastUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.ParameterizedTypeUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * All members are static, so request state (callMap, initialized) is shared by every caller in the
 * process.
 */
public class NetApi {
    /** Each unfinished request by its callback, which removes it when it finishes. */
    private static ConcurrentHashMap<Object, Callback.Cancelable> callMap = new ConcurrentHashMap<Object, Callback.Cancelable>();
    /**
     * Set after x.Ext.init by init or by the first post; post checks it so it does not set xUtils
     * up again.
     */
    public static boolean initialized;

    /**
     * Device-identity login: sends the game id, IMEI, Android id and manifest channel with no
     * credentials, and the reply is parsed as UserModel.
     */
    public static void autoLogin(Context context,String appid, final OnResponseListener<UserModel> loginListener) {
        JSONObject content = new JSONObject();
        try {
            content.put("gameid", appid);
            content.put("imei", CommonUtil.getIMEI(context));
            content.put("secure", CommonUtil.getAndroidId(context));
            content.put("channelid", CommonUtil.getStringFromMetaData(context, Constant.META_CHANNEL));
        } catch (JSONException e) {
            // A JSONException here is only printed, and fields put before the failure are still
            // posted; on Android a null value removes the key instead of failing, so a missing
            // cache entry just drops that field.
            e.printStackTrace();
        }
        post(context, Constant.Port.AUTO_LOGIN, content, loginListener);
    }

    public static void bindMobile(Context context, String account,String mobile, String verifyCode, final OnResponseListener<User>
            bindListener) {
        JSONObject content = new JSONObject();
        try {
            content.put("account", account);
            content.put("mobile", mobile);
            content.put("code", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.BIND_MOBILE, content, bindListener);
    }

    /**
     * Cancels every tracked post that is not already cancelled, then empties the map; downloads
     * are never put in callMap, so they keep running.
     */
    public static void cancelAll() {
        if (callMap != null) {
            for (Callback.Cancelable c : callMap.values()) {
                if (!c.isCancelled()) {
                    c.cancel();
                }
            }
            callMap.clear();
        }
    }

    /**
     * The app id and token are read from MemoryCache, so they must be cached before the call or
     * those fields are dropped; the remaining fields come from the PayInfo.
     */
    public static void createOrder(Context context, PayInfo record,
                                   OnResponseListener<Order> createOrderListener) {
        JSONObject content = new JSONObject();
        try {
            content.put("gameid", MemoryCache.get(Constant.CACHE_APPID));
            content.put("imei", CommonUtil.getIMEI(context));
            content.put("secure", CommonUtil.getAndroidId(context));
            content.put("channelid", CommonUtil.getStringFromMetaData(context, Constant.META_CHANNEL));
            content.put("token", MemoryCache.get(Constant.CACHE_CA_TOKEN));
            content.put("cporderid", record.getOrderId());
            content.put("price", record.getPrice());
            content.put("waresid", record.getProductId());
            content.put("waresname", record.getProductName());
            content.put("ext", record.getExt());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.CREATE_ORDER, content, createOrderListener);
    }

    /**
     * Role fields come from RoleInfo; roletime is the current epoch time in milliseconds, taken
     * when the request is built rather than when the server receives it.
     */
    public static void createRole(Context context,String appid, RoleInfo role, OnResponseListener<String> createRoleListener) {
        JSONObject content = new JSONObject();
        try {
            content.put("gameid", appid);
            content.put("token", MemoryCache.get(Constant.CACHE_CA_TOKEN));
            content.put("roleid", role.getRoleId());
            content.put("rolename", role.getRoleName());
            content.put("serverid", role.getServerId());
            content.put("servername", role.getServerName());
            content.put("rolelevel", role.getRoleLevel());
            content.put("viplevel", role.getVip());
            content.put("profession", role.getProfession());
            content.put("roletime", new Date().getTime());
            content.put("channelid", CommonUtil.getStringFromMetaData(context, Constant.META_CHANNEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.CREATE_ROLE, content, createRoleListener);
    }

    public static void createToken(Context context, final OnResponseListener<String> onResponseListener) {
        JSONObject content = new JSONObject();
        try {
            content.put("gameid", MemoryCache.get(Constant.CACHE_APPID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.CREATE_TOKEN, content, onResponseListener);
    }

    /**
     * Adapts the xUtils ProgressCallback to OnDownloadListener, forwarding success, error, finish
     * and progress while dropping cancel, waiting and start events. The returned Cancelable is the
     * only handle for stopping the transfer.
     */
    public static Callback.Cancelable download(String url, String savePath, final OnDownloadListener downloadListener) {
        final RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        Callback.Cancelable cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                downloadListener.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                downloadListener.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                downloadListener.onFinished();
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                downloadListener.onLoading(total, current, isDownloading);
            }

        });
        return cancelable;
    }

    /**
     * A null or empty url only logs. Otherwise the file is saved under a fixed name in the SDK
     * cache directory, the same path getSdkVersion deletes before a newer download, and the
     * listener keeps the base class's logging.
     */
    public static void downloadSdk(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            SDKDebug.relog("empty url for downloading sdk");
        } else {
            String cacheDir = MyFileUtil.getSdkCacheDirectory(context);
            String savePath = cacheDir + File.separator + "zenlavik_plugin.apk.new";
            download(url, savePath, new OnDownloadListener() {
                @Override
                public void onSuccess(File result) {
                    super.onSuccess(result);
                }
            });
        }
    }

    /**
     * Same role payload as createRole, stamped with entertime instead of roletime.
     */
    public static void enterGame(Context context,String appid,RoleInfo info,final OnResponseListener<String> enterGameListener){
        JSONObject content = new JSONObject();
        try {
            content.put("gameid", appid);
            content.put("token", MemoryCache.get(Constant.CACHE_CA_TOKEN));
            content.put("roleid", info.getRoleId());
            content.put("rolename", info.getRoleName());
            content.put("serverid", info.getServerId());
            content.put("servername", info.getServerName());
            content.put("rolelevel", info.getRoleLevel());
            content.put("viplevel", info.getVip());
            content.put("profession", info.getProfession());
            content.put("entertime", new Date().getTime());
            content.put("channelid", CommonUtil.getStringFromMetaData(context, Constant.META_CHANNEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.ENTER_GAME, content, enterGameListener);
    }

    /**
     * Sends the role fields without profession, stamped with quittime, to the QUIT_GAME port.
     */
    public static void exitGame(Context context, String appId,RoleInfo info,
                                OnResponseListener<String> quitGameListener) {
        JSONObject content = new JSONObject();
        try {
            content.put("gameid", appId);
            content.put("token", MemoryCache.get(Constant.CACHE_CA_TOKEN));
            content.put("roleid", info.getRoleId());
            content.put("rolename", info.getRoleName());
            content.put("serverid", info.getServerId());
            content.put("servername", info.getServerName());
            content.put("rolelevel", info.getRoleLevel());
            content.put("viplevel", info.getVip());
            content.put("quittime", new Date().getTime());
            content.put("channelid", CommonUtil.getStringFromMetaData(context, Constant.META_CHANNEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.QUIT_GAME, content, quitGameListener);
    }

    public static void fetchSplash(Context context, OnResponseListener<JSONObject> splashListener) {
        JSONObject content = new JSONObject();
        try {
            content.put("channelid", CommonUtil.getStringFromMetaData(context, Constant.META_CHANNEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.SPLASH_SCREEN, content, splashListener);
    }

    /**
     * Passes a null body, so post sets no body content and only the authorization header, if any,
     * identifies the caller.
     */
    public static void generateAccount(Context context, OnResponseListener<String> generateAccountListener) {
        post(context, Constant.Port.GENERATE_ACCOUNT, null, generateAccountListener);
    }

    public static void getSdkNotice(Context context, final String appid, final OnResponseListener<List<Notice>> listener) {
        JSONObject content = new JSONObject();
        try {
            content.put("gameid", appid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.GET_SDK_NOTICE, content, listener);
    }

    /**
     * Fetches the server's SDK version and downloads the plugin when the remote one is newer; the
     * outcome is only logged, and nothing is reported back to the caller.
     */
    public static void getSdkVersion(final Context context) {
        JSONObject content = new JSONObject();
        post(context, Constant.Port.GET_SDK_VERSION, content, new OnResponseListener<Version>() {
            @Override
            public void onSuccess(Version result) {
                super.onSuccess(result);
                int serverVersion = result.getVersion();
                SDKDebug.rlog("current version: " + Constant.VERSION + "remote version: " + serverVersion);
                // a newer remote version replaces any stale plugin download
                if (Constant.VERSION < serverVersion) {
                    // Reached only when the remote version is higher, e.g. local 3 and remote 5; a
                    // remote 3 or 2 skips both the delete and the download.
                    File old = new File(MyFileUtil.getSdkCacheDirectory(context), "zenlavik_plugin.apk.new");
                    if (old.exists() && old.isFile()) {
                        SDKDebug.relog("delete dumplicate jar file: " + old);
                        old.delete();
                    }

                    downloadSdk(context, result.getUrl());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                SDKDebug.relog("failed to get sdk version info!");
            }
        });
    }

    /**
     * Needs an Activity: xUtils is set up with its Application before the first request. Then the
     * device ids, the cached app id and the channel are posted, and the reply is parsed as User.
     */
    public static void init(final Activity activity, final OnResponseListener<User> loginInitListener) {
        x.Ext.init(activity.getApplication());
        initialized = true;
        JSONObject content = new JSONObject();
        try {
            content.put("imei", CommonUtil.getIMEI(activity));
            content.put("secure", CommonUtil.getAndroidId(activity));
            content.put("gameid", MemoryCache.get(Constant.CACHE_APPID));
            content.put("channelid", CommonUtil.getStringFromMetaData(activity, Constant.META_CHANNEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(activity, Constant.Port.INIT, content, loginInitListener);
    }

    /**
     * Account and password login carrying the same device and channel fields as autoLogin; the
     * result is parsed into UserModel.
     */
    public static void login(Context context, String account, String password, String appid,
                             final OnResponseListener<UserModel> loginListener) {
        JSONObject content = new JSONObject();
        try {
            content.put("account", account);
            content.put("password", password);
            content.put("imei", CommonUtil.getIMEI(context));
            content.put("secure", CommonUtil.getAndroidId(context));
            content.put("gameid", appid);
            content.put("channelid", CommonUtil.getStringFromMetaData(context, Constant.META_CHANNEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.LOGIN, content, loginListener);
    }

    public static void openUserCenter(Context context, final OnResponseListener<UserCenter> listener) {
        JSONObject content = new JSONObject();
        try {
            content.put("channelid", CommonUtil.getStringFromMetaData(context, Constant.META_CHANNEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.MY_CENTER, content, listener);
    }

    /**
     * Shared transport for every request method: it builds the URL, attaches the auth header and
     * JSON body, and sends the request asynchronously through xUtils. It then converts the
     * Response envelope into T for the listener.
     */
    public static <T> void post(final Context context, String path, JSONObject content,
                                final OnResponseListener<T> listener) {
        // Lazy setup for callers that skip init; it casts context to Activity, so a first request
        // made with any other Context throws ClassCastException.
        if (!initialized) {
            x.Ext.init(((Activity) context).getApplication());
            initialized = true;
        }
        SDKDebug.dlog("request: " + path);
        // The host comes from the zenlavik.host system property when set, otherwise from the
        // built-in default, and the port path is appended with no separator added.
        String url = System.getProperty("zenlavik.host", "https://sdk.sample.example:8117/topgamesdk/") + path;
        RequestParams params = new RequestParams(url);
        User user = UserModel.safeGetUser();
        String ca = UserModel.safeGetToken();
        // The header value is the user id, an underscore and the token, e.g. id 42 and token ab12
        // give 42_ab12. A null token is joined as the text null, and with no stored user no header
        // is sent.
        if (user != null) {
            String authorization = user.getId() + "_" + ca;
            SDKDebug.dlog("authorization for user: " + user.getId());
            params.addHeader(Constant.HEADER_AUTHORIZATION, authorization);
        }

        // Marks the request so xUtils sends the body content as JSON rather than as form fields.
        params.setAsJsonContent(true);

        if (content != null) {
            String json = content.toString();
            // Only the key names are logged, so values such as passwords and tokens stay out of
            // the debug log.
            SDKDebug.dlog("content keys: " + content.names());
            params.setBodyContent(json);
        }

        Callback.CommonCallback<Response> callback = new Callback.CommonCallback<Response>() {

            @Override
            public void onSuccess(Response response) {
                SDKDebug.rlog("request success, response: " + response.toString());
                // Any non-zero status is a server-side failure: the message becomes both the
                // listener's error and a toast, and the result is not parsed.
                if (response.getStatus() != 0) {
                    listener.onError(new Throwable(response.getMsg()), true);
                    ToastUtil.show(context, response.getMsg());
                    return;
                }

                // the listener's type argument decides how the result is parsed
                Type type = ParameterizedTypeUtil.getParameterizedType(listener.getClass(), OnResponseListener.class, 0);
                // Example: for OnResponseListener<List<Notice>> the type prints as
                // java.util.List<...Notice>, so the element type Notice is extracted and the
                // result is parsed as a JSON array of Notice.
                if (type.toString().startsWith("java.util.List")) {
                    Type t = ParameterizedTypeUtil.getParameterizedType(type, List.class, 0);
                    List<?> list = JSON.parseArray(response.getResult(), (Class<?>) t);
                    listener.onSuccess((T) list);
                } else {
                    // Otherwise the class resolved for the listener's type argument picks the
                    // parser. Null or String passes the raw result string, JSONObject uses
                    // org.json, and anything else goes through fastjson, e.g. Version for
                    // getSdkVersion.
                    Class clz = ReflectUtil.getActualClass(listener.getClass(), 0);
                    SDKDebug.rlog("clz = " + clz);
                    if (clz == null || clz == String.class) {
                        listener.onSuccess((T) response.getResult());
                    } else if (clz == JSONObject.class) {
                        try {
                            JSONObject j = new JSONObject(response.getResult());
                            listener.onSuccess((T) j);
                        } catch (JSONException e) {
                            // A result that is not valid JSON reaches the listener as onError
                            // instead of onSuccess.
                            e.printStackTrace();
                            listener.onError(e, true);
                        }
                    } else {
                        T result = (T) JSON.parseObject(response.getResult(), clz);
                        listener.onSuccess(result);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures reported by xUtils are forwarded to the listener unchanged.
                listener.onError(ex, isOnCallback);

            }

            // The listener gets no cancel-specific call.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Removal uses this callback instance, which is the key put below, so a finished
                // request leaves callMap before the listener's onFinished runs.
                callMap.remove(this);
                listener.onFinished();
            }

        };
        // The callback itself is the key because it is the only handle onFinished has for removing
        // its own entry.
        callMap.put(callback, x.http().post(params, callback));
    }

    /**
     * Without a coupon the order's own amount is sent as money. With a coupon, money is the
     * coupon's money passed through TextExtUtils.keepTwo, and cpprivate carries the coupon's
     * vouId.
     */
    public static void purchaseItems(Context context, Order order, Coupons coupon,
                                     OnResponseListener<String> purchaseItemsListener) {
        JSONObject content = new JSONObject();
        try {
            content.put("orderid", order.getOrderid());
            if (coupon == null) {
                content.put("money", order.getAmount());
            } else {
                content.put("money", TextExtUtils.keepTwo(coupon.getMoney()));
                content.put("cpprivate", coupon.getVouId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.PURCHASE_ITEMS, content, purchaseItemsListener);
    }

    /**
     * Creates an account with device and channel fields; the game id in the body comes from
     * MemoryCache.
     */
    public static void registerByAccount(Context context, String account, String password, String appId,
                                         final OnResponseListener<UserModel> registerListener) {
        JSONObject content = new JSONObject();
        try {
            content.put("account", account);
            content.put("password", password);
            content.put("imei", CommonUtil.getIMEI(context));
            content.put("secure", CommonUtil.getAndroidId(context));
            content.put("gameid",  MemoryCache.get(Constant.CACHE_APPID));
            content.put("channelid", CommonUtil.getStringFromMetaData(context, Constant.META_CHANNEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.REGISTER_BY_ACCOUNT, content, registerListener);
    }

    /**
     * The verification code goes under idenCode here, while bindMobile and resetPassword send it
     * as code.
     */
    public static void registerByMobile(Context context, String mobile, String password, String verifyCode,
                                        final OnResponseListener<UserModel> registerListener) {
        JSONObject content = new JSONObject();
        try {
            content.put("mobile", mobile);
            content.put("password", password);
            content.put("idenCode", verifyCode);
            content.put("imei", CommonUtil.getIMEI(context));
            content.put("secure", CommonUtil.getAndroidId(context));
            content.put("gameid", MemoryCache.get(Constant.CACHE_APPID));
            content.put("channelid", CommonUtil.getStringFromMetaData(context, Constant.META_CHANNEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.REGISTER_BY_MOBILE, content, registerListener);
    }

    public static void resetPassword(Context context, String mobile, String password, String verifyCode,
                                     final OnResponseListener<String> listener) {
        JSONObject content = new JSONObject();
        try {
            content.put("mobile", mobile);
            content.put("password", password);
            content.put("code", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.RESET_PASSWORD, content, listener);
    }

    /**
     * Posts the game id, token and channel to the USER_COUNT port; BeatManager polls this and
     * treats a result equal to its BANNED value as a forced logout.
     */
    public static void sendHeartBeat(Context context, OnResponseListener<String> listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("gameid", MemoryCache.get(Constant.CACHE_APPID));
            params.put("token", MemoryCache.get(Constant.CACHE_CA_TOKEN));
            params.put("channelid", CommonUtil.getStringFromMetaData(context, Constant.META_CHANNEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.USER_COUNT, params, listener);
    }

    /**
     * Posts only the mobile number, and the reply is kept as a raw string.
     */
    public static void sendMessage(Context context, String mobilePhone, final OnResponseListener<String> listener) {
        JSONObject content = new JSONObject();
        try {
            content.put("mobile", mobilePhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Constant.Port.SEND_MSG, content, listener);
    }

    /**
     * Standalone form post to a fixed endpoint that logs the JSON reply. It bypasses post, so it
     * has no auth header, no callMap entry and no status check.
     */
    public static void test() {
        RequestParams params = new RequestParams("http://app.service.example:8103/sample/app/getCustomerService");
        params.addBodyParameter("number", "1");
        params.addBodyParameter("name", "haha");
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                SDKDebug.rlog(result.toString());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The default handlers only log, so subclasses override just the events they need, as
     * downloadSdk does for onSuccess.
     */
    public static abstract class OnDownloadListener {

        public void onSuccess(File result) {
            SDKDebug.dlog("download success, file = " + result.toString());
        }

        public void onError(Throwable ex, boolean isOnCallback) {
            SDKDebug.relog("download error");
            ex.printStackTrace();
        }

        public void onFinished() {
            SDKDebug.dlog("download finished");
        }

        public void onLoading(long total, long current, boolean isDownloading) {
            SDKDebug.dlog("total = " + total + ", current = " + current);
        }

    }

    /**
     * Base for every request callback. post reads T from the concrete subclass by reflection, so
     * callers pass anonymous subclasses with a fixed type argument, as this class's own methods
     * and BeatManager do.
     */
    public static abstract class OnResponseListener<T> {

        /**
         * The default error handling only logs and prints the stack trace; a caller that must
         * react to failures has to override it.
         */
        public void onError(Throwable ex, boolean isOnCallback) {
            SDKDebug.relog("request error");
            ex.printStackTrace();
        }

        public void onFinished() {}

        public void onSuccess(T result) {}

    }
}
