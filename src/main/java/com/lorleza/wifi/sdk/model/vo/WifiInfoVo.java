package com.lorleza.wifi.sdk.model.vo;

/**
 * A plugin update as the server describes it: where to download it and the file's hash.
 */
public class WifiInfoVo {
    public String name;
    public String version;
    public String versionCode;
    public String url;
    public String sign;
}
