package com.lorleza.wifi.sdk.event;

import com.lorleza.wifi.sdk.network.BaseCmdHttpTask;

/**
 * A request to the SDK's server: sends itself and parses the reply. The key arrays are decoded by
 * StringDecoder.
 */
public interface Request {

    // "code"
    byte[] RESPONSE_CODE_KEY = new byte[]{-66, 61, 56, 85};
    // "message"
    byte[] RESPONSE_MESSAGE_KEY = new byte[]{-68, -77, -72, -79, -69, -71, 84};
    // "device_id"
    byte[] keyDeviceId = new byte[]{56, 49, 55, -67, -69, -91, -93, 62, -106};
    // "app_token"
    byte[] keyAppToken = new byte[]{48, -72, 47, 45, 53, -70, -65, 61, -105};

    Object parse(String response);

    void execute(BaseCmdHttpTask.ResultCallback callback, Object... params);
}
