package com.lorleza.geek.callback;

/**
 * Callbacks held by MessageDispatcher. Only onFinish is fanned out by it.
 */
public interface MessageListener {

	void onText(String aText);

	void onFinish();
}
