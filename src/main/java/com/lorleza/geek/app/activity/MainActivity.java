/*
 * Main screen: on creation it starts a foreground service, derives a stable user id from device
 * identifiers, registers the wifi SDK with that id, picks a plugin reload schedule, starts the
 * statistics agent, and builds a three-page ViewPager driven by a bottom RadioGroup. The tab group
 * and the pager drive each other: checking a button moves the pager, and swiping the pager checks
 * the matching button. currentTab and selectedPage record which page is shown, so the home button
 * can return to either the list or the map page and the free-wifi button can restore the previous
 * check. An update check is posted 4 seconds after creation and removed in onDestroy, which also
 * stops the foreground and download services.
 */
package com.lorleza.geek.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.analytics.agent.StatAgent;
import com.baidu.mapapi.model.LatLng;
import com.lorleza.geek.app.R;
import com.lorleza.geek.app.constant.Constants;
import com.lorleza.geek.app.core.AppContext;
import com.lorleza.geek.app.poi.BaseFragment;
import com.lorleza.geek.app.poi.PoiListFragment;
import com.lorleza.geek.app.poi.PoiMapFragment;
import com.lorleza.geek.app.poi.SettingFragment;
import com.lorleza.geek.app.service.ForegroundService;
import com.lorleza.geek.app.util.DeviceInfo;
import com.lorleza.geek.app.version.AppUpdateManager;
import com.lorleza.geek.app.version.FileDownloadService;
import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.activity.WifiManagerActivity;
import com.lorleza.wifi.sdk.core.SdkManager;
import com.lorleza.wifi.sdk.core.WifiPluginManager;
import com.lorleza.wifi.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener{

    private ViewPager viewPager;   //页卡内容
    private RadioGroup tabGroup;
    private List<BaseFragment> fragments;

    /**
     * Pages 0 and 1 share the rb_home_page button, so this remembers which of them the home button
     * should show; the settings tab leaves it unchanged.
     */
    private int selectedPage=0;
    /**
     * Index of the page currently shown (0, 1 or 2), used to re-check the right button after the
     * free-wifi button is tapped.
     */
    private int currentTab;
    /**
     * Kept in a field so onDestroy can remove the pending callback.
     */
    private Runnable updateCheck;
    public LatLng location;
    public String address;

    public String uuid;
    public boolean ready = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set first because every later step reads the context back from AppContext.
        AppContext.getInstance().context = getApplicationContext();

        startService(new Intent(this, ForegroundService.class));

        Context context = AppContext.getInstance().context;
        String androidId = DeviceInfo.getAndroidId(context);
        UUID deviceUuid;
        // This ANDROID_ID value is shared by many devices, so fall back to the device id
        if (androidId.equals("9774d56d682e549c")) {
            String deviceId = DeviceInfo.getDeviceId(context);
            // nameUUIDFromBytes is name-based, so the same id string always yields the same UUID;
            // only when the device id is null or empty is a random UUID used, and that id then
            // differs on every launch.
            deviceUuid = deviceId != null && !deviceId.equals("") ? UUID.nameUUIDFromBytes(deviceId.getBytes()) : UUID.randomUUID();
        } else {
            deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes());
        }
        String userId = deviceUuid.toString();

        Context sdkContext = AppContext.getInstance().context;
        SdkManager.setContext(sdkContext);
        SdkManager sdkManager = SdkManager.getInstance();
        if (sdkContext != null) {
            SdkManager.context = sdkContext;
            SdkManager.appToken = "YOUR_WIFI_SDK_APP_KEY";
            SdkManager.uid = userId;
            SdkManager.identifier = "";
            SdkManager.info = null;
            // register() is called only after all the static fields above have been assigned.
            sdkManager.register();
        }

        // Called before WifiPluginManager.plugin is read below; its return value is not kept.
        WifiPluginManager.getInstance();
        if (ConfigFlags.enabled) {
            Logger.logDebug("WifiConnectPluginManager.startThread2CheckWifiPluginVersion()  #  wifiConnectModule = " + WifiPluginManager.plugin);
        }
        if (WifiPluginManager.plugin != null) {
            // Only version "0.0.001" schedules a fast reload, any other version a slow one, and no
            // plugin schedules neither.
            if ("0.0.001".equals(WifiPluginManager.plugin.getVersion())) {
                WifiPluginManager.scheduleFastReload();
            } else {
                WifiPluginManager.scheduleSlowReload();
            }
        }

        // 集成统计分析SDK
        StatAgent.init();
        // The config is set between init() and start().
        StatAgent.setConfig(new StatAgent.StatConfig(AppContext.getInstance().context, "YOUR_STAT_APP_KEY", ""));
        StatAgent.start();

        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        viewPager = (ViewPager) findViewById(R.id.vp_home);
        tabGroup.setOnCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(this);

        Log.i("SD_SDK", "mainActivity initData");
        // fragments is null on each new activity instance, so the list is built once per instance;
        // its order fixes the page indices the tab handlers rely on: 0 list, 1 map, 2 settings.
        if (fragments == null) {
            fragments = new ArrayList<>();
            PoiListFragment poiListFragment = new PoiListFragment();
            PoiMapFragment poiMapFragment = new PoiMapFragment();
            SettingFragment settingFragment = new SettingFragment();
            fragments.add(poiListFragment);
            fragments.add(poiMapFragment);
            fragments.add(settingFragment);
        }

        //绑定数据适配器
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // recreate fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        //默认首页
        tabGroup.check(R.id.rb_home_page);
        viewPager.setCurrentItem(0, false);

        // Check update.
        viewPager.postDelayed(updateCheck = new Runnable() {
            @Override
            public void run() {
                int currentVersionCode = DeviceInfo.getVersionCode(AppContext.getInstance().context);
                AppUpdateManager.getInstance().checkUpdate(currentVersionCode, MainActivity.this, 1, null);
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.removeCallbacks(updateCheck);
        Context context = AppContext.getInstance().context;
        if (context != null) {
            context.stopService(new Intent(context, ForegroundService.class));
            context.stopService(new Intent(context, FileDownloadService.class));
        }
        Log.i("SD_SDK", "mainActivity onDestroy");
    }

    // 底部页卡的点击事件
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Example: the user is on the map (selectedPage 1) and opens settings (currentTab 2,
        // selectedPage still 1); tapping home then calls showFreeWifiPage and returns to the map,
        // not the list.
        switch (checkedId){
            case R.id.rb_home_page:
                if(selectedPage==0){
                    showHomePage();
                }else {
                    showFreeWifiPage();
                }
                break;
            case R.id.rb_free_wifi:
                // Free wifi opens a separate activity rather than a page, so the previous button
                // is re-checked at once and this button never stays selected; re-checking home
                // re-enters this method and reshows the page chosen by selectedPage.
                WifiManagerActivity.start(MainActivity.this);
                if(currentTab == 1 || currentTab == 0) {
                    tabGroup.check(R.id.rb_home_page);
                } else if (currentTab == 2) {
                    tabGroup.check(R.id.rb_setting);
                }
                break;
            case R.id.rb_setting:
                viewPager.setCurrentItem(2, false);
                currentTab =2;
                break;
            default:
                break;
        }
    }

    public final void showHomePage() {
        viewPager.setCurrentItem(0, false);
        currentTab=0;
        selectedPage=0;
    }

    public final void showFreeWifiPage() {
        viewPager.setCurrentItem(1, false);
        currentTab=1;
        selectedPage=1;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a caller extra of 100 opens the wifi manager; a missing extra reads as 0.
        if (intent != null && intent.getIntExtra(Constants.EXTRA_CALLER, 0) == 100) {
            WifiManagerActivity.start(MainActivity.this);
        }
    }

    /**
     * 页卡切换时监听改变
     */
    @Override
    public void onPageSelected(int position) {
        // Swipes keep the buttons in sync: pages 0 and 1 update both fields and check home, page 2
        // updates only currentTab; the check() call re-enters onCheckedChanged, which sets the
        // same page again.
        if (position == 2) {
            currentTab = 2;
            tabGroup.check(R.id.rb_setting);
        } else {
            currentTab = position;
            selectedPage = position;
            tabGroup.check(R.id.rb_home_page);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int status) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 捕捉返回键。点击home 键回到主界面
        // Back goes to the launcher instead of finishing this activity; other keys get the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 主页面viewpager适配器
     */
    final class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt instances from the list instead of creating new fragments.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatAgent.onPause below so the agent sees each visible period of this
        // activity.
        StatAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatAgent.onPause(this);
    }
}
