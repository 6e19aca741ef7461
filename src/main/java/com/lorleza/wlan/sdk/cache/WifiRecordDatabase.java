/*
 * Keeps a local SQLite cache of WiFi records keyed by BSSID and converts between table rows and
 * JSON objects. One shared instance is created lazily, and its constructor fills the static table
 * and column names by decoding constants from Keys, so onCreate and every query rely on that
 * constructor having run first. saveRecords writes each map value as one row with its string
 * fields encrypted, and loadRecords reads every row back, decrypts the strings and rebuilds a map
 * keyed by the decrypted BSSID. Errors throughout are printed and swallowed, so callers may get
 * partial results without any signal.
 */
package com.lorleza.wlan.sdk.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.net.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WifiRecordDatabase extends SQLiteOpenHelper {

    // SQL object
    private static String dbName      = Keys.DATABASE_NAME;
    /**
     * Holds null until the first getInstance call runs the constructor.
     */
    public static String tableName = null;

    // SQL table columns
    private static String ssidColumn          = null;
    private static String bssidColumn         = null;
    private static String tagColumn           = null;
    private static String remarkColumn        = null;
    private static String typeColumn          = null;
    private static String levelColumn         = null;
    private static String countColumn         = null;
    public static String  timeColumn     = null;

    /**
     * volatile lets another thread see a fully built instance once the reference is non-null,
     * which the double-checked locking below depends on.
     */
    private static volatile WifiRecordDatabase instance = null;

    /**
     * WiFi tag database singleton
     */
    public static WifiRecordDatabase getInstance(Context context) {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads that both passed the outer check from each building an instance.
        if (instance == null) {
            synchronized (WifiRecordDatabase.class) {
                if (instance == null) {
                    instance = new WifiRecordDatabase(context);
                }
            }
        }
        return instance;
    }

    private WifiRecordDatabase(Context context) {
        // Schema version 1; raising it makes onUpgrade run, which drops every cached row.
        super(context, dbName, null, 1);
        // If one decode throws, the names after it stay null, and string concatenation then puts
        // the text null into the SQL built later.
        try {
            tableName          = CryptoUtils.decode(Keys.DATABASE_NAME);
            ssidColumn         = CryptoUtils.decode(Keys.SSID);
            bssidColumn        = CryptoUtils.decode(Keys.BSSID);
            tagColumn          = CryptoUtils.decode(Keys.TAG);
            typeColumn         = CryptoUtils.decode(Keys.TYPE);
            levelColumn        = CryptoUtils.decode(Keys.LEVEL);
            countColumn        = CryptoUtils.decode(Keys.COUNT);
            remarkColumn       = CryptoUtils.decode(Keys.REMARK);
            timeColumn    	   = CryptoUtils.decode(Keys.TIME);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on the stored BSSID with ON CONFLICT replace makes each insert replace any row
        // with the same stored value; loadRecords reads columns by position, so this column order
        // must not change.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(" + bssidColumn + " TEXT," + ssidColumn + " TEXT,"
                + tagColumn + " TEXT," + typeColumn + " INTEGER," + levelColumn + " INTEGER," + countColumn
                + " INTEGER," + remarkColumn + " TEXT," + timeColumn + " INTEGER,UNIQUE(" + bssidColumn
                + ") ON CONFLICT replace)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards all cached data rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

    // ==== TAGS TABLE =========================================
    public final void saveRecords(HashMap<String, JSONObject> recordsCache) {
        try {
            SQLiteDatabase database = getWritableDatabase();

            // One ContentValues is reused; every iteration sets all eight keys, so no field
            // carries over from the previous record.
            ContentValues values = new ContentValues();
            // All rows written in one call share this timestamp.
            long now = System.currentTimeMillis();
            for (Map.Entry<String, JSONObject> mapEntry : recordsCache.entrySet()) {
                JSONObject record = mapEntry.getValue();
                // getString and getInt throw when BSSID, SSID, TYPE or LEVEL is missing, which
                // jumps to the catch and skips the remaining entries and the close call; the opt
                // fields fall back to an empty string or 0.
                values.put(bssidColumn, encryptValue(record.getString(Keys.BSSID)));
                values.put(ssidColumn, encryptValue(record.getString(Keys.SSID)));
                values.put(tagColumn, encryptValue(record.optString(Keys.TAG)));
                values.put(typeColumn, record.getInt(Keys.TYPE));
                values.put(levelColumn, record.getInt(Keys.LEVEL));
                values.put(countColumn, record.optInt(Keys.COUNT));
                values.put(remarkColumn, encryptValue(record.optString(Keys.REMARK)));
                values.put(timeColumn, now);
                database.insert(tableName, null, values);
            }
            database.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final HashMap<String, JSONObject> loadRecords() {
        String query = "SELECT * FROM " + tableName;
        HashMap<String, JSONObject> records = new HashMap<String, JSONObject>();
        try {
            SQLiteDatabase database = getWritableDatabase();
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject record = new JSONObject();
                        // Positions 0 to 6 follow the column order from onCreate; the time column
                        // at position 7 is not read back.
                        String bssid = decryptValue(cursor.getString(0));
                        record.put(Keys.BSSID, bssid);
                        record.put(Keys.SSID, decryptValue(cursor.getString(1)));
                        record.put(Keys.TAG, decryptValue(cursor.getString(2)));
                        record.put(Keys.TYPE, cursor.getInt(3));
                        record.put(Keys.LEVEL, cursor.getInt(4));
                        record.put(Keys.COUNT, cursor.getInt(5));
                        record.put(Keys.REMARK, decryptValue(cursor.getString(6)));
                        // Rows whose BSSIDs decrypt to the same text collapse to the last one, and
                        // a BSSID that fails to decrypt becomes the empty-string key.
                        records.put(bssid, record);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return records;
    }

    /**
     * Returns an empty string when the value is rejected by JsonUtils.isNotEmpty or when
     * encryption throws; the parameter 9 must match the one in decryptValue.
     */
    private static String encryptValue(String value) {
        String encrypted = "";
        try {
            if (JsonUtils.isNotEmpty(value)){
                encrypted = CryptoUtils.encrypt(value, 9);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Mirrors encryptValue: empty input or a decryption failure yields an empty string.
     */
    private static String decryptValue(String encrypted) {
        String value = "";
        try {
            if (JsonUtils.isNotEmpty(encrypted)) {
                value = CryptoUtils.decrypt(encrypted, 9);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return value;
    }
}
