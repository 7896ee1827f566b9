package com.zenlavik.sdk.internal;

/**
 * These paths have no leading slash, which matches the trailing slash on the HOST values in
 * Constant.
 */
public class Constant$Port {
    public static final String INIT = "game/gameInitialize";
    public static final String LOGIN = "cust/login";
    public static final String REGISTER_BY_MOBILE = "cust/registerByMobile";
    public static final String REGISTER_BY_ACCOUNT = "cust/registerByAccount";
    public static final String RESET_PASSWORD = "cust/resetPassword";
    /**
     * Has the same path as RESET_PASSWORD. The two constants are separate, so if that endpoint
     * changes both must be edited.
     */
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
