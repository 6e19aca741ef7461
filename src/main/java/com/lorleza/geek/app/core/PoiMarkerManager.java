/*
 * Keeps one shared set of Baidu map markers in step with POI search results, and gives each marker
 * a selected, normal or zoomed-out icon. updateMarkers drops markers that have left the screen,
 * rebuilds icons of kept markers when the zoom crosses 15, adds markers only for new results, and
 * then notifies the listener. selectMarker and deselectMarker swap one marker's icon and z-index,
 * and record the choice in selectedPosition, which icon creation reads. Callers must set map,
 * context, markers, mapWidth and mapHeight first; only map is checked.
 */
package com.lorleza.geek.app.core;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.lorleza.geek.app.R;
import com.lorleza.geek.app.bean.PoiInfo;
import com.lorleza.lib.util.ServerUrl;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 地图Marker管理类
 *
 */
public final class PoiMarkerManager {

	/**
	 * Created lazily by getInstance; every later call returns this same object.
	 */
	private static PoiMarkerManager instance;

	public BaiduMap map;
	public Context context;
	public int mapWidth;
	public int mapHeight;
	/**
	 * updateMarkers acts only when its searchKey equals this value; a null searchKey never
	 * matches.
	 */
	public String keyword = "";
	/**
	 * Markers currently drawn by this class; must be non-null before updateMarkers runs.
	 */
	public List<Marker> markers;
	public LatLng selectedPosition;
	public OnMarkersUpdatedListener listener;

	/**
	 * Zoom seen by the last update that had existing markers, used to detect crossing 15.
	 */
	private float lastZoom = 18;

	private PoiMarkerManager() {

	}

	public static PoiMarkerManager getInstance() {
		if (instance == null) {
			instance = new PoiMarkerManager();
		}
		return instance;
	}

