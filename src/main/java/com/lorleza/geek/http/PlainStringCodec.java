package com.lorleza.geek.http;

/**
 * Identity codec: request and response text passes through unchanged.
 */
public final class PlainStringCodec extends RequestListeners {
    /**
     * Returns the value unchanged.
     */
    @Override
    protected final String encode(String v) {
        return v;
    }

    /**
     * Returns the value unchanged.
     */
    @Override
    protected final String decode(String v) {
        return v;
    }
}
