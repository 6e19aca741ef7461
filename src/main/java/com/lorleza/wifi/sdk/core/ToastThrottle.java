package com.lorleza.wifi.sdk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * When each toast text was last shown, so SdkUtils.showToast can hold back repeats.
 */
public class ToastThrottle {

    private static volatile ToastThrottle instance;
    public Map<String, Long> lastShown = new HashMap<String, Long>();

    public static ToastThrottle getInstance() {
        if (instance == null) {
            synchronized (ToastThrottle.class) {
                if (instance == null) {
                    instance = new ToastThrottle();
                }
            }
        }
        return instance;
    }

    private ToastThrottle() {
    }
}
