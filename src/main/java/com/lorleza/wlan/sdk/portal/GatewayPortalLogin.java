/*
 * Logs a device in and out of a gateway-style captive portal. login first probes connectivity. If
 * the probe reports a redirect, parseGatewayRedirect pulls gw_address and gw_port from it, stores
 * them in fields, and builds a token-bearing form body and the online endpoint URL, which login
 * then posts. checkResult reads the JSON reply and records loginResult; on an allow flag of "1" it
 * replaces requestUrl with the URL the server returned, which is then posted again with no body.
 * logout posts the same kind of body to the offline endpoint, using saved carrier parameters or
 * the stored gateway values. The instance is a shared singleton, so its fields carry state from
 * one call to the next.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.device.DeviceInfo2;
import com.lorleza.wlan.sdk.net.JsonUtils;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GatewayPortalLogin extends LoginManager implements LoginManager.CarrierAuthenticator {

    /**
     * Lazily created singleton; volatile so that the double-checked locking in getConfig publishes
     * a fully constructed object to other threads.
     */
    private static volatile GatewayPortalLogin instance9 = null;

    /**
     * Unix time in seconds, refreshed before each login or logout body is built; it feeds both the
     * token and the time field.
     */
    private String timestamp = "";
    /**
     * Gateway values taken from the portal redirect; they stay set after login, so logout and
     * getSessionId can fall back on them.
     */
    private String gwAddress = "";
    private String gwPort = "";

    /**
     * Target of the next POST; set by parseGatewayRedirect or logout, then overwritten by
     * parseAllowFlag with the server-returned url when allow is "1".
     */
    private String requestUrl = null;
    private String requestBody = null;

    private Pattern redirectPattern = null;

    /**
     * Outcome of the most recent reply check, logged when login or logout fails.
     */
    private AuthStatus loginResult = AuthStatus.Failed;

    private GatewayPortalLogin() {
        try {
            redirectPattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The unsynchronized first check avoids locking once the instance exists; the second check,
     * inside the lock, stops two threads from each creating one.
     */
    public static GatewayPortalLogin getConfig() {
        if (instance9 == null) {
            synchronized (GatewayPortalLogin.class) {
                if (instance9 == null) {
                    instance9 = new GatewayPortalLogin();
                }
            }
        }

        return instance9;
    }

    private String parseAllowFlag(String response) {
        String allowFlag = "0";
        try {
            if (JsonUtils.isJson(response)) {
                JSONObject jsonObj = JsonUtils.parse(response);
                if (jsonObj.has("allow")) {
                    allowFlag = jsonObj.getString("allow");
                } else if (jsonObj.has("forb")) {
                    allowFlag = jsonObj.getString("forb");
                }

                // A side effect on shared state: a successful reply redirects the follow-up POST
                // in login and logout to this url.
                if (allowFlag.equals("1")) {
                    requestUrl = jsonObj.getString("url");
                }
            }
        } catch (Throwable e) {
        }
        return allowFlag;
    }

    private boolean checkResult(String response) {
        try {
            String allow = parseAllowFlag(response);
            // Any flag other than "1", including the "0" default, counts as failure.
            loginResult = allow.equals("1") ? AuthStatus.Success : AuthStatus.Failed;
            return loginResult == AuthStatus.Success;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when both gw_address and gw_port are present; otherwise the fields may be
     * partly updated, but no request is prepared.
     */
    private boolean parseGatewayRedirect(String redirectUrl) {
        boolean gwAddressExist = false;
        boolean gwPortExist = false;
        Matcher matcher = this.redirectPattern.matcher(redirectUrl);
        try {
            if (matcher.find()) {
                String args[] = matcher.group(3).split("&"); // div1&div2&div3...
                for (String zip : args) {
                    // Pairs without exactly one key and one value are skipped; "a=b=c" splits into
                    // three parts, and "a=" or "flag" into one.
                    String[] element = zip.split("=");
                    if (element.length == 2) {
                        String key = element[0].trim();
                        String value = element[1].trim();
                        // A later duplicate of a key overwrites the earlier value.
                        if (key.equals("gw_address") && key.length() > 0) {
                            gwAddressExist = true;
                            gwAddress = value;
                        } else if (key.equals("gw_port") && key.length() > 0) {
                            gwPortExist = true;
                            gwPort = value;
                        }
                    }
                }

                if (gwAddressExist && gwPortExist) {

                    // Seconds rather than milliseconds: 12345678 ms becomes "12345".
                    timestamp = String.valueOf(System.currentTimeMillis() / 1000);

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("", gwAddress);
                    params.put("port", gwPort);
                    // The token and the time field come from the same timestamp value, so they
                    // match within one request.
                    params.put("token", buildToken(timestamp));
                    params.put("time", timestamp);
                    requestBody = buildQuery(params, true);
                    // Together with requestBody, this is what login posts next.
                    requestUrl = "http://ap.gateway-portal.example/index.php/api/login/online";

                    return true;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies Keys.TOKEN_DIGEST twice: first over a fixed prefix followed by the timestamp written
     * twice, then over that hash.
     */
    private static String buildToken(String timestamp) {
        return CryptoUtils.hash(CryptoUtils.hash("110|" + timestamp + ""
                + timestamp + "", Keys.TOKEN_DIGEST), Keys.TOKEN_DIGEST);
    }

    @Override
    public final LoginResult login(String account, String password, LoginType loginType) {
        try {
            // A failed probe is read as no portal being in the way, so login reports the device as
            // already logged in rather than as an error.
            HttpResult testRet = testConnection(LoginManager.testUrl, Keys.HTTP_TIMEOUT,
                    LoginManager.testHosts, false);
            if (!testRet.success) {
                Log.i("WLANSDK", "AlreadyLogin");
                return LoginResult.AlreadyLogin;
            }

            String redirectUrl = testRet.redirectUrl;

            // This call also prepares requestUrl and requestBody, which the POST below depends on;
            // without a usable redirect, nothing is sent.
            if (!parseGatewayRedirect(redirectUrl)) {
                return LoginResult.Failed;
            }

            // A timeout here or in the probe is caught below and returned as PortalTimeout.
            String body = sendRequest(requestUrl, Keys.HTTP_POST, requestBody, Keys.HTTP_TIMEOUT, false).body;
            if (checkResult(body)) {
                // repeat the request to the returned url without a body
                sendRequest(requestUrl, Keys.HTTP_POST, null, Keys.HTTP_TIMEOUT, false);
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
            // A fresh timestamp is needed because the token is derived from it.
            timestamp = String.valueOf(System.currentTimeMillis() / 1000);

            LoginManager loginMgr = LoginManager.getInstance();
            HashMap<String, String> portalParams = loginMgr.loadCarrierParams(DeviceInfo2.getInstance().getSsid(), DeviceInfo2.getInstance().getBssid());

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("", portalParams.containsKey("") ? portalParams.get("") : gwAddress);
            // Parameters saved for the current SSID and BSSID take precedence; the port from the
            // last login is used only when none is saved.
            params.put("port", portalParams.containsKey("port") ? portalParams.get("port") : gwPort);
            params.put("token", buildToken(timestamp));
            params.put("time", timestamp);
            requestBody = buildQuery(params, true);
            requestUrl = "http://ap.gateway-portal.example/index.php/api/login/offline";

            // Same two-step exchange as login: check the reply, then repeat the POST to the url it
            // returned.
            String body = sendRequest(requestUrl, Keys.HTTP_POST, requestBody, Keys.HTTP_TIMEOUT, false).body;
            if (checkResult(body)) {
                // repeat the request to the returned url without a body
                sendRequest(requestUrl, Keys.HTTP_POST, null, Keys.HTTP_TIMEOUT, false);
                return LoginResult.Success;
            } else {
                Log.i("WLANSDK", "Logout error: " + loginResult);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Unlike login, logout does not single out a timeout; it yields Failed.
        return LoginResult.Failed;
    }

    @Override
    public final LoginResult checkAccount(String user) {
        // Delegates to the inherited authenticate.
        return authenticate(user);
    }

    @Override
    public final String getSessionId() {
        // Encodes the stored gateway values with encodeParams and also keeps the result as
        // requestBody; returns an empty string if encoding throws.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("", gwAddress);
        params.put("port", gwPort);
        String sessionId;
        try {
            sessionId = encodeParams(params);
            this.requestBody = sessionId;
        } catch (Throwable e) {
            e.printStackTrace();
            sessionId = "";
        }
        return sessionId;
    }
}
