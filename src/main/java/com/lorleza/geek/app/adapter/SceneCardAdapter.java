/*
 * Renders up to four scene cards, each showing a logo and a title, and sends a card tap either to
 * a scene re-check or to a service web page. update replaces the cards, the loading flag, the
 * filter flag and the source together, then refreshes the list. getView picks the logo, text
 * colour and tap action by comparing the card title against localised connection-status strings,
 * so a status card is recognised only by its exact text. When loading is set, the card at the
 * list's last index shows a progress bar instead of its logo.
 */
package com.lorleza.geek.app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorleza.geek.app.R;
import com.lorleza.geek.app.bean.AppInfo;
import com.lorleza.geek.app.core.AppContext;
import com.lorleza.geek.scene.SceneChecker;
import com.lorleza.geek.ui.sdk.util.UiUtils;
import com.lorleza.lib.util.ServerUrl;

import java.util.List;

/**
 * 场景卡片列表Adapter
 *
 */
public final class SceneCardAdapter extends BaseAdapter {
    private List<AppInfo> cards;
    private boolean loading;
    private boolean filterStatus;
    private String source;


    /**
     * The click listeners read filterStatus and source from these fields when a card is tapped,
     * not when it is bound, so a later update changes how existing cards respond.
     */
    public final void update(List<AppInfo> cards, boolean loading, boolean filterStatus, String source){
        this.cards = cards;
        this.loading = loading;
        this.filterStatus = filterStatus;
        this.source = source;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // The count is capped at four: with 6 cards only positions 0 to 3 are shown, with 3 cards
        // all three are shown, and with null none are.
        int count = 0;
        if(cards == null){
            count = 0;
        }else if(cards.size() > 4){
            count = 4;
        }else{
            count = cards.size();
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        return cards == null ? null : cards.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CardHolder cardHolder = null;
        if(convertView == null){
            convertView = View.inflate(AppContext.getInstance().context,R.layout.item_scene_card,null);
            cardHolder  = new CardHolder();

            cardHolder.logo        = (ImageView) convertView.findViewById(R.id.iv_logo);
            cardHolder.serviceName = (TextView)  convertView.findViewById(R.id.tv_service_name);
            cardHolder.progress = (ProgressBar) convertView.findViewById(R.id.pb_wifi);
            convertView.setTag(cardHolder);
        }else{
            cardHolder = (CardHolder) convertView.getTag();
        }

        final AppInfo appInfo = cards.get(position);

        // The logo URL comes from version when it is non-empty and from path otherwise, each
        // passed through ServerUrl.resolve. Picasso then loads it asynchronously into the logo
        // view.
        if(TextUtils.isEmpty(appInfo.version)){
            Picasso.with(AppContext.getInstance().context).load(ServerUrl.resolve(appInfo.path)).noFade().into(cardHolder.logo, null);
        }else{
            Picasso.with(AppContext.getInstance().context).load(ServerUrl.resolve(appInfo.version)).noFade().into(cardHolder.logo, null);
        }


        final String title = appInfo.title;


        // The status strings are loaded on each bind, so the title comparisons below and in the
        // click listener use the text of the current resource configuration.
        final String sceneConnectWifi = AppContext.getInstance().context.getResources().getString(R.string.notification_scene_connect_wifi);
        final String connectedWifi = AppContext.getInstance().context.getResources().getString(R.string.notification_connected_wifi);
        final String connectFail = AppContext.getInstance().context.getResources().getString(R.string.notification_connect_fail);
        final String networkNotAvailable = AppContext.getInstance().context.getResources().getString(R.string.notification_network_not_available);
        final String wifiDisabled = AppContext.getInstance().context.getResources().getString(R.string.notification_wifi_disabled);
        final String connectingWifi = AppContext.getInstance().context.getString(R.string.notification_connecting_wifi);


        // The spinner goes on position cards.size()-1. With 3 cards and loading set, position 2
        // shows the progress bar and positions 0 and 1 show logos. Every other case resets both
        // views, so a recycled row does not keep a stale spinner.
        if (loading){
            if (position == (cards.size() -1)){
                cardHolder.logo.setVisibility(View.GONE);
                cardHolder.progress.setVisibility(View.VISIBLE);
            }else{
                cardHolder.logo.setVisibility(View.VISIBLE);
                cardHolder.progress.setVisibility(View.GONE);
            }
        }else {
            cardHolder.logo.setVisibility(View.VISIBLE);
            cardHolder.progress.setVisibility(View.GONE);
        }

        // Most status titles replace the logo with a fixed status drawable and set a matching
        // colour. The connecting title changes only the colour and keeps whatever logo is already
        // shown. Any other title is a plain service card drawn in dark grey.
        if(title.equals(connectFail)) {
            cardHolder.logo.setImageResource(R.drawable.icon_wifi_connect_fail);
            cardHolder.serviceName.setTextColor(AppContext.getInstance().context.getResources().getColor(R.color.fail_to_connect_wifi_text_color));
        }else if(title.equals(connectedWifi)){
            cardHolder.logo.setImageResource(R.drawable.icon_wifi_connect_success);
            cardHolder.serviceName.setTextColor(AppContext.getInstance().context.getResources().getColor(R.color.success_to_connect_wifi_text_color));
        }else if(title.equals(sceneConnectWifi)){
            cardHolder.logo.setImageResource(R.drawable.icon_wifi_connect_4);
            cardHolder.serviceName.setTextColor(AppContext.getInstance().context.getResources().getColor(R.color.scene_node_wifi_text_color));
        }else if(title.equals(connectingWifi)){
            cardHolder.serviceName.setTextColor(AppContext.getInstance().context.getResources().getColor(R.color.scene_node_wifi_text_color));
        }else if(title.equals(wifiDisabled)){
            cardHolder.logo.setImageResource(R.drawable.icon_wifi_connect_1);
            cardHolder.serviceName.setTextColor(AppContext.getInstance().context.getResources().getColor(R.color.dark_grey));
        }else if(title.equals(networkNotAvailable)){
            cardHolder.logo.setImageResource(R.drawable.icon_network_not_available);
            cardHolder.serviceName.setTextColor(AppContext.getInstance().context.getResources().getColor(R.color.network_not_available));
        }else{
            cardHolder.serviceName.setTextColor(AppContext.getInstance().context.getResources().getColor(R.color.dark_grey));
        }

        cardHolder.serviceName.setText(title);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // With filterStatus set, the connect, failed, connected and no-network titles run
                // SceneChecker.runSceneCheck. The wifi-disabled and connecting titles do nothing,
                // and any other title opens the web view. Without filterStatus, every tap opens
                // the web view, status titles included.
                if (filterStatus){
                    if (sceneConnectWifi.equals(title) || connectFail.equals(title) || connectedWifi.equals(title) || networkNotAvailable.equals(title)) {
                        SceneChecker.runSceneCheck();
                    }else if(!wifiDisabled.equals(title) && !connectingWifi.equals(title)){
                        UiUtils.startServiceWebView(appInfo.description,appInfo.url,source,title);
                    }
                }else{
                    UiUtils.startServiceWebView(appInfo.description, appInfo.url,source, title);

                }

            }
        });

        return convertView;
    }

    /**
     * Holds the card's child views, stored in the row's tag when the row is first inflated.
     */
    private final class CardHolder{
        public ImageView   logo;
        public TextView    serviceName;
        public ProgressBar progress;
    }
}
