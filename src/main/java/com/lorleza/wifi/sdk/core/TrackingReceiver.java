/*
 * Turns local broadcast actions into usage records. The receiver maps each known action string to
 * a record name and stores it through WifiRecordDao.insertRecord together with the current Unix
 * time in seconds, while sendEvent fires an action through LocalBroadcastManager. The singleton
 * takes SdkManager's context on its first getInstance and keeps it, so SdkManager.setContext must
 * run before that. The receiver only sees actions once it is registered with LocalBroadcastManager
 * for them.
 */
package com.lorleza.wifi.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorleza.wifi.sdk.db.WifiRecordDao;
import com.lorleza.wifi.sdk.util.PrefsUtil;

public class TrackingReceiver {
    private static volatile TrackingReceiver instance;
    // prefs key of the last enter/exit time: HomeEventReporter sends the events up to it
    public String eventCacheKey = "home_event_time";
    /**
     * Fixed at construction: later SdkManager.setContext calls do not change it, and sendEvent
     * uses it to reach LocalBroadcastManager.
     */
    public Context context;
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context1, Intent intent) {
            String s = intent.getAction();
            // Only enter and exit also write their time to preferences under eventCacheKey,
            // through SdkManager's context rather than the receive context, so that key holds the
            // latest enter or exit time.
            if (s.equals("activity_home_enter")) {
                String s5 = String.valueOf(System.currentTimeMillis() / 1000L);
                SdkManager.getInstance();
                PrefsUtil.putString(SdkManager.getContext(), eventCacheKey, s5);
                WifiRecordDao.insertRecord("home_come_home", s5);
            } else if (s.equals("activity_home_exit")) {
                String s4 = String.valueOf(System.currentTimeMillis() / 1000L);
                SdkManager.getInstance();
                PrefsUtil.putString(SdkManager.getContext(), eventCacheKey, s4);
                WifiRecordDao.insertRecord("home_leave_home", s4);
            } else if (s.equals("view_click_wifi_switcher")) {
                WifiRecordDao.insertRecord("home_click_switch",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_wifi_disconnect")) {
                WifiRecordDao.insertRecord("home_click_off",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_card_off")) {
                WifiRecordDao.insertRecord("home_card_off",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_card")) {
                WifiRecordDao.insertRecord("home_click_card",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_azd")) {
                WifiRecordDao.insertRecord("home_click_azd",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_one_key_connect")) {
                WifiRecordDao.insertRecord("home_click_one",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_input_pwd_link")) {
                WifiRecordDao.insertRecord("home_link_button",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_input_pwd_cancel")) {
                WifiRecordDao.insertRecord("home_cancel_button",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_share_wifi")) {
                WifiRecordDao.insertRecord("home_share_wifi",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_more")) {
                WifiRecordDao.insertRecord("home_click_more",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_show_one_key_connect_button")) {
                WifiRecordDao.insertRecord("home_show_button",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_show_azd")) {
                WifiRecordDao.insertRecord("home_show_azd",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_show_card")) {
                WifiRecordDao.insertRecord("home_show_card",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_refresh")) {
                // Record names do not mirror the action: "view_click_refresh" is stored as
                // "home_down_wifi", and the next branch's "view_click_up_slide" as "home_up_wifi".
                WifiRecordDao.insertRecord("home_down_wifi",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_up_slide")) {
                WifiRecordDao.insertRecord("home_up_wifi",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_sd_wifi")) {
                WifiRecordDao.insertRecord("home_mx_wifi",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_connected_wifi")) {
                WifiRecordDao.insertRecord("home_free_wifi",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_open_wifi")) {
                WifiRecordDao.insertRecord("home_open_wifi",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_other_wifi")) {
                WifiRecordDao.insertRecord("home_other_wifi",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_more_button")) {
                WifiRecordDao.insertRecord("home_more_button",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            } else if (s.equals("view_click_more_click_debug")) {
                // The one branch whose record name does not start with "home_".
                WifiRecordDao.insertRecord("more_click_debug",
                        String.valueOf(System.currentTimeMillis() / 1000L));
            }
        }


    };

    /**
     * Private, so the only instance comes from getInstance with SdkManager's context.
     */
    private TrackingReceiver(Context context1) {
        context = context1;
    }

    /**
     * The method lock and the inner check both guard creation; whichever call comes first fixes
     * the context.
     */
    public static synchronized TrackingReceiver getInstance() {
        if (instance == null) {
            synchronized (TrackingReceiver.class) {
                if (instance == null) {
                    SdkManager.getInstance();
                    instance = new TrackingReceiver(SdkManager.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * The action string becomes the intent action, and any receiver registered for it has run
     * onReceive on the calling thread before this method returns.
     */
    public final void sendEvent(String s) {
        android.content.Intent intent = new Intent(s);
        // delivered at once: the exit event is sent just before the receiver is unregistered
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }
}
