// Stand-in for the Wi-Fi SDK's server (com.lorleza.wifi.sdk): plugin check and file, password
// share, feedback, usage events, the connected AP's web card and its impressions, and the
// post-connect network check. Requests and replies use the SDK's own codec (StringDecoder); the
// hidden host and paths reach this server through ServerUrl, so requests sent to the bare root
// are told apart by their fields.
package com.lorleza.stubs.server;

import com.lorleza.wifi.sdk.event.Request;
import com.lorleza.wifi.sdk.util.StringDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class WifiSdkRoutes implements StubServer.Route {
    private static final File DATA = new File("stubs/server-data/wifi_sdk");

    /** What the server was given, newest last. */
    public final List<JSONObject> feedback = new ArrayList<>();
    public final List<JSONObject> sharedAps = new ArrayList<>();
    public final List<String> impressions = new ArrayList<>();
    /** Each uploaded batch: the device and the event times it carried. */
    public final List<JSONObject> eventBatches = new ArrayList<>();

    @Override
    public StubServer.Response answer(StubServer.Request request) throws IOException {
        if ("GET".equals(request.method)) {
            if (request.path.startsWith("/wifi-sdk/")) {
                return file(request.path.substring("/wifi-sdk/".length()));
            }
            // the post-connect network check: reaching this server is being online
            return "/".equals(request.path) && request.query.isEmpty()
                    ? StubServer.Response.text(200, "text/plain", "online") : null;
        }
        JSONObject body = decode(request.bodyText());
        if (body == null) {
            return null;
        }
        try {
            synchronized (this) {
                switch (request.path) {
                    case "/plugin/check":
                        return pluginCheck(body, request);
                    case "/ap/share":
                        return share(body);
                    case "/user/feedback":
                        return feedback(body);
                    case "/":
                        if (body.has("osVersion")) {
                            return card(body, request);
                        }
                        if (body.has("impression")) {
                            impressions.add(body.getString("impression"));
                            return reply(100, "ok", null);
                        }
                        // the event batch: its event keys are hidden, so all arrive under ""
                        return body.has("") ? events(body) : null;
                    default:
                        return null;
                }
            }
        } catch (JSONException e) {
            return reply(400, String.valueOf(e.getMessage()), null);
        }
    }

    private StubServer.Response pluginCheck(JSONObject body, StubServer.Request request)
            throws IOException, JSONException {
        JSONObject latest = new JSONObject(read("plugin.json"));
        if (compareVersions(latest.getString("version"), body.optString("version", "0")) <= 0) {
            return reply(204, "plugin is up to date", null);
        }
        byte[] file = Files.readAllBytes(new File(DATA, latest.getString("file")).toPath());
        JSONObject info = new JSONObject()
                .put("name", latest.getString("name"))
                .put("version", latest.getString("version"))
                .put("versionCode", latest.getString("versionCode"))
                .put("url", "http://" + request.header("Host") + "/wifi-sdk/" + latest.getString("file"))
                .put("sign", md5(file));
        return reply(100, "ok", info);
    }

    private StubServer.Response share(JSONObject body) throws JSONException {
        String password = body.optString("password");
        JSONArray bssids = body.optJSONArray("bssids");
        if (body.optString("ssid").isEmpty() || bssids == null || bssids.length() == 0) {
            return reply(400, "ssid and bssids are required", null);
        }
        if (password.length() < 8 || password.length() > 63) {
            return reply(400, "not a WPA password", null);
        }
        sharedAps.add(body);
        return reply(100, "ok", null);
    }

    private StubServer.Response feedback(JSONObject body) throws JSONException {
        if (body.optString("content").trim().isEmpty() || body.optString("account").trim().isEmpty()) {
            return reply(400, "content and account are required", null);
        }
        feedback.add(body);
        return reply(100, "ok", null);
    }

    /** The AP card for the device kind, its pages served from this server. */
    private StubServer.Response card(JSONObject body, StubServer.Request request)
            throws IOException, JSONException {
        JSONArray cards = new JSONArray(read("cards.json"));
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (card.getString("deviceType").equals(body.optString("deviceType"))) {
                String host = "http://" + request.header("Host");
                String click = card.getString("click");
                return reply(100, "ok", new JSONObject()
                        .put("page", host + card.getString("page"))
                        .put("title", card.getString("title"))
                        .put("count", card.getInt("count"))
                        .put("index", card.getInt("index"))
                        .put("link", click.isEmpty() ? "" : host + click));
            }
        }
        return reply(404, "no card for this device", null);
    }

    /** A batch of usage events: every field other than the device's holds "t1|t2|..." times. */
    private StubServer.Response events(JSONObject body) throws JSONException {
        JSONObject batch = new JSONObject().put("device", body.optString(key(Request.keyDeviceId)));
        JSONArray times = new JSONArray();
        for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
            String name = it.next();
            if (name.equals(key(Request.keyDeviceId)) || name.equals(key(Request.keyAppToken))) {
                continue;
            }
            for (String time : body.getString(name).split("\\|")) {
                if (!time.matches("\\d+")) {
                    return reply(400, "bad event time " + time, null);
                }
                times.put(Long.parseLong(time));
            }
        }
        if (times.length() == 0) {
            return reply(400, "no events", null);
        }
        eventBatches.add(batch.put("times", times));
        return reply(100, "ok", null);
    }

    private static StubServer.Response reply(int code, String message, JSONObject fields) {
        try {
            JSONObject json = fields == null ? new JSONObject() : fields;
            json.put(key(Request.RESPONSE_CODE_KEY), code);
            json.put(key(Request.RESPONSE_MESSAGE_KEY), message);
            return StubServer.Response.text(200, "text/plain; charset=utf-8",
                    StringDecoder.encode(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static StubServer.Response file(String name) throws IOException {
        File file = new File(DATA, name);
        if (name.contains("..") || !file.isFile()) {
            return StubServer.Response.text(404, "text/plain", "no such file");
        }
        String type = name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        return new StubServer.Response(200, type, Files.readAllBytes(file.toPath()));
    }

    private static JSONObject decode(String text) {
        try {
            return new JSONObject(StringDecoder.decode(text.trim()));
        } catch (RuntimeException | JSONException e) {
            return null;
        }
    }

    private static String key(byte[] bytes) {
        return StringDecoder.decode(bytes);
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
