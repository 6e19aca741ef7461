package com.lorleza.wifi.sdk.pluginapi;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WiFi插件接口规范<br>
 * 描述：此类是所有WiFi插件的通用接口，用于实现不同插件的特异功能。<br>
 */
public interface WifiPlugin {

    /**
     * 获取本插件版本。
     *
     * @return 本插件版本。
     */
    String getVersion();

    /**
     * 扫描热点
     * @param paramsJson <br>
     * @return null：无结果，其他：若干热点。
     */
    JSONArray getScanResults(JSONObject paramsJson);

    /**
     * 处理配置信息
     *
     * @param jsonObject 配置信息
     */
    void handleConfig(JSONObject jsonObject);

    /**
     * 是否可用
     *
     * @return 是否可用<br>
     * true：可用<br>
     * false：不可用<br>
     */
    boolean isEnabled();

    /*
     * 获取排序列表
     * @param paramsJson<br>
     *          条件集合<br>
     * @return 可用热点、排序列表<br>
     */
    JSONArray getNetworkList(JSONObject paramsJson);

    /*
     * 上报使用数据
     * @param jsonObject<br>
     *          数据<br>
     */
    void reportData(JSONObject jsonObject);

    /**
     * 按本插件接口的格式处理结构化数据
     *
     * @param jsonObject 结构化数据
     * @param callback   本插件的处理结果
     */
    void handleWithCallback(JSONObject jsonObject, WifiPluginCallback callback);

    /**
     * 根据不同的加密形式以正数值呈现
     * @param capabilities<br>
     *            加密方式信息字符串
     * @return 加密方式标号<br>
     *
     */
    int getEncryptionType(String capabilities);

    /**获取设备标识
     * @param context <br>
     *            上下文
     *@return 设备标识字符串
     */
    String getDeviceId3(Context context);
}
