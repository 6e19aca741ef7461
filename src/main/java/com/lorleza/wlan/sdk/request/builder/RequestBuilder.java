package com.lorleza.wlan.sdk.request.builder;

import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the bodies the SDK sends its server: a request sealed with the session key under the
 * session id, and log records.
 */
public final class RequestBuilder {
	private static final RequestBuilder instance = new RequestBuilder();

	private RequestBuilder() {
	}

	public static RequestBuilder getInstance() {
		return instance;
	}

	/** A new request body of the named kind. */
	public static JSONObject newBody(String name) throws JSONException {
		JSONObject body = new JSONObject();
		body.put(Keys.TYPE, name);
		return body;
	}

	/** The request sealed with the negotiated session key. */
	public static String serialize(JSONObject body) throws Exception {
		return seal(body.toString(), CryptoUtils.encodeSessionId(SessionManager.getSessionId()),
				SessionManager.getSecretKey());
	}

	public static String serializeLog(String body, String encodedSessionId, SecretKey key) throws Exception {
		return seal(body, encodedSessionId, key);
	}

	public static String serializeApData(List<JSONObject> aps, ArrayList<String> hiddenSsids) throws Exception {
		JSONObject body = new JSONObject();
		body.put(Keys.AP_DATA, new JSONArray(aps));
		body.put(Keys.SSID, new JSONArray(hiddenSsids == null ? new ArrayList<String>() : hiddenSsids));
		return seal(body.toString(), CryptoUtils.encodeSessionId(SessionManager.getSessionId()), CryptoUtils.getKey(11));
	}

	private static String seal(String plain, String encodedSessionId, SecretKey key) throws Exception {
		JSONObject envelope = new JSONObject();
		envelope.put(Keys.SESSION_ID, encodedSessionId);
		envelope.put(Keys.DATA, CryptoUtils.encrypt(plain.getBytes("UTF-8"), key));
		return envelope.toString();
	}

	/** One log record of the given kind, a line of its log file. */
	public final String build(JSONObject info, String kind) throws JSONException {
		JSONObject record = new JSONObject();
		record.put(Keys.TYPE, kind);
		record.put(Keys.DATA, info);
		return record.toString() + "\n";
	}
}