	/**
	 * 更新地图Marker
	 */
	public final void updateMarkers(List<PoiInfo> newPois, boolean isZoomLevelChange, String searchKey) {
		if (this.map == null) {
			throw new IllegalStateException("PoiMarkerManager not initialed !!!");
		}
		// Results for another search key are ignored: the map does not change and the listener is
		// not called.
		if (keyword.equals(searchKey)) {
			// A null list means an empty search, so map.clear removes every overlay, not only
			// these markers.
			if (newPois == null) {
				// 搜索为空则清空地图覆盖物
				this.markers.clear();
				this.map.clear();
			} else {
				// The copy loses each result that already has a marker, leaving only POIs that
				// need a new one; newPois stays intact.
				List<PoiInfo> pois = new ArrayList<>(newPois);

				if (this.markers.size() > 0) {
					Projection projection = this.map.getProjection();
					// sw is the top-left pixel, ne the top-right pixel and se the bottom-left
					// pixel, so sw gives the north edge, se the south edge, sw the west edge and
					// ne the east edge.
					LatLng sw = projection.fromScreenLocation(new Point(0, 0));
					LatLng ne = projection.fromScreenLocation(new Point(this.mapWidth, 0));
					LatLng nw = projection.fromScreenLocation(new Point(this.mapWidth, this.mapHeight));
					LatLng se = projection.fromScreenLocation(new Point(0, this.mapHeight));

					boolean levelChanged = false;
					float currentZoom = this.map.getMapStatus().zoom;
					if (lastZoom != currentZoom) {
						// True only when the zoom crosses 15 in either direction, for example 18
						// to 14; 18 to 16 updates lastZoom but keeps the icons.
						if ((lastZoom >= 15 && currentZoom < 15) || (lastZoom < 15 && currentZoom >= 15)) {
							levelChanged = true;
						}
						lastZoom = currentZoom;
					}
					Iterator<Marker> iterator = this.markers.iterator();
					while (iterator.hasNext()) {
						Marker marker = iterator.next();
						double markerLatitude = marker.getPosition().latitude;
						double markerLongitude = marker.getPosition().longitude;
						// 如果标记点超出屏幕区域，则将其从地图和markers中移除
						if (markerLatitude < se.latitude || markerLatitude > sw.latitude
								|| markerLongitude < sw.longitude
								|| markerLongitude > ne.longitude) {
							// Removes the marker from the map and, through the iterator, from the
							// list without a ConcurrentModificationException.
							marker.remove();
							iterator.remove();
							continue;
						}
						// 搜索结果包含地图的覆盖物
						for (PoiInfo addrInfo : newPois) {
							double poiLat = addrInfo.location.latitude;
							double poiLon = addrInfo.location.longitude;
							// A match needs exact equality of both coordinates.
							if (poiLat == markerLatitude && poiLon == markerLongitude) {
								// Below zoom 15 a different icon applies, so kept markers are
								// rebuilt; createMarkerIcon keeps the checked style at the
								// selected position.
								if (levelChanged || isZoomLevelChange) {
									BitmapDescriptor icon = createMarkerIcon(addrInfo.city, addrInfo.location, "p_n", Picasso.Priority.NORMAL);
									marker.setIcon(icon);
									Bundle b = new Bundle();
									// findMarker looks up the first value, and the icon code loads
									// the second value as an image URL.
									b.putString("sd474640835", addrInfo.address);
									b.putString("sd43463846204943", addrInfo.city);
									marker.setExtraInfo(b);
								}
								// 地图上已有该标记，无需重新创建
								pois.remove(addrInfo);
								break;
							}
						}
					}
				}
				// 将所有搜索结果在map中创建overlay并附加marker对象
				List<OverlayOptions> optionList = new ArrayList<OverlayOptions>();
				for (PoiInfo addrInfo : pois) {

					int zIndex = 0;
                    // 将选中的Marker画在最上层
                    boolean isSelected = (this.selectedPosition != null
                            && addrInfo.location.latitude == this.selectedPosition.latitude
                            && addrInfo.location.longitude == this.selectedPosition.longitude);
                    if (isSelected) {
                        zIndex = 1;
                    }
					// addrInfo.city is passed as the poster URL.
					BitmapDescriptor icon = createMarkerIconView(addrInfo.city, isSelected, "p_n", Picasso.Priority.NORMAL);
					Bundle b = new Bundle();
					b.putString("sd474640835", addrInfo.address);
					b.putString("sd43463846204943", addrInfo.city);
					optionList.add(new MarkerOptions().position(addrInfo.location).icon(icon).zIndex(zIndex).extraInfo(b));
				}
				// All new markers are added in one call; the cast below holds because only
				// MarkerOptions were passed.
				List<Overlay> markerList = this.map.addOverlays(optionList);
				// 将覆盖物加入到markers
				for (Overlay o : markerList) {
					Marker marker = (Marker) o;
					markers.add(marker);
				}
				// Fires after every non-null update, even if no marker changed.
				if (listener != null) {
					listener.onMarkersUpdated();
				}
			}
		}
	}

	/**
	 * 根据位置是否为选中位置创建Marker图标
	 */
	private BitmapDescriptor createMarkerIcon(String posterUrl, LatLng position, String loaderTag, Picasso.Priority priority) {
		BitmapDescriptor icon;
		// Selection is an exact match against selectedPosition, so a caller that has already
		// cleared it gets the normal icon.
		boolean isSelected = false;
		if (this.selectedPosition != null
				&& position.latitude == this.selectedPosition.latitude
				&& position.longitude == this.selectedPosition.longitude) {
			isSelected = true;
		}
		icon = createMarkerIconView(posterUrl, isSelected, loaderTag, priority);
		return icon;
	}


