package com.lorleza.geek.wifi;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's debug log, kept in memory until it is dumped into a log file and cleared.
 */
public final class Logger {
    private static final StringBuffer buffer = new StringBuffer();

    public static void log(String message) {
        Log.d("GeekSdk", String.valueOf(message));
        buffer.append(new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .append(' ').append(message).append('\n');
    }

    public static String dump() {
        return buffer.toString();
    }

    public static String getLog() {
        return dump();
    }

    public static void clear() {
        buffer.setLength(0);
    }

    public static void clearLog() {
        clear();
    }
}
