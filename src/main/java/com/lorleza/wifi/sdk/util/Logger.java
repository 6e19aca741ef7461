package com.lorleza.wifi.sdk.util;

import android.util.Log;

import com.lorleza.wifi.sdk.ConfigFlags;

/**
 * 插件的log打印
 */
public final class Logger {

    public static void logDebug(String msg) {
        if (ConfigFlags.enabled) {
            Log.d("WIFI_SDK", msg);
        }
    }

    public static void logInfo(String msg) {
        if (ConfigFlags.enabled) {
            Log.i("WIFI_SDK", msg);
        }
    }

    public static void logWarn(String msg) {
        if (ConfigFlags.enabled) {
            Log.w("WIFI_SDK", msg);
        }
    }

}
