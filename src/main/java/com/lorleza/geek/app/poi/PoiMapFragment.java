/*
 * Shows a map of scene points with the user's own position, a city picker and a card for the
 * selected point that lists its services. Location fixes from LocationService reach the location
 * listener, which sets the city label, moves the map to the user and may raise a city-change
 * dialog. Each finished map movement first draws markers from the local poi_cache table, then
 * queues a delayed handler message whose network response redraws the markers and refreshes that
 * table. Tapping a marker fetches scene detail, which buildSceneJson and showSceneInfo turn into
 * the card. The map is created only once LocationService reports ready, and dialogs raised while
 * the page is hidden wait in pendingDialogs until the next refreshOnShow.
 */
package com.lorleza.geek.app.poi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lorleza.geek.app.R;
import com.lorleza.geek.app.activity.CitySwitchActivity;
import com.lorleza.geek.app.activity.MainActivity;
import com.lorleza.geek.app.activity.SearchSceneActivity;
import com.lorleza.geek.app.adapter.SceneCardAdapter;
import com.lorleza.geek.app.api.ApiJson;
import com.lorleza.geek.app.api.HttpClient;
import com.lorleza.geek.app.api.SecureRequester;
import com.lorleza.geek.app.api.TrackJson;
import com.lorleza.geek.app.bean.AppInfo;
import com.lorleza.geek.app.bean.PoiInfo;
import com.lorleza.geek.app.constant.Constants;
import com.lorleza.geek.app.core.AssetJsonLoader;
import com.lorleza.geek.app.core.ComponentInitializer;
import com.lorleza.geek.app.core.LocationService;
import com.lorleza.geek.app.core.PoiMarkerManager;
import com.lorleza.geek.app.core.SceneDataManager;
import com.lorleza.geek.app.dialog.ConfirmDialog;
import com.lorleza.geek.app.db.DbHelper;
import com.lorleza.geek.app.db.SearchDao;
import com.lorleza.geek.app.observer.CallbackDispatcher;
import com.lorleza.geek.app.observer.ConfigListener;
import com.lorleza.geek.app.observer.ListenerRegistry2;
import com.lorleza.geek.app.observer.ProgressListener;
import com.lorleza.geek.app.util.DeviceInfo;
import com.lorleza.geek.app.util.DistanceFormatter;
import com.lorleza.geek.ui.sdk.util.UiUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoiMapFragment extends BaseFragment implements View.OnClickListener, ProgressListener, ConfigListener {

	/**
	 * The label's text also serves as state: the locating string means no city has been settled
	 * yet, and checkCityChange compares it with currentCity to decide whether to prompt.
	 */
	TextView cityText;
	private EditText searchEdit;
	private TextView optionText;
	private View deleteIcon;
	/**
	 * Inflated once in initMap to produce mapView, so mapView stays null until LocationService is
	 * ready.
	 */
	private ViewStub mapStub;
	private MapView mapView;
	private View poiInfoContainer;
	private View shopInfoContainer;
	private ImageView shopLogo;
	private TextView sceneNameText;
	private TextView distanceText;
	private GridView sceneGrid;
	ImageView locateButton;
	private SceneCardAdapter sceneAdapter;
	private String sceneUrl, sceneName;
	
	/**
	 * Taken from the full display size in createView; these are the screen corners projected to
	 * map coordinates for both the cache lookup and the network query.
	 */
	private int mapWidth, mapHeight;
	/**
	 * City of the latest accepted location fix, or of the last known location when refreshOnShow
	 * syncs the label.
	 */
	String currentCity;
	/**
	 * Set on every non-null fix, even one later rejected by the coordinate check; showSceneInfo
	 * measures distances from it and onConfigLoaded passes it to checkCityChange.
	 */
	private LatLng currentLatLng;
	private BDLocationListener locationListener;
	/**
	 * Mirrors the image resource currently set on locateButton, because an ImageView cannot report
	 * its resource id; the touch listener reads it to skip redundant resets.
	 */
	int locateIconRes = R.drawable.icon_locate;
	/**
	 * Consumed by moveMapTo: the first move after it is set zooms to level 18.
	 */
	private boolean pendingZoom;
	/**
	 * Set by requestLocate; the next fix that falls in the city shown on the label moves the map
	 * to the user and clears it.
	 */
	boolean cityChangePending;
	/**
	 * Makes the first successful network marker response of this fragment apply its markers a
	 * second time, after the cache writes.
	 */
	boolean firstResult = true;
	
	/**
	 * True only when the card shows the scene SceneDataManager reports as current and that scene's
	 * info says connectable; the last grid card then carries WiFi status.
	 */
	private boolean connectable;
	/**
	 * The list currently bound to the grid; showWifiNotification rewrites the title of its last
	 * entry.
	 */
	private List<AppInfo> sceneList;
	/**
	 * Latest WiFi status text, used by limitSceneList for the status card so a newly opened card
	 * shows the current status; refresh resets it to null.
	 */
	private String notificationText;
	
	ConfirmDialog cityDialog, sceneDialog;
	// 0x01: scene dialog waiting to be shown, 0x10: city dialog waiting to be shown
	private byte pendingDialogs;
	private boolean userVisible;

	/**
	 * Inflates the layout, binds views, wires clicks and records the display size, then tries to
	 * create the map and runs the show logic with userVisible false, so any dialog raised here is
	 * deferred.
	 */
	@Override
	public View createView() {
		View contentView = View.inflate(getActivity(), R.layout.fragment_poi_map, null);
		cityText = (TextView) contentView.findViewById(R.id.tv_location_city);
		searchEdit = (EditText) contentView.findViewById(R.id.et_search_scene);
		optionText = (TextView) contentView.findViewById(R.id.tv_option);
		deleteIcon = contentView.findViewById(R.id.iv_delete);
		mapStub = (ViewStub) contentView.findViewById(R.id.vs_map);
		poiInfoContainer = contentView.findViewById(R.id.container_poi_info);
		shopInfoContainer = contentView.findViewById(R.id.container_shop_info);
		shopLogo = (ImageView) contentView.findViewById(R.id.iv_shop_logo);
		sceneNameText = (TextView) contentView.findViewById(R.id.tv_scene_name_poi_tag);
		distanceText = (TextView) contentView.findViewById(R.id.tv_distance);
		sceneGrid = (GridView) contentView.findViewById(R.id.gv_scene_card);
		locateButton = (ImageView) contentView.findViewById(R.id.iv_locate_self);
		
		deleteIcon.setVisibility(View.GONE);
		cityText.setText(R.string.locating);
		// setCompoundDrawables draws nothing sensible without bounds, so each drawable is given
		// its intrinsic size first.
		Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_arrow_down);
		rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
		cityText.setCompoundDrawables(null, null, rightDrawable, null);
		Drawable rightDrawable1 = getResources().getDrawable(R.drawable.icon_poi_list);
		rightDrawable1.setBounds(0, 0, rightDrawable1.getIntrinsicWidth(), rightDrawable1.getIntrinsicHeight());
		optionText.setCompoundDrawables(rightDrawable1, null, null, null);
		int paddingTop = optionText.getPaddingTop();
		int paddingBottom = optionText.getPaddingBottom();
		// Left and right padding are zeroed while top and bottom padding are kept.
		optionText.setPadding(0, paddingTop, 0, paddingBottom);
		
		sceneAdapter = new SceneCardAdapter();
		sceneGrid.setAdapter(sceneAdapter);
		
		cityText.setOnClickListener(this);
		// Removing the key listener makes the field non-editable, so a tap reaches onClick, which
		// opens the search screen instead.
		searchEdit.setKeyListener(null);
		searchEdit.setOnClickListener(this);
		optionText.setOnClickListener(this);
		locateButton.setOnClickListener(this);
		shopInfoContainer.setOnClickListener(this);
		
		// The map's extent is taken to be the whole display, so the width and height recorded here
		// define the projected corners.
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		mapWidth = size.x;
		mapHeight = size.y;
		
		initMap();
		refreshOnShow(false);
		return contentView;
	}

	/**
	 * Resumes the map's lifecycle, or retries creating the map if LocationService was not ready
	 * earlier.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		} else {
			initMap();
		}
	}
	
	/**
	 * Runs each time the page becomes visible, and once from createView with false.
	 */
	private void refreshOnShow(boolean isVisible) {
		userVisible = isVisible;
		// Only one deferred dialog is shown: 0x01 shows the scene dialog, 0x10 and 0x11 show the
		// city dialog, and each case resets the flags to zero.
		switch (pendingDialogs) {
		case 0x01:
			pendingDialogs = 0x00;
			if (sceneDialog != null) {
				sceneDialog.show();
			}
			break;
		case 0x10:
		case 0x11:
			pendingDialogs = 0x00;
			if (cityDialog != null) {
				cityDialog.show();
			}
			break;
		}
		if (mapView != null) {
			mapView.onResume();
		} else {
			initMap();
		}
		// MainActivity.address holds the city last stored by saveCityCenter. If it is set and the
		// label no longer reads locating, the label is synced to it; otherwise a fresh fix is
		// requested with zoom.
		String city = ((MainActivity) getActivity()).address;
		String locatingString = cityText.getText().toString();
        if (!TextUtils.isEmpty(city) && !locatingString.equals(getString(R.string.locating))) {
        	String cityText_ = cityText.getText().toString();
    		if (cityText_.equals(city)) {
    			return;
    		}
    		cityText.setText(city);
    		// When the stored city matches the last known fix's city, the map is relocated to the
    		// user; otherwise it is moved to the stored city centre.
    		BDLocation location = LocationService.getInstance().getLastLocation();
    		currentCity = location.getCity();
    		if (currentCity.equals(city)) {
    			requestLocate(true);
    		} else {
				LatLng latlng = ((MainActivity) getActivity()).location;
        		// Only positive coordinates count as a stored centre; the 0,0 that changeCity
        		// stores before geocoding sends control to changeCity instead.
        		if (latlng.latitude > 0 && latlng.longitude > 0) {
        			moveMapTo(latlng.latitude, latlng.longitude, false);
        		} else {
        			changeCity(city);
        		}
    			// The map no longer follows the user here, so the locate button returns to its
    			// idle icon.
    			locateButton.setImageResource(R.drawable.icon_locate);
    			locateIconRes = R.drawable.icon_locate;
    			// The label now differs from the fix's city, so this may raise the city dialog
    			// when MainActivity.ready or cityChangePending is set.
    			checkCityChange(location.getLatitude(), location.getLongitude(), true);
    		}
        } else {
            requestLocate(true);
        }
	}
	
	/**
	 * Drops any queued network marker query (message 1) so none fires while the page is hidden,
	 * then pauses the map.
	 */
	private void hidePage() {
		userVisible = false;
		handler.removeMessages(1);
		if (mapView != null) {
			mapView.onPause();
		}
	}
	
	/**
	 * Visibility changes from the hosting pager drive the show and hide logic.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			refreshOnShow(true);
		} else {
			hidePage();
		}
	}
	
	/**
	 * Stores the city and its centre on MainActivity so refreshOnShow can restore them later; 0,0
	 * marks a centre that is not known yet.
	 */
	private void saveCityCenter(final String city, final double lat, final double lon) {
		MainActivity activity = (MainActivity) getActivity();
		activity.address = city;
		activity.location = new LatLng(lat, lon);
	}
	
	/**
	 * MainActivity.ready gates the city-change prompt in checkCityChange. It is set when a fix
	 * reports a city different from the previous one, and cleared after a cancelled dialog or a
	 * manual city change.
	 */
	final void setCityChangeFlag(final boolean flag) {
		final MainActivity activity = (MainActivity) getActivity();
		activity.ready = flag;
	}
	
	/**
	 * Registers for the progress and config callbacks handled below; onDestroy removes both
	 * registrations.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CallbackDispatcher.getInstance().addListener(this);
		ListenerRegistry2.getInstance().addListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		hidePage();
	}

	/**
	 * Besides the map and callback registrations, the location listener added in initMap is also
	 * removed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
		
		CallbackDispatcher.getInstance().removeListener(this);
		ListenerRegistry2.getInstance().removeListener(this);
		LocationService.getInstance().unregisterListener(locationListener);
	}

	/**
	 * Returns without creating anything until LocationService.ready is set, which is why onResume
	 * and refreshOnShow call it again. Order: inflate the map, register the location listener,
	 * configure gestures and listeners, then hand the map to PoiMarkerManager.
	 */
	private void initMap() {
		if (!LocationService.getInstance().ready) {
			return;
		}
		mapView = (MapView) mapStub.inflate();
		locationListener = new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				// currentLatLng is updated before the coordinate check, so even a rejected fix
				// changes the distance origin.
				if (location != null) {
					currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					
					double latitude = location.getLatitude();
					double longtitude = location.getLongitude();
					// Only fixes with both latitude and longitude above 1 go further; a 0,0 fix
					// stops here.
					if (!(latitude > 1 && longtitude > 1)) {
						return;
					}
					String newCity = location.getCity();
					// A city change between two consecutive fixes sets MainActivity.ready, which
					// allows checkCityChange to prompt.
					if (!TextUtils.isEmpty(currentCity) && !currentCity.equals(newCity)) {
						setCityChangeFlag(true);
					}
					currentCity = location.getCity();
					// checkCityChange returns false when the label shows another city, and may
					// prompt; the map moves to the user only when the cities agree and a locate
					// request is pending.
					boolean sameCity = checkCityChange(location.getLatitude(), location.getLongitude(), true);
					if (!sameCity || !cityChangePending) {
						return;
					}
					cityChangePending = false;
					moveMapTo(latitude, longtitude, true);
					locateButton.setImageResource(R.drawable.icon_located);
					locateIconRes = R.drawable.icon_located;
					cityText.setText(currentCity);
					saveCityCenter(currentCity, latitude, longtitude);
					// MainActivity.uuid holds the config JSON string stored by onConfigLoaded;
					// when present, the connected scene's card is shown again after locating, with
					// connected true, so no distance is computed.
					String uuid = ((MainActivity) getActivity()).uuid;
					if (!TextUtils.isEmpty(uuid)) {
						try {
							JSONObject info = new JSONObject(uuid);
							showSceneInfo(info, null, true, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		LocationService.getInstance().registerListener(locationListener);
		mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
		mapView.getMap().getUiSettings().setOverlookingGesturesEnabled(false);
		mapView.getMap().setMyLocationEnabled(true);
		mapView.getMap().setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			
			@Override
			public void onTouch(MotionEvent event) {
				// Only drag moves reset the icon; taps and other touch actions leave it as it is.
				if (event.getAction() != MotionEvent.ACTION_MOVE) {
					return;
				}
				if (locateIconRes == R.drawable.icon_locate) {
					return;
				}
				locateButton.setImageResource(R.drawable.icon_locate);
				locateIconRes = R.drawable.icon_locate;
			}
		});
		mapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				// cancel pending marker image loads
				Picasso loader = Picasso.with(PoiMarkerManager.getInstance().context);
				loader.cancelTag("p_n");
				// The queued network query is also cancelled; onMapStatusChangeFinish queues a new
				// one for the final position.
				handler.removeMessages(1);
			}
			
			@Override
			public void onMapStatusChange(MapStatus status) {
			}
			
			@Override
			public void onMapStatusChangeFinish(final MapStatus status) {
				if (status != null) {
					PoiMarkerManager markerManager = PoiMarkerManager.getInstance();
					// A fresh random keyword is stored on the marker manager and passed with both
					// the cache update and the delayed network update for this map position.
					markerManager.keyword = UUID.randomUUID().toString();
					final String uuid = markerManager.keyword;
					
					boolean cacheGot = false;
					if (mapView != null) {
						Projection projection = mapView.getMap().getProjection();
						// Screen corners in the order top-left, top-right, bottom-right,
						// bottom-left, converted to map coordinates.
						LatLng[] range = new LatLng[] {
								projection.fromScreenLocation(new Point(0, 0)),
								projection.fromScreenLocation(new Point(mapWidth, 0)),
								projection.fromScreenLocation(new Point(mapWidth, mapHeight)),
								projection.fromScreenLocation(new Point(0, mapHeight)),
						};
						ComponentInitializer initializer = ComponentInitializer.getInstance(getActivity().getApplicationContext());
						SharedPreferences sp = initializer.context.getSharedPreferences("sd3836364230324747", Context.MODE_PRIVATE);
						// the POI cache is dropped once it is a day old
						boolean dateChanged = System.currentTimeMillis() - sp.getLong("sd4746403034323439363051404436", 0) >= 86400000L;
						List<PoiInfo> pois;
						if (dateChanged) {
							SearchDao.clearPoiCache();
			        		pois = new ArrayList<PoiInfo>();
			        	} else {
			        		pois = SearchDao.queryPoiCache(range);
			        	}
						PoiMarkerManager.getInstance().updateMarkers(pois, false, uuid);
						if (pois.size() > 0) {
							cacheGot = true;
						}
					}
					// When the cache already produced markers, the network query waits 2 s instead
					// of 1 s; removing earlier messages first means only the latest position is
					// queried.
					long delay = cacheGot ? 2000 : 1000;
					handler.removeMessages(1);
					Message message = handler.obtainMessage(1);
					message.obj = uuid;
					handler.sendMessageDelayed(message, delay);
				}
			}
		});
		// A tap on the marker that is already selected, matched by exact coordinates, is consumed
		// with no further action. Any other tap deselects the current marker, reads the scene URL
		// from the marker's extra info and fetches its detail.
		mapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(final Marker marker) {
				PoiMarkerManager markerManager = PoiMarkerManager.getInstance();
				boolean isMarkerClicked = marker != null && markerManager.selectedPosition != null
						&& marker.getPosition().latitude == markerManager.selectedPosition.latitude
						&& marker.getPosition().longitude == markerManager.selectedPosition.longitude;
				if (isMarkerClicked) {
					return true;
				}
				PoiMarkerManager.getInstance().deselectMarker();
				if (marker != null) {
					Bundle extraInfo = marker.getExtraInfo();
					final String sceneUrl = extraInfo.getString("sd474640835");
					// Markers without a scene URL close the card, unless the card shows the
					// current scene.
					if (TextUtils.isEmpty(sceneUrl)) {
						hidePoiInfo(false);
						return true;
					}
					String json = ApiJson.buildRequest(sceneUrl);
					
					HttpClient.post(Constants.URL_SCENE_DETAIL, json, new SecureRequester.Callback() {
						
						@Override
						public void onSuccess(final String response) {
							if (TextUtils.isEmpty(response)) {
								return;
							}
							ApiJson.DetailResponse resp = ApiJson.parseDetail(response);
							// An error code closes the card even when it shows the current scene.
							if (resp.errorCode != 0) {
								hidePoiInfo(true);
								return;
							}
							PoiMarkerManager.getInstance().selectMarker(marker);
							PoiMarkerManager.getInstance().selectMarker(marker);
							ApiJson.DetailInfo info = resp.data.info;
							final LatLng latlng = marker.getPosition();
							
							JSONObject sceneJson = buildSceneJson(info);
							String sceneUrl_ = info.sceneUrl;
							String city = info.city;
							// The card reports connected when the tapped scene's URL equals
							// SceneDataManager's current scene URL; it then shows the
							// current-scene label instead of a distance.
							String currentSceneUrl = SceneDataManager.getInstance().currentSceneUrl;
							boolean connected = false;
							if (!TextUtils.isEmpty(currentSceneUrl)) {
								connected = currentSceneUrl.equals(sceneUrl_);
							}
							showSceneInfo(sceneJson, latlng, connected, city);
						}
						
						@Override
						public void onFailure() {
							hidePoiInfo(true);
						}
					});
				}
				// Returning true consumes the tap in every branch.
				return true;
			}
		});
		// Taps on the map's built-in POIs are left unhandled; a tap anywhere else closes the card
		// unconditionally and clears the marker selection.
		mapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng latlng) {
				hidePoiInfo(true);
				PoiMarkerManager.getInstance().deselectMarker();
			}
		});
		
		// The marker manager singleton receives the application context, this map and the display
		// size; the new empty marker list replaces any references left from an earlier map.
		PoiMarkerManager markerManager = PoiMarkerManager.getInstance();
		markerManager.context = getActivity().getApplicationContext();
		markerManager.map = mapView.getMap();
		markerManager.mapWidth = mapWidth;
		markerManager.mapHeight = mapHeight;
		markerManager.markers = new ArrayList<>();
	}
	
	/**
	 * Returns true when there is no conflict: no currentCity yet, the label still reads locating
	 * (the label is then filled and the centre stored), or the label equals currentCity. Returns
	 * false when the label shows another city, for example label A with a fix in B, and prompts
	 * only when prompt is set and ready or cityChangePending is true.
	 */
	private boolean checkCityChange(final double latitude, final double longtitude, final boolean prompt) {
		if (TextUtils.isEmpty(currentCity)) {
			return true;
		}
		String cityText_ = cityText.getText().toString();
		if (getString(R.string.locating).equals(cityText_)) {
			cityText.setText(currentCity);
			saveCityCenter(currentCity, latitude, longtitude);
			return true;
		} else if (!cityText_.equals(currentCity)) {
			if (prompt && (((MainActivity) getActivity()).ready || cityChangePending)) {
				String message;
				// An open dialog only gets a new message, so its listener still uses the
				// coordinates captured when it was built.
				if (cityDialog != null && cityDialog.isShowing()) {
					message = String.format(getString(R.string.msg_change_city), currentCity);
					cityDialog.setMessage(message);
				} else {
					String title = getString(R.string.title_change_city);
					message = String.format(getString(R.string.msg_change_city), currentCity);
					String confirm = getString(R.string.change);
					String cancel = getString(R.string.cancel);
					cityDialog = new ConfirmDialog(getActivity());
					cityDialog.setTitle(title);
					cityDialog.setMessage(message);
					cityDialog.setConfirmText(confirm);
					cityDialog.setCancelText(cancel);
					cityDialog.setListener(new ConfirmDialog.ConfirmListener() {

						@Override
						public void onConfirm() {
							cityText.setText(currentCity);
							saveCityCenter(currentCity, latitude, longtitude);
							hidePoiInfo(false);
							moveMapTo(latitude, longtitude, true);
							locateButton.setImageResource(R.drawable.icon_locate);
							locateIconRes = R.drawable.icon_locate;
						}

						@Override
						public void onCancel() {
							// Clearing both flags stops later fixes from prompting again until
							// another city change sets ready or requestLocate sets
							// cityChangePending.
							setCityChangeFlag(false);
							cityChangePending = false;
						}
					});
					// Not cancelable, so the user must pick one of the two buttons.
					cityDialog.setCancelable(false);
					// While the page is hidden the dialog is flagged with 0x10, and refreshOnShow
					// shows it later.
					if (!userVisible) {
						pendingDialogs |= 0x10;
					} else {
						cityDialog.show();
					}
				}
			}
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Both flags are set before the request, and the location listener consumes them when the fix
	 * arrives; the locate button passes false, so the current zoom is kept.
	 */
	private void requestLocate(final boolean zoom) {
		pendingZoom = zoom;
		cityChangePending = true;
		LocationService.getInstance().requestLocation();
	}
	
	/**
	 * Negative coordinates are ignored. clear removes every overlay on the map, markers included
	 * (the marker manager forgets them too), and shows the own-location icon; otherwise that icon
	 * is swapped for icon_null. pendingZoom is used up here: the first move after it is set zooms
	 * to level 18, and later moves keep the current zoom.
	 */
	final void moveMapTo(final double latitude, final double longtitude, final boolean clear) {
		if (latitude < 0 || longtitude < 0) {
			return;
		}
		MyLocationData locationData = new MyLocationData.Builder()
		.latitude(latitude)
		.longitude(longtitude)
		.build();
		// The own-location indicator is moved to the target point even when that point is a scene
		// marker; this is why calls that do not clear give it the icon_null image.
		mapView.getMap().setMyLocationData(locationData);
		
		LatLng latlng = new LatLng(latitude, longtitude);
		BitmapDescriptor bd;
		if (clear) {
			mapView.getMap().clear();
			PoiMarkerManager.getInstance().markers.clear();
			bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_my_location);
		} else {
			bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_null);
		}
		// FOLLOWING mode with direction disabled.
		MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, false, bd);
		mapView.getMap().setMyLocationConfigeration(configuration);
		MapStatusUpdate update;
		if (pendingZoom) {
			pendingZoom = false;
			update = MapStatusUpdateFactory.newLatLngZoom(latlng, 18);
		} else {
			update = MapStatusUpdateFactory.newLatLng(latlng);
		}
		mapView.getMap().animateMapStatus(update);
	}
	
	/**
	 * Converts scene detail into the JSON that showSceneInfo reads through the shared name,
	 * category and logo keys. The scene link is the scene URL followed by "_", the device id,
	 * PARAM_SEPARATOR and the OS version.
	 */
	private static JSONObject buildSceneJson(final ApiJson.DetailInfo detail) {
		JSONObject sceneJson = new JSONObject();
		try {
			sceneJson.put(Constants.KEY_SCENE_NAME, detail.title);
			String sceneUrl = detail.sceneUrl + "_" + DeviceInfo.getDeviceId() + Constants.PARAM_SEPARATOR + DeviceInfo.getOsVersion();
			sceneJson.put(Constants.KEY_SCENE_LINK, sceneUrl);
			sceneJson.put(Constants.KEY_ADDRESS, detail.address);
			sceneJson.put(Constants.KEY_LOGO, detail.phone);
			sceneJson.put(Constants.KEY_CATEGORY, detail.category);
			// services is parsed as a JSON array string. Each object entry becomes one output
			// entry and non-object entries are skipped; an empty array adds no services key.
			if (!TextUtils.isEmpty(detail.services)) {
				JSONArray services_ = new JSONArray(detail.services);
				if (services_.length() != 0) {
					JSONArray services = new JSONArray();
					for (int i = 0; i < services_.length(); i++) {
						JSONObject service_ = services_.optJSONObject(i);
						if (service_ != null) {
							String id = service_.optString(Constants.KEY_SERVICE_ID);
							// The service URL gets PARAM_SEPARATOR and the OS version appended.
							String packageName = service_.optString(Constants.KEY_SERVICE_URL) + Constants.PARAM_SEPARATOR + DeviceInfo.getOsVersion();
							String name = service_.optString(Constants.KEY_SERVICE_NAME);
							String logo_ = service_.optString(Constants.KEY_SERVICE_ICON_ID);
							String logo = null;
							// Only all-digit icon ids are looked up in the icon.json asset, which
							// is loaded once and kept on AssetJsonLoader. For example, an id "12"
							// with a mapping gives ICON_URL_PREFIX plus that name; without a
							// mapping the icon stays null.
							if (!TextUtils.isEmpty(logo_) && logo_.matches("\\d+")) {
								AssetJsonLoader assetJsonLoader = AssetJsonLoader.getInstance();
								if (assetJsonLoader.secondaryConfig == null) {
									assetJsonLoader.secondaryConfig = AssetJsonLoader.loadJsonAsset("icon.json");
								}
								JSONObject secondaryConfig = assetJsonLoader.secondaryConfig;
								if (secondaryConfig != null) {
									String iconName = secondaryConfig.optString(logo_);
									if (!TextUtils.isEmpty(iconName)) {
										logo = Constants.ICON_URL_PREFIX + iconName;
									}
								}
							}
							JSONObject service = new JSONObject();
							service.put(Constants.KEY_TITLE, id);
							service.put(Constants.KEY_SERVICE_URL, packageName);
							service.put(Constants.KEY_NAME, name);
							service.put(Constants.KEY_ICON, logo);
							services.put(service);
						}
					}
					sceneJson.put(Constants.KEY_SERVICES, services);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sceneJson;
	}
	
	/**
	 * Offers to move to the scene from the loaded config when its marker is not on the map or the
	 * label shows another city. When the dialog is already open, only its message changes, so its
	 * confirm action keeps the first scene URL.
	 */
	private void showSceneFoundDialog(final String sceneUrl, final String sceneName) {
		String message;
		if (sceneDialog != null && sceneDialog.isShowing()) {
			message = String.format(getString(R.string.msg_scene_found), sceneName);
			sceneDialog.setMessage(message);
		} else {
			String title = getString(R.string.title_scene_found);
			message = String.format(getString(R.string.msg_scene_found), sceneName);
			String confirm = getString(R.string.change);
			String cancel = getString(R.string.cancel);
			sceneDialog = new ConfirmDialog(getActivity());
			sceneDialog.setTitle(title);
			sceneDialog.setMessage(message);
			sceneDialog.setConfirmText(confirm);
			sceneDialog.setCancelText(cancel);
			sceneDialog.setListener(new ConfirmDialog.ConfirmListener() {

				@Override
				public void onConfirm() {
					cityText.setText(currentCity);
					// Installs a listener that waits for a marker update containing the scene. It
					// then removes itself, moves to the marker and selects it; requestLocate
					// brings the map back to the user so that update can happen.
					PoiMarkerManager.getInstance().listener = new PoiMarkerManager.OnMarkersUpdatedListener() {

						@Override
						public void onMarkersUpdated() {
							Marker marker = PoiMarkerManager.getInstance().findMarker(sceneUrl);
							if (marker != null) {
								PoiMarkerManager.getInstance().listener = null;
								moveMapTo(marker.getPosition().latitude, marker.getPosition().longitude, false);
								PoiMarkerManager.getInstance().selectMarker(marker);
								PoiMarkerManager.getInstance().selectMarker(marker);
							}
						}
					};
					requestLocate(true);
				}

				@Override
				public void onCancel() {
				}
			});
			sceneDialog.setCancelable(false);
			// While the page is hidden the dialog is flagged with 0x01 for refreshOnShow.
			if (!userVisible) {
				pendingDialogs |= 0x01;
			} else {
				sceneDialog.show();
			}
		}
	}
	
	/**
	 * Fills and shows the card. A null scenePosition is passed only by callers that set connected
	 * to true, which skip the distance computation.
	 */
	final void showSceneInfo(final JSONObject info, final LatLng scenePosition, final boolean connected, final String sceneCity) {
		poiInfoContainer.setVisibility(View.VISIBLE);
		String logo = info.optString(Constants.KEY_LOGO);
		if (!TextUtils.isEmpty(logo)) {
			Picasso.with(getActivity().getApplicationContext()).load(logo).priority(Picasso.Priority.NORMAL).tag("p_n").noFade().into(shopLogo, null);
		}
		sceneName = info.optString(Constants.KEY_SCENE_NAME);
		String category = info.optString(Constants.KEY_CATEGORY);
		// The name span covers [0, name length) and the category span starts one character later,
		// skipping the newline; with "Cafe" and "Food", the spans are 0 to 4 and 5 to 9.
		String combined = sceneName + "\n" + category;
		SpannableString ss = new SpannableString(combined);
		int sceneNameSize = getResources().getDimensionPixelSize(R.dimen.text_small);
		int categorySize = getResources().getDimensionPixelSize(R.dimen.text_smaller);
		int sceneNameColor = getResources().getColor(R.color.dark_grey);
		int categoryColor = getResources().getColor(R.color.gray);
		ss.setSpan(new AbsoluteSizeSpan(sceneNameSize), 0, sceneName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(sceneNameColor), 0, sceneName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(categorySize), sceneName.length() + 1, sceneName.length() + 1 + category.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(categoryColor), sceneName.length() + 1, sceneName.length() + 1 + category.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		sceneNameText.setText(ss);
		
		if (connected) {
			int color = getResources().getColor(R.color.dark_red);
			distanceText.setTextColor(color);
			distanceText.setText(R.string.current_scene);
		} else {
			double distance = DistanceUtil.getDistance(currentLatLng, scenePosition);
			// A distance of -1 hides the distance line.
			if (distance == -1) {
				distanceText.setVisibility(View.GONE);
			} else {
				distanceText.setVisibility(View.VISIBLE);
				distanceText.setTextColor(categoryColor);
				String distanceFormatted = DistanceFormatter.format(getActivity().getApplicationContext(), distance);
				// A scene in another city shows that city's name instead of a distance.
				if (!TextUtils.isEmpty(sceneCity) && !sceneCity.equals(currentCity)) {
						distanceText.setText(sceneCity);
				} else {
					distanceText.setText(distanceFormatted);
				}
			}
		}
		// connectable is forced to false unless this scene's URL equals SceneDataManager's current
		// scene URL, so only the connected scene gets the WiFi status card.
		sceneUrl = info.optString("sceneUrl");
		connectable = info.optBoolean("connectable");
		String currentSceneUrl = SceneDataManager.getInstance().currentSceneUrl;
		boolean correctScene = false;
		if (!TextUtils.isEmpty(currentSceneUrl)) {
			correctScene = currentSceneUrl.equals(sceneUrl);
		}
		if (!correctScene) {
			connectable = false;
		}
		JSONArray services = info.optJSONArray("service");
		if (services != null && services.length() > 0) {
			List<AppInfo> appInfos = new ArrayList<AppInfo>();
			for (int i = 0; i < services.length(); i++) {
				JSONObject appInfo = services.optJSONObject(i);
				if (appInfo != null) {
					// The service fields map onto AppInfo as title to title, URL to url, name to
					// path and icon to version; description carries the scene URL.
					AppInfo app = new AppInfo();
					app.title = appInfo.optString(Constants.KEY_TITLE);
					app.url = appInfo.optString(Constants.KEY_SERVICE_URL);
					app.path = appInfo.optString(Constants.KEY_NAME);
					app.version = appInfo.optString(Constants.KEY_ICON);
					app.description = sceneUrl;
					appInfos.add(app);
				}
			}
			sceneList = limitSceneList(appInfos, connectable);
			sceneGrid.setVisibility(View.VISIBLE);
			// The grid uses one column per card up to 4, so 2 cards give 2 columns and 6 give 4.
			int numColumns = sceneList.size() > 4 ? 4 : sceneList.size();
			sceneGrid.setNumColumns(numColumns);
			sceneAdapter.update(sceneList, false, connectable, sceneName);
		} else {
			sceneGrid.setVisibility(View.GONE);
		}
		// Posting waits for layout so that the card's measured height is available; the locate
		// button is raised above the card by that height plus two margins, and hidePoiInfo
		// restores it.
		poiInfoContainer.post(new Runnable() {
			
			@Override
			public void run() {
				int height = poiInfoContainer.getHeight();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) locateButton.getLayoutParams();
				params.bottomMargin = height + getResources().getDimensionPixelSize(R.dimen.margin_bottom_iv_locate) + getResources().getDimensionPixelSize(R.dimen.margin_bottom_container_poi_info);
				locateButton.setLayoutParams(params);
			}
		});
	}
	
	// when the scene is connectable, the last card shows the WiFi status
	private List<AppInfo> limitSceneList(final List<AppInfo> sceneList, final boolean connected) {
		// Connected with 4 or more entries gives copies of the first three plus a status card;
		// with 1 to 3 entries, the status card is appended to the passed list itself, which is
		// returned; with 0 entries the result is empty; when not connected, the passed list is
		// returned unchanged. For example, 5 services give 3 cards plus the status card.
		int size = sceneList.size();
		List<AppInfo> list = new ArrayList<AppInfo>();
		if (connected) {
			if (size >= 4) {
				for (int i = 0; i < 3; i++) {
					AppInfo app = new AppInfo();
					AppInfo appInfo = sceneList.get(i);
					app.title = appInfo.title;
					app.description = appInfo.description;
					app.url = appInfo.url;
					app.version = appInfo.version;
					app.path = appInfo.path;
					list.add(app);
				}
				AppInfo app = new AppInfo();
				app.title = getString(R.string.notification_scene_connect_wifi);
				if (notificationText != null) {
					app.title = notificationText;
				}
				list.add(app);
			} else if (size == 3) {
				AppInfo app = new AppInfo();
				app.title = getString(R.string.notification_scene_connect_wifi);
				if (notificationText != null) {
					app.title = notificationText;
				}
				sceneList.add(app);
				list = sceneList;
			} else if (size == 2) {
				AppInfo app = new AppInfo();
				app.title = getString(R.string.notification_scene_connect_wifi);
				if (notificationText != null) {
					app.title = notificationText;
				}
				sceneList.add(app);
				list = sceneList;
			} else if (size == 1) {
				AppInfo app = new AppInfo();
				app.title = getString(R.string.notification_scene_connect_wifi);
				if (notificationText != null) {
					app.title = notificationText;
				}
				sceneList.add(app);
				list = sceneList;
			}
		} else {
			list = sceneList;
		}
		return list;
	}
	
	/**
	 * With override false the card stays open while it shows the current scene; in every closing
	 * case the locate button's bottom margin is reset.
	 */
	final void hidePoiInfo(final boolean override) {
		if (poiInfoContainer.getVisibility() != View.GONE) {
			if (!override) {
				String distance = distanceText.getText().toString();
				if (distance.equals(getString(R.string.current_scene))) {
					return;
				}
			}
			poiInfoContainer.setVisibility(View.GONE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) locateButton.getLayoutParams();
			params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_bottom_iv_locate);
			locateButton.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 1 is matched in onActivityResult.
		case R.id.tv_location_city:
			Intent intent = new Intent(getActivity().getApplicationContext(), CitySwitchActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_search_scene:
			Intent intent_ = new Intent(getActivity().getApplicationContext(), SearchSceneActivity.class);
			// The map centre is passed under "sd433251114538" only when the map exists.
			LatLng latLng = mapView == null ? null : mapView.getMap().getMapStatus().target;
	        if (latLng != null) {
	            intent_.putExtra("sd433251114538", latLng);
	        }
			startActivity(intent_);
			break;
		case R.id.tv_option:
			((MainActivity) getActivity()).showHomePage();
			break;
		case R.id.container_shop_info:
			// Opens the web view with the scene URL and name stored by the last showSceneInfo.
			UiUtils.startMainWebView(sceneUrl, sceneName);
			break;
		case R.id.iv_locate_self:
			requestLocate(false);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for the city picker's request code 1 changes the city.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String city = data.getStringExtra(Constants.EXTRA_CITY);
			changeCity(city);
		}
	}
	
	/**
	 * Clears MainActivity.ready first, so the manual switch never prompts, and does nothing when
	 * the label already shows the city. When the city matches the last fix's city, the map is
	 * relocated to the user; otherwise a 0,0 centre is stored and the city name is geocoded.
	 */
	private void changeCity(final String city) {
		setCityChangeFlag(false);
		String cityText_ = cityText.getText().toString();
		if (cityText_.equals(city)) {
			return;
		}
		cityText.setText(city);
		BDLocation location = LocationService.getInstance().getLastLocation();
		if (city.equals(location.getCity())) {
			requestLocate(true);
		} else {
			saveCityCenter(city, 0, 0);
			final GeoCoder geoCoder = GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
				
				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
					// On failure the centre stays at 0,0 and a toast is shown. On success the
					// centre is stored and pendingZoom is set so the move zooms to level 18,
					// without clearing markers.
					if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
						Toast.makeText(getActivity().getApplicationContext(), R.string.toast_no_data, Toast.LENGTH_SHORT).show();
						saveCityCenter(city, 0, 0);
					} else {
						LatLng latlng = result.getLocation();
						saveCityCenter(city, latlng.latitude, latlng.longitude);
						pendingZoom = true;
						moveMapTo(latlng.latitude, latlng.longitude, false);
						locateButton.setImageResource(R.drawable.icon_locate);
						locateIconRes = R.drawable.icon_locate;
					}
					// The geocoder is destroyed after its first result, whether or not that result
					// succeeded.
					geoCoder.destroy();
				}
				
				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				}
			});
			geoCoder.geocode(new GeoCodeOption().city(city).address(city));
		}
	}

	/**
	 * The config string is kept on MainActivity.uuid so the location listener can show the card
	 * again. checkCityChange is called without a prompt: false means the label shows another city,
	 * so the dialog is offered; true leads to selecting the scene's marker, or to the dialog when
	 * no marker is found.
	 */
	@Override
	public void onConfigLoaded(final JSONObject config) {
		String config_ = config == null ? "" : config.toString();
		((MainActivity) getActivity()).uuid = config_;
		String url = config.optString(Constants.KEY_SCENE_ID);
		String title = config.optString(Constants.KEY_SCENE_NAME);
		double lat = currentLatLng == null ? 0 : currentLatLng.latitude;
		double lon = currentLatLng == null ? 0 : currentLatLng.longitude;
		boolean locating = checkCityChange(lat, lon, false);
		if (!locating) {
			showSceneFoundDialog(url, title);
		} else {
			Marker marker = PoiMarkerManager.getInstance().findMarker(url);
			if (marker != null) {
				// pan the map onto the scene marker and show its info
				moveMapTo(marker.getPosition().latitude, marker.getPosition().longitude, false);
				showSceneInfo(config, null, true, null);
				PoiMarkerManager.getInstance().selectMarker(marker);
				PoiMarkerManager.getInstance().selectMarker(marker);
			} else {
				showSceneFoundDialog(url, title);
			}
		}
	}
	
	/**
	 * Clears the WiFi status, closes the card if it shows the current scene, clears the stored
	 * config and drops any pending marker listener from the scene dialog.
	 */
	@Override
	public void refresh() {
		notificationText = null;
		String distance = distanceText.getText().toString();
		if (getString(R.string.current_scene).equals(distance)) {
			hidePoiInfo(true);
		}
		((MainActivity) getActivity()).uuid = "";
		PoiMarkerManager.getInstance().listener = null;
	}
	
	@Override
	public void onProgress(int status) {
		// Each listed status code picks a status string; only 4001 passes waiting as true, and
		// unlisted codes are ignored.
		switch (status) {
		case 1:
			showWifiNotification(context.getString(R.string.notification_connected_wifi), false);
			break;
		case 2:
		case 4002:
		case 4004:
			showWifiNotification(context.getString(R.string.notification_connect_fail), false);
			break;
		case 4001:
			showWifiNotification(context.getString(R.string.notification_connecting_wifi), true);
			break;
		case 4003:
			showWifiNotification(context.getString(R.string.notification_connect_fail), false);
			break;
		case 4005:
			showWifiNotification(context.getString(R.string.notification_network_not_available), false);
			break;
		case 4010:
			showWifiNotification(context.getString(R.string.notification_connected_wifi), false);
			break;
		case 4011:
		case 4012:
			showWifiNotification(context.getString(R.string.notification_free_wifi), false);
			break;
		case 4013:
			showWifiNotification(context.getString(R.string.notification_wifi_disabled), false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The text is always remembered for later cards; the grid changes only when the card is
	 * connectable, and then the last entry, which is the status card from limitSceneList, is
	 * retitled.
	 */
	private void showWifiNotification(final String notification, final boolean waiting) {
		notificationText = notification;
		if (connectable && sceneList != null) {
			int size = sceneList.size();
			if (notification != null) {
				sceneList.get(size - 1).title = notification;
				sceneAdapter.update(sceneList, waiting, connectable, sceneName);
			}
		}
	}
	
	/**
	 * Handles the delayed marker query queued by onMapStatusChangeFinish, whose message object is
	 * the keyword for that map position.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				final String uuid = (String) msg.obj;
				if (mapView != null) {
					Projection projection = mapView.getMap().getProjection();
					LatLng[] bounds = new LatLng[] {
							projection.fromScreenLocation(new Point(0, 0)),
							projection.fromScreenLocation(new Point(mapWidth, 0)),
							projection.fromScreenLocation(new Point(mapWidth, mapHeight)),
							projection.fromScreenLocation(new Point(0, mapHeight)),
					};
					// The zoom is truncated to an int, for example 17.6 becomes 17.
					String json = TrackJson.buildRequest(bounds, (int) mapView.getMap().getMapStatus().zoom);
					HttpClient.post("http://api.service.example/api/geo/rectangle/mx-geek", json, new SecureRequester.Callback() {
						
						@Override
						public void onSuccess(String response) {
							if (TextUtils.isEmpty(response)) {
								return;
							}
							TrackJson.TrackResponse resp = TrackJson.parseTrack(response);
							if (resp.errorCode != 0) {
								return;
							}
							// Network markers are applied with the keyword that was captured when
							// the query was queued.
							PoiMarkerManager.getInstance().updateMarkers(resp.data.tracks, true, uuid);
							ComponentInitializer initializer = ComponentInitializer.getInstance(getActivity().getApplicationContext());
							List<PoiInfo> pois = resp.data.tracks;
							Cursor cursor = DbHelper.getInstance().getDatabase().query("poi_cache", new String[] {
									"_id",
							}, null, null, null, null, null);
							int count = cursor.getCount();
							cursor.close();
							// The one-day cache clock starts only when the table is empty before
							// this response is stored.
							if (count == 0) {
								long currentTimeMillis = System.currentTimeMillis();
								SharedPreferences sp = initializer.context.getSharedPreferences("sd3836364230324747", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putLong("sd4746403034323439363051404436", currentTimeMillis);
								editor.apply();
							}
							if (pois != null) {
								for (PoiInfo poi : pois) {
									int id = -1;
									{
										LatLng location = poi.location;
										if (location == null) {
											continue;
										} else {
											// Rows are matched on the string columns, which hold
											// the exact String.valueOf text written at insert
											// time.
											cursor = DbHelper.getInstance().getDatabase().query("poi_cache", new String[] {"_id"}, 
													"latitude_string=? and longitude_string=?", 
													new String[] {String.valueOf(location.latitude), String.valueOf(location.longitude)}, 
													null, null, null);
											if (cursor.moveToNext()) {
												id = cursor.getInt(cursor.getColumnIndex("_id"));
												cursor.close();
											} else {
												cursor.close();
												id = -1;
											}
										}
									}
									// New coordinates get a row storing poi.address in poi_id and
									// poi.city in logo_url; existing rows have only those two
									// columns updated.
									if (id == -1) {
										ContentValues values = new ContentValues();
										values.put("poi_id", poi.address);
										values.put("latitude", poi.location.latitude);
										values.put("longitude", poi.location.longitude);
										values.put("latitude_string", String.valueOf(poi.location.latitude));
										values.put("longitude_string", String.valueOf(poi.location.longitude));
										values.put("logo_url", poi.city);
										DbHelper.getInstance().getDatabase().insert("poi_cache", null, values);
									} else {
										ContentValues values = new ContentValues();
										values.put("poi_id", poi.address);
										values.put("logo_url", poi.city);
										String where = "_id=?";
										DbHelper.getInstance().getDatabase().update("poi_cache", values, where, new String[] {String.valueOf(id)});
									}
								}
							}
							if (firstResult) {
								firstResult = false;
								PoiMarkerManager.getInstance().updateMarkers(resp.data.tracks, true, uuid);
							}
						}
						
						// On failure the markers drawn from the cache stay as they are.
						@Override
						public void onFailure() {
						}
					});
				}
				break;
			}
		};
	};

	/**
	 * These two callbacks take no action here.
	 */
	@Override
	public void onPoiCleared() {
	}

	@Override
	public void onSceneCleared() {
	}
}
