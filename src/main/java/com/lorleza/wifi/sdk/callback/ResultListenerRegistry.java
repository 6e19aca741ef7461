/*
 * Process-wide, lazily created singleton keeping the ResultListener objects whose public list
 * SdkManager's event handlers walk. Creation uses double-checked locking on a volatile field,
 * while adding and removing take no lock.
 */
package com.lorleza.wifi.sdk.callback;

import java.util.ArrayList;
import java.util.List;

public class ResultListenerRegistry {

    private static volatile ResultListenerRegistry instance;
    public List<ResultListener> listeners = new ArrayList<ResultListener>();

    public static ResultListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (ResultListenerRegistry.class) {
                if (instance == null) {
                    instance = new ResultListenerRegistry();
                }
            }
        }

        return instance;
    }

    private ResultListenerRegistry() {

    }

    /**
     * Replaces, rather than adds to, any listener whose class name matches, so each class has at
     * most one entry and it is placed last.
     */
    public final void register(ResultListener stateListener) {

        unregister(stateListener);
        listeners.add(stateListener);
    }

    /**
     * Compares class names, so passing any instance of a listener's class removes it; null input
     * does nothing.
     */
    public final void unregister(ResultListener stateListener) {

        if (stateListener != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ResultListener l = listeners.get(i);
                if (l != null && l.getClass().getName().equals(stateListener.getClass().getName())) {
                    listeners.remove(l);
                    break;
                }
            }
        }
        return;
    }

}
