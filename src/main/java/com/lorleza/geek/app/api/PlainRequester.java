/*
 * Passes request and reply text through unchanged, so it follows SecureRequester's send path with
 * no encryption.
 */
package com.lorleza.geek.app.api;

/**
 * <明文封包>
 */
public final class PlainRequester extends SecureRequester {

    @Override
    protected final String encrypt(String data) {
        return data;
    }

    @Override
    protected final String decrypt(String data) {
        return data;
    }

}
