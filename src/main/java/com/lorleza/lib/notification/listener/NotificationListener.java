package com.lorleza.lib.notification.listener;

/**
 * Receives text events dispatched to registered listeners.
 *
 * @see ListenerRegistry
 */
public interface NotificationListener {

    /**
     * Receives the text passed to ListenerRegistry.broadcast.
     */
    void onTextChanged(String text);

    /**
     * Indexed variant of onTextChanged.
     */
    void onValueChanged(int index, String text);
}
