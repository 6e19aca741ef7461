/*
 * Singleton holding a public list of Refreshable objects; SettingFragment adds itself when its
 * listeners are set up and removes itself in onDestroy.
 */
package com.lorleza.geek.app.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：监听器容器。双重校验锁同步机制
 */
public class ListenerRegistry {

    private static volatile ListenerRegistry instance;

    public List<Refreshable> listeners = new ArrayList<Refreshable>();

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }

    private ListenerRegistry() {
    }
}
