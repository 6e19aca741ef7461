/*
 * Feeds an expandable list of Wi-Fi networks grouped by title, in map insertion order. setGroups
 * drops an empty primary or other group, caches the group count and counts the weak primary
 * networks to fold behind a trailing expand row. Tapping that row sets weakCount to
 * Integer.MIN_VALUE, which shows the whole group. A child row can host a web view with details for
 * the network whose key equals activeKey. Holders are kept per key in infoViews, so clearInfoView,
 * closeInfo, refreshWifi and resetInfoView can later hide and blank that view.
 */
package com.lorleza.wifi.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.core.BitmapLoader;
import com.lorleza.wifi.sdk.core.FontCache;
import com.lorleza.wifi.sdk.core.TextConfig;
import com.lorleza.wifi.sdk.core.ThemeConfig;
import com.lorleza.wifi.sdk.model.vo.WifiVo;
import com.lorleza.wifi.sdk.presenter.WifiContract;
import com.lorleza.wifi.sdk.util.SdkUtils;
import com.lorleza.wifi.sdk.widget.SdWebView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public final class WifiListAdapter extends BaseExpandableListAdapter {

    protected Activity activity;
    private WifiContract.WifiPresenter callback;

    protected LayoutInflater inflater;
    protected Resources resources;
    /**
     * Group titles used as map keys. Only the primary group gets the weak-network fold, the safe
     * icon and store logos. The other group is retitled when no primary group exists.
     */
    protected String primaryGroupKey;
    protected String otherGroupKey;
    /**
     * Marks label rows: a child whose ssid equals this text, with zero rssi and zero frequency, is
     * drawn as this label instead of as a network.
     */
    private String otherLabel;

    private LinkedHashMap<String, List<WifiVo>> groups;
    private int groupCount;
    // weak networks (rssi < -75) of the primary group folded under the expand row; Integer.MIN_VALUE once expanded
    public int weakCount = 0;

    /**
     * Set to true in the constructor; when false, no child row shows a store icon.
     */
    private boolean showStoreLogo;

    // view holders by wifi key
    protected HashMap<String, WifiItemViewHolder> infoViews;
    /**
     * Key (ssid followed by bssid) of the network whose info web view is open; null or empty means
     * none is open.
     */
    protected String activeKey;

    /**
     * With a null activity, the inflater, resources, group keys and infoViews stay null, so no
     * views can be built; the callback and store-logo flag are set either way.
     */
    public WifiListAdapter(Activity activity, WifiContract.WifiPresenter callback) {
        if (activity != null) {
            this.activity = activity;
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            resources = this.activity.getResources();
            primaryGroupKey = TextConfig.getInstance().wifiListFreeLabel;
            otherGroupKey = TextConfig.getInstance().wifiListOtherLabel;
            otherLabel = SdkUtils.getFreeGroupLabel();
            infoViews = new HashMap<String, WifiItemViewHolder>();
        }
        showStoreLogo = true;
        this.callback = callback;
    }

    /**
     * Keeps a reference to the caller's map and removes an empty primary or other group from it.
     * weakCount is recounted only until the expand row is tapped; once it holds Integer.MIN_VALUE,
     * later updates keep every network visible, and only a null map resets it to 0. Example:
     * primary rssi values -50, -60, -80 and -90 give weakCount 2. If all four were below -75, the
     * count returns to 0 so the group is not reduced to a lone expand row.
     */
    public void setGroups(LinkedHashMap<String, List<WifiVo>> groups) {
        this.groups = groups;
        if (this.groups == null) {
            groupCount = 0;
            weakCount = 0;
            notifyDataSetChanged();
            return;
        }

        if (this.groups.get(primaryGroupKey) == null || this.groups.get(primaryGroupKey).size() == 0) {
            this.groups.remove(primaryGroupKey);
        }
        if (this.groups.get(otherGroupKey) == null || this.groups.get(otherGroupKey).size() == 0) {
            this.groups.remove(otherGroupKey);
        }
        groupCount = this.groups.size();
        if (weakCount != Integer.MIN_VALUE) {
            weakCount = 0;
            List<WifiVo> primaryList = this.groups.get(primaryGroupKey);
            if (primaryList != null) {
                for (int i = 0; i < primaryList.size(); i++) {
                    if (primaryList.get(i).rssi < -75) {
                        weakCount++;
                    }
                }
                if (weakCount == primaryList.size()) {
                    weakCount = 0;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Closes the info view only when the given network is the one currently open.
     */
    public void refreshWifi(WifiVo wifiVo) {
        String key = keyOf(wifiVo);
        if (!TextUtils.isEmpty(activeKey) && activeKey.equals(key)) {
            clearInfoView(key);
        }
    }

    /**
     * Hides the web container and store separator of the holder last stored under this key, blanks
     * its web view and clears activeKey. If no holder is stored under the key, nothing changes and
     * activeKey is kept.
     */
    private void clearInfoView(String key) {
        if (!TextUtils.isEmpty(key)) {
            WifiItemViewHolder fromInfoViews = infoViews.get(key);
            if (fromInfoViews != null) {
                fromInfoViews.webContainer.setVisibility(View.GONE);
                fromInfoViews.storeSeparator.setVisibility(View.GONE);
                fromInfoViews.infoWebView.clearHistory();
                fromInfoViews.infoWebView.clearCache(true);
                fromInfoViews.infoWebView.loadUrl("about:blank");
                fromInfoViews.infoWebView.freeMemory();
                // WebView.pauseTimers acts on every web view in the process, not only this one.
                fromInfoViews.infoWebView.pauseTimers();
                activeKey = null;
            }
        }
    }

    public void closeInfo() {
        if (!TextUtils.isEmpty(activeKey)) {
            clearInfoView(activeKey);
        }
    }

    private static void setWebViewVisible(SdWebView wv, boolean visible) {
        if (visible) {
            wv.setVisibility(View.VISIBLE);
        } else {
            wv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getGroupCount() {
        return groupCount;
    }

    /**
     * A group is found by its index in the key set, which follows the map's insertion order; the
     * key set is copied to an array on each call.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return this.groups != null && groupPosition < groupCount ? this.groups.keySet().toArray()[groupPosition] : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * When weak networks are folded, the primary group reports its strong networks plus one expand
     * row. Example: 5 networks with weakCount 2 give 4 children; positions 0 to 2 show the first
     * three list entries and position 3 is the expand row. A weakCount of 0 or Integer.MIN_VALUE
     * gives the plain list size.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (this.groups != null && groupPosition < groupCount) {
            String key = (String) this.groups.keySet().toArray()[groupPosition];
            if (key != null) {
                List<WifiVo> items = this.groups.get(key);
                if (items != null) {
                    if (weakCount > 0 && primaryGroupKey.equals(key)) {
                        return items.size() - weakCount + 1;
                    }
                    return items.size();
                }
            }
        }
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The position maps straight onto the group's list; a position past the end gives null.
        if (this.groups != null && groupPosition < groupCount) {
            String key = (String) this.groups.keySet().toArray()[groupPosition];
            List<WifiVo> items = this.groups.get(key);
            if (items != null && childPosition < items.size()) {
                return items.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, which shift whenever the lists change, so they are reported as
     * unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(ResourceIds.Layout.lorleza_sdk_listview_group_item, parent, false);
        }
        if (this.groups != null && groupPosition < groupCount) {
            TextView tv = (TextView) convertView.findViewById(ResourceIds.Id.tv_group_title);
            String key = (String) this.groups.keySet().toArray()[groupPosition];
            // The other group is retitled from a string resource when no primary group exists.
            if (otherGroupKey.equals(key)) {
                List<WifiVo> primaryList = this.groups.get(primaryGroupKey);
                if (primaryList == null || primaryList.size() == 0) {
                    key = activity.getString(ResourceIds.Strings.lorleza_sdk_label_wifi_list_other);
                }
            }
            tv.setText(key);
            ImageView icon = (ImageView) convertView.findViewById(ResourceIds.Id.iv_icon_safe);
            // The safe icon shows only beside the primary group title. A safeIconResId of -1 hides
            // it, 0 keeps the image set in the layout, and any other value is used as the image.
            if (primaryGroupKey == null || !primaryGroupKey.equals(key) || ThemeConfig.getInstance().safeIconResId == -1) {
                icon.setVisibility(View.GONE);
            } else if (ThemeConfig.getInstance().safeIconResId != 0) {
                icon.setImageResource(ThemeConfig.getInstance().safeIconResId);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final WifiItemViewHolder wifiItemViewHolder;
        // A new row builds its holder once. It finds each child view, creates an info web view on
        // the application context at full width and a dimension-resource height, starts it hidden,
        // and stores the holder as the row's tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceIds.Layout.lorleza_sdk_listview_child_item, parent, false);
            wifiItemViewHolder = new WifiItemViewHolder();
            wifiItemViewHolder.wifiItem = convertView.findViewById(ResourceIds.Id.vg_wifi_item);
            wifiItemViewHolder.storeIcon = (ImageView) convertView.findViewById(ResourceIds.Id.iv_icon_store);
            wifiItemViewHolder.storeName = (TextView) convertView.findViewById(ResourceIds.Id.tv_store_name);
            wifiItemViewHolder.ssidText = (TextView) convertView.findViewById(ResourceIds.Id.tv_ssid);
            wifiItemViewHolder.signalIcon = (ImageView) convertView.findViewById(ResourceIds.Id.iv_signal_level);
            wifiItemViewHolder.connTypeText = (TextView) convertView.findViewById(ResourceIds.Id.tv_conn_type);
            wifiItemViewHolder.storeSeparator = convertView.findViewById(ResourceIds.Id.view_separator_store);

            wifiItemViewHolder.webContainer = (FrameLayout) convertView.findViewById(ResourceIds.Id.fl_webview_container); // wifi info web view container
            if (this.activity != null) {
                Context context = this.activity.getApplicationContext();
                wifiItemViewHolder.infoWebView = new SdWebView(context);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) context.getResources().getDimension(ResourceIds.Dimen.lorleza_sdk_height_store_info_azd));
                wifiItemViewHolder.infoWebView.setLayoutParams(lp);
                wifiItemViewHolder.webContainer.addView(wifiItemViewHolder.infoWebView);
            }
            wifiItemViewHolder.webContainer.setVisibility(View.GONE);

            wifiItemViewHolder.otherLabelText = (TextView) convertView.findViewById(ResourceIds.Id.tv_other_label);

            wifiItemViewHolder.itemSeparator = convertView.findViewById(ResourceIds.Id.view_separator_item); // line
            wifiItemViewHolder.expandContainer = convertView.findViewById(ResourceIds.Id.container_expand); // expand view

            wifiItemViewHolder.connectedIcon = (ImageView) convertView.findViewById(ResourceIds.Id.iv_connected_flag); // connected icon
            ImageView connectedIcon = wifiItemViewHolder.connectedIcon;
            // Sets the connected icon from the theme, or clears it when the theme gives 0; each
            // bind later sets it again per network.
            if (ThemeConfig.getInstance().connectedIconResId != 0) {
                connectedIcon.setImageResource(ThemeConfig.getInstance().connectedIconResId);
            } else {
                connectedIcon.setImageResource(0);
            }
            convertView.setTag(wifiItemViewHolder);
        } else {
            wifiItemViewHolder = (WifiItemViewHolder) convertView.getTag();
        }

        final String key = (String) this.groups.keySet().toArray()[groupPosition];

        // The last position of a folded primary group is the expand row. The network views are
        // hidden, and a tap sets weakCount to Integer.MIN_VALUE and refreshes, which unfolds the
        // group for good.
        if (weakCount > 0 && primaryGroupKey.equals(key) && (childPosition == getChildrenCount(groupPosition) - 1)) {
            wifiItemViewHolder.wifiItem.setVisibility(View.GONE);
            wifiItemViewHolder.otherLabelText.setVisibility(View.GONE);
            wifiItemViewHolder.expandContainer.setVisibility(View.VISIBLE);
            wifiItemViewHolder.expandContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    weakCount = Integer.MIN_VALUE;
                    notifyDataSetChanged();
                }
            });
        } else {
            // A recycled row may have been an expand row, so its expand container is hidden before
            // a network is bound.
            wifiItemViewHolder.expandContainer.setVisibility(View.GONE);

            if (this.groups != null) {
                final List<WifiVo> items = this.groups.get(key);
                if (items != null && childPosition < items.size()) {
                    final WifiVo wifiVo = items.get(childPosition);
                    if (wifiVo != null) {
                        // Listeners are set again on every bind, so they capture this row's
                        // network and not the one the recycled view showed before.
                        final String wifiKey = keyOf(wifiVo);
                        // click and long click on the wifi info bar
                        convertView.findViewById(ResourceIds.Id.view_wifi_info_bar).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                callback.onWifiItemClick(wifiVo, wifiItemViewHolder.infoWebView, wifiKey);
                            }
                        });

                        convertView.findViewById(ResourceIds.Id.view_wifi_info_bar).setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                // Tells the presenter whether this row's info web view is
                                // currently open.
                                boolean isOpenWeb = false;
                                if (wifiItemViewHolder.webContainer.getVisibility() == View.VISIBLE) {
                                    isOpenWeb = true;
                                }
                                return callback.onWifiItemLongClick(wifiVo, isOpenWeb);
                            }
                        });

                        // A priority above 0 marks the connected network; its icon shows only if
                        // the theme also supplies an image.
                        if (wifiVo.priority > 0 && ThemeConfig.getInstance().connectedIconResId != 0) {
                            wifiItemViewHolder.connectedIcon.setImageResource(ThemeConfig.getInstance().connectedIconResId);
                            wifiItemViewHolder.connectedIcon.setVisibility(View.VISIBLE);
                        } else {
                            wifiItemViewHolder.connectedIcon.setImageResource(0);
                            wifiItemViewHolder.connectedIcon.setVisibility(View.GONE);
                        }

                        // It is a label row only when rssi and frequency are both 0 and the ssid
                        // equals otherLabel; the label text is then shown and the network views
                        // hidden.
                        if (wifiVo.rssi == 0 && wifiVo.frequency == 0 && wifiVo.ssid.equals(otherLabel)) { // label row instead of a wifi item
                            wifiItemViewHolder.otherLabelText.setVisibility(TextView.VISIBLE);
                            wifiItemViewHolder.wifiItem.setVisibility(View.GONE);
                            wifiItemViewHolder.otherLabelText.setText(otherLabel);
                            if (SdkUtils.isNotBlank("")) {
                                Typeface typeface = FontCache.getInstance().getTypeface("");
                                if (typeface != null) {
                                    wifiItemViewHolder.otherLabelText.setTypeface(typeface);
                                }
                            }
                        } else {
                            wifiItemViewHolder.otherLabelText.setVisibility(TextView.GONE);
                            wifiItemViewHolder.wifiItem.setVisibility(View.VISIBLE);
                            wifiItemViewHolder.ssidText.setText(wifiVo.ssid);
                            // The frequency field holds a drawable resource id for the signal
                            // icon; a value of 0 or less hides the icon.
                            if (wifiVo.frequency <= 0) {
                                wifiItemViewHolder.signalIcon.setVisibility(View.GONE);
                            } else {
                                wifiItemViewHolder.signalIcon.setImageResource(wifiVo.frequency);
                                wifiItemViewHolder.signalIcon.setVisibility(View.VISIBLE);
                            }

                            // When a store name is shown, the ssid uses the small font and the
                            // ssid color; without one, it uses the medium font and the store-name
                            // color.
                            if (SdkUtils.isNotBlank(wifiVo.province)) { // store name
                                wifiItemViewHolder.storeName.setText(wifiVo.province);
                                wifiItemViewHolder.storeName.setVisibility(View.VISIBLE);
                                wifiItemViewHolder.ssidText.setTextColor(resources.getColor(ResourceIds.Color2.lorleza_sdk_label_wifi_ssid));
                                wifiItemViewHolder.ssidText.setTextSize(0, resources.getDimensionPixelSize(ResourceIds.Dimen.lorleza_sdk_font_size_small));
                            } else {
                                wifiItemViewHolder.storeName.setVisibility(View.GONE);
                                wifiItemViewHolder.ssidText.setTextColor(resources.getColor(ResourceIds.Color2.lorleza_sdk_label_store_name));
                                wifiItemViewHolder.ssidText.setTextSize(0, resources.getDimensionPixelSize(ResourceIds.Dimen.lorleza_sdk_font_size_medium));
                            }

                            wifiItemViewHolder.storeIcon.setTag("");
                            // Store icons appear only in the primary group and only while
                            // showStoreLogo is true. A blank url sets the default store drawable.
                            // Otherwise the url is resolved through SdkUtils.getConfigValue and
                            // loaded square at the icon dimension, with the default drawable also
                            // passed to the loader.
                            if (!showStoreLogo || !primaryGroupKey.equals(key)) {
                                wifiItemViewHolder.storeIcon.setVisibility(View.GONE);
                            } else {
                                wifiItemViewHolder.storeIcon.setVisibility(View.VISIBLE);

                                if (SdkUtils.isNotBlank(wifiVo.url)) {  // store icon
                                    int sz = activity.getResources().getDimensionPixelSize(ResourceIds.Dimen.lorleza_sdk_icon_store_width_height);
                                    String url = SdkUtils.getConfigValue(wifiVo.url);
                                    BitmapLoader.getInstance().loadImage(url, wifiItemViewHolder.storeIcon, sz, sz, ResourceIds.Drawable2.lorleza_sdk_icon_default_store);
                                } else {
                                    wifiItemViewHolder.storeIcon.setImageResource(ResourceIds.Drawable2.lorleza_sdk_icon_default_store);
                                }
                            }

                            // The connection-type text appears only for the four free signal
                            // drawables; any other signal id hides it.
                            if (wifiVo.frequency == ResourceIds.Drawable2.lorleza_sdk_icon_signal_free_4 || wifiVo.frequency == ResourceIds.Drawable2.lorleza_sdk_icon_signal_free_3 ||
                                    wifiVo.frequency == ResourceIds.Drawable2.lorleza_sdk_icon_signal_free_2 || wifiVo.frequency == ResourceIds.Drawable2.lorleza_sdk_icon_signal_free_1) {
                                wifiItemViewHolder.connTypeText.setVisibility(View.VISIBLE);
                            } else {
                                wifiItemViewHolder.connTypeText.setVisibility(View.GONE);
                            }

                            // Only the last list entry drops its separator. In a folded primary
                            // group that entry sits behind the expand row, so every visible
                            // network keeps a separator.
                            if (childPosition == items.size() - 1) { // line
                                wifiItemViewHolder.itemSeparator.setVisibility(View.GONE);
                            } else {
                                wifiItemViewHolder.itemSeparator.setVisibility(View.VISIBLE);
                            }
                        }

                        // Only the active network's row shows its web view, and only if the
                        // network has a non-blank token, which is loaded as the URL. Width is the
                        // screen width minus twice the padding dimension. Version 0 sets the
                        // height to 0.6 of the width, version 1 to 0.429, and any other version
                        // leaves it at 0. Example: a 1080 screen with padding 40 gives width 1000
                        // and height 600 or 429.
                        if (!TextUtils.isEmpty(activeKey) && activeKey.equals(wifiKey)) {
                            if (SdkUtils.isNotBlank(wifiVo.token)) {
                                ViewGroup.LayoutParams lp = wifiItemViewHolder.infoWebView.getLayoutParams();
                                int screenWidth = SdkUtils.getScreenWidth(resources);
                                final int maxWidth = resources.getDimensionPixelSize(ResourceIds.Dimen.lorleza_sdk_wifi_info_bar_padding_right);
                                lp.width = screenWidth - (maxWidth << 1);
                                lp.height = 0;
                                switch (wifiVo.version) { // some special height for WebView
                                    case 0:
                                        lp.height = (int) (lp.width * 0.6F);
                                        break;
                                    case 1:
                                        lp.height = (int) (lp.width * 0.429F);
                                        break;
                                }
                                wifiItemViewHolder.infoWebView.setLayoutParams(lp);
                                wifiItemViewHolder.infoWebView.loadUrl(wifiVo.token);
                                setWebViewVisible(wifiItemViewHolder.infoWebView, true);
                            } else {
                                setWebViewVisible(wifiItemViewHolder.infoWebView, false);
                            }
                        } else {
                            setWebViewVisible(wifiItemViewHolder.infoWebView, false);
                        }
                        // The container follows the web view's visibility, so an inactive recycled
                        // row does not keep an earlier container open.
                        wifiItemViewHolder.webContainer.setVisibility(wifiItemViewHolder.infoWebView.getVisibility());
                        // The holder is stored under this network's key, replacing any earlier
                        // one, so clearInfoView reaches the row that currently shows it.
                        infoViews.put(wifiKey, wifiItemViewHolder);
                    }
                } else {
                    // With no entry at this position, the row's store icon is hidden and its texts
                    // are blanked.
                    wifiItemViewHolder.storeIcon.setVisibility(View.GONE);
                    wifiItemViewHolder.storeName.setText("");
                    wifiItemViewHolder.ssidText.setText("");
                }
            } else {
                wifiItemViewHolder.storeIcon.setVisibility(View.GONE);
                wifiItemViewHolder.storeName.setText("");
                wifiItemViewHolder.ssidText.setText("");
            }
        }
        return convertView;
    }

    /**
     * A network's identity for activeKey and infoViews: ssid followed by bssid, or null for a null
     * network.
     */
    private static String keyOf(WifiVo wifiVo) {
        if (wifiVo != null) {
            return wifiVo.ssid + wifiVo.bssid;
        }
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Hides the given web view and tags it with the key; if that key is the active one, the holder
     * stored for it is also cleared.
     */
    public void resetInfoView(SdWebView wv, String key) {
        setWebViewVisible(wv, false);
        wv.setTag(key);
        if (!TextUtils.isEmpty(activeKey) && activeKey.equals(key)) {
            clearInfoView(activeKey);
        }
    }

    /**
     * Holds the child-row views found once at inflation, so rebinding needs no repeated lookups;
     * infoWebView is null when the adapter has no activity.
     */
    public static final class WifiItemViewHolder {

        View wifiItem;
        ImageView storeIcon;
        TextView storeName;
        TextView ssidText;
        ImageView signalIcon;
        TextView connTypeText;
        View storeSeparator;

        FrameLayout webContainer; // holds infoWebView
        SdWebView infoWebView;

        TextView otherLabelText;
        View itemSeparator;

        View expandContainer;

        ImageView connectedIcon;
    }

}
