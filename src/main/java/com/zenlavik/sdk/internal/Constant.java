/*
 * Holds the SDK-wide constants: server base addresses, the default channel, preference and cache
 * key names, timing values, the default list of payment options, and the relative endpoint paths
 * grouped in Port. Nothing here is computed at runtime except the arithmetic in the interval
 * constant and the PayType array. Channel reads DEFAULT_CHANNEL, META_CHANNEL and SP_CHANNEL, so
 * changing those strings changes where an already saved channel is looked up.
 */
package com.zenlavik.sdk.internal;

public class Constant {


    /**
     * Every base address ends in '/', and no Port path starts with one, so joining them by
     * concatenation yields a single separator.
     */
    public static final String HOST = "https://sdk.gameapi.example:8117/topgamesdk/";
    public static final String HOST_PRO = "https://sdk.gameapi.example:8117/topgamesdk/";
    public static final String HOST_DEV =  "http://203.0.113.10:8117/topgamesdk/";
    /**
     * Fallback value of Channel.NAME when neither the map file nor the meta-data supplies a
     * channel.
     */
    public static final String DEFAULT_CHANNEL = "CP00";
    /**
     * Manifest meta-data key that Channel reads as its second source.
     */
    public static final String META_CHANNEL = "channel";

    public static final String PROVIDER_DOMAIN = "com.zenlavik.share";
    /**
     * 心跳间隔
     */
    public static final int SEND_BEAT_INTERVAL = 3 * 60 * 1000;
    /**
     * 获取验证码时间间隔（秒）
     */
    public static final int SEND_CODE_INTERVAL = 60;
    /**
     * An integer SDK version number, kept separate from the base addresses.
     */
    public static final int VERSION = 211;
    public static final String HEADER_AUTHORIZATION = "Authorization";
    /**
     * Key names for cached entries, distinct from the SP_ preference keys below.
     */
    public static final String CACHE_APPID = "appId";
    public static final String CACHE_CA_TOKEN = "caToken";
    public static final String CACHE_USER = "user";
    public static final String CACHE_ORDER = "order";

    public static final String SP_AUTO_LOGIN = "autoLogin";

    /**
     * Preference key under which Channel persists the resolved channel; changing it makes
     * previously saved channels invisible.
     */
    public static final String SP_CHANNEL = "channel";
    public static final String SP_LP_ACCOUNT = "lpAccount";
    public static final String SP_LP_PASSWORD = "lpPassword";
    public static final String SP_FLOAT_VIEW_X = "floatViewX";
    public static final String SP_FLOAT_VIEW_Y = "floatViewY";

    /**
     * Lists platform coin, Alipay and WeChat in that order; UNION_PAY is defined in PayType but
     * not offered here.
     */
    public static final PayType[] DEFAULT_PAY_TYPE = new PayType[]{new PayType(PayType.PLATFORM_COIN, "平台币"),
            new PayType(PayType.ALIPAY, "支付宝")
            , new PayType(PayType.WECHAT, "微信支付")
            };

    /**
     * Paths relative to a base address, grouped by area (game, cust, recharge).
     */
    public static class Port {
        public static final String INIT = "game/gameInitialize";
        public static final String LOGIN = "cust/login";
        public static final String REGISTER_BY_MOBILE = "cust/registerByMobile";
        public static final String REGISTER_BY_ACCOUNT = "cust/registerByAccount";
        public static final String RESET_PASSWORD = "cust/resetPassword";
        public static final String REGISTER_PASSWORD = "cust/resetPassword";
        public static final String BIND_MOBILE = "cust/bindMobile";
        public static final String AUTO_LOGIN = "cust/autoLogin";
        public static final String GET_SDK_NOTICE = "game/getSdkNotice";
        public static final String SPLASH_SCREEN = "game/splashScreen";
        public static final String USER_COUNT = "game/userCount";
        public static final String CREATE_ROLE = "game/createRole";
        public static final String SEND_MSG = "cust/sendMessage";
        public static final String PURCHASE_ITEMS = "recharge/purchaseItems";
        public static final String CREATE_ORDER = "recharge/createOrder";
        public static final String CREATE_TOKEN = "game/createToken";
        public static final String ENTER_GAME = "game/enterGame";
        public static final String MY_CENTER = "cust/myCenter";
        public static final String GENERATE_ACCOUNT = "cust/generateAccount";
        public static final String GET_SDK_VERSION = "game/getSdkVersion";
        public static final String QUIT_GAME = "game/quitGame";
    }
}
