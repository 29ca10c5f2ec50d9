/*
 * Wraps one private SharedPreferences file with typed getters and a put that picks the editor
 * method from the runtime type of the value.
 */
package com.xy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 游戏的本地存储
 */
public class SpUtils {
    private static final String NAME = "xy_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStr(Context context, String key) {
        // A missing key gives "" rather than null.
        return sp(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    /**
     * The default's runtime type picks the getter, so getKey(ctx, "t", 0L) reads a long. A null
     * default, or any type not checked here, falls through to getString; a non-String one then
     * fails the cast with ClassCastException.
     */
    public static Object getKey(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    /**
     * Integer, Boolean, Long and Float get their own put methods; null and String go to putString,
     * and any other type, such as Double, throws ClassCastException at the cast.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        editor.apply();
    }
}
