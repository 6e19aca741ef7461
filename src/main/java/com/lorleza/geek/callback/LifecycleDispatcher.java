package com.lorleza.geek.callback;

import java.util.ArrayList;
import java.util.List;

public class LifecycleDispatcher {

	private static volatile LifecycleDispatcher instance;

	public List<LifecycleListener> listeners;

	private LifecycleDispatcher() {
		listeners = new ArrayList<LifecycleListener>();
	}

	public static LifecycleDispatcher getInstance() {
		if (null == instance) {
			synchronized (LifecycleDispatcher.class) {
				if (null == instance) {
					instance = new LifecycleDispatcher();
				}
			}
		}
		return instance;
	}

	/**
	 * Keeps one listener per class, because an existing listener of the same class is removed
	 * first.
	 */
	public final void register(LifecycleListener aListener) {
		unregister(aListener);
		listeners.add(aListener);
	}

	/**
	 * Null is a no-op. Only the first listener whose class name matches is removed.
	 */
	public final void unregister(LifecycleListener aListener) {
		if (null != aListener) {
			for (int i = 0; i < listeners.size(); i++) {
				LifecycleListener existing = listeners.get(i);
				if (null != existing
						&& existing.getClass().getName()
								.equals(aListener.getClass().getName())) {
					listeners.remove(existing);
					break;
				}
			}
		}
	}
}
