/*
 * Checks and adds white-list SSIDs in DatabaseHelper's table, one value column per row: exists
 * looks one SSID up, and insertKeys adds a batch in one transaction.
 */
package com.lorleza.geek.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The white-list rows of DatabaseHelper's table.
 */
public final class RecordDao {

    public static boolean exists(String key) {
        // String.valueOf turns a null key into the text "null", which is then matched like any
        // other SSID.
        Cursor cursor = DatabaseHelper.open().query("sd183436453618504035", new String[]{"sd50504035"},
                "sd50504035 = ?", new String[]{String.valueOf(key)}, null, null, null);
        // True when at least one row matches. The column has no unique constraint, so duplicate
        // rows can exist and still count as one match.
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    public static boolean insertKeys(List<String> keys) {
        if (keys == null) {
            return false;
        }
        SQLiteDatabase db = DatabaseHelper.open();
        db.beginTransaction();
        try {
            for (String key : keys) {
                ContentValues values = new ContentValues();
                values.put("sd50504035", key);
                if (db.insert("sd183436453618504035", null, values) == -1) {
                    // Returning before setTransactionSuccessful makes endTransaction roll back the
                    // whole batch, so a failed insert leaves the table as it was. An empty list
                    // commits nothing and returns true.
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }
}
