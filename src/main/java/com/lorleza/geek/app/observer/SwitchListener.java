/*
 * Callback told when a switch turns on or off.
 */
package com.lorleza.geek.app.observer;

public interface SwitchListener {
    void onSwitch(boolean enabled);
}
