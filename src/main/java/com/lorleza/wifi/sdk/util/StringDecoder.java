package com.lorleza.wifi.sdk.util;

import android.util.Base64;

import com.lorleza.lib.util.ByteStringDecoder;

/**
 * The SDK's byte strings (decoded as lib's ByteStringDecoder does) and the codec of its encrypted
 * requests: the same scrambling, carried as Base64 text.
 */
public final class StringDecoder {

    public static String decode(byte[] input) {
        return ByteStringDecoder.decode(input);
    }

    public static String decode(String data) {
        return decode(Base64.decode(data, Base64.NO_WRAP));
    }

    public static String encode(String data) {
        return Base64.encodeToString(scramble(data.getBytes()), Base64.NO_WRAP);
    }

    /**
     * The inverse of ByteStringDecoder's unscrambling: each byte is rotated right by one bit after
     * the xor with 0x71 and the next plain byte (the last one takes the first scrambled byte).
     */
    private static byte[] scramble(byte[] plain) {
        int n = plain.length;
        byte[] out = new byte[n];
        if (n == 1) {
            for (int b = 0; b < 256; b++) {
                out[0] = (byte) b;
                if (ByteStringDecoder.decode(out).getBytes()[0] == plain[0]) {
                    break;
                }
            }
            return out;
        }
        for (int i = 0; i < n; i++) {
            int next = i < n - 1 ? plain[i + 1] : out[0];
            int x = (plain[i] ^ 0x71 ^ next) & 0xff;
            out[i] = (byte) ((x >>> 1) | (x << 7));
        }
        return out;
    }
}
