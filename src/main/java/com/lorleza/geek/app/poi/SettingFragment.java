/*
 * Settings screen that links to the feedback, help and about pages, toggles the notification flag
 * in NotificationController, checks for app updates and clears the POI cache. initData and
 * initListener use the views found in initView, so initView has to run before them. The fragment
 * also registers itself as a SwitchListener and a Refreshable in two shared registries, through
 * which it can hide the notification row or show the new-version dot, and it removes itself from
 * both in onDestroy.
 */
package com.lorleza.geek.app.poi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorleza.geek.app.R;
import com.lorleza.geek.app.activity.AboutActivity;
import com.lorleza.geek.app.activity.FeedbackActivity;
import com.lorleza.geek.app.activity.UseHelpActivity;
import com.lorleza.geek.app.api.ServerCheck;
import com.lorleza.geek.app.core.AppContext;
import com.lorleza.geek.app.core.ComponentInitializer;
import com.lorleza.geek.app.db.SearchDao;
import com.lorleza.geek.app.observer.BoolListenerRegistry;
import com.lorleza.geek.app.observer.ListenerRegistry;
import com.lorleza.geek.app.observer.Refreshable;
import com.lorleza.geek.app.observer.SwitchListener;
import com.lorleza.geek.app.util.DeviceInfo;
import com.lorleza.geek.app.version.AppUpdateManager;
import com.lorleza.geek.ui.sdk.cache.NotificationController;

/**
 * 功能描述：设置界面
 */
public final class SettingFragment extends BaseFragment implements View.OnClickListener, Refreshable, SwitchListener {

    private RelativeLayout feedbackRow; // 意见反馈
    private RelativeLayout helpRow; // 使用帮助
    private RelativeLayout notificationRow; // 通知提醒及开关
    private RelativeLayout clearCacheRow; // 缓存清理
    private RelativeLayout versionRow; // 版本更新
    private RelativeLayout inputRow; // 输入栏
    private TextView aboutText; // 关于按钮

    // 通知提醒是否开启，默认开启
    private boolean notificationEnabled = true;

    private ImageView notificationSwitch; // 通知开关

    private TextView titleText;
    private TextView versionText;

    private ImageView newVersionBadge; // 新版本小点

    /**
     * Created on the first version check and reused; it is also handed to AppUpdateManager.
     */
    ProgressDialog progressDialog;

    @Override
    public final View initView() {
        // Looks up every row and text view; an id missing from fragment_setting leaves its field
        // null and later calls on it fail.
        View view = View.inflate(getActivity(), R.layout.fragment_setting, null);
        this.feedbackRow = (RelativeLayout) view.findViewById(R.id.rl_feedback);
        this.helpRow = (RelativeLayout) view.findViewById(R.id.rl_help);
        this.notificationRow = (RelativeLayout) view.findViewById(R.id.rl_notification_switch);
        this.clearCacheRow = (RelativeLayout) view.findViewById(R.id.rl_expire_cache);
        this.versionRow = (RelativeLayout) view.findViewById(R.id.rl_version);
        this.inputRow = (RelativeLayout) view.findViewById(R.id.rl_input);
        this.notificationSwitch = (ImageView) view.findViewById(R.id.iv_notification);
        this.aboutText = (TextView) view.findViewById(R.id.tv_about);

        this.titleText = (TextView) view.findViewById(R.id.tv_location_city);
        this.versionText = (TextView) view.findViewById(R.id.tv_version_code);
        this.newVersionBadge = (ImageView) view.findViewById(R.id.iv_new_version);

        return view;
    }

    @Override
    public final void initData() {
        // Reuses the layout's city-title view as the screen title: fixed text, white, 18sp, with
        // its compound drawables removed.
        this.titleText.setText(getString(R.string.activity_main_setting));
        this.titleText.setTextColor(getResources().getColor(R.color.white));
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        this.titleText.setCompoundDrawables(null, null, null, null);

        // INVISIBLE hides the input row but keeps its space in the layout.
        this.inputRow.setVisibility(View.INVISIBLE);
        String version = DeviceInfo.getVersionName(AppContext.getInstance().context);
        this.versionText.setText(getString(R.string.fragment_setting_current_version, version));
        // Local copy of the controller flag, which onClick reads to decide which way to toggle.
        this.notificationEnabled = NotificationController.getInstance().enabled;
        this.notificationSwitch.setImageResource(this.notificationEnabled ? R.drawable.icon_switch_open
                : R.drawable.icon_switch_close);
    }

