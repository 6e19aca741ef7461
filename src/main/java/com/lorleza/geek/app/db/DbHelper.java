/*
 * Opens the app's SQLite database once and hands out one shared writable handle; on first creation
 * it builds the search history and connection state tables.
 */
package com.lorleza.geek.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorleza.geek.app.core.AppContext;

public class DbHelper extends SQLiteOpenHelper {

	private static DbHelper instance;
	private static SQLiteDatabase database;

	private DbHelper(Context context) {
		super(context, "geekApp.db", null, 1);
	}

	public synchronized static DbHelper getInstance() {
		if (DbHelper.instance == null) {
			synchronized (DbHelper.class) {
				if (DbHelper.instance == null) {
					DbHelper.instance = new DbHelper(AppContext.getInstance().context);
					// Opened once and kept static; getDatabase returns null until getInstance has
					// run.
					database = DbHelper.instance.getWritableDatabase();
				}
			}
		}
		return DbHelper.instance;
	}

	public static SQLiteDatabase getDatabase() {
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Both statements run only when the database file is first created.
		db.execSQL(TableSqlBuilder.buildCreateTableSql());

		db.execSQL(ConnectionState.buildCreateTableSql());

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
	}
}
