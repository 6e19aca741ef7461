package com.lorleza.wifi.sdk;

import java.lang.reflect.Field;

/**
 * The SDK keeps its state in static singletons, which outlive a Robolectric test; each test starts
 * from a fresh SDK, as a new app process would.
 */
public final class SdkState {
    private static final String[] SINGLETONS = {
            "core.SdkManager", "core.WifiController", "core.WifiConnectManager", "core.TrackingReceiver",
            "core.ThemeConfig", "core.TextConfig", "core.DialogManager", "core.ToastThrottle",
            "core.WifiPluginManager", "db.DatabaseHelper", "callback.WifiScanListenerRegistry",
            "callback.ResultListenerRegistry", "callback.ListenerRegistry2", "callback.ListenerRegistry"};

    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            set(Class.forName("com.lorleza.wifi.sdk." + name), "instance", null);
        }
        set(Class.forName("com.lorleza.wifi.sdk.util.RequestHelper"), "requestQueue", null);
        set(Class.forName("com.lorleza.wifi.sdk.core.SdkManager"), "registered", false);
        set(Class.forName("com.lorleza.wifi.sdk.core.SdkManager"), "registerAttempted", false);
    }

    private static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
