/*
 * Callback told whether network access is now enabled.
 */
package com.lorleza.geek.app.observer;

public interface NetworkStateListener {
    void onStateChanged(boolean enabled);
}
