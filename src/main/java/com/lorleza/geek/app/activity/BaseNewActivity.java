/*
 * Abstract base for screens sharing one header made of a title, an option text, a search input, a
 * delete icon and a back icon. onCreate inflates the subclass layout from getLayoutId, binds those
 * header views by fixed ids and sets the title from getTitleText. Subclasses must therefore call
 * super.onCreate before touching the fields. A click on the back icon finishes the activity, and
 * subclasses that override onClick call super to keep that. onResume calls b_2.b and onPause calls
 * b_2.a, each with this activity.
 */
package com.lorleza.geek.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.a.b_2;
import com.lorleza.geek.app.R;

public abstract class BaseNewActivity extends Activity implements View.OnClickListener {
    TextView titleText;

    TextView optionView;

    EditText searchInput;

    ImageView deleteButton;

    ImageView backButton;

    RelativeLayout inputLayout;

    /**
     * Called inside onCreate before any view is bound, so implementations must not depend on the
     * header fields.
     */
    public abstract int getLayoutId();

    public abstract String getTitleText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // titleText and backButton are used just below, so every subclass layout must contain
        // those ids; the other views are only touched by subclasses that use them.
        titleText = (TextView) findViewById(R.id.tv_location_city);
        optionView = (TextView) findViewById(R.id.tv_option);
        searchInput = (EditText) findViewById(R.id.et_search_scene);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        backButton = (ImageView) findViewById(R.id.iv_back);
        inputLayout = (RelativeLayout) findViewById(R.id.rl_input);

        titleText.setText(getTitleText());
        backButton.setOnClickListener(this);
    }

    /**
     * Makes the search field focusable and focuses it, then asks the input method to show the soft
     * keyboard 500 ms later instead of at once. requestFocus on its own does not open the
     * keyboard.
     */
    final void showKeyboard() {
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();

        // The delayed post runs on the field's handler, so the keyboard request happens on the UI
        // thread after the current layout pass.
        searchInput.postDelayed(new Runnable() {
            @Override
            public final void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 0);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                super.finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        b_2.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        b_2.a(this);
    }
}
