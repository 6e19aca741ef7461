/*
 * Keeps the SDK's static settings, sends them to WifiPluginManager in register(), and routes the
 * plugin's event callbacks. register() packs the context, identifier, token, uid and info into a
 * JSONObject and hands it over together with the callback. Each event code that comes back goes to
 * one handler, which reads fields from responseInfo and either logs them or passes them to the
 * ResultListener objects in ResultListenerRegistry. A register event with result 1 marks the SDK
 * registered, schedules a Wi-Fi scan and stores the device id and app token. setContext must be
 * called before register(), since both the request and the success path read the static context.
 */
package com.lorleza.wifi.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.callback.ConnectionState;
import com.lorleza.wifi.sdk.callback.ListenerRegistry2;
import com.lorleza.wifi.sdk.callback.ResultListener;
import com.lorleza.wifi.sdk.callback.ResultListenerRegistry;
import com.lorleza.wifi.sdk.pluginapi.WifiPluginCallback;
import com.lorleza.wifi.sdk.util.Logger;
import com.lorleza.wifi.sdk.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {

    private static volatile SdkManager instance;
    /**
     * Static, so it outlives any single instance; TrackingReceiver also takes it once, on its
     * first getInstance.
     */
    public static Context context;
    /**
     * Bound to the main looper, so work posted to it runs on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * These four statics are read when register() runs, so set them beforehand; only identifier is
     * left out when null.
     */
    public static String identifier; //SDK标识
    public static String appToken; //AppToken
    public static String uid;      //用户ID
    public static String info;     //扩展信息

    /**
     * registerAttempted turns true on any register event and registered only when its result is 1,
     * so attempted but not registered means a failed try.
     */
    public static boolean registered = false;
    public static boolean registerAttempted = false;

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    private SdkManager() {

    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        SdkManager.context = context;
    }

    private WifiPluginCallback callback = new WifiPluginCallback() {
        @Override
        public void onResult(int message, JSONObject responseInfo) {

            if (ConfigFlags.enabled) {
                Logger.logDebug("SdkManager.onCallback()  #  Event(" + message + "): " + responseInfo);
            }

            switch (message) {
            case 101:
                handleRegisterCallback(responseInfo);
                break;
            case 103:
                handleInitedCallback(responseInfo);
                break;
            case 108:
                handleDebugInfoCallback(responseInfo);
                break;
            case 107:
                handleAdInfoCallback(responseInfo);
                break;
            case 106:
                handleFreeWifiCountCallback(responseInfo);
                break;

            case 109:
                handleFreeWifiAvailableCallback(responseInfo);
                break;
            case 105:
                handleFreeWifiFoundCallback(responseInfo);
                break;
            case 102:
                handleInitCompletedCallback(responseInfo);
                break;
            default:
                break;
            }
        }
    };

    /**
     * A missing or non-numeric "result" reads as 0, and listeners get that through onIntResult; a
     * null response notifies nobody.
     */
    private static void handleInitCompletedCallback(JSONObject responseInfo) {

        if (null != responseInfo) {

            int result = responseInfo.optInt("result");

            ResultListenerRegistry instance = ResultListenerRegistry.getInstance();
            for (int i = 0, len = instance.listeners.size(); i < len; i++) {
                ResultListener l = instance.listeners.get(i);
                if (l != null) {
                    l.onIntResult(result);
                }
            }

        }
    }

    /**
     * Only logs each entry's ssid and bssid, and only when ConfigFlags.enabled is set; no listener
     * is called.
     */
    private static void handleFreeWifiFoundCallback(JSONObject responseInfo) {
        if (null != responseInfo) {

            JSONArray array = responseInfo.optJSONArray("data");
            if (null != array) {
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject o = array.optJSONObject(i);
                    String ssid = o.optString("ssid");
                    String bssid = o.optString("bssid");

                    if (ConfigFlags.enabled) {
                        Logger.logInfo("SdkManager.handleFreeWifiFoundCallback()  #  search wifi: " + ssid + "(" + bssid + ")");
                    }

                }
            }
        }
    }

    private static void handleFreeWifiAvailableCallback(JSONObject responseInfo) {
        if (null != responseInfo) {
            int available = responseInfo.optInt("available");
            String ssid = responseInfo.optString("ssid");

            if (ssid != null) {
                ListenerRegistry2 instance = ListenerRegistry2.getInstance();
                for (int i = 0, len = instance.listeners.size(); i < len; i++) {
                    ConnectionState l = instance.listeners.get(i);
                }
            }
        }
    }

    /**
     * optBoolean yields false when "result" is absent, so listeners then get
     * onBooleanResult(false).
     */
    private static void handleFreeWifiCountCallback(JSONObject responseInfo) {

        if (null != responseInfo) {
            boolean result = responseInfo.optBoolean("result");

            ResultListenerRegistry instance = ResultListenerRegistry.getInstance();
            for (int i = 0, len = instance.listeners.size(); i < len; i++) {
                ResultListener l = instance.listeners.get(i);
                if (l != null) {
                    l.onBooleanResult(result);
                }
            }
        }
    }

    /**
     * Delivers the "result" field as text through onStringResult.
     */
    private static void handleAdInfoCallback(JSONObject responseInfo) {


        if (null != responseInfo) {
            String result = responseInfo.optString("result");

            ResultListenerRegistry instance = ResultListenerRegistry.getInstance();
            for (int i = 0, len = instance.listeners.size(); i < len; i++) {
                ResultListener l = instance.listeners.get(i);
                if (l != null) {
                    l.onStringResult(result);
                }
            }
        }
    }

    /**
     * Every non-null listener gets onCompleted, which takes no argument.
     */
    private static void handleDebugInfoCallback(JSONObject responseInfo) {

        if (null != responseInfo) {
            int result = responseInfo.optInt("result");

            ResultListenerRegistry instance = ResultListenerRegistry.getInstance();
            for (int i = 0, len = instance.listeners.size(); i < len; i++) {
                ResultListener l = instance.listeners.get(i);
                if (l != null) {
                    l.onCompleted();
                }
            }
        }

    }

    /**
     * Every non-null listener gets onFinished; the response only has to be non-null.
     */
    private static void handleInitedCallback(JSONObject responseInfo) {

        if (null != responseInfo) {
            int result = responseInfo.optInt("result");

            ResultListenerRegistry instance = ResultListenerRegistry.getInstance();
            for (int i = 0, len = instance.listeners.size(); i < len; i++) {
                ResultListener l = instance.listeners.get(i);
                if (l != null) {
                    l.onFinished();
                }
            }

        }
    }

    /**
     * A null response counts as result 0. With {"result":1} the SDK is marked registered, a scan
     * is scheduled and the device id and token are stored; with {"result":0} or any other value
     * only registerAttempted changes.
     */
    private static void handleRegisterCallback(JSONObject responseInfo) {

        int result = 0;
        if (null != responseInfo) {
            result = responseInfo.optInt("result");
        }

        if (ConfigFlags.enabled) {
            Logger.logWarn("SdkManager.onResult()  #  register result = " + result);
        }

        registerAttempted = true;
        if (result == 1) {
            registered = true;
            //registration success
            WifiController.getInstance().scheduleScan();
            // Needs the static context from setContext for the device id lookup and the preference
            // writes.
            Context ctx = getContext();
            WifiPluginManager instance = WifiPluginManager.getInstance();
            String deviceId = WifiPluginManager.getDeviceId(ctx);
            PrefsUtil.putString(ctx, "", deviceId);
            PrefsUtil.putString(ctx, "", appToken);

        }

    }

    /**
     * The Context object itself goes into the JSON. A JSONException is printed and the call still
     * proceeds with the keys put so far, and callback is passed along with the params so replies
     * can reach its onResult.
     */
    public final void register() {

        JSONObject params = new JSONObject();
        try {
            params.put("Context", context);
            if (identifier != null) {
                params.put("Identifier", identifier);
            }
            params.put("AppToken", appToken);
            params.put("Uid", uid);
            params.put("Info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WifiPluginManager instance = WifiPluginManager.getInstance();
        WifiPluginManager.handleWithCallback(params, callback);

    }

}
