/*
 * Logs in to a carrier captive portal whose pages carry XML-style tags. login probes the test URL,
 * reads the LoginURL from the returned page, and posts form credentials there. A ResponseCode of
 * 50 counts as success, and the LogoffURL from the reply replaces portalUrl. logout then sends a
 * GET to portalUrl and expects code 150, falling back to a stored carrier parameter if portalUrl
 * is unset. All state lives in the singleton, so login must run before logout or getSessionId can
 * see the logoff URL.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lorleza.wlan.sdk.api.SdkApi;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.device.DeviceInfo2;
import com.lorleza.wlan.sdk.net.JsonUtils;
import com.lorleza.wlan.sdk.net.ReportManager;

public class PortalAuthenticator extends LoginManager implements LoginManager.CarrierAuthenticator {
    private static volatile PortalAuthenticator instance = null;
    // User agent sent with every portal request
    public static String token = Keys.USER_AGENT;
    /**
     * Holds the login URL after parseLoginPage, then the logoff URL after a successful login.
     */
    private String portalUrl = null;
    private String loginParams = null;

    private String userName = "";
    private String password = "";

    private Pattern loginUrlPattern = null;
    private Pattern logoffUrlPattern = null;
    private Pattern responseCodePattern = null;
    private Pattern logoutResponsePattern = null;

    private PortalAuthenticator() {
        loginUrlPattern = Pattern.compile("<LoginURL>(.*?)</LoginURL>");
        logoffUrlPattern = Pattern.compile("<LogoffURL>(.*?)</LogoffURL>");
        responseCodePattern = Pattern.compile("<ResponseCode>(.*?)</ResponseCode>");
        // Compiles the same expression as responseCodePattern; logout reads the code through this
        // one.
        logoutResponsePattern = Pattern.compile("<ResponseCode>(.*?)</ResponseCode>");
        token = getUserAgent(25);
    }

    /**
     * Double-checked locking; volatile ensures the fully constructed instance is visible across
     * threads.
     */
    public static PortalAuthenticator getConfig() {
        if (instance == null) {
            synchronized (PortalAuthenticator.class) {
                if (instance == null) {
                    instance = new PortalAuthenticator();
                }
            }
        }
        return instance;
    }

    @Override
    public final SdkApi.LoginResult login(final String user, final String pass, LoginManager.LoginType loginType) {
        // The credentials must be stored before parseLoginPage runs, because it reads them from
        // these fields.
        userName = user;
        password = pass;
        try {
            final HttpResult firstHttpResult = requestMatchAny(LoginManager.testUrl, token, LoginManager.testHosts, true);
            // A failed probe is treated as already logged in.
            if (!firstHttpResult.success) {
                Log.i("WLANSDK", "AlreadyLogin");
                return SdkApi.LoginResult.AlreadyLogin;
            }
            String loginPage = firstHttpResult.body;
            // The probe body must contain a LoginURL tag; otherwise the method logs and returns
            // PortalLoginFailed.
            if (loginPage.contains("<LoginURL>")) {
                boolean flag = false;
                if (parseLoginPage(loginPage)) {
                    final String data = requestWithBody(portalUrl, Keys.METHOD_POST, loginParams, token, true).body;
                    Log.d("WLANSDK", "Http Request:\n" + portalUrl);
                    Log.d("WLANSDK", "HTTP Response:\n" + data);
                    final Matcher matcher = responseCodePattern.matcher(data);
                    // With no ResponseCode in the reply, control falls through to
                    // PortalLoginFailed.
                    if (matcher.find()) {
                        flag = false;
                        // A non-numeric code throws NumberFormatException, which the Throwable
                        // handler catches, leading to PortalLoginFailed.
                        final int code = Integer.valueOf(matcher.group(1));
                        // 50 means the portal accepted the login
                        if (code == 50) {
                            final Matcher logoffUrlMatcher = logoffUrlPattern.matcher(data);
                            if (logoffUrlMatcher.find()) {
                                flag = true;
                                // Keeps the logoff URL so that logout and getSessionId use it
                                // instead of the login URL.
                                portalUrl = logoffUrlMatcher.group(1);
                            }
                            if (flag) {
                                Log.d("WLANSDK", "Get logout parameters success!");
                            }
                            Log.d("WLANSDK", "Login success!");
                            ReportManager.getInstance().reportLogin(System.currentTimeMillis(), SdkApi.LoginResult.Success, DeviceInfo2.getInstance().getIpAddress(), null, user, loginType, portalUrl, code, true);
                            return SdkApi.LoginResult.Success;
                        } else {
                            // Any code other than 50, for example 51, is reported and returned as
                            // AccountError.
                            ReportManager.getInstance().reportLogin(System.currentTimeMillis(), SdkApi.LoginResult.AccountError, DeviceInfo2.getInstance().getIpAddress(), null, user, loginType, portalUrl, code, true);
                            return SdkApi.LoginResult.AccountError;
                        }
                    }
                } else {
                    Log.d("WLANSDK", "Can't parse login page!");
                }
            } else {
                Log.d("WLANSDK", "Can't get login page!");
            }
        } catch (SocketTimeoutException e) {
            return SdkApi.LoginResult.PortalTimeout;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return SdkApi.LoginResult.PortalLoginFailed;
    }

    @Override
    public final SdkApi.LoginResult logout() {
        try {
            LoginManager.initialize();
            final HashMap<String, String> carrierParams = LoginManager.loadCarrierParams(DeviceInfo2.getInstance().getSsid(), DeviceInfo2.getInstance().getBssid());
            // If JsonUtils.isNotEmpty rejects portalUrl, as it may after a restart with no login,
            // the stored carrier "portalUrl" is used, or "" if that is absent.
            portalUrl = !JsonUtils.isNotEmpty(portalUrl) ? (carrierParams.containsKey("portalUrl") ? carrierParams.get("portalUrl") : "") : portalUrl;
            String data = request(portalUrl, Keys.METHOD_GET, token, true).body;
            Log.d("WLANSDK", "Http Request:\n" + portalUrl);
            Log.d("WLANSDK", "HTTP Response:\n" + data);
            Matcher matcher = logoutResponsePattern.matcher(data);

            // 150 means the portal accepted the logout
            if (matcher.find() && Integer.valueOf(matcher.group(1)).intValue() == 150) {
                Log.i("WLANSDK", "Logout success!");
                return SdkApi.LoginResult.Success;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return SdkApi.LoginResult.Failed;
    }

    @Override
    public final SdkApi.LoginResult checkAccount(String userName) {
        return authenticate(userName);
    }

    /**
     * Returns portalUrl wrapped as a one-key JSON object, or "" if buildJson throws.
     */
    @Override
    public final String getSessionId() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("portalUrl", portalUrl);
        String query = "";
        try {
            query = buildJson(map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return query;
    }

    /*
        解析登录页面，生成登录参数
     */
    private boolean parseLoginPage(String loginPage) {
        // Stays 0 when the page has no LoginURL match, in which case neither portalUrl nor
        // loginParams is changed.
        int flag = 0;
        Matcher matcher = loginUrlPattern.matcher(loginPage);
        if (matcher.find()) {
            flag = 1;
            this.portalUrl = matcher.group(1);
        }
        if (flag != 0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("button", "Login");
            map.put("FNAME", "0");
            map.put("OriginatingServer", "original+server+GET+URL");
            // Adds the fixed realm when the name has no "@": "user1" becomes
            // "user1@wifi-realm.example", while "user1@x" is sent unchanged.
            map.put("UserName", (!userName.contains("@")) ? userName + "@" + "wifi-realm.example" : userName);
            map.put("Password", password);
            // The map is a HashMap, so the order of fields in the query follows HashMap iteration,
            // not insertion order.
            loginParams = buildQuery(map, true);
        }
        return (flag != 0);
    }
}
