/*
 * Talks to a remote server through one shared session object. negotiate generates a fresh secret
 * key, sends device details to the server and, once the server confirms a base URL, keeps the
 * session id, that URL and any server-sent config. Every request method except sendLog first calls
 * ensureSession, which reuses the current session or negotiates again. Each then builds a JSON
 * body, posts it to the stored base URL plus a decoded path, and maps the numeric return code to a
 * LoginResult. Posting runs through sendRequestTo, sendRequest and postEncrypted, which reject
 * non-200 statuses and decrypt responses that carry no return code. In the request methods, return
 * code 1000 clears loggedIn so the next call negotiates again, and I/O and parsing failures come
 * back as result values rather than exceptions.
 */
package com.lorleza.wlan.sdk.server;

import android.content.Context;
import android.util.Log;

import com.lorleza.wlan.sdk.api.SdkApi;
import com.lorleza.wlan.sdk.net.HttpClient;
import com.lorleza.wlan.sdk.net.JsonUtils;
import com.lorleza.wlan.sdk.net.ReportManager;
import com.lorleza.wlan.sdk.config.Config;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.engine.DeviceInfo;
import com.lorleza.wlan.sdk.device.WlanState;
import com.lorleza.wlan.sdk.portal.LoginManager;
import com.lorleza.wlan.sdk.request.builder.RequestBuilder;
import com.lorleza.wlan.sdk.session.SessionManager;
import com.lorleza.wlan.sdk.storage.FileStore;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited request(...) from HttpClient does the actual HTTP work for postEncrypted and
 * isCaptivePortal; this class adds session handling and response decoding on top.
 */
public class SdkSession extends HttpClient {
    /**
     * Decoded by getHost to give the default base URL, which negotiate uses when no server URL has
     * been stored yet.
     */
    public static final byte[] serverHost = {};
    public static final byte[] sharedSecret = {};
    /**
     * Appended to the base URL for every negotiate attempt, including the retry against a
     * server-supplied URL.
     */
    private static final byte[] negotiatePath = {};
    /**
     * Selected by sendHeartbeat when portalType is 1; heartbeatPathSecondary below is used for
     * portalType 2.
     */
    private static final byte[] heartbeatPathPrimary = {};
    private static final byte[] heartbeatPathSecondary = {};
    /**
     * The path constants from here down are each passed through CryptoUtils.decode right before
     * use and appended to serverUrl, so each one must decode to a path fragment that joins
     * directly onto the base URL.
     */
    private static final byte[] requestDataPath = {};
    private static final byte[] accountPath = {};
    private static final byte[] wlanStatusPath = {};
    /**
     * The login, logout, generic and AP-error result paths are chosen by sendLog from the
     * ReportManager.ResultType it receives.
     */
    private static final byte[] loginResultPath = {};
    private static final byte[] logoutResultPath = {};
    private static final byte[] logoutForciblyPath = {};
    private static final byte[] genericResultPath = {};
    /**
     * Used by sendApData, whose body is posted with CryptoUtils.getKey(11) instead of the session
     * key.
     */
    private static final byte[] apDataPath = {};
    /**
     * Used by queryApData, whose AP list is encrypted with CryptoUtils.getKey(7) inside an
     * otherwise session-level request.
     */
    private static final byte[] qadPath = {};
    private static final byte[] apErrorResultPath = {};
    /**
     * Selected by sendNotification for portalType 1; notificationAltPath is used for portalType 2.
     */
    private static final byte[] notificationPath = {};
    private static final byte[] notificationAltPath = {};
    public static final byte[] fallbackHost = {};
    /**
     * Each entry is decoded and searched for in the portal-check response; one match is enough for
     * isCaptivePortal to return true.
     */
    public static final byte[][] portalMarkers = {};
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built object to
     * another thread.
     */
    private static volatile SdkSession instance = null;
    private FileStore preferenceStore = null;
    private RequestBuilder requestBuilder = null;
    /**
     * Base URL for all requests after negotiation. negotiate sets it from the server response,
     * ensureSession reloads it from FileStore on success, and sendLog may fill it from FileStore
     * when it is still null.
     */
    public String serverUrl = null;
    /**
     * Set true only when negotiate accepts a response. It is cleared when negotiation fails and
     * whenever a request method sees return code 1000, which forces the next ensureSession to
     * negotiate again.
     */
    private boolean loggedIn = false;

