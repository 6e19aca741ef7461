/*
 * One process-wide list of ConfigListener pages. ForegroundService calls notifyConfigLoaded with
 * each scene config it builds, and notifyRefresh when the scene is lost.
 */
package com.lorleza.geek.app.observer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pages that show the current scene's config; hands each loaded config and each clear
 * signal on to them.
 */
public class ListenerRegistry2 {

    private static volatile ListenerRegistry2 instance;
    private List<ConfigListener> listeners = new ArrayList<ConfigListener>();

    private ListenerRegistry2() {
    }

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

    public final void addListener(ConfigListener listener) {
        // Removing first keeps a page in the list at most once, so a page that registers again on
        // every resume still gets each event once.
        removeListener(listener);
        listeners.add(listener);
    }

    public final void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    public final void notifyConfigLoaded(JSONObject config) {
        // Iterating over a copy lets a listener add or remove itself inside its callback without a
        // ConcurrentModificationException.
        for (ConfigListener listener : new ArrayList<ConfigListener>(listeners)) {
            listener.onConfigLoaded(config);
        }
    }

    public final void notifyRefresh() {
        for (ConfigListener listener : new ArrayList<ConfigListener>(listeners)) {
            listener.refresh();
        }
    }
}
