/*
 * Builds a version-check request holding the app's version code, and parses the reply into a
 * VersionResponse with code, msg and an optional VersionInfo. Absent fields read as 0, 0L or empty
 * strings through the opt getters. Malformed JSON is logged, and the response keeps its default
 * values.
 */
package com.lorleza.geek.app.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionJson {

    /** version */
    public final static class VersionInfo {
        public int id;
        public int version;
        public String date;
        public String logs;
        public int enable;
        public String name;
        public long size;
        public String url;
    }

    public final static class VersionResponse {
        public int code;
        public String msg;
        public VersionInfo data;
    }

    public static String buildRequest(int versionCode) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("version", versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String request = jObj.toString();
        return request;
    }

    public static VersionResponse parseVersion(String json) {
        VersionResponse response = new VersionResponse();
        try {
            JSONObject jObj = new JSONObject(json);
            // A missing code reads as 0, the same as an explicit 0, so the two cases cannot be
            // told apart.
            int code = jObj.optInt("code");
            response.code = code;
            String msg = jObj.optString("msg");
            response.msg  = msg;
            JSONObject jData = jObj.optJSONObject("data");
            // data stays null when the reply has no data object, so callers must check it before
            // reading release details.
            if(jData != null) {
                VersionInfo versionInfo = new VersionInfo();
                versionInfo.id          = jData.optInt("");
                versionInfo.version     = jData.optInt("version");
                versionInfo.date        = jData.optString("date");
                versionInfo.logs        = jData.optString("logs");
                // enable is read as an int, so a boolean true in the reply gives 0 rather than 1.
                versionInfo.enable      = jData.optInt("enable");
                versionInfo.name        = jData.optString("name");
                // optLong keeps values above the int range, such as 3000000000.
                versionInfo.size        = jData.optLong("size");
                versionInfo.url         = jData.optString("url");
                response.data = versionInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

}
