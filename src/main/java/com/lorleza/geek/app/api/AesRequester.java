/*
 * Encrypts request bodies through AesUtil and reverses the same layout on replies. A reply is
 * Base64 text whose first 16 bytes are the IV and whose remainder is AES ciphertext of scrambled
 * data, keyed by Constants.cipherKey.
 */
package com.lorleza.geek.app.api;

import android.util.Base64;

import com.lorleza.geek.app.constant.Constants;
import com.lorleza.geek.app.util.DeviceInfo;

/**
 * <加密请求实现，执行实际的HTTP POST请求>
 */
public final class AesRequester extends SecureRequester {

    @Override
    protected final String encrypt(String data) {
        byte[] encryptedData = AesUtil.encryptPayload(data);
        // The payload bytes are already Base64 text, so turning them into a String gives the body
        // that SecureRequester posts.
        return new String(encryptedData);
    }

    @Override
    protected final String decrypt(String data) {
        final byte[] salt = Constants.cipherKey.getBytes();
        final int saltSize = 16; /* IV */
        byte[] decodedResponse = Base64.decode(data.getBytes(), Base64.DEFAULT);
        byte[] responseSalt = new byte[saltSize];
        // The decoded reply must be at least 16 bytes long; a shorter one makes arraycopy throw,
        // and ResponseListener turns that into onFailure.
        System.arraycopy(decodedResponse, 0, responseSalt, 0, saltSize);
        byte[] encryptedResponse = new byte[decodedResponse.length - saltSize];
        System.arraycopy(decodedResponse, saltSize, encryptedResponse, 0, decodedResponse.length - saltSize);
        byte[] originalData = AesUtil.decrypt(encryptedResponse, salt, responseSalt);
        // This undoes the DeviceInfo.scramble step that encryptPayload applies before encryption.
        byte[] data2 = DeviceInfo.unscramble(originalData);
        return new String(data2);
    }

}
