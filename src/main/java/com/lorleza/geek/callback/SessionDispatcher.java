package com.lorleza.geek.callback;

import java.util.ArrayList;
import java.util.List;

import com.lorleza.geek.model.ConnectionInfo;

/**
 * Process-wide list of session listeners, holding at most one listener per concrete class.
 */
public class SessionDispatcher {

	private static volatile SessionDispatcher instance;

	public List<SessionListener> listeners;

	private SessionDispatcher() {
		listeners = new ArrayList<SessionListener>();
	}

	/**
	 * Double-checked locking. The volatile field makes other threads see a fully built instance.
	 */
	public static SessionDispatcher getInstance() {
		if (null == instance) {
			synchronized (SessionDispatcher.class) {
				if (null == instance) {
					instance = new SessionDispatcher();
				}
			}
		}
		return instance;
	}

	/**
	 * Removing first means a second instance of the same class replaces the earlier one instead of
	 * being added twice.
	 */
	public final void register(SessionListener aListener) {
		unregister(aListener);
		listeners.add(aListener);
	}

	/**
	 * Matches by class name, not identity, so any instance of the same class counts. Only the
	 * first match is removed.
	 */
	public final void unregister(SessionListener aListener) {
		for (int i = 0; i < listeners.size(); i++) {
			SessionListener existing = listeners.get(i);
			if (existing.getClass().getName()
					.equals(aListener.getClass().getName())) {
				listeners.remove(existing);
				break;
			}
		}
	}

	public final void notifyStart() {
		// Size is read once, so a listener added during a callback is not called in this pass.
		for (int size = listeners.size(), i = 0; i < size; i++) {
			SessionListener listener = listeners.get(i);
			if (null != listener) {
				listener.onStart();
			}
		}
	}


	public final void notifyMessage(ConnectionInfo aConnectionInfo) {
		for (int size = listeners.size(), i = 0; i < size; i++) {
			SessionListener listener = listeners.get(i);
			if (null != listener) {
				listener.onMessage(aConnectionInfo);
			}
		}
	}
}
