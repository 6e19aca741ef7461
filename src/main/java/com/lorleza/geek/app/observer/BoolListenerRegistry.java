/*
 * One process-wide list of SwitchListener objects that callers fill and empty directly;
 * ForegroundService hands each 901 status from the scene SDK to every listener in it.
 */
package com.lorleza.geek.app.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the switch listeners (SettingFragment's notification row).
 */
public class BoolListenerRegistry {

    private static volatile BoolListenerRegistry instance;

    /**
     * Callers add and remove here themselves. The service iterates over a copy, so a listener may
     * remove itself inside onSwitch.
     */
    public List<SwitchListener> listeners = new ArrayList<SwitchListener>();

    public static BoolListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (BoolListenerRegistry.class) {
                if (instance == null) {
                    instance = new BoolListenerRegistry();
                }
            }
        }
        return instance;
    }

    private BoolListenerRegistry() {
    }
}
