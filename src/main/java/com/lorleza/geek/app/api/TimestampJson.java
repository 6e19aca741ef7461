/*
 * Builds a request that carries the current epoch time in milliseconds, and parses a reply whose
 * data field holds a JSON array of integer ids. The data value is read as a string and parsed
 * again. Because of that, both a real array and a string holding array text are accepted.
 */
package com.lorleza.geek.app.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TimestampJson {

    public final static class IdListResponse {
        public int errorCode;
        public List<Integer> ids;
    }

    public static String buildRequest() {
        JSONObject jObj = new JSONObject();
        try {
            long time = System.currentTimeMillis();
            jObj.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String request = jObj.toString();
        return request;
    }

    public static IdListResponse parseIds(String json) {
        IdListResponse response = new IdListResponse();
        try {
            JSONObject jObj = new JSONObject(json);
            int errorCode = jObj.optInt("errorCode");
            response.errorCode = errorCode;
            String data = jObj.optString("data");
            // When data is absent, optString gives an empty string and the JSONArray constructor
            // throws. In that case ids stays null while errorCode is kept.
            if(data != null) {
                JSONArray jArray = new JSONArray(data);
                List<Integer> ids = new ArrayList<Integer>();
                for(int i = 0; i < jArray.length(); i++) {
                    // Non-numeric entries become 0 instead of being skipped; for example,
                    // [3,"x",5] gives [3,0,5].
                    int id = jArray.optInt(i);
                    ids.add(Integer.valueOf(id));
                }
                response.ids = ids;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

}
