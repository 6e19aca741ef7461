package com.lorleza.wifi.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {

    public static void putString(Context context, final String name, final String value) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(name, value);
                editor.apply();
            }
        }
    }

    public static String getString(Context context, final String name) {
        SharedPreferences prefs = getPreferences(context);
        return prefs != null ? prefs.getString(name, null) : null;
    }

    /** Reads from the SDK's own context. */
    public static String getString(final String name, final String defaultValue) {
        String value = getString(com.lorleza.wifi.sdk.core.SdkManager.getContext(), name);
        return value != null ? value : defaultValue;
    }

    public static int getInt(Context context, final String name) {
        SharedPreferences prefs = getPreferences(context);
        return prefs != null ? prefs.getInt(name, 0) : 0;
    }

    public static float getFloat(Context context, final String name) {
        SharedPreferences prefs = getPreferences(context);
        return prefs != null ? prefs.getFloat(name, 0) : 0f;
    }

    public static boolean getBoolean(Context context, final String name, final boolean defaultValue) {
        SharedPreferences prefs = getPreferences(context);
        return prefs != null && prefs.getBoolean(name, defaultValue);
    }

    private static SharedPreferences getPreferences(Context context) {
        if (null != context) {
            return context.getSharedPreferences("pluginSource", context.MODE_PRIVATE);
        } else {
            return null;
        }
    }

}
