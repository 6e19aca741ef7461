/*
 * Shows details of a single WifiVo passed as a Parcelable intent extra. After the base onCreate
 * inflates the layout, it fills the SSID, address, password-type and upper-cased BSSID fields. The
 * IP row is revealed only when this network's SSID matches the currently connected one, and the
 * value is read from WifiController. The store rows (name, phone, address) are shown only when the
 * matching fields are non-blank, and phone and address also depend on a non-blank province.
 */
package com.lorleza.wifi.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.core.WifiController;
import com.lorleza.wifi.sdk.model.vo.WifiVo;
import com.lorleza.wifi.sdk.util.SdkUtils;

public class WifiDetailActivity extends BaseActivity {

    public static void start(Activity activity, WifiVo wifiVo) {
        if (activity == null || wifiVo == null) {
            return;
        }
        Intent intent = new Intent(activity, WifiDetailActivity.class);
        // The cast selects the Parcelable overload of putExtra. A WifiVo that is not Parcelable
        // would throw ClassCastException here.
        intent.putExtra("sd544037402146", (Parcelable) wifiVo);
        activity.startActivity(intent);
    }

    @Override
    public final String getTitleText() {
        return getString(ResourceIds.Strings.lorleza_sdk_wifi_detail);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate inflates the layout and runs the title and theme setup, so the view
        // lookups below succeed.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            WifiVo wifiVo = intent.getParcelableExtra("sd544037402146");
            // With no WifiVo, the screen keeps the layout's default texts and hidden rows.
            if (wifiVo == null) {
                return;
            }
            TextView tvSsid = (TextView) findViewById(ResourceIds.Id.tv_wifi_ssid);
            TextView tvLevel = (TextView) findViewById(ResourceIds.Id.view_wifi_signal);
            TextView tvPwdType = (TextView) findViewById(ResourceIds.Id.tv_wifi_secure_type);
            TextView tvMac = (TextView) findViewById(ResourceIds.Id.tv_wifi_mac);
            TextView tvIp = (TextView) findViewById(ResourceIds.Id.tv_wifi_ip);

            tvSsid.setText(wifiVo.ssid);
            tvLevel.setText(wifiVo.address);
            WifiController.getInstance();
            tvPwdType.setText(WifiController.getPasswordTypeName(wifiVo.level));
            // A null BSSID shows as empty; otherwise it is upper-cased, so "aa:bb" becomes
            // "AA:BB".
            tvMac.setText(wifiVo.bssid == null ? "" : wifiVo.bssid.toUpperCase());

            // A null SSID never matches, so the IP row stays hidden.
            if (wifiVo.ssid != null &&
                    wifiVo.ssid.equals(WifiController.getInstance().getCurrentSsid())) {
                WifiInfo wifiInfo = WifiController.getInstance().getWifiInfo();
                // intToIp turns the integer from getIpAddress into text. When no WifiInfo is
                // available the text is set to null, but the row is still made visible.
                tvIp.setText(wifiInfo == null ? null :
                        WifiController.intToIp(wifiInfo.getIpAddress()));
                findViewById(ResourceIds.Id.rl_wifi_ip).setVisibility(View.VISIBLE);
            }

            // The phone and address rows are nested under this check, so a blank province hides
            // all three store rows even when city or district are set.
            if (SdkUtils.isNotBlank(wifiVo.province)) {
                findViewById(ResourceIds.Id.rl_store_name).setVisibility(View.VISIBLE);
                ((TextView) findViewById(ResourceIds.Id.tv_wifi_store_name))
                        .setText(wifiVo.province);
                if (SdkUtils.isNotBlank(wifiVo.city)) {
                    findViewById(ResourceIds.Id.rl_store_phone).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(ResourceIds.Id.view_wifi_store_phone))
                            .setText(wifiVo.city);
                }
                if (SdkUtils.isNotBlank(wifiVo.district)) {
                    findViewById(ResourceIds.Id.rl_store_addr).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(ResourceIds.Id.tv_wifi_store_addr))
                            .setText(wifiVo.district);
                }
            }
        }
    }

    @Override
    public final int getLayoutId() {
        return ResourceIds.Layout.lorleza_sdk_activity_wifi_detail;
    }
}
