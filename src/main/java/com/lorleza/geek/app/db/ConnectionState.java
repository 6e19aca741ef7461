package com.lorleza.geek.app.db;

/**
 * The poi_cache table: map points cached from the server, found again by their coordinates.
 */
public final class ConnectionState {

	public static String buildCreateTableSql() {
		return "CREATE TABLE IF NOT EXISTS poi_cache(_id INTEGER PRIMARY KEY AUTOINCREMENT,poi_id VARCHAR,"
				+ "latitude REAL,longitude REAL,latitude_string VARCHAR,longitude_string VARCHAR,logo_url VARCHAR);";
	}
}
