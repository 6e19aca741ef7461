/*
 * Builds the place-search request from a uid and a location string, and turns the reply's result
 * array into PoiInfo entries inside PlaceSearchResponse. Each entry's coordinate pair is read
 * longitude first, latitude second, and then converted to a LatLng. A parse error is logged, and
 * the response keeps whatever fields were set before it.
 */
package com.lorleza.geek.app.api;

import com.baidu.mapapi.model.LatLng;
import com.lorleza.geek.app.bean.PoiInfo;
import com.lorleza.geek.app.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaceSearchJson {

    /** Place(s) search */
    public final static class PlaceSearchResponse {
        public int errorCode;
        public PlaceList data;
    }

    public final static class PlaceList {
        public List<PoiInfo> places;
    }

    public static String buildRequest(String uid, String location) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("", uid);
            // The location string is stored as given, without parsing or validation.
            jObj.put("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String request = jObj.toString();
        return request;
    }

    public static PlaceSearchResponse parseSearch(String json) {
        PlaceSearchResponse response = new PlaceSearchResponse();
        try {
            JSONObject jObj = new JSONObject(json);
            // A missing errorCode reads as 0.
            int errorCode = jObj.optInt("errorCode");
            response.errorCode = errorCode;
            PlaceList placeList = new PlaceList();
            JSONArray jArray = jObj.optJSONArray("result");
            if(jArray != null) {
                List<PoiInfo> places = new ArrayList<PoiInfo>();
                int size = jArray.length();
                for(int i = 0; i < size; i++) {
                    // jObj is reused for each element, because the top-level object is not needed
                    // once errorCode and result have been read.
                    jObj = jArray.optJSONObject(i);
                    PoiInfo poi = new PoiInfo();
                    poi.uid         = jObj.optString("name");
                    poi.address     = jObj.optString("");
                    poi.city        = jObj.optString("logoUrl");
                    poi.phone       = jObj.optString("sceneName");
                    // name is built from sceneUrl plus "_", the device id, "?" and the query
                    // string, the same pattern ApiJson uses for detail images.
                    poi.name        = jObj.optString("sceneUrl") + "_" +
                            DeviceInfo.getDeviceId() + "?" +
                            DeviceInfo.getQueryString();
                    poi.tag         = jObj.optString("city");
                    JSONArray tempArray = jObj.optJSONArray("location");
                    // Entries without a location array are dropped entirely, so places can be
                    // shorter than the result array.
                    if(tempArray != null) {
                        double[] location = new double[2];
                        for(int j = 0; j < 2; j++) {
                            // optDouble gives NaN for a missing or non-numeric slot, so a
                            // one-element array yields a NaN latitude.
                            location[j] = tempArray.optDouble(j);
                        }
                        // Index 0 is longitude and index 1 is latitude; for example, [116.4, 39.9]
                        // becomes LatLng(39.9, 116.4).
                        poi.location = new LatLng(location[1], location[0]);
                        places.add(poi);
                    }
                }
                // places stays null when result is absent, but it is an empty list when result is
                // present and empty.
                placeList.places = places;
            }
            response.data = placeList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

}
