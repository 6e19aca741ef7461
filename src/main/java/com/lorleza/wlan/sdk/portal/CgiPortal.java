/*
 * Logs a device into a captive portal. It probes the test URLs, and when the probe is redirected
 * it takes mac, starttime and ip from the redirect's query string to build a token-signed form for
 * a CGI login path on the redirect's host. login drives the steps in order: requestMatchAny, then
 * prepareCgiLogin fills the shared fields mac, ip, startTime, loginUrl and requestBody, which
 * request then posts, and handleLoginResponse turns the JSON "code" into status. One lazily
 * created instance is shared, so every login overwrites these fields. Logout and session id do no
 * network work.
 */
package com.lorleza.wlan.sdk.portal;

import android.net.Uri;
import android.util.Log;

import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.net.JsonUtils;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CgiPortal extends LoginManager implements LoginManager.CarrierAuthenticator {

    /**
     * Volatile so that the double-checked locking in getConfig publishes a fully constructed
     * instance to other threads.
     */
    private static volatile CgiPortal instance7 = null;
    private CgiPortal() {
    	try { 
    		pattern =  Pattern.compile("([a-zA-z]+://.*?)(/.*?\\?)(.*)", Pattern.CASE_INSENSITIVE);
        } catch (Throwable e) {
           e.printStackTrace();
        }
    } 
    public static CgiPortal getConfig(){
    	if(instance7==null){
    		synchronized (CgiPortal.class) { 
				// The second check inside the lock stops two threads that both passed the outer
				// check from creating two instances.
				if(instance7 == null){
					instance7 = new CgiPortal();
				}
			}
    	}
    	return instance7;
    }
    private String startTime = "";
    private String mac = "";
    private String ip = "";
    private String loginUrl = null;
    private String requestBody = null;
    private Pattern pattern = null;
    private AuthStatus status = AuthStatus.Failed;
    
    /**
     * Returns the "code" field as a string, or "999" when the body is not JSON, has no code, or
     * parsing throws, so a non-JSON page never reads as success.
     */
    private static String parseResultCode(String result) {
        String errorcode = "999";
        try {
            if (JsonUtils.isJson(result)) {
                JSONObject json = JsonUtils.toJson(result);
                if (json.has("code")) {
                    errorcode = json.getString("code");
                }
            }
        } catch (Throwable e) {
        	e.printStackTrace();
        }
        return errorcode;
    }
    
    private boolean handleLoginResponse(String response) {
        try {
            String code = parseResultCode(response);
            // Only the exact string "0" is success; any other value, including the 999 fallback,
            // sets Failed, which login then logs.
            if (code.equals("0")) {
                status = AuthStatus.Success; 
            } else {
                status = AuthStatus.Failed;
            } 
            if (status == AuthStatus.Success) {
                return true;
            }  
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean prepareCgiLogin(String redirectUrl) { //解析重定向地址,生成登陆地址和请求参数
        Matcher matcher = pattern.matcher(redirectUrl); //第3个组为查询参数
        boolean result = false;
        if (matcher.find()) { 
            try {
                String[] params = matcher.group(3).split("&");
                boolean hasMac = false;
                boolean hasStartTime = false;
                boolean hasIp = false; 
                for (String param : params) {
                    String[] keyvalue = param.split("=");
                    if (keyvalue.length == 2) {
                        String key = keyvalue[0].trim();
                        String value = keyvalue[1].trim();
                        if (key.equals("mac") && key.length() > 0) {
                            mac = value;
                            hasMac = true;
                        } else if (key.equals("starttime") && key.length() > 0) {
                            startTime = value;
                            hasStartTime = true;
                        } else if (key.equals("ip") && key.length() > 0) {
                            ip = value;
                            hasIp = true;
                        }
                    }
                }
                // All three keys are required. If one is missing, the fields may already hold
                // values from this URL, but loginUrl and requestBody keep their previous values
                // and false is returned.
                if (hasMac && hasStartTime && hasIp) {//mac,starttime,ip都已携带
                    Map<String, Object> params1 = new HashMap<String, Object>();
                    params1.put("action", "hotspotapp");
                    params1.put("mac", mac);
                    params1.put("ip", ip);
                    params1.put("starttime", startTime);
                    // The token depends on the starttime taken from the redirect, and the second
                    // encode runs on the output of the first with the same key.
                    String raw = "35|" + startTime + "|SECRET_SALT_PLACEHOLDER" + "35|" + startTime + "|SECRET_SUFFIX_PLACEHOLDER"; //token需要两次编码
                    String enc = CryptoUtils.encode(raw, Keys.TOKEN_KEY); 
                    enc = CryptoUtils.encode(enc, Keys.TOKEN_KEY);
                    params1.put("token", enc);
                    requestBody = buildQuery(params1); //产生请求参数了
                    String baseUrl = "http://" + Uri.parse(redirectUrl).getHost();
                    loginUrl = baseUrl + "/cgi-bin/userLogin.cgi";
                    result = true;//拿到真实的认证地址了
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    @Override
    public final LoginResult login(String account, String password,
                                   LoginType loginType) { 
        try {
            HttpResult result = requestMatchAny(testUrl, Keys.DEFAULT_HEADERS, testHosts, false);
            // No redirect means the probe reached its target directly, so the device is treated as
            // already online.
            if (!result.redirected) {
                Log.i("WLANSDK", "AlreadyLogin");
                return LoginResult.AlreadyLogin;
            } else if (!prepareCgiLogin(result.redirectUrl)) {
                return LoginResult.Failed; 
            } else {
                result = request(loginUrl, Keys.REQUEST_METHOD, requestBody, Keys.DEFAULT_HEADERS, false);
                if (handleLoginResponse(result.body)) {
                    return LoginResult.Success;  
                } else {
                	Log.i("WLANSDK", "Login error: " + status);
                }
            }
        } catch (SocketTimeoutException e) {
            // A timeout on either request gives PortalTimeout. Any other throwable, or a rejected
            // login, falls through to PortalLoginFailed, while a redirect without the needed
            // parameters returned Failed above.
            return LoginResult.PortalTimeout;  
        } catch (Throwable e) { 
            e.printStackTrace();
        }
        return LoginResult.PortalLoginFailed;
    }
    
    @Override
    public final LoginResult logout() {
        // Nothing is sent to the portal; the result is always Success.
        return LoginResult.Success;
    }

    @Override
    public final LoginResult checkAccount(String jsonData) {   
        return authenticate(jsonData); 
    }

    @Override
    public final String getSessionId() {
        // No session is kept, so the id is always empty.
        return "";
    }
}
