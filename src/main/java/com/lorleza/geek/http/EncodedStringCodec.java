/*
 * Plugs CodecUtils into the encode and decode hooks of RequestListeners, building a String from
 * each CodecUtils result.
 */
package com.lorleza.geek.http;

import com.lorleza.geek.core.util.CodecUtils;

public final class EncodedStringCodec extends RequestListeners {
    @Override
    protected final String encode(String v) {
        return new String(CodecUtils.encode(v));
    }

    @Override
    protected final String decode(String v) {
        return new String(CodecUtils.decode(v));
    }
}
