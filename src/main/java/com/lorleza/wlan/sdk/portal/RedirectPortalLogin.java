/*
 * Logs in through the portal named in the redirect that the connectivity probe receives. login
 * probes the test hosts, and parseRedirectUrl takes the portal host and query from the redirect,
 * turns the query into JSON, encrypts it and posts it. checkResult reads the JSON reply and sets
 * the result code, redirectUrl, token and logoutUrl. On success the original query plus the token
 * is encrypted into requestParams, which getSessionId exports with the host. logout prefers stored
 * values for these, loaded by SSID and BSSID, over the ones in memory.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.lorleza.wlan.sdk.api.SdkApi;
import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.device.DeviceInfo2;
import com.lorleza.wlan.sdk.net.JsonUtils;
import com.lorleza.wlan.sdk.net.ReportManager;

public class RedirectPortalLogin extends LoginManager implements LoginManager.CarrierAuthenticator
{
    /**
     * Passphrase given to CryptoUtils.deriveKey each time this class encrypts parameters.
     */
    private static final String encryptKey = CryptoUtils.decodeString(new byte[] {});
    private static final String loginPathSuffix = CryptoUtils.decodeString(new byte[] {});
    private static final String logoutPathSuffix = CryptoUtils.decodeString(new byte[] {});

    /**
     * Volatile for the double-checked locking in getConfig.
     */
    private static volatile RedirectPortalLogin instance4 = null;
    /**
     * Reused for several URLs in turn: the login POST target, then the URL from the portal reply,
     * then the redirect target of the follow-up GET.
     */
    private String redirectUrl = null;
    private String logoutUrl = null;
    private String token = "";
    private String loginParams = "";
    /**
     * Holds the raw query from the redirect until login succeeds, then the encrypted query plus
     * token that logout and getSessionId use.
     */
    private String requestParams = "";

    private String portalHost = "";
    private AuthStatus lastResult = AuthStatus.Failed;
    /**
     * Form body for the next POST, rebuilt by parseRedirectUrl and by logout.
     */
    private String encodedParams = null;

    private RedirectPortalLogin() {}

    public static RedirectPortalLogin getConfig()
    {
        if (instance4 == null) {
            synchronized (RedirectPortalLogin.class) {
                if (instance4 == null) {
                    instance4 = new RedirectPortalLogin();
                }
            }
        }

        return instance4;
    }


    /**
     * Turns "a=b&c=d" into {"a":"b","c":"d"}, splitting each pair at its first '=', so "y=a=b"
     * gives "y":"a=b". A repeated name keeps its last value. A pair with no '=' throws, and the
     * method returns null.
     */
    private static String buildQueryJson(String query)
    {
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            String[] queryParams = query.split("&");
            for (int ii = 0; ii < queryParams.length; ++ii) {
                jsonObject.put(queryParams[ii].substring(0, queryParams[ii].indexOf("=")),
                               queryParams[ii].substring(queryParams[ii].indexOf("=") + 1, queryParams[ii].length()));
            }

            json = jsonObject.toString().trim();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return json;
    }

    private boolean parseRedirectUrl(String redirectUrl)
    {
        try {
            // A null or malformed URL throws here, and the method returns false.
            URI uri = new URI(redirectUrl);
            portalHost = uri.getHost();
            String query = uri.getQuery();
            query += CryptoUtils.decodeString(new byte[] {});
            // The extended query is encrypted for this login, while requestParams keeps the query
            // exactly as the redirect carried it.
            requestParams = uri.getQuery();

            this.redirectUrl = String.format("http://%1$s" + loginPathSuffix,portalHost);

            Map<String, Object> parameter = new HashMap<String, Object>();
            byte[] tmpByte4 = buildQueryJson(query).getBytes();
            byte[] tmpByte5 = CryptoUtils.deriveKey(encryptKey.getBytes());

            parameter.put("", CryptoUtils.encrypt(tmpByte4, tmpByte5));
            encodedParams = encodeParams(parameter,true);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns 999 when the content is not JSON or the code field is missing. It also overwrites
     * redirectUrl, token and logoutUrl from the reply, and optString sets absent fields to ""
     * rather than null.
     */
    private int parseResultCode(String content)
    {
        int resultCode = 999;
        try {
            if (JsonUtils.isJson(content)) {
                JSONObject result = JsonUtils.parse(content);
                resultCode = result.getInt(CryptoUtils.decodeString(new byte[] {}));
                redirectUrl = result.optString(CryptoUtils.decodeString(new byte[] {}));
                token = result.optString("token");
                logoutUrl = result.optString(CryptoUtils.decodeString(new byte[] {}));
            }}catch (Throwable e) {}

        return resultCode;
    }

    /**
     * Codes 1 and -101 count as success, -112 to -114 map to InvalidIp, and any other code,
     * including the default 999, maps to Failed.
     */
    private boolean checkResult(String result)
    {
        int resultCode = parseResultCode(result);
        if (resultCode != 1 && resultCode != -101) {
            switch (resultCode) {
            case -114:
                lastResult = AuthStatus.InvalidIp;
                break;
            case -113:
                lastResult = AuthStatus.InvalidIp;
                break;
            case -112:
                lastResult = AuthStatus.InvalidIp;
                break;
            default:
                lastResult = AuthStatus.Failed;
            }
        } else {
            lastResult = AuthStatus.Success;
        }

        return (lastResult == AuthStatus.Success);
    }

    @Override
    public final LoginResult login(String username,
                                   String password,
                                   LoginType loginType)
    {
        try {
            HttpResult result = requestMatchAny(testUrl,
                                                Keys.timeout,
                                                testHosts,
                                                false);
            if (!result.success) {
                Log.i("WLANSDK", "AlreadyLogin");
                return SdkApi.LoginResult.AlreadyLogin;
            }
            String responseStr = result.redirectUrl;
            if (!parseRedirectUrl(responseStr)){
                Log.i("WLANSDK", "Can't get redirect url!");
                return LoginResult.Failed;
            }
            Log.v("WLANSDK", "Http Request:\n" + redirectUrl);
            Log.v("WLANSDK", "HTTP Response:\n" + responseStr);

            responseStr = requestWithBody(redirectUrl,
                                   Keys.methodPost,
                                   encodedParams,
                                   Keys.timeout,
                                   false).body;

            // On success the token is appended to the original query, and the result is encrypted
            // so that logout can post it later.
            if (checkResult(responseStr) || redirectUrl == null) {

                Log.i("WLANSDK", "Login success!");

                requestParams = requestParams + "&token=" + token;
                byte[] tmpByte4 = buildQueryJson(requestParams).getBytes();
                byte[] tmpByte5 = CryptoUtils.deriveKey(encryptKey.getBytes());
                requestParams = CryptoUtils.encrypt(tmpByte4, tmpByte5);
            } else {
                Log.i("WLANSDK", "Login error: " + lastResult);
                return LoginResult.Failed;
            }
            // The URL from the portal reply must itself redirect, and that redirect target must
            // load successfully, before login counts as done.
            HttpResult httpResult = httpGet(redirectUrl, Keys.timeout);
            redirectUrl = httpResult.redirectUrl;

            if (redirectUrl != null) {
                if (!httpGet(redirectUrl, Keys.timeout).success) {
                    return LoginResult.Failed;
                }
            } else {
                return LoginResult.Failed;
            }

            ReportManager.getInstance().reportLogin(System.currentTimeMillis(), LoginResult.Success, DeviceInfo2.getInstance().getIpAddress(), loginParams, null, loginType, redirectUrl, 0, true);
            return LoginResult.Success;
        } catch (SocketTimeoutException e) {
            return LoginResult.PortalTimeout;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return LoginResult.Failed;
    }

    @Override
    public final LoginResult logout()
    {
        try {
            LoginManager.initialize();
            // Stored carrier parameters for the current SSID and BSSID take precedence over the
            // values this instance still holds.
            HashMap<String, String> portalInfo = LoginManager.loadCarrierParams(DeviceInfo2.getInstance().getSsid(), DeviceInfo2.getInstance().getBssid());
            requestParams = portalInfo.containsKey("params")? portalInfo.get("params") : requestParams;
            portalHost = portalInfo.containsKey("host")? portalInfo.get("host") : portalHost;
            redirectUrl = String.format("http://%1$s" + logoutPathSuffix,portalHost);

            Map<String, Object> parameter = new HashMap<String, Object>();
            // requestParams was already encrypted by login, so it is posted as it is.
            parameter.put("", requestParams);
            encodedParams = encodeParams(parameter,true);

            String responseStr = requestWithBody(redirectUrl,
                    Keys.methodPost,
                    encodedParams,
                    Keys.timeout,
                    false).body;

            // Success needs a success code in the logout reply, and logoutUrl is refreshed from
            // that same reply; the follow-up GET's result is ignored.
            if (checkResult(responseStr) && logoutUrl != null) {
                Log.d("WLANSDK", "Get logout parameters success!");
                LoginManager.request(logoutUrl,
                        Keys.methodGet,
                        Keys.timeout,
                        false);
                return LoginResult.Success;
            }

            return LoginResult.Failed;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return LoginResult.Failed;
    }

    @Override
    public final LoginResult checkAccount(String username) {
        return authenticate(username);
    }

    @Override
    public final String getSessionId() {
        // Serialises the portal host and encrypted parameters so logout can recover them later;
        // returns an empty string if encoding fails.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("host", portalHost);
        params.put("params", requestParams);
        try {
            return encodeMap(params);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return "";
    }

}
