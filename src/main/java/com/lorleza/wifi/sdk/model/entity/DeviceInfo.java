/*
 * Field holder for one AP-detail request: PluginModelImpl.requestDetail posts to endpoint and
 * sends most other fields as parameters, but never altEndpoint or deviceId.
 */
package com.lorleza.wifi.sdk.model.entity;

/**
 * The device as the AP-detail request describes it.
 */
public final class DeviceInfo {
    public String endpoint;
    public String altEndpoint;
    public String osVersion;
    public String sdkVersion;
    public String deviceType;
    public String platform;
    public String manufacturer;
    public String model;
    public String deviceId;
    public String macAddress;
    public String androidId;
    public String screenWidth;
    public String screenHeight;
    public String operator;
    public String channel;
}
