/*
 * Holds keys and address strings decoded once, at class load, through StringDecoder.decode. Each
 * of the four URL strings joins one decoded base with a fixed path suffix such as "plugin/check".
 */
package com.lorleza.wifi.sdk.api;

import com.lorleza.wifi.sdk.util.StringDecoder;

public final class UrlConstants {

    /* Url */
    public static final byte[] emptyKeyA = new byte[] {};
    public static final byte[] emptyKeyB = new byte[] {};
    /**
     * Refers to the very same array object as emptyKeyA, not a copy.
     */
    public static final byte[] NETWORK_CHECK_URL = emptyKeyA;

    /* End-points */
    public static final String endpoint1 = StringDecoder.decode(new byte[] {});
    public static final String endpoint2 = StringDecoder.decode(new byte[] {});
    public static final String endpoint3 = StringDecoder.decode(new byte[] {});
    public static final String endpoint4 = StringDecoder.decode(new byte[] {});
    public static final String endpoint5 = StringDecoder.decode(new byte[] {});
    public static final String endpoint6 = StringDecoder.decode(new byte[] {});

    /* Url format */
    public static final String baseUrl = StringDecoder.decode(emptyKeyB) + "";
    /**
     * The path is appended with no separator added, so any slash between the base and the path
     * must come from the decoded base.
     */
    public static final String checkPluginUrl = StringDecoder.decode(emptyKeyB) + "plugin/check";
    public static final String shareApUrl = StringDecoder.decode(emptyKeyB) + "ap/share";
    public static final String feedbackUrl = StringDecoder.decode(emptyKeyB) + "user/feedback";

}
