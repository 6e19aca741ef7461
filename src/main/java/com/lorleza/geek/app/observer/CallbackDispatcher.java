/*
 * Singleton that holds ProgressListener objects in a list and passes each progress value to every
 * one of them.
 */
package com.lorleza.geek.app.observer;

import java.util.ArrayList;
import java.util.List;

public class CallbackDispatcher {

    private static volatile CallbackDispatcher instance;
    private List<ProgressListener> listeners = new ArrayList<ProgressListener>();

    private CallbackDispatcher() {

    }

    public static CallbackDispatcher getInstance() {
        if (instance == null) {
            synchronized (CallbackDispatcher.class) {
                if (instance == null) {
                    instance = new CallbackDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Removes an equal listener first, so each listener is held once and a re-added one moves to
     * the end of the call order.
     */
    public final void addListener(ProgressListener listener) {
        removeListener(listener);
        listeners.add(listener);
    }

    public final void removeListener(ProgressListener listener) {
        // Stops at the first match, so removing inside the loop never shifts an index still to be
        // read; an absent listener leaves the list unchanged.
        for (int i = 0, size = listeners.size(); i < size; i++) {
            ProgressListener item = listeners.get(i);
            if (item.equals(listener)) {
                listeners.remove(item);
                return;
            }
        }
    }

    /**
     * The list is copied first, so listeners added during a round are not called until the next
     * one. Null entries are skipped.
     */
    public final void notifyProgress(int progress) {
        List<ProgressListener> snapshot = new ArrayList<ProgressListener>(listeners);
        for (ProgressListener item : snapshot) {
            if (item != null) {
                item.onProgress(progress);
            }
        }
    }
}
