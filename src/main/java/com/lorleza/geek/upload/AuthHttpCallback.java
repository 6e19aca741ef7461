/*
 * Handles the verify-request reply for AuthChecker. When the body equals the success marker, it
 * switches SdkConfig.serverHost to the checker's loginUrl. Both outcomes clear scheduled, and an
 * error also re-arms the ten-minute check.
 */
package com.lorleza.geek.upload;

import com.lorleza.geek.config.ReportKeys;
import com.lorleza.geek.config.SdkConfig;
import com.lorleza.geek.http.RequestListeners;

final class AuthHttpCallback implements RequestListeners.HttpCallback {

	final AuthChecker manager;

	AuthHttpCallback(AuthChecker manager) {
		this.manager = manager;
	}

	@Override
	public void onSuccess(String result) {
		if (result != null) {
			if (result.equals(ReportKeys.SUCCESS)) {
				SdkConfig.serverHost = manager.loginUrl;
			}
		}
		// Clearing the flag lets a later scheduleRecheck post the task again.
		manager.scheduled = false;
	}

	@Override
	public void onError(Throwable error, int statusCode) {
		// The flag must be cleared before scheduleRecheck, whose guard would otherwise skip the
		// post.
		manager.scheduled = false;
		manager.scheduleRecheck();
	}
}
