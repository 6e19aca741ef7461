/*
 * Static helpers for portal logins, each a thin call into the inherited exchange with GET or a
 * given method. The two probes pass response markers, and submit passes none. They differ in
 * whether headers are sent and whether redirects are followed.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.config.Keys;

import java.io.IOException;
import java.util.HashMap;

/**
 * Base of the portal logins that probe and submit with their own user agent and headers.
 */
public class PortalClient extends LoginManager {

	public interface Authenticator extends LoginManager.CarrierAuthenticator {
	}

	protected PortalClient() {
	}

	public static HttpResult probeWithHeaders(String url, String userAgent, HashMap<String, String> headers,
			byte[][] markers) throws IOException {
		// Redirects are never followed here, and the byte-array markers are turned into strings by
		// toStrings before exchange gets them.
		return exchange(url, Keys.METHOD_GET, null, userAgent, headers, false, toStrings(markers));
	}

	public static HttpResult probe(String url, String userAgent, String[] markers, boolean followRedirect)
			throws IOException {
		// No extra headers are sent; only the user agent and the caller's redirect choice reach
		// exchange.
		return exchange(url, Keys.METHOD_GET, null, userAgent, null, followRedirect, markers);
	}

	public static HttpResult submit(String url, String method, String body, String userAgent,
			HashMap<String, String> headers, boolean followRedirect) throws IOException {
		// Markers are null here, unlike both probes.
		return exchange(url, method, body, userAgent, headers, followRedirect, null);
	}
}
