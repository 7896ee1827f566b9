/*
 * Thin wrappers over android.util.Log that send every message under one tag, at debug, error or
 * info level.
 */
package com.zenlavik.sdk.util;

import android.util.Log;

/**
 * SDK日志：dlog调试，rlog信息，relog错误
 */
public class SDKDebug {
    private static final String TAG = "ZenlavikSDK";

    public static void dlog(String msg) {
        Log.d(TAG, msg);
    }

    public static void relog(String msg) {
        Log.e(TAG, msg);
    }

    public static void rlog(String msg) {
        Log.i(TAG, msg);
    }
}
