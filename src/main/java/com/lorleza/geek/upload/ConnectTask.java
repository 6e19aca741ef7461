/*
 * Runnable that tries to log in to one access point from the manager's SSID list and reports
 * failures through WifiConnector.notifyStatus. It gathers available APs and sets aside those whose
 * BSSID is recorded in authenticatedNetworks under the same SSID. It calls removeConnected on the
 * main list, sorts both lists by signal level and appends the authenticated ones last. It then
 * makes up to three connectAp attempts and records the successful BSSID and SSID in
 * pendingRemovals. Status 4002 means no scene APs, 4013 means WiFi was switched off mid-loop, and
 * 2 means every attempt failed.
 */
package com.lorleza.geek.upload;

import android.content.Context;

import com.lorleza.geek.scene.ResourceIds;
import com.lorleza.geek.wifi.Logger;
import com.lorleza.geek.wifi.WifiConnector;
import com.lorleza.wlan.sdk.api.AccessPoint;
import com.lorleza.wlan.sdk.api.SdkApi;

import java.util.ArrayList;

/**
 * 扫描接入点 - 可用列表 排序
 * 
 * 1.过滤:场景SSID列表
 * 
 */
public final class ConnectTask implements Runnable {

	final ConnectManager manager;

	public ConnectTask(ConnectManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		String connectedBssid = null;

		final WifiConnector config = WifiConnector.getInstance();

		// 1.可用列表
		final ArrayList<AccessPoint> aps = WifiConnector.findAvailableAps(manager.ssids);

		if (aps != null && aps.size() > 0) {
			SdkApi.LoginResult result = SdkApi.LoginResult.Failed;

			// 2.获取授权 > 0
			if (aps != null && aps.size() > 0) {

				// 2.1.获取授权集合
				final ArrayList<AccessPoint> arrayAuthPoints = new ArrayList<AccessPoint>();
				{
					for (AccessPoint ap : aps) {
						if (ap != null) {
							String ssid = ap.ssid;
							String bssid = ap.bssid;
							if (ssid != null && bssid != null) {
								// An AP is kept only when authenticatedNetworks maps its BSSID to
								// exactly its own SSID; a BSSID stored under another SSID is
								// skipped.
								if (config.authenticatedNetworks != null) {
									// SSID匹配成功
									if (ssid.equals(config.authenticatedNetworks
											.get(bssid))) {
										arrayAuthPoints.add(ap);
									}
								}
							}
						}
					}
				}
				// 2.2.删除 已授权
				{
					if (config.authenticatedNetworks != null
							&& config.authenticatedNetworks.size() > 0) {
						WifiConnector.removeConnected(aps,
								config.authenticatedNetworks);
					}

					// 2.2.具备连接权限的接入点
					if (aps.size() > 1) { // 强度排序可用列表
						// Sorting runs only with two or more entries. The authenticated points are
						// appended after this sort, so they are tried last.
						config.sortByLevel(aps);
					}

					// 已授权AP排序
					int authCount = arrayAuthPoints.size();
					if (authCount > 0) {
						if (authCount > 1) {
							config.sortByLevel(arrayAuthPoints);
						}
						aps.addAll(arrayAuthPoints);
					}

					// The count is taken after appending, so the authenticated points are part of
					// the cycle.
					int apCount = aps.size(); // 流程入口：可授权连接的接入点

					if (InitManager.getInstance().debugEnabled) {
						Context ctx = InitManager.getInstance().context;
						if (ctx != null) {
							String msg = ctx
									.getString(ResourceIds.Strings.geek_sdk_log_connectable_ap_count);
							Logger.log(msg);
						}
					}

					/**
					 * 3.最多尝试连接3次，成功即停止<br>
					 */
					int j = 0;
					String connectedSsid = null;
					// With two candidates A and B, j runs 0, 1 and then wraps to 0, giving
					// attempts A, B, A. One candidate is tried three times, and with three or more
					// only the first three are tried.
					for (int i = 0; i < 3; i++) {
						if (apCount < 3 && j == apCount)// 接入点不足3个时从头循环
							j = 0;

						boolean isWifiOpen = WifiController.getInstance()
								.isWifiEnabled();
						if (isWifiOpen) {
							AccessPoint ap = aps.get(j);
							if (ap != null) {
								connectedSsid = ap.ssid;
								connectedBssid = ap.bssid;
								// suspended is true only for the duration of the connectAp call.
								config.suspended = true;
								result = WifiConnector.connectAp(ap);
								config.suspended = false;
								if (result == SdkApi.LoginResult.Success) {
									break;
								}
							}
							// j advances even when the entry is null, so a null AP still uses up
							// one of the three attempts.
							j++;
						} else {
							config.notifyStatus(4013);
							// WIFI被手机关闭
							if (InitManager.getInstance().debugEnabled) {
								Context ctx = InitManager.getInstance().context;
								if (ctx != null) {
									String msg = ctx
											.getString(ResourceIds.Strings.geek_sdk_log_wifi_closed_when_connect_wifi);
									Logger.log(msg);
								}
							}
							// WiFi switched off ends the task after 4013, without status 2 and
							// without recording anything.
							return;// 流程结束
						}
					}

					if (result == SdkApi.LoginResult.Success) {
						// 3.2.记录连接成功的接入点<BSSID,SSID>
						config.pendingRemovals.put(connectedBssid, connectedSsid);
					} else {
						// 4.通知：连接失败
						config.notifyStatus(2);
						if (InitManager.getInstance().debugEnabled) {
							Context ctx = InitManager.getInstance().context;
							if (ctx != null) {
								String msg = ctx
										.getString(ResourceIds.Strings.geek_sdk_log_connect_failed);
								Logger.log(msg);
							}
						}
					}
				}
			} else {
				// 无可连接WiFi
				config.notifyStatus(4004);
				if (InitManager.getInstance().debugEnabled) {
					Context ctx = InitManager.getInstance().context;
					if (ctx != null) {
						String msg = ctx
								.getString(ResourceIds.Strings.geek_sdk_log_no_connectable_wifi);
						Logger.log(msg);
					}
				}
			}
		} else {
			// 可用列表：无场景SSID
			config.notifyStatus(4002);
			if (InitManager.getInstance().debugEnabled) {
				Context ctx = InitManager.getInstance().context;
				if (ctx != null) {
					String msg = ctx
							.getString(ResourceIds.Strings.geek_sdk_log_wifi_callback_not_contains_scene_ssid);
					Logger.log(msg);
				}
			}
		}
	}

}
