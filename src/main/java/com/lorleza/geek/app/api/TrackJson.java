/*
 * Builds the track request from four corner points and a level, and parses the reply's result
 * array into PoiInfo entries inside TrackResponse. Each point is sent as a "longitude,latitude"
 * string. Each returned location array is read back in the same longitude-first order. Parse
 * failures are logged rather than thrown.
 */
package com.lorleza.geek.app.api;

import com.baidu.mapapi.model.LatLng;
import com.lorleza.geek.app.bean.PoiInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrackJson {

    public static final class TrackResponse {
        public int errorCode;
        public TrackList data;
    }

    public final static class TrackList {
        public List<PoiInfo> tracks;
    }

    public static String buildRequest(LatLng[] points, int level) {
        String request = "";
        // A level of 0 or less produces an empty string instead of JSON, so callers must check for
        // it before sending.
        if(level > 0) {
            JSONObject jObj = new JSONObject();
            try {
                JSONArray jArray = new JSONArray();
                // Only points[0] to points[3] are read: a shorter array throws
                // ArrayIndexOutOfBoundsException, and extra points are ignored.
                for (int i = 0; i < 4; i++) {
                    // For example, longitude 116.4 and latitude 39.9 become "116.4,39.9".
                    String s = points[i].longitude + "," + points[i].latitude;
                    jArray.put(s);
                }
                jObj.put("locations", jArray);
                jObj.put("level", level);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request = jObj.toString();
        }
        return request;
    }

    public static TrackResponse parseTrack(String json) {
        TrackResponse response = new TrackResponse();
        try {
            JSONObject jObj = new JSONObject(json);
            int errorCode = jObj.optInt("errorCode");
            response.errorCode = errorCode;
            TrackList trackList = new TrackList();
            JSONArray jArray = jObj.optJSONArray("result");
            if(jArray != null) {
                List<PoiInfo> tracks = new ArrayList<PoiInfo>();
                int size = jArray.length();
                for(int i = 0; i < size; i++) {
                    jObj = jArray.optJSONObject(i);
                    PoiInfo poi = new PoiInfo();
                    // Only address, city and location are set here; the other PoiInfo fields keep
                    // their defaults.
                    poi.address = jObj.optString("");
                    poi.city    = jObj.optString("logoUrl");
                    JSONArray tempArray = jObj.optJSONArray("location");
                    // Entries without a location array are skipped, so tracks may be shorter than
                    // result.
                    if(tempArray != null) {
                        double[] location = new double[2];
                        for(int j = 0; j < 2; j++) {
                            location[j] = tempArray.optDouble(j);
                        }
                        // Index 1 becomes latitude and index 0 becomes longitude, which mirrors
                        // the request format.
                        poi.location = new LatLng(location[1], location[0]);
                        tracks.add(poi);
                    }
                }
                // tracks stays null when result is missing.
                trackList.tracks = tracks;
            }
            response.data = trackList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

}
