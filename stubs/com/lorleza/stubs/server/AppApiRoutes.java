// Stand-in for the app's own API servers (com.lorleza.geek.app): city list, nearby and name search,
// rectangle query, scene detail, scene logos, service icons, server check, version check, the APK file and
// the places' scene and service pages. Answers are computed
// from stubs/server-data/app/ and the request, in the codec the app speaks (AesRequester for the
// API, PlainRequester for the version check).
package com.lorleza.stubs.server;

import com.lorleza.geek.app.constant.Constants;
import com.lorleza.geek.app.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class AppApiRoutes implements StubServer.Route {

    private static final Path DATA = Paths.get("stubs", "server-data", "app");
    /** Nearby scenes are those within this many metres, nearest first. */
    private static final double NEARBY_METRES = 50000;

    @Override
    public StubServer.Response answer(StubServer.Request request) throws IOException {
        String path = request.path;
        try {
            if (path.equals(pathOf(Constants.serverCheckUrl))) {
                return StubServer.Response.text(200, "text/plain; charset=utf-8", "server " + Constants.serverCheckMarker);
            }
            if (path.equals("/api/scene/city/mx-geek")) {
                return encrypted(cities());
            }
            if (path.equals("/api/geo/name/mx-geek") || path.equals("/api/geo/name/app")) {
                return encrypted(byName(request, new JSONObject(decrypt(request.bodyText())), path.endsWith("/app")));
            }
            if (path.equals("/api/geo/rectangle/mx-geek")) {
                return encrypted(rectangle(request, new JSONObject(decrypt(request.bodyText()))));
            }
            if (path.equals(pathOf(Constants.URL_SCENE_DETAIL))) {
                return encrypted(detail(new JSONObject(decrypt(request.bodyText()))));
            }
            if (path.equals("/geek/version/get_update")) {
                return StubServer.Response.text(200, "application/json; charset=utf-8",
                        version(new JSONObject(request.bodyText())).toString());
            }
            if (path.startsWith("/logo/") && path.endsWith(".png")) {
                return logo(path.substring("/logo/".length(), path.length() - 4));
            }
            if (path.startsWith("/icon/") && !path.contains("..") && Files.isRegularFile(DATA.resolve(path.substring(1)))) {
                return new StubServer.Response(200, "image/png", Files.readAllBytes(DATA.resolve(path.substring(1))));
            }
            if (path.startsWith("/geek/version/apk/") && path.endsWith(".apk")) {
                return apk(path.substring("/geek/version/apk/".length(), path.length() - 4));
            }
            if (path.startsWith("/scene/") && path.indexOf('_') > 0) {
                return scenePage(path.substring("/scene/".length(), path.indexOf('_')));
            }
            String[] parts = path.substring(1).split("/");
            if (parts.length == 2) {
                return servicePage(parts[0], parts[1]);
            }
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException e) {
            return StubServer.Response.text(400, "text/plain", "bad request: " + e);
        }
        return null;
    }

    private static String pathOf(String url) {
        int scheme = url.indexOf("://");
        int slash = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        return slash < 0 ? "/" : url.substring(slash);
    }

    /** The ids of the cities that have scenes. */
    private static JSONObject cities() throws IOException, JSONException {
        Set<Integer> ids = new LinkedHashSet<>();
        JSONArray scenes = scenes();
        for (int i = 0; i < scenes.length(); i++) {
            ids.add(scenes.getJSONObject(i).getInt("cityId"));
        }
        return new JSONObject().put("errorCode", 0).put("data", new JSONArray(ids));
    }

    /** Nearby (no name) or by name (the request's "" field), nearest to "lng,lat" first. */
    private static JSONObject byName(StubServer.Request http, JSONObject request, boolean search) throws IOException, JSONException {
        String name = request.optString("").trim();
        String[] location = request.getString("location").split(",");
        double lng = Double.parseDouble(location[0]);
        double lat = Double.parseDouble(location[1]);
        List<JSONObject> found = new ArrayList<>();
        JSONArray scenes = scenes();
        for (int i = 0; i < scenes.length(); i++) {
            JSONObject scene = scenes.getJSONObject(i);
            double distance = distance(lat, lng, scene);
            boolean match = search ? !name.isEmpty() && scene.getString("name").toLowerCase().contains(name.toLowerCase())
                    : distance <= NEARBY_METRES;
            if (match) {
                found.add(scene.put("distance", distance));
            }
        }
        found.sort(Comparator.comparingDouble(scene -> scene.optDouble("distance")));
        JSONArray result = new JSONArray();
        for (JSONObject scene : found) {
            result.put(new JSONObject()
                    .put("name", scene.getString("name"))
                    .put("", scene.getString("id"))
                    .put("logoUrl", logoUrl(http, scene))
                    .put("sceneName", scene.getString("sceneName"))
                    .put("sceneUrl", scene.getString("sceneUrl"))
                    .put("city", scene.getString("city"))
                    .put("location", scene.getJSONArray("location")));
        }
        return new JSONObject().put("errorCode", 0).put("result", result);
    }

    /** The scenes inside the four corners ("lng,lat" each). */
    private static JSONObject rectangle(StubServer.Request http, JSONObject request) throws IOException, JSONException {
        JSONArray corners = request.getJSONArray("locations");
        double minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE, minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        for (int i = 0; i < corners.length(); i++) {
            String[] corner = corners.getString(i).split(",");
            minLng = Math.min(minLng, Double.parseDouble(corner[0]));
            maxLng = Math.max(maxLng, Double.parseDouble(corner[0]));
            minLat = Math.min(minLat, Double.parseDouble(corner[1]));
            maxLat = Math.max(maxLat, Double.parseDouble(corner[1]));
        }
        JSONArray result = new JSONArray();
        JSONArray scenes = scenes();
        for (int i = 0; i < scenes.length(); i++) {
            JSONObject scene = scenes.getJSONObject(i);
            JSONArray location = scene.getJSONArray("location");
            if (location.getDouble(0) >= minLng && location.getDouble(0) <= maxLng
                    && location.getDouble(1) >= minLat && location.getDouble(1) <= maxLat) {
                result.put(new JSONObject().put("", scene.getString("id"))
                        .put("logoUrl", logoUrl(http, scene)).put("location", location));
            }
        }
        return new JSONObject().put("errorCode", 0).put("result", result);
    }

    /**
     * The scene the request's "" field names. Its reply keys other than sceneUrl, city and services
     * are hidden (empty) in the app, so the name goes under "" (errorCode reads 0 from it).
     */
    private static JSONObject detail(JSONObject request) throws IOException, JSONException {
        JSONObject scene = scene(request.optString(""));
        if (scene == null) {
            return new JSONObject().put("", 1);
        }
        return new JSONObject().put("", new JSONObject()
                .put("", scene.getString("name"))
                .put("sceneUrl", scene.getString("sceneUrl"))
                .put("city", scene.getString("city"))
                .put("services", scene.getJSONArray("services").toString()));
    }

    /** The newer version with its APK's url, or no data when the app has the newest. */
    private static JSONObject version(JSONObject request) throws IOException, JSONException {
        JSONObject latest = new JSONObject(read("version.json"));
        JSONObject response = new JSONObject().put("code", 200);
        if (latest.getInt("version") > request.getInt("version")) {
            byte[] apk = apkBytes(latest);
            latest.put("size", apk.length)
                    .put("url", "https://update.example:5000/geek/version/apk/" + latest.getInt("version") + ".apk");
            response.put("msg", "new version").put("data", latest);
        } else {
            response.put("msg", "newest");
        }
        return response;
    }

    private static StubServer.Response apk(String version) throws IOException, JSONException {
        JSONObject latest = new JSONObject(read("version.json"));
        if (!version.equals(String.valueOf(latest.getInt("version")))) {
            return StubServer.Response.text(404, "text/plain", "no apk " + version);
        }
        return new StubServer.Response(200, "application/vnd.android.package-archive", apkBytes(latest));
    }

    /** A zip (as an APK is) holding the version's facts. */
    private static byte[] apkBytes(JSONObject version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.json"));
            zip.write(version.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The scene's logo on this server, as the request reached it. */
    private static String logoUrl(StubServer.Request http, JSONObject scene) throws JSONException {
        return "http://" + http.header("Host") + "/logo/" + scene.getString("id") + ".png";
    }

    /** A round logo in the scene's colour. */
    private static StubServer.Response logo(String id) throws IOException, JSONException {
        JSONObject scene = scene(id);
        if (scene == null) {
            return StubServer.Response.text(404, "text/plain", "no logo " + id);
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Integer.parseInt(scene.getString("logoColor"), 16)));
        graphics.fillOval(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StubServer.Response(200, "image/png", png.toByteArray());
    }

    /** The place's scene page: its name, its scene name and a link to each of its services. */
    private static StubServer.Response scenePage(String id) throws IOException, JSONException {
        JSONObject scene = scene(id);
        if (scene == null) {
            return null;
        }
        StringBuilder links = new StringBuilder();
        JSONArray services = scene.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            links.append("<li><a href=\"").append(service.getString("url")).append("\">")
                    .append(service.getString("title")).append("</a></li>\n");
        }
        return page(scene.getString("name"), "<p>" + scene.getString("sceneName") + "</p>\n<ul>\n" + links + "</ul>");
    }

    /** The page of the place's service with that name, with a link back to the place's scene page. */
    private static StubServer.Response servicePage(String id, String name) throws IOException, JSONException {
        JSONObject scene = scene(id);
        if (scene == null) {
            return null;
        }
        JSONArray services = scene.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            if (service.getString("name").equals(name)) {
                return page(service.getString("title"), "<p><a href=\"" + scene.getString("sceneUrl") + "_\">"
                        + scene.getString("name") + "</a></p>");
            }
        }
        return null;
    }

    private static StubServer.Response page(String title, String body) {
        return StubServer.Response.text(200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><title>" + title
                + "</title></head>\n<body>\n<h1>" + title + "</h1>\n" + body + "\n</body></html>\n");
    }

    private static JSONObject scene(String id) throws IOException, JSONException {
        JSONArray scenes = scenes();
        for (int i = 0; i < scenes.length(); i++) {
            if (scenes.getJSONObject(i).getString("id").equals(id)) {
                return scenes.getJSONObject(i);
            }
        }
        return null;
    }

    private static double distance(double lat, double lng, JSONObject scene) throws JSONException {
        JSONArray location = scene.getJSONArray("location");
        double dLat = Math.toRadians(location.getDouble(1) - lat);
        double dLng = Math.toRadians(location.getDouble(0) - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(location.getDouble(1))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JSONArray scenes() throws IOException, JSONException {
        return new JSONArray(read("scenes.json"));
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    /** Base64 of a 16-digit IV and the AES of the scrambled text (AesUtil's form). */
    private static String decrypt(String body) throws GeneralSecurityException {
        byte[] content = Base64.getMimeDecoder().decode(body);
        byte[] iv = new byte[16];
        System.arraycopy(content, 0, iv, 0, 16);
        byte[] cipherText = new byte[content.length - 16];
        System.arraycopy(content, 16, cipherText, 0, cipherText.length);
        return new String(DeviceInfo.unscramble(cipher(Cipher.DECRYPT_MODE, iv).doFinal(cipherText)), StandardCharsets.UTF_8);
    }

    private static StubServer.Response encrypted(JSONObject reply) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        Random random = new Random();
        for (int i = 0; i < iv.length; i++) {
            iv[i] = (byte) ('0' + random.nextInt(10));
        }
        byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(DeviceInfo.scramble(reply.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] content = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, content, 0, iv.length);
        System.arraycopy(cipherText, 0, content, iv.length, cipherText.length);
        return StubServer.Response.text(200, "application/json; charset=utf-8", Base64.getEncoder().encodeToString(content));
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(Constants.cipherTransformation);
        cipher.init(mode, new SecretKeySpec(Constants.cipherKey.getBytes(StandardCharsets.UTF_8), Constants.keyAlgorithm),
                new IvParameterSpec(iv));
        return cipher;
    }
}
