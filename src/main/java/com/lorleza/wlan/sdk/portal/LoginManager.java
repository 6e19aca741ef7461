/*
 * Keeps the carrier list the server sends, persists it in FileStore, and reloads it when the
 * singleton is first created. getCarrierId maps an SSID, name or code to a carrier id, which is
 * the index shared by the carrier list, timeouts, retryDelays and the per-carrier session cache.
 * getPortalType and getAuthenticator turn that id into a portal-specific login. Every portal
 * exchange goes through exchange, which wraps HttpClient.request in an HttpResult. When markers
 * are passed, success there means a portal was detected, and isInternetReachable inverts that
 * result.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.device.NetworkStatus;
import com.lorleza.wlan.sdk.net.HttpClient;
import com.lorleza.wlan.sdk.net.JsonUtils;
import com.lorleza.wlan.sdk.storage.FileStore;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The carriers the SDK can log into (from its server), their accounts and stored portal sessions,
 * and the HTTP exchanges every portal login is made of. Each portal type extends it.
 */
public class LoginManager extends HttpClient {

	public enum LoginType {
		Auto, Manual
	}

	/** A portal's answer to a login or logout. */
	public enum AuthStatus {
		Success, Failed, AccountError, AccoutNotRegistered, PasswordError, AuthenDiffer, AuthenRefuse,
		AuthenTimeout, InvalidIp, MobileBlacklist, ParamIncorrect, ParamShortage, SystemFailure,
		TokenError, VerificationCodeError
	}

	/** One portal type's login. */
	public interface CarrierAuthenticator {
		LoginResult login(String account, String password, LoginType loginType);

		LoginResult logout();

		LoginResult checkAccount(String account);

		/** What logout needs later, stored while the session lasts. */
		String getSessionId();
	}

	/** A carrier network as the server lists it. */
	public static final class CarrierEntry {
		public final String code;
		public final String name;
		public final String ssid;
		public final int portalType;

		CarrierEntry(JSONObject json) {
			code = json.optString("code");
			name = json.optString("name");
			ssid = json.optString("ssid");
			portalType = json.optInt("portal");
		}

		public String getCode() {
			return code;
		}
	}

	/** Probe page and the markers its real answer holds; anything else is a portal. */
	public static final String testUrl = "http://probe.example/tag";
	public static final String[] testHosts = {"x8b3AcG"};

	/** Per carrier id: seconds a paused session is kept, and seconds between reminders. */
	public static int[] timeouts = new int[0];
	public static int[] retryDelays = new int[0];

	private static final String CARRIER_DATA = "carrierData";
	private static volatile LoginManager instance;
	/**
	 * The list is replaced wholesale and never modified in place, and readers copy the reference
	 * into a local first, so one call sees one list.
	 */
	private static ArrayList<CarrierEntry> carriers = new ArrayList<CarrierEntry>();

	public FileStore storage = FileStore.getInstance();
	/**
	 * Holds server-set settings such as per-portal user agents, and stays empty until initialize
	 * finds stored settings.
	 */
	public JSONObject performanceConfig = new JSONObject();

	protected LoginManager() {
	}

	public static LoginManager getInstance() {
		if (instance == null) {
			synchronized (LoginManager.class) {
				if (instance == null) {
					// The new instance is initialized before it is published to the volatile
					// field, so no thread can get one whose stored settings are not loaded yet.
					LoginManager created = new LoginManager();
					initialize(created);
					instance = created;
				}
			}
		}
		return instance;
	}

	/** Loads the stored carrier data and performance settings. */
	public static void initialize() {
		// If no instance exists yet, only the carrier list is loaded, because the performance
		// settings need an instance.
		initialize(instance);
	}

