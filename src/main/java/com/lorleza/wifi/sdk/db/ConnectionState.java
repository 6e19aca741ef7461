package com.lorleza.wifi.sdk.db;

/**
 * The event table WifiRecordDao writes: event name and epoch seconds.
 */
public final class ConnectionState {

    public static String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS sd15249561546404551 (sd335249561546404551 TEXT, sd51404436 TEXT)";
    }
}
