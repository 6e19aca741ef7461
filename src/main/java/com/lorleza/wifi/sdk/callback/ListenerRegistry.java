package com.lorleza.wifi.sdk.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that follow plugin loading and updating. ListenerMarker declares no callback, so the
 * notify methods have nothing to tell a listener yet.
 */
public class ListenerRegistry {

    private static volatile ListenerRegistry instance;
    public List<ListenerMarker> listeners = new ArrayList<ListenerMarker>();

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

    public final void unregister(ListenerMarker listener) {
        if (listener != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ListenerMarker l = listeners.get(i);
                if (l != null && l.getClass().getName().equals(listener.getClass().getName())) {
                    listeners.remove(l);
                    break;
                }
            }
        }
    }

    // no network yet for the plugin check
    public final void notifyListeners() {
    }

    public final void notifyLoadFailed() {
    }

    public final void notifyCheckFailed() {
    }

    public final void notifyRetry() {
    }
}
