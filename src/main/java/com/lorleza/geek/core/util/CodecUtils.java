package com.lorleza.geek.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The transport coding of the SDK's requests and replies: UTF-8 text in Base64.
 */
public final class CodecUtils {

    public static byte[] encode(String text) {
        return Base64.encode(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
