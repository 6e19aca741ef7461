/*
 * Logs a device in to a token-based portal by posting a form that pairs the device MAC with a
 * server timestamp and a hashed token. login probes the session host. prepareLogin then checks the
 * redirect against redirectPattern, fetches a timestamp, and builds requestBody and requestUrl,
 * which login posts. checkCode reads the code field of the reply and records loginResult. logout
 * sends a single GET and applies the same code check.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.device.DeviceInfo2;
import com.lorleza.wlan.sdk.server.SdkSession;
import com.lorleza.wlan.sdk.net.JsonUtils;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TokenPortalLogin extends LoginManager implements LoginManager.CarrierAuthenticator {

    /**
     * Volatile singleton, published through double-checked locking in getConfig.
     */
    private static volatile TokenPortalLogin instance10 = null;

    private String userMac = "";
    private String timestamp = "";

    private String requestUrl = null;
    private String requestBody = null;

    private Pattern redirectPattern = null;

    private AuthStatus loginResult = AuthStatus.Failed;

    private TokenPortalLogin() {
        try {
            redirectPattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static TokenPortalLogin getConfig() {
        if (instance10 == null) {
            synchronized (TokenPortalLogin.class) {
                if (instance10 == null) {
                    instance10 = new TokenPortalLogin();
                }
            }
        }
        return instance10;
    }

    /**
     * Returns the reply's code field as a string, or "failed" when the reply is not JSON, lacks a
     * code, or parsing throws.
     */
    private static String parseCode(String response) {
        String code = "failed";
        try {
            if (JsonUtils.isJson(response)) {
                JSONObject jsonObj = JsonUtils.parse(response);
                if (jsonObj.has("code")) {
                    code = jsonObj.getString("code");
                }
            }
        } catch (Throwable e) {
        }
        return code;
    }

    private boolean checkCode(String response) {
        try {
            String code = parseCode(response);
            // "1" is one of the accepted codes; the "failed" default never matches, so unreadable
            // replies count as failure.
            loginResult = code.equals("") || code.equals("1") ? AuthStatus.Success : AuthStatus.Failed;
            return loginResult == AuthStatus.Success;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing unless redirectPattern finds a match. It then needs a timestamp (fetchTimestamp
     * returns "" on failure) before building the request, and it returns whether requestBody and
     * requestUrl were set.
     */
    private boolean prepareLogin(String redirectUrl) {
        boolean success = false;
        Matcher matcher = this.redirectPattern.matcher(redirectUrl);
        try {
            if (matcher.find()) {
                // fetchTimestamp overwrites requestUrl, which is why requestUrl is set again
                // below.
                timestamp = fetchTimestamp("");
                if (!timestamp.equals("")) {
                    userMac = DeviceInfo2.getInstance().getMacAddress();

                    Log.i("WLANSDK", "timestamp:" + timestamp + ", userMac:" + userMac);

                    // The TreeMap keeps the form fields in key order.
                    Map<String, Object> params = new TreeMap<String, Object>();
                    params.put("usermac", userMac);
                    params.put("timestamp", timestamp);
                    // The token hashes the MAC, the timestamp and a fixed suffix with
                    // Keys.SIGN_DIGEST and is lower-cased, which ties it to this device and this
                    // timestamp.
                    params.put("token", CryptoUtils.hash(userMac + timestamp + "TOKEN_SALT_PLACEHOLDER", Keys.SIGN_DIGEST).toLowerCase());
                    requestBody = buildQuery(params, true);
                    requestUrl = "";
                    success = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    public final LoginResult login(String account, String password, LoginType loginType) {
        try {
            HttpResult testRet = testConnection(SdkSession.getInstance().getHost() + "/" + Keys.PROBE_PATH,
                    Keys.HTTP_TIMEOUT, SdkSession.portalMarkers);
            // A failed probe is read as the device already being logged in.
            if (!testRet.success) {
                Log.i("WLANSDK", "AlreadyLogin");
                return LoginResult.AlreadyLogin;
            }

            if (!prepareLogin(testRet.redirectUrl)) {
                Log.i("WLANSDK", "Can't get redirect url!");
                return LoginResult.Failed;
            }

            // A single POST; unlike the gateway flow, there is no follow-up request.
            String body = sendRequest(requestUrl, Keys.HTTP_POST, requestBody, Keys.HTTP_TIMEOUT, false).body;
            if (checkCode(body)) {
                return LoginResult.Success;
            } else {
                Log.i("WLANSDK", "Login error: " + loginResult);
            }
        } catch (SocketTimeoutException e) {
            return LoginResult.PortalTimeout;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Reached on a rejected reply and on any exception other than a timeout.
        return LoginResult.PortalLoginFailed;
    }

    @Override
    public final LoginResult logout() {
        try {
            requestUrl = "";
            // Logout sends no probe and no token; only the reply's code decides the result.
            String body = sendRequest(requestUrl, Keys.HTTP_GET, Keys.HTTP_TIMEOUT, false).body;
            if (checkCode(body)) {
                return LoginResult.Success;
            } else {
                Log.i("WLANSDK", "Logout error: " + loginResult);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return LoginResult.Failed;
    }

    @Override
    public final LoginResult checkAccount(String user) {
        return authenticate(user);
    }

    /**
     * Requests dreamTime.php under the given host and returns its timestamp field, or an empty
     * string on any failure; it overwrites requestUrl as a side effect.
     */
    private String fetchTimestamp(String host) {
        requestUrl = host + "/dreamTime.php";
        try {
            String body = sendRequest(requestUrl, Keys.HTTP_GET, Keys.HTTP_TIMEOUT, false).body;
            if (JsonUtils.isJson(body)) {
                if (JsonUtils.parse(body).has("timestamp")) {
                    return JsonUtils.parse(body).optString("timestamp");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final String getSessionId() {
        // This portal type returns null rather than encoded session data.
        return null;
    }
}
