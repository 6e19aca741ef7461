package com.lorleza.wlan.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorleza.wlan.sdk.engine.DeviceInfo;
import com.lorleza.wlan.sdk.net.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The SDK's storage in the host app: named files in its files directory and small named values
 * in its preferences.
 */
public final class FileStore {
	private static final FileStore instance = new FileStore();

	private FileStore() {
	}

	public static FileStore getInstance() {
		return instance;
	}

	/** Checks that the SDK has its context. */
	public static void init() {
		if (DeviceInfo.getInstance().getContext() == null) {
			throw new IllegalStateException("SDK not started");
		}
	}

	/** The context the SDK was last started with. */
	private static Context context() {
		init();
		return DeviceInfo.getInstance().getContext();
	}

	private static SharedPreferences prefs() {
		return context().getSharedPreferences("wlan_sdk", Context.MODE_PRIVATE);
	}

	private static File file(String name) {
		return new File(context().getFilesDir(), name);
	}

	public static String get(String key) {
		return prefs().getString(key, null);
	}

	public static void put(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static int getInt(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static boolean exists(String name) {
		return file(name).exists();
	}

	/** True when the file is older than maxAgeMillis; a missing file is not expired. */
	public static boolean isExpired(String name, long maxAgeMillis) {
		File file = file(name);
		return file.exists() && System.currentTimeMillis() - file.lastModified() > maxAgeMillis;
	}

	public static void delete(String name) {
		file(name).delete();
	}

	public static void write(String name, byte[] data) throws IOException {
		writeFile(name, data, false);
	}

	public static void writeFile(String name, byte[] data, boolean append) throws IOException {
		FileOutputStream out = new FileOutputStream(file(name), append);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/** The file's bytes, or null when it doesn't exist. */
	public static byte[] readBytes(String name) throws IOException {
		File file = file(name);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static byte[] readFile(String name) throws IOException {
		return readBytes(name);
	}

	/** The file's text, or null when it doesn't exist or can't be read. */
	public static String readString(String name) {
		try {
			byte[] bytes = readBytes(name);
			return bytes == null ? null : new String(bytes, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String read(String name) {
		return readString(name);
	}
}
