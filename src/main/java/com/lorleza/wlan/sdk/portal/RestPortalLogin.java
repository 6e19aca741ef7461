/*
 * Logs a device in and out of a REST-style portal using signed GET requests. login stores the
 * credentials, probes the session host, and passes the redirect to parseRedirectUrl. That method
 * reads controller and client values from the redirect, fetches a server timestamp, signs a sorted
 * parameter map with buildSign, and builds the full request URL. handleLoginResponse turns the
 * numeric code from parseResultCode into an AuthStatus. logout repeats the timestamp, sign and
 * request steps for the offline action, preferring saved carrier parameters over the values kept
 * from login. The singleton's fields hold this state between calls, so the fallbacks in logout and
 * getSessionId depend on an earlier login.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.device.DeviceInfo2;
import com.lorleza.wlan.sdk.server.SdkSession;
import com.lorleza.wlan.sdk.net.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RestPortalLogin extends LoginManager implements LoginManager.CarrierAuthenticator {

    /**
     * Both values are decoded once, when the class loads. appId is sent in the request and also
     * goes into the sign; signSecret goes only into the sign.
     */
    private static final String appId = CryptoUtils.decodeString(new byte[]{});
    private static final String signSecret = CryptoUtils.decodeString(new byte[]{});

    /**
     * Volatile, so the double-checked locking in getConfig publishes a fully constructed instance.
     */
    private static volatile RestPortalLogin instance8 = null;

    private String requestUrl = null;
    /**
     * username and password hold the credentials from the latest login call and go into the signed
     * login query.
     */
    private String username = "";
    private String userIp = "";
    private String userMac = "";
    private String password = "";
    private Pattern redirectPattern = null;

    /**
     * Controller and access point values parsed from the redirect; getSessionId and logout fall
     * back on acIp as well.
     */
    private String acIp = "";
    private String acName = "";
    private String apMac = "";

    private AuthStatus loginResult = AuthStatus.Failed;

    private RestPortalLogin() {
        try {
            redirectPattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops a duplicate from being created.
     */
    public static RestPortalLogin getConfig() {
        if (instance8 == null) {
            synchronized (RestPortalLogin.class) {
                if (instance8 == null) {
                    instance8 = new RestPortalLogin();
                }
            }
        }
        return instance8;
    }

    /**
     * Returns 999 unless the JSON reply says otherwise. An errorResponse with a code yields that
     * code as an int. A userAuthActionResponse containing startTime, or a
     * userGoOfflineActionResponse with isSuccess true, yields 0. Example:
     * {"errorResponse":{"code":"3"}} gives 3; a non-numeric code throws before the assignment, so
     * 999 is returned.
     */
    private static int parseResultCode(String response) {
        int resultCode = 999;
        try {
            if (JsonUtils.isJson(response)) {
                JSONObject jsonObj = JsonUtils.parse(response);
                // The error check comes first, so a reply that carries both an error and a success
                // block reports the error.
                if (jsonObj.has("errorResponse") && jsonObj.getJSONObject("errorResponse").has("code")) {
                    resultCode = Integer.valueOf(jsonObj.getJSONObject("errorResponse").getString("code"));
                    return resultCode;
                }
                if ((jsonObj.has("userAuthActionResponse") && jsonObj.getJSONObject("userAuthActionResponse").has("startTime"))
                        || (jsonObj.has("userGoOfflineActionResponse") && jsonObj.getJSONObject("userGoOfflineActionResponse").getBoolean("isSuccess"))) {
                    resultCode = 0;
                    return resultCode;
                }
                return resultCode;
            }
            return resultCode;
        } catch (Throwable e) {
            return resultCode;
        }
    }

    /**
     * The callers pass a TreeMap, so the parameters are iterated in sorted key order. Every & and
     * = is removed from the query, further replacement follows, and the result is wrapped by appId
     * and signSecret. It is then hashed with Keys.SIGN_DIGEST and upper-cased.
     */
    private static String buildSign(Map<String, Object> treeMap) throws UnsupportedEncodingException {
        String param_str = buildQuery(treeMap, false);
        return CryptoUtils.hash(appId + param_str.replace("&", "").replace("=", "").replace("", ":") + signSecret, Keys.SIGN_DIGEST).toUpperCase();
    }

    /**
     * Calls getTimestampAction on the given host and returns its timestamp field. It returns an
     * empty string when the request throws, the reply is not JSON, or the field is missing. It
     * also overwrites requestUrl, so it must run before the final request URL is built.
     */
    private String fetchTimestamp(String host) {
        requestUrl = host + "?action=getTimestampAction";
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

    /**
     * Codes 0 to 4 map to distinct statuses, and everything else, including the 999 default, maps
     * to Failed; only 0 counts as success. Both login and logout replies go through here.
     */
    private boolean handleLoginResponse(String response) {
        try {
            int resultCode = parseResultCode(response);
            if (resultCode == 0) {
                loginResult = AuthStatus.Success;
            } else if (resultCode == 1) {
                loginResult = AuthStatus.ParamShortage;
            } else if (resultCode == 2) {
                loginResult = AuthStatus.ParamIncorrect;
            } else if (resultCode == 3) {
                loginResult = AuthStatus.AuthenRefuse;
            } else if (resultCode == 4) {
                loginResult = AuthStatus.AccountError;
            } else {
                loginResult = AuthStatus.Failed;
            }
            return loginResult == AuthStatus.Success;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps the five known keys from the matched redirect query. Returns true only after a
     * timestamp has been fetched and requestUrl has been built.
     */
    private boolean parseRedirectUrl(String redirectUrl) {
        boolean apMacExist = false;
        boolean userIpExist = false;
        boolean userMacExist = false;
        boolean acIpExist = false;
        boolean acNameExist = false;
        Matcher matcher = redirectPattern.matcher(redirectUrl);
        try {
            if (matcher.find()) {
                String args[] = matcher.group(3).split("&"); // div1&div2&div3...
                for (String zip : args) {
                    // Pairs that do not split into exactly a key and a value are ignored, and a
                    // repeated key keeps its last value.
                    String[] element = zip.split("=");
                    if (element.length == 2) {
                        String key = element[0].trim();
                        String value = element[1].trim();
                        if (key.equals("wlanacname") && key.length() > 0) {
                            acNameExist = true;
                            acName = value;
                        } else if (key.equals("wlanacip") && key.length() > 0) {
                            acIpExist = true;
                            acIp = value;
                        } else if (key.equals("vslanusermac") && key.length() > 0) {
                            userMacExist = true;
                            userMac = value;
                        } else if (key.equals("vslanuserip") && key.length() > 0) {
                            userIpExist = true;
                            userIp = value;
                        } else if (key.equals("apmac") && key.length() > 0) {
                            apMacExist = true;
                            apMac = value;
                        }
                    }
                }
                // the AC name alone is enough, otherwise all four values are needed
                if (acNameExist || (acIpExist && userIpExist && userMacExist && apMacExist)) {
                    // fetch the timestamp
                    String timestamp = fetchTimestamp("https://api.rest-portal.example/rest");
                    // Without a timestamp no sign can be built, so login gives up before sending
                    // any request.
                    if (timestamp.equals("")) {
                        return false;
                    }
                    // build the sign
                    Map<String, Object> params = new TreeMap<String, Object>();
                    // The TreeMap keeps the keys sorted, which gives the sign input a fixed order.
                    params.put("action", "userAuthAction");
                    params.put("timestamp", timestamp);
                    params.put("version", "1.0");
                    params.put("", acIp);
                    params.put("acName", acName);
                    // username and password come from the fields login sets just before it calls
                    // parseRedirectUrl.
                    params.put("username", username);
                    params.put("apMac", apMac);
                    params.put("password", password);
                    params.put("userIp", userIp);
                    params.put("userMac", userMac);
                    // The sign covers every parameter put so far; sign and appId are added
                    // afterwards, so neither is part of the signed input.
                    String sign = buildSign(params);

                    // build real params
                    params.put("sign", sign); // sign
                    params.put("appId", appId); // appid
                    // Built from the same map, so the request carries the signed values plus sign
                    // and appId.
                    requestUrl = "https://api.rest-portal.example/rest?" + buildQuery(params, false).replace("", ":");
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final LoginResult login(String account, String password, LoginType loginType) {
        // Stored before the probe, so parseRedirectUrl can include them in the signed query.
        this.username = account;
        this.password = password;
        try {
            // A failed probe of the session host is read as the device already being logged in.
            HttpResult testRet = testConnection(SdkSession.getInstance().getHost() + "/" + Keys.PROBE_PATH,
                    Keys.HTTP_TIMEOUT, SdkSession.portalMarkers);
            if (!testRet.success) {
                Log.i("WLANSDK", "AlreadyLogin");
                return LoginResult.AlreadyLogin;
            }
            String redirectUrl = testRet.redirectUrl;

            // On success, requestUrl holds the complete signed login URL.
            if (!parseRedirectUrl(redirectUrl)) {
                Log.i("WLANSDK", "Can't get redirect url!");
                return LoginResult.PortalLoginFailed;
            }

            // the query carries the password, so only the endpoint is logged
            Log.v("WLANSDK", "Http Request:\n" + requestUrl.substring(0, requestUrl.indexOf('?') + 1));
            Log.v("WLANSDK", "HTTP Response:\n" + redirectUrl);

            // Login is a single GET, and its reply code alone decides success.
            String body = sendRequest(requestUrl, Keys.HTTP_GET, Keys.HTTP_TIMEOUT, false).body;
            if (handleLoginResponse(body)) {
                Log.i("WLANSDK", "Login success!");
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
    public final String getSessionId() {
        if (acIp.equals("")) {
            acIp = "";
        }
        // Encodes acIp and the client IP and MAC captured from the last redirect; returns an empty
        // string if encoding throws.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("", this.acIp);
        params.put("userIp", this.userIp);
        params.put("userMac", this.userMac);
        try {
            return encodeParams(params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final LoginResult logout() {
        try {
            // A fresh server timestamp comes first; without one, logout stops with Failed before
            // any offline request is sent.
            String timestamp = fetchTimestamp("https://api.rest-portal.example/rest");
            if (timestamp.equals("")) {
                return LoginResult.Failed;
            }
            LoginManager loginMgr = LoginManager.getInstance();
            // Values saved for the current SSID and BSSID take precedence over those left from the
            // last login.
            HashMap<String, String> portalParams = loginMgr.loadCarrierParams(DeviceInfo2.getInstance().getSsid(), DeviceInfo2.getInstance().getBssid());

            // build the sign
            Map<String, Object> params = new TreeMap<String, Object>();
            params.put("action", "userGoOfflineAction");
            params.put("timestamp", timestamp);
            params.put("", portalParams.containsKey("") ? portalParams.get("") : acIp);
            params.put("version", "1.0");
            params.put("userIp", portalParams.containsKey("userIp") ? portalParams.get("userIp") : userIp);
            params.put("userMac", portalParams.containsKey("userMac") ? portalParams.get("userMac") : userMac);
            // Signed the same way as login, with sign and appId appended after the sign is
            // computed.
            String sign = buildSign(params);

            // build true params
            params.put("sign", sign); // sign
            params.put("appId", appId); // appid
            requestUrl = "https://api.rest-portal.example/rest?" + buildQuery(params, false).replace("", ":");

            String body = sendRequest(requestUrl, Keys.HTTP_GET, Keys.HTTP_TIMEOUT, false).body;
            // Uses the same code mapping as login, so success means the reply parsed to code 0.
            if (handleLoginResponse(body)) {
                Log.i("WLANSDK", "Logout success!");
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
        // Delegates to the inherited authenticate.
        return authenticate(user);
    }
}
