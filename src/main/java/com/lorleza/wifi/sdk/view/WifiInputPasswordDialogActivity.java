/*
 * Dialog-style activity that asks for the password of one network, which is passed in and returned
 * as a parcelable WifiVo extra. start() launches it for a result with request code 1, unless an
 * instance is already resumed; the static visible flag, toggled by onResume and onPause, tracks
 * this. onCreate binds the views and applies any ThemeConfig overrides and the saved share choice.
 * The text watcher enables connect only for a usable password length. Connect returns RESULT_OK
 * with the typed password and the WifiVo, its flags set from the share box; cancel returns
 * RESULT_CANCELED.
 */
package com.lorleza.wifi.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleza.wifi.sdk.ResourceIds.Drawable2;
import com.lorleza.wifi.sdk.ResourceIds.Id;
import com.lorleza.wifi.sdk.ResourceIds.Layout;
import com.lorleza.wifi.sdk.core.FontCache;
import com.lorleza.wifi.sdk.core.SdkManager;
import com.lorleza.wifi.sdk.core.ThemeConfig;
import com.lorleza.wifi.sdk.model.vo.WifiVo;
import com.lorleza.wifi.sdk.presenter.ClickContract;
import com.lorleza.wifi.sdk.presenter.ClickPresenterImpl;
import com.lorleza.wifi.sdk.util.PrefsUtil;

/**
 * 弹出的输入密码界面
 */
public class WifiInputPasswordDialogActivity extends Activity implements View.OnClickListener {

	/**
	 * Static, so every instance shares it; it is true only between onResume and onPause, which
	 * stops start() from stacking a second dialog over one that is showing.
	 */
	private static boolean visible = false;

	private WifiVo wifiVo;

	private EditText passwordEdit;
	private CheckBox shareCheckBox;
	private Button connectButton;
	private Button cancelButton;
	private ImageView eyeIcon;

	private Resources resources;

	/**
	 * Whether the password is shown as plain text; it starts false, matching the normal eye icon
	 * set at the end of onCreate.
	 */
	private boolean passwordShown;
	private int eyeNormalIcon;
	private int eyeSelectedIcon;

	private ClickContract.ClickPresenter presenter;

