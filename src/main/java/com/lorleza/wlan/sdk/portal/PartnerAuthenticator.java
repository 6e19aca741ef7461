/*
 * Logs in to a partner Wi-Fi portal through a two-step JSON exchange. login first probes the test
 * URL and stops early if the probe fails. Otherwise it posts a factory code to get a unique code
 * and timestamp, then posts a hashed token built from them. A successful auth reply is followed by
 * a GET to the returned redirect URL. parseResponse and isSuccessResponse share the singleton's
 * timestamp, uniqueCode, redirectUrl and state fields, so each reply's values carry into the next
 * request.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONObject;

import com.lorleza.wlan.sdk.api.SdkApi;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.device.DeviceInfo2;
import com.lorleza.wlan.sdk.net.JsonUtils;

public class PartnerAuthenticator extends LoginManager implements LoginManager.CarrierAuthenticator {
    private static volatile PartnerAuthenticator instance2 = null;
    /**
     * Set by parseResponse from a successful reply and read back when building the auth request;
     * they keep their last values between calls.
     */
    private String timestamp = "";
    private String uniqueCode = "";
    /**
     * Stays null until a successful reply carries RedirectUrl, and then keeps that value until
     * another reply replaces it.
     */
    private String redirectUrl = null;
    /**
     * Overwritten on every isSuccessResponse call, so it reflects only the most recent reply.
     */
    private AuthStatus state = AuthStatus.Failed;

    private PartnerAuthenticator() {
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads once the null check passes.
     */
    public static PartnerAuthenticator getConfig() {
        if (instance2 == null) {
            synchronized (PartnerAuthenticator.class) {
                if (instance2 == null) {
                    instance2 = new PartnerAuthenticator();
                }
            }
        }
        return instance2;
    }

    @Override
    public final SdkApi.LoginResult login(String user, String pass, LoginType loginType) {
        try {
            // A failed probe is taken to mean the device is already online, so no portal request
            // is made.
            final HttpResult firstHttpResult = requestMatchAny(testUrl, Keys.USER_AGENT, testHosts, false);
            if (!firstHttpResult.success) {
                Log.i("WLANSDK", "AlreadyLogin");
                return SdkApi.LoginResult.AlreadyLogin;
            }
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("FactoryCode", PartnerAuthenticator.getFactoryCode());
            final HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Content-Type", "application/json");
            final HttpResult unicodeResult = requestWithHeaders("http://partner-auth.example/api/linkwifi/getguidcode", Keys.METHOD_POST, jsonObject.toString(), Keys.USER_AGENT, headerMap, false);
            // Besides checking ApiResultType, this call stores Timestamp and UniqueCode, which the
            // token below needs, so it must run before the second request is built.
            if (!isSuccessResponse(unicodeResult.body)) {
                Log.i("WLANSDK", "getUnicode failed");
                return SdkApi.LoginResult.Failed;
            }
            final JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("FactoryCode", PartnerAuthenticator.getFactoryCode());
            // Token is the uppercased hash of uniqueCode, then timestamp, then a fixed salt, in
            // that order; changing the order changes the token.
            jsonObject2.put("Token", CryptoUtils.hash(uniqueCode + timestamp + "TOKEN_SALT_PLACEHOLDER", Keys.HASH_ALGORITHM).toUpperCase());
            jsonObject2.put("Ip", DeviceInfo2.getInstance().getIpAddress());
            jsonObject2.put("UniqueCode", uniqueCode);
            jsonObject2.put("T", timestamp);
            final HttpResult loginResult = requestWithHeaders("http://partner-auth.example/api/linkwifi/auth", Keys.METHOD_POST, jsonObject2.toString(), Keys.USER_AGENT, headerMap, false);
            if (isSuccessResponse(loginResult.body)) {
                Log.i("WLANSDK", "Login success");
                // The redirect reply is ignored; the result is Success whatever this GET returns.
                request(redirectUrl, Keys.METHOD_GET, Keys.USER_AGENT, false);
                return SdkApi.LoginResult.Success;
            }
            // A rejected auth reply falls through to PortalLoginFailed, unlike a rejected
            // getguidcode reply, which returns Failed.
            Log.i("WLANSDK", "Login failed!");
        } catch (SocketTimeoutException e) {
            Log.i("WLANSDK", "PortalTimeout");
            return SdkApi.LoginResult.PortalTimeout;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return SdkApi.LoginResult.PortalLoginFailed;
    }

    @Override
    public final SdkApi.LoginResult logout() {
        return SdkApi.LoginResult.Success;
    }

    @Override
    public final SdkApi.LoginResult checkAccount(String userName) {
        return authenticate(userName);
    }

    @Override
    public final String getSessionId() {
        return "";
    }

    // Returns the ApiResultType of the response ("999" if absent) and stores its session fields
    private String parseResponse(String jsonStr) {
        // Stays "999" for non-JSON input, a missing ApiResultType, or a parse error.
        String str = "999";
        try {
            if (JsonUtils.isJson(jsonStr)) {
                final JSONObject jsonObject = JsonUtils.parseJson(jsonStr);
                if (jsonObject.has("ApiResultType")) {
                    str = jsonObject.getString("ApiResultType");
                }
                // Fields are stored only when ApiResultType is "1". For example,
                // {"ApiResultType":"1","Timestamp":"t","UniqueCode":"u"} sets both fields and
                // leaves redirectUrl unchanged.
                if (str.equals("1")) {
                    // Both keys must be present, so a reply carrying only one of them keeps the
                    // previous pair.
                    if (jsonObject.has("Timestamp") && jsonObject.has("UniqueCode")) {
                        timestamp = jsonObject.getString("Timestamp");
                        uniqueCode = jsonObject.getString("UniqueCode");
                    }

                    if (jsonObject.has("RedirectUrl")) {
                        redirectUrl = jsonObject.getString("RedirectUrl");
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns true only when parseResponse yields "1", and updates state as a side effect.
     */
    private boolean isSuccessResponse(String jsonStr) {
        try {
            state = (parseResponse(jsonStr).equals("1")) ? AuthStatus.Success : AuthStatus.Failed;
            if (state == AuthStatus.Success) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Computed again on every call from a fixed string.
     */
    private static String getFactoryCode() {
        return CryptoUtils.encode("FACTORY_CODE_PLACEHOLDER".getBytes());
    }
}
