/*
 * Shows the More menu and opens the feedback screen from its feedback row, logging the tap through
 * the click presenter first. This screen's own caller starts it with request code 8. When feedback
 * is submitted, the RESULT_OK from request 22 is passed on to that caller and this screen closes
 * as well.
 */
package com.lorleza.wifi.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorleza.wifi.sdk.ResourceIds.Id;
import com.lorleza.wifi.sdk.ResourceIds.Layout;
import com.lorleza.wifi.sdk.ResourceIds.Strings;
import com.lorleza.wifi.sdk.activity.BaseActivity;
import com.lorleza.wifi.sdk.presenter.ClickContract;
import com.lorleza.wifi.sdk.presenter.ClickPresenterImpl;

/**
 * More界面
 */
public class MoreActivity extends BaseActivity {
	private ClickContract.ClickPresenter presenter;

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, MoreActivity.class);
		activity.startActivityForResult(intent, 8);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int viewId = view.getId();
		if (viewId == Id.rl_idea_feedback) {
			presenter.clickMore();
			FeedbackActivity.start(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置点击事件监听者
		findViewById(Id.rl_idea_feedback).setOnClickListener(this);

		// 初始化Presenter
		presenter = new ClickPresenterImpl();
	}

	@Override
	protected final int getLayoutId() {
		return Layout.lorleza_sdk_activity_wifi_more;
	}

	@Override
	protected final String getTitleText() {
		return getString(Strings.lorleza_sdk_wifi_more);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 22: 意见反馈界面的请求码
		if (requestCode == 22 && resultCode == RESULT_OK) {
			// Any other request code or result, such as a feedback screen closed without
			// submitting, leaves this screen open.
			setResult(RESULT_OK);
			finish();
		}
	}
}
