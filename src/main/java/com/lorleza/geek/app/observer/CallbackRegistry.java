package com.lorleza.geek.app.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listeners waiting for a feedback upload's outcome.
 */
public class CallbackRegistry {

    private static volatile CallbackRegistry instance;

    public List<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();

    public static CallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (CallbackRegistry.class) {
                if (instance == null) {
                    instance = new CallbackRegistry();
                }
            }
        }
        return instance;
    }

    private CallbackRegistry() {
    }

    /** Drops the listener; the caller adds it again when it wants the next outcome. */
    public final void update(NetworkStateListener listener) {
        listeners.remove(listener);
    }
}
