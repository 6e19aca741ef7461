/*
 * Singleton that decides when to start WiFi detection for a list of scene SSIDs and reports
 * progress as numeric codes wrapped in JSON. Session, message and lifecycle events update the
 * flags: enabled comes from ConnectionInfo, paused from lifecycle events, and connecting and
 * autoConnect from connection events. Detection itself runs on TaskExecutor through
 * WifiConnector.startDetection, and its results come back through WeakResultListener, which maps
 * them onto reportResult. onStart clears ssids and enabled, so the list must be supplied after it.
 * Most handlers do nothing while ssids is null or empty or enabled is false.
 */
package com.lorleza.geek.upload;

import android.content.Context;

import com.lorleza.geek.scene.ResourceIds;
import com.lorleza.geek.callback.LifecycleListener;
import com.lorleza.geek.callback.MessageListener;
import com.lorleza.geek.callback.SessionListener;
import com.lorleza.geek.config.ReportKeys;
import com.lorleza.geek.model.ConnectionInfo;
import com.lorleza.geek.wifi.JsonUtils;
import com.lorleza.geek.wifi.Logger;
import com.lorleza.geek.wifi.WifiConnector;
import com.lorleza.lib.task.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * 连接管理器：根据场景SSID名单触发WiFi检测连接，并通过回调上报连接状态码
 */
