/*
 * Holds values for the whole process in a static concurrent map, optionally mirrored as JSON into
 * shared preferences through SPUtil. init must run first, because the persisting put, the reading
 * get and remove all pass the stored application context. Plain get never touches preferences.
 */
package com.zenlavik.sdk.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache {

    private static ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();

    /**
     * The application context is stored rather than the caller's context, so an Activity is not
     * held for the life of the process.
     */
    private static Context context;

    public static void init(Context context) {
        MemoryCache.context = context.getApplicationContext();
    }

    public static void put(@NonNull String key, Object v) {
        cache.put(key, v);
    }

    /**
     * The boolean parameter hides the field, hence the class-qualified map access; a null value
     * throws, as ConcurrentHashMap rejects nulls.
     */
    public static void put(@NonNull String key, Object v, boolean cache) {
        MemoryCache.cache.put(key, v);
        if (cache) {
            SPUtil.putJson(context, key, v);
        }
    }

    public static Object get(@NonNull String key, boolean read, Class tClass) {
        Object object = cache.get(key);
        // Preferences are read only on a map miss with read true, and a value found there is
        // returned without being put back into the map.
        if (object != null || !read) return object;
        else return SPUtil.getJson(context, key, tClass, null);

    }

    public static Object get(@NonNull String key) {
        return cache.get(key);
    }

    /**
     * Clears both layers, so a persisted entry does not come back through a reading get.
     */
    public static void remove(@NonNull String key) {
        cache.remove(key);
        SPUtil.remove(context, key);
    }
}
