/*
 * Lazily created singleton carrying a public string map and a package-private flag; none of its
 * code fills them, so values starts as null and enabled as false.
 */
package com.lorleza.wifi.sdk.core;

import java.util.Map;

public class ConfigStore {

    private static volatile ConfigStore instance;
    public Map<String, String> values;
    boolean enabled;

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    private ConfigStore() {
    }

}
