package com.zenlavik.sdk.util;

import android.content.Context;

import java.io.File;

/**
 * Folders under the app's own cache, made when absent.
 */
public class MyFileUtil {
    /**
     * Where the installer leaves channels.map.
     */
    public static String getApkCacheDirectory(Context context) {
        return cacheDirectory(context, "apk");
    }

    /**
     * Where plugin downloads go.
     */
    public static String getSdkCacheDirectory(Context context) {
        return cacheDirectory(context, "sdk");
    }

    private static String cacheDirectory(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
