/*
 * Builds the JSON body for a detail lookup by one uid and parses the detail reply into nested
 * DetailResponse, DetailData and DetailInfo holders. Reply field names come from static keys
 * decoded once by ByteStringDecoder, while sceneUrl, city and services use literal names. Missing
 * keys become empty strings or 0 through the opt getters. Malformed JSON is logged rather than
 * thrown, and the caller gets a response with default fields.
 */
package com.lorleza.geek.app.api;

import com.lorleza.geek.app.util.DeviceInfo;
import com.lorleza.lib.util.ByteStringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiJson {

    /**
     * These keys are decoded once when the class is first loaded and are then shared by every
     * parseDetail call.
     */
    public static final String errorCodeKey  = ByteStringDecoder.decode(new byte[]{});
    public static final String dataKey       = ByteStringDecoder.decode(new byte[]{});

    public static final String titleKey      = ByteStringDecoder.decode(new byte[]{});
    public static final String addressKey    = ByteStringDecoder.decode(new byte[]{});
    public static final String phoneKey      = ByteStringDecoder.decode(new byte[]{});
    public static final String categoryKey   = ByteStringDecoder.decode(new byte[]{});
    public static final String urlKey        = ByteStringDecoder.decode(new byte[]{});
    public static final String hoursKey      = ByteStringDecoder.decode(new byte[]{});
    public static final String imageKey      = ByteStringDecoder.decode(new byte[]{});
    public static final String ratingKey     = ByteStringDecoder.decode(new byte[]{});
    public static final String extraKey      = ByteStringDecoder.decode(new byte[]{});

    /**
     * Returns a one-entry object carrying uid; if put fails, the error is only logged and the
     * object is serialized anyway.
     */
    public static String buildRequest(String uid) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String request = jObj.toString();
        return request;
    }

    /** detail */
    public final static class DetailResponse {
        /**
         * This is 0 when the reply lacks the error-code key or when the JSON fails to parse.
         */
        public int errorCode;
        /**
         * This is null only when the top-level JSON fails to parse; otherwise it is set, although
         * its info may be null.
         */
        public DetailData data;
    }

    public final static class DetailData {
        public DetailInfo info;
    }

    public final static class DetailInfo {
        public String title;
        public String address;
        public String phone;
        public String category;
        public String url;
        public String hours;
        public String image;
        public String rating;
        public String extra;
        public String sceneUrl;
        public String city;
        public String services;
    }

    public static DetailResponse parseDetail(String json) {
        DetailResponse response = new DetailResponse();
        try {
            JSONObject jObj = new JSONObject(json);
            int errorCode = jObj.optInt(ApiJson.errorCodeKey);
            response.errorCode = errorCode;
            DetailData detailData = new DetailData();
            JSONObject dataObj = jObj.optJSONObject(ApiJson.dataKey);
            // Without a data object, info stays null while data itself is still set, so callers
            // must check info.
            if(dataObj != null) {
                DetailInfo detail = new DetailInfo();
                detail.title    = dataObj.optString(titleKey);
                detail.address  = dataObj.optString(addressKey);
                detail.phone    = dataObj.optString(phoneKey);
                detail.category = dataObj.optString(categoryKey);
                detail.url      = dataObj.optString(urlKey);
                detail.hours    = dataObj.optString(hoursKey);
                // The image value gets an underscore, the device id, a question mark and the query
                // string appended. For example, "a.jpg" with id "d1" and query "x=1" gives
                // "a.jpg_d1?x=1", and an absent image key still yields "_d1?x=1".
                detail.image    = dataObj.optString(imageKey) + "_" +
                        DeviceInfo.getDeviceId() + "?" + DeviceInfo.getQueryString();
                detail.rating   = dataObj.optString(ratingKey);
                detail.extra    = dataObj.optString(extraKey);
                // These three fields use literal key names rather than the decoded keys.
                detail.sceneUrl = dataObj.optString("sceneUrl");
                detail.city     = dataObj.optString("city");
                detail.services = dataObj.optString("services");
                detailData.info = detail;
            }
            response.data = detailData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

}
