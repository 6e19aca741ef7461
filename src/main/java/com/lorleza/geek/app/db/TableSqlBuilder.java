/*
 * Builds the SearchHistory CREATE TABLE statement from two parallel arrays, which must stay the
 * same length.
 */
package com.lorleza.geek.app.db;

import android.provider.BaseColumns;

public final class TableSqlBuilder {

	private static final String[] columnNames = {
			BaseColumns._ID,
			"history"
	};

	private static final String[] columnTypes = {
			"INTEGER PRIMARY KEY AUTOINCREMENT",
			"VARCHAR"
	};

	public static String buildCreateTableSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("SearchHistory");
		sql.append("(");
		for (int i = 0; i < columnNames.length; i++) {
			sql.append(columnNames[i]);
			sql.append(" ");
			sql.append(columnTypes[i]);
			sql.append(",");
		}
		// Drops the trailing comma, giving "CREATE TABLE IF NOT EXISTS SearchHistory(_id INTEGER
		// PRIMARY KEY AUTOINCREMENT,history VARCHAR);".
		sql.deleteCharAt(sql.lastIndexOf(","));
		sql.append(");");
		return sql.toString();
	}

}
