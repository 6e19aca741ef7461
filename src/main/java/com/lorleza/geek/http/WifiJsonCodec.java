/*
 * Converts between the scene query's JSON and the model classes. buildReportJson turns the access
 * points seen into the request body. parseReportResult reads the server's reply into a
 * ReportResult holding a ConnectionInfo. buildDetailJsonArray turns that ConnectionInfo back into
 * the one-element array handed to listeners. Each method catches its own exceptions, prints them
 * and returns what it had built so far, so callers get a value rather than an exception.
 */
package com.lorleza.geek.http;

import com.lorleza.geek.model.ApRecord;
import com.lorleza.geek.model.ConnectionInfo;
import com.lorleza.geek.model.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene query (the access points seen) and its reply {code, message, detail: scene}.
 */
public final class WifiJsonCodec {

    public static final class ReportResult {
        /**
         * -1 is what remains when the reply cannot be parsed or carries no code.
         */
        public int code = -1;
        public String message;
        public ConnectionInfo detail;
    }

    public static String buildReportJson(List<ApRecord> apList, String requestId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("requestId", requestId);
            JSONArray aps = new JSONArray();
            // A null list still sends an empty aps array.
            if (apList != null) {
                for (ApRecord ap : apList) {
                    JSONObject item = new JSONObject();
                    // Keys follow ApRecord's field layout rather than its field names: mac carries
                    // the SSID, so it is sent as ssid, and the other four fields shift in the same
                    // way.
                    item.put("ssid", ap.mac);
                    item.put("bssid", ap.ssid);
                    item.put("frequency", ap.channel);
                    item.put("level", ap.frequency);
                    item.put("security", ap.rssi);
                    aps.put(item);
                }
            }
            obj.put("aps", aps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public static ReportResult parseReportResult(String json) {
        ReportResult result = new ReportResult();
        try {
            JSONObject obj = new JSONObject(json);
            result.code = obj.optInt("code", -1);
            // The null fallback keeps absent keys null instead of the empty string that optString
            // would otherwise give.
            result.message = obj.optString("message", null);
            JSONObject detail = obj.optJSONObject("detail");
            if (detail != null) {
                ConnectionInfo info = new ConnectionInfo();
                // Missing booleans read as false, and missing times (below) read as 0.
                info.connected = detail.optBoolean("connected");
                info.sceneId = detail.optString("sceneId", null);
                info.sceneName = detail.optString("sceneName", null);
                info.carrierName = detail.optString("carrierName", null);
                info.baseUrl = detail.optString("baseUrl", null);
                info.provinceName = detail.optString("provinceName", null);
                info.cityName = detail.optString("cityName", null);
                info.provinceTime = detail.optLong("provinceTime");
                info.cityTime = detail.optLong("cityTime");
                info.pageUrl = detail.optString("pageUrl", null);
                info.logoUrl = detail.optString("logoUrl", null);
                // services keeps the reply's own JSONArray, which buildDetailJsonArray passes on
                // unchanged.
                info.services = detail.optJSONArray("services");
                // sceneIds stays null when the key is absent, and becomes an empty list for an
                // empty array.
                JSONArray ids = detail.optJSONArray("sceneIds");
                if (ids != null) {
                    info.sceneIds = new ArrayList<String>();
                    for (int i = 0; i < ids.length(); i++) {
                        info.sceneIds.add(ids.optString(i));
                    }
                }
                JSONArray pois = detail.optJSONArray("poiList");
                if (pois != null) {
                    // Only the count of places is kept: each entry becomes an empty PoiItem, so a
                    // three-entry poiList gives three placeholders.
                    info.poiList = new ArrayList<PoiItem>();
                    for (int i = 0; i < pois.length(); i++) {
                        info.poiList.add(new PoiItem());
                    }
                }
                // detail is set only once the whole detail object has been read. A parse error
                // part-way through leaves detail null, with code and message already filled.
                result.detail = info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /** The scene for the listener: one object, under the same keys as the reply's detail. */
    public static JSONArray buildDetailJsonArray(ConnectionInfo info) {
        // Null string fields are left out, because org.json's put drops a key whose value is null.
        // needsUpdate is not read by parseReportResult, so it carries whatever the caller set.
        JSONArray array = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            obj.put("sceneId", info.sceneId);
            obj.put("sceneName", info.sceneName);
            obj.put("carrierName", info.carrierName);
            obj.put("baseUrl", info.baseUrl);
            obj.put("connected", info.connected);
            obj.put("needsUpdate", info.needsUpdate);
            obj.put("pageUrl", info.pageUrl);
            obj.put("logoUrl", info.logoUrl);
            obj.put("services", info.services == null ? new JSONArray() : info.services);
            // the Wi-Fi row: the scene's free Wi-Fi is connectable
            obj.put("showWifi", info.connected);
            // A null sceneIds list is sent as an empty array, so the key is present in every
            // object built here.
            obj.put("sceneIds", new JSONArray(info.sceneIds == null ? new ArrayList<String>() : info.sceneIds));
            array.put(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }
}
