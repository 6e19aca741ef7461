/*
 * Builds and reposts a custom status-bar notification for the current scene, showing its title,
 * logo, up to four service shortcuts and an optional Wi-Fi status row. AppContext's router
 * registers this singleton, which then receives scene data through onSuccess, failures through
 * onFailure and numeric Wi-Fi states through onIndexChanged. onSuccess fills the shared
 * NotificationData and StyleConfig. updateWifiStatus and the icon callbacks later edit them and
 * repost through NotificationPoster, each repost building a new NotificationBuilder from both.
 * Click handlers set in the constructor open the main or service web view, or run a scene check
 * from the Wi-Fi row. sceneActive and enabled gate onSuccess and Wi-Fi updates, and dismissed
 * blocks Wi-Fi updates only.
 */
package com.lorleza.geek.ui.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.lorleza.geek.scene.SceneChecker;
import com.lorleza.geek.ui.sdk.BitmapLoader;
import com.lorleza.geek.ui.sdk.Resources2;
import com.lorleza.geek.ui.sdk.constant.SdkConstants;
import com.lorleza.geek.ui.sdk.callback.BitmapCallback;
import com.lorleza.geek.ui.sdk.callback.IndexListener;
import com.lorleza.geek.ui.sdk.callback.ResponseCallback;
import com.lorleza.geek.ui.sdk.util.UiUtils;
import com.lorleza.lib.constants.EncodedConstants;
import com.lorleza.lib.task.TaskExecutor;
import com.lorleza.lib.util.MiscUtils;
import com.lorleza.lib.notification.core.NotificationBuilder;
import com.lorleza.lib.notification.core.NotificationData;
import com.lorleza.lib.notification.core.NotificationPoster;
import com.lorleza.lib.notification.core.StyleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationController implements IndexListener, ResponseCallback{
	/**
	 * Parallel arrays: index i gives the row layout, icon view and name view of service slot i.
	 * The last slot is the more row, and limitServiceCount keeps indexes below 4.
	 */
	private static final int[] layoutIds = {Resources2.SdkViewIds.ll_service1, Resources2.SdkViewIds.ll_service2, Resources2.SdkViewIds.ll_service3, Resources2.SdkViewIds.ll_more};
	private static final int[] iconIds = {Resources2.SdkViewIds.iv_service1_icon, Resources2.SdkViewIds.iv_service2_icon, Resources2.SdkViewIds.iv_service3_icon, Resources2.SdkViewIds.iv_more_icon};
	private static final int[] nameIds = {Resources2.SdkViewIds.tv_service1_name, Resources2.SdkViewIds.tv_service2_name, Resources2.SdkViewIds.tv_service3_name, Resources2.SdkViewIds.tv_more_name};
	
	public static volatile NotificationController instance = null;
	
	public boolean enabled = true;
	/**
	 * Set by the dismiss action and cleared by each onSuccess that gets past its checks and by
	 * onFailure. While it is set, updateWifiStatus does nothing.
	 */
	private boolean dismissed;
	public String sceneId;
	public String notificationTitle;
	public NotificationData notificationView;
	public StyleConfig notificationConfig;
	public NotificationPoster notificationHelper;
	/**
	 * Holds at most one title, the last one posted. onSuccess returns early when the new title
	 * equals it.
	 */
	public List<String> recentTitles;
	/**
	 * Maps row layout id to service name, for the click handler. onSuccess only adds or overwrites
	 * entries, and onFailure empties the map.
	 */
	public Map<Integer, String> serviceNames;
	private boolean showWifi;
	public Context context;
	/**
	 * Written by AppContext's router on code 901.
	 */
	boolean sceneActive;
	
	private NotificationController() {
		// If AppContext has no context yet, every field below stays null for this singleton's
		// lifetime, and onSuccess and onFailure do nothing.
		this.context = AppContext.getInstance().context;
		if (this.context != null) {
			notificationHelper = NotificationPoster.getInstance();
			notificationHelper.init(context);
			recentTitles = new ArrayList<String>();
			serviceNames = new HashMap<Integer, String>();
			notificationHelper.stringListener = new NotificationBuilder.StringListener() {				
				@Override
				public final void onText(String text) {
					// Matching ignores case. The open action launches the main web view with the
					// current scene id and title. The dismiss action stops Wi-Fi updates until the
					// next scene.
					if (text.equalsIgnoreCase(EncodedConstants.openAction)) {
						UiUtils.startMainWebView(sceneId, notificationTitle);
					} else if (text.equalsIgnoreCase(EncodedConstants.dismissAction)) {
						dismissed = true;
					}
				}
			};
			notificationHelper.indexedListener = new NotificationBuilder.IndexedStringListener() {
				@Override
				public final void onIndexedText(int index, String text) {
					// Service rows report their layout id as the index. serviceNames is keyed by
					// the same ids in onSuccess. The Wi-Fi row acts only while showWifi is set.
					if (index == Resources2.SdkViewIds.ll_service1_copy || index == Resources2.SdkViewIds.ll_service1 || index == Resources2.SdkViewIds.ll_service2 || index == Resources2.SdkViewIds.ll_service3 || index == Resources2.SdkViewIds.ll_more) {
						UiUtils.collapseStatusBar(AppContext.getInstance().context);
						String serviceName = null;
						if (serviceNames != null && serviceNames.size() > 0) {
							// serviceName stays null when the row has no stored name.
							serviceName = serviceNames.get(index);
						}
						UiUtils.startServiceWebView(sceneId, text, notificationTitle, serviceName);
					} else if (index == Resources2.SdkViewIds.ll_wifi && showWifi) {
						SceneChecker.runSceneCheck();
					}
				}
			};
		}
	}
	
	public static NotificationController getInstance() {
		if (instance == null) {
	        synchronized(NotificationController.class) {
	            if (instance == null) {
	            	instance = new NotificationController();
	            }
	         }
		}
		return instance;
	}
	
	/**
	 * Caps the number of service rows: 3 when Wi-Fi is shown, 4 when it is not, and shorter
	 * lengths pass through. For example, 5 services give 3 with Wi-Fi and 4 without, and 2 give 2
	 * either way.
	 */
	private static int limitServiceCount(boolean showWifi, int length) {
		if (length >= 4) {
			if (showWifi) length = 3;
			else length = 4;
		}
		return length;
	}
	
	private void updateIcon(int id, Bitmap bitmap) {
		// Ignored when either value is null, so a failed decode leaves the previous bitmap in
		// place.
		if (bitmap != null && notificationView != null) {
            notificationView.setBitmap(id, bitmap);
		}
	}
	
	private void loadServiceIcon(final String imageUrl, final int id) {
		final BitmapCache sharedCache = BitmapCache.getInstance();
		BitmapCallback callback = new BitmapCallback() {
			@Override
			public final void onBitmapLoaded(Bitmap bitmap) {
				if (bitmap != null) {
					final NotificationBuilder builder = new NotificationBuilder(context);
					if (notificationView != null) {
						notificationView.setBitmap(id, bitmap);
					}
					builder.applyData(notificationView);
					builder.applyStyle(notificationConfig);
					notificationHelper.builder = builder;
					notificationHelper.show();
				}
			}
		};
		// An empty URL loads nothing, and the default icon stays. A cache hit calls the callback
		// at once on this thread. A miss is handed to TaskExecutor only if AppContext already has
		// a loader; otherwise it is dropped.
		if (!TextUtils.isEmpty(imageUrl)) {
			Bitmap cache = sharedCache.getBitmap(imageUrl);
            if (cache != null) {
            	callback.onBitmapLoaded(cache);
            } else {
            	BitmapLoader config = AppContext.getInstance().sdkConfig;
            	if (config != null) {
                	TaskExecutor.getInstance().execute(new BitmapLoadTask(sharedCache, config, imageUrl, callback));
                }
            }
		}
	}
	
	private void updateWifiStatus(String status, boolean isConnecting) {
		// Does nothing while the scene is inactive, updates are disabled, the user dismissed the
		// notification, or onSuccess has not built notificationView yet.
		if (sceneActive && enabled && !dismissed && notificationView != null) {
			final NotificationBuilder builder = new NotificationBuilder(context);
			// The progress bar and the Wi-Fi icon take turns: connecting shows the bar and hides
			// the icon, any other state does the reverse.
			if (isConnecting) {
				notificationView.setVisibility(Resources2.SdkViewIds.pb_wifi, true);
				notificationView.setVisibility(Resources2.SdkViewIds.iv_wifi, false);
			} else {
				notificationView.setVisibility(Resources2.SdkViewIds.pb_wifi, false);
				notificationView.setVisibility(Resources2.SdkViewIds.iv_wifi, true);
			}
			if (status != null) {
				notificationView.setText(Resources2.SdkViewIds.tv_connected_wifi, status);
				// The status is compared with the same localized strings that onIndexChanged
				// passes in. An unmatched status only sets the text. The connecting status changes
				// the color but keeps the old icon, which is hidden anyway.
				if (status.equals(context.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_connect_fail))) {
					setWifiIcon(Resources2.SdkDrawableIds.geek_ui_sdk_icon_wifi_connect_fail);
					notificationView.setTextColor(Resources2.SdkViewIds.tv_connected_wifi, context.getResources().getColor(Resources2.SdkColorIds.geek_sdk_fail_to_connect_wifi_text_color));
				} else if (status.equals(context.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_connected_wifi))) {
					setWifiIcon(Resources2.SdkDrawableIds.geek_ui_sdk_icon_wifi_connect_success);
					notificationView.setTextColor(Resources2.SdkViewIds.tv_connected_wifi, context.getResources().getColor(Resources2.SdkColorIds.geek_sdk_success_to_connect_wifi_text_color));
				} else if (status.equals(context.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_free_wifi))) {
					setWifiIcon(Resources2.SdkDrawableIds.geek_ui_sdk_icon_wifi_connect_4);
					notificationView.setTextColor(Resources2.SdkViewIds.tv_connected_wifi, context.getResources().getColor(Resources2.SdkColorIds.geek_sdk_scene_node_wifi_text_color));
				} else if (status.equals(context.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_connecting_wifi))) {
					notificationView.setTextColor(Resources2.SdkViewIds.tv_connected_wifi, context.getResources().getColor(Resources2.SdkColorIds.geek_sdk_scene_node_wifi_text_color));
				} else if (status.equals(context.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_wifi_disabled))) {
					setWifiIcon(Resources2.SdkDrawableIds.geek_ui_sdk_icon_wifi_connect_1);
					notificationView.setTextColor(Resources2.SdkViewIds.tv_connected_wifi, context.getResources().getColor(Resources2.SdkColorIds.geek_sdk_scene_node_text_color));
				} else if (status.equals(context.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_network_not_available))) {
					setWifiIcon(Resources2.SdkDrawableIds.geek_ui_sdk_icon_network_not_available);
					notificationView.setTextColor(Resources2.SdkViewIds.tv_connected_wifi, context.getResources().getColor(Resources2.SdkColorIds.geek_sdk_notification_network_not_available));
				}
			}
			builder.applyData(notificationView);
			builder.applyStyle(notificationConfig);
			notificationHelper.builder = builder;
			notificationHelper.show();
		}
	}
	
	private void setWifiIcon(int resourceId) {
		Bitmap bitmap = null;
		if (context != null) {
			// Decodes the drawable on every call, and a decode that returns null leaves the
			// current icon unchanged.
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		}
		if (bitmap != null) {
			updateIcon(Resources2.SdkViewIds.iv_wifi, bitmap);
		}
	}
	
	private void setNotificationLayout(int layout) {
		if (notificationConfig != null) {
			// The same layout is set for dark and light styles. This does nothing before onSuccess
			// creates notificationConfig.
			notificationConfig.darkStyle = layout;
			notificationConfig.lightStyle = layout;
		}
	}
	
	@Override
	public final void onSuccess(JSONObject data) {
		// Requires a context and an initialized helper, which the constructor sets only when
		// AppContext had a context, plus an active scene and the enabled flag.
		if (context != null && notificationHelper != null && sceneActive && enabled && data != null && data != null) {
			this.notificationTitle = data.optString(SdkConstants.titleKey);
			// A title equal to the last posted one returns before any state changes, so a scene
			// with the same title but different services is not redrawn.
			if (this.recentTitles.size() > 0 && this.recentTitles.get(0).equals(this.notificationTitle)) {
				return;
			}
			this.showWifi = data.optBoolean(SdkConstants.showWifiKey);
			this.sceneId = data.optString(SdkConstants.sceneIdKey);
			String imageUrl = data.optString(SdkConstants.logoUrlKey);
			// The old notification is cancelled before the title and logo check, so data lacking
			// either one clears the notification and shows nothing new.
			clearNotification();
			
			if (!TextUtils.isEmpty(this.notificationTitle) && !TextUtils.isEmpty(imageUrl)) {
				try {
					// The style is built once and reused for later scenes; only one manufacturer
					// gets an ongoing notification.
					if (this.notificationConfig == null) {
						this.notificationConfig = new StyleConfig();
						this.notificationConfig.autoCancel = false;
						if (Build.MANUFACTURER.equalsIgnoreCase(SdkConstants.ongoingVendor)) {
							this.notificationConfig.ongoing = true;
						} else {
							this.notificationConfig.ongoing = false;
						}
						this.notificationConfig.showTicker = false;
						this.notificationConfig.playSound = false;
						// stored notification icon, 0 when none is set
						SharedPreferences preferences = null;
						if (context != null) {
							preferences = context.getSharedPreferences("sd38363642183932493615493637364936453436", Context.MODE_PRIVATE);
						}
						int iconId = 0;
						if (preferences != null) {
							iconId = preferences.getInt("sd50443243438344645349325432334336173650835", 0);
						}
						this.notificationConfig.iconRes = (iconId == 0 ? Resources2.SdkDrawableIds.geek_ui_sdk_icon_transparent_logo : iconId);
					}
					if (notificationView == null) {
						this.notificationView = new NotificationData();
					}
					final JSONArray array = data.optJSONArray(SdkConstants.servicesKey);
					int serviceCount = array == null ? 0 : array.length();
					boolean wifi = this.showWifi;
					// The listed manufacturers, or an empty or absent services array, get the
					// small layout. Otherwise showWifi picks the layout. Service rows are still
					// filled below on the small layout whenever the array exists.
					if (Build.MANUFACTURER.equalsIgnoreCase(SdkConstants.compactVendorOne)
							|| Build.MANUFACTURER.equalsIgnoreCase(SdkConstants.compactVendorTwo)
							|| Build.MANUFACTURER.equalsIgnoreCase(SdkConstants.compactVendorThree)
							|| Build.MANUFACTURER.equalsIgnoreCase(SdkConstants.ongoingVendor) || serviceCount <= 0) {
						setNotificationLayout(Resources2.SdkLayoutIds.geek_ui_sdk_new_notification_small);
					} else {
						if (wifi) {
							setNotificationLayout(Resources2.SdkLayoutIds.geek_ui_sdk_new_notification_with_wifi);
						} else {
							setNotificationLayout(Resources2.SdkLayoutIds.geek_ui_sdk_new_notification_without_wifi);
						}
					}
					if (notificationView != null) {
						// NotificationData is reused across scenes, so its maps are emptied before
						// the new title, click data, icons, colors and visibilities are set.
						if (notificationView.clickIntents != null) {
							notificationView.clickIntents.clear();
						}
						if (notificationView.bitmaps != null) {
							notificationView.bitmaps.clear();
						}
						if (notificationView.textColors != null) {
							notificationView.textColors.clear();
						}
						if (notificationView.textViews != null) {
							notificationView.textViews.clear();
						}
						if (notificationView.visibilities != null) {
							notificationView.visibilities.clear();
						}
					}
					notificationView.setText(Resources2.SdkViewIds.tv_notification_title, notificationTitle);
					if (showWifi) {
						notificationView.setClickData(Resources2.SdkViewIds.ll_wifi, "test");
						notificationView.setVisibility(Resources2.SdkViewIds.ll_wifi, true);
					} else {
						notificationView.setVisibility(Resources2.SdkViewIds.ll_wifi, false);
					}
					// A new scene turns Wi-Fi updates back on after a dismiss.
					this.dismissed = false;
					
					// The default logo is set now and is part of the post below. loadServiceIcon
					// swaps in the real logo when it loads and reposts.
					Bitmap sceneIcon = BitmapFactory.decodeResource(context.getResources(), Resources2.SdkDrawableIds.geek_ui_sdk_icon_scene_logo_default);
					updateIcon(Resources2.SdkViewIds.iv_notification_logo, sceneIcon);
					BitmapCache.getInstance();
					loadServiceIcon(BitmapCache.appendCacheKey(imageUrl), Resources2.SdkViewIds.iv_notification_logo);
					
					if (array != null) {
						// serviceCount is recomputed with the slot cap; the earlier value only
						// chose the layout.
						serviceCount = limitServiceCount(this.showWifi, array.length());
						NotificationController.this.updateLayout(this.showWifi, array);
						Bitmap serviceIcon = BitmapFactory.decodeResource(context.getResources(), Resources2.SdkDrawableIds.geek_ui_sdk_icon_scene_service_default);
						// All four slot icons get the default, including unused slots. The
						// single-service copy row's icon is not in iconIds and gets only its
						// loaded icon.
						for (int i = 0; i < iconIds.length; i++) {
							updateIcon(iconIds[i], serviceIcon);
						}
						// Exactly one service without Wi-Fi uses the separate copy row, which
						// updateLayout shows in its case 1. Otherwise service i fills slot i. For
						// example, 5 services with Wi-Fi give serviceCount 3 and fill rows 1 to 3,
						// leaving the more row without text or click data. An empty array fills
						// nothing, and null elements leave their slot empty.
						if (serviceCount == 1 && !showWifi) {
							JSONObject serviceObject = array.optJSONObject(0);
							if (serviceObject != null) {
								String name = serviceObject.optString(SdkConstants.serviceNameKey);
								notificationView.setClickData(Resources2.SdkViewIds.ll_service1_copy, serviceObject.optString(SdkConstants.serviceActionKey));
								notificationView.setText(Resources2.SdkViewIds.tv_service1_name_copy, name);
								this.serviceNames.put(Resources2.SdkViewIds.ll_service1_copy, name);
							}
						} else {
							for (int i = 0; i < serviceCount; i++) {
								JSONObject omo = array.optJSONObject(i);
								if (omo != null) {
									String name = omo.optString(SdkConstants.serviceNameKey);
									int layoutId = layoutIds[i];
									notificationView.setClickData(layoutId, omo.optString(SdkConstants.serviceActionKey));
									notificationView.setText(nameIds[i], name);
									this.serviceNames.put(layoutId, name);
								}
							}
						}
						for (int i = 0; i < serviceCount; i++) {
							JSONObject serviceObject = array.optJSONObject(i);
							if (serviceObject != null) {
								// The icon goes to the copy row under the same rule used for the
								// row's text.
								int iconId = (serviceCount == 1 && !showWifi) ? Resources2.SdkViewIds.iv_service1_icon_copy : iconIds[i];
								String iconUrl = serviceObject.optString(SdkConstants.preferredIconUrlKey);
								// When the preferred icon URL is blank, the other icon field is
								// used. optString returns an empty string rather than null, so an
								// empty URL is then ignored inside loadServiceIcon.
								if (!MiscUtils.isNotBlank(iconUrl)) {
									iconUrl =  serviceObject.optString(SdkConstants.iconUrlKey);
								}
								if (iconUrl != null) {
									loadServiceIcon(iconUrl, iconId);
								}
							}
						}
					}
					// This first post shows every icon already cached, plus defaults for the rest.
					// Icons that finish loading later repost over it.
					final NotificationBuilder builder;
					builder = new NotificationBuilder(context);
					builder.applyData(notificationView);
					builder.applyStyle(notificationConfig);
					notificationHelper.builder= builder;
					notificationHelper.show();
					// The title is recorded only after a successful post. An exception skips this,
					// so the same title is tried again on the next call.
					this.recentTitles.clear();
					this.recentTitles.add(this.notificationTitle);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	@Override
	public final void onFailure() {
		// Resets the scene state, so the next onSuccess is not taken for a repeat title and starts
		// with no service names. Clearing showWifi stops Wi-Fi row clicks.
		if (context != null) {
			clearNotification();
			if (this.recentTitles != null && this.recentTitles.size() > 0) {
				this.recentTitles.clear();
			}
			if (this.serviceNames != null && this.serviceNames.size() > 0) {
				serviceNames.clear();
			}
			this.sceneId = null;
			this.notificationTitle = null;
			this.dismissed = false;
			this.showWifi = false;
		}
	}
	
	private void clearNotification() {
		if (notificationHelper != null) {
			notificationHelper.cancel();
		}
	}
	
	/**
	 * Hides rows beyond the capped count. With Wi-Fi: 2 hides row 3 and its divider, and 1 hides
	 * rows 2 and 3 with their dividers. Without Wi-Fi: 4 hides the copy row, 3 hides the more row,
	 * 2 hides row 3 and the more row, and 1 shows only the copy row. A count of 0 changes nothing.
	 * The visibility map was emptied in onSuccess first, so only the rows named here get explicit
	 * visibility.
	 */
	private void updateLayout(boolean showWifi, JSONArray serviceNode) {
		if (notificationView != null && serviceNode != null) {
			int length = limitServiceCount(showWifi, serviceNode.length());
			if (showWifi) {
				switch (length) {
				case 4:
				case 3:
					break;
				case 2:
					notificationView.setVisibility(Resources2.SdkViewIds.ll_service3, false);
					notificationView.setVisibility(Resources2.SdkViewIds.tv_line3, false);
					break;
				case 1:
					notificationView.setVisibility(Resources2.SdkViewIds.ll_service2, false);
					notificationView.setVisibility(Resources2.SdkViewIds.ll_service3, false);
					notificationView.setVisibility(Resources2.SdkViewIds.tv_line2, false);
					notificationView.setVisibility(Resources2.SdkViewIds.tv_line3, false);
					break;
				}
				
			} else {
				switch (length) {
				case 4:
					notificationView.setVisibility(Resources2.SdkViewIds.ll_service1_copy, false);
					break;
				case 3:
					notificationView.setVisibility(Resources2.SdkViewIds.ll_more, false);
					notificationView.setVisibility(Resources2.SdkViewIds.tv_line3, false);
					break;
				case 2:
					notificationView.setVisibility(Resources2.SdkViewIds.ll_service3, false);
					notificationView.setVisibility(Resources2.SdkViewIds.ll_more, false);
					notificationView.setVisibility(Resources2.SdkViewIds.tv_line2, false);
					notificationView.setVisibility(Resources2.SdkViewIds.tv_line3, false);
					break;
				case 1:
					notificationView.setVisibility(Resources2.SdkViewIds.ll_service1_copy, true);
					notificationView.setVisibility(Resources2.SdkViewIds.ll_service1, false);
					notificationView.setVisibility(Resources2.SdkViewIds.ll_service2, false);
					notificationView.setVisibility(Resources2.SdkViewIds.ll_service3, false);
					notificationView.setVisibility(Resources2.SdkViewIds.ll_more, false);
					notificationView.setVisibility(Resources2.SdkViewIds.tv_line1, false);
					notificationView.setVisibility(Resources2.SdkViewIds.tv_line2, false);
					notificationView.setVisibility(Resources2.SdkViewIds.tv_line3, false);
					break;
				}
			}
		}
	}
	
	@Override
	public final void onIndexChanged(int newIndex) {
		// Maps a Wi-Fi state code to a status string, and only 4001 shows the progress bar.
		// Unknown codes, including 0, are ignored. For example, 4011 and 4012 both show the free
		// Wi-Fi text with the full-signal icon.
		switch (newIndex) {
		case 1:
			updateWifiStatus(context.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_connected_wifi), false);
			break;
		case 2:
		case 4002:
		case 4004:
			updateWifiStatus(context.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_connect_fail), false);
			break;
		case 4001:
			updateWifiStatus(context.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_connecting_wifi), true);
			break;
		case 4003:
			updateWifiStatus(context.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_connect_fail), false);
			break;
		case 4005:
			updateWifiStatus(context.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_network_not_available), false);
			break;
		case 4010:
			updateWifiStatus(context.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_connected_wifi), false);
			break;
		case 4011:
		case 4012:
			updateWifiStatus(context.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_free_wifi), false);
			break;
		case 4013:
			updateWifiStatus(context.getString(Resources2.SdkStringIds.geek_ui_sdk_notification_wifi_disabled), false);
			break;
		default:
			break;
		}
	}
}
