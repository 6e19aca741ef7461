/*
 * Drives a second home-screen widget from broadcasts, switching between a scene layout with up to
 * three service shortcuts and a no-scene layout that reports the Wi‑Fi state. Connection
 * broadcasts carry scene JSON parsed into static state, which showScene draws and uses to fill the
 * per-slot service name and URL maps. Disconnection clears that state and shows the Wi‑Fi layout.
 * Taps return through setClickIntent as ACTION_WIDGET_CLICK broadcasts and are routed by view id.
 * Logos are fetched asynchronously by loadLogo, which patches single image views after showScene
 * has pushed the full layout.
 */
package com.lorleza.geek.app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.lorleza.geek.app.R;
import com.lorleza.geek.app.activity.MainActivity;
import com.lorleza.geek.app.constant.Constants;
import com.lorleza.geek.app.core.BitmapCache;
import com.lorleza.geek.app.core.SceneDataManager;
import com.lorleza.geek.app.observer.ImageLoadListener;
import com.lorleza.geek.app.util.DeviceInfo;
import com.lorleza.geek.ui.sdk.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeekAppWidgetForFiveGrid extends AppWidgetProvider {

	/**
	 * Parallel arrays for slots 0..2; layout ids double as map keys and as PendingIntent request
	 * codes.
	 */
	private static final int serviceLayoutIds[]={
		R.id.ll_service1, R.id.ll_service2, R.id.ll_service3
	};
	
	private static final int serviceNameIds[]={
		R.id.tv_service1_name, R.id.tv_service2_name, R.id.tv_service3_name
	};
	
	private static final int serviceIconIds[]={
		R.id.iv_service1_icon, R.id.iv_service2_icon, R.id.iv_service3_icon
	};
	
	private static String sceneTitle;
	
	private static String sceneKey;
	
	/**
	 * True between a Wi‑Fi connection and disconnection; while true, the Wi‑Fi opened and closed
	 * broadcasts are ignored.
	 */
	private static boolean sceneActive;
	
	private static JSONObject sceneData;
	
	/**
	 * Per-slot service names and URLs keyed by layout id; filled by showScene and cleared on
	 * disconnection.
	 */
	private static Map<Integer, String> serviceNames= new HashMap<Integer, String>();
	
	private static Map<Integer, String> serviceUrls= new HashMap<Integer, String>();
	
	public static void setViewBitmap(RemoteViews remoteViews, int viewId, Bitmap bitmap){
		remoteViews.setImageViewBitmap(viewId, bitmap);
	}
	
	/**
	 * Read by the loadLogo callback; assigned in onReceive, onUpdate and onEnabled.
	 */
	Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		this.context = context;
		
		if(intent!=null){
			if(intent.getAction().equals(Constants.ACTION_WIDGET_CLICK)){
				//click
				final int viewId= intent.getIntExtra(Constants.EXTRA_VIEW_ID, 0);
				String currentSceneUrl= SceneDataManager.getInstance().currentSceneUrl;
				// Restores the scene from the manager when static state is empty, refilling the
				// maps before the lookups below.
				if(sceneData==null && currentSceneUrl!=null){
					sceneData= SceneDataManager.getInstance().getSceneData(currentSceneUrl);
					showScene(context, sceneData);
				}
				// The intent extra comes first here, and the stored slot URL is used only when the
				// extra is absent. For service slots both hold the URL passed to setClickIntent.
				String url= intent.getStringExtra(Constants.EXTRA_URL);
				if(url==null){
					url= serviceUrls.get(viewId);
				}
				switch (viewId) {
				case R.id.rl_root:
				case R.id.ll_wifi_entry:
					DeviceInfo.launchActivity(context, MainActivity.class);
					break;
				case R.id.rl_scene:
					// 进入场景主页
					UiUtils.startMainWebView(sceneKey, sceneTitle);
					break;
				case R.id.ll_service1:
				case R.id.ll_service2:
				case R.id.ll_service3:
					//启动服务
					String name= serviceNames.get(viewId);
					UiUtils.startServiceWebView(sceneKey, url, sceneTitle, name);
					break;
				default:
					break;
				}
			}else if(intent.getAction().equals(Constants.ACTION_SCAN_RESULT)){
				//scan result
				if(sceneData!=null){
					// Redraws the scene if one is held; otherwise the Wi‑Fi state is read fresh.
					showScene(context, sceneData);
				}else {
					showWifiStatus(context);
				}
			}else if(intent.getAction().equals(Constants.ACTION_WIFI_CLOSED)){
				//wifi close
				if(!sceneActive){
					// The closed look is chosen by the action itself, not by querying WifiManager.
					final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			        final ComponentName thisWidget = new ComponentName(context, GeekAppWidgetForFiveGrid.class);
			        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_no_scene);
			        remoteViews.setImageViewBitmap(R.id.iv_wifi_icon, getBitmapRes(context, R.drawable.icon_wifi_close));
			        remoteViews.setTextViewText(R.id.tv_wifi_entry, getStringRes(context, R.string.scene_open_wifi));
			        remoteViews.setTextColor(R.id.tv_wifi_entry,
			        		getColorRes(context, R.color.wifi_close_color));
			        remoteViews.setTextViewText(R.id.tv_wifi_status,
			        		getStringRes(context, R.string.wifi_not_open));
			        setClickIntent(remoteViews, context, R.id.rl_root, "test");
			        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
				}
			}else if(intent.getAction().equals(Constants.ACTION_WIFI_OPENED)){
				//wifi open
				if(!sceneActive){
					final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			        // Same construction as the closed case, with the free-Wi‑Fi icon, texts and
			        // normal colour.
			        final ComponentName thisWidget = new ComponentName(context, GeekAppWidgetForFiveGrid.class);
			        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_no_scene);
			        remoteViews.setImageViewBitmap(R.id.iv_wifi_icon,
			        		getBitmapRes(context, R.drawable.icon_free_wifi));
			        remoteViews.setTextViewText(R.id.tv_wifi_entry,
			        		getStringRes(context, R.string.scene_query_wifi));
			        remoteViews.setTextColor(R.id.tv_wifi_entry,
			        		getColorRes(context, R.color.wifi_normal_color));
			        remoteViews.setTextViewText(R.id.tv_wifi_status,
			        		getStringRes(context, R.string.find_free_wifi));
					setClickIntent(remoteViews, context, R.id.rl_root, "test");
					appWidgetManager.updateAppWidget(thisWidget, remoteViews);
				}
				
			}else if(intent.getAction().equals(Constants.ACTION_WIFI_CONNECTED)){
				//wifi connected
				sceneActive= true;
				// sceneActive is already true even if this extra is empty.
				String jsonString= intent.getStringExtra(Constants.EXTRA_SCENE_JSON);
				if(!TextUtils.isEmpty(jsonString)){
					try {
						sceneData = new JSONObject(jsonString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// After a parse error the previous sceneData, if any, is redrawn.
					showScene(context, sceneData);
				}
			}else if(intent.getAction().equals(Constants.ACTION_WIFI_DISCONNECTED)){
				//wifi disconnected
				sceneActive= false;
				// Resetting before the redraw makes later clicks and scans follow the no-scene
				// paths.
				sceneData= null;
				showWifiStatus(context);
				if(serviceNames!=null){
					serviceNames.clear();
				}
				if(serviceUrls!=null){
					serviceUrls.clear();
				}
			}
		}
	}
	
	/**
	 * 显示场景信息
	 * @param context
	 * @param jsonObject
	 */
	private void showScene(Context context, JSONObject jsonObject){
		if(context !=null && jsonObject !=null){
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			final ComponentName thisWidget = new ComponentName(context, GeekAppWidgetForFiveGrid.class);
			
			try {
				// Fresh full layout: updateAppWidget replaces the view state of every instance of
				// this provider.
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
				sceneTitle= jsonObject.optString(Constants.KEY_SCENE_TITLE);
				remoteViews.setTextViewText(R.id.tv_scene_title, sceneTitle);
				String imageUrl= jsonObject.optString(Constants.KEY_SCENE_LOGO);
				sceneKey= jsonObject.optString(Constants.KEY_SCENE_ID);
				loadLogo(imageUrl, R.id.iv_scene_logo);
				JSONArray jsonArray= jsonObject.optJSONArray(Constants.KEY_SERVICES);
				if(jsonArray!=null){
					final int poiLength= jsonArray.length();
					// Fall-through hides unused slots: one service hides slots 2 and 3 with their
					// lines, two hide slot 3, and any other count hides none.
					switch (poiLength) {
					case 1:
						remoteViews.setViewVisibility(R.id.ll_service2, View.GONE);
						remoteViews.setViewVisibility(R.id.tv_line2, View.GONE);
					case 2:
						remoteViews.setViewVisibility(R.id.ll_service3, View.GONE);
						remoteViews.setViewVisibility(R.id.tv_line3, View.GONE);
						break;

					default:
						break;
					}
					// Limits drawing to the three slots in the id arrays; 4 services give 3.
					final int maxPoiCount= poiLength>=3?3:poiLength;
					for (int i = 0; i < maxPoiCount; i++) {
						JSONObject poi= jsonArray.optJSONObject(i);
						if(poi!=null){
							String name= poi.optString(Constants.KEY_SERVICE_NAME);
							String url= poi.optString(Constants.KEY_SERVICE_URL);
							String logoUrl= poi.optString(Constants.KEY_SERVICE_LOGO);
							if(TextUtils.isEmpty(logoUrl)){
								// Falls back to the default logo key when the logo is empty.
								logoUrl= poi.optString(Constants.KEY_SERVICE_DEFAULT_LOGO);
							}
							setClickIntent(remoteViews, context, serviceLayoutIds[i], url);
							remoteViews.setTextViewText(serviceNameIds[i], name);
							loadLogo(logoUrl, serviceIconIds[i]);
							serviceNames.put(serviceLayoutIds[i], name);
							serviceUrls.put(serviceLayoutIds[i], url);
						}
					}
				}
				setClickIntent(remoteViews, context, R.id.ll_wifi_entry, "test");
				// The scene area's URL extra is the scene key.
				setClickIntent(remoteViews, context, R.id.rl_scene,sceneKey);
				appWidgetManager.updateAppWidget(thisWidget, remoteViews);
			} catch (Exception e) {
				// Errors are swallowed, and the widget keeps its last state.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 加载logo
	 */
	private void loadLogo(String url, final int imageViewId){
		BitmapCache.getInstance().loadBitmap(url, new ImageLoadListener() {
			@Override
			public void onLoaded(final Bitmap bitmap) {
				if(bitmap!=null){					
					final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					final ComponentName thisWidget = new ComponentName(context, GeekAppWidgetForFiveGrid.class);
					// Only the image is set on this RemoteViews, so the partial update leaves the
					// other views as showScene set them.
					RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
					setViewBitmap(remoteViews, imageViewId, bitmap);
					appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews);
				}
			}
		});
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		this.context=context;
		// Reloads from the manager, since the static state may not survive a new process.
		String currentSceneUrl= SceneDataManager.getInstance().currentSceneUrl;
		if(currentSceneUrl!=null){				
			sceneData = SceneDataManager.getInstance().
					getSceneData(currentSceneUrl);
			if (sceneData!=null) {
				showScene(context, sceneData);
			}
		}
		// The Wi‑Fi layout covers both a missing scene URL and missing data.
		if (currentSceneUrl==null || sceneData==null) {
			/*若没有场景数据则显示wifi状态*/
			showWifiStatus(context);
		}
	}
	
	/**
	 * 显示Wifi状态
	 * @param context
	 */
	private static void showWifiStatus(final Context context){
		if(context !=null){			
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			final ComponentName thisWidget = new ComponentName(context, GeekAppWidgetForFiveGrid.class);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_no_scene);
			
			setClickIntent(remoteViews, context, R.id.rl_root, "test");
				
				// Wi‑Fi that is still turning off already gets the closed look.
				final boolean WificlosedOrClosing=context!=null && isWifiClosed(context);
				if(WificlosedOrClosing){
					remoteViews.setTextViewText(R.id.tv_wifi_status,
							getStringRes(context, R.string.wifi_not_open));
					remoteViews.setImageViewBitmap(R.id.iv_wifi_icon,
							getBitmapRes(context, R.drawable.icon_wifi_close));
					remoteViews.setTextViewText(R.id.tv_wifi_entry,
							getStringRes(context, R.string.scene_open_wifi));
					remoteViews.setTextColor(R.id.tv_wifi_entry, 
							getColorRes(context, R.color.wifi_close_color));					
				}else{
					remoteViews.setTextViewText(R.id.tv_wifi_status,
							getStringRes(context, R.string.find_free_wifi));
					remoteViews.setImageViewBitmap(R.id.iv_wifi_icon,
							getBitmapRes(context, R.drawable.icon_free_wifi));
					remoteViews.setTextViewText(R.id.tv_wifi_entry,
							getStringRes(context, R.string.scene_query_wifi));
					remoteViews.setTextColor(R.id.tv_wifi_entry, 
							getColorRes(context, R.color.wifi_normal_color));
				}
				appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		}
	}
	
	/**
	 * 判断Wifi是否已关闭或正在关闭
	 * @param context
	 * @return
	 */
	private static boolean isWifiClosed(Context context){
		boolean closedOrClosing = false;  
		if(context !=null){			
			WifiManager wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
			if(wifiManager!=null){				
				int ws = wifiManager.getWifiState();  
				closedOrClosing = ws == WifiManager.WIFI_STATE_DISABLING  
						|| ws == WifiManager.WIFI_STATE_DISABLED;  
			}
		}
		return closedOrClosing;
	}
	
	private static String getStringRes(Context context, int resId){
		return context== null ? null :context.getString(resId);
	}
	
	private static int getColorRes(Context context, int resId){
		// Returns colour 0 without a context.
		return context== null ? 0 :context.getResources().getColor(resId);
	}
	
	private static Bitmap getBitmapRes(Context context, int resId){
		return context== null ? null :BitmapFactory.decodeResource(context.getResources(), resId);
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Lets logo callbacks run before any update or click.
		this.context=context;
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}
	
	private static void setClickIntent(RemoteViews remoteViews, Context context, final int viewId, String url){
		Intent intent= new Intent(Constants.ACTION_WIDGET_CLICK);
		intent.setClass(context, GeekAppWidgetForFiveGrid.class);
		intent.putExtra(Constants.EXTRA_VIEW_ID, viewId);
		intent.putExtra(Constants.EXTRA_URL, url);
		// The request code is the view id, so each view keeps its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes its URL extra on each redraw.
		PendingIntent pendIntent = PendingIntent.getBroadcast(context, viewId, intent, 
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		remoteViews.setOnClickPendingIntent(viewId, pendIntent);
	}
	
}
