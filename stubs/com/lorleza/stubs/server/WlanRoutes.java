// Stand-in for the Wi-Fi login SDK's server (session negotiation, carrier data and accounts,
// access point data, log upload) and for the hotspot portals it logs into (CMCC, WISPr, CGI,
// AAA redirect, token, SDK carrier auth, partner), on the network the device has joined.
// Data: stubs/server-data/wlan/wlan.json.
package com.lorleza.stubs.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WlanRoutes implements StubServer.Route {
    /** The probe page's marker when no portal is in the way. */
    static final String MARKER = "x8b3AcG";

    /** SSID of the hotspot the device has joined (the world the tests set up); null: open internet. */
    public static volatile String joined;

    private final JSONObject data;
    /** Negotiated sessions: id -> key, and when each began. */
    private final Map<String, SecretKey> sessionKeys = new ConcurrentHashMap<>();
    private final Map<String, Long> sessionStarts = new ConcurrentHashMap<>();
    /** Hotspots the device is logged into. */
    private final Map<String, Boolean> online = new ConcurrentHashMap<>();
    /** What each portal handed out on the redirect, checked when the device comes back. */
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    /** Log and access point records the SDK uploaded. */
    public final java.util.List<String> uploads = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The routes the running stand-in server answers with. */
    public static volatile WlanRoutes current;

    public WlanRoutes() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server-data/wlan/wlan.json")),
                    StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        current = this;
    }

    /** Ends every negotiated session, as the server does when they run out. */
    public void expireSessions() {
        sessionKeys.clear();
    }

    public boolean isOnline(String ssid) {
        return online.containsKey(ssid);
    }

    @Override
    public StubServer.Response answer(StubServer.Request request) throws IOException {
        String base = "http://" + request.header("Host");
        String path = request.path;
        try {
            if (request.method.equals("GET") && (path.equals("/tag") || path.equals("/probe")
                    || path.equals("/detect") || path.equals("/check"))) {
                return probe(base);
            }
            if (path.equals("/") && request.method.equals("POST")) {
                JSONObject body = parseJson(request.bodyText());
                if (body != null && body.has("key") && body.has("data")) {
                    return negotiate(body, base);
                }
                if (body != null && body.has("sessionId") && body.has("data")) {
                    return session(body);
                }
                Map<String, String> form = form(request.bodyText(), true);
                if (form.containsKey("usermac") && form.containsKey("token")) {
                    return tokenLogin(form);
                }
                return null;
            }
            JSONObject carrier = joinedCarrier();
            if (carrier == null) {
                return null;
            }
            Map<String, String> form = form(request.method.equals("GET") ? request.query : request.bodyText(), true);
            switch (path) {
                case "/cmcc/login":
                    return cmccPage(base);
                case "/cmcc/auth":
                    return cmccAuth(form, base);
                case "/cmcc/logout":
                    return cmccLogout(form);
                case "/wispr/login":
                    return text("<?xml version=\"1.0\"?><WISPAccessGatewayParam><Redirect><MessageType>100</MessageType>"
                            + "<ResponseCode>0</ResponseCode><LoginURL>" + base + "/wispr/auth?pro=web</LoginURL>"
                            + "</Redirect></WISPAccessGatewayParam>");
                case "/wispr/auth":
                    return wisprAuth(carrier, form, base);
                case "/wispr/logoff":
                    return wisprLogoff();
                case "/cgi-bin/userLogin.cgi":
                    return cgiLogin(form(request.bodyText(), false));
                case "/aaa/appUser/doAutoLogin":
                    return aaaLogin(form);
                case "/aaa/webServerUser/logout":
                    return aaaLogout(form);
                case "/dreamTime.php":
                    issued.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    return json(new JSONObject().put("timestamp", issued.get("timestamp")));
                case "/sdkauth/login":
                case "/sdkauth/logout":
                    return carrierAuth(form, path.endsWith("login"));
                case "/api/linkwifi/getguidcode":
                    return partnerCode(parseJson(request.bodyText()), base);
                case "/api/linkwifi/auth":
                    return partnerAuth(parseJson(request.bodyText()));
                case "/linkwifi/welcome":
                    return text("<html>welcome</html>");
                case "/":
                    if (request.method.equals("GET") && carrier.optInt("portal") == 5) {
                        // the token portal's logout
                        boolean was = online.remove(joined) != null;
                        return json(new JSONObject().put("code", was ? "1" : "2"));
                    }
                    return null;
                default:
                    return null;
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            return StubServer.Response.text(500, "text/plain", String.valueOf(e));
        }
    }

    // ---- the network ----

    private JSONObject joinedCarrier() throws Exception {
        JSONArray carriers = data.getJSONArray("carriers");
        for (int i = 0; i < carriers.length(); i++) {
            if (carriers.getJSONObject(i).getString("ssid").equals(joined)) {
                return carriers.getJSONObject(i);
            }
        }
        return null;
    }

    /** The probe page, or the joined hotspot's portal while the device isn't logged in. */
    private StubServer.Response probe(String base) throws Exception {
        JSONObject carrier = joinedCarrier();
        if (carrier == null || online.containsKey(joined)) {
            return text("<html><body>" + MARKER + "</body></html>");
        }
        String client = "02:00:00:00:00:00";
        switch (carrier.getInt("portal")) {
            case 1:
                return StubServer.Response.redirect(base + "/cmcc/login");
            case 2:
            case 25:
                return StubServer.Response.redirect(base + "/wispr/login");
            case 3: {
                String start = String.valueOf(System.currentTimeMillis() / 1000);
                issued.put("cgi", client + "|" + start + "|10.2.0.8");
                return StubServer.Response.redirect(base + "/cgi/portal?mac=" + client + "&starttime=" + start + "&ip=10.2.0.8");
            }
            case 4:
                issued.put("aaa", client);
                return StubServer.Response.redirect(base + "/aaa/portal?wlanacip=10.1.1.1&wlanstamac=" + client);
            case 8: {
                String url = base + "/sdkauth/portal?ac=" + UUID.randomUUID();
                issued.put("sdkauth", url);
                return StubServer.Response.redirect(url);
            }
            default:
                return StubServer.Response.redirect(base + "/portal/" + carrier.getString("code"));
        }
    }

    private boolean credentialsMatch(String account, String password) throws Exception {
        JSONObject issuedAccount = data.getJSONObject("account");
        return issuedAccount.getString("account").equals(account) && issuedAccount.getString("password").equals(password);
    }

    private StubServer.Response cmccPage(String base) throws Exception {
        return text("<html><!--cmcccs|login|--><form name=\"loginform\" action=\"" + base + "/cmcc/auth\" method=\"post\">"
                + "<input type=\"hidden\" name=\"wlanacname\" value=\"cmcc-ac-01\">"
                + "<input type=\"hidden\" name=\"wlanuserip\" value=\"10.8.0.5\"></form></html>");
    }

    private StubServer.Response cmccAuth(Map<String, String> form, String base) throws Exception {
        if (!"cmcc-ac-01".equals(form.get("wlanacname")) || !credentialsMatch(form.get("USER"), form.get("PWD"))) {
            return text("<html><!--cmcccs|login_res|3|--></html>");
        }
        String session = UUID.randomUUID().toString();
        issued.put("cmcc", session);
        online.put(joined, true);
        return text("<html><!--cmcccs|login_res|0|--><form name=\"loginform\" action=\"" + base + "/cmcc/logout\">"
                + "<input type=\"hidden\" name=\"session\" value=\"" + session + "\"></form></html>");
    }

    private StubServer.Response cmccLogout(Map<String, String> form) throws Exception {
        if (form.get("session") == null || !form.get("session").equals(issued.get("cmcc"))) {
            return text("<html><!--cmcccs|offline_res|1|--></html>");
        }
        online.remove(joined);
        return text("<html><!--cmcccs|offline_res|0|--></html>");
    }

    private StubServer.Response wisprAuth(JSONObject carrier, Map<String, String> form, String base) throws Exception {
        String user = carrier.getString("realm");
        String name = form.get("UserName");
        boolean ok = name != null && name.endsWith("@" + user)
                && credentialsMatch(name.substring(0, name.length() - user.length() - 1), form.get("Password"));
        if (!ok) {
            return text("<AuthenticationReply><MessageType>120</MessageType><ResponseCode>100</ResponseCode></AuthenticationReply>");
        }
        online.put(joined, true);
        return text("<AuthenticationReply><MessageType>120</MessageType><ResponseCode>50</ResponseCode><LogoffURL>" + base
                + "/wispr/logoff</LogoffURL></AuthenticationReply>");
    }

    private StubServer.Response wisprLogoff() throws Exception {
        boolean was = online.remove(joined) != null;
        return text("<LogoffReply><MessageType>130</MessageType><ResponseCode>" + (was ? 150 : 255)
                + "</ResponseCode></LogoffReply>");
    }

    private StubServer.Response cgiLogin(Map<String, String> form) throws Exception {
        String expected = issued.get("cgi");
        String start = form.get("starttime");
        String raw = "35|" + start + "|SECRET_SALT_PLACEHOLDER" + "35|" + start + "|SECRET_SUFFIX_PLACEHOLDER";
        String token = seal(seal(raw, "cgi-token"), "cgi-token");
        boolean ok = "hotspotapp".equals(form.get("action")) && expected != null
                && expected.equals(form.get("mac") + "|" + start + "|" + form.get("ip")) && token.equals(form.get("token"));
        if (ok) {
            online.put(joined, true);
        }
        return json(new JSONObject().put("code", ok ? "0" : "1"));
    }

    private StubServer.Response aaaLogin(Map<String, String> form) throws Exception {
        String nas = form.get("nasparm");
        boolean ok = "app".equals(form.get("func")) && nas != null && nas.contains("wlanstamac=" + issued.get("aaa"));
        if (ok && !credentialsMatch(form.get("useraccount"), form.get("userpassword"))) {
            return json(new JSONObject().put("result", 3));
        }
        if (ok) {
            online.put(joined, true);
        }
        return json(new JSONObject().put("result", ok ? 0 : 1));
    }

    private StubServer.Response aaaLogout(Map<String, String> form) throws Exception {
        boolean ok = "10.1.1.1".equals(form.get("nasIP")) && form.get("userMac") != null
                && form.get("userMac").equals(issued.get("aaa")) && online.remove(joined) != null;
        return json(new JSONObject().put("result", ok ? 0 : 1));
    }

    private StubServer.Response tokenLogin(Map<String, String> form) throws Exception {
        String timestamp = form.get("timestamp");
        boolean ok = joinedCarrier() != null && timestamp != null && timestamp.equals(issued.get("timestamp"))
                && hex(md5(form.get("usermac") + timestamp + "TOKEN_SALT_PLACEHOLDER")).equals(form.get("token"));
        if (ok) {
            online.put(joined, true);
        }
        return json(new JSONObject().put("code", ok ? "1" : "2"));
    }

    private StubServer.Response carrierAuth(Map<String, String> form, boolean login) throws Exception {
        String url = open(form.get("msg"), key(5));
        boolean ok = url.equals(issued.get("sdkauth")) && (login || online.containsKey(joined));
        if (ok && login) {
            online.put(joined, true);
        } else if (ok) {
            online.remove(joined);
        }
        return json(new JSONObject().put("code", ok ? "0" : "12"));
    }

    private StubServer.Response partnerCode(JSONObject body, String base) throws Exception {
        String factory = Base64.getEncoder().encodeToString("FACTORY_CODE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
        if (body == null || !factory.equals(body.optString("FactoryCode"))) {
            return json(new JSONObject().put("ApiResultType", "0"));
        }
        String unique = UUID.randomUUID().toString().replace("-", "");
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        issued.put("partner", unique + time);
        return json(new JSONObject().put("ApiResultType", "1").put("UniqueCode", unique).put("Timestamp", time)
                .put("RedirectUrl", base + "/linkwifi/welcome"));
    }

    private StubServer.Response partnerAuth(JSONObject body) throws Exception {
        boolean ok = body != null && issued.containsKey("partner")
                && issued.get("partner").equals(body.optString("UniqueCode") + body.optString("T"))
                && hex(md5(body.optString("UniqueCode") + body.optString("T") + "TOKEN_SALT_PLACEHOLDER")).toUpperCase()
                        .equals(body.optString("Token"));
        if (ok) {
            online.put(joined, true);
        }
        return json(new JSONObject().put("ApiResultType", ok ? "1" : "0"));
    }

    // ---- the SDK's server ----

    private StubServer.Response negotiate(JSONObject body, String base) throws Exception {
        SecretKey clientKey;
        try {
            clientKey = new SecretKeySpec(openBytes(body.getString("key"), key(0)), "AES");
        } catch (Exception e) {
            clientKey = null;
        }
        if (clientKey == null) {
            return json(new JSONObject().put("rc", "4"));
        }
        new JSONObject(open(body.getString("data"), clientKey));
        String id = UUID.randomUUID().toString();
        sessionKeys.put(id, clientKey);
        sessionStarts.put(id, System.currentTimeMillis());
        JSONObject answer = new JSONObject().put("rc", "0").put("sessionId", id).put("serverUrl", base)
                .put("config", data.getJSONObject("config"));
        return json(new JSONObject().put("data", seal(answer.toString(), clientKey)));
    }

    private StubServer.Response session(JSONObject body) throws Exception {
        String id = new String(Base64.getDecoder().decode(body.getString("sessionId")), StandardCharsets.UTF_8);
        SecretKey sessionKey = sessionKeys.get(id);
        Long start = sessionStarts.get(id);
        if (sessionKey == null || start == null
                || System.currentTimeMillis() - start > data.getLong("sessionSeconds") * 1000) {
            sessionKeys.remove(id);
            return json(new JSONObject().put("rc", "1000"));
        }
        String plain;
        try {
            plain = open(body.getString("data"), sessionKey);
        } catch (Exception notSession) {
            // logs and access point records come sealed with key 11
            uploads.add(open(body.getString("data"), key(11)));
            return json(new JSONObject().put("data", seal(new JSONObject().put("rc", "0").toString(), key(11))));
        }
        JSONObject request = new JSONObject(plain);
        JSONObject answer = new JSONObject().put("rc", "0");
        if (request.has("apData")) {
            JSONArray scanned = new JSONArray(open(request.getString("apData"), key(7)));
            JSONArray known = new JSONArray();
            JSONArray aps = data.getJSONArray("aps");
            for (int i = 0; i < scanned.length(); i++) {
                for (int j = 0; j < aps.length(); j++) {
                    if (aps.getJSONObject(j).getString("bssid").equalsIgnoreCase(scanned.getJSONObject(i).optString("bssid"))) {
                        known.put(aps.getJSONObject(j));
                    }
                }
            }
            answer.put("apData", seal(known.toString(), key(7)));
        } else {
            // carrier data and the device's account, sealed with key 4
            JSONObject account = data.getJSONObject("account");
            JSONObject sealed = new JSONObject().put("carriers", data.getJSONArray("carriers")).put("tag", data.getString("tag"))
                    .put("account", account.getString("account")).put("password", account.getString("password"));
            answer.put("data", seal(sealed.toString(), key(4)));
        }
        return json(new JSONObject().put("data", seal(answer.toString(), sessionKey)));
    }

    // ---- helpers ----

    private static StubServer.Response text(String body) {
        return StubServer.Response.text(200, "text/html", body);
    }

    private static StubServer.Response json(JSONObject body) throws Exception {
        return StubServer.Response.text(200, "application/json", body.toString());
    }

    private static JSONObject parseJson(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    static Map<String, String> form(String text, boolean decode) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    form.put(pair.substring(0, eq), decode ? URLDecoder.decode(value, "UTF-8") : value);
                } catch (Exception e) {
                    form.put(pair.substring(0, eq), value);
                }
            }
        }
        return form;
    }

    /** Key number index, derived as the SDK derives it (its shared secret is empty). */
    static SecretKey key(int index) throws Exception {
        return new SecretKeySpec(md5("#" + index), "AES");
    }

    static byte[] md5(String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    static String seal(String plain, SecretKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String seal(String plain, String keyText) throws Exception {
        return seal(plain, new SecretKeySpec(md5(keyText), "AES"));
    }

    static byte[] openBytes(String sealed, SecretKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(Base64.getDecoder().decode(sealed));
    }

    static String open(String sealed, SecretKey key) throws Exception {
        return new String(openBytes(sealed, key), StandardCharsets.UTF_8);
    }
}
