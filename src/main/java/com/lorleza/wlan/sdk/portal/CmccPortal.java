/*
 * Logs a user into a captive portal whose pages carry a "cmcccs|..." marker, and later logs them
 * out. login probes testUrl and treats a 200 body naming any testHosts entry as already online.
 * Otherwise it scrapes the "loginform" form, posts the credentials to its action and reads the
 * numeric code after "cmcccs|login_res|". On success the singleton keeps the result page, the form
 * action and the cookie. getSessionId exports them under the actionBody, actionUrl and cookies
 * keys, which logout reads back through loadCarrierParams. Each login overwrites the fields left
 * by the previous one.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.device.DeviceInfo2;
import com.lorleza.wlan.sdk.net.HttpClient;
import com.lorleza.wlan.sdk.net.JsonUtils;
import com.lorleza.wlan.sdk.net.ReportManager;

public class CmccPortal extends LoginManager implements LoginManager.CarrierAuthenticator {
	/**
	 * Created lazily by getConfig with double-checked locking; volatile ensures a thread that
	 * skips the lock sees the fully constructed object.
	 */
	private static volatile CmccPortal instance = null;
	/**
	 * Starts as Keys.portalBaseUrl, but the constructor replaces it with getUserAgent(1)'s result;
	 * every request in this class passes it along.
	 */
	public static String baseUrl = Keys.portalBaseUrl;
	
	/**
	 * Target of the next POST: the login form's action during login, then the action of the result
	 * page's form after a successful login; logout uses the stored actionUrl only when this is
	 * empty.
	 */
	private String formAction = null;
	/**
	 * Form-encoded body for the next POST; buildLoginRequest fills it with credentials, and
	 * parseLogoutParams or logout replace it with the logout form's inputs.
	 */
	private String postBody = null;
	private String userName = "";
	private String password = "";
	private String clientIp = "";
	/**
	 * Successful login page, exported by getSessionId as actionBody so logout can scrape its form
	 * again.
	 */
	private String loginResponse = "";
	private boolean useSecure = false;

	private Pattern loginPagePattern = null;
	private Pattern loginFormPattern = null;
	private Pattern inputFieldPattern = null;
	private Pattern loginResultPattern = null;
	private Pattern offlineResultPattern = null;

	private String cookie = "";
	
	private CmccPortal() {
		// Exceptions here are swallowed, so construction always returns an instance.
		try {
			// The marker pattern only classifies the page. The form and input patterns are
			// non-greedy and DOTALL, so they span line breaks, and the input pattern expects name
			// to come before value in a tag.
			loginPagePattern = Pattern.compile("cmcccs\\|(login|offline|applypwd_res)", Pattern.CASE_INSENSITIVE);
			loginFormPattern = Pattern.compile("<form.*?name=\"loginform\".*?action=\"(.*?)\".*?>(.*?)</form>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			inputFieldPattern = Pattern.compile("<input.*?name=\"(.*?)\".*?value=\"(.*?)\".*?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			// Captures the text between the second and third pipes, e.g. "cmcccs|login_res|0|"
			// yields "0".
			loginResultPattern = Pattern.compile("cmcccs\\|login_res\\|(.*?)\\|", Pattern.CASE_INSENSITIVE);
			offlineResultPattern = Pattern.compile("cmcccs\\|offline_res\\|(.*?)\\|", Pattern.CASE_INSENSITIVE);
			
			baseUrl = getUserAgent(1);
		} catch (Throwable ex) {

		}
	}

	public static CmccPortal getConfig() {
		if (instance == null) {
			synchronized (CmccPortal.class) {
				if (instance == null) {
					instance = new CmccPortal();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns -1 for null or non-numeric text, e.g. "0" gives 0 and "abc" gives -1 after printing
	 * the trace, so callers treat anything but 0 as failure.
	 */
	private static int parseCode(String code) {
		int number = -1;
		if (code != null) {
			try {
				number = Integer.parseInt(code);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}
		return number;
	}
	
	/**
	 * Takes the first loginform's action as the POST target, overrides USER and PWD in the
	 * "Params" object from parseLoginForm and adds fixed flags, then encodes it through
	 * JsonUtils.toJson and buildQuery; without a loginform it returns false and leaves the fields
	 * untouched.
	 */
	private boolean buildLoginRequest(String html) throws UnsupportedEncodingException, JSONException {
		boolean ok = true;
		
		Matcher matcher = loginFormPattern.matcher(html);
		if (matcher.find()) {
			this.formAction = matcher.group(1);

			JSONObject jsonForm = parseLoginForm(html, "loginform");
			JSONObject jsonPostData = jsonForm.getJSONObject("Params");
			jsonPostData.put("USER", this.userName);
			jsonPostData.put("PWD", this.password);
			jsonPostData.put("pwdtype", "1");
			jsonPostData.put("authen", "1");
			jsonPostData.put("clienttype", "UE," + "Android" + ",1.0");
			this.postBody = buildQuery(JsonUtils.toJson(jsonPostData), true);
		} else {
			ok = false;
		}
		
		return ok;
	}

	/**
	 * Copies each input's name and value pair unchanged into the body; a repeated name keeps its
	 * last value because HashMap.put replaces it.
	 */
	private boolean parseLogoutParams(String html) throws UnsupportedEncodingException {
		boolean ok = true;
		
		Matcher matcher = loginFormPattern.matcher(html);
		if (matcher.find()) {
			this.formAction = matcher.group(1);

			Map<String, Object> postData = new HashMap<String, Object>();
			Matcher inputFieldMatcher = inputFieldPattern.matcher(matcher.group(2));
			while (inputFieldMatcher.find()) {
				postData.put(inputFieldMatcher.group(1), inputFieldMatcher.group(2));
			}
			this.postBody = buildQuery(postData);
		} else {
			ok = false;
		}

		return ok;
	}
	
	/**
	 * The probe decides the path: a 200 containing any testHosts entry returns AlreadyLogin before
	 * any cookie or form is read.
	 */
	@Override
	public final LoginResult login(String userName, String password, LoginType loginType) {
		this.userName = userName;
		this.password = password;

		try {
			String actionUrl = "";
			
			HttpClient.Response response = request(testUrl, Keys.portalHost, baseUrl, true);
			final int statusCode = response.statusCode;
			final String body = response.body;

			if (statusCode == 200){
				for (String host : testHosts) {
					if (body.contains(host)){
						Log.d("WLANSDK", "Already login: " + host);
						return LoginResult.AlreadyLogin;
					}
				}
			}
			
			// The probe's cookie is sent with the login POST and kept for getSessionId and logout.
			this.cookie = getCookies(response.connection);

			if (loginPagePattern.matcher(body).find()) {
				if (buildLoginRequest(body)) {
					actionUrl = this.formAction;

					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/x-www-form-urlencoded");
					if (this.cookie != null && this.cookie.length() > 0) {
						headers.put("Cookie", this.cookie);
					}

					final String postData = this.postBody;
					final String responseContent = request(formAction, Keys.portalPostHost, postData, baseUrl, headers, true).body;

					Matcher loginResultMatcher = loginResultPattern.matcher(responseContent);
					// With no login_res marker, control falls through to PortalLoginFailed without
					// a report.
					if (loginResultMatcher.find()) {
						int code = parseCode(loginResultMatcher.group(1));
						if (code == 0) {
							// Overwrites formAction and postBody with the result page's form,
							// while actionUrl still holds the login target for the report.
							if (parseLogoutParams(responseContent)) {
								Log.d("WLANSDK", "Get logout parameters success!");
							}
							Log.d("WLANSDK", "Login success!");
							this.loginResponse = responseContent;
							
							ReportManager.getInstance().reportLogin(
									System.currentTimeMillis(),
									LoginResult.Success,
									DeviceInfo2.getInstance().getMacAddress(),
									this.clientIp, this.userName,
									loginType, actionUrl, code, useSecure);
							
							return LoginResult.Success;
						} else {
							Log.d("WLANSDK", "ErrorCode: " + code);
							
							ReportManager.getInstance().reportLogin(
									System.currentTimeMillis(),
									LoginResult.AccountError,
									DeviceInfo2.getInstance().getMacAddress(),
									this.clientIp, this.userName,
									loginType, actionUrl, code, useSecure);

							return LoginResult.AccountError;
						}
					}
				} else {
					Log.d("WLANSDK", "Can't parse login page!");
				}
			} else {
				Log.d("WLANSDK", "Can't get login page!");
			}
		} catch (SocketTimeoutException ex) {
			return LoginResult.PortalTimeout;
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		
		return LoginResult.PortalLoginFailed;
	}

	@Override
	public final LoginResult checkAccount(String userName) {
		return authenticate(userName);
	}

	/**
	 * When the stored actionBody holds a loginform, its action and inputs replace formAction and
	 * postBody; otherwise the values left by login stay.
	 */
	@Override
	public final LoginResult logout() {
		boolean ok = false;

		try {
			LoginManager.initialize();
			Map<String, String> carrierParams = LoginManager.loadCarrierParams(DeviceInfo2.getInstance().getDeviceId(), DeviceInfo2.getInstance().getDeviceType());
			
			String responseContent = carrierParams.containsKey("actionBody")? carrierParams.get("actionBody") : "";
			Matcher matcher = loginFormPattern.matcher(responseContent);
			if (matcher.find()) {
				this.formAction = matcher.group(1);
				Map<String, Object> postData = new HashMap<String, Object>();
				Matcher inputFieldMatcher = inputFieldPattern.matcher(matcher.group(2));
				while (inputFieldMatcher.find()) {
					postData.put(inputFieldMatcher.group(1), inputFieldMatcher.group(2));
				}
				this.postBody = buildQuery(postData, true);
			}
			
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			// A stored cookies entry wins over the in-memory cookie; for the action URL, the
			// stored actionUrl is used only when formAction is empty according to
			// JsonUtils.isEmpty.
			headers.put("Cookie", carrierParams.containsKey("cookies")? carrierParams.get("cookies") : this.cookie);
			
			this.formAction = JsonUtils.isEmpty(this.formAction)? carrierParams.containsKey("actionUrl")? carrierParams.get("actionUrl") : "" : this.formAction;
			final String postData = this.postBody;
			// With no postBody nothing is sent and the result is Failed; success needs a reply
			// containing "cmcccs|offline_res|0|".
			if (this.formAction != null && postData != null){
				responseContent = request(this.formAction, Keys.portalPostHost, postData, baseUrl, headers, true).body;
				
				Matcher logoffResultMatcher = offlineResultPattern.matcher(responseContent);
				if (logoffResultMatcher.find()) {
					int code = parseCode(logoffResultMatcher.group(1));
					if (code == 0) {
						ok = true;
					}
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		if (ok) {
			Log.d("WLANSDK", "Logout success!");
			return LoginResult.Success;
		}
		return LoginResult.Failed;
	}
	
	/**
	 * Serialises the session through buildQuery and returns "" if that throws.
	 */
	@Override
	public final String getSessionId() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("actionBody", this.loginResponse);
		params.put("actionUrl", this.formAction);
		params.put("cookies", this.cookie);
		
		String sesstionId = "";
		try {
			sesstionId = buildQuery(params);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return sesstionId;
	}
	
}
