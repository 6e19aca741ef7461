/*
 * Collects feedback text and an email address, then passes them to the input presenter, which
 * reports back through the view callbacks here. onCreate wires the send and copy rows to onClick.
 * onContentReady attaches this activity to the presenter, and getStateListeners gives the same
 * presenter to the base class. Validation results arrive as toasts. showSubmitSuccess returns
 * RESULT_OK to the caller and closes the screen, and MoreActivity then closes itself too.
 */
package com.lorleza.wifi.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorleza.wifi.sdk.ResourceIds.Color2;
import com.lorleza.wifi.sdk.ResourceIds.Id;
import com.lorleza.wifi.sdk.ResourceIds.Layout;
import com.lorleza.wifi.sdk.ResourceIds.Strings;
import com.lorleza.wifi.sdk.activity.BaseActivity;
import com.lorleza.wifi.sdk.core.StatusBarTint;
import com.lorleza.wifi.sdk.presenter.BasePresenter;
import com.lorleza.wifi.sdk.presenter.InputContract;
import com.lorleza.wifi.sdk.presenter.InputPresenterImpl;
import com.lorleza.wifi.sdk.util.SdkUtils;

/**
 * More - Feedback界面
 */
public class FeedbackActivity extends BaseActivity implements InputContract.InputView {

	private EditText contentEdit;
	private EditText emailEdit;
	private TextView copyQqView;

	/**
	 * Created with the activity, so the same instance is both attached in onContentReady and
	 * returned from getStateListeners.
	 */
	private InputContract.InputPresenter presenter = new InputPresenterImpl();

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, FeedbackActivity.class);
		// Request code 22 must stay equal to the value MoreActivity checks in onActivityResult, or
		// a successful submit won't close that screen.
		activity.startActivityForResult(intent, 22);
	}

	@Override
	public void onClick(View view) {
		// The base class's handling runs first; after that only the two views registered in
		// onCreate are handled here.
		super.onClick(view);
		int viewId = view.getId();
		if (viewId == Id.tv_send) {
			String content = contentEdit.getText().toString();
			String email = emailEdit.getText().toString();
			// The raw, untrimmed text goes straight on; checking it is left to the presenter,
			// which answers through the show methods below.
			presenter.submitFeedback(content, email);
		} else if (viewId == Id.tv_copy_qq) {
			// Copies whatever text the copy row currently shows, so changing that text in the
			// layout changes what is copied.
			presenter.copyText(copyQqView.getText().toString());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentEdit = (EditText) findViewById(Id.et_feekback_content);
		emailEdit = (EditText) findViewById(Id.et_email);
		TextView sendView = (TextView) findViewById(Id.tv_send);
		copyQqView = (TextView) findViewById(Id.tv_copy_qq);

		copyQqView.setOnClickListener(this);
		sendView.setOnClickListener(this);

		// 初始化沉浸式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			StatusBarTint mTintManager = new StatusBarTint(this);
			mTintManager.statusBarTintEnabled = true;
			// The tint view is only touched when the helper reports a status bar it can tint; on
			// releases before KitKat the whole block is skipped.
			if (mTintManager.statusBarAvailable) {
				mTintManager.statusBarTintView.setVisibility(View.VISIBLE);
			}
			int color = getResources().getColor(Color2.lorleza_sdk_main_style_bg);
			if (mTintManager.statusBarAvailable) {
				mTintManager.statusBarTintView.setBackgroundColor(color);
			}
		}
	}

	@Override
	protected final int getLayoutId() {
		return Layout.lorleza_sdk_activity_feedback;
	}

	@Override
	protected final String getTitleText() {
		return getString(Strings.lorleza_sdk_wifi_more_feedback);
	}

	@Override
	public final void showEmptyInput() {
		SdkUtils.showToast(getString(Strings.lorleza_sdk_wifi_more_input_your_content),
				Toast.LENGTH_SHORT);
	}

	@Override
	public final void showInvalidAccount() {
		SdkUtils.showToast(getString(Strings.lorleza_sdk_wifi_more_input_your_email),
				Toast.LENGTH_SHORT);
	}

	@Override
	public final void showCopyUnsupported() {
		SdkUtils.showToast(getString(Strings.lorleza_sdk_wifi_more_copy_failed),
				Toast.LENGTH_SHORT);
	}

	@Override
	public final void showCopySuccess() {
		SdkUtils.showToast(getString(Strings.lorleza_sdk_wifi_more_success_to_copy),
				Toast.LENGTH_SHORT);
	}

	@Override
	public final void showError(String errorMsg) {
		SdkUtils.showToast(errorMsg, Toast.LENGTH_LONG);
	}

	@Override
	public final void showSubmitSuccess() {
		String okStr = getString(Strings.lorleza_sdk_wifi_more_thank_to_feedback);
		SdkUtils.showToast(okStr, Toast.LENGTH_LONG);
		// RESULT_OK is set before finish() so that it reaches the caller's onActivityResult.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected final BasePresenter[] getStateListeners() {
		return new BasePresenter[]{presenter};
	}

	@Override
	protected final void onContentReady() {
		presenter.attachView(this);
	}
}
