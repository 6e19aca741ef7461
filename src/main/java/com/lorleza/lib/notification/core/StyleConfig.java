/*
 * Style settings copied by NotificationBuilder.applyStyle; zero ids and a null ticker make the
 * builder use library defaults.
 */
package com.lorleza.lib.notification.core;

public final class StyleConfig {

    public int darkStyle = 0;
    public int lightStyle = 0;
    public int iconRes = 0;
    String ticker = null;
    public boolean autoCancel = false;
    public boolean ongoing = true;
    public boolean playSound = true;
    public boolean showTicker = true;
}
