package com.lorleza.geek.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lorleza.geek.app.core.AppContext;

/**
 * Device and app facts, toasts and the payload scrambling the app's API requests use.
 */
public final class DeviceInfo {

    /** Preferences where recordEvent counts events. */
    public static final String EVENTS = "events";

    private DeviceInfo() {
    }

    /** ANDROID_ID, or "" when the device has none. */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /** The telephony device id, or null when it can't be read. */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager == null ? null : telephonyManager.getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The device id of the running app: the telephony id, else ANDROID_ID. */
    public static String getDeviceId() {
        Context context = AppContext.getInstance().context;
        if (context == null) {
            return "";
        }
        String deviceId = getDeviceId(context);
        return deviceId == null || deviceId.isEmpty() ? getAndroidId(context) : deviceId;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Query parameters the scene pages get: platform, OS and app version. */
    public static String getQueryString() {
        Context context = AppContext.getInstance().context;
        String appVersion = context == null ? "" : getVersionName(context);
        return "os=android&osVersion=" + getOsVersion() + "&appVersion=" + appVersion;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void showToast(String text, Context context) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** Sort key of a section letter: its upper-case character code. */
    public static int getSortKey(String letter) {
        return letter == null || letter.isEmpty() ? Integer.MAX_VALUE : Character.toUpperCase(letter.charAt(0));
    }

    public static void launchActivity(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Counts the event under its name in the app's EVENTS preferences. */
    public static void recordEvent(Context context, String event) {
        SharedPreferences events = context.getSharedPreferences(EVENTS, Context.MODE_PRIVATE);
        events.edit().putInt(event, events.getInt(event, 0) + 1).apply();
    }

    /** Each byte is XORed with the scrambled byte before it (0x5A before the first). */
    public static byte[] scramble(byte[] data) {
        byte[] result = new byte[data.length];
        byte previous = 0x5A;
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ previous);
            previous = result[i];
        }
        return result;
    }

    public static byte[] unscramble(byte[] data) {
        byte[] result = new byte[data.length];
        byte previous = 0x5A;
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ previous);
            previous = data[i];
        }
        return result;
    }
}
