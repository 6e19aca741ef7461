/*
 * Carries a failed scene request's message, report and AP list from AuthChecker.handleNetworkError
 * into the probe result. With network, the report goes to reportFailure, serverHost is reset, the
 * scene is requested again with the same APs and the recheck is armed. Without network, the report
 * goes to handleNetError, the same destination as handleNetworkError's override-host branch.
 */
package com.lorleza.geek.upload;

import com.lorleza.geek.config.SdkConfig;
import com.lorleza.geek.http.NetworkProbe;
import com.lorleza.geek.model.LocationReport;

import java.util.List;

/**
 * 连通性检测结果<br>
 * 失败:丢弃记录 <br>
 * 成功:保存记录 -> 恢复服务地址 -> 请求场景 -> 重新安排检测<br>
 * 
 */
final class LocationRecordCallback implements NetworkProbe.ResultCallback {

	final AuthChecker manager;
	/**
	 * handleNetworkError fills this with the error message.
	 */
	final String ssid;
	final LocationReport report;
	final List aps;

	LocationRecordCallback(AuthChecker manager, String ssid,
			LocationReport report, List aps) {
		this.manager = manager;
		this.ssid = ssid;
		this.report = report;
		this.aps = aps;
	}

	@Override
	public void onResult(boolean hasNetwork) {
		if (hasNetwork) {
			// The report is handed over before the host reset and the new scene request.
			ShopSceneDetector.getInstance().reportFailure(ssid, report);
			SdkConfig.resetServerHost();
			ShopSceneDetector.getInstance().requestScene(aps);
			manager.scheduleRecheck();
		} else {
			ShopSceneDetector.getInstance().handleNetError(ssid, report);
		}

	}

}