    @Override
    public final void initListener() {
        // Every clickable row, the switch image and the about text go to onClick, which dispatches
        // on the view id.
        this.feedbackRow.setOnClickListener(this);
        this.helpRow.setOnClickListener(this);
        this.versionRow.setOnClickListener(this);
        this.notificationSwitch.setOnClickListener(this);
        this.clearCacheRow.setOnClickListener(this);
        this.aboutText.setOnClickListener(this);

        // 先移除已注册的自身，再重新注册
        BoolListenerRegistry switchRegistry = BoolListenerRegistry.getInstance();
        // The loop breaks right after the removal, so the shifted list is not indexed again.
        for (int i = 0; i < switchRegistry.listeners.size(); i++) {
            SwitchListener listener = switchRegistry.listeners.get(i);
            if (listener.equals(this)) {
                switchRegistry.listeners.remove(listener);
                break;
            }
        }
        switchRegistry.listeners.add(this);

        ListenerRegistry registry = ListenerRegistry.getInstance();
        for (int i = 0; i < registry.listeners.size(); i++) {
            Refreshable listener = registry.listeners.get(i);
            if (listener.equals(this)) {
                registry.listeners.remove(listener);
                break;
            }
        }
        registry.listeners.add(this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_feedback: //意见反馈
                Intent fbIntent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(fbIntent);
                break;

            case R.id.rl_help: // 使用帮助
                Intent intent = new Intent(getActivity(), UseHelpActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_notification: // 通知提醒开关
                // The controller flag, the switch image and the local field change together, so
                // they always show the same state. The local field is read from the controller in
                // initData.
                if (!this.notificationEnabled) {
                    NotificationController.getInstance().enabled = true;
                    this.notificationSwitch.setImageResource(R.drawable.icon_switch_open);
                    this.notificationEnabled = true;
                } else {
                    NotificationController.getInstance().enabled = false;
                    this.notificationSwitch.setImageResource(R.drawable.icon_switch_close);
                    this.notificationEnabled = false;
                }

                break;

            case R.id.rl_version: // 版本更新

                // endless progress
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setMessage(getString(R.string.fragment_setting_get_version_info));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } else if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                // On failure the dialog is closed and a network toast shown; on success the dialog
                // stays open and is passed, with the current version code, to AppUpdateManager.
                new ServerCheck().check(new ServerCheck.CheckCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (!result) {
                            // Checks isShowing so a dialog that is already closed is not dismissed
                            // again.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            DeviceInfo.showToast(getString(R.string.activity_search_scene_network_no_good),
                                    AppContext.getInstance().context);
                        } else {
                            final int versionCode = DeviceInfo.getVersionCode(AppContext.getInstance().context);
                            AppUpdateManager.getInstance().checkUpdate(versionCode, SettingFragment.this.getActivity(), 2,
                                    progressDialog);
                        }
                    }
                });

                break;

            case R.id.rl_expire_cache:
                // Initializes with the application context before SearchDao is used to clear the
                // POI cache.
                ComponentInitializer.init(getActivity().getApplicationContext());
                SearchDao.clearPoiCache();

                Toast.makeText(getActivity().getApplicationContext(), R.string.fragment_setting_cache_expire_success,
                        Toast.LENGTH_SHORT).show();
                break;

            case R.id.tv_about: // 关于
                // The intent is built from the application context and marked
                // FLAG_ACTIVITY_NEW_TASK, so About opens in a new task.
                Intent aboutIntent = new Intent(getActivity().getApplicationContext(), AboutActivity.class);
                aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(aboutIntent);
                break;

            default:
                break;
        }
    }

    @Override
    public final void onSwitch(boolean enabled) {
        // Only hides the row; a later true value does not show it again.
        if (!enabled) {
            this.notificationRow.setVisibility(View.GONE);
        }
    }

    @Override
    public final void refresh() {
        // Shows the new-version dot; nothing in this class hides it again.
        this.newVersionBadge.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Leaves both registries before destruction so they stop calling into this fragment's
        // views.
        BoolListenerRegistry.getInstance().listeners.remove(this);
        ListenerRegistry.getInstance().listeners.remove(this);
        super.onDestroy();
    }
}
