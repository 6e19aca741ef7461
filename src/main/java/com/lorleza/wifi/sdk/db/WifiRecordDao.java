/*
 * Stores and looks up key/value string rows in one table of the SDK database. Both methods call
 * DatabaseHelper.getInstance first, because that call sets the static handle that getDatabase
 * returns.
 */
package com.lorleza.wifi.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class WifiRecordDao {
    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public static long insertRecord(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("sd335249561546404551", key);
        values.put("sd51404436", value);

        DatabaseHelper.getInstance();
        return DatabaseHelper.getDatabase().insert("sd15249561546404551", null, values);
    }

    public static List<String> getEventValues(String key, String value) {
        // Stays null, not an empty list, when the cursor is null or no row matches.
        List<String> values = null;

        DatabaseHelper.getInstance();
        // Selects all columns of rows whose key column equals key and whose value column is at
        // most value, in no set order.
        Cursor cursor = DatabaseHelper.getDatabase().query("sd15249561546404551", null,
                "sd335249561546404551 = ? and sd51404436 <= ?",
                new String[]{key, value},
                null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            values = new ArrayList<String>();
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("sd51404436");
                values.add(cursor.getString(columnIndex));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return values;
    }
}
