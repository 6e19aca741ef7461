// Stand-in for the scene SDK's servers (geek/upload, geek/wifi): the cloud config, the white list,
// the scene query, the connectivity probe and host check, the connectivity detection pages, the
// record upload and the log upload. Requests and replies of the config, white list, scene and
// record routes are Base64 text, as the SDK's EncodedStringCodec sends them.
package com.lorleza.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class GeekSdkRoutes implements StubServer.Route {
    private static final String DATA = "stubs/server-data/geek_sdk/";

    /** Records received by the record upload, newest last. */
    public final List<JSONObject> records = new ArrayList<>();
    /** Names of the log archives received. */
    public final List<String> logs = new ArrayList<>();
    /** When set, the detection pages redirect to a login page, as a captive portal does. */
    public static volatile boolean portal;

    @Override
    public StubServer.Response answer(StubServer.Request request) throws IOException {
        try {
            return route(request);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private StubServer.Response route(StubServer.Request request) throws IOException, JSONException {
        switch (request.path) {
            case "/geek/config":
                return encoded(config(decode(request)));
            case "/geek/whitelist":
                return encoded(whiteList());
            case "/geek/scene":
                return encoded(scene(decode(request)));
            case "/geek/stat":
                return encoded(stat(decode(request)));
            case "/geek/ping":
            case "/geek/check":
                return StubServer.Response.text(200, "text/plain", "success");
            case "/geek/detect/1":
            case "/geek/detect/2":
                return portal ? StubServer.Response.redirect("/geek/portal")
                        : StubServer.Response.text(200, "text/html", "<html><body>success</body></html>");
            case "/geek/log/upload":
                return StubServer.Response.text(200, "application/json", logUpload(request).toString());
            default:
                return null;
        }
    }

    private static JSONObject data(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8));
    }

    private static JSONObject decode(StubServer.Request request) {
        try {
            return new JSONObject(new String(Base64.getDecoder().decode(request.bodyText().trim()), StandardCharsets.UTF_8));
        } catch (RuntimeException | JSONException e) {
            return new JSONObject();
        }
    }

    private static StubServer.Response encoded(JSONObject reply) throws IOException, JSONException {
        return StubServer.Response.text(200, "text/plain",
                Base64.getEncoder().encodeToString(reply.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** code 0 with the config as a JSON string for a known app key; code 1 otherwise. */
    private static JSONObject config(JSONObject device) throws IOException, JSONException {
        JSONObject data = data("config.json");
        JSONArray keys = data.getJSONArray("appKeys");
        for (int i = 0; i < keys.length(); i++) {
            if (keys.getString(i).equals(device.optString("appKey"))) {
                return new JSONObject().put("code", 0).put("message", data.getJSONObject("config").toString());
            }
        }
        return new JSONObject().put("code", 1).put("message", "unknown app key");
    }

    private static JSONObject whiteList() throws IOException, JSONException {
        JSONObject data = data("whitelist.json");
        return new JSONObject().put("code", 0).put("hosts", data.getJSONArray("ssids")).put("token", data.getString("token"));
    }

    /** The scene of the first AP whose SSID has one; code 0 without detail for a listed SSID; else 1. */
    private static JSONObject scene(JSONObject query) throws IOException, JSONException {
        JSONObject scenes = data("scenes.json");
        JSONArray listed = data("whitelist.json").getJSONArray("ssids");
        JSONArray aps = query.optJSONArray("aps");
        boolean known = false;
        for (int i = 0; aps != null && i < aps.length(); i++) {
            String ssid = aps.getJSONObject(i).optString("ssid");
            if (scenes.has(ssid)) {
                return new JSONObject().put("code", 0).put("message", "ok").put("detail", scenes.getJSONObject(ssid));
            }
            for (int j = 0; j < listed.length(); j++) {
                known |= listed.getString(j).equals(ssid);
            }
        }
        return known ? new JSONObject().put("code", 0).put("message", "no scene")
                : new JSONObject().put("code", 1).put("message", "unknown access points");
    }

    private JSONObject stat(JSONObject upload) throws IOException, JSONException {
        JSONArray array = upload.optJSONArray("records");
        if (array == null || array.length() == 0) {
            return new JSONObject().put("code", 1);
        }
        synchronized (records) {
            for (int i = 0; i < array.length(); i++) {
                records.add(array.getJSONObject(i));
            }
        }
        return new JSONObject().put("code", 0).put("count", array.length());
    }

    /** Accepts a multipart POST with the SDK's header and a zip archive in part f1. */
    private JSONObject logUpload(StubServer.Request request) throws IOException, JSONException {
        String type = request.header("Content-Type");
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"f1\"; filename=\"");
        if (!"geek-sdk".equals(request.header("X-Log-Source")) || type == null || !type.startsWith("multipart/")
                || part < 0) {
            return new JSONObject().put("code", 1);
        }
        int start = part + "name=\"f1\"; filename=\"".length();
        String name = body.substring(start, body.indexOf('"', start));
        // A zip archive starts with the local file header "PK\3\4".
        int content = body.indexOf("\r\n\r\n", start) + 4;
        if (!name.endsWith(".zip") || !body.startsWith("PK\u0003\u0004", content)) {
            return new JSONObject().put("code", 1);
        }
        synchronized (logs) {
            logs.add(name);
        }
        return new JSONObject().put("code", 0);
    }
}
