/*
 * Static helpers over the shared database, covering the SearchHistory keyword table and the
 * poi_cache table of map points. Each call goes through DbHelper.getInstance(), which opens the
 * database on first use. Upserting moves a repeated keyword to the newest id, and clearing also
 * resets the id counters.
 */
package com.lorleza.geek.app.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.mapapi.model.LatLng;
import com.lorleza.geek.app.bean.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史查询
 * 
 * 
 */
public final class SearchDao {

	/**
	 * 查询历史搜索记录 排序按照id:asc
	 */
	public static final List<String> getSearchHistory() {
		List<String> result = null;
		String sql = "SearchHistory";
		// getInstance runs first so the static handle exists; no ORDER BY clause is passed.
		Cursor cursor = DbHelper.getInstance().getDatabase()
				.query(sql, null, null, null, null, null, null);
		// An empty table gives null, not an empty list.
		if (cursor.moveToFirst()) {
			result = new ArrayList<String>();
			int size = cursor.getCount();
			for (int i = 0; i < size; i++) {
				String keyword = cursor.getString(cursor.getColumnIndex("history"));
				result.add(keyword);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 查询历史搜索记录 排序按照id:desc
	 */
	public static final List<String> getSearchHistoryDesc() {
		List<String> result = null;
		String sql = "SearchHistory";
		Cursor cursor = DbHelper.getInstance().getDatabase()
				.query(sql, null, null, null, null, null, "_id desc");
		if (cursor.moveToFirst()) {
			result = new ArrayList<String>();
			int size = cursor.getCount();
			for (int i = 0; i < size; i++) {
				String keyword = cursor.getString(cursor.getColumnIndex("history"));
				result.add(keyword);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 插入搜索历史
	 */
	public static final long insertHistory(String keyword){
		long result = 0;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("history", keyword);
			// Returns the new row id, or 0 if the insert throws.
			result = DbHelper.getInstance().getDatabase().insertOrThrow("SearchHistory", null,initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 删除id为1的记录后插入搜索历史
	 */
	public static final long replaceHistory(String keyword){
		long result = 0;
		try {
			String sql = "SearchHistory";
			String id = "1";
			// Deletes row 1 if present; AUTOINCREMENT never reuses ids, so the new row takes the
			// next id.
			DbHelper.getInstance().getDatabase().delete(sql, "_id = ?", new String[]{id});
			ContentValues initialValues = new ContentValues();
			initialValues.put("history", keyword);
			result = DbHelper.getInstance().getDatabase().insertOrThrow("SearchHistory", null,initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 插入或更新搜索历史
	 */
	public static final long upsertHistory(String keyword){
		long result = 0;
		try {
			String sql = "SearchHistory";
			String tag = keyword ;
			// Deleting rows with the same text leaves one copy at the newest id: rows 3 "cafe" and
			// 5 "park", then upsert "cafe", leave 5 "park" and 6 "cafe".
			DbHelper.getInstance().getDatabase().delete(sql, "history = ?", new String[]{tag});
			ContentValues initialValues = new ContentValues();
			initialValues.put("history", keyword);
			result = DbHelper.getInstance().getDatabase().insertOrThrow("SearchHistory", null,initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 清空搜索历史
	 */
	public static final void clearHistory(){
		deleteAllHistory();
		String sql = "DELETE FROM sqlite_sequence;";
		// Emptying sqlite_sequence resets AUTOINCREMENT counters for every table, so the next
		// history id is 1; exceptions here are not caught.
		DbHelper.getInstance().getDatabase().execSQL(sql);
	}
	
	/**
	 * 删除全部历史记录
	 */
	private static final int deleteAllHistory(){
		int result = 0;
		try {
			result= DbHelper.getInstance().getDatabase().delete("SearchHistory", null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 清空poi地图点缓存
	 */
	public static final int clearPoiCache(){
		// Returns the number of rows deleted.
		return DbHelper.getInstance().getDatabase().delete("poi_cache", null,null);
	}
	
	private static final String POI_TABLE_NAME = "poi_cache";
	public static final String LATITUDE_STRING = "latitude_string";
	public static final String LONGITUDE_STRING = "longitude_string";
	public static final String POI_ID = "poi_id";
	private static final String LOGO_URL = "logo_url";
	
	public static final List<PoiInfo> queryPoiCache(LatLng[] coordinate){
		List<PoiInfo> result = new ArrayList<PoiInfo>();
		String[] columns = new String[] { POI_ID, LATITUDE_STRING, LONGITUDE_STRING, LOGO_URL};
		String selection = "latitude>=? and latitude<=? and longitude>=? and longitude<=?";
		// coordinate needs at least four entries: [3] gives the minimum latitude, [0] the maximum
		// latitude and minimum longitude, and [1] the maximum longitude; at most 300 rows return.
		String[] selectionArgs = new String[] { String.valueOf(coordinate[3].latitude), String.valueOf(coordinate[0].latitude),
				String.valueOf(coordinate[0].longitude), String.valueOf(coordinate[1].longitude) };
		Cursor cursor = DbHelper.getInstance().getDatabase()
				.query(POI_TABLE_NAME, columns, selection, selectionArgs, null, null, null,"300");
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex(POI_ID));
			String latitude_string = cursor.getString(cursor.getColumnIndex(LATITUDE_STRING));
			String longitude_string = cursor.getString(cursor.getColumnIndex(LONGITUDE_STRING));
			String logo_url = cursor.getString(cursor.getColumnIndex(LOGO_URL));
			PoiInfo poi = new PoiInfo();
			poi.address = id;
			// Filtering uses the numeric columns, but positions are parsed from the string
			// columns; a string that cannot be parsed throws NumberFormatException.
			poi.location = new LatLng(Double.valueOf(latitude_string),Double.valueOf(longitude_string));
			// The id goes into address and the logo URL into city, the fields PoiMarkerManager
			// uses for lookup and icons.
			poi.city = logo_url;
			result.add(poi);
		}
		cursor.close();
		return result;
				
	}
}