	public static void start(Activity activity, WifiVo wifiVo) {
		// A null activity or network is ignored without raising an error.
		if (activity != null && wifiVo != null) {
			if (!visible) {
				Intent intent = new Intent(activity, WifiInputPasswordDialogActivity.class);
				intent.putExtra("sd544037402146", (Parcelable) wifiVo);
				activity.startActivityForResult(intent, 1);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == Id.iv_eye_icon) {
			// Changing the input type can move the cursor, so its position is saved here and
			// restored after the switch.
			int cursorOld = passwordEdit.getSelectionStart();
			if (passwordShown) {
				eyeIcon.setImageResource(eyeNormalIcon);
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordShown = false;
			} else {
				eyeIcon.setImageResource(eyeSelectedIcon);
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordShown = true;
			}

			passwordEdit.setSelection(cursorOld);
		} else if (viewId == Id.btn_connect) {
			presenter.clickInputPwdLink();
			// The password is returned exactly as typed, without the trimming that the length
			// check uses.
			String password = passwordEdit.getText().toString();

			if (wifiVo != null) {
				// The share choice travels back inside the returned WifiVo as 1 for checked and 0
				// for unchecked.
				wifiVo.flags = shareCheckBox.isChecked() ? 1 : 0;
			}
			Bundle bundle = new Bundle();
			bundle.putString("", password);
			bundle.putParcelable("sd544037402146", wifiVo);

			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (viewId == Id.btn_cancel) {
			presenter.clickInputPwdCancel();
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layout.lorleza_sdk_dialog_wifi_input_password);
		// Makes the dialog window span the full width while its height follows the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView titleView = (TextView) findViewById(Id.tv_title);
		eyeIcon = (ImageView) findViewById(Id.iv_eye_icon);
		passwordEdit = (EditText) findViewById(Id.et_wifi_password);
		shareCheckBox = (CheckBox) findViewById(Id.cb_share_wifi);
		connectButton = (Button) findViewById(Id.btn_connect);
		cancelButton = (Button) findViewById(Id.btn_cancel);

		eyeIcon.setOnClickListener(this);
		connectButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		passwordEdit.addTextChangedListener(new SdTextWatcher());

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			wifiVo = (WifiVo) extra.getParcelable("sd544037402146");
			if (wifiVo != null) {
				titleView.setText(wifiVo.ssid);
			}
		}

		resources = getResources();
		presenter = new ClickPresenterImpl();

		// In the ThemeConfig checks below, zero means no override, so the layout's own colors and
		// drawables stay in place.
		if (ThemeConfig.getInstance().colorStates != null) {
			connectButton.setTextColor(ThemeConfig.getInstance().colorStates);
			cancelButton.setTextColor(ThemeConfig.getInstance().colorStates);
		}
		if (ThemeConfig.getInstance().titleBgColor != 0) {
			((GradientDrawable) titleView.getBackground()).setColor(ThemeConfig.getInstance().titleBgColor);
		}
		if (ThemeConfig.getInstance().titleTextColor != 0) {
			titleView.setTextColor(ThemeConfig.getInstance().titleTextColor);
		}
		if (ThemeConfig.getInstance().checkBoxDrawable != 0) {
			shareCheckBox.setCompoundDrawablesWithIntrinsicBounds(
					resources.getDrawable(ThemeConfig.getInstance().checkBoxDrawable), null, null, null);
		}
		if (ThemeConfig.getInstance().eyeNormalIcon != 0) {
			eyeNormalIcon = ThemeConfig.getInstance().eyeNormalIcon;
		} else {
			eyeNormalIcon = Drawable2.lorleza_sdk_icon_eye_normal;
		}
		if (ThemeConfig.getInstance().eyeSelectedIcon != 0) {
			eyeSelectedIcon = ThemeConfig.getInstance().eyeSelectedIcon;
		} else {
			eyeSelectedIcon = Drawable2.lorleza_sdk_icon_eye_selected;
		}

		// Title图标，-1 表示不显示
		if (ThemeConfig.getInstance().titleIcon == -1) {
			titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else if (ThemeConfig.getInstance().titleIcon != 0) {
			SdkManager.getInstance();
			// The title icon is set only when the SDK manager holds a context; otherwise the
			// layout's icon is kept.
			if (SdkManager.getContext() != null) {
				titleView.setCompoundDrawablesWithIntrinsicBounds(
						resources.getDrawable(ThemeConfig.getInstance().titleIcon),
						null,
						null,
						null);
			}
		}

		// 定制字体
		Typeface typeface = FontCache.getInstance().getTypeface("");
		if (typeface != null) {
			titleView.setTypeface(typeface);
		}
		eyeIcon.setImageResource(eyeNormalIcon);

		// Defaults to checked when no choice has been stored.
		boolean isShare = PrefsUtil.getBoolean(getApplicationContext(), "", true);
		shareCheckBox.setChecked(isShare);
	}

	@Override
	protected void onResume() {
		super.onResume();
		visible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		visible = false;
	}

	/**
	 * 密码长度在 8 到 32 之间时才允许连接
	 */
	private class SdTextWatcher implements TextWatcher {

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public final void afterTextChanged(Editable editable) {
			// Length is counted after trimming spaces at both ends. For example, "  abc1234 "
			// trims to 7 characters and disables connect, "abcd1234" (8) enables it, and 33 or
			// more characters disable it again.
			int length = editable.toString().trim().length();
			if (length >= 8 && length <= 32) {
				connectButton.setEnabled(true);
			} else {
				connectButton.setEnabled(false);
			}
		}
	}
}
