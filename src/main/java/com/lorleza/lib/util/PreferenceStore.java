/*
 * Reads and writes string, int and long values in one private SharedPreferences file named after
 * the package, which every caller shares. Writes use apply, which updates the in-memory copy at
 * once and saves to disk in the background, so a read right after a put returns the new value.
 * With a null Context the puts do nothing and most getters return a fixed fallback, null or 0;
 * getInt2 and getString2 return the caller's default instead.
 */
package com.lorleza.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            // MODE_PRIVATE keeps the file readable only by this app.
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(key, value);
            // apply does not report whether the disk write succeeded.
            edit.apply();
        }
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt(key, value);
            edit.apply();
        }
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putLong(key, value);
            edit.apply();
        }
    }

    public static String getString(Context context, String key, String defVal) {
        return context != null ? context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(key, defVal) : null;
    }

    public static int getInt(Context context, String key, int defVal) {
        // For example, getInt(null, "k", 5) returns 0 while getInt2(null, "k", 5) returns 5.
        return context != null ? context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getInt(key, defVal) : 0;
    }

    /** As getInt, but without a context the default, not 0. */
    public static int getInt2(Context context, String key, int defVal) {
        return context != null ? getInt(context, key, defVal) : defVal;
    }

    /** As getString, but without a context the default, not null. */
    public static String getString2(Context context, String key, String defVal) {
        return context != null ? getString(context, key, defVal) : defVal;
    }

    public static long getLong(Context context, String key) {
        return context != null ? context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getLong(key, 0) : 0;
    }
}
