/*
 * Keeps a process-wide list of NotificationListener objects, with at most one per class when they
 * are added through register, and delivers text events to them in registration order.
 */
package com.lorleza.lib.notification.listener;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

    public List<NotificationListener> listeners;
    
    private static volatile ListenerRegistry instance = null;
    
    private ListenerRegistry() {
        listeners = new ArrayList<NotificationListener>();
    }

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

    // only one listener per class is kept
    public final void register(NotificationListener listener) {
        // Removing first makes a second instance of the same class replace the earlier one.
        unregister(listener);
        listeners.add(listener);
    }

    public final void unregister(NotificationListener listener) {
        NotificationListener currentListener;
        for (int i = 0; i < listeners.size(); i++) {
            currentListener = listeners.get(i);
            // Matching is by class name, not identity, and only the first match is removed.
            if (currentListener.getClass().getName().equals(listener.getClass().getName())) {
                listeners.remove(currentListener);
                return;
            }
        }
    }

    public final void broadcast(String text) {
        // Only onTextChanged is called here; this registry does not dispatch onValueChanged.
        for (int i = 0, length = listeners.size(); i < length; i++) {
            NotificationListener listener = listeners.get(i);
            if (listener != null) {
                listener.onTextChanged(text);
            }
        }
    }


}
