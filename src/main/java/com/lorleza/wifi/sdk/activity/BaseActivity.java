/*
 * Base for the SDK screens. onCreate makes the status bar translucent on API 19 and above, stores
 * the application context in SdkManager, inflates the subclass layout and wires the shared title
 * bar. It then calls onInitView, applies ThemeConfig styling, collects presenters and finally
 * calls onContentReady. Subclasses supply the title and the layout id. Presenters are kept in a
 * set and detached in onDestroy. Tapping the title text or the back icon closes the screen, and so
 * does the first back key press.
 */
package com.lorleza.wifi.sdk.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.core.FontCache;
import com.lorleza.wifi.sdk.core.SdkManager;
import com.lorleza.wifi.sdk.core.ThemeConfig;
import com.lorleza.wifi.sdk.presenter.BasePresenter;
import com.lorleza.wifi.sdk.util.SdkUtils;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected TextView titleView;
    protected ImageView backButton;
    protected RelativeLayout titleBar;
    protected View bottomLine;
    /**
     * Being a set, a presenter returned twice is detached only once.
     */
    private Set<BasePresenter> listeners = new HashSet<BasePresenter>(1);

    protected abstract String getTitleText();
    protected abstract int getLayoutId();

    /**
     * Called once, near the end of onCreate. The default null means no presenters are tracked.
     */
    protected BasePresenter[] getStateListeners() {
        return null;
    }

    protected void onContentReady() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        for (BasePresenter listener : listeners) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (BasePresenter listener : listeners) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (BasePresenter listener : listeners) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (BasePresenter listener : listeners) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (BasePresenter listener : listeners) {
            // getStateListeners may return an array with null entries, and the set stores them, so
            // nulls are skipped here.
            if (listener != null) {
                listener.detachView();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        SdkManager.setContext(getApplicationContext());

        // The subclass layout must contain the title bar ids looked up next. Otherwise
        // findViewById returns null and the setText call below throws.
        setContentView(getLayoutId());
        titleView = (TextView) findViewById(ResourceIds.Id.tv_title_bar_title);
        backButton = (ImageView) findViewById(ResourceIds.Id.iv_title_bar_icon_back);
        titleBar = (RelativeLayout) findViewById(ResourceIds.Id.rl_title_bar);
        bottomLine = findViewById(ResourceIds.Id.view_title_bar_bottom_line);
        // getTitleText runs before onInitView, so a subclass must be able to answer before its own
        // views are set up.
        titleView.setText(getTitleText());
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);

        if (SdkUtils.isNotBlank("")) {
            Typeface typeface = FontCache.getInstance().getTypeface("");
            if (typeface != null) titleView.setTypeface(typeface);
        }

        // Runs after the title bar is wired but before theming, so theme values override any title
        // styling the subclass applies here.
        onInitView();
        // titleBarColor takes precedence, and themeColor is used only when titleBarColor is 0.
        // When both are 0, the layout's own background stays. Because 0 means unset, the color
        // value 0 itself can never be applied.
        int titleBarColor = ThemeConfig.getInstance().titleBarColor;
        if (titleBarColor != 0) {
            findViewById(ResourceIds.Id.layout_title_bar).setBackgroundColor(titleBarColor);
        } else {
            int themeColor = ThemeConfig.getInstance().themeColor;
            if (themeColor != 0) {
                findViewById(ResourceIds.Id.layout_title_bar).setBackgroundColor(themeColor);
            }
        }
        if (ThemeConfig.getInstance().titleTextColor != 0) {
            titleView.setTextColor(ThemeConfig.getInstance().titleTextColor);
        }
        if (ThemeConfig.getInstance().titleTextSize != 0) {
            // ThemeConfig holds this size in pixels, not in scaled units.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ThemeConfig.getInstance().titleTextSize);
        }
        if (ThemeConfig.getInstance().titleBarHeight != 0) {
            // The height is written into the existing layout params as a pixel value.
            titleBar.getLayoutParams().height = ThemeConfig.getInstance().titleBarHeight;
        }
        if (ThemeConfig.getInstance().backIconResId != 0) {
            backButton.setImageResource(ThemeConfig.getInstance().backIconResId);
        }

        // Collected after onInitView, so getStateListeners may return presenters that the subclass
        // created there.
        BasePresenter[] changeListeners = getStateListeners();
        if (changeListeners != null) {
            for (int i = 0; i < changeListeners.length; i++) {
                listeners.add(changeListeners[i]);
            }
        }
        onContentReady();
    }

    protected void onInitView(){

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title text and the back icon both close the screen.
        if (ResourceIds.Id.iv_title_bar_icon_back == id ||
                ResourceIds.Id.tv_title_bar_title == id) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on the first DOWN event of the back key (repeat count 0). Subclasses that
        // consume back events earlier, as AzdActivity does, bypass this.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
