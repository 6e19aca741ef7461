package com.lorleza.wifi.sdk.network;

import com.lorleza.wifi.sdk.util.StringDecoder;

/**
 * 用于发送加密数据的Http请求
 */
public final class EncryptedCmdHttpTask extends BaseCmdHttpTask {

    @Override
    protected final String encode(String data) {
        return StringDecoder.encode(data);
    }

    @Override
    protected final String decode(String data) {
        return StringDecoder.decode(data);
    }

}
