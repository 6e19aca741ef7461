/*
 * Logs the device into a gateway portal by sending RC4-encrypted, digest-signed query strings.
 * login first probes the test hosts with requestMatchAny and reports AlreadyLogin when that probe
 * is unsuccessful. It then pings the gateway with sendPreAuth and calls prepareLogin, which sends
 * a request from buildSignedRequest, decrypts and verifies the reply with parseResponse, and
 * builds the final login URL from the reply's key and rnd. The singleton keeps requestUrl,
 * secretKey, signField and unencryptedKeys in fields shared by these calls, so buildSignedRequest
 * has to run before buildQuery or parseResponse reads them.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import com.lorleza.wlan.sdk.api.SdkApi;
import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.device.DeviceInfo2;
import com.lorleza.wlan.sdk.net.JsonUtils;
import com.lorleza.wlan.sdk.net.ReportManager;

import org.json.JSONObject;

/**
 * Obtained only through getConfig; each login or logout overwrites requestUrl, portalHost and the
 * signing settings on the one shared instance.
 */
public class PortalLogin extends LoginManager implements LoginManager.CarrierAuthenticator {
    private static final char[] hexDigits;
    /**
     * rc4Transform compares its mode argument with these values; any other mode makes it return an
     * empty string.
     */
    public static int encryptMode = 1;
    public static int decryptMode = 0;
    /**
     * Volatile so that the double-checked locking in getConfig never hands out a partly built
     * instance.
     */
    private static volatile PortalLogin instance3;
    /**
     * Name of the query field that carries the signature; parseResponse reads a field with this
     * name as the signature rather than as data.
     */
    private String signField = "mykey";
    /**
     * Passphrase for rc4Transform, null until buildSignedRequest assigns it; with a null key
     * rc4Transform returns an empty string.
     */
    private String secretKey;
    /**
     * Top-level keys sent as plain JSON and left out of the signature; null means every key is
     * encrypted and signed.
     */
    private HashSet<String> unencryptedKeys;
    /**
     * Rebuilt on each call: it first holds the signed query, and prepareLogin then replaces it
     * with the portal host plus the login parameters.
     */
    private String requestUrl = null;
    private String username = "";
    private String portalHost = "";

    /**
     * Only read by the log messages in login and logout.
     */
    private AuthStatus lastResult = AuthStatus.Failed;

    static {
        hexDigits = new char[]{
                        '0',
                        '1',
                        '2',
                        '3',
                        '4',
                        '5',
                        '6',
                        '7',
                        '8',
                        '9',
                        'a',
                        'b',
                        'c',
                        'd',
                        'e',
                        'f'
                };
        instance3 = null;
    }

    private PortalLogin() {
        // Empty.
    }

    /**
     * The first null check skips locking once the instance exists; the second check inside the
     * lock stops two threads from each creating one.
     */
    public static PortalLogin getConfig() {
        if (instance3 == null) {
            synchronized (PortalLogin.class) {
                if (instance3 == null) {
                    instance3 = new PortalLogin();
                }
            }
        }

        return instance3;
    }

