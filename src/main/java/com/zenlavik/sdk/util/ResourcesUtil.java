package com.zenlavik.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up the SDK's drawables by name in the app's package, where they are merged.
 */
public class ResourcesUtil {
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, int id) {
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    public static Drawable getDrawable(Context context, String name) {
        return getDrawable(context, getDrawableId(context, name));
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
