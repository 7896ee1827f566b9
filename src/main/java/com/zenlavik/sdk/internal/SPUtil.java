/*
 * Wraps one private SharedPreferences file for the SDK. get and put pick the typed accessor from
 * the runtime class of the value. The JSON pair stores an object as a fastjson string and parses
 * it back into a given class.
 */
package com.zenlavik.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * SharedPreferences helpers; a value is read back in the type of the default given.
 */
public class SPUtil {
    private static final String NAME = "zenlavik_sdk";

    /**
     * A null default reads a String.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        // A key must be read with a default of the type it was stored as: after put(ctx, "n", 5),
        // get(ctx, "n", 0) gives 5, but get(ctx, "n", 0L) makes SharedPreferences throw
        // ClassCastException.
        SharedPreferences sp = preferences(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public static Object getJson(Context context, String key, Class tClass, Object defaultValue) {
        String json = (String) get(context, key, null);
        // A missing or empty string returns the default without parsing; anything else goes to
        // JSON.parseObject as the given class.
        return TextUtils.isEmpty(json) ? defaultValue : JSON.parseObject(json, tClass);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is kept as its toString text, e.g. a Double 1.5 becomes "1.5"; a null
            // value goes in as a null String, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // get right after this sees the new value.
        editor.apply();
    }

    public static void putJson(Context context, String key, Object value) {
        put(context, key, JSON.toJSONString(value));
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