public class ConnectManager implements SessionListener, MessageListener,
		LifecycleListener {

	/**
	 * Receives each status as a JSON object carrying the code under ReportKeys.CODE.
	 */
	public interface ResultCallback {
		public void onResult(JSONObject json);
	}

	private volatile static ConnectManager instance = null;

	private ConnectManager() {
	}

	public static ConnectManager getInstance() {
		if (instance == null)
			synchronized (ConnectManager.class) {
				if (instance == null)
					instance = new ConnectManager();
			}
		return instance;
	}

	/**
	 * Set true on a matching SSID or result 1. Cleared on pause, on a non-matching SSID, in
	 * onFinish and by ResetTask.
	 */
	public boolean connecting; // 连接中
	/**
	 * Consumed by the first matching onText, and cleared by reportResult for every code except
	 * 4005.
	 */
	public boolean autoConnect; // 是否自动连接
	public ResultCallback callback; // 连接状态回调
	public List<String> ssids; // 连接名单

	private boolean paused; // 是否页面处于暂停
	private boolean enabled; // 连接可用

	/**
	 * The listener reaches this manager only through a weak reference, so holding the listener
	 * does not keep the manager reachable.
	 */
	WifiConnector.ReportCallback resultListener = new WeakResultListener(this); // 连接报告结果回调

	/**
	 * 连接前提条件：已设置场景SSID名单、连接可用
	 * 
	 * @return true/false
	 */
	public final boolean isReady() {
		// Same condition that guards onText, resumeConnect and pauseConnect.
		return ssids != null && ssids.size() > 0 && enabled;
	}

	/**
	 * 报告连接WIFI状态
	 * 
	 * @param code
	 */
	public final void reportCode(int code) {
		// With no callback set, the code is dropped, not queued.
		if (callback != null) {
			JSONObject json = JsonUtils.create(ReportKeys.CODE, code);
			callback.onResult(json);
		}
	}

	/**
	 * 连接并报告状态
	 * 
	 * @param delay
	 *            延迟执行
	 * @param resultCode
	 *            响应码
	 */
	private void reportResult(long delay, int resultCode) {
		// The delay comes before any flag change and before the report; for example, 4002 waits
		// 500 ms.
		if (delay > 0) {
			JsonUtils.delay(delay); // 延迟多长时间，单位：毫秒
		}
		if (resultCode == 1) {
			connecting = true; // 正在连接
		}
		// 4005 is the only code that leaves autoConnect set, so a pending automatic attempt
		// survives it.
		if (resultCode != 4005) {
			autoConnect = false; // 自动连接
		}
		reportCode(resultCode); // 报告连接状态
	}

	/**
	 * 以弱引用持有管理器，接收连接结果
	 */
	private static final class WeakResultListener implements
			WifiConnector.ReportCallback {

		WeakReference<ConnectManager> ref;

		public WeakResultListener(ConnectManager manager) {
			this.ref = new WeakReference<ConnectManager>(manager);
		}

		/**
		 * 根据结果码(部分结果码先延迟)上报连接状态，无结果时按失败处理
		 */
		@Override
		public void onReport(JSONObject json) {
			// If the manager has been collected, the report is dropped.
			ConnectManager manager = ref.get();
			if (manager == null)
				return;
			if (json != null) {
				int Code = json.optInt(ReportKeys.CODE);
				if (InitManager.getInstance().debugEnabled) {
					Logger.log("CONNECT RESULT: " + Code);
				}
				// Codes other than 1, 4002, 4004, 4005 and 4013 collapse to 2; for example, a 4010
				// arriving here is reported as 2.
				if (Code == 1) {
					manager.reportResult(0, 1);
				} else if (Code == 4002) {
					// delay 500毫秒
					manager.reportResult(500, Code);
				} else if (Code == 4005) {
					manager.reportResult(0, Code);
				} else if (Code == 4004) {
					// delay 1000 毫秒
					manager.reportResult(1000, Code);
				} else if (Code == 4013) {
					manager.reportResult(0, Code);
				} else {
					manager.reportResult(0, 2);
				}
			} else {
				// A missing report counts as failure code 2.
				manager.reportResult(0, 2);
				if (InitManager.getInstance().debugEnabled) {
					Context ctx = InitManager.getInstance().context;
					if (ctx != null) {
						String msg = ctx.getString(
								ResourceIds.Strings.geek_sdk_log_json_is_null);
						Logger.log(msg);
					}
				}
			}
		}

	}

	@Override
	public void onText(String ssid) {
		if (ssids != null && ssids.size() > 0
				&& ssid != null && this.enabled) {
			/**
			 * 判断WIFI名称归属于SSID名单，置位"正在连接"
			 */
			if (ssids.contains(ssid)) {
				// 4010 is reported synchronously, before detection is queued on the executor.
				connecting = true;
				reportCode(4010);
				final String Ssid = ssid;
				// autoConnect is captured before it is cleared, so the background task gets the
				// value at match time while later SSID events run without auto.
				final boolean Auto = autoConnect;
				if (autoConnect)
					autoConnect = false;

				TaskExecutor.getInstance().execute(new Runnable() {
					public void run() {
						WifiConnector.getInstance().startDetection(Ssid, Auto);
					}
				});
			} else {
				connecting = false;
				reportCode(4011);
			}
			// 首次时启动连接超时任务
			if (!WifiConnector.getInstance().busy) {
				WifiConnector connector = WifiConnector.getInstance();
				if (InitManager.getInstance().getFourthHandler() != null) {
					InitManager.getInstance().getFourthHandler()
							.removeCallbacks(connector.reconnectTask);
					InitManager.getInstance().getFourthHandler()
							.postDelayed(connector.reconnectTask, 120000L);
				}
				WifiConnector.getInstance().busy = true;
			}
		}
		// 调度上传任务
		UploadManager.getInstance();
		UploadManager.schedule();
		LogUploader.getInstance();
		LogUploader.schedule();
	}

	@Override
	public void onFinish() {
		if (ssids != null && ssids.size() > 0) {
			// 4011 is reported only when no automatic attempt is pending, connecting is enabled
			// and the page is not paused.
			if (!autoConnect && enabled && !paused) {
				connecting = false;
				reportCode(4011);
			}
		}
	}

	@Override
	public void onCreate() {
		// onCreate and onResume share resumeConnect; onDestroy and onPause share pauseConnect.
		resumeConnect(); // 生命同期
	}

	@Override
	public void onDestroy() {
		pauseConnect(); // 生命同期
	}

	@Override
	public void onPause() {
		pauseConnect(); // 生命同期
	}

	@Override
	public void onResume() {
		resumeConnect(); // 生命同期
	}

	/**
	 * 恢复连接：清除暂停标志并上报状态
	 */
	private void resumeConnect() {
		if (ssids != null && ssids.size() > 0 && enabled) {
			paused = false;
			// 4001 is sent when an automatic attempt is pending and 4012 otherwise. autoConnect is
			// left unchanged here.
			if (autoConnect) {
				reportCode(4001);// 触发自动连接
			} else {
				reportCode(4012);// 恢复线程
			}
		}
	}

	/**
	 * 暂停连接：置位暂停标志并上报状态
	 */
	private void pauseConnect() {
		if (ssids != null && ssids.size() > 0 && enabled) {
			// Pausing reports 4013, the same code WeakResultListener passes through unchanged.
			connecting = false;
			paused = true;
			reportCode(4013);// 暂停线程
		}
	}

	/**
	 * 根据连接信息更新可用状态，当前WIFI在名单内时开始检测
	 */
	@Override
	public void onMessage(final ConnectionInfo json) {
		if (json != null) {
			// enabled follows json.connected on every message, even when no SSID list is set.
			if (json != null ? json.connected : false) {
				this.enabled = true; // 连接可用(正常)
			} else {
				this.enabled = false; // 连接可用(异常)
			}
			if (ssids != null && ssids.size() > 0) {
				// 查询当前ssid
				String ssid = WifiController.getInstance().getCurrentSsid();
				if (ssids.contains(ssid) && this.enabled) {
					connecting = true;
					// Unlike onText, this path goes through reportResult, which also clears
					// autoConnect, and detection always starts with auto false.
					reportResult(0, 4010);
					final String Ssid = ssid;
					TaskExecutor.getInstance().execute(new Runnable() {
						public void run() {
							try {
								WifiConnector.getInstance()
										.startDetection(Ssid, false);
							} catch (Exception e) {
								// Exceptions from detection are caught and printed here; onText's
								// task has no such catch.
								e.printStackTrace();
							}
						}
					});
				} else {
					connecting = false;
				}
			}
		}
	}

	/**
	 * 查询名单中是否有可连接的免费WiFi，结果交给listener
	 */
	public final void startWifiPoll(List<String> ssidList, WifiConnector.JsonResultListener listener) {
		// The query runs on TaskExecutor, and FreeWifiTask calls the listener from that task.
		TaskExecutor.getInstance().execute(new FreeWifiTask(this, ssidList, listener));
	}

	@Override
	public void onStart() {
		this.ssids = null; // 连接名单置空
		this.enabled = false; // 默认连接不可用
	}

}
