package com.lorleza.geek.callback;

import com.lorleza.geek.model.ConnectionInfo;

/**
 * Callbacks that SessionDispatcher delivers to every registered listener.
 */
public interface SessionListener {

	void onStart();

	void onMessage(ConnectionInfo aConnectionInfo);
}
