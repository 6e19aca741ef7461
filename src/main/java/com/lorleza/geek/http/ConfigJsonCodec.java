/*
 * Builds the white-list request and reads its reply into a ConfigResult, keeping default values
 * for anything the reply lacks.
 */
package com.lorleza.geek.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The white-list request (an empty object) and its reply {code, hosts: [ssid…], token}.
 */
public final class ConfigJsonCodec {

    public static final class ConfigResult {
        /**
         * -1 also marks a reply that is not JSON or has no code.
         */
        public int code = -1;
        /**
         * null when the reply has no hosts array, and an empty list when the array is empty.
         */
        public List<String> hosts;
        public String token;
    }

    public static String buildEmptyJson() {
        return new JSONObject().toString();
    }

    public static ConfigResult parseConfigResult(String json) {
        ConfigResult result = new ConfigResult();
        try {
            JSONObject obj = new JSONObject(json);
            result.code = obj.optInt("code", -1);
            // The null fallback leaves token null when the key is absent.
            result.token = obj.optString("token", null);
            JSONArray hosts = obj.optJSONArray("hosts");
            if (hosts != null) {
                result.hosts = new ArrayList<String>();
                for (int i = 0; i < hosts.length(); i++) {
                    result.hosts.add(hosts.optString(i));
                }
            }
        } catch (Exception e) {
            // Any parse failure keeps the defaults. For example, {"code":0,"hosts":["a","b"]}
            // gives code 0, hosts [a, b] and token null.
            e.printStackTrace();
        }
        return result;
    }
}
