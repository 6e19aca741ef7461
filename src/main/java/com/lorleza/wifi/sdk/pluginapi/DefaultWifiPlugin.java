/*
 * Serves as the fallback WifiPlugin when the reflective load fails. Most operations are no-ops
 * that return null or false, and the version is "0.0.001". The only real logic maps a capabilities
 * string to a small code by substring, and derives a device ID as a name-based UUID from
 * ANDROID_ID, switching to the IMEI, or to a random UUID, when ANDROID_ID equals one listed value.
 */
package com.lorleza.wifi.sdk.pluginapi;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 默认行为的WiFi插件。
 */
public final class DefaultWifiPlugin implements WifiPlugin{


    @Override
    public int getEncryptionType(String capabilities) {
        // Checks WEP, then PSK, then EAP, case-insensitively, and the first match wins:
        // "[WPA-EAP]" gives 3, "[ESS]" or null gives 0.
        int type = 0;
        if (null != capabilities) {
            if (capabilities.toUpperCase().contains("WEP")) {
                type = 1;
            } else
                if (capabilities.toUpperCase().contains("PSK")) {
                    type = 2;
                } else
                    if (capabilities.toUpperCase().contains("EAP")) {
                        type = 3;
                    }
        }
        return type;
    }

    @Override
    public void handleConfig(JSONObject jsonObject) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public JSONArray getNetworkList(JSONObject paramsJson) {
        return null;
    }

    @Override
    public JSONArray getScanResults(JSONObject paramsJson) {
        return null;
    }

    @Override
    public void reportData(JSONObject jsonObject) {

    }

    @Override
    public void handleWithCallback(JSONObject jsonObject, WifiPluginCallback callback) {

    }

    @Override
    public String getDeviceId3(Context context) {
        if (context == null) {
            return null;
        } else {
            // Null only when the setting itself is null; a failed read returns the listed value
            // instead.
            String androidId = getAndroidId(context);
            if (androidId != null) {
                // 已知的无效ANDROID_ID, 改用IMEI
                if (androidId.equals("9774d56d682e549c")) {
                    String deviceId = getImei(context);
                    // An empty IMEI gives a new random UUID on each call; otherwise the UUID is
                    // name-based and repeatable for the same IMEI bytes.
                    UUID uuid = (deviceId == null || deviceId.equals("")) ? UUID.randomUUID()
                            : UUID.nameUUIDFromBytes(deviceId.getBytes());
                    return uuid.toString();
                } else {
                    // The same ANDROID_ID always maps to the same UUID string.
                    UUID deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes());
                    return deviceUuid.toString();
                }
            }
            return null;
        }
    }

    private static String getAndroidId(Context context) {
        String androidId = null;
        if (context != null) {
            // Preset so that an exception below leaves this value and routes the caller to the
            // IMEI path.
            androidId = "9774d56d682e549c";
            try {
                androidId = android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return androidId;
    }

    private static String getImei(Context context) {
        String deviceId = null;
        try {
            // Any exception is caught, whether from a missing phone-state permission or a null
            // service, and the result stays null.
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Normalized to an empty string, so the caller's equals("") check never meets null.
        if (deviceId == null) {
            deviceId = "";
        }
        return deviceId;

    }

    @Override
    public String getVersion() {
        // Matches WifiPluginManager.VERSION.
        return "0.0.001";
    }
}
