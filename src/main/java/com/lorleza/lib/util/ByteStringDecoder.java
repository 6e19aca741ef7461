/*
 * Turns scrambled byte arrays into Strings: unscramble works from the last byte to the first to
 * undo each byte's transformation, and decode builds the String with the platform default charset.
 */
package com.lorleza.lib.util;

/**
 * byte string decoder
 */
public final class ByteStringDecoder {

    public static String decode(byte[] input) {
        return new String(unscramble(input));
    }

    /**
     * 解扰
     */
    @SuppressWarnings("ConstantConditions")
    private static byte[] unscramble(byte[] input) {
        final byte[] result = new byte[input.length];
        // Walks backwards because each byte is XORed with the already decoded byte after it, and
        // the last byte with input[0]; an empty input gives an empty result.
        for (int i = (input.length - 1); i >= 0; i--) {
            // rotate left 1bit
            final int elem = input[i] & 0xff;
            // Rotates the byte left by one bit, so 0x81 becomes 0x03.
            byte adjElem = (byte)((elem << 1) | (elem >>> 7));
            // unscramble
            byte decrypted;
            if (i == (input.length - 1)) {
                decrypted = (byte)(adjElem ^ input[0]);
            } else {
                decrypted = (byte)(adjElem ^ result[i + 1]);
            }
            result[i] = (byte)(decrypted ^ 0x71);
        }
        return result;
    }
}
