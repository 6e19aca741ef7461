/*
 * Lists searched POIs, each row showing a logo, two text fields filled from the POI's uid and
 * phone values, and a distance from the current location. Logos load through BitmapCache, keyed on
 * the POI's city. update only replaces the three fields; it does not call notifyDataSetChanged.
 */
package com.lorleza.geek.app.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lorleza.geek.app.R;
import com.lorleza.geek.app.bean.PoiInfo;
import com.lorleza.geek.app.core.AppContext;
import com.lorleza.geek.app.core.BitmapCache;
import com.lorleza.geek.app.observer.ImageLoadListener;
import com.lorleza.geek.app.util.DistanceFormatter;

import java.util.List;

/**
 * 场景检索列表项Adapter
 *
 */
public final class SceneSearchAdapter extends BaseAdapter {
    private List<PoiInfo> scenes;
    private LatLng location;
    /**
     * Each POI's tag is compared with this name; a tag equal to it shows the distance instead of
     * the tag.
     */
    private String connectedWifi;

    public SceneSearchAdapter(List<PoiInfo> scenes, LatLng location, String connectedWifi) {
        this.scenes = scenes;
        this.location = location;
        this.connectedWifi = connectedWifi;
    }

    public final void update(List<PoiInfo> temp, LatLng location, String connectedWifi) {
        this.scenes = temp;
        this.location = location;
        this.connectedWifi = connectedWifi;
    }

    @Override
    public final int getCount() {
        return scenes == null ? 0 : scenes.size();
    }

    @Override
    public final Object getItem(int position) {
        return scenes == null ? null : scenes.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SceneHolder sceneHolder = null;
        if(convertView == null) {
            sceneHolder = new SceneHolder();
            convertView = View.inflate(AppContext.getInstance().context, R.layout.item_search_scene, null);

            sceneHolder.sceneName = (TextView)  convertView.findViewById(R.id.tv_scene_name);
            sceneHolder.logo      = (ImageView) convertView.findViewById(R.id.iv_logo);
            sceneHolder.distance  = (TextView)  convertView.findViewById(R.id.tv_distance);
            sceneHolder.category  = (TextView)  convertView.findViewById(R.id.tv_category);

            convertView.setTag(sceneHolder);
        } else {
            sceneHolder = (SceneHolder) convertView.getTag();
        }

        PoiInfo poi = scenes.get(position);

        String city = poi.city;
        String uid = poi.uid;
        String phone = poi.phone;
        String tag = poi.tag;

        // POIs with an empty city show the default logo. Otherwise the default logo stands until
        // the bitmap, loaded from the cache key built from city, arrives. A bitmap that arrives
        // after the row was reused for another POI, or a null result, leaves the image unchanged.
        if (!TextUtils.isEmpty(city)) {
            BitmapCache.getInstance();
            // The key depends only on city, so POIs in the same city share one cached logo.
            final String cacheKey = BitmapCache.buildCacheKey(city);
            final SceneHolder holder = sceneHolder;
            holder.logo.setImageResource(R.drawable.icon_geek_app_logo);
            holder.logo.setTag(cacheKey);
            BitmapCache.getInstance().loadBitmap(
                    cacheKey,
                    new ImageLoadListener() {
                        @Override
                        public final void onLoaded(Bitmap response) {
                            if (response != null && cacheKey.equals(holder.logo.getTag())) {
                                holder.logo.setImageBitmap(response);
                            }
                        }
                    });
        } else {
            sceneHolder.logo.setImageResource(R.drawable.icon_geek_app_logo);
            // Clearing the tag makes any pending callback from this row's earlier POI fail the key
            // check.
            sceneHolder.logo.setTag(null);
        }

        // The uid value fills the name text and the phone value fills the category text.
        sceneHolder.sceneName.setText(uid);
        sceneHolder.category.setText(phone);

        LatLng sceneLoc = poi.location;
        double distance = DistanceUtil.getDistance(location, sceneLoc);

        // A -1 distance hides the field entirely, so neither the distance nor the tag text appears
        // for that row.
        if (distance == -1) {
            sceneHolder.distance.setVisibility(View.GONE);
        } else {
            // a recycled row may have been hidden before
            sceneHolder.distance.setVisibility(View.VISIBLE);
            String temp = DistanceFormatter.format(AppContext.getInstance().context, distance);

            // An empty tag, or one equal to connectedWifi, shows the formatted distance; any other
            // tag takes its place. With connectedWifi "Cafe", a tag "Cafe" shows the distance,
            // while a tag "Library" shows "Library".
            if (TextUtils.isEmpty(tag) || (tag.equals(connectedWifi))) {
                sceneHolder.distance.setText(temp);
            } else {
                sceneHolder.distance.setText(tag);
            }
        }

        return convertView;
    }

    /**
     * Child views are looked up once at inflation and kept in the row's tag for reuse.
     */
    final class SceneHolder {
        TextView  sceneName;
        ImageView logo;
        TextView  distance;
        TextView  category;
    }


}