	private static void initialize(LoginManager manager) {
		try {
			// The stored copy is read only while the list is empty, so it never overwrites a list
			// already set from server data.
			if (carriers.isEmpty()) {
				String data = FileStore.get(CARRIER_DATA);
				if (data != null) {
					setCarriers(new JSONArray(data));
				}
			}
			String performance = FileStore.get(Keys.PERFORMANCE_CONFIG);
			if (manager != null && performance != null && JsonUtils.isValidJson(performance)) {
				manager.performanceConfig = new JSONObject(performance);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static synchronized void setCarriers(JSONArray list) {
		ArrayList<CarrierEntry> entries = new ArrayList<CarrierEntry>();
		// Index i of the carrier list, timeouts and retryDelays describes the same carrier, and a
		// missing field gives 0.
		int[] periods = new int[list.length()];
		int[] reminders = new int[list.length()];
		for (int i = 0; i < list.length(); i++) {
			JSONObject json = list.optJSONObject(i);
			entries.add(new CarrierEntry(json));
			periods[i] = json.optInt(Keys.PERIOD);
			reminders[i] = json.optInt(Keys.REPORT_INTERVAL);
		}
		// New objects are assigned instead of clearing the old ones, so a reader holding the old
		// list still has a complete one.
		carriers = entries;
		timeouts = periods;
		retryDelays = reminders;
	}

	/** Takes the server's data (sealed with key 4): its carrier list and data tag. */
	public final void saveCarrierData(String sealed) throws Exception {
		// Decryption errors, parse errors or a missing carriers array throw before anything
		// changes. The list is applied in memory before it and the tag are persisted.
		JSONObject data = new JSONObject(CryptoUtils.decrypt(sealed, 4));
		JSONArray list = data.getJSONArray("carriers");
		setCarriers(list);
		FileStore.put(CARRIER_DATA, list.toString());
		FileStore.put(Keys.LAST_DATA_TAG, data.optString(Keys.TAG));
	}

	/**
	 * Id of the carrier named by either value (SSID, name or code); otherwise of the carrier
	 * network the device is on. An unknown carrier gets an id past the list.
	 */
	public static int getCarrierId(String first, String second) {
		// For each carrier in order, the first value is tested before the second, and null or
		// empty values never match. With carriers [ssid "A"] and [code "B"], the call (null, "B")
		// gives 1.
		ArrayList<CarrierEntry> list = carriers;
		for (int i = 0; i < list.size(); i++) {
			CarrierEntry entry = list.get(i);
			for (String value : new String[] {first, second}) {
				if (value != null && value.length() > 0
						&& (value.equals(entry.ssid) || value.equals(entry.name) || value.equals(entry.code))) {
					return i;
				}
			}
		}
		String current = NetworkStatus.getInstance().getSessionKey();
		// With no match, the current network's session key is tried once; the recursive call
		// passes it as first, so its own check fails and it cannot recurse again. If that also
		// finds nothing, two carriers give 2, which findCarrier turns into null.
		if (current != null && !current.equals(first)) {
			return getCarrierId(current, null);
		}
		return list.size();
	}

	public final CarrierEntry findCarrier(int carrierId) {
		ArrayList<CarrierEntry> list = carriers;
		return carrierId >= 0 && carrierId < list.size() ? list.get(carrierId) : null;
	}

	public final CarrierEntry findCarrierBySsid(String ssid) {
		for (CarrierEntry entry : carriers) {
			// Carriers with an empty SSID are skipped, so an empty argument never matches.
			if (entry.ssid.length() > 0 && entry.ssid.equals(ssid)) {
				return entry;
			}
		}
		return null;
	}

	public final int getPortalType(String first, String second) {
		CarrierEntry entry = findCarrier(getCarrierId(first, second));
		// 0 stands for an unknown carrier, and getAuthenticator returns null for it.
		return entry == null ? 0 : entry.portalType;
	}

	/** The login of a portal type. */
	public static CarrierAuthenticator getAuthenticator(int portalType, int carrierId) {
		// carrierId is used only for type 8, which gets an authenticator per carrier. Every type
		// not listed, 0 included, yields null.
		switch (portalType) {
			case 1:
				return CmccPortal.getConfig();
			case 2:
				return WisprPortal.getConfig();
			case 3:
				return CgiPortal.getConfig();
			case 4:
				return RedirectPortal.getConfig();
			case 5:
				return TokenPortalLogin.getConfig();
			case 6:
				return GatewayPortalLogin.getConfig();
			case 7:
				return RestPortalLogin.getConfig();
			case 8:
				return com.lorleza.wlan.sdk.portal.CarrierAuthenticator.getInstance(carrierId);
			case 9:
				return PartnerAuthenticator.getConfig();
			case 10:
				return PortalLogin.getConfig();
			case 11:
				return RedirectPortalLogin.getConfig();
			case 12:
				return PortalAuthenticator2.getConfig();
			case 25:
				return PortalAuthenticator.getConfig();
			default:
				return null;
		}
	}

	/** The stored portal session of the carrier named by either value, as name/value pairs. */
	public static HashMap<String, String> loadCarrierParams(String first, String second) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The cache key is the prefix plus the carrier id, so every unknown carrier shares the id
		// just past the list.
		String saved = FileStore.readString(Keys.CACHE_PREFIX + getCarrierId(first, second));
		if (saved == null) {
			return params;
		}
		try {
			// Stored sessions come in two forms: a JSON object whose values are read as strings,
			// or a form-encoded query parsed below.
			JSONObject json = JsonUtils.parse(saved);
			if (json != null) {
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					params.put(key, json.optString(key));
				}
				return params;
			}
			// Pairs without '=' are dropped, and a later duplicate name overwrites an earlier one,
			// so "a=1&b=x%20y&c" gives a="1" and b="x y". A value with a bad percent escape is
			// kept as stored.
			for (String pair : saved.split("&")) {
				int eq = pair.indexOf('=');
				if (eq >= 0) {
					String value = pair.substring(eq + 1);
					try {
						value = URLDecoder.decode(value, "UTF-8");
					} catch (IllegalArgumentException e) {
						// kept as stored
					}
					params.put(pair.substring(0, eq), value);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return params;
	}

	/** The user agent the server set for a portal, else the SDK's own. */
	public String getUserAgent(int portal) {
		// Portal 3 reads the key "userAgent3", and an absent key falls back to Keys.USER_AGENT.
		return performanceConfig.optString("userAgent" + portal, Keys.USER_AGENT);
	}

	/** The first account the server gave, as {account, password}, or null. */
	public final String[] getAccount() {
		JSONObject accounts = JsonUtils.parse(FileStore.get(Keys.ACCOUNTS));
		if (accounts == null || accounts.length() == 0) {
			return null;
		}
		// Accounts are stored as one JSON object mapping each account to its password, and the
		// first key its iterator yields is used.
		String account = accounts.keys().next();
		return new String[] {account, accounts.optString(account)};
	}

	/** Whether the account is one the server gave. */
	public LoginResult authenticate(String account) {
		JSONObject accounts = JsonUtils.parse(FileStore.get(Keys.ACCOUNTS));
		if (accounts == null || accounts.length() == 0) {
			// No stored accounts means the user must register; otherwise a null or unlisted
			// account is an AccountError.
			return LoginResult.RequireRegister;
		}
		return account != null && accounts.has(account) ? LoginResult.Success : LoginResult.AccountError;
	}

	/** The probe page answers with its markers: no portal in the way. */
	public final boolean isInternetReachable() {
		try {
			HttpResult result = requestMatchAny(testUrl, Keys.timeout, testHosts, false);
			// With markers, success means a portal was found. The internet counts as reachable
			// only for a 200 whose body holds a marker, and any exception counts as unreachable.
			return !result.success && result.statusCode == 200;
		} catch (Throwable e) {
			return false;
		}
	}

	// ---- HTTP exchanges. Timeouts are the HTTP layer's own. ----

	static HttpResult exchange(String url, String method, String body, String userAgent,
			Map<String, String> headers, boolean followRedirect, String[] markers) throws IOException {
		HttpClient.Response response;
		try {
			// A copy of the headers is passed, so the request never gets the caller's own map.
			response = HttpClient.request(url, method, body, userAgent,
					headers == null ? new HashMap<String, String>() : new HashMap<String, String>(headers), followRedirect);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// Failures other than I/O are wrapped, so callers handle only IOException.
			throw new IOException(e);
		}
		HttpResult result = new HttpResult();
		result.statusCode = response.statusCode;
		result.body = response.body;
		int code = response.statusCode;
		// Only 301, 302, 303 and 307 count as redirects, and the Location header is read only for
		// them.
		result.redirected = code == 301 || code == 302 || code == 303 || code == 307;
		if (result.redirected) {
			result.redirectUrl = response.connection.getHeaderField("Location");
		}
		if (markers == null) {
			// Without markers, any 2xx or 3xx status is success.
			result.success = code >= 200 && code < 400;
		} else {
			boolean marked = false;
			// Empty markers are ignored. With markers {"ok"}, a 200 containing "ok" gives false, a
			// 200 login page gives true, 302 gives true and 500 gives false. An empty markers
			// array makes only redirects count.
			for (String marker : markers) {
				if (marker.length() > 0 && result.body.contains(marker)) {
					marked = true;
				}
			}
			// a portal redirects the probe, or answers it with a page of its own
			result.success = result.redirected || (code == 200 && markers.length > 0 && !marked);
		}
		return result;
	}

	static String[] toStrings(byte[][] markers) {
		String[] strings = new String[markers.length];
		for (int i = 0; i < markers.length; i++) {
			// Each marker is turned into text by CryptoUtils.decode.
			strings[i] = CryptoUtils.decode(markers[i]);
		}
		return strings;
	}

	/**
	 * These probe overloads and testConnection pass markers, so success in their result means a
	 * portal is in the way; the overloads from request on pass none.
	 */
	public static HttpResult requestMatchAny(String url, Map<String, String> headers, String[] markers,
			boolean followRedirect) throws IOException {
		return exchange(url, Keys.METHOD_GET, null, Keys.USER_AGENT, headers, followRedirect, markers);
	}

	public static HttpResult requestMatchAny(String url, int timeout, String[] markers, boolean followRedirect)
			throws IOException {
		return exchange(url, Keys.METHOD_GET, null, Keys.USER_AGENT, null, followRedirect, markers);
	}

	public static HttpResult requestMatchAny(String url, String userAgent, String[] markers, boolean followRedirect)
			throws IOException {
		return exchange(url, Keys.METHOD_GET, null, userAgent, null, followRedirect, markers);
	}

	public static HttpResult testConnection(String url, int timeout, byte[][] markers) throws IOException {
		return exchange(url, Keys.METHOD_GET, null, Keys.USER_AGENT, null, false, toStrings(markers));
	}

	public static HttpResult testConnection(String url, int timeout, String[] markers, boolean followRedirect)
			throws IOException {
		return exchange(url, Keys.METHOD_GET, null, Keys.USER_AGENT, null, followRedirect, markers);
	}

	public static HttpResult request(String url, String method, String body, Map<String, String> headers,
			boolean followRedirect) throws IOException {
		return exchange(url, method, body, Keys.USER_AGENT, headers, followRedirect, null);
	}

	public static HttpResult request(String url, String method, int timeout, boolean followRedirect)
			throws IOException {
		return exchange(url, method, null, Keys.USER_AGENT, null, followRedirect, null);
	}

	/**
	 * With a body, sendRequest and requestWithBody add Keys.DEFAULT_HEADERS, while overloads
	 * taking neither a body nor a header map send no extra headers.
	 */
	public static HttpResult sendRequest(String url, String method, String body, int timeout, boolean followRedirect)
			throws IOException {
		return exchange(url, method, body, Keys.USER_AGENT, Keys.DEFAULT_HEADERS, followRedirect, null);
	}

	public static HttpResult sendRequest(String url, String method, int timeout, boolean followRedirect)
			throws IOException {
		return exchange(url, method, null, Keys.USER_AGENT, null, followRedirect, null);
	}

	public static HttpResult requestWithHeaders(String url, String method, String body, String userAgent,
			HashMap<String, String> headers, boolean followRedirect) throws IOException {
		return exchange(url, method, body, userAgent, headers, followRedirect, null);
	}

	public static HttpResult requestWithBody(String url, String method, String body, int timeout,
			boolean followRedirect) throws IOException {
		return exchange(url, method, body, Keys.USER_AGENT, Keys.DEFAULT_HEADERS, followRedirect, null);
	}

	public static HttpResult requestWithBody(String url, String method, String body, String userAgent,
			boolean followRedirect) throws IOException {
		return exchange(url, method, body, userAgent, Keys.DEFAULT_HEADERS, followRedirect, null);
	}

	public static HttpResult httpGet(String url, int timeout) throws IOException {
		return exchange(url, Keys.METHOD_GET, null, Keys.USER_AGENT, null, false, null);
	}

	/** The cookies the portal set, as one Cookie header value. */
	public static String getCookies(java.net.HttpURLConnection connection) {
		StringBuilder cookies = new StringBuilder();
		java.util.List<String> values = connection == null ? null : connection.getHeaderFields().get("Set-Cookie");
		if (values != null) {
			for (String value : values) {
				if (cookies.length() > 0) {
					cookies.append("; ");
				}
				// Only the name=value part before the first ';' is kept, so attributes are
				// dropped: "sid=a; Path=/" and "t=1; HttpOnly" give "sid=a; t=1". A null
				// connection or no Set-Cookie header gives an empty string.
				cookies.append(value.split(";", 2)[0]);
			}
		}
		return cookies.toString();
	}

	// ---- forms ----

	public static String buildQuery(Map<String, ?> params, boolean encodeValue) {
		try {
			return HttpClient.buildQuery(params, encodeValue);
		} catch (java.io.UnsupportedEncodingException e) {
			// The checked encoding exception becomes unchecked, so the form helpers need no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}

	/** Name/value pairs with encoded values. */
	public static String encodeParams(Map<String, ?> params, boolean encodeValue) {
		return buildQuery(params, encodeValue);
	}

	public static String encodeParams(Map<String, ?> params) {
		return buildQuery(params, true);
	}

	public static String encodeMap(Map<String, ?> params) {
		return buildQuery(params, true);
	}

	public static String serializeParams(Map<String, ?> params) {
		return buildQuery(params, true);
	}

	public static String buildJson(Map<String, ?> params) {
		return new JSONObject(params).toString();
	}

	/** The named form of a page: its action under "Action", its inputs under "Params". */
	public static JSONObject parseLoginForm(String html, String formName) throws JSONException {
		JSONObject form = new JSONObject();
		JSONObject params = new JSONObject();
		// The form name is quoted so its characters match literally. The first form whose tag
		// carries that name is used, and DOTALL lets its body span lines.
		Matcher matcher = Pattern.compile("<form[^>]*name=\"" + Pattern.quote(formName) + "\"[^>]*>(.*?)</form>",
				Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if (matcher.find()) {
			// The action is searched in the whole match, which starts with the form tag, so the
			// tag's own action is found first.
			Matcher action = Pattern.compile("action=\"(.*?)\"", Pattern.CASE_INSENSITIVE).matcher(matcher.group(0));
			if (action.find()) {
				form.put("Action", action.group(1));
			}
			// The pattern expects an input's name attribute before its value attribute, and a
			// repeated name keeps its last value.
			Matcher input = Pattern.compile("<input[^>]*name=\"(.*?)\"[^>]*value=\"(.*?)\"[^>]*>",
					Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(matcher.group(1));
			while (input.find()) {
				params.put(input.group(1), input.group(2));
			}
		}
		// Params is always present, and empty when the form is not found; Action is absent when no
		// action attribute is found.
		form.put("Params", params);
		return form;
	}
}
