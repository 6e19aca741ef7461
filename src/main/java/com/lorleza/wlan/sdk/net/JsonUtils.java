/*
 * Static helpers with no state of their own, so calls need no order. JSON parsing turns bad input
 * into null, and the alias methods all route through parse. Other helpers convert a JSON object to
 * a map, read streams, cut strings and byte arrays into chunks, and do Base64 without line breaks.
 * Two build identity values: a digest of the package name and a seed, and a name-based device
 * UUID.
 */
package com.lorleza.wlan.sdk.net;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.lorleza.wlan.sdk.crypto.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Small helpers of the SDK: JSON and text checks, streams, splitting, the device id.
 */
public final class JsonUtils {

	private JsonUtils() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/** True when the text is a JSON object. */
	public static boolean isJson(String text) {
		return parse(text) != null;
	}

	public static boolean isValidJson(String text) {
		return isJson(text);
	}

	public static boolean isValidUrl(String text) {
		return text != null && (text.startsWith("http://") || text.startsWith("https://"));
	}

	/** The JSON object in the text, or null. */
	public static JSONObject parse(String text) {
		if (isEmpty(text)) {
			return null;
		}
		// Whitespace is trimmed first, and any parse failure yields null instead of an exception,
		// including text that holds a JSON array.
		try {
			return new JSONObject(text.trim());
		} catch (Exception e) {
			return null;
		}
	}

	public static JSONObject parseJson(String text) {
		return parse(text);
	}

	public static JSONObject toJson(String text) {
		return parse(text);
	}

	public static HashMap<String, Object> toJson(JSONObject json) {
		return toMap(json);
	}

	public static HashMap<String, Object> toMap(JSONObject json) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Every value is stored as its toString form, so {"a":1,"b":{"c":2}} gives a="1" and
			// b="{\"c\":2}". The json argument must not be null.
			map.put(key, json.opt(key).toString());
		}
		return map;
	}

	/** Group 1 of the first match, or null. */
	public static String matchGroup(String text, String regex) {
		if (text == null) {
			return null;
		}
		Matcher matcher = Pattern.compile(regex).matcher(text);
		return matcher.find() ? matcher.group(1) : null;
	}

	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			// The loop reads until read returns -1 (or 0), and the stream is closed even if a read
			// throws. Decoding as UTF-8 happens only after all bytes are collected, so characters
			// split across buffers stay intact.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Thread.sleep clears the interrupt flag, so it is set again here to let callers see
			// the interruption.
			Thread.currentThread().interrupt();
		}
	}

	public static String[] splitString(String text, int size) {
		// This is ceiling division: length 10 and size 4 give 3 parts of 4, 4 and 2 characters.
		// Empty text gives an empty array, and size must be positive.
		int count = (text.length() + size - 1) / size;
		String[] parts = new String[count];
		for (int i = 0; i < count; i++) {
			parts[i] = text.substring(i * size, Math.min(text.length(), (i + 1) * size));
		}
		return parts;
	}

	public static byte[][] splitBytes(byte[] bytes, int size) {
		int count = (bytes.length + size - 1) / size;
		byte[][] parts = new byte[count][];
		for (int i = 0; i < count; i++) {
			// Only the last chunk can be shorter: 10 bytes at size 4 copy 4, 4, then 10 - 8 = 2.
			int length = Math.min(size, bytes.length - i * size);
			parts[i] = new byte[length];
			System.arraycopy(bytes, i * size, parts[i], 0, length);
		}
		return parts;
	}

	public static String encodeBytes(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static byte[] decodeBytes(byte[] base64, int length) {
		return Base64.decode(base64, 0, length, Base64.NO_WRAP);
	}

	/** The app's signature for the server: a digest of its package name and the seed. */
	public static String computeSignature(Context context, String seed) {
		String packageName = context == null ? "" : context.getPackageName();
		return CryptoUtils.digestHex(packageName, seed == null ? "" : seed);
	}

	/** A stable id of the device, from its ANDROID_ID. */
	public static String getDeviceId(Context context) {
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When ANDROID_ID cannot be read or is null, the package name stands in, so an id is still
		// produced.
		if (androidId == null) {
			androidId = context.getPackageName();
		}
		// nameUUIDFromBytes builds a name-based UUID, so the same input always yields the same id
		// string.
		return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
	}
}
