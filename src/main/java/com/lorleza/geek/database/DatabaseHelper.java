/*
 * A single SQLiteOpenHelper for the SDK's database file geek_sdk.db, version 1, built from
 * InitManager's context; RecordDao reaches its table through open().
 */
package com.lorleza.geek.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorleza.geek.upload.InitManager;

/**
 * The scene SDK's database; it holds the white list (one SSID a row).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static volatile DatabaseHelper instance;

    private DatabaseHelper() {
        // InitManager's context must be set before the first getInstance call, because the helper
        // keeps the context it gets then.
        super(InitManager.getInstance().context, "geek_sdk.db", null, 1);
    }

    public static DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper();
                }
            }
        }
        return instance;
    }

    public static SQLiteDatabase open() {
        // SQLiteOpenHelper caches the open database, so repeated open() calls share one
        // connection. The table is created on the first call, when the file is first made.
        return getInstance().getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sd183436453618504035 (_id INTEGER PRIMARY KEY AUTOINCREMENT, sd50504035 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
