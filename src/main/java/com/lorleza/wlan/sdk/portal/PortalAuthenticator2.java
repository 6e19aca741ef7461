/*
 * Performs a quick-auth portal login. It probes a test URL, takes the portal redirect and reads
 * wlanuserip, wlanacip and wlanacname from its query. It then fetches the portal's system time,
 * RSA-encrypts domainauth plus userid plus "|" plus time as the password, and calls quickauth.do.
 * The reply's JSON code sets loginStatus and also refreshes version and the AC IP. After a
 * successful login it reports the login and keeps the values that getSessionId serializes. Logout
 * builds a quickauthdisconn.do request from parameters saved for the current domain and WLAN,
 * falling back to in-memory fields from the last login.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.engine.DeviceInfo;
import com.lorleza.wlan.sdk.device.DeviceInfo2;
import com.lorleza.wlan.sdk.net.JsonUtils;
import com.lorleza.wlan.sdk.net.ReportManager;

public class PortalAuthenticator2 extends PortalClient implements
		PortalClient.Authenticator {
	
	/**
	 * Created lazily by getConfig; volatile for double-checked locking.
	 */
	private static volatile PortalAuthenticator2 instance5 = null;

	/**
	 * Holds whichever quickauth URL was built last: the login URL from parseRedirectUrl, then the
	 * disconnect URL from logout.
	 */
	private String logoutUrl = null;
	
	private String wlanAcIp = "";
	private String wlanUserIp = "";
	private String wlanAcName = "";
	/**
	 * Used as the prefix of the password message and sent as the domainauth parameter.
	 */
	private String domainAuth = "mengx";
	private String userId = "";
	private String version = "";
	
	private String rsaModulus = "";
	/**
	 * 65537 is the common RSA public exponent; it is paired with rsaModulus to build the public
	 * key.
	 */
	private String rsaPublicExponent = "65537";
	private String rsaPrivateExponent = "";
	
	private String portalHost = "";
	private AuthStatus loginStatus = AuthStatus.Failed;
	
	private Pattern paramPattern = null;
	private Pattern locationPattern = null;
	
	private PortalAuthenticator2() {
		this.paramPattern = Pattern.compile("");
		this.locationPattern = Pattern.compile("location\\.replace\\(\"(.*)\"\\)");
	}

	/**
	 * 获取实例
	 * @return PortalAuthenticator2
	 */
	public static PortalAuthenticator2 getConfig() {
		if (instance5 == null) {
			synchronized (PortalAuthenticator2.class) {
				if (instance5 == null) {
					instance5 = new PortalAuthenticator2();
				}
			}
		}
		return instance5;
	}

	/**
	 * 获取系统时间
	 * @param host 
	 * @return time 系统时间
	 */
	private static String getSysTime(String host) {
		// GETs host/getSysTime.do and reads its "time" field. A non-JSON reply or any failure
		// gives "", and that value goes into the password message unchanged.
		String url = host + "/getSysTime.do";
		String time = "";
		try {
			String body = request(url, Keys.METHOD_GET, Keys.USER_AGENT, false).body;
			if (JsonUtils.isJson(body)) {
				time = JsonUtils.parseJson(body).optString("time");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return time;
	}
	
	private static String encryptRsa(String plainText, RSAPublicKey publicKey)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
					IllegalBlockSizeException, NoSuchPaddingException {
		// The cipher transformation name comes from CryptoUtils.decodeString.
		Cipher cipher = Cipher.getInstance(CryptoUtils.decodeString(new byte[] {}));
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// Each chunk leaves 11 bytes for PKCS#1 v1.5 padding; a 1024-bit modulus gives 128 - 11 =
		// 117 per chunk. The chunks are encrypted separately and their encoded outputs
		// concatenated.
		int size = publicKey.getModulus().bitLength() / 8 - 11;
		String[] inputArray = JsonUtils.splitString(plainText, size);
		String out = "";
		for (String str : inputArray) {
			out += JsonUtils.encodeBytes(cipher.doFinal(str.getBytes()));
		}
		return out;
	}
	
	private static String decryptRsa(String cipherText, RSAPrivateKey privateKey) {
		String out = "";
		try {
			Cipher cipher = Cipher.getInstance(CryptoUtils.decodeString(new byte[] {}));
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			// Decryption blocks are the full modulus length, for example 128 bytes for 1024 bits.
			// The whole text is decoded before splitting. Any failure returns "".
			int size = privateKey.getModulus().bitLength() / 8;
			byte[] bytes = cipherText.getBytes();
			byte[][] inputArray = JsonUtils.splitBytes(JsonUtils.decodeBytes(bytes, bytes.length),
					size);
			for (byte[] cipherBytes : inputArray) {
				out += new String(cipher.doFinal(cipherBytes));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			out = "";
		}
		return out;
	}
	
	private String encryptPassword(String time) {
		String out = "";
		try {
			// With domainAuth "mengx", userId "12345" and time T, the message is "mengx12345|T".
			String msg = domainAuth + userId + "|" + time;
			RSAPublicKey publicKey = CryptoUtils.getPublicKey(rsaModulus, rsaPublicExponent);
			out = encryptRsa(msg, publicKey);
			
			// The ciphertext is decrypted with the private key only to log the plaintext at debug
			// level. The method returns just the ciphertext, so a decryption failure does not
			// change the result.
			RSAPrivateKey privateKey = CryptoUtils.getPrivateKey(rsaModulus, rsaPrivateExponent);
			msg = decryptRsa(out, privateKey);
			Log.d("WLANSDK", msg);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return out;
	}
	
	/**
	 * 解析跳转URL
	 * @param url
	 * @return
	 */
	private boolean parseRedirectUrl(String url) {
		boolean wlanUserIpExist = false;
		boolean wlanAcIpExist = false;
		boolean wlanAcNameExist = false;

		// Group 3 of the match is read as the query string and group 1 as the portal host.
		Matcher m = this.paramPattern.matcher(url);
		if (m.find()) {
			try {
				String[] params = m.group(3).split("&");
				for (String param : params) {
					// Pairs without exactly one "=", such as "flag" or "a=b=c", are skipped. Keys
					// are compared case-sensitively after trimming.
					String[] keyValue = param.split("=");
					if (keyValue.length == 2) {
						String key = keyValue[0].trim();
						String value = keyValue[1].trim();

						if (key.equals("wlanuserip") && key.length() > 0) {
							this.wlanUserIp = value;
							wlanUserIpExist = true;
						} else if (key.equals("wlanacip") && key.length() > 0) {
							this.wlanAcIp = value;
							wlanAcIpExist = true;
						} else if (key.equals("wlanacname") && key.length() > 0) {
							this.wlanAcName = value;
							wlanAcNameExist = true;
						}
					}
				}

				// Needs wlanuserip and at least one of wlanacip or wlanacname. The fields are not
				// reset, so a value missing here keeps what an earlier call stored.
				if (wlanUserIpExist && (wlanAcIpExist || wlanAcNameExist)) {
					this.portalHost = m.group(1);
					// The time is fetched before encryption because it is part of the encrypted
					// password.
					String time = getSysTime(portalHost);
					
					Map<String, Object> qparams = new HashMap<String, Object>();
					qparams.put("wlanacname", this.wlanAcName);
					qparams.put("wlanuserip", this.wlanUserIp);
					qparams.put("wlanacIp", this.wlanAcIp);
					qparams.put("wlanuserip", this.wlanUserIp);
					qparams.put("userid", this.userId);
					qparams.put("passwd", encryptPassword(time));
					qparams.put("domainauth", this.domainAuth);
					
					this.logoutUrl = this.portalHost + "/quickauth.do?" + encodeParams(qparams, true);
					return true;
				}
			} catch (Throwable e) {
			}

		}

		return false;
	}

	private static int parseResultCode(String content) {
		int code = 999;
		try {
			if (JsonUtils.isJson(content)) {
				JSONObject json = JsonUtils.parseJson(content);
				if (json.has("code")) {
					// Returns 999 when the content is not JSON or has no "code"; a non-integer
					// code also leaves 999.
					code = json.getInt("code");
				}
			}
		} catch (Throwable e) {
		}
		return code;
	}
	
	/**
	 * 客户端接收portal对登录参数的响应，然后处理结果信息
	 * 
	 * @param content 登录结果
	 * @return 成功/失败（boolean）
	 */
	private boolean handleLoginResult(String content) {
		int code = parseResultCode(content);

		// This mapping differs from CarrierAuthenticator's: here 2 is AuthenDiffer, 3
		// AuthenTimeout and 4 AuthenRefuse.
		if (code == 0) {
			this.loginStatus = AuthStatus.Success;
		} else if (code == 1) {
			this.loginStatus = AuthStatus.Failed;
		} else if (code == 2) {
			this.loginStatus = AuthStatus.AuthenDiffer;
		} else if (code == 3) {
			this.loginStatus = AuthStatus.AuthenTimeout;
		} else if (code == 4) {
			this.loginStatus = AuthStatus.AuthenRefuse;
		} else {
			this.loginStatus = AuthStatus.Failed;
		}

		// These fields are overwritten even when the login fails. Because optString gives "" for
		// an absent key, a reply without wlanacIp clears the AC IP used by the report and by
		// getSessionId.
		if (JsonUtils.isJson(content)) {
			JSONObject json = JsonUtils.parseJson(content);
			this.version = json.optString("version");
			this.wlanAcIp = json.optString("wlanacIp");
		}

		return this.loginStatus == AuthStatus.Success;
	}
	
	/**
	 * 登录
	 * @param loginType 登录方式常量
	 * @return 根据结果返回对应的常量值
	 */
	@Override
	public final LoginResult login(String defaultApn, String soldOutApn, LoginType loginType) {		
		LoginResult ret;//登录结果
		
		//获取设备ID
		DeviceInfo.init();
		String deviceId = DeviceInfo.getDeviceId();
		if (JsonUtils.isNotEmpty(deviceId)) {
			if (deviceId.length() > 16) {
				deviceId = deviceId.substring(0, 15);
			}
		} else {
			deviceId = "";
		}
		// Set before the probe because parseRedirectUrl's query and encryptPassword both read
		// userId.
		this.userId = deviceId;

		try {
			//执行HTTP操作，发送HTTP请求
			HttpResult httpResult = probe(PortalClient.testUrl, Keys.USER_AGENT, PortalClient.testHosts,
					false);

			// A probe that does not report success is taken to mean the device is already online.
			if (!httpResult.success) {
				Log.i("WLANSDK", "AlreadyLogin");
				return LoginResult.AlreadyLogin;
			}

			String content = null;
			int statusCode = httpResult.statusCode;
			// Redirect statuses use the redirect header, 200 uses the location.replace target or
			// the whole body, and any other status leaves content null. A null makes
			// parseRedirectUrl throw NullPointerException before its try block, and this ends as
			// PortalLoginFailed.
			if (statusCode == 301 || statusCode == 302 || statusCode == 307) {
				content = httpResult.redirectUrl;
			} else if (statusCode == 200) {
				content = httpResult.body;

				Matcher m = this.locationPattern.matcher(content);
				if (m.find()) {
					content = m.group(1);
				}
			}

			if (!this.parseRedirectUrl(content)) {
				Log.i("WLANSDK", "Can't get redirect url!");
				return LoginResult.Failed;
			}

			Log.v("WLANSDK", "Http Request:\n" + this.logoutUrl);
			Log.v("WLANSDK", "HTTP Response:\n" + content);
			
			//执行HTTP操作，发送登录参数
			if (!this.handleLoginResult(request(this.logoutUrl, Keys.METHOD_GET, Keys.USER_AGENT, false).body)) {
				Log.i("WLANSDK", "Login error: " + this.loginStatus);
				return LoginResult.Failed;
			}
			Log.i("WLANSDK", "Get logout parameters success!");

			Log.i("WLANSDK", "Login success! Logout url: " + this.logoutUrl);
			// The report is sent only after success and carries the AC IP, which the reply may
			// have just replaced.
			ReportManager.getInstance().reportLogin(System.currentTimeMillis(),
					LoginResult.Success, DeviceInfo2.getInstance().getNetworkName(), this.wlanAcIp,
					null, loginType, this.logoutUrl, 0, true);

			ret = LoginResult.Success;
		} catch (SocketTimeoutException e) {
			ret = LoginResult.PortalTimeout;
		} catch (Throwable e) {
			e.printStackTrace();
			ret = LoginResult.PortalLoginFailed;
		}
		
		return ret;
	}
	
	/**
	 * 获取sessionId
	 * @return sessionId
	 */
	@Override
	public final String getSessionId() {
		String sessionId = "";
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			// The AC IP is stored under the same key that logout reads it back from.
			params.put("", this.wlanAcIp);
			params.put("wlanAcName", this.wlanAcName);
			params.put("wlanUserIp", this.wlanUserIp);
			params.put("userId", this.userId);
			params.put("version", this.version);
			params.put("host", this.portalHost);

			sessionId = serializeParams(params);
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
			PortalClient.getInstance();
			// Loads saved parameters for the current domain and WLAN. Each saved value replaces
			// the in-memory one from the last login. Only portalHost is written back to its field;
			// the others stay local.
			Map<String, String> params = PortalClient
					.loadCarrierParams(DeviceInfo2.getInstance().getDomainId(),
							DeviceInfo2.getInstance().getWlanId());

			if (params.containsKey("host")) {
				this.portalHost = params.get("host");
			}

			String acIp = this.wlanAcIp;
			if (params.containsKey("")) {
				acIp = params.get("");
			}

			String userIp = this.wlanUserIp;
			if (params.containsKey("wlanUserIp")) {
				userIp = params.get("wlanUserIp");
			}

			String userId = this.userId;
			if (params.containsKey("userId")) {
				userId = params.get("userId");
			}

			String version = this.version;
			if (params.containsKey("version")) {
				version = params.get("version");
			}

			Map<String, Object> qparams = new HashMap<String, Object>();
			qparams.put("wlanacIp", acIp);
			qparams.put("wlanuserip", userIp);
			qparams.put("userid", userId);
			qparams.put("version", version);
			// wlanAcName is not part of the disconnect request, and the parameters are encoded
			// with false where login used true.
			this.logoutUrl = this.portalHost + "/quickauthdisconn.do?" + encodeParams(qparams, false);

			// Reuses the login code mapping; a non-success code or any exception returns Failed.
			if (this.handleLoginResult(request(this.logoutUrl, Keys.METHOD_GET, Keys.USER_AGENT,
					false).body)) {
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
