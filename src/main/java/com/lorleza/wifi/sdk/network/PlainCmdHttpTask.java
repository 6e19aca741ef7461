package com.lorleza.wifi.sdk.network;

/**
 * 用于发送明文的Http请求
 */
public final class PlainCmdHttpTask extends BaseCmdHttpTask {

    @Override
    protected final String encode(String data) {
        return data;
    }

    @Override
    protected final String decode(String data) {
        return data;
    }

}
