package com.zenlavik.sdk.internal;

public class Constant {


    public static final String HOST = "https://sdk.gameapi.example:8117/topgamesdk/";
    public static final String HOST_PRO = "https://sdk.gameapi.example:8117/topgamesdk/";
    public static final String HOST_DEV =  "http://203.0.113.10:8117/topgamesdk/";
    /**
     * NAME keeps this value until Channel.init finds a non-empty channel.
     */
    public static final String DEFAULT_CHANNEL = "CP00";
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
    public static final int VERSION = 211;
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String CACHE_APPID = "appId";
    public static final String CACHE_CA_TOKEN = "caToken";
    public static final String CACHE_USER = "user";
    public static final String CACHE_ORDER = "order";

    public static final String SP_AUTO_LOGIN = "autoLogin";

    /**
     * Has the same string as META_CHANNEL, but one is a preferences key and the other a manifest
     * meta-data key.
     */
    public static final String SP_CHANNEL = "channel";
    public static final String SP_LP_ACCOUNT = "lpAccount";
    public static final String SP_LP_PASSWORD = "lpPassword";
    public static final String SP_FLOAT_VIEW_X = "floatViewX";
    public static final String SP_FLOAT_VIEW_Y = "floatViewY";

    /**
     * These elements are shared instances with setters, so a change to one is seen by every reader
     * of this array.
     */
    public static final PayType[] DEFAULT_PAY_TYPE = new PayType[]{new PayType(PayType.PLATFORM_COIN, "平台币"),
            new PayType(PayType.ALIPAY, "支付宝")
            , new PayType(PayType.WECHAT, "微信支付")
            };

}