    /**
     * Splits a "k=v&k=v" reply, URL-decodes and RC4-decrypts each non-signature value, and parses
     * it as a JSON object keyed by field name. It returns null on empty input, on a missing
     * signature, when no field is usable, or when the signature differs from the lowercase digest
     * of the "key=plaintext" pairs joined with no separator in reply order.
     */
    private TreeMap<String, HashMap<String, Object>> parseResponse(String responseStr) {
        if (responseStr == null || responseStr.length() == 0) return null;

        TreeMap<String, HashMap<String, Object>> result = new TreeMap<String, HashMap<String, Object>>();

        String receivedSign = null;
        StringBuilder stringBuilder = new StringBuilder();
        String[] fields = responseStr.split("&");
        if (fields != null && fields.length > 0) {
            for (int idx = 0; idx < fields.length; ++idx) {
                String[] keyValue =fields[idx].split("=");
                // A pair whose raw text contains a second '=' splits into more than two parts and
                // is skipped.
                if (keyValue == null || keyValue.length != 2) continue;

                try {
                    String key = keyValue[0];
                    if (!key.equals(signField)) {
                        String encryptedValue = keyValue[1];
                        String plainValue = rc4Transform(URLDecoder.decode(encryptedValue, "UTF8"),
                                                         secretKey, decryptMode);
                        // The plaintext enters the signed text before the JSON parse, so a field
                        // that decrypts but is not valid JSON still counts toward the signature
                        // even though it is left out of the result.
                        stringBuilder.append(key);
                        stringBuilder.append("=");
                        stringBuilder.append(plainValue);

                        JSONObject json = new JSONObject(plainValue);
                        HashMap<String, Object> stringField = JsonUtils.toMap(json);
                        // An empty JSON object is still signed but is not added to the result.
                        if (stringField.size() > 0) {
                            result.put(key, stringField);
                        }
                    } else {
                        receivedSign = keyValue[1];
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // Only accept the response when its signature matches the decrypted content
        if (receivedSign != null && result.size() > 0
                && receivedSign.equals(CryptoUtils.digestHex(stringBuilder.toString(), "").toLowerCase())) {
            return result;
        }

        return null;
    }

    /**
     * buildEncryptedBody already ends each entry with '&', so the signature field is appended with
     * no separator; an empty body yields an empty string with no signature.
     */
    private String buildQuery(TreeMap<String, HashMap<String, String>> content) {
        StringBuilder encodedContent = buildEncryptedBody(content);
        if (encodedContent.length() > 0) {
            try {
                encodedContent.append(URLEncoder.encode(signField, "UTF8"));
                encodedContent.append("=");
                encodedContent.append(URLEncoder.encode(buildSignature(content), "UTF8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return encodedContent.toString();
    }

    /**
     * Turns each top-level entry into a JSON object of its attributes. Encrypted entries are
     * written as URL-encoded key=RC4 ciphertext, and entries in unencryptedKeys are written as raw
     * key=json with no URL encoding. Every entry ends with '&', and TreeMap iteration puts the
     * keys in sorted order, the same order buildSignature walks.
     */
    private StringBuilder buildEncryptedBody(TreeMap<String, HashMap<String, String>> content) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Iterator<String> iterator = content.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject fields = new JSONObject();
                HashMap<String, String> attributes = content.get(key);
                Iterator<String> attributeIterator = attributes.keySet().iterator();
                while (attributeIterator.hasNext()) {
                    String attributeKey = attributeIterator.next();
                    String attributeValue = attributes.get(attributeKey);
                    fields.put(attributeKey, attributeValue);
                }
                if (unencryptedKeys == null || !unencryptedKeys.contains(key)) {
                    try {
                        stringBuilder.append(URLEncoder.encode(key, "UTF8"));
                        stringBuilder.append("=");
                        stringBuilder.append(URLEncoder.encode(rc4Transform(fields.toString(), secretKey, encryptMode),
                                                               "UTF8"));
                        stringBuilder.append("&");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    stringBuilder.append(key + "=");
                    stringBuilder.append(fields.toString());
                    stringBuilder.append("&");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return stringBuilder;
    }

    /**
     * Joins "key=json" for the encrypted keys in sorted order with no separator and returns the
     * lowercase hex digest. For example, {"data": {"mac": "m"}} is signed as the digest of
     * data={"mac":"m"}, the same layout parseResponse checks on replies.
     */
    private String buildSignature(TreeMap<String, HashMap<String, String>> content) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (content.size() > 0) {
                Iterator<String> iterator = content.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (unencryptedKeys != null && unencryptedKeys.contains(key)) {
                        continue;
                    }
                    JSONObject fields = new JSONObject();
                    HashMap<String, String> attributes = content.get(key);
                    Iterator<String> attributeIterator = attributes.keySet().iterator();
                    while (attributeIterator.hasNext()) {
                        String attributeKey = attributeIterator.next();
                        String attributeValue = attributes.get(attributeKey);
                        fields.put(attributeKey, attributeValue);
                    }
                    stringBuilder.append(key + "=" + fields.toString());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return CryptoUtils.digestHex(stringBuilder.toString(), "").toLowerCase();
    }

    // RC4 keyed by a digest of the secret; encryptMode prepends an 8-char check prefix and
    // Base64-encodes the result, decryptMode verifies that prefix and strips it.
    private static String rc4Transform(String transmitString, String s, int RC4_Type) {
        // Stays empty when the key is null or empty, when the mode is unknown, or when any
        // exception is thrown; a failed decryption check yields "error" instead.
        String receiveString = "";
        try {
            if (s != null && s.length() > 0) {
                String k = "";
                int userKeyLen = s.getBytes().length;
                if (s != null && userKeyLen > 0) {
                    k = s;
                } else {
                    k = "123456";
                }

                if (RC4_Type == 1 || RC4_Type == 0) {
                    // The RC4 key is the hex digest text of the passphrase, used as the bytes of
                    // that text rather than as raw digest bytes.
                    String sMD5 = CryptoUtils.digestHex(k, "");
                    byte tmpByte1[] = sMD5.getBytes();
                    int keyLen = tmpByte1.length;
                    if (keyLen == 0) {
                        return receiveString;
                    }

                    int keyBytes[] = new int[tmpByte1.length];
                    for (int i = 0; i < keyLen; ++i) {
                        // The mask maps Java's signed bytes to 0..255 so they can be used as RC4
                        // values.
                        keyBytes[i] = (int) (tmpByte1[i] & 0X000000FF);
                    }

                    byte tmpByte2[] = null;

                    int tmpBytes[] = null;
                    if (RC4_Type != 1) {
                        // Decryption path: the input is Base64 text, and flag 0 is Base64.DEFAULT.
                        byte tmpTransmitByte[] = Base64.decode(transmitString, 0);
                        String tmpString = new String(tmpTransmitByte, "ASCII").toString();

                        // ASCII decoding turns each byte into one char, so this length equals the
                        // number of decoded bytes.
                        tmpBytes = new int[tmpString.length()];
                        for (int i = 0; i < tmpString.length(); ++i) {
                            tmpBytes[i] = (int) (tmpTransmitByte[i] & 0X000000FF);
                        }
                    } else {
                        // Encryption path: the first 8 hex chars of digest(plaintext + keyDigest)
                        // go in front of the plaintext, so the decrypting side can check both the
                        // key and the content.
                        sMD5 = transmitString + sMD5;
                        sMD5 = CryptoUtils.digestHex(sMD5, "");
                        String tmpString = sMD5.substring(0, 8);
                        tmpString = tmpString + transmitString;
                        tmpByte2 = tmpString.getBytes();
                        tmpBytes = new int[tmpByte2.length];
                        for (int i = 0; i < tmpByte2.length; ++i) {
                            tmpBytes[i] = (int) (tmpByte2[i] & 0X000000FF);
                        }
                    }

                    int tmpBytesLen = tmpBytes.length;

                    // The arrays are sized 1024, but only indices 0..255 are ever used.
                    int tmpSBox[] = new int[1024];
                    int sBox[] =  new int[1024];
                    for (int i = 0; i <= 255; i++) {
                        tmpSBox[i] = keyBytes[i % keyLen];
                        sBox[i] = i;
                    }

                    // RC4 key scheduling, which permutes the identity box using the key bytes
                    // repeated cyclically.
                    int j = 0;
                    for (int i = 0; i < 256; i++) {
                        j = (j + sBox[i] + tmpSBox[i]) % 256;
                        int temp = sBox[i];
                        sBox[i] = sBox[j];
                        sBox[j] = temp;
                    }

                    // RC4 keystream: each input byte is XORed with the next keystream byte, so the
                    // same loop both encrypts and decrypts.
                    int i = 0;
                    j = 0;
                    byte cipher[] = new byte[tmpBytesLen];
                    int cipherBytes[] = new int[tmpBytesLen];
                    for (int q = 0; q < tmpBytesLen; ++q) {
                        i = (i + 1) % 256;
                        j = (j + sBox[i]) % 256;
                        int temp = sBox[i];
                        sBox[i] = sBox[j];
                        sBox[j] = temp;
                        int t = (sBox[i] + sBox[j]) % 256;
                        int k1 = sBox[t];
                        cipher[q] = (byte) (tmpBytes[q] ^ k1);
                        cipherBytes[q] = tmpBytes[q] ^ k1;
                    }

                    if (RC4_Type != 1) {
                        byte tByte[] = new byte[cipherBytes.length];
                        for (int q = 0; q < cipherBytes.length; ++q) {
                            tByte[q] = (byte) cipherBytes[q];
                        }

                        String tString = new String(tByte).toString();
                        // Only the encryption branch reassigns sMD5, so here it is still the key
                        // digest, and the check recomputes digest(text + keyDigest). Text shorter
                        // than 8 chars throws at this substring and the method returns an empty
                        // string.
                        String tString1 = tString.substring(8, tString.length());
                        tString1 = CryptoUtils.digestHex(tString1 + sMD5, "");
                        if (tString.substring(0, 8).equals(tString1.substring(0, 8))) {
                            tString = tString.substring(8);
                        } else {
                            tString = "error";
                        }
                        receiveString = tString;
                    } else {
                        // Padding '=' is removed, which also keeps the value from being split
                        // apart by parseResponse's '=' split.
                        receiveString = Base64.encodeToString(cipher, 0).replace("=", "");
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return receiveString;
    }

    /**
     * Sends a GET to the gateway, with a port and path chosen from the gateway MAC, before login.
     * The reply is ignored and the method always returns true.
     */
    private static boolean sendPreAuth() {
        StringBuilder url = new StringBuilder();
        url.append("http://");
        url.append(DeviceInfo2.getInstance().getGatewayIp());
        String macAddr = DeviceInfo2.getInstance().gatewayMac;
        if (macAddr.startsWith("")) {
            url.append(":8000/preauth.asp");
        } else if (macAddr.startsWith("")
                   || macAddr.startsWith("")) {
            url.append("/router/lan_mac_show.cgi?noneed=noneed");
        }

        try {
            LoginManager.request(url.toString(), Keys.methodGet, Keys.timeout, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Builds one "data" entry with the Unix time in seconds, the device IP and MAC, and the
     * gateway MAC. It resets the signing settings and returns the signed, encrypted query. The
     * settings have to be assigned before buildQuery runs, because buildEncryptedBody and
     * buildSignature read them.
     */
    private String buildSignedRequest() {
        TreeMap<String, HashMap<String, String>> dataFields = new TreeMap<String, HashMap<String, String>>();
        HashMap<String, String> attributes = new HashMap<String, String>();
        // Integer division drops the milliseconds, so 12345 ms becomes "12".
        attributes.put("time", "" + System.currentTimeMillis() / 1000L);
        attributes.put("", "wifi_token");
        attributes.put("", DeviceInfo2.getInstance().getIpAddress());
        attributes.put("mac", DeviceInfo2.getInstance().getMac());
        attributes.put("smac", DeviceInfo2.getInstance().gatewayMac);
        dataFields.put("data", attributes);

        String key = "";
        String fieldName = "sign";
        // The key and field name are checked with regular expressions before they replace the
        // current settings; a RuntimeException here is caught by prepareLogin or logout.
        if (!key.matches("")) {
            throw new RuntimeException("Illegal KEY");
        } else if (!fieldName.matches("")) {
            throw new RuntimeException("Illegal name of key");
        } else {
            this.secretKey = "";
            this.signField = fieldName;
            this.unencryptedKeys = new HashSet<String>();
        }

        String query = buildQuery(dataFields);
        return query;
    }

    /**
     * Returns false unless the verified reply holds a "data" object with both a key and an rnd; on
     * success requestUrl holds the complete login URL.
     */
    private boolean prepareLogin() {
        try {
            String rnd = "";
            String key = "";
            boolean hasRnd = false;
            boolean hasKey = false;
            requestUrl = "";
            String query = buildSignedRequest();
            requestUrl += query;
            HttpResult result = LoginManager.request(requestUrl,
                                         Keys.methodGet,
                                         Keys.timeout,
                                         false);
            TreeMap<String, HashMap<String, Object>> responseParams = parseResponse(result.body);
            // A reply that fails verification makes responseParams null; the exception from this
            // line is caught below and turned into false.
            HashMap<String, Object> dataFields = responseParams.get("data");
            Iterator<Map.Entry<String, Object>> iterator = dataFields.entrySet().iterator();
            while (iterator.hasNext()) {
                String fieldName = iterator.next().getKey();
                if (fieldName.equalsIgnoreCase("key")) {
                    key = (String) dataFields.get("key");
                    hasKey = true;
                } else if (fieldName.equalsIgnoreCase("rnd")) {
                    rnd = (String) dataFields.get("rnd");
                    hasRnd = true;
                }
            }
            if (!hasKey || !hasRnd) {
                return false;
            }
            // The login URL replaces the signed query held in requestUrl and is built from the
            // gateway IP on port 8000 plus the encoded parameters.
            portalHost = DeviceInfo2.getInstance().getGatewayIp() + ":8000";
            requestUrl = portalHost;
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("username", "authuser");
            parameters.put("action", "login");
            parameters.put("callback", "user");
            parameters.put("expired", "18000");
            parameters.put("rnd", rnd);
            parameters.put("key", key);
            parameters.put("mac", DeviceInfo2.getInstance().getMac());
            parameters.put("", DeviceInfo2.getInstance().getIpAddress());
            String params = encodeParams(parameters, true);
            requestUrl += params;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public final LoginResult login(String username,
                                   String password,
                                   LoginManager.LoginType loginType) {
        LoginResult result = LoginResult.Failed;
        try {
            // An unsuccessful probe of the test hosts is taken to mean the device is already
            // online.
            HttpResult initialResult = requestMatchAny(testUrl,
                                                       Keys.timeout,
                                                       testHosts,
                                                       false);
            if (!initialResult.success) {
                Log.i("WLANPORTAL-77", "AlreadyLogin");
                return SdkApi.LoginResult.AlreadyLogin;
            }

            String responseContent = "";
            responseContent = initialResult.redirectUrl;
            sendPreAuth();
            if (!prepareLogin()) {
                Log.i("WLANPORTAL-77", "Can't get redirect url!");
                result = SdkApi.LoginResult.Failed;
                return result;
            }
            Log.v("WLANPORTAL-77", "Http Request:\n" + requestUrl);
            Log.v("WLANPORTAL-77", "HTTP Response:\n" + responseContent);

            HttpResult loginResult = LoginManager.request(requestUrl,
                                              Keys.methodGet,
                                              Keys.timeout,
                                              false);
            // Success is judged from the body text containing the fragment ["SUCCESS"] after its
            // first character, not from a parsed status.
            boolean loginSuccess = loginResult.body.indexOf("[\"SUCCESS\"]") > 0
                                   || loginResult.body.indexOf("") > 0;
            if (!loginSuccess) {
                Log.i("WLANPORTAL-77", "Login error: " + lastResult);
                result = LoginResult.PortalLoginFailed;
                return result;
            }
            Log.i("WLANPORTAL-77", "Get logout parameters success!");
            Log.i("WLANPORTAL-77", "Login success! Logout url: " + requestUrl);

            // The login URL is reported along with the stored username field.
            ReportManager.getInstance().reportLogin(System.currentTimeMillis(),
                    LoginResult.Success,
                    DeviceInfo2.getInstance().getIpAddress(),
                    this.username, null, loginType, requestUrl, 0, true);

            result = LoginResult.Success;
        } catch (Throwable e) {
            // Any exception, including a null body, gives PortalLoginFailed rather than Failed.
            e.printStackTrace();
            result = LoginResult.PortalLoginFailed;
        }
        return result;
    }

    @Override
    public final LoginResult logout() {
        try {
            if (this.portalHost == null || this.portalHost == "") {
                this.portalHost = "";
            }
            requestUrl = "";
            String query = buildSignedRequest();
            requestUrl += query;
            HttpResult logoutResult = LoginManager.request(requestUrl,
                    Keys.methodGet,
                    Keys.timeout,
                    false);
            Log.v("WLANPORTAL-77", "Http Request:\n" + requestUrl);
            Log.v("WLANPORTAL-77", "HTTP Response:\n" + logoutResult.body);
            boolean logoutSuccess = logoutResult.body.indexOf("msg") > 0
                    || logoutResult.body.indexOf("code") > 0 ? false : true;
            if (!logoutSuccess) {
                Log.i("WLANPORTAL-77", "Logout error: " + lastResult);
            } else {
                Log.i("WLANPORTAL-77", "Logout success!");
                return SdkApi.LoginResult.Success;
            }
        } catch (Throwable e) {
            // An exception returns Failed without logging a logout error.
            e.printStackTrace();
            return LoginResult.Failed;
        }

        return LoginResult.Failed;
    }

    @Override
    public final LoginResult checkAccount(String username) {
        // Delegates to the inherited authenticate.
        return authenticate(username);
    }

    @Override
    public final String getSessionId() {
        return "";
    }
}
