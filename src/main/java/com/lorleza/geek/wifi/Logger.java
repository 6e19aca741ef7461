package com.lorleza.geek.wifi;

import android.util.Log;

import com.lorleza.geek.config.ReportKeys;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's debug log, kept in memory and in its file under ReportKeys.LOG_DIR until the log upload
 * dumps and clears it.
 */
public final class Logger {
    private static final StringBuffer buffer = new StringBuffer();

    public static synchronized void log(String message) {
        Log.d("GeekSdk", String.valueOf(message));
        buffer.append(new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .append(' ').append(message).append('\n');
        try {
            JsonUtils.writeToFile(buffer.toString(), ReportKeys.APP_LOG_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
