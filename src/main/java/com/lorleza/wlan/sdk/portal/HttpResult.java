package com.lorleza.wlan.sdk.portal;

/**
 * One portal exchange: the status, body and redirect, and whether it did what the caller asked
 * (for a probe: a portal stands in the way).
 */
public class HttpResult {
	public boolean success;
	public boolean redirected;
	public String redirectUrl;
	public int statusCode;
	public String body = "";
}
