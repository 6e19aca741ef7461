/*
 * Holds one process-wide list of index listeners, created lazily with double-checked locking;
 * callers add to the public list directly and remove by class.
 */
package com.lorleza.geek.ui.sdk.callback;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

	public List<IndexListener> listeners = new ArrayList<IndexListener>();

    /**
     * volatile makes the unsynchronized first check see a fully constructed instance.
     */
    private static volatile ListenerRegistry instance = null;
    private ListenerRegistry(){};
    public static ListenerRegistry getInstance(){
        if (instance == null) {
			synchronized (ListenerRegistry.class){
				if (instance == null) {
					instance = new ListenerRegistry();
				}
			}
		}
        return instance;
    }

	/**
	 * Removes at most one entry, the first whose class name matches the argument's; a null
	 * argument throws NullPointerException once the list is non-empty.
	 */
	public final void removeListener(IndexListener success) {
		for (int i = 0; i < listeners.size(); i++) {
			IndexListener indexListener = listeners.get(i);
			// same class
			if (indexListener.getClass().getName().equals(success.getClass().getName())) {
				listeners.remove(indexListener);
				break;
			}
		}
	}
}
