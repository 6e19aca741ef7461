package com.lorleza.wifi.sdk.model.entity;

/**
 * The web card of the connected AP: its page (token), title, aspect (index / count) and click url.
 */
public final class ApInfo {
    public String token;
    public String title;
    public int count;
    public int index;
    public String message;
}
