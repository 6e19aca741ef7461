/*
 * Process-wide singleton holding ConnectionState listeners, at most one per concrete class name,
 * and SdkManager reads the public list directly. The instance is created lazily with
 * double-checked locking on a volatile field, but the list is a plain ArrayList with no locking of
 * its own.
 */
package com.lorleza.wifi.sdk.callback;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry2 {

    private static volatile ListenerRegistry2 instance;
    public List<ConnectionState> listeners = new ArrayList<ConnectionState>();

    public static ListenerRegistry2 getInstance() {

        if (instance == null) {
            synchronized (ListenerRegistry2.class) {
                if (instance == null) {
                    instance = new ListenerRegistry2();
                }
            }
        }
        return instance;
    }

    private ListenerRegistry2() {

    }

    /**
     * Drops any listener of the same class first, so a second instance of a class replaces the
     * earlier one and goes to the end of the list.
     */
    public final void register(ConnectionState stateListener) {

        unregister(stateListener);
        listeners.add(stateListener);
    }

    /**
     * Matches by class name, not identity; null is ignored and only the first match is removed.
     */
    public final void unregister(ConnectionState stateListener) {

        if (stateListener != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ConnectionState l = listeners.get(i);
                if (l != null && l.getClass().getName().equals(stateListener.getClass().getName())) {
                    listeners.remove(l);
                    break;
                }
            }
        }
        return;
    }

}
