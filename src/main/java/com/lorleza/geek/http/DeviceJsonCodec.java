/*
 * Builds the device request body from InitManager's app key and channel, JsonUtils' device id and
 * app version, and the Build fields, then reads the reply's code and message.
 */
package com.lorleza.geek.http;

import android.os.Build;

import com.lorleza.geek.upload.InitManager;
import com.lorleza.geek.wifi.JsonUtils;

import org.json.JSONObject;

/**
 * The config request (this device and app) and its reply {code, message}, where message is the
 * config object whose field names follow.
 */
public final class DeviceJsonCodec {
    /**
     * ReportKeys has a preference key named after each of wifiEnabled through uuid and after
     * screenSize (for example wifiEnabledPref). batteryLevel, networkState, language, timeZone,
     * country, carrier and simState have none there.
     */
    public static final String wifiEnabled = "wifiEnabled";
    public static final String gpsEnabled = "gpsEnabled";
    public static final String rootFlag = "rootFlag";
    public static final String packageName = "packageName";
    public static final String bootTime = "bootTime";
    public static final String diskFree = "diskFree";
    public static final String memFree = "memFree";
    public static final String cpuAbi = "cpuAbi";
    public static final String locale = "locale";
    public static final String density = "density";
    public static final String resolution = "resolution";
    public static final String uuid = "uuid";
    public static final String batteryLevel = "batteryLevel";
    public static final String networkState = "networkState";
    public static final String screenSize = "screenSize";
    public static final String language = "language";
    public static final String timeZone = "timeZone";
    public static final String country = "country";
    public static final String carrier = "carrier";
    public static final String simState = "simState";

    public static final class DeviceResult {
        public int code = -1;
        public String message;
    }

    public static String buildDeviceJson() {
        JSONObject obj = new JSONObject();
        try {
            InitManager manager = InitManager.getInstance();
            // JSONObject.put with a null value removes the key, so an unset app key or channel is
            // left out of the body rather than sent as null.
            obj.put("appKey", manager.appKey);
            obj.put("channel", manager.channelId);
            obj.put("deviceId", JsonUtils.getDeviceId());
            obj.put("appVersion", JsonUtils.getAppVersion());
            obj.put("manufacturer", Build.MANUFACTURER);
            obj.put("model", Build.MODEL);
            obj.put("sdk", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            // A failed put leaves the fields added before it, and the text of that partial object
            // is still returned.
            e.printStackTrace();
        }
        return obj.toString();
    }

    public static DeviceResult parseDeviceResult(String json) {
        DeviceResult result = new DeviceResult();
        try {
            JSONObject obj = new JSONObject(json);
            result.code = obj.optInt("code", -1);
            // optString gives text for any non-null value, so a message sent as an object comes
            // back as its JSON text. An absent message stays null, and a reply that isn't JSON
            // keeps code at -1.
            result.message = obj.optString("message", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
