/*
 * Lets the user pick a city from a server-supplied list, filter it by typing, or take the city
 * reported by the location service. The choice is returned to the caller as a RESULT_OK intent
 * extra under Constants.cityExtraKey. After a network check, onCreate requests a location fix and
 * posts a request for city ids. Each id is mapped to a name through a bundled JSON asset, tagged
 * with its pinyin initial, sorted and flattened into one list in which one-letter section headers
 * precede their cities. cityNames holds that full list, and afterTextChanged filters it into the
 * shared adapter. The progress dialog opened in onCreate is closed on every network outcome and
 * again in onDestroy.
 */
package com.lorleza.geek.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorleza.geek.app.R;
import com.lorleza.geek.app.adapter.CityListAdapter;
import com.lorleza.geek.app.api.HttpClient;
import com.lorleza.geek.app.api.SecureRequester;
import com.lorleza.geek.app.api.ServerCheck;
import com.lorleza.geek.app.api.TimestampJson;
import com.lorleza.geek.app.bean.AccountInfo;
import com.lorleza.geek.app.constant.Constants;
import com.lorleza.geek.app.core.AppContext;
import com.lorleza.geek.app.core.AssetJsonLoader;
import com.lorleza.geek.app.core.LocationService;
import com.lorleza.geek.app.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CitySwitchActivity extends BaseNewActivity implements TextWatcher, AdapterView
        .OnItemClickListener, BDLocationListener {
    private LinearLayout cityLayout;
    private TextView noResultView;
    private RelativeLayout locationLayout;
    private TextView lineView;

    private TextView locationCityView;
    private TextView locationText;
    private TextView allCityView;

    private ProgressDialog progressDialog;
    ListView cityList;

    private EditText searchEditText;
    private ImageView clearButton;

    /**
     * Created by whichever runs first, the server reply or a search; after that, updates swap its
     * cities list and call notifyDataSetChanged.
     */
    CityListAdapter cityAdapter;
    /**
     * The full sorted list including header letters; null until the server reply arrives, so a
     * search before then shows the no-result view.
     */
    List<String> cityNames;

    /**
     * The dialog is dismissed before super.onDestroy so a still-showing dialog is not left on a
     * destroyed window. Unregistering stops later location fixes from reaching this activity.
     */
    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
        LocationService.getInstance().unregisterListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title slot shows no text here, only a back icon as its background; see the click
        // handling for tv_location_city.
        titleText.setText("");
        titleText.setCompoundDrawables(null, null, null, null);
        titleText.setBackgroundResource(R.drawable.icon_back);
        optionView.setVisibility(View.GONE);
        searchInput.setHint(getString(R.string.activity_base_new_input_city_search));
        searchInput.setCursorVisible(true);
        deleteButton.setVisibility(View.GONE);
        // Uses the base helper, so the keyboard opens on the search field after its 500 ms delay.
        showKeyboard();
        cityList = (ListView) findViewById(R.id.lv_city);

        // These are the same ids as the base searchInput and deleteButton, so both fields name the
        // same two views.
        searchEditText = (EditText) findViewById(R.id.et_search_scene);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        cityLayout = (LinearLayout) findViewById(R.id.ll_city);
        noResultView = (TextView) findViewById(R.id.tv_no_result);
        locationLayout = (RelativeLayout) findViewById(R.id.rl_location);
        lineView = (TextView) findViewById(R.id.tv_line);

        // This is the same id as the base titleText, so this is the header view styled as a back
        // icon above; a click on it finishes without setting a result.
        locationCityView = (TextView) findViewById(R.id.tv_location_city);
        locationText = (TextView) findViewById(R.id.tv_location);
        allCityView = (TextView) findViewById(R.id.tv_all_city);

        searchEditText.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        locationCityView.setOnClickListener(this);
        cityList.setOnItemClickListener(this);
        locationLayout.setOnClickListener(this);

        // The location listener is registered before any request, so the fix requested after the
        // network check is delivered to onReceiveLocation.
        LocationService.getInstance().registerListener((BDLocationListener) this);

        // The dialog cannot be cancelled by a touch or the back key, so it stays until
        // dismissProgress runs on one of the network outcomes.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getString(R.string
                    .activity_city_switch_loading_city_list));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // Location and the city list are requested only when the check reports a network;
        // otherwise the dialog closes and a toast reports the poor network.
        new ServerCheck().check(new ServerCheck.CheckCallback() {
            @Override
            public final void onResult(boolean hasNetwork) {
                if (hasNetwork) {
                    LocationService.getInstance().requestLocation();
                    HttpClient.post("http://api.service.example/api/scene/city/mx-geek",
                            TimestampJson.buildRequest(),
                            new SecureRequester.Callback() {
                                @Override
                                public final void onSuccess(String data) {
                                    // An empty reply, a non-zero errorCode or an empty id list all
                                    // leave the current list unchanged; in each case only the
                                    // dialog is closed.
                                    if (!TextUtils.isEmpty(data)) {
                                        TimestampJson.IdListResponse response = TimestampJson
                                                .parseIds(data);
                                        if (response.errorCode == 0) {
                                            dismissProgress();
                                            List<Integer> idList = response.ids;
                                            if (idList != null && idList.size() > 0) {
                                                ArrayList<AccountInfo> cities = new ArrayList<>();
                                                AssetJsonLoader assetJsonLoader =
                                                        AssetJsonLoader.getInstance();
                                                // The asset JSON is parsed once and kept on the
                                                // shared loader, so later openings of this screen
                                                // reuse the parsed object.
                                                if (assetJsonLoader.primaryConfig == null) {
                                                    assetJsonLoader.primaryConfig =
                                                            AssetJsonLoader.loadJsonAsset(Constants.cityAssetName);
                                                }
                                                JSONObject jsonO = assetJsonLoader.primaryConfig;
                                                for (Integer id : idList) {
                                                    // optString returns an empty string for ids missing
                                                    // from the asset, and such ids are skipped by the
                                                    // check below.
                                                    String name =
                                                            jsonO.optString(String.valueOf(id));
                                                    if (!TextUtils.isEmpty(name)) {
                                                        // The first pinyin reading of the name's first
                                                        // character supplies the initial, with the tone
                                                        // digit dropped by taking one letter. For example, a
                                                        // reading bei3 gives b, which becomes B after
                                                        // upper-casing.
                                                        String initial = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0))[0]
                                                                .substring(0, 1);
                                                        // This city is listed under C instead of Z.
                                                        if ("z".equals(initial) && name.equals
                                                                (Constants.polyphonicCity)) {
                                                            initial = "c";
                                                        }
                                                        initial = initial.toUpperCase();
                                                        // AccountInfo is used here as a pair: name holds the
                                                        // header letter and value holds the city name.
                                                        AccountInfo info = new AccountInfo();
                                                        info.name = initial;
                                                        info.value = name;
                                                        cities.add(info);
                                                    }
                                                }
                                                // The sorted, flattened list replaces cityNames, so
                                                // later searches filter the new list.
                                                cityNames = sortCityList(cities);
                                                if (cityAdapter == null) {
                                                    cityAdapter = new CityListAdapter(cityNames);
                                                    cityList.setAdapter(cityAdapter);
                                                } else {
                                                    cityAdapter.cities = cityNames;
                                                    cityAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        } else {
                                            dismissProgress();
                                        }
                                    } else {
                                        dismissProgress();
                                    }
                                }

                                @Override
                                public final void onFailure() {
                                    // A failed request closes the dialog and shows a network-error
                                    // toast, leaving any list already shown in place.
                                    dismissProgress();
                                    DeviceInfo.showToast(getString(R.string
                                            .activity_city_switch_net_error), AppContext
                                            .getInstance().context);
                                }
                            });
                } else {
                    dismissProgress();
                    DeviceInfo.showToast(getString(R.string
                            .activity_search_scene_network_no_good), AppContext.getInstance()
                            .context);
                }
            }
        });
    }

    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sorts the entries in place by DeviceInfo.getSortKey of their letter, then walks them and
     * emits each letter the first time it appears, followed by the city. For example, (B, X), (A,
     * Y), (B, Z) sort to A, B, B and flatten to [A, Y, B, X, Z]. Collections.sort is stable, so
     * cities under the same letter keep the order of the server's ids.
     */
    final List<String> sortCityList(ArrayList<AccountInfo> info) {
        Collections.sort(info, new Comparator() {
            @Override
            public final int compare(Object object1, Object object2) {
                AccountInfo city1 = (AccountInfo) object1;
                AccountInfo city2 = (AccountInfo) object2;
                // Comparing the keys with less-than and equality yields exactly -1, 0 or 1 without
                // subtracting them.
                return DeviceInfo.getSortKey(city1.name) < DeviceInfo.getSortKey(city2.name) ?
                        -1 : DeviceInfo
                        .getSortKey(city1.name) == DeviceInfo.getSortKey(city2.name) ?
                        0 : 1;
            }
        });
        // Each initial letter is added once as a section header before its cities.
        List<String> sortedCities = new ArrayList<>();
        for (AccountInfo city : info) {
            String name = city.name;
            String cityName = city.value;
            if (!sortedCities.contains(name)) {
                sortedCities.add(name);
            }
            sortedCities.add(cityName);
        }
        return sortedCities;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_city_switch;
    }

    @Override
    public final String getTitleText() {
        return "";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The clear icon shows only while the field holds something other than spaces.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().trim().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty query with no character from the CJK, full-width or punctuation blocks listed
     * below shows the no-result view at once, so Latin input such as typed pinyin never filters
     * the list. Otherwise, each entry of cityNames is kept when it contains the query. An empty
     * query keeps every entry. Header letters are single Latin letters, so they never contain a
     * non-empty query that passed this check, and filtered results hold only cities.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String searchStr = editable.toString().trim();
        if (!TextUtils.isEmpty(searchStr)) {
            char[] chars = searchStr.toCharArray();
            boolean match = false;
            for (int i = 0; i < chars.length; i++) {
                Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(chars[i]);
                if (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                        || unicodeBlock == Character.UnicodeBlock
                        .CJK_COMPATIBILITY_IDEOGRAPHS
                        || unicodeBlock == Character.UnicodeBlock
                        .CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                        || unicodeBlock == Character.UnicodeBlock
                        .CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                        || unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                        || unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                        || unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                cityLayout.setVisibility(View.GONE);
                noResultView.setVisibility(View.VISIBLE);
                return;
            }
        }
        List<String> matchedCities = null;
        if (cityNames != null) {
            matchedCities = new ArrayList<>();
            for (String cityName : cityNames) {
                if (cityName != null && cityName.contains(searchStr)) {
                    matchedCities.add(cityName);
                }
            }
        }
        if (matchedCities != null && matchedCities.size() > 0) {
            int size = matchedCities.size();
            if (size != 0) {
                // When every entry matched, as an empty query always gives, the location row,
                // divider and all-city label come back; any narrower result hides them.
                if (cityNames != null && cityNames.size() == size) {
                    locationLayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    allCityView.setVisibility(View.VISIBLE);
                } else {
                    locationLayout.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                    allCityView.setVisibility(View.GONE);
                }
                cityLayout.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
                // The same adapter serves both the full list and search results, so clearing the
                // search restores the full list through this path.
                if (cityAdapter == null) {
                    cityAdapter = new CityListAdapter(matchedCities);
                    cityList.setAdapter(cityAdapter);
                } else {
                    cityAdapter.cities = matchedCities;
                    cityAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
        cityLayout.setVisibility(View.GONE);
        noResultView.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the field through iv_delete re-runs afterTextChanged with an empty query, which
     * restores the full list.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_delete:
                searchEditText.setText("");
                break;
            case R.id.tv_location_city:
                finish();
                break;
            case R.id.rl_location:
                String cityName = locationText.getText().toString().trim();
                // The located city is returned only once a fix has replaced the placeholder text;
                // while the label is empty or still shows the locating text, a toast asks the user
                // to wait.
                if (TextUtils.isEmpty(cityName) || cityName.equals(getString(R.string.activity_city_switch_locating))) {
                    DeviceInfo.showToast(getString(R.string.activity_city_switch_loading_and_please_wait_to_try),
                            AppContext.getInstance().context);
                } else {
                    Intent data = new Intent();
                    data.putExtra(Constants.cityExtraKey, cityName);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    /**
     * A fix updates the label only when latitude and longitude are both above 1 and a city name is
     * present. Coordinates of 0, any value up to 1 and all negative values are ignored, and the
     * label keeps its previous text.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation != null) {
            double latitude = bdLocation.getLatitude();
            double longitude = bdLocation.getLongitude();
            String city = bdLocation.getCity();
            if (latitude > 1 && longitude > 1 && !TextUtils.isEmpty(city)) {
                locationText.setText(city);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries of length 1 are the section headers, so tapping a header does nothing; a longer
        // entry is returned as the chosen city.
        String cityName = (String) parent.getAdapter().getItem(position);
        if (cityName != null && cityName.length() > 1) {
            Intent data = new Intent();
            data.putExtra(Constants.cityExtraKey, cityName);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
