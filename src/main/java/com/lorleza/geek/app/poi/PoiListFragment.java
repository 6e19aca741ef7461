/*
 * Shows a page of nearby places for the device's city or a city the user picks, with an optional
 * shop card above the list. After a server reachability check, it either waits for a location fix,
 * which has an eight-second fallback message, or uses the city and coordinates stored on
 * MainActivity, and then posts a coordinate-based place search. MainActivity's address, location,
 * ready and uuid fields are shared state that this fragment reads and writes. When the located
 * city differs from the shown one, a confirm dialog offers to switch, and it is deferred while the
 * page is hidden. Wi-Fi progress callbacks rewrite the title of the last service card.
 */
package com.lorleza.geek.app.poi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lorleza.geek.app.R;
import com.lorleza.geek.app.adapter.SceneCardAdapter;
import com.lorleza.geek.app.adapter.SceneSearchAdapter;
import com.lorleza.geek.app.activity.CitySwitchActivity;
import com.lorleza.geek.app.activity.MainActivity;
import com.lorleza.geek.app.activity.SearchSceneActivity;
import com.lorleza.geek.app.api.HttpClient;
import com.lorleza.geek.app.api.PlaceSearchJson;
import com.lorleza.geek.app.api.SecureRequester;
import com.lorleza.geek.app.api.ServerCheck;
import com.lorleza.geek.app.bean.AppInfo;
import com.lorleza.geek.app.bean.PoiInfo;
import com.lorleza.geek.app.constant.Constants;
import com.lorleza.geek.app.core.AppContext;
import com.lorleza.geek.app.core.LocationService;
import com.lorleza.geek.app.dialog.ConfirmDialog;
import com.lorleza.geek.app.observer.CallbackDispatcher;
import com.lorleza.geek.app.observer.ConfigListener;
import com.lorleza.geek.app.observer.ListenerRegistry2;
import com.lorleza.geek.app.observer.ProgressListener;
import com.lorleza.geek.app.util.DeviceInfo;
import com.lorleza.geek.ui.sdk.util.UiUtils;
import com.lorleza.lib.util.ServerUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoiListFragment extends BaseFragment implements
        View.OnClickListener, ProgressListener, ConfigListener {
    /**
     * Created once in checkCityChange and reused; later calls only update the message and listener
     * of an open dialog.
     */
    ConfirmDialog cityChangeDialog;
    TextView locationCityText;
    private EditText searchInput;
    private View deleteButton;
    private TextView optionText;
    private View sceneCardContainer;
    private View shopInfoContainer;
    private ImageView shopLogo;
    private TextView poiTagText;
    private TextView distanceText;
    private GridView sceneCardGrid;
    private SceneCardAdapter sceneCardAdapter;
    private ListView sceneList;
    private SceneSearchAdapter sceneAdapter;
    private View noSceneDataView;
    private String sceneUrl;
    /**
     * Read from the shop JSON; when true, the last entry of serviceList is the Wi-Fi connect card
     * that showConnectNotice rewrites.
     */
    private boolean connectable;
    private List<AppInfo> serviceList;
    private String shopName;
    /**
     * City of the most recently accepted location fix; loadPoiByName uses it to put places of that
     * city first.
     */
    private String cityName;
    private BDLocationListener locationListener;
    /**
     * Last accepted fix; checkCityChange reads its city, and loadPoiByName passes its coordinates
     * to the adapter.
     */
    private BDLocation lastLocation;
    /**
     * Set when the chosen city equals the located city, so that checkCityChange applies the next
     * fix directly instead of asking, and then clears it.
     */
    private boolean cityLocked;
    private ProgressDialog loadingDialog;
    /**
     * Mirrors the visibility hint; while false, a new city-change dialog is deferred through
     * pendingFlags instead of shown.
     */
    private boolean userVisible;
    // 0x10: the city change dialog waits until the page becomes visible
    private byte pendingFlags;
    @Override
    public final View createView() {
        View view = View.inflate(getActivity(), R.layout.fragment_poi_list, null);
        locationCityText = (TextView) view.findViewById(R.id.tv_location_city);
        searchInput = (EditText) view.findViewById(R.id.et_search_scene);
        deleteButton = view.findViewById(R.id.iv_delete);
        optionText = (TextView) view.findViewById(R.id.tv_option);
        sceneCardContainer = view.findViewById(R.id.container_scene_card);
        shopInfoContainer = view.findViewById(R.id.container_shop_info);
        shopLogo = (ImageView) view.findViewById(R.id.iv_shop_logo);
        poiTagText = (TextView) view.findViewById(R.id.tv_scene_name_poi_tag);
        distanceText = (TextView) view.findViewById(R.id.tv_distance);
        sceneCardGrid = (GridView) view.findViewById(R.id.gv_scene_card);
        sceneList = (ListView) view.findViewById(R.id.lv_scene);
        noSceneDataView = view.findViewById(R.id.tv_no_scene_data);
        // The search field is never editable here, so the clear button stays hidden.
        deleteButton.setVisibility(View.GONE);
        locationCityText.setText(R.string.locating);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // first or the icon has no size.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow_down);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        locationCityText.setCompoundDrawables(null, null, drawable, null);
        Drawable drawable2 = getResources().getDrawable(R.drawable.icon_poi_map);
        drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
        optionText.setCompoundDrawables(drawable2, null, null, null);
        int paddingTop = optionText.getPaddingTop();
        int paddingBottom = optionText.getPaddingBottom();
        // Only the horizontal padding is removed; the vertical padding is read and written back
        // unchanged.
        optionText.setPadding(0, paddingTop, 0, paddingBottom);
        locationCityText.setOnClickListener(this);
        // Removing the key listener makes the field read-only, so a tap only triggers onClick,
        // which opens the search activity.
        searchInput.setKeyListener(null);
        searchInput.setOnClickListener(this);
        optionText.setOnClickListener(this);
        shopInfoContainer.setOnClickListener(this);
        noSceneDataView.setOnClickListener(this);
        // The adapter starts empty and is filled by loadPoiByName through update().
        sceneAdapter = new SceneSearchAdapter(null, null, cityName);
        sceneList.setAdapter(sceneAdapter);
        sceneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                PoiInfo poiInfo = (PoiInfo) sceneAdapter.getItem(position);
                if (poiInfo != null) {
                    UiUtils.startMainWebView(poiInfo.name, poiInfo.uid);
                }
            }
        });
        // MainActivity's uuid is treated as JSON shop config; when it is empty no card is shown,
        // and malformed JSON is only logged.
        String uuid = ((MainActivity) getActivity()).uuid;
        if (!TextUtils.isEmpty(uuid)) {
            try {
                JSONObject json = new JSONObject(uuid);
                showShopInfo(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Starts the reachability check and city lookup as soon as the view exists.
        loadSceneData();
        return view;
    }

    @Override
    public final void onCreate(Bundle data) {
        super.onCreate(data);
        // Registers with both listener registries; onDestroy removes the fragment from both.
        CallbackDispatcher.getInstance().addListener(this);
        ListenerRegistry2.getInstance().addListener(this);
    }

    private void loadSceneData() {
        // Refreshed on every call because setUserVisibleHint and the retry click also enter here.
        userVisible = getUserVisibleHint();
        // A deferred dialog is shown only when pendingFlags equals exactly 0x10; subtracting 16
        // clears the flag, so the dialog is shown once.
        switch (pendingFlags) {
        case 16:
            pendingFlags -= 16;
            if (cityChangeDialog != null) {
                cityChangeDialog.show();
            }
            break;
        default:
            break;
        }
        // With no connection it dismisses the loading dialog, shows a toast and the empty view,
        // and that view retries through onClick. With a connection it resolves the city.
        new ServerCheck().check(new ServerCheck.CheckCallback() {
            @Override
            public final void onResult(boolean connected) {
                if (!connected) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    DeviceInfo.showToast(getString(R.string.activity_search_scene_network_no_good), AppContext.getInstance().context);
                    sceneList.setVisibility(View.GONE);
                    noSceneDataView.setVisibility(View.VISIBLE);
                } else {
                    refreshCurrentCity();
                }
            }
        });
    }

    private void refreshCurrentCity() {
        // An empty address means no city has been chosen or located yet, so a fresh fix is
        // requested.
        String address = ((MainActivity) getActivity()).address;
        if (TextUtils.isEmpty(address)) {
            startLocating();
        } else if (!locationCityText.getText().toString().equals(address)
                || noSceneDataView.getVisibility() == View.VISIBLE) {
            locationCityText.setText(address);
            lastLocation = LocationService.getInstance().getLastLocation();
            // When the stored city is where the device is, a new fix replaces the stored
            // coordinates, and cityLocked lets checkCityChange apply it without a prompt.
            if (lastLocation.getCity().equals(address)) {
                cityLocked = true;
                startLocating();
            } else {
                LatLng location = getSelectedLatLng();
                // Coordinates of 0,0 are stored by setCityLocation when they are not known, so
                // this test routes that case to the name lookup. The query string is longitude
                // first, then latitude.
                if (location.latitude > 0 && location.longitude > 0) {
                    loadPoiByName(location.longitude + "," + location.latitude);
                } else {
                    searchCityGeo(address);
                }
                // Compares the device's city with the stored one and may offer to switch.
                checkCityChange(lastLocation.getLatitude(), lastLocation
                        .getLongitude());
            }
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible the data path is rerun, and any deferred city dialog
        // is shown.
        if (isVisibleToUser) {
            loadSceneData();
        } else {
            userVisible = false;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CallbackDispatcher.getInstance().removeListener(this);
        ListenerRegistry2.getInstance().removeListener(this);
        // Unregistering the listener and dropping the queued fallback keeps location callbacks
        // from reaching a destroyed fragment.
        LocationService.getInstance().unregisterListener(locationListener);
        locationHandler.removeMessages(3);
    }

    private LatLng getSelectedLatLng() {
        return ((MainActivity) getActivity()).location;
    }

    final void setCityLocation(String city, double latitude, double longitude) {
        // Writes the city and coordinates to MainActivity, where refreshCurrentCity and the search
        // click read them back.
        MainActivity activity = (MainActivity) getActivity();
        activity.address = city;
        activity.location = new LatLng(latitude, longitude);
    }

    /**
     * MainActivity's ready flag gates the city-change prompt in checkCityChange. A fix in a new
     * city sets it to true, and a cancel or a manual city choice sets it to false.
     */
    private void setCityChangeAllowed(boolean allowed) {
        ((MainActivity) getActivity()).ready = allowed;
    }

    /**
     * Handles the fallback message queued by startLocating. It applies the same acceptance rules
     * as the location listener, but to the service's last known fix.
     */
    private final Handler locationHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 3:
                BDLocation location = LocationService.getInstance().getLastLocation();
                // With no fix at all it only dismisses the loading dialog; no further request is
                // queued.
                if (location == null) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                }
                // Drops any other queued copy so the fallback runs once per startLocating call.
                locationHandler.removeMessages(msg.what);
                final double latitude = location.getLatitude();
                final double longitude = location.getLongitude();
                // Only fixes with both coordinates above 1 are accepted; for example, a fix at
                // 0.0,0.0 is ignored and leaves lastLocation unchanged.
                if (latitude > 1 && longitude > 1) {
                    cityName = location.getCity();
                    // A move into a different city re-enables the prompt, even after the user
                    // cancelled one earlier.
                    if (lastLocation != null
                            && !lastLocation.getCity().equals(cityName)) {
                        setCityChangeAllowed(true);
                    }
                    lastLocation = location;
                    checkCityChange(location.getLatitude(),
                            location.getLongitude());
                }
                break;
            default:
                break;
            }
        }
    };

    private void startLocating() {
        showLoading();
        // Removing before sending keeps at most one fallback queued, even when startLocating is
        // called repeatedly.
        locationHandler.removeMessages(3);
        // fall back to the last known location if no fix arrives in time
        locationHandler.sendEmptyMessageDelayed(3, 8 * 1000);
        // The listener is created and registered only once; later calls only ask the service for a
        // new fix.
        if (locationListener == null) {
            locationListener = new BDLocationListener() {
                @Override
                public final void onReceiveLocation(BDLocation location) {
                    if (location != null) {
                        // A real fix arrived, so the fallback is cancelled.
                        locationHandler.removeMessages(3);
                        final double latitude = location.getLatitude();
                        final double longitude = location.getLongitude();
                        if (latitude > 1 && longitude > 1) {
                            cityName = location.getCity();
                            if (lastLocation != null
                                    && !lastLocation.getCity().equals(cityName)) {
                                setCityChangeAllowed(true);
                            }
                            lastLocation = location;
                            checkCityChange(location.getLatitude(),
                                    location.getLongitude());
                        }
                    }
                }
            };
            LocationService.getInstance()
                           .registerListener(locationListener);
        }
        LocationService.getInstance().requestLocation();
    }

    /**
     * Returns true when nothing needs confirming and false when the located city differs from the
     * shown one, whether or not a dialog was shown.
     */
    private boolean checkCityChange(final double latitude, final double longitude) {
        String newCityName = "";
        {
            if (lastLocation == null) {
                newCityName = "";
            } else {
                newCityName = lastLocation.getCity();
            }
        }
        // With no located city there is nothing to compare, so the shown city is kept.
        if (TextUtils.isEmpty(newCityName)) {
            return true;
        }
        String currentCityName = locationCityText.getText().toString();
        // When the shown text is still the locating placeholder, or a lock is set, the located
        // city is applied at once and its places are loaded, with no prompt.
        if (cityLocked || getString(R.string.locating).equals(currentCityName)) {
            cityLocked = false;
            locationCityText.setText(newCityName);
            setCityLocation(newCityName, latitude, longitude);
            loadPoiByName(longitude + "," + latitude);
        } else {
            if (!currentCityName.equals(newCityName)) {
                // When the prompt is disabled, the mismatch is still reported as false but no
                // dialog appears.
                if (((MainActivity) getActivity()).ready) {
                    {
                        if (lastLocation == null) {
                            newCityName = "";
                        } else {
                            newCityName = lastLocation.getCity();
                        }
                    }
                    // An open dialog gets its message and confirm listener updated to the latest
                    // city and coordinates.
                    if (cityChangeDialog != null && cityChangeDialog.isShowing()) {
                        String changeCityTip = String.format(getString(R.string.msg_change_city), newCityName);
                        cityChangeDialog.setMessage(changeCityTip);
                        cityChangeDialog.setListener(newCityChangeListener(newCityName, latitude, longitude));
                    } else {
                        String title = getString(R.string.title_change_city);
                        String message = String.format(getString(R.string.msg_change_city), newCityName);
                        String confirmText = getString(R.string.change);
                        String cancelText = getString(R.string.cancel);
                        cityChangeDialog = new ConfirmDialog(getActivity());
                        cityChangeDialog.setTitle(title);
                        cityChangeDialog.setMessage(message);
                        cityChangeDialog.setConfirmText(confirmText);
                        cityChangeDialog.setCancelText(cancelText);
                        // The listener applies the city and coordinates it was given.
                        cityChangeDialog.setListener(newCityChangeListener(newCityName, latitude, longitude));
                        // The dialog cannot be dismissed with Back, so the user must confirm or
                        // cancel.
                        cityChangeDialog.setCancelable(false);
                        // When the page is hidden the dialog is built but not shown; loadSceneData
                        // shows it once the page becomes visible.
                        if (!userVisible) {
                            pendingFlags |= 0x10;
                        } else {
                            cityChangeDialog.show();
                        }
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * The listener holds the values it was created with, so confirming applies that city even if
     * later fixes have arrived.
     */
    private ConfirmDialog.ConfirmListener newCityChangeListener(final String city,
            final double latitude, final double longitude) {
        return new ConfirmDialog.ConfirmListener() {
            @Override
            public final void onConfirm() {
                locationCityText.setText(city);
                setCityLocation(city, latitude, longitude);
                String location = longitude + "," + latitude;
                loadPoiByName(location);
            }

            @Override
            public final void onCancel() {
                // Cancelling turns the prompt off until a fix from a different city sets ready
                // again.
                setCityChangeAllowed(false);
            }
        };
    }

    private void loadPoiByName(String location) {
        // Every query shows the loading dialog, and both callbacks dismiss it.
        showLoading();
        // The request carries an empty name and only the "longitude,latitude" string.
        String data = PlaceSearchJson.buildRequest("", location);
        HttpClient.post("https://api.geo-service.example/api/geo/name/mx-geek", data, new SecureRequester.Callback() {
            @Override
            public final void onSuccess(String responseData) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // An empty body or a non-zero errorCode returns without touching the list, so the
                // previous results stay on screen.
                if (TextUtils.isEmpty(responseData)) {
                    return;
                }
                PlaceSearchJson.PlaceSearchResponse response = PlaceSearchJson.parseSearch(responseData);
                if (response.errorCode != 0) {
                    return;
                }
                PlaceSearchJson.PlaceList placeList = response.data;
                // A missing or empty place list switches to the empty view, which also serves as a
                // retry button.
                if (placeList == null || placeList.places == null
                        || placeList.places.size() == 0) {
                    sceneList.setVisibility(View.GONE);
                    noSceneDataView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    sceneList.setVisibility(View.VISIBLE);
                    noSceneDataView.setVisibility(View.GONE);
                    List<PoiInfo> originalList = placeList.places;
                    List<PoiInfo> localShops = new ArrayList<PoiInfo>();
                    List<PoiInfo> otherCityShops = new ArrayList<PoiInfo>();
                    List<PoiInfo> resultList = new ArrayList<PoiInfo>();
                    // shops of the located city come first, then the others
                    for (PoiInfo info : originalList) {
                        String city = info.tag;
                        if (!TextUtils.isEmpty(cityName)) {
                            if (cityName.equals(city)) {
                                localShops.add(info);
                            } else {
                                otherCityShops.add(info);
                            }
                        } else {
                            resultList.add(info); // all
                        }
                    }
                    if (localShops.size() > 0) {
                        for (PoiInfo info : localShops) {
                            resultList.add(info);
                        }
                    }
                    if (otherCityShops.size() > 0) {
                        for (PoiInfo info : otherCityShops) {
                            resultList.add(info);
                        }
                    }
                    // The adapter gets the last fix as a LatLng, or null when no fix has been
                    // accepted.
                    sceneAdapter.update(
                            resultList,
                            lastLocation == null ? null : new LatLng(lastLocation.getLatitude(),
                                    lastLocation.getLongitude()), cityName);
                    sceneAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public final void onFailure() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                DeviceInfo.showToast(getString(R.string.activity_search_scene_net_error), AppContext.getInstance().context);
                // On failure, the empty view appears only when nothing is listed yet; an existing
                // list stays visible.
                if (sceneAdapter != null) {
                    if (sceneAdapter.getCount() == 0) {
                        noSceneDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    noSceneDataView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void searchCityGeo(final String city) {
        // A city chosen by hand turns off the prompt for the located city.
        setCityChangeAllowed(false);
        // Nothing happens when the city is already the one shown.
        if (!locationCityText.getText().toString().equals(city)) {
            locationCityText.setText(city);
            BDLocation last = LocationService.getInstance().getLastLocation();
            // Choosing the city the device is in uses a fresh fix rather than geocoding.
            if (last != null && city.equals(last.getCity())) {
                cityLocked = true;
                startLocating();
            } else {
                // The coordinates are reset to 0,0 until the geocoder answers, so a failed lookup
                // leaves "unknown" coordinates rather than those of the previous city.
                setCityLocation(city, 0.0, 0.0);
                showLoading();
                final GeoCoder geoCoder = GeoCoder.newInstance();
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public final void onGetGeoCodeResult(GeoCodeResult result) {
                        // A null or failed result shows a toast and leaves the list unchanged. The
                        // geocoder is destroyed on both paths, once its single answer arrives.
                        if (result == null
                                || result.error != SearchResult.ERRORNO.NO_ERROR) {
                            Toast.makeText(
                                    getActivity().getApplicationContext(),
                                    R.string.toast_no_data, Toast.LENGTH_SHORT)
                                    .show();
                            setCityLocation(city, 0.0, 0.0);
                            if (loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            geoCoder.destroy();
                        } else {
                            LatLng location = result.getLocation();
                            setCityLocation(city, location.latitude, location.longitude);
                            String locationText = location.longitude + "," + location.latitude;
                            loadPoiByName(locationText);
                            geoCoder.destroy();
                        }
                    }

                    @Override
                    public final void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    }
                });
                // The city name is passed as both the city and the address.
                geoCoder.geocode(new GeoCodeOption().city(city).address(city));
            }
        }
    }

    private void showShopInfo(JSONObject serviceJson) {
        sceneCardContainer.setVisibility(View.VISIBLE);
        // optString returns an empty string for a missing key, so a missing logo URL skips the
        // image load.
        String shopLogoUrl = serviceJson.optString("logoUrl");
        if (!TextUtils.isEmpty(shopLogoUrl)) {
            Picasso.with(getActivity().getApplicationContext()).load(ServerUrl.resolve(shopLogoUrl)).noFade().into(shopLogo, null);
        }
        shopName = serviceJson.optString("shopName");
        String poiTag = serviceJson.optString("poiTag");
        // The two parts are styled separately. Example: shopName "Cafe" takes range 0 to 4, the
        // newline sits at index 4, and poiTag "Hall" takes range 5 to 9.
        String text = shopName + "\n" + poiTag;
        SpannableString ss = new SpannableString(text);
        int normalTextSize = getResources().getDimensionPixelSize(R.dimen.text_small);
        int smallTextSize = getResources().getDimensionPixelSize(R.dimen.text_smaller);
        int normalTextColor = getResources().getColor(R.color.dark_grey);
        int smallTextColor = getResources().getColor(R.color.gray);
        int index = shopName.length();
        ss.setSpan(new AbsoluteSizeSpan(normalTextSize), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(normalTextColor), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int index2 = index + 1;
        int length = poiTag.length();
        int end = index2 + length;
        ss.setSpan(new AbsoluteSizeSpan(smallTextSize), index2, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(smallTextColor), index2, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        poiTagText.setText(ss);
        int currentSceneTextColor = getResources().getColor(R.color.dark_red);
        distanceText.setTextColor(currentSceneTextColor);
        distanceText.setText(R.string.current_scene);
        // sceneUrl is opened when the card is clicked and is also copied into each service's
        // description.
        sceneUrl = serviceJson.optString("sceneUrl");
        JSONArray jsArray = serviceJson.optJSONArray("service");
        connectable = serviceJson.optBoolean("connectable");
        if (jsArray != null && jsArray.length() > 0) {
            List<AppInfo> list = new ArrayList<AppInfo>();
            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject service = jsArray.optJSONObject(i);
                if (service != null) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.title = service.optString(Constants.serviceTitleKey);
                    appInfo.url = service.optString(Constants.serviceUrlKey);
                    appInfo.path = service.optString(Constants.servicePathKey);
                    appInfo.version = service.optString(Constants.serviceVersionKey);
                    appInfo.description = sceneUrl;
                    list.add(appInfo);
                }
            }
            serviceList = buildServiceList(list, connectable);
            sceneCardGrid.setVisibility(View.VISIBLE);
            // At most four columns; for example, 6 services give 4 columns and 2 services give 2.
            int columns = serviceList.size() > 4 ? 4 : serviceList.size();
            sceneCardGrid.setNumColumns(columns);
            // The grid adapter is created once and then only updated with new data.
            if (sceneCardAdapter == null) {
                sceneCardAdapter = new SceneCardAdapter();
                sceneCardGrid.setAdapter(sceneCardAdapter);
            }
            sceneCardAdapter.update(serviceList, false, connectable, shopName);
        } else {
            sceneCardGrid.setVisibility(View.GONE);
        }
    }

    // When the scene is connectable, the last card becomes the Wi-Fi connect card.
    private List<AppInfo> buildServiceList(List<AppInfo> list,
            boolean connectable) {
        // When connectable: with 4 or more services, copies of the first three plus a connect card
        // give 4 entries; with 1 to 3 services, the connect card is appended to the given list
        // itself. Example: 2 services become 3 entries. When not connectable, the list is returned
        // unchanged.
        List<AppInfo> newList = new ArrayList<AppInfo>();
        int max = list.size();
        if (connectable) {
            if (max >= 4) {
                for (int i = 0; i < 3; i++) {
                    AppInfo appInfo = new AppInfo();
                    AppInfo original = list.get(i);
                    appInfo.title = original.title;
                    appInfo.description = original.description;
                    appInfo.url = original.url;
                    appInfo.version = original.version;
                    appInfo.path = original.path;
                    newList.add(appInfo);
                }
                AppInfo appInfo = new AppInfo();
                appInfo.title = getString(R.string.notification_scene_connect_wifi);
                newList.add(appInfo);
            } else if (max == 3) {
                AppInfo appInfo = new AppInfo();
                appInfo.title = getString(R.string.notification_scene_connect_wifi);
                list.add(appInfo);
                newList = list;
            } else if (max == 2) {
                AppInfo appInfo = new AppInfo();
                appInfo.title = getString(R.string.notification_scene_connect_wifi);
                list.add(appInfo);
                newList = list;
            } else if (max == 1) {
                AppInfo appInfo = new AppInfo();
                appInfo.title = getString(R.string.notification_scene_connect_wifi);
                list.add(appInfo);
                newList = list;
            }
        } else {
            newList = list;
        }
        return newList;
    }

    private void showLoading() {
        // One dialog is created lazily and reused. It cannot be cancelled by the user, so only the
        // result callbacks close it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            loadingDialog.setMessage(getString(R.string.activity_search_scene_loading_scene_data));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_location_city:
            Intent intent = new Intent(getActivity().getApplicationContext(), CitySwitchActivity.class);
            // Request code 1 is matched in onActivityResult to receive the chosen city.
            startActivityForResult(intent, 1);
            break;
        case R.id.container_shop_info:
            UiUtils.startMainWebView(sceneUrl, shopName);
            break;
        case R.id.tv_no_scene_data:
            loadSceneData();
            break;
        case R.id.tv_option:
            ((MainActivity) getActivity()).showFreeWifiPage();
            break;
        case R.id.et_search_scene:
            intent = new Intent(getActivity().getApplicationContext(), SearchSceneActivity.class);
            LatLng location = getSelectedLatLng();
            if (location != null) {
                // The selected coordinates go to the search screen only when MainActivity has
                // them.
                intent.putExtra("sd433251114538", location);
            }
            startActivity(intent);
            break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only a successful result from the city switcher is used, and its city name goes through
        // searchCityGeo.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            searchCityGeo(data.getStringExtra(Constants.cityExtraKey));
        }
    }

    @Override
    public final void onProgressStarted() {
    }

    @Override
    public final void onProgressFinished() {
    }

    @Override
    public final void onConfigLoaded(JSONObject configJson) {
        // New config replaces the shop card, and the list is reloaded only when the last attempt
        // ended on the empty view.
        showShopInfo(configJson);
        if (noSceneDataView.getVisibility() == View.VISIBLE) {
            refreshCurrentCity();
        }
    }

    @Override
    public final void refresh() {
        // Hides the shop card; its contents remain until the next showShopInfo call.
        sceneCardContainer.setVisibility(View.GONE);
    }

    @Override
    public final void onProgress(int stage) {
        // Maps each connection stage to a notice. Only 4001, the connecting notice, is shown with
        // an ellipsis, and stages not listed here are ignored.
        switch (stage) {
        case 1:
            showConnectNotice(context.getString(R.string.notification_connected_wifi), false);
            break;
        case 2:
        case 4002:
        case 4004:
            showConnectNotice(context.getString(R.string.notification_connect_fail), false);
            break;
        case 4001:
            showConnectNotice(context.getString(R.string.notification_connecting_wifi), true);
            break;
        case 4003:
            showConnectNotice(context.getString(R.string.notification_connect_fail), false);
            break;
        case 4005:
            showConnectNotice(context.getString(R.string.notification_network_not_available), false);
            break;
        case 4010:
            showConnectNotice(context.getString(R.string.notification_connected_wifi), false);
            break;
        case 4011:
        case 4012:
            showConnectNotice(context.getString(R.string.notification_free_wifi), false);
            break;
        case 4013:
            showConnectNotice(context.getString(R.string.notification_wifi_disabled), false);
            break;
        }
    }

    private void showConnectNotice(String text, boolean hasEllipsis) {
        // Only a connectable scene has a connect card, and buildServiceList always puts it last,
        // so the last entry's title is overwritten and the grid is refreshed.
        if (connectable && serviceList != null) {
            int max = serviceList.size();
            if (text != null) {
                serviceList.get(max - 1).title = text;
                sceneCardAdapter.update(serviceList, hasEllipsis, connectable, shopName);
            }
        }
    }
}
