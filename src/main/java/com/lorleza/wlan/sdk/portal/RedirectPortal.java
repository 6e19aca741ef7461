/*
 * Logs in through a portal that redirects with wlanacip and wlanstamac query parameters. It posts
 * the account, password and whole redirect URL to an auto-login path under a fixed base URL, and
 * logs out through a second path on that base. login stores the credentials, probes with
 * requestMatchAny, lets prepareAutoLogin build actionUrl and requestBody, posts them with request,
 * maps the numeric "result" through handleLoginResponse into status, and reports success through
 * ReportManager. The acIp and stationMac captured during login are reused by logout and
 * getSessionId unless carrier parameters override them. One lazily created shared instance holds
 * all of this state.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.engine.DeviceInfo;
import com.lorleza.wlan.sdk.net.JsonUtils;
import com.lorleza.wlan.sdk.net.ReportManager;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RedirectPortal extends LoginManager implements LoginManager.CarrierAuthenticator {

    /**
     * Volatile so that the double-checked locking in getConfig publishes a fully constructed
     * instance.
     */
    private static volatile RedirectPortal instance6 = null;
    private RedirectPortal(){
    	// Group 3 captures the query string that prepareAutoLogin splits into key/value pairs.
    	redirectPattern = Pattern.compile("([a-zA-z]+://.*?)(/.*?\\?)(.*)"); 
    }
    public static RedirectPortal getConfig(){
    	if(instance6==null){ //加锁为了防止多线程出现问题
    		synchronized (RedirectPortal.class) {
				if(instance6 == null){
					instance6 = new RedirectPortal();
				}
			}
    	}
    	return instance6;
    }
    /**
     * Both the auto-login and the logout paths are appended to this base.
     */
    private String baseUrl = "http://203.0.113.10:8080/aaa";
    private String actionUrl = null; //登陆的请求地址
    private String requestBody = null; //登陆的请求body
    private String userAccount = "";
    private String userPassword = "";
    private String acIp = ""; //从重定向地址中取出的 wlanacip
    private String stationMac = ""; //从重定向地址中取出的 wlanstamac
    private AuthStatus status = AuthStatus.Failed;

    private Pattern redirectPattern = null;
    //根据返回的参数解析错误码
    private static int parseResultCode(String result) {
        int errorcode = 999; //设置状态码为 999
        try {
            if (JsonUtils.isJson(result)) {
            	JSONObject json = JsonUtils.toJson(result); //将result转为json
                // getInt throws if "result" is missing or not numeric; the exception is swallowed
                // and 999 is returned, which the switch below maps to Failed.
                errorcode = json.getInt("result"); //当前的状态码
            }
        } catch (Throwable e) {
        }
        return errorcode;
    }

    private boolean handleLoginResponse(String response) {
        try {
            int code = parseResultCode(response);
            if (code == 0) {
                status = AuthStatus.Success; //代表的是登陆成功
            } else {
                // Codes 3 and 4 both map to AccountError; unlisted codes, including the 999
                // fallback, give Failed.
                switch (code) {
                    case 1:
                        status = AuthStatus.ParamIncorrect;
                        break;
                    case 2:
                        status = AuthStatus.AuthenTimeout;
                        break;
                    case 3:
                        status = AuthStatus.AccountError;
                        break;
                    case 4:
                        status = AuthStatus.AccountError;
                        break;
                    case 407:
                        status = AuthStatus.MobileBlacklist;
                        break;
                    case 408:
                        status = AuthStatus.VerificationCodeError;
                        break;
                    case 500:
                        status = AuthStatus.SystemFailure;
                        break;
                    default:
                        status = AuthStatus.Failed;
                        break;
                }
            }
            if (status == AuthStatus.Success) {
                JsonUtils.toJson(response);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean prepareAutoLogin(String url) { 
        Matcher matcher = redirectPattern.matcher(url);
        boolean result = false;
        if (matcher.find()) {
            try {
                String[] params = matcher.group(3).split("&");
                boolean hasIp = false;
                boolean hasStationMac = false;
                for (String param : params) {
                    // Same pair rule as elsewhere: only entries that split into exactly two parts
                    // are used, and a repeated key overwrites the earlier value.
                    String[] kv = param.split("=");
                    if (kv.length == 2) {
                        String k = kv[0].trim();
                        String v = kv[1].trim();
                        if (k.equals("wlanacip") && k.length() > 0) {
                            acIp = v;
                            hasIp = true;
                        } else if (k.equals("wlanstamac") && k.length() > 0) {
                            stationMac = v;
                            hasStationMac = true;
                        }
                    }
                }

                // Both parameters must be present. The body carries the full redirect URL as
                // nasparm together with the credentials that login saved just before.
                if (hasIp && hasStationMac) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("nasparm", url);
                    map.put("func", "app");
                    map.put("appname", "portalclient");
                    map.put("useraccount", userAccount);
                    map.put("userpassword", userPassword);
                    requestBody = buildQuery(map, true);
                    actionUrl = baseUrl + "/appUser/doAutoLogin";
                    result = true;
                } 
            } catch (Throwable ignore) {
            }
        }
        return result;
    }

    @Override
    public final LoginResult login(String account, String password,
                                   LoginType loginType) {
        LoginResult result = null;  
        try {
            // Saved before prepareAutoLogin runs, because it reads these fields into the request
            // body.
            userAccount = account; //保存账号, 密码
            userPassword = password;

            HttpResult httpResult = requestMatchAny(testUrl, Keys.DEFAULT_HEADERS, testHosts, false); //未被重定向说明已经登陆
            if (!httpResult.redirected) {
                Log.i("WLANSDK", "AlreadyLogin"); //已经登陆
                result = LoginResult.AlreadyLogin;
            } else if (!prepareAutoLogin(httpResult.redirectUrl)) {
                Log.i("WLANSDK", "Can't get redirect url!");
                result = LoginResult.Failed;
            } else {
                HttpResult relustStatusCode = request(actionUrl, Keys.REQUEST_METHOD, requestBody, Keys.DEFAULT_HEADERS, false); //执行登陆
                String returnBody = relustStatusCode.body;
                boolean loginSuccess = handleLoginResponse(returnBody);
                if (!loginSuccess) {
                    Log.i("WLANSDK", "Login error: " + status);
                    result = LoginResult.Failed;
                } else {
                	Log.i("WLANSDK", "Login success! Logout url: " + actionUrl);  
                    // Reported only on success, with the current time, SSID, login type and the
                    // auto-login URL.
                    ReportManager.getInstance().reportLogin(System.currentTimeMillis(), 
                            LoginResult.Success,
                            DeviceInfo.getInstance().getSsid(), 
                            null, 
                            null, loginType, actionUrl, 0, true);
                    result = LoginResult.Success;
                }
            }
        } catch (SocketTimeoutException e1) {
            // A timeout gives PortalTimeout; every other failure, including a rejected login,
            // gives Failed.
            result = LoginResult.PortalTimeout;
        } catch (Throwable e2) {
            e2.printStackTrace();
            result = LoginResult.Failed;
        }
        return result;
    }
    
    @Override
    public final LoginResult logout() {
        LoginResult result = LoginResult.Failed;
        try {
            // initialize runs before loadCarrierParams, which looks up parameters for the device's
            // MCC and MNC.
            initialize();
            HashMap<String, String> parms = loadCarrierParams(DeviceInfo.getInstance().getMcc(), DeviceInfo.getInstance().getMnc());
            
            Map<String, Object> map = new HashMap<String, Object>();
            // Carrier-supplied nasIP and userMac take precedence; otherwise the values captured at
            // the last login are used, which are empty strings if no redirect was ever parsed.
            map.put("nasIP", parms.containsKey("nasIP")?parms.get("nasIP"):acIp); 
            map.put("userMac", parms.containsKey("userMac")?parms.get("userMac"):stationMac);
            map.put("jsoncallback", ""); 
            requestBody = buildQuery(map, true);
            actionUrl = baseUrl + "/webServerUser/logout";
            HttpResult relustStatusCode=request(actionUrl, Keys.REQUEST_METHOD, requestBody, Keys.DEFAULT_HEADERS, false);
            String returnBody = relustStatusCode.body;
            // Logout success uses the same rule as login: result 0 is Success, and any other code
            // leaves the result at Failed.
            boolean loginSuccess = handleLoginResponse(returnBody);
            if (loginSuccess) {
                Log.i("WLANSDK", "Logout success!");
                result = LoginResult.Success;
            } else {
                Log.i("WLANSDK", "Logout error: " + status);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    public final String getSessionId() {
        // The session id is the query string of the userMac and nasIP captured at login; it is
        // empty if buildQuery throws.
        Map<String, Object> params = new HashMap<String, Object>();  
        params.put("userMac", stationMac); //mac地址
        params.put("nasIP", acIp);
        String s = "";
        try {
            s = buildQuery(params);
        } catch (Throwable ignore) {
        	ignore.printStackTrace();
        }
        return s;
    }

    @Override
    public final LoginResult checkAccount(String jsonData) { 
        return authenticate(jsonData);  //authenticate在LoginManager里面
    }
}
