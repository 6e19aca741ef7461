/*
 * Holds one scene visit for upload, grouped into device times, network request details and carrier
 * answers. UploadManager serializes it by reflection.
 */
package com.lorleza.geek.model;

import org.json.JSONArray;

/**
 * The record of one scene visit that UploadManager sends: times, the scene request and its answer.
 */
public class LocationReport {
    /**
     * The three groups are final and created with the report, so serializing never meets a null
     * group. Their fields are only strings and booleans, the kinds UploadManager.toJson writes; a
     * field of any other type would be silently left out of the upload.
     */
    public final Device device = new Device();
    public final Network network = new Network();
    public final Carrier carrier = new Carrier();
    public JSONArray wifiList;
    public String reportId;
    public String sessionId;

    public static class Device {
        public String startTime;
        public String lastScanTime;
        public String reportTime;
        public String completeTime;
        public String finishTime;
    }

    public static class Network {
        public String pingUrl;
        public String requestUrl;
        public String statusCode;
        public String statusMessage;
        public String baseUrl;
        public boolean needsUpdate;
    }

    public static class Carrier {
        public String httpCode;
        public String message;
        public String province;
        public String provinceTime;
        public String city;
        public String cityTime;
        public String name;
        public String scene;
    }
}
