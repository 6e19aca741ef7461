/*
 * Object that ListenerRegistry holds and asks to refresh.
 */
package com.lorleza.geek.app.observer;

public interface Refreshable {
    void refresh();
}
