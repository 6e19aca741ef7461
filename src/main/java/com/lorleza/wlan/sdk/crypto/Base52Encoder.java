/*
 * Writes a byte array as a string over 52 letters by reading the bytes as one unsigned big-endian
 * number and emitting its base-52 digits most significant first. For example, bytes {0x01, 0x00}
 * are 256 = 4·52 + 48, giving "Ew".
 */
package com.lorleza.wlan.sdk.crypto;

import java.math.BigInteger;

public final class Base52Encoder {

    private static final BigInteger RADIX = BigInteger.valueOf(52);

    public static String encode(byte[] data) {
        // Signum 1 treats the bytes as an unsigned magnitude, so a high first bit does not make
        // the number negative.
        BigInteger bigInteger = new BigInteger(1, data);

        StringBuffer result = new StringBuffer();
        while (bigInteger.compareTo(RADIX) >= 0) {
            BigInteger mod = bigInteger.mod(RADIX);
            result.insert(0, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(mod.intValue()));
            bigInteger = bigInteger.subtract(mod).divide(RADIX);
        }
        // The last digit is always written, so a zero value (an empty array) gives "A".
        result.insert(0, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(bigInteger.intValue()));

        // Pad with 'A' as often as we find a 0 byte at the start of the array
        for (byte singleByte : data) {
            if (singleByte == 0) {
                result.insert(0, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(0));
            } else {
                break;
            }
        }
        return result.toString();
    }
}
