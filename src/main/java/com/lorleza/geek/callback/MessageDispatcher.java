package com.lorleza.geek.callback;

import java.util.ArrayList;
import java.util.List;

public class MessageDispatcher {

	private static volatile MessageDispatcher instance;

	public List<MessageListener> listeners;

	private MessageDispatcher() {
		listeners = new ArrayList<MessageListener>();
	}

	public static MessageDispatcher getInstance() {
		if (null == instance) {
			synchronized (MessageDispatcher.class) {
				if (null == instance) {
					instance = new MessageDispatcher();
				}
			}
		}
		return instance;
	}

	/**
	 * Any listener of the same class is replaced, so each class is registered at most once.
	 */
	public final void register(MessageListener aListener) {
		unregister(aListener);
		listeners.add(aListener);
	}

	/**
	 * Null is ignored. Otherwise the first listener whose class name matches is removed, whichever
	 * instance it is.
	 */
	public final void unregister(MessageListener aListener) {
		if (null != aListener) {
			for (int i = 0; i < listeners.size(); i++) {
				MessageListener existing = listeners.get(i);
				if (null != existing
						&& existing.getClass().getName()
								.equals(aListener.getClass().getName())) {
					listeners.remove(existing);
					break;
				}
			}
		}
	}

	public final void notifyFinish() {
		// Size is captured before the loop, so listeners added during a callback wait for the next
		// notification.
		for (int size = listeners.size(), i = 0; i < size; i++) {
			MessageListener listener = listeners.get(i);
			if (null != listener) {
				listener.onFinish();
			}
		}
	}
}
