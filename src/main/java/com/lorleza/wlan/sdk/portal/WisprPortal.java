/*
 * Logs a user into a portal that answers with XML-style tags, and logs them out. login probes
 * testUrl, follows 301, 302 and 307 redirects through each Location header, and treats a 200 body
 * naming any testHosts entry as already online. Otherwise it posts fixed fields with the
 * realm-qualified user name and password to the LoginURL path and judges the reply by its
 * MessageType and ResponseCode pair. On success formAction becomes the LogoffURL path, which
 * getSessionId exports with the user name and cookie. logout sends a request to that URL, or to
 * the stored actionUrl, and checks the same code pairs.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.device.DeviceInfo2;
import com.lorleza.wlan.sdk.net.HttpClient;
import com.lorleza.wlan.sdk.net.JsonUtils;
import com.lorleza.wlan.sdk.net.ReportManager;

public class WisprPortal extends LoginManager implements LoginManager.CarrierAuthenticator {
	private static volatile WisprPortal instance = null;
	/**
	 * Starts as Keys.portalBaseUrl, but the constructor replaces it with getUserAgent(2)'s result;
	 * every request here passes it along.
	 */
	public static String baseUrl = Keys.portalBaseUrl;

	/**
	 * The login POST target during login; after a successful login, the logoff URL with its query
	 * removed.
	 */
	private String formAction = null;
	private String postBody = null;
	private String userName = "";
	private String password = "";
	
	private Pattern loginUrlPattern = null;
	private Pattern logoffUrlPattern = null;
	private Pattern responseCodePattern = null;
	private Pattern messageTypePattern = null;
	
	private String cookie = "";

	/**
	 * The patterns are non-greedy and case-sensitive, and each caller uses only the first match.
	 */
	private WisprPortal() {
		loginUrlPattern = Pattern.compile("<LoginURL>(.*?)</LoginURL>");
		logoffUrlPattern = Pattern.compile("<LogoffURL>(.*?)</LogoffURL>");
		responseCodePattern = Pattern.compile("<ResponseCode>(.*?)</ResponseCode>");
		messageTypePattern = Pattern.compile("<MessageType>(.*?)</MessageType>");
		
		baseUrl = getUserAgent(2);
	}

	public static WisprPortal getConfig() {
		if (instance == null) {
			synchronized (WisprPortal.class) {
				if (instance == null) {
					instance = new WisprPortal();
				}
			}
		}
		return instance;
	}

	/**
	 * Example: a LoginURL of "?pro=x&foo=y" first gets the fixed login prefix. formAction is then
	 * the part before "?", and only the "pro" pair is copied from the query, so "foo" and
	 * malformed pairs are dropped. A LoginURL without "?" becomes the action unchanged.
	 */
	private boolean buildLoginRequest(String html) throws UnsupportedEncodingException {
		boolean ok = true;
		
		Matcher matcher = loginUrlPattern.matcher(html);
		if (matcher.find()) {
			Map<String, Object> postData = new HashMap<String, Object>();
			
			String loginUrl = matcher.group(1);
			if (loginUrl.startsWith("?")) {
				loginUrl = "https://portal.wifi.189.cn/wispr/login" + loginUrl;
			}

			if (loginUrl.indexOf("?") != -1) {
				this.formAction = loginUrl.substring(0, loginUrl.indexOf("?"));
				String queries = loginUrl.substring(loginUrl.indexOf("?") + 1);
				// split("=") drops trailing empty strings, so "pro=" gives one element and an
				// empty pro value is skipped, like "a=b=c" which gives three.
				String[] queryArray = queries.split("&");
				for (String query: queryArray) {
					String[] temp = query.split("=");
					if (temp.length == 2) {
						String name = temp[0];
						String value = temp[1];

						name = name.trim();
						value = value.trim();
						
						if (name.equals("pro") && name.length() > 0) {
							postData.put("pro", value);
						}
					}
				}
			} else {
				this.formAction = loginUrl;
			}
			
			// Fixed fields sent on every attempt with the credentials; buildQuery encodes them.
			postData.put("button", "Login");
			postData.put("FNAME", "0");
			postData.put("OriginatingServer", "http://www.akazam.com");
			postData.put("UserName", appendDomain(this.userName));
			postData.put("Password", this.password);

			this.postBody = buildQuery(postData);
			Log.d("WLANSDK", "Try user: " + appendDomain(this.userName));
		} else {
			ok = false;
		}

		return ok;
	}

	/**
	 * Adds a fixed realm suffix only when the name has no "@", so "user" is extended while
	 * "user@realm" is unchanged. The POST, the log line and getSessionId all use it, so they
	 * agree.
	 */
	private static String appendDomain(String userName) {
		if (!userName.contains("@")) {
			return userName + "@wlan.sck.chntel.com";
		}
		return userName;
	}

	/**
	 * Exports the realm-qualified username, the actionUrl, which is the logoff path after success,
	 * and the cookie; logout reads actionUrl and cookies back from loadCarrierParams.
	 */
	@Override
	public final String getSessionId() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", appendDomain(this.userName));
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
	
	@Override
	public final LoginResult login(String userName, String password, LoginType loginType) {
		this.userName = userName;
		this.password = password;

		try {
			int statusCode;
			String body;

			HttpClient.Response response = request(testUrl, Keys.portalHost, baseUrl, false);
			statusCode = response.statusCode;
			// Each redirect is followed using the Location of the latest response, and the first
			// non-redirect response supplies both the body and the cookies.
			while (statusCode == 301 || statusCode == 302 || statusCode == 307) {
				String redirectUrl = response.connection.getHeaderField("Location");
		        response = request(redirectUrl, Keys.portalHost, baseUrl, false);
		        statusCode = response.statusCode;
			}
			body = response.body;
			
			if (statusCode == 200) {
				for (String host : testHosts) {
					if (body.contains(host)) {
						Log.d("WLANSDK", "Already login: " + host);
						return LoginResult.AlreadyLogin;
					}
				}
			}

			this.cookie = getCookies(response.connection);

			if (body.contains("<LoginURL>")) {
				if (buildLoginRequest(body)) {
					// Only a Cookie header is added, and only when one was captured.
					HashMap<String, String> headers = new HashMap<String, String>();
					if (this.cookie != null && this.cookie.length() > 0) {
						headers.put("Cookie", this.cookie);
					}

					final String postData = this.postBody;
					final String responseContent = request(formAction, Keys.portalPostHost, postData, baseUrl, headers, true).body;

					Log.d("WLANSDK", "Http Request:\n" + formAction);
					Log.d("WLANSDK", "HTTP Response:\n" + responseContent);

					Matcher responseCodeMatcher = responseCodePattern.matcher(responseContent);
					Matcher messageTypeMatcher = messageTypePattern.matcher(responseContent);
					// Both tags must be present, and Integer.valueOf throws on non-numeric text,
					// which ends in PortalLoginFailed. Only message 120 with code 50 or message
					// 130 with code 150 counts as success; any other pair is an account error.
					if (responseCodeMatcher.find() && messageTypeMatcher.find()) {
						int resCode = Integer.valueOf(responseCodeMatcher.group(1));
						int msgType = Integer.valueOf(messageTypeMatcher.group(1));
						if ((msgType == 120 && resCode == 50) || (msgType == 130 && resCode == 150)) {
							boolean logoffSuccess = false;
							// A LogoffURL starting with "?" is replaced by a fixed logoff address,
							// then any query is cut, so logout gets a bare path; without a
							// LogoffURL, formAction keeps the login target.
							Matcher matcher = logoffUrlPattern.matcher(responseContent);
							if (matcher.find()) {
								this.formAction = matcher.group(1);
								if (formAction.startsWith("?")) {
									formAction = "https://portal.wifi.189.cn/logoff";
								}
								if (formAction.indexOf("?") != -1) {
									formAction = formAction.substring(0, formAction.indexOf("?"));
								}
								logoffSuccess = true;
							}
							if (logoffSuccess) {
								Log.d("WLANSDK", "Get logout parameters success!");
							}
							Log.d("WLANSDK", "Login success!");
							
							// Reports a null client IP and true for the last flag, with formAction
							// after the logoff rewrite.
							ReportManager.getInstance().reportLogin(
									System.currentTimeMillis(),
									LoginResult.Success,
									DeviceInfo2.getInstance().getMacAddress(),
									null, this.userName,
									loginType, this.formAction, resCode, true);
							
							return LoginResult.Success;
						} else {
							ReportManager.getInstance().reportLogin(
									System.currentTimeMillis(),
									LoginResult.AccountError,
									DeviceInfo2.getInstance().getMacAddress(),
									null, this.userName,
									loginType, this.formAction, resCode, true);
							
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
	 * The in-memory formAction wins, with the stored actionUrl used only when it is empty; stored
	 * cookies win over the in-memory cookie.
	 */
	@Override
	public final LoginResult logout() {
		try {
			LoginManager.initialize();
			Map<String, String> carrierParams = LoginManager.loadCarrierParams(DeviceInfo2.getInstance().getDeviceId(), DeviceInfo2.getInstance().getDeviceType());
			this.formAction = JsonUtils.isEmpty(this.formAction)? carrierParams.containsKey("actionUrl")? carrierParams.get("actionUrl") : "" : this.formAction;
			
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Cookie", carrierParams.containsKey("cookies")? carrierParams.get("cookies") : this.cookie);
			// Sends no body; the reply is judged by the same two code pairs as login, in either
			// order.
			final String responseContent = request(formAction, baseUrl, headers, false).body;

			Log.d("WLANSDK", "Http Request:\n" + formAction);
			Log.d("WLANSDK", "HTTP Response:\n" + responseContent);
			
			Matcher responseCodeMatcher = responseCodePattern.matcher(responseContent);
			Matcher messageTypeMatcher = messageTypePattern.matcher(responseContent);
			if (responseCodeMatcher.find() && messageTypeMatcher.find()) {
				int resCode = Integer.valueOf(responseCodeMatcher.group(1));
				int msgType = Integer.valueOf(messageTypeMatcher.group(1));
				if ((msgType == 130 && resCode == 150) || (msgType == 120 && resCode == 50)) {
					Log.i("WLANSDK", "Logout success!");
					return LoginResult.Success;
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		
		return LoginResult.Failed;
	}
	
}