    /**
     * Any failure while fetching the singletons is only printed, so construction always succeeds
     * and leaves those fields null in that case.
     */
    private SdkSession() {
        try {
            this.preferenceStore = FileStore.getInstance();
            this.requestBuilder = RequestBuilder.getInstance();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Thrown by postEncrypted for any HTTP status other than 200, and caught by every request
     * method as CommunicateServerStatusError. It extends Throwable, not Exception, and is an inner
     * class, so it can only be created through an SdkSession instance.
     */
    public final class ServerStatusException extends Throwable {
        String message;

        public ServerStatusException(String message) {
            this.message = message;
        }

        @Override
        public final String getMessage() {
            return this.message;
        }
    }

    /**
     * The null check runs twice: once unlocked, to skip locking after the first call, and again
     * inside the lock, so two threads racing on the first call still create only one instance.
     */
    public static SdkSession getInstance() {
        if (instance == null) {
            synchronized (SdkSession.class) {
                if (instance == null) {
                    instance = new SdkSession();
                }
            }
        }
        return instance;
    }

    /**
     * Both conditions must hold. A loggedIn flag left over after the session id is cleared
     * elsewhere still counts as no session.
     */
    private boolean hasValidSession() {
        return this.loggedIn && JsonUtils.isNotEmpty(SessionManager.getInstance().getSessionId());
    }

    /**
     * Returns the decoded default host. If decoding throws, it returns the serverUrl value
     * captured before the attempt, which may be null before the first negotiation.
     */
    public final String getHost() {
        String res = this.serverUrl;
        String token = res;
        try {
            return CryptoUtils.decode(serverHost);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return token;
        }
    }

    /**
     * Performs the handshake: it builds a signed device envelope, encrypts it under a new key,
     * posts it, and follows at most one server redirect to another base URL. flag and wifiEnabled
     * are sent as numbers; ensureSession always passes flag 2. On success it sets loggedIn and
     * returns Success; return codes 1, 2, 4, 5 and 7 map to their own results, and two attempts
     * without acceptance give RedirectFailed.
     */
    public final SdkApi.LoginResult negotiate(int flag, boolean wifiEnabled) {
        // Counts loop passes, not failures. Each pass that neither returns nor throws uses one,
        // and reaching zero is what marks the outcome as RedirectFailed after the loop.
        int maxAttempts = 2;
        SdkApi.LoginResult res = SdkApi.LoginResult.Failed;
        // An existing session short-circuits the handshake, so calling negotiate repeatedly does
        // not replace the secret key in use.
        if (hasValidSession()) {
            return SdkApi.LoginResult.Success;
        }
        Log.d("WLANSDK", "starting negotiate...");
        try {
            // A fresh key is stored in SessionManager before anything is sent. sendRequest later
            // decrypts responses with it, so this key must be in place before any later request
            // goes out.
            SecretKey encryptedBytes = CryptoUtils.generateKey();
            SessionManager.getInstance().setSecretKey(encryptedBytes);
            int wifiEnabledInt = wifiEnabled ? 1 : 0;
            // The inner envelope carries device id, current time, the flag, wifiEnabled as 1 or 0,
            // platform, SDK version and partner id, then a signature computed from the app context
            // and a seed.
            JSONObject jsonEnvelope = RequestBuilder.newBody(CryptoUtils.decode(new byte[]{}));
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), DeviceInfo.getDeviceId());
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), System.currentTimeMillis());
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), flag);
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), wifiEnabledInt);
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), "android");
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), "1.27.5");
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), DeviceInfo.getInstance().partnerId);
            String signatureKey = CryptoUtils.decode(new byte[]{});
            Context context = DeviceInfo.getInstance().getContext();
            jsonEnvelope.put(signatureKey, JsonUtils.computeSignature(context, DeviceInfo.getInstance().getSignatureSeed()));
            String json = jsonEnvelope.toString();
            Log.d("WLANSDK", "send request to negotiate");
            // The outer envelope pairs the new key, encoded by CryptoUtils.encodeKey, with the
            // inner JSON encrypted under that same key, so the server receives the key together
            // with the data it opens.
            byte[] pt2 = encryptedBytes.getEncoded();
            String cipher = CryptoUtils.encodeKey(pt2);
            byte[] pt3 = json.getBytes();
            String mac = CryptoUtils.encrypt(pt3, encryptedBytes);
            JSONObject jsonEnvelope2 = new JSONObject();
            jsonEnvelope2.put(CryptoUtils.keyField(), cipher);
            jsonEnvelope2.put(CryptoUtils.dataField(), mac);
            String jsonEnvelope3 = jsonEnvelope2.toString();
            // A base URL stored by an earlier successful negotiation is tried first; the decoded
            // default host is used only when none is stored or it is empty.
            String baseUrl = FileStore.get(Keys.SERVER_URL);
            if (!JsonUtils.isNotEmpty(baseUrl)) {
                baseUrl = getHost();
            }
            String baseUrl2 = baseUrl;
            // Retry once against the base URL the server points to
            while (maxAttempts > 0) {
                // Each pass posts the same envelope. Only the base URL can change between passes,
                // when the first response names a different valid server URL.
                JSONObject jsonResponse = sendRequestTo(baseUrl2, CryptoUtils.decode(negotiatePath), jsonEnvelope3);
                int returnCode = parseReturnCode(jsonResponse);
                switch (returnCode) {
                    case 0:
                        // The session id is stored before it is checked, so even a rejected short
                        // id replaces the previous one in SessionManager.
                        String sessionId = jsonResponse.optString(Keys.SESSION_ID);
                        SessionManager.getInstance().setSessionId(sessionId);
                        this.serverUrl = jsonResponse.optString(Keys.SERVER_URL).replace("\\", "");
                        // optString yields an empty string for a missing field, so a missing or
                        // one-character session id or URL ends this pass without accepting the
                        // response and counts as a used attempt.
                        if (sessionId.length() <= 1 || this.serverUrl.length() <= 1) {
                            break;
                        } else if (baseUrl2.equalsIgnoreCase(this.serverUrl)) {
                            try {
                                // Server config entries are copied one by one into Config as
                                // booleans and ints; a malformed entry stops the copy at that
                                // point, but the catch below keeps the login going.
                                if (jsonResponse.has(Keys.CONFIG)) {
                                    JSONObject jsonConfig = jsonResponse.getJSONObject(Keys.CONFIG);
                                    if (jsonConfig.has(Keys.BOOLEAN_CONFIG)) {
                                        JSONObject flags = jsonConfig.getJSONObject(Keys.BOOLEAN_CONFIG);
                                        Iterator<String> iterator = flags.keys();
                                        while (iterator.hasNext()) {
                                            String name = iterator.next();
                                            Config.setBoolean(name, flags.getBoolean(name));
                                        }
                                    }
                                    if (jsonConfig.has(Keys.INT_CONFIG)) {
                                        JSONObject values = jsonConfig.getJSONObject(Keys.INT_CONFIG);
                                        Iterator<String> iterator = values.keys();
                                        while (iterator.hasNext()) {
                                            String name = iterator.next();
                                            Config.setInt(name, values.getInt(name));
                                        }
                                    }
                                }
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                            // Stores the confirmed URL so later negotiations, ensureSession and
                            // sendLog start from it rather than from the default host.
                            FileStore.put(Keys.SERVER_URL, baseUrl2);
                            // A report config that is valid JSON is stored and parsed into
                            // WlanState. An invalid one, or one that fails to parse, leaves an
                            // empty object there rather than the previous config.
                            if (jsonResponse.has(Keys.REPORT_CONFIG)) {
                                WlanState wlanState = WlanState.getInstance();
                                String log = jsonResponse.optString(Keys.REPORT_CONFIG);
                                try {
                                    if (log != null && JsonUtils.isValidJson(log)) {
                                        FileStore.getInstance().put(Keys.SAVED_REPORT_CONFIG, log);
                                        wlanState.reportConfig = new JSONObject(log);
                                    } else {
                                        wlanState.reportConfig = new JSONObject();
                                    }
                                } catch (Throwable ex) {
                                    wlanState.reportConfig = new JSONObject();
                                }
                            }
                            // The performance config is stored through the static put and then
                            // read back through the FileStore instance before parsing, so
                            // LoginManager gets whatever that read returns, or an empty object if
                            // the value is not valid JSON.
                            if (jsonResponse.has(Keys.PERFORMANCE_CONFIG)) {
                                String performance = jsonResponse.optString(Keys.PERFORMANCE_CONFIG);
                                if (performance != null && JsonUtils.isValidJson(performance)) {
                                    FileStore.put(Keys.PERFORMANCE_CONFIG, performance);
                                    LoginManager loginManager = LoginManager.getInstance();
                                    try {
                                        String savedPerformance = FileStore.getInstance().get(Keys.PERFORMANCE_CONFIG);
                                        if (savedPerformance != null && JsonUtils.isValidJson(savedPerformance)) {
                                            loginManager.performanceConfig = new JSONObject(savedPerformance);
                                        } else {
                                            loginManager.performanceConfig = new JSONObject();
                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            // Only this branch sets loggedIn true, which keeps hasValidSession
                            // false until the server has confirmed the URL in use.
                            this.loggedIn = true;
                            return SdkApi.LoginResult.Success;
                        } else if (JsonUtils.isValidUrl(this.serverUrl)) {
                            baseUrl2 = this.serverUrl;
                            break;
                        } else {
                            break;
                        }
                    // These codes end negotiation at once without retrying. Codes with no case
                    // here fall out of the switch and use up an attempt, so two unknown codes in a
                    // row also end as RedirectFailed.
                    case 1:
                        return SdkApi.LoginResult.TokenMismatch;
                    case 2:
                        return SdkApi.LoginResult.NoLifetime;
                    case 4:
                        return SdkApi.LoginResult.AuthenticationFailed;
                    case 5:
                        return SdkApi.LoginResult.ServerRefused;
                    case 7:
                        return SdkApi.LoginResult.VerificationFailed;
                }
                maxAttempts--;
            }
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            res = SdkApi.LoginResult.CommunicateServerTimeout;
        } catch (ConnectException ex2) {
            ex2.printStackTrace();
            res = SdkApi.LoginResult.CommunicateServerNoNetwork;
        } catch (ServerStatusException e) {
            res = SdkApi.LoginResult.CommunicateServerStatusError;
        } catch (Throwable ex3) {
            res = SdkApi.LoginResult.CommunicateServerError;
            ex3.printStackTrace();
        }
        // Any path that reaches here failed, so the session is marked invalid even if a session id
        // was stored during the loop.
        this.loggedIn = false;
        // The counter reaches zero only when the loop ran out of passes, so this overrides the
        // default Failed. A thrown exception leaves the counter above zero and keeps its mapped
        // result.
        if (maxAttempts == 0) {
            res = SdkApi.LoginResult.RedirectFailed;
        }
        Log.d("WLANSDK", "Negotiate result: " + res);
        return res;
    }

    /**
     * Reports a portal event for the given carrier and device info. portalType 1 and 2 choose the
     * endpoint, and type 1 also adds carrier code, portal type, login time and traffic limit. It
     * returns Success on code 0, SessionExpired on 1000 after clearing loggedIn, and
     * UnknownReturnCode for any other code.
     */
    public final SdkApi.LoginResult sendNotification(String carrier, String deviceInfo, int portalType) {
        SdkApi.LoginResult res = SdkApi.LoginResult.Failed;
        SdkApi.LoginResult authResult = ensureSession();
        if (authResult != SdkApi.LoginResult.Success) {
            return authResult;
        }
        try {
            String encrypted = "";
            switch (portalType) {
                case 1:
                    encrypted = CryptoUtils.decode(notificationPath);
                    break;
                case 2:
                    encrypted = CryptoUtils.decode(notificationAltPath);
                    break;
            }
            // serverUrl was just reloaded from FileStore by ensureSession, so the request goes to
            // the URL confirmed in the last negotiation.
            String host = this.serverUrl;
            JSONObject jsonEnvelope = RequestBuilder.newBody(CryptoUtils.decode(new byte[]{}));
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), carrier == null ? "" : carrier);
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), DeviceInfo.getDeviceId());
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), deviceInfo == null ? "" : deviceInfo);
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), WlanState.getInstance().getBssid());
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), WlanState.getInstance().getCapabilities());
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), portalType);
            // Carrier-specific fields are added only for portalType 1; a carrier that cannot be
            // found is sent as an empty code rather than failing the request.
            if (portalType == 1) {
                String carrierKey = CryptoUtils.decode(new byte[]{});
                LoginManager.CarrierEntry carrierData = LoginManager.getInstance().findCarrier(LoginManager.getCarrierId(carrier, deviceInfo));
                jsonEnvelope.put(carrierKey, carrierData == null ? "" : carrierData.getCode());
                String portalTypeKey = CryptoUtils.decode(new byte[]{});
                jsonEnvelope.put(portalTypeKey, LoginManager.getInstance().getPortalType(carrier, deviceInfo));
                jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), SessionManager.getInstance().getLoginTime(carrier));
                jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), SessionManager.getInstance().getTrafficLimit(carrier));
            }
            String body = jsonEnvelope.toString();
            Log.d("WLANSDK", "send request to notification with body: " + body);
            JSONObject jsonResponse = sendRequestTo(host, encrypted, RequestBuilder.serialize(jsonEnvelope));
            int returnCode = parseReturnCode(jsonResponse);
            switch (returnCode) {
                case 0:
                    authResult = SdkApi.LoginResult.Success;
                    break;
                // Code 1000 clears loggedIn but does not retry; the caller gets SessionExpired and
                // the next call through ensureSession negotiates a new session.
                case 1000:
                    this.loggedIn = false;
                    authResult = SdkApi.LoginResult.SessionExpired;
                    break;
                default:
                    authResult = SdkApi.LoginResult.UnknownReturnCode;
                    break;
            }
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerTimeout;
        } catch (ConnectException ex2) {
            ex2.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerNoNetwork;
        } catch (ServerStatusException e2) {
            authResult = SdkApi.LoginResult.CommunicateServerStatusError;
        } catch (Throwable ex3) {
            ex3.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerError;
        }
        Log.d("WLANSDK", "SendNotification result: " + authResult);
        return authResult;
    }

    /**
     * Asks the server for carrier data, sending the stored update count (0 if absent) and the last
     * data tag. On code 0 it hands the DATA field to LoginManager and resets the count to 0; a
     * missing DATA field throws and ends as CommunicateServerError.
     */
    public final SdkApi.LoginResult requestData() {
        SdkApi.LoginResult res = SdkApi.LoginResult.Failed;
        SdkApi.LoginResult authResult = ensureSession();
        if (authResult != SdkApi.LoginResult.Success) {
            return authResult;
        }
        try {
            String host = this.serverUrl;
            String encrypted = CryptoUtils.decode(requestDataPath);
            JSONObject jsonEnvelope = RequestBuilder.newBody(CryptoUtils.decode(new byte[]{}));
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), FileStore.getInt(Keys.UPDATE_COUNT, 0));
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), FileStore.get(Keys.LAST_DATA_TAG));
            String body = jsonEnvelope.toString();
            Log.d("WLANSDK", "send request to requestData with body: " + body);
            JSONObject jsonResponse = sendRequestTo(host, encrypted, RequestBuilder.serialize(jsonEnvelope));
            int returnCode = parseReturnCode(jsonResponse);
            switch (returnCode) {
                case 0:
                    LoginManager.getInstance().saveCarrierData(jsonResponse.getString(Keys.DATA));
                    // The count is reset only after saveCarrierData returns, so a failure while
                    // saving leaves the count as it was for the next request.
                    FileStore.putInt(Keys.UPDATE_COUNT, 0);
                    authResult = SdkApi.LoginResult.Success;
                    break;
                case 1000:
                    this.loggedIn = false;
                    authResult = SdkApi.LoginResult.SessionExpired;
                    break;
                default:
                    authResult = SdkApi.LoginResult.UnknownReturnCode;
                    break;
            }
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerTimeout;
        } catch (ConnectException ex2) {
            ex2.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerNoNetwork;
        } catch (ServerStatusException e) {
            authResult = SdkApi.LoginResult.CommunicateServerStatusError;
        } catch (Throwable ex3) {
            ex3.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerError;
        }
        Log.d("WLANSDK", "RequestData result: " + authResult);
        return authResult;
    }

    /**
     * Fetches a login account for the given device info, sending device id, model and partner id.
     * On code 0 it decrypts the DATA field and stores the account and password in LoginManager
     * storage; codes 3 and 6 both give GetAccountFailed, 4 AuthenticationFailed, 8 BlacklistAp,
     * and 1000 SessionExpired.
     */
    public final SdkApi.LoginResult requestAccount(String deviceInfo) {
        SdkApi.LoginResult res = SdkApi.LoginResult.Failed;
        SdkApi.LoginResult authResult = ensureSession();
        if (authResult != SdkApi.LoginResult.Success) {
            return authResult;
        }
        try {
            String host = this.serverUrl;
            String encrypted = CryptoUtils.decode(accountPath);
            JSONObject jsonEnvelope = RequestBuilder.newBody(CryptoUtils.decode(new byte[]{}));
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), deviceInfo == null ? "" : deviceInfo);
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), DeviceInfo.getDeviceId());
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), DeviceInfo.getInstance().getModel());
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), DeviceInfo.getInstance().partnerId);
            String body = jsonEnvelope.toString();
            Log.d("WLANSDK", "send request to requestAccount");
            JSONObject jsonResponse = sendRequestTo(host, encrypted, RequestBuilder.serialize(jsonEnvelope));
            int returnCode = parseReturnCode(jsonResponse);
            switch (returnCode) {
                case 0:
                    LoginManager loginManager = LoginManager.getInstance();
                    String encryptedCredentials = jsonResponse.getString(Keys.DATA);
                    try {
                        // The account payload is decrypted with CryptoUtils.decrypt and mode 4
                        // rather than with the session key used for the response envelope.
                        String encryptedCredentials2 = CryptoUtils.decrypt(encryptedCredentials, 4);
                        JSONObject credentials = new JSONObject(encryptedCredentials2);
                        JSONObject accountMap = new JSONObject();
                        Log.d("WLANSDK", "Storing account");
                        // A new single-entry object is written under ACCOUNTS each time, so a
                        // stored account set is replaced rather than merged.
                        accountMap.put(credentials.getString(Keys.ACCOUNT), credentials.get(Keys.PASSWORD));
                        loginManager.storage.put(Keys.ACCOUNTS, accountMap.toString());
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    authResult = SdkApi.LoginResult.Success;
                    break;
                case 3:
                    authResult = SdkApi.LoginResult.GetAccountFailed;
                    break;
                case 4:
                    authResult = SdkApi.LoginResult.AuthenticationFailed;
                    break;
                case 6:
                    authResult = SdkApi.LoginResult.GetAccountFailed;
                    break;
                case 8:
                    authResult = SdkApi.LoginResult.BlacklistAp;
                    break;
                case 1000:
                    this.loggedIn = false;
                    authResult = SdkApi.LoginResult.SessionExpired;
                    break;
                default:
                    authResult = SdkApi.LoginResult.UnknownReturnCode;
                    break;
            }
        } catch (SocketTimeoutException ex2) {
            ex2.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerTimeout;
        } catch (ConnectException ex3) {
            ex3.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerNoNetwork;
        } catch (ServerStatusException e) {
            authResult = SdkApi.LoginResult.CommunicateServerStatusError;
        } catch (Throwable ex4) {
            ex4.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerError;
        }
        Log.d("WLANSDK", "RequestAccount result: " + authResult);
        return authResult;
    }

    /**
     * Sends a keep-alive carrying the current SSID and that network's session duration and
     * traffic. portalType 1 or 2 selects the endpoint; return codes map as in sendNotification.
     */
    public final SdkApi.LoginResult sendHeartbeat(int portalType) {
        SdkApi.LoginResult res = SdkApi.LoginResult.Failed;
        SdkApi.LoginResult authResult = ensureSession();
        if (authResult != SdkApi.LoginResult.Success) {
            return authResult;
        }
        try {
            String body = "";
            switch (portalType) {
                case 1:
                    body = CryptoUtils.decode(heartbeatPathPrimary);
                    break;
                case 2:
                    body = CryptoUtils.decode(heartbeatPathSecondary);
                    break;
            }
            String host = this.serverUrl;
            // The SSID is read only while connected, so a disconnected device sends an empty SSID
            // and passes null to the SessionManager lookups.
            String connectedWlan = WlanState.getInstance().isConnected() ? WlanState.getInstance().getSsid() : null;
            JSONObject jsonEnvelope = RequestBuilder.newBody(CryptoUtils.decode(new byte[]{}));
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), connectedWlan == null ? "" : connectedWlan);
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), SessionManager.getInstance().getSessionDuration(connectedWlan));
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), SessionManager.getInstance().getSessionTraffic(connectedWlan));
            Log.d("WLANSDK", "send request to heartbeat with body: " + jsonEnvelope.toString());
            JSONObject jsonResponse = sendRequestTo(host, body, RequestBuilder.serialize(jsonEnvelope));
            int returnCode = parseReturnCode(jsonResponse);
            switch (returnCode) {
                case 0:
                    authResult = SdkApi.LoginResult.Success;
                    break;
                case 1000:
                    this.loggedIn = false;
                    authResult = SdkApi.LoginResult.SessionExpired;
                    break;
                default:
                    authResult = SdkApi.LoginResult.UnknownReturnCode;
                    break;
            }
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerTimeout;
        } catch (ConnectException ex2) {
            ex2.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerNoNetwork;
        } catch (ServerStatusException e) {
            authResult = SdkApi.LoginResult.CommunicateServerStatusError;
        } catch (Throwable ex3) {
            ex3.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerError;
        }
        Log.d("WLANSDK", "SendHeartBeat result: " + authResult);
        return authResult;
    }

    /**
     * Asks the server to end the session for the given carrier, stamped with the current time. A
     * null carrier is sent as an empty string.
     */
    public final SdkApi.LoginResult logoutForcibly(String carrier) {
        SdkApi.LoginResult res = SdkApi.LoginResult.Failed;
        SdkApi.LoginResult authResult = ensureSession();
        if (authResult != SdkApi.LoginResult.Success) {
            return authResult;
        }
        try {
            String host = this.serverUrl;
            String body = CryptoUtils.decode(logoutForciblyPath);
            JSONObject jsonEnvelope = RequestBuilder.newBody(CryptoUtils.decode(new byte[]{}));
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), carrier == null ? "" : carrier);
            jsonEnvelope.put(CryptoUtils.decode(new byte[]{}), System.currentTimeMillis());
            Log.d("WLANSDK", "send request to logoutForcibly with body: " + jsonEnvelope.toString());
            JSONObject jsonResponse = sendRequestTo(host, body, RequestBuilder.serialize(jsonEnvelope));
            int returnCode = parseReturnCode(jsonResponse);
            switch (returnCode) {
                case 0:
                    authResult = SdkApi.LoginResult.Success;
                    break;
                case 1000:
                    this.loggedIn = false;
                    authResult = SdkApi.LoginResult.SessionExpired;
                    break;
                default:
                    authResult = SdkApi.LoginResult.UnknownReturnCode;
                    break;
            }
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerTimeout;
        } catch (ConnectException ex2) {
            ex2.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerNoNetwork;
        } catch (ServerStatusException e) {
            authResult = SdkApi.LoginResult.CommunicateServerStatusError;
        } catch (Throwable ex3) {
            ex3.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerError;
        }
        Log.d("WLANSDK", "LogoutForcibly result: " + authResult);
        return authResult;
    }

    /**
     * Posts a report body to the endpoint for the given result type. Unlike the other request
     * methods it skips ensureSession and needs only a known server URL, so it works without
     * loggedIn. Both the body and the response use CryptoUtils.getKey(11) instead of the session
     * key.
     */
    public final SdkApi.LoginResult sendLog(String body, ReportManager.ResultType resultType) {
        SdkApi.LoginResult res = SdkApi.LoginResult.Failed;
        SdkApi.LoginResult authResult;
        // Assignment inside the condition: a null serverUrl is filled from FileStore, and only
        // when that is null too does the method stop with Failed before any network call.
        if (this.serverUrl == null && (this.serverUrl = FileStore.get(Keys.SERVER_URL)) == null) {
            authResult = SdkApi.LoginResult.Failed;
        } else {
            authResult = SdkApi.LoginResult.Success;
        }
        if (authResult != SdkApi.LoginResult.Success) {
            return authResult;
        }
        try {
            String encrypted = null;
            if (resultType == ReportManager.ResultType.LoginResult) {
                encrypted = CryptoUtils.decode(loginResultPath);
            } else if (resultType == ReportManager.ResultType.LogoutResult) {
                encrypted = CryptoUtils.decode(logoutResultPath);
            } else if (resultType == ReportManager.ResultType.GenericResult) {
                encrypted = CryptoUtils.decode(genericResultPath);
            } else if (resultType == ReportManager.ResultType.ApErrorResult) {
                encrypted = CryptoUtils.decode(apErrorResultPath);
            }
            // The full URL is built here and passed straight to postEncrypted, skipping
            // sendRequestTo.
            String host = this.serverUrl + encrypted;
            // The session id is encoded into the serialized log body, so the server can link the
            // report to the current session even though loggedIn is never checked here.
            String encryptedBody = RequestBuilder.serializeLog(body,
                    CryptoUtils.encodeSessionId(SessionManager.getInstance().getSessionId()), CryptoUtils.getKey(11));
            JSONObject jsonResponse = postEncrypted(host, encryptedBody, CryptoUtils.getKey(11));
            int returnCode = parseReturnCode(jsonResponse);
            switch (returnCode) {
                case 0:
                    authResult = SdkApi.LoginResult.Success;
                    break;
                case 1000:
                    this.loggedIn = false;
                    authResult = SdkApi.LoginResult.SessionExpired;
                    break;
                default:
                    authResult = SdkApi.LoginResult.UnknownReturnCode;
                    break;
            }
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerTimeout;
        } catch (ConnectException ex2) {
            ex2.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerNoNetwork;
        } catch (ServerStatusException e) {
            authResult = SdkApi.LoginResult.CommunicateServerStatusError;
        } catch (Throwable ex3) {
            ex3.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerError;
        }
        Log.d("WLANSDK", "SendLog result: " + authResult);
        return authResult;
    }

    /**
     * Uploads scanned access points. Only the map's values are sent and its keys are dropped; the
     * hidden SSID list goes alongside. Body and response use CryptoUtils.getKey(11).
     */
    public final SdkApi.LoginResult sendApData(HashMap<String, JSONObject> wifiList, ArrayList<String> hiddenSsids) {
        SdkApi.LoginResult res = SdkApi.LoginResult.Failed;
        SdkApi.LoginResult authResult = ensureSession();
        if (authResult != SdkApi.LoginResult.Success) {
            return authResult;
        }
        try {
            String encrypted = CryptoUtils.decode(apDataPath);
            ArrayList<JSONObject> valuesList = new ArrayList<>();
            // HashMap order is unspecified, so the upload order of entries can vary from run to
            // run.
            for (Map.Entry<String, JSONObject> entry : wifiList.entrySet()) {
                valuesList.add(entry.getValue());
            }
            String host = this.serverUrl + encrypted;
            String body = RequestBuilder.serializeApData(valuesList, hiddenSsids);
            SecretKey apDataKey = CryptoUtils.getKey(11);
            JSONObject jsonResponse = postEncrypted(host, body, apDataKey);
            int returnCode = parseReturnCode(jsonResponse);
            switch (returnCode) {
                case 0:
                    authResult = SdkApi.LoginResult.Success;
                    break;
                case 1000:
                    this.loggedIn = false;
                    authResult = SdkApi.LoginResult.SessionExpired;
                    break;
                default:
                    authResult = SdkApi.LoginResult.UnknownReturnCode;
                    break;
            }
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerTimeout;
        } catch (ConnectException ex2) {
            ex2.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerNoNetwork;
        } catch (ServerStatusException e) {
            authResult = SdkApi.LoginResult.CommunicateServerStatusError;
        } catch (Throwable ex3) {
            ex3.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerError;
        }
        Log.d("WLANSDK", "SendApData result: " + authResult);
        return authResult;
    }

    /**
     * Sends the current SSID, network type, a query flag and an encrypted AP list, then stores the
     * server's decrypted AP list in WlanState.queriedAps. Code 0 gives Success even when the
     * response has no AP_DATA.
     */
    public final SdkApi.LoginResult queryApData(ArrayList<JSONObject> wifiList, boolean hiddenSsids) {
        SdkApi.LoginResult res = SdkApi.LoginResult.Failed;
        SdkApi.LoginResult authResult = ensureSession();
        if (authResult != SdkApi.LoginResult.Success) {
            return authResult;
        }
        try {
            String encrypted = CryptoUtils.decode(qadPath);
            String host = this.serverUrl + encrypted;
            JSONObject jsonEnvelope = RequestBuilder.newBody(CryptoUtils.decode(new byte[]{}));
            jsonEnvelope.put(Keys.CURRENT_SSID, WlanState.getInstance().getSsid());
            jsonEnvelope.put(Keys.NETWORK_TYPE, WlanState.getInstance().getNetworkType());
            // The boolean parameter is sent as the query flag.
            jsonEnvelope.put(Keys.QUERY_FLAG, hiddenSsids);
            // The list is sent as its JSON text from toString, encrypted with
            // CryptoUtils.getKey(7); the reply's AP_DATA is decrypted with the same key.
            byte[] pt = wifiList.toString().getBytes();
            SecretKey apDataKey = CryptoUtils.getKey(7);
            jsonEnvelope.put(Keys.AP_DATA, CryptoUtils.encryptApData(pt, apDataKey));
            String body = jsonEnvelope.toString();
            Log.d("WLANSDK", "send request to qad with body: " + body);
            String payload = RequestBuilder.serialize(jsonEnvelope);
            // sendRequest is used with a full URL here, so the response envelope is still
            // decrypted with the session key while AP_DATA has its own key.
            JSONObject jsonResponse = sendRequest(host, payload);
            ArrayList<JSONObject> qadData = new ArrayList<>();
            int returnCode = parseReturnCode(jsonResponse);
            switch (returnCode) {
                case 0:
                    if (jsonResponse.has(Keys.AP_DATA)) {
                        String content = jsonResponse.get(Keys.AP_DATA).toString();
                        if (content != null && content.length() > 0) {
                            String decrypted = CryptoUtils.decrypt(content.getBytes(), CryptoUtils.getKey(7));
                            JSONArray jsonArray = new JSONArray(decrypted);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                qadData.add(jsonArray.getJSONObject(i));
                            }
                            // queriedAps is replaced only when AP_DATA is non-empty; an empty
                            // value keeps the previous list.
                            WlanState.getInstance().queriedAps = qadData;
                        }
                        authResult = SdkApi.LoginResult.Success;
                    }
                    break;
                case 1000:
                    this.loggedIn = false;
                    authResult = SdkApi.LoginResult.SessionExpired;
                    break;
                default:
                    authResult = SdkApi.LoginResult.UnknownReturnCode;
                    break;
            }
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerTimeout;
        } catch (ConnectException ex2) {
            ex2.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerNoNetwork;
        } catch (ServerStatusException e) {
            authResult = SdkApi.LoginResult.CommunicateServerStatusError;
        } catch (Throwable ex3) {
            ex3.printStackTrace();
            authResult = SdkApi.LoginResult.CommunicateServerError;
        }
        Log.d("WLANSDK", "QueryApData result: " + authResult);
        return authResult;
    }

    /**
     * Joins host and path by plain concatenation, so the path must carry any separator it needs.
     */
    private JSONObject sendRequestTo(String host, String body, String payload) throws ServerStatusException, IOException, InvalidKeyException, KeyManagementException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String url = host + body;
        return sendRequest(url, payload);
    }

    /**
     * Uses the key stored by the last negotiate, so responses here can be decrypted only after a
     * negotiation has run in this process.
     */
    private JSONObject sendRequest(String host, String payload) throws ServerStatusException, IOException, InvalidKeyException, KeyManagementException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        SecretKey secretKey = SessionManager.getInstance().getSecretKey();
        return postEncrypted(host, payload, secretKey);
    }

    /**
     * Posts body to url as JSON, without transforming it. A non-200 status throws
     * ServerStatusException. A response with a return code is returned as is; otherwise the string
     * value of its first field is decrypted with secretKey and parsed as the real response.
     */
    private JSONObject postEncrypted(String url, String body, SecretKey secretKey) throws ServerStatusException, IOException, InvalidKeyException, KeyManagementException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        Log.d("WLANSDK", "send request to " + url);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // Every request uses the same POST method, timeout and Content-Type header; only url, body
        // and key vary between callers.
        HttpClient.Response response = request(url, Keys.METHOD_POST, body, Keys.REQUEST_TIMEOUT, headers, false);
        if (response.statusCode != 200) {
            throw new ServerStatusException("Server Status Code Error: " + response.statusCode);
        }
        String responseBody = response.body;
        Log.d("WLANSDK", "get response");
        // The value of the first field is read before the return-code check. An empty JSON object
        // makes keys.next() throw, which callers report as CommunicateServerError.
        JSONObject resultCode = new JSONObject(responseBody);
        Iterator keys = resultCode.keys();
        String responseText = resultCode.getString(keys.next().toString());
        // A response without a return code is encrypted with the given key
        if (!resultCode.has(Keys.RETURN_CODE)) {
            byte[] decryptedBytes = responseText.getBytes();
            // Only the first field is decrypted, so an encrypted response must carry its payload
            // as its first field.
            String decipheredJson = CryptoUtils.decrypt(decryptedBytes, secretKey);
            resultCode = new JSONObject(decipheredJson);
            Log.d("WLANSDK", "get response JSON");
        }
        return resultCode;
    }

    /**
     * The code is read as a string and parsed, so a missing field throws JSONException and a
     * non-numeric value throws NumberFormatException; callers map both to CommunicateServerError.
     */
    private static int parseReturnCode(JSONObject jsonResponse) throws JSONException {
        String returnCodeStr = jsonResponse.getString(Keys.RETURN_CODE);
        return Integer.parseInt(returnCodeStr);
    }

    /**
     * Returns Success when a session exists or negotiation succeeds, otherwise negotiate's result.
     * Any unexpected throw yields Failed. On success it reloads serverUrl from FileStore, the URL
     * negotiate stored when it accepted a response.
     */
    private SdkApi.LoginResult ensureSession() {
        SdkApi.LoginResult res = SdkApi.LoginResult.Failed;
        try {
            if (!hasValidSession()) {
                // Always negotiates with flag 2 and the device's current Wi-Fi enabled state.
                res = negotiate(2, WlanState.getInstance().isWifiEnabled());
            } else {
                res = SdkApi.LoginResult.Success;
            }
            if (res == SdkApi.LoginResult.Success) {
                this.serverUrl = FileStore.get(Keys.SERVER_URL);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Fetches the portal-check page from the default host and returns true if its body contains
     * any decoded marker. Any failure, such as no network or decoding errors, leaves the result
     * false.
     */
    public final boolean isCaptivePortal() {
        boolean status = false;
        try {
            String server = getHost();
            String response = request(server + "/" + Keys.PORTAL_CHECK_PATH, Keys.METHOD_GET, Keys.REQUEST_TIMEOUT, false).body;
            // The loop checks every marker even after a match; the result is the same, only one
            // contains check per marker is spent.
            for (byte[] marker : portalMarkers) {
                String decoded = CryptoUtils.decode(marker);
                if (response.contains(decoded)) {
                    status = true;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return status;
    }
}
