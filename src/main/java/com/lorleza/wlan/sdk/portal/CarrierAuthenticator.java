/*
 * Logs a device into a captive portal: it probes a detection URL on the session host and takes the
 * portal's redirect target from a redirect response or from a location.replace call in a 200 body.
 * It then encrypts that target and posts it, with the carrier id, to a fixed sdkauth login
 * endpoint. The reply's JSON code is mapped to an AuthStatus kept in loginStatus. Logout reads a
 * stored login record for the current carrier and posts it to the logout endpoint the same way.
 * One shared instance keeps the last request URL, body and redirect data between calls.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.device.DeviceInfo2;
import com.lorleza.wlan.sdk.storage.FileStore;
import com.lorleza.wlan.sdk.net.HttpClient;
import com.lorleza.wlan.sdk.net.JsonUtils;
import com.lorleza.wlan.sdk.server.SdkSession;

public class CarrierAuthenticator extends PortalClient implements PortalClient.Authenticator {

	/**
	 * Created lazily by getInstance; volatile so that double-checked locking publishes a fully
	 * built object.
	 */
	private static volatile CarrierAuthenticator instance = null;
	/**
	 * Static and overwritten by every getInstance call, so requests use the carrier id from the
	 * most recent getInstance, whoever called it.
	 */
	private static int carrierId = 0;
	/**
	 * Starts as Keys.USER_AGENT and is replaced by the carrier-specific value from getUserAgent;
	 * it is passed as the user-agent argument of probeWithHeaders and submit.
	 */
	public static String baseUrl = Keys.USER_AGENT;
	private String loginUrl = null;
	private Pattern hasRedirectPattern = null;
	private Pattern redirectPattern = null;
	/**
	 * Holds the Location entry that getSessionId serializes; null until parseRedirectUrl has
	 * matched once.
	 */
	private Map<String, Object> loginData = null;
	private String requestBody = null;
	private AuthStatus loginStatus = AuthStatus.Failed;
	
	private CarrierAuthenticator() {
		try {
			this.hasRedirectPattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
			this.redirectPattern = Pattern.compile("location\\.replace\\(\"(.*)\"\\)");
			// On first construction carrierId still holds its earlier value (0 at class load),
			// because getInstance assigns cid only afterwards and then overwrites baseUrl for that
			// cid.
			String userAgent = getUserAgent(carrierId);
			baseUrl = userAgent;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取CarrierAuthenticator实例
	 * @param cid
	 * @return 实例
	 */
	public static CarrierAuthenticator getInstance(int cid) {
		if (instance == null) {
			synchronized (CarrierAuthenticator.class) {
				if (instance == null) {
					instance = new com.lorleza.wlan.sdk.portal.CarrierAuthenticator();
				}
			}
		}

		// Runs on every call, even when the instance already exists, so a different cid changes
		// the carrier id and user agent for every holder of the singleton.
		carrierId = cid;
		String userAgent = PortalClient.getInstance().getUserAgent(cid);
		baseUrl = userAgent;
		return instance;
	}
	
	/**
	 * Returns 999 when the response is not JSON, has no "code" key or the code is not an integer
	 * string; for example {"code":"4"} yields 4.
	 */
	private static int parseResultCode(String response) {
		int code = 999;
		try {
			if (JsonUtils.isJson(response)) {
				JSONObject json = JsonUtils.parseJson(response);
				if (json.has("code")) {
					code = Integer.valueOf(json.getString("code"));
				}
			}
		} catch (Throwable e) {
		}
		return code;
	}
	
	private boolean handleLoginResult(String response) {
		try {
			int code = parseResultCode(response);

			// Codes 5 and 7 both mean PasswordError; 999 and any code not listed fall to Failed.
			// Only code 0 makes the method return true.
			if (code == 0) {
				this.loginStatus = AuthStatus.Success;
			} else if (code == 1) {
				this.loginStatus = AuthStatus.Failed;
			} else if (code == 2) {
				this.loginStatus = AuthStatus.AuthenTimeout;
			} else if (code == 3) {
				this.loginStatus = AuthStatus.AuthenRefuse;
			} else if (code == 4) {
				this.loginStatus = AuthStatus.AccountError;
			} else if (code == 5 || code == 7) {
				this.loginStatus = AuthStatus.PasswordError;
			} else if (code == 6) {
				this.loginStatus = AuthStatus.AccoutNotRegistered;
			} else if (code == 8) {
				this.loginStatus = AuthStatus.ParamShortage;
			} else if (code == 9) {
				this.loginStatus = AuthStatus.ParamIncorrect;
			} else if (code == 10) {
				this.loginStatus = AuthStatus.InvalidIp;
			} else if (code == 11) {
				this.loginStatus = AuthStatus.AuthenDiffer;
			} else if (code == 12) {
				this.loginStatus = AuthStatus.TokenError;
			} else if (code == 13) {
				this.loginStatus = AuthStatus.MobileBlacklist;
			} else if (code == 14) {
				this.loginStatus = AuthStatus.VerificationCodeError;
			} else if (code == 15) {
				this.loginStatus = AuthStatus.SystemFailure;
			} else {
				this.loginStatus = AuthStatus.Failed;
			}

			if (this.loginStatus == AuthStatus.Success) {
				return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private boolean parseRedirectUrl(String url) {
		// On a match, stores the URL as Location, encrypts it into the msg parameter and sets the
		// loginUrl and requestBody that login submits next. With no match or on an exception it
		// returns false.
		if (this.hasRedirectPattern.matcher(url).find()) {
			try {
				this.loginData = new HashMap<String, Object>();
				this.loginData.put("Location", url);
				
				Map<String, Object> reqData = new HashMap<String, Object>();
				reqData.put("msg", CryptoUtils.encrypt(url, 5));
				reqData.put("carrierId", String.valueOf(carrierId));
				this.requestBody = encodeParams(reqData, true);
				this.loginUrl = "http://auth.service.example/sdkauth/login";
				
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return false;
	}
	
	/**
	 * 登录
	 * @param userName 用户名
	 * @param password 密码
	 * @param loginType 登录方式常量
	 * @return 根据结果返回对应的常量值
	 */
	@Override
	public final LoginResult login(String userName, String password,
			LoginType loginType) {
		try {
			String host = SdkSession.getInstance().getHost();
			String captiveUrl = host + "/" + Keys.DETECT_PATH;
			
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("WiFi-Request", Keys.USER_AGENT);
			
			// A probe that does not report success is taken to mean the device is already online.
			HttpResult httpResult = probeWithHeaders(captiveUrl, baseUrl, headers, SdkSession.portalMarkers);

			if (!httpResult.success) {
				Log.i("WLANSDK", "AlreadyLogin");
				return LoginResult.AlreadyLogin;
			}

			String content = null;
			int statusCode = httpResult.statusCode;
			if (statusCode == 301 || statusCode == 302 || statusCode == 307) {
				content = httpResult.redirectUrl;
			} else if (statusCode == 200) {
				content = httpResult.body;

				Matcher m = this.redirectPattern.matcher(content);
				if (m.find()) {
					content = m.group(1);
				}
			}

			if (!this.parseRedirectUrl(content)) {
				Log.i("WLANSDK", "Can't get redirect url!");
				return LoginResult.Failed;
			}

			Log.v("WLANSDK", "Http Request:\n" + this.loginUrl);
			Log.v("WLANSDK", "HTTP Response:\n" + content);
			
			// The same WiFi-Request header map is sent with the POST. A non-success code falls
			// through to PortalLoginFailed, not Failed.
			if (this.handleLoginResult(submit(this.loginUrl, Keys.METHOD_POST, this.requestBody, baseUrl, headers, false).body)) {
				Log.i("WLANSDK", "Login success!");
				return LoginResult.Success;
			}

			Log.i("WLANSDK", "Login error: " + this.loginStatus);
		} catch (SocketTimeoutException e) {
			return LoginResult.PortalTimeout;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return LoginResult.PortalLoginFailed;
	}
	
	/**
	 * 获取sessionId
	 * @return sessionId
	 */
	@Override
	public final String getSessionId() {
		String sessionId = "";
		try {
			// Builds a query string from loginData; an exception here leaves the empty default.
			sessionId = HttpClient.buildQuery(this.loginData, false);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return sessionId;
	}
	
	/**
	 * 注销
	 */
	@Override
	public final LoginResult logout() {
		try {
			String domainId = DeviceInfo2.getInstance().getDomainId();
			String wlanId = DeviceInfo2.getInstance().getWlanId();
			// This local value shadows the static carrierId and only selects which stored login
			// record to read.
			int carrierId = PortalClient.getCarrierId(domainId, wlanId);
			String content = FileStore.read(Keys.LOGIN_INFO_KEY_PREFIX + carrierId);
			// Keeps the text after the first "=": "k=abc=d" gives "abc=d". With no "=", indexOf
			// returns -1 and the whole content is kept.
			String loginInfo = content.substring(content.indexOf("=") + 1, content.length());
			Map<String, Object> reqData = new HashMap<String, Object>();
			reqData.put("msg", CryptoUtils.encrypt(loginInfo, 5));
			// Sends the static carrier id from the last getInstance, not the one just computed
			// from the domain and WLAN ids.
			reqData.put("carrierId", String.valueOf(com.lorleza.wlan.sdk.portal.CarrierAuthenticator.carrierId));
			this.requestBody = encodeParams(reqData, true);
			this.loginUrl = "http://auth.service.example/sdkauth/logout";
			
			HashMap<String, String> loginHeaders = new HashMap<String, String>();
			loginHeaders.put("WiFi-Request", Keys.USER_AGENT);
			
			// Reuses the login code mapping; a non-success code or any exception returns Failed.
			if (this.handleLoginResult(submit(this.loginUrl, Keys.METHOD_POST, this.requestBody, baseUrl, loginHeaders, false).body)) {
				Log.i("WLANSDK", "Logout success!");
				return LoginResult.Success;
			}

			Log.i("WLANSDK", "Logout error: " + this.loginStatus);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return LoginResult.Failed;
	}
	
	@Override
	public final LoginResult checkAccount(String userName) {
		// Delegates to the authenticate method inherited from PortalClient.
		return authenticate(userName);
	}

}
