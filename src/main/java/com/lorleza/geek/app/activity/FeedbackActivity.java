/*
 * Collects a problem type from a radio group and free text, then checks the network and, if a log
 * file exists, queues a background ReportTask. The task receives the current log with the text
 * appended, a Wi-Fi status string, the log path and a target zip path named from the date, type
 * and device. The activity adds itself to CallbackRegistry's listeners as a NetworkStateListener.
 * onStateChanged is where a submission ends: it closes the progress dialog, re-enables submit and
 * either finishes with a success toast or shows a failure toast. It is also called directly when
 * no log file exists.
 */
package com.lorleza.geek.app.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorleza.geek.app.R;
import com.lorleza.geek.app.api.ServerCheck;
import com.lorleza.geek.app.observer.CallbackRegistry;
import com.lorleza.geek.app.observer.NetworkStateListener;
import com.lorleza.geek.app.core.AppContext;
import com.lorleza.geek.app.util.DeviceInfo;
import com.lorleza.geek.config.ReportKeys;
import com.lorleza.geek.upload.InitManager;
import com.lorleza.geek.upload.ReportTask;
import com.lorleza.geek.wifi.Logger;
import com.lorleza.geek.sdk.wifi.WifiStatus;
import com.lorleza.lib.task.TaskExecutor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedbackActivity extends BaseNewActivity implements RadioGroup.OnCheckedChangeListener, NetworkStateListener {

    private RadioGroup radioGroup;

    EditText problemInput;

    private RadioButton rbOne;

    private RadioButton rbTwo;

    private RadioButton rbThree;

    private RadioButton rbFour;

    private RadioButton rbFive;

    private RadioButton rbSix;

    TextView submitView;

    private ProgressDialog progressDialog;

    /**
     * Trimmed text of the checked radio button; it becomes part of the zip file name.
     */
    String problemType;

    private TextView problemTypeLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(getString(R.string.fragment_setting_problem_feedback));
        titleText.setTextColor(getResources().getColor(R.color.white));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setCompoundDrawables(null, null, null, null);
        inputLayout.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(FeedbackActivity.this);
        radioGroup = (RadioGroup) findViewById(R.id.rg_problem_type);
        problemInput = (EditText) findViewById(R.id.et_input_problem);
        submitView = (TextView) findViewById(R.id.tv_feedback);
        problemTypeLabel = (TextView) findViewById(R.id.tv_problem_type);
        rbOne = (RadioButton) findViewById(R.id.rb_one);
        rbTwo = (RadioButton) findViewById(R.id.rb_two);
        rbThree = (RadioButton) findViewById(R.id.rb_three);
        rbFour = (RadioButton) findViewById(R.id.rb_four);
        rbFive = (RadioButton) findViewById(R.id.rb_five);
        rbSix = (RadioButton) findViewById(R.id.rb_six);
        radioGroup.setOnCheckedChangeListener(FeedbackActivity.this);
        submitView.setOnClickListener(FeedbackActivity.this);
        CallbackRegistry.getInstance().update(this);
        // Adds this activity to the registry's listener list as the NetworkStateListener whose
        // onStateChanged reports the submission outcome.
        CallbackRegistry.getInstance().listeners.add(this);
        // The change listener is registered just above, before this check, so checking rb_one
        // fires onCheckedChanged and problemType is set before any submit.
        radioGroup.check(R.id.rb_one);
        String label = getString(R.string.activity_feedback_select_problem_type);
        int length = label.length();
        SpannableString spannableString = new SpannableString(label);
        // Only the label's last character gets the yellow style: for a label of length 10, the
        // span covers index 9 up to 10.
        spannableString.setSpan(
                new TextAppearanceSpan(getApplicationContext(), R.style.YellowFontStyle),
                length - 1,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        problemTypeLabel.setText(spannableString);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackRegistry.getInstance().update(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.fragment_setting_problem_feedback);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_one:
                problemType = rbOne.getText().toString().trim();
                break;
            case R.id.rb_two:
                problemType = rbTwo.getText().toString().trim();
                break;
            case R.id.rb_three:
                problemType = rbThree.getText().toString().trim();
                break;
            case R.id.rb_four:
                problemType = rbFour.getText().toString().trim();
                break;
            case R.id.rb_five:
                problemType = rbFive.getText().toString().trim();
                break;
            case R.id.rb_six:
                problemType = rbSix.getText().toString().trim();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_feedback:
                // The dialog cannot be dismissed by the user; it is closed by the no-network
                // branch or by onStateChanged.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setMessage(getString(R.string.activity_feedback_feedbacking_please_wait));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } else if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // Submit stays unclickable until the no-network branch or onStateChanged
                // re-enables it, so repeated taps cannot queue a second report meanwhile.
                submitView.setClickable(false);
                new ServerCheck().check(new ServerCheck.CheckCallback() {
                    @Override
                    public final void onResult(boolean hasNetwork) {
                        if (!hasNetwork) {
                            submitView.setClickable(true);
                            dismissProgress();
                            DeviceInfo.showToast(getString(R.string
                                    .activity_search_scene_network_no_good), AppContext
                                    .getInstance().context);
                        } else {
                            String content = problemInput.getText().toString().trim();
                            // The date pattern yyyy-MM-dd with a fixed locale keeps the digits
                            // ASCII. The name joins date, type, manufacturer and model with
                            // underscores: type T on maker M, model X gives <date>_T_M_X.zip.
                            SimpleDateFormat simpleDateFormat =
                                    new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            String currentDate = simpleDateFormat.format(new Date());
                            String manufacturer = Build.MANUFACTURER;
                            String model = Build.MODEL;
                            String fileName = currentDate + "_" + problemType + "_" + manufacturer + "_" + model + ".zip";
                            InitManager manager = InitManager.getInstance();
                            // Both paths hang off the external storage root, using suffixes from
                            // ReportKeys; the zip file is placed under the zip directory suffix.
                            String logFilePath = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + ReportKeys.logFileSuffix;
                            String zipFilePath = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + ReportKeys.zipDirSuffix + "/" + fileName;
                            File logFile = new File(logFilePath);
                            // A report is queued only when the log file already exists; otherwise
                            // the submission is reported as failed straight away.
                            if (logFile.exists()) {
                                try {
                                    // The typed text, when present, is appended to the in-memory
                                    // log with a trailing newline before the task is queued.
                                    String log = Logger.getLog();
                                    if (content != null && content.length() > 0) {
                                        log += content + "\n";
                                    }
                                    String status = WifiStatus.getStatus();
                                    TaskExecutor.getInstance().execute(new ReportTask(
                                            manager, log, status, logFilePath, zipFilePath));

                                    // Clearing the logger and resetting the Wi-Fi status right
                                    // after queueing does not change what the task sends, since
                                    // the strings it received are immutable.
                                    Logger.clearLog();
                                    WifiStatus.reset();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // no log to package: the submission ends as failed
                                onStateChanged(false);
                            }
                        }
                    }
                });
                break;
        }
    }

    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void onStateChanged(boolean success) {
        // Closes the dialog and re-enables submit for both outcomes; only success finishes the
        // activity, so after a failure the user can submit again.
        dismissProgress();
        submitView.setClickable(true);
        if (success) {
            DeviceInfo.showToast(getString(R.string.activity_feedback_success_to_feedback),
                    AppContext.getInstance().context);
            finish();
        } else {
            DeviceInfo.showToast(getString(R.string.activity_feedback_fail_to_feedback),
                    AppContext.getInstance().context);
        }
    }
}
