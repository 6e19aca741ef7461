/*
 * Keeps one SQLite helper and one writable database for the SDK, opened lazily with the SDK
 * manager's context. getInstance must run before getDatabase, because the static database handle
 * is only assigned when the instance is first built.
 */
package com.lorleza.wifi.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorleza.wifi.sdk.core.SdkManager;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private static SQLiteDatabase database;

    public synchronized static DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(SdkManager.getInstance().getContext());
                    // Opening the writable database here makes SQLiteOpenHelper run onCreate the
                    // first time the file is created, so the table exists before any query.
                    database = instance.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        // The database file is LorleZaWifiSdk.db at schema version 1; raising the version makes
        // SQLiteOpenHelper call onUpgrade.
        super(context, "LorleZaWifiSdk.db", null, 1);
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ConnectionState.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
