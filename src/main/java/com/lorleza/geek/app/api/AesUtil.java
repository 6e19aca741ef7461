/*
 * Provides the AES framing used by AesRequester. encryptPayload scrambles the text, encrypts it
 * under Constants.cipherKey with a fresh IV of 16 random decimal digits, puts that IV in front and
 * Base64-encodes the result. decrypt performs only the cipher step of the reverse path. Both
 * cipher helpers build the key from the raw key bytes and use the transformation and algorithm
 * named in Constants. On any cipher failure they print the stack trace and return an empty array
 * instead of throwing.
 */
package com.lorleza.geek.app.api;

import android.util.Base64;

import com.lorleza.geek.app.constant.Constants;
import com.lorleza.geek.app.util.DeviceInfo;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <加解密工具类，密文前缀为16位随机数字IV>
 */
public final class AesUtil {

    public static byte[] encryptPayload(String data) {
        final byte[] salt = Constants.cipherKey.getBytes();
        final int saltSize = 16;/* IV */
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        for (int idx = 0; idx < saltSize; idx++) {
            // Each digit becomes one byte in getBytes, so the loop yields exactly 16 IV bytes,
            // each drawn from only ten possible characters.
            sb.append(random.nextInt(10));
        }
        String randomStr = sb.toString(); // a random string as IV for AES.
        byte[] enDeviceId = DeviceInfo.scramble(data.getBytes());
        byte[] aesSalt = randomStr.getBytes();
        byte[] encryptedData = AesUtil.encrypt(enDeviceId, salt, aesSalt);
        // The layout is IV first, then ciphertext, which matches the 16-byte split that
        // AesRequester.decrypt performs.
        byte[] content = new byte[aesSalt.length + encryptedData.length];
        System.arraycopy(aesSalt, 0, content, 0, aesSalt.length);
        System.arraycopy(encryptedData, 0, content, aesSalt.length, encryptedData.length);
        byte[] payload = Base64.encode(content, Base64.DEFAULT);
        return payload;
    }

    private static byte[] encrypt(byte[] raw, byte[] salt, byte[] iv) {
        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance(Constants.cipherTransformation);
            SecretKeySpec skeySpec = new SecretKeySpec(salt, Constants.keyAlgorithm);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            encrypted = cipher.doFinal(raw);
        } catch (Exception e) {
            e.printStackTrace();
            // encryptPayload still adds the IV prefix to this empty result, so a cipher failure
            // yields a payload of only the 16 digits rather than an exception.
            encrypted = new byte[]{};
        }
        return encrypted;
    }

    public static byte[] decrypt(byte[] encrypted, byte[] salt, byte[] iv) {
        byte[] original = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(salt, Constants.keyAlgorithm);
            Cipher cipher = Cipher.getInstance(Constants.cipherTransformation);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            original = cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            // AesRequester.decrypt passes this array on to DeviceInfo.unscramble without checking
            // its length.
            original = new byte[]{};
        }
        return original;
    }

}