	/**
	 * 创建地图覆盖物对象
	 */
	private BitmapDescriptor createMarkerIconView(String posterUrl, boolean selected, String loaderFlag, Picasso.Priority priority) {
		BitmapDescriptor iconView;
		float currentZoom = this.map.getMapStatus().zoom;
		// Below 15 every marker shares one drawable and the URL is ignored.
		if (currentZoom >= 15) {
			if (TextUtils.isEmpty(posterUrl)) {
				if (selected) {
					iconView = BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_with_poi_default_checked);
				} else {
					iconView = BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_with_poi_default_normal);
				}
			} else {
				int wh;
				View view;
				if (selected) {
					view = android.view.View.inflate(this.context, R.layout.view_marker_checked, null);
					// wh holds a dimension resource id, not pixels; resizeDimen resolves it.
					wh = R.dimen.w_h_marker_checked;
				} else {
					view = android.view.View.inflate(this.context, R.layout.view_marker_normal, null);
					wh = R.dimen.w_h_marker_normal;
				}
				final ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
				final int w = wh;
				final Picasso.Priority priority1 = priority;
				final String loaderFlag1 = loaderFlag;
				final String logoUrl = ServerUrl.resolve(posterUrl);
				RequestCreator request = Picasso.with(this.context).load(logoUrl).resizeDimen(w, w);
				// 先只从本地缓存加载，失败后再从网络加载
				request.networkPolicy(NetworkPolicy.OFFLINE);
				// The tag lets selectMarker pause normal loads ("p_n"), and the final copies let
				// the callback capture the arguments.
				request.priority(priority).tag(loaderFlag).noPlaceholder().into(imageView, new Callback.EmptyCallback() {
					@Override
					public final void onError() {
						Picasso.with(PoiMarkerManager.this.context).load(logoUrl).resizeDimen(w, w).priority(priority1).tag(loaderFlag1).noPlaceholder().into(imageView, null);
					}
				});
				// The descriptor is built right after the load starts, not in the callback.
				iconView = BitmapDescriptorFactory.fromView(view);
			}
		} else {
			iconView = BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_without_poi);
		}
		return iconView;
	}

	/**
	 * 选中Marker
	 */
	public final void selectMarker(Marker marker) {
		if (this.map == null) {
			throw new IllegalStateException("PoiMarkerManager not initialed !!!");
		}
		if (marker != null) {
			Picasso dispatcher = Picasso.with(this.context);
			// Normal loads are paused while the high-priority selected icon is queued, then
			// resumed.
			dispatcher.pauseTag("p_n");
			// Any previously selected marker keeps its checked icon until deselectMarker or a
			// later update.
			this.selectedPosition = marker.getPosition();
			// A marker without extra info would throw here.
			BitmapDescriptor icon = this.createMarkerIconView(marker.getExtraInfo().getString("sd43463846204943"), true, "p_h", Picasso.Priority.HIGH);
			marker.setIcon(icon);
			marker.setZIndex(1);
			Picasso resumeDispatcher = Picasso.with(this.context);
			resumeDispatcher.resumeTag("p_n");
		}
	}

	/**
	 * 取消选中Marker
	 */
	public final void deselectMarker() {
		if (this.map == null) {
			throw new IllegalStateException("PoiMarkerManager not initialed !!!");
		}
		if (this.selectedPosition != null) {
			LatLng position = this.selectedPosition;
			// Cleared before the rebuild so createMarkerIcon returns the normal icon.
			this.selectedPosition = null;
			// Every marker at that exact position is reset.
			for (Marker marker : this.markers) {
				if (marker.getPosition().latitude == position.latitude
						&& marker.getPosition().longitude == position.longitude) {
					BitmapDescriptor icon = this.createMarkerIcon(marker.getExtraInfo().getString("sd43463846204943"), marker.getPosition(), "p_h", Picasso.Priority.HIGH);
					marker.setIcon(icon);
					marker.setZIndex(0);
				}
			}
		}
	}

	/**
	 * 在this.markers中查找是否已经包含该marker
	 */
	public final Marker findMarker(String poiId) {
		Marker marker = null;
		// Returns null for an empty id, a null list or no match.
		if (!TextUtils.isEmpty(poiId) && this.markers != null) {
			for (Marker picker : this.markers) {
				// A missing key compares as "".
				if (poiId.equals(picker.getExtraInfo().getString("sd474640835", ""))) {
					return picker;
				}
			}
		}
		return marker;
	}

	/**
	 * Marker更新回调接口
	 */
	public interface OnMarkersUpdatedListener {
		void onMarkersUpdated();
	}

}
