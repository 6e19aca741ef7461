/*
 * Singleton that builds service URLs from SdkConfig entries and runs a periodic connectivity
 * recheck. scheduleRecheck posts recheckTask on InitManager's first handler after ten minutes. The
 * task runs a NetworkProbe whose ConnectivityCallback posts to the verify URL, and
 * AuthHttpCallback then handles the reply. handleNetworkError sends a failed scene request either
 * straight to ShopSceneDetector or through a probe handled by LocationRecordCallback. The
 * scheduled flag is shared with those callbacks and is the only guard against posting the task
 * twice, so every path that wants a new timer must clear it first.
 */
package com.lorleza.geek.upload;

import android.text.TextUtils;

import com.lorleza.geek.config.ReportKeys;
import com.lorleza.geek.config.SdkConfig;
import com.lorleza.geek.http.NetworkProbe;
import com.lorleza.geek.model.ApRecord;
import com.lorleza.geek.model.LocationReport;

import java.util.List;

/**
 * 连通性检测：定时检测网络，并构建各服务地址
 * 
 */
public class AuthChecker {

	private volatile static AuthChecker instance = null;

	private AuthChecker() {
	}

	/**
	 * Double-checked locking: the volatile field makes the second, locked read see a fully
	 * constructed instance.
	 */
	public static AuthChecker getInstance() {
		if (instance == null)
			synchronized (AuthChecker.class) {
				if (instance == null)
					instance = new AuthChecker();
			}
		return instance;
	}

	/**
	 * Set to true only when the task is actually posted. Callbacks reset it to false before
	 * calling scheduleRecheck again; without that reset the guard would block every later post.
	 */
	boolean scheduled; // 是否已安排检测
	/**
	 * AuthHttpCallback copies this into SdkConfig.serverHost when the verify request returns the
	 * success marker.
	 */
	public String loginUrl; // 检测成功后使用的服务地址

	/**
	 * 构建URL：已含协议时仅替换占位符，否则拼接服务地址
	 */
	public static String buildAuthUrl() {
		// Returns null when pingHost is null. When it is prefixed, serverHost and the path are
		// joined as stored, with no separator added.
		String u = null;
		String path = SdkConfig.pingHost;
		if (path != null) {
			if (path.contains(ReportKeys.SCHEME)) {
				u = path.replace(ReportKeys.HOST_TOKEN,
						ReportKeys.HOST_VALUE);
			} else {
				String host = SdkConfig.serverHost;
				path = path.replace(ReportKeys.HOST_TOKEN,
						ReportKeys.HOST_VALUE);
				u = host + path;
			}
		}
		return u;
	}

	/**
	 * Same rule as buildAuthUrl, but reading cdnHost.
	 */
	public static String buildPingUrl() {
		String u = null;
		String path = SdkConfig.cdnHost;
		if (path != null) {
			if (path.contains(ReportKeys.SCHEME)) {
				u = path.replace(ReportKeys.HOST_TOKEN,
						ReportKeys.HOST_VALUE);
			} else {
				String host = SdkConfig.serverHost;
				path = path.replace(ReportKeys.HOST_TOKEN,
						ReportKeys.HOST_VALUE);
				u = host + path;
			}
		}
		return u;
	}

	/**
	 * Same rule as buildAuthUrl, but reading fallbackHost.
	 */
	public static String buildConfigUrl() {
		String u = null;
		String path = SdkConfig.fallbackHost;
		if (path != null) {
			if (path.contains(ReportKeys.SCHEME)) {
				u = path.replace(ReportKeys.HOST_TOKEN,
						ReportKeys.HOST_VALUE);
			} else {
				String host = SdkConfig.serverHost;
				path = path.replace(ReportKeys.HOST_TOKEN,
						ReportKeys.HOST_VALUE);
				u = host + path;
			}
		}
		return u;
	}

	/**
	 * Same rule as buildAuthUrl, but reading logHost.
	 */
	public static String buildStatUrl() {
		String u = null;
		String path = SdkConfig.logHost;
		if (path != null) {
			if (path.contains(ReportKeys.SCHEME)) {
				u = path.replace(ReportKeys.HOST_TOKEN,
						ReportKeys.HOST_VALUE);
			} else {
				String host = SdkConfig.serverHost;
				path = path.replace(ReportKeys.HOST_TOKEN,
						ReportKeys.HOST_VALUE);
				u = host + path;
			}
		}
		return u;
	}

	/**
	 * 场景请求失败：备用地址失败时放弃记录，否则检测网络后决定
	 */
	public final void handleNetworkError(String url, List<ApRecord> aps, String message, LocationReport report) {
		// overrideHost is tested for emptiness first because every string contains the empty
		// string, so an empty value would match any URL.
		if (url != null && !TextUtils.isEmpty(SdkConfig.overrideHost) && url.contains(SdkConfig.overrideHost)) {
			ShopSceneDetector.getInstance().handleNetError(message, report);
		} else {
			// The error message goes into the callback's ssid slot, and the AP list is kept so the
			// scene can be requested again.
			new NetworkProbe().checkConnectivity(new LocationRecordCallback(this, message, report, aps));
		}
	}

	/**
	 * 10分钟后重新执行连通性检测(未安排时)
	 * 
	 */
	public final void scheduleRecheck() {
		// With no first handler nothing is posted and scheduled stays false, so a later call can
		// try again.
		if (!scheduled) {
			if (InitManager.getInstance().getFirstHandler() != null) {
				scheduled = true;
				// 1000 * 60 * 10 = 600000 ms, which is ten minutes.
				InitManager.getInstance().getFirstHandler()
						.postDelayed(recheckTask, 1000 * 60 * 10);
			}
		}
	}

	/**
	 * 连通性检测任务：设置结果回调并开始检测
	 */
	public Runnable recheckTask = new Runnable() {
		// Each run uses a fresh probe and callback. scheduled stays true until one of the
		// callbacks clears it.
		public void run() {
			NetworkProbe probe = new NetworkProbe();
			ConnectivityCallback callback = new ConnectivityCallback(
					AuthChecker.this);
			probe.checkConnectivity(callback);
		}
	};

}
