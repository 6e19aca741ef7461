/*
 * A dialog-style activity that offers actions for one Wi-Fi entry and is started for a result with
 * request code 2. start() bundles the WifiVo, a connected flag and a hideInfo flag, and onCreate
 * reads them to choose which buttons to show before theming the button text. A click returns
 * RESULT_OK with an action code (1 connect, 2 disconnect, 4 store info, 8 details, 16 remove)
 * together with the same WifiVo and connected flag, so the caller needs no state of its own. A
 * touch that reaches onTouchEvent closes the activity without setting a result, so the caller sees
 * it as cancelled.
 */
package com.lorleza.wifi.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.core.ThemeConfig;
import com.lorleza.wifi.sdk.model.vo.WifiVo;
import com.lorleza.wifi.sdk.util.SdkUtils;

public class WifiMoreActionDialogActivity extends Activity implements View.OnClickListener {

    private Button connectButton;
    private Button disconnectButton;
    private View storeInfoSeparator;
    private Button storeInfoButton;
    private Button wifiDetailButton;
    private View removeSeparator;
    private Button removeButton;
    private WifiVo wifiVo;
    /**
     * Read from the extras and echoed back unchanged in the result.
     */
    private boolean connected;

    public static void start(Activity activity, WifiVo wifiVo, boolean connected, boolean hideInfo) {
        if (activity == null || wifiVo == null) {
            return;
        }

        Intent intent = new Intent(activity, WifiMoreActionDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sd544037402146", wifiVo);
        bundle.putBoolean("sd40502240374024645453634513635", connected);
        bundle.putBoolean("sd40501851464936845374618394654404538", hideInfo);
        intent.putExtras(bundle);
        // The caller's onActivityResult receives request code 2.
        activity.startActivityForResult(intent, 2);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ResourceIds.Id.btn_more_action_connect) {
            finishWithAction(1);
        } else if (id == ResourceIds.Id.btn_more_action_disconnect) {
            finishWithAction(2);
        } else if (id == ResourceIds.Id.btn_more_action_store_info) {
            finishWithAction(4);
        } else if (id == ResourceIds.Id.btn_more_action_wifi_detail) {
            finishWithAction(8);
        } else if (id == ResourceIds.Id.btn_more_action_remove) {
            finishWithAction(16);
        }

    }

    /**
     * The action codes are distinct powers of two. The result reuses the same extra keys as the
     * launch bundle for the WifiVo and the connected flag.
     */
    private void finishWithAction(int action) {
        Bundle bundle = new Bundle();
        bundle.putInt("sd33525151464519564736", action);
        bundle.putParcelable("sd544037402146", wifiVo);
        bundle.putBoolean("sd40502240374024645453634513635", connected);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.lorleza_sdk_dialog_wifi_more_action);
        // Full width, with the height fitted to the buttons.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        connectButton = (Button) findViewById(ResourceIds.Id.btn_more_action_connect);
        disconnectButton = (Button) findViewById(ResourceIds.Id.btn_more_action_disconnect);
        storeInfoSeparator = findViewById(ResourceIds.Id.view_separator_store_info);
        storeInfoButton = (Button) findViewById(ResourceIds.Id.btn_more_action_store_info);
        wifiDetailButton = (Button) findViewById(ResourceIds.Id.btn_more_action_wifi_detail);
        removeSeparator = findViewById(ResourceIds.Id.view_separator_remove);
        removeButton = (Button) findViewById(ResourceIds.Id.btn_more_action_remove);
        connectButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        storeInfoButton.setOnClickListener(this);
        wifiDetailButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);

        // Without extras, wifiVo stays null and the optional buttons keep their layout visibility.
        // A click then returns a null WifiVo.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            connected = bundle.getBoolean("sd40502240374024645453634513635");
            boolean hideInfo = bundle.getBoolean("sd40501851464936845374618394654404538");
            wifiVo = bundle.getParcelable("sd544037402146");
            if (wifiVo != null) {
                WifiVo wifi = wifiVo;
                // Exactly one of connect or disconnect is revealed, depending on the flag.
                if (connected) {
                    disconnectButton.setVisibility(View.VISIBLE);
                } else {
                    connectButton.setVisibility(View.VISIBLE);
                }
                // Store info needs all three conditions: hideInfo is false, version is 0 and the
                // token is non-blank. For example, version 1 keeps it hidden.
                if (!hideInfo && wifi.version == 0 && SdkUtils.isNotBlank(wifi.token)) {
                    storeInfoSeparator.setVisibility(View.VISIBLE);
                    storeInfoButton.setVisibility(View.VISIBLE);
                }
                // Remove is offered only when priority is positive; 0 or a negative value hides
                // it.
                if (wifi.priority > 0) {
                    removeSeparator.setVisibility(View.VISIBLE);
                    removeButton.setVisibility(View.VISIBLE);
                }
            }
        }

        // colorStates takes precedence. themeColor below is applied only when colorStates is null
        // and themeColor is non-zero.
        if (ThemeConfig.getInstance().colorStates != null) {
            connectButton.setTextColor(ThemeConfig.getInstance().colorStates);
            removeButton.setTextColor(ThemeConfig.getInstance().colorStates);
            disconnectButton.setTextColor(ThemeConfig.getInstance().colorStates);
            storeInfoButton.setTextColor(ThemeConfig.getInstance().colorStates);
            wifiDetailButton.setTextColor(ThemeConfig.getInstance().colorStates);
        }
        int themeColor = ThemeConfig.getInstance().themeColor;
        if (themeColor != 0 && ThemeConfig.getInstance().colorStates == null) {
            connectButton.setTextColor(themeColor);
            removeButton.setTextColor(themeColor);
            disconnectButton.setTextColor(themeColor);
            storeInfoButton.setTextColor(themeColor);
            wifiDetailButton.setTextColor(themeColor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
