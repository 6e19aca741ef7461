/*
 * Launchable Wi-Fi manager list built on WifiManagerBaseActivity. After the base onCreate has set
 * up listView, it intercepts group clicks so that groups neither expand nor collapse.
 */
package com.lorleza.wifi.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

public class WifiManagerActivity extends WifiManagerBaseActivity {

    public static void start(Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent(activity, WifiManagerActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning true marks the click as handled, which stops the default toggle.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 拦截分组点击，不做展开/折叠
                return true;
            }
        });
    }
}
