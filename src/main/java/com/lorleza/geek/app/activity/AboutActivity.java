/*
 * Shows an about screen on the shared base layout: it restyles the header title, hides the search
 * input and turns taps on either of two contact entries into a phone dial. onCreate relies on the
 * base onCreate having already bound the header views. onClick passes each click to the base
 * first, so the back button still closes the screen. Each contact's text label and its phone icon
 * share one case, so both dial the number read from that label when tapped.
 */
package com.lorleza.geek.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lorleza.geek.app.R;

public class AboutActivity extends BaseNewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(getString(R.string.title_about));
        titleText.setTextColor(getResources().getColor(R.color.white));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Clearing the compound drawables removes any icon the shared header layout places around
        // the title text.
        titleText.setCompoundDrawables(null, null, null, null);
        // INVISIBLE rather than GONE keeps the input row's space reserved in the layout while
        // hiding it.
        inputLayout.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        // The base onCreate already registered this activity on the back button, so this sets the
        // same listener again.
        backButton.setOnClickListener(AboutActivity.this);
        findViewById(R.id.tv_contact_info_guangzhou).setOnClickListener(AboutActivity.this);
        findViewById(R.id.iv_phone_guangzhou).setOnClickListener(AboutActivity.this);

        findViewById(R.id.tv_contact_info_beijing).setOnClickListener(AboutActivity.this);
        findViewById(R.id.iv_phone_beijing).setOnClickListener(AboutActivity.this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.title_about);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_contact_info_guangzhou:
            case R.id.iv_phone_guangzhou:
                // The number is read from the label's current text at tap time, so whatever the
                // layout shows is what gets dialed, and an icon tap uses the label beside it.
                TextView tvContentGuangzhou = (TextView) findViewById(R.id.tv_contact_info_guangzhou);
                dialPhone(tvContentGuangzhou.getText().toString());
                break;
            case R.id.tv_contact_info_beijing:
            case R.id.iv_phone_beijing:
                TextView tvContentBeijing = (TextView) findViewById(R.id.tv_contact_info_beijing);
                dialPhone(tvContentBeijing.getText().toString());
                break;
        }
    }

    private void dialPhone(String number) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. For
        // example, label text 020-1234 becomes the URI tel:020-1234.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // NEW_TASK starts the dialer in its own task rather than on top of this activity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
