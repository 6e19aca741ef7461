package com.lorleza.wifi.sdk.util;

import com.android.volley.d;
import com.android.volley.n;
import com.android.volley.o;
import com.android.volley.toolbox.l;
import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.core.SdkManager;
import com.lorleza.wifi.sdk.core.WifiPluginManager;
import com.lorleza.wifi.sdk.event.Request;
import com.lorleza.wifi.sdk.network.BaseCmdHttpTask;
import com.lorleza.wifi.sdk.network.EncryptedCmdHttpTask;
import com.lorleza.wifi.sdk.network.PlainCmdHttpTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestHelper {

    private static o requestQueue;

    public static o getRequestQueue() {
        if (requestQueue == null) {
            SdkManager.getInstance();
            requestQueue = l.a(SdkManager.getContext());
        }
        return requestQueue;
    }

    public static void sendEncryptedRequest(String cmdName, String params,
                                            BaseCmdHttpTask.ResultCallback resultCallback) {
        EncryptedCmdHttpTask task = new EncryptedCmdHttpTask();
        task.sendHttpRequest(cmdName, params, resultCallback);
    }

    /**
     * 发送http get请求
     */
    public static void sendGetRequest(String url, BaseCmdHttpTask.ResultCallback resultCallback) {
        BaseCmdHttpTask task = new PlainCmdHttpTask();
        if (null != url) {
            if (ConfigFlags.enabled) {
                Logger.logWarn("BaseCmdHttpTask.sendHttpGetRequest()  #  " + url);
            }
            task.cmdName = url;
            n request = new BaseCmdHttpTask.PlainGetRequest(url,
                    new BaseCmdHttpTask.ResponseListener(resultCallback, task),
                    new BaseCmdHttpTask.NetworkErrorListener(resultCallback));
            request.h = false;
            request.k = new d(10000, 3, 1.0f);
            RequestHelper.getRequestQueue().a(request);
        }
    }


    public static JSONObject buildCommonParams() {
        JSONObject commonParams = new JSONObject();
        try {
            SdkManager.getInstance();
            String deviceId = PrefsUtil.getString(SdkManager.getContext(), "");

            if(deviceId == null) {
                WifiPluginManager.getInstance();
                SdkManager.getInstance();
                deviceId = WifiPluginManager.getDeviceId(SdkManager.getContext());
            }
            commonParams.put(StringDecoder.encode(Request.keyDeviceId), deviceId);
            commonParams.put(StringDecoder.encode(Request.keyAppToken), SdkManager.appToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commonParams;
    }

}
