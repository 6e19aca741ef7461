package com.lorleza.wifi.sdk.pluginapi;

import org.json.JSONObject;

/**
 * WiFi插件回调接口规范<br>
 */
public interface WifiPluginCallback {


    /**
     * 发送返回进度和否,用于一些状态的更新
     *
     * @param errorCode  错误码
     * @param jsonObject 传出的数据
     */
    void onResult(int errorCode, JSONObject jsonObject);
}
