package com.lorleza.geek.wifi;

/**
 * Crash reports kept in memory until the log upload dumps and clears them.
 */
public final class CrashLogger {
    private static final StringBuffer buffer = new StringBuffer();

    public static String dump() {
        return buffer.toString();
    }

    public static void clear() {
        buffer.setLength(0);
    }
}
