/*
 * Static helpers over Android system services: dp-to-pixel conversion, device identifiers that
 * fall back to an empty string, manifest meta-data lookup and hiding the soft keyboard. None keep
 * state; each reads only from the Context it is given.
 */
package com.zenlavik.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtil {
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest instead of truncating. For example, 3
        // dp at density 1.5 gives 4.5, and 4.5 + 0.5 casts to 5 instead of 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Settings.Secure.ANDROID_ID, or "" when there is none.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The device id, or "" when READ_PHONE_STATE is not granted or the system refuses it.
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        // The permission is checked first so the usual denied case returns early. The catch below
        // still covers a SecurityException thrown at call time.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The app's manifest meta-data under key, as text; null when absent.
     */
    public static String getStringFromMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // String.valueOf also covers non-string meta-data, so an integer value 123 comes back
            // as "123".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The token is taken from view, so the keyboard hidden is the one for the window that
            // holds view.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
