package com.lorleza.lib.util;

/**
 * The one setting that points the app's server URLs at another server (README: the stand-in server
 * on this machine). Unset, every URL stands as the code builds it.
 */
public final class ServerUrl {
    /** System property holding the replacement scheme and host, e.g. http://127.0.0.1:8080 */
    public static final String PROPERTY = "lorleza.server";

    /** Replaces scheme and host (and port) of the url, also where the host is empty or hidden. */
    public static String resolve(String url) {
        String server = System.getProperty(PROPERTY, "");
        if (server.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        String rest = url;
        if (scheme >= 0) {
            int path = url.indexOf('/', scheme + 3);
            rest = path < 0 ? "" : url.substring(path);
        }
        if (!rest.isEmpty() && !rest.startsWith("/")) {
            rest = "/" + rest;
        }
        return server + rest;
    }
}
