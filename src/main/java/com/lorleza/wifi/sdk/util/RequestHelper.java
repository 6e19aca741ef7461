package com.lorleza.wifi.sdk.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.core.SdkManager;
import com.lorleza.wifi.sdk.core.WifiPluginManager;
import com.lorleza.wifi.sdk.network.BaseCmdHttpTask;
import com.lorleza.wifi.sdk.network.EncryptedCmdHttpTask;
import com.lorleza.wifi.sdk.network.PlainCmdHttpTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestHelper {

    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            SdkManager.getInstance();
            requestQueue = Volley.newRequestQueue(SdkManager.getContext());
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
            Request<String> request = new BaseCmdHttpTask.PlainGetRequest(url,
                    new BaseCmdHttpTask.ResponseListener(resultCallback, task),
                    new BaseCmdHttpTask.NetworkErrorListener(resultCallback));
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
            RequestHelper.getRequestQueue().add(request);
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
            commonParams.put(StringDecoder.decode(com.lorleza.wifi.sdk.event.Request.keyDeviceId), deviceId);
            commonParams.put(StringDecoder.decode(com.lorleza.wifi.sdk.event.Request.keyAppToken), SdkManager.appToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commonParams;
    }

}
