package com.lorleza.wifi.sdk.callback;

/**
 * A listener of the plugin's free-Wi-Fi availability (event 109), held by ListenerRegistry2.
 */
public interface ConnectionState {
}
