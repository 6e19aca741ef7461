/*
 * Gate screen that checks three runtime permissions (coarse location, phone state, external
 * storage) and opens MainActivity only when all are granted. Any missing ones are named in a
 * dialog; confirming requests them with request code 1, cancelling finishes this activity. The
 * result handler re-runs the check on any denial, which shows the dialog again for whatever is
 * still missing, and opens MainActivity once everything is granted.
 */
package com.lorleza.geek.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.lorleza.geek.app.R;
import com.lorleza.geek.app.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheckActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_check);

        if (checkPermissions()) {
            openMainActivity();
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }

    /**
     * Returns true only when all three are granted; otherwise it collects the missing ones in a
     * fixed order, shows the dialog as a side effect and returns false.
     */
    private boolean checkPermissions() {
        boolean ready = true;

        ArrayList<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        } else {
            ready = false;
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
        } else {
            ready = false;
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        } else {
            ready = false;
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!ready) {
            showPermissionRationale(permissions);
        }

        return ready;
    }

    private void showPermissionRationale(final List<String> permissions) {

        String title = getString(R.string.title_permission_rationale);
        String message = getString(R.string.msg_permission_rationale);
        StringBuilder permission = new StringBuilder();
        // Each missing permission's label is followed by a comma, and the trailing comma is
        // removed afterwards; e.g. location and storage missing give the location label, a comma,
        // then the storage label.
        for (String str : permissions) {
            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(str)) {
                permission.append(getString(R.string.permission_location));
            }
            else if (Manifest.permission.READ_PHONE_STATE.equals(str)) {
                permission.append(getString(R.string.permission_read_phone_state));
            }
            else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(str)) {
                permission.append(getString(R.string.permission_storage));
            }

            permission.append(",");
        }
        permission.deleteCharAt(permission.length() -1);
        // The message is a format string filled with the joined labels; the span runs from where
        // those labels start to the end of the text, drawing that tail at the text_small size.
        String text = String.format(message, permission.toString());
        int index = text.indexOf(permission.toString());
        int length = text.length();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), index, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String confirmText = getString(R.string.next_step);
        String cancelText = getString(R.string.exit);
        ConfirmDialog dlg = new ConfirmDialog(this);
        dlg.setTitle(title);
        dlg.setMessage(spannableString);
        dlg.setConfirmText(confirmText);
        dlg.setCancelText(cancelText);
        dlg.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                String[] permissionArray = new String[permissions.size()];
                permissions.toArray(permissionArray);
                ActivityCompat.requestPermissions(PermissionCheckActivity.this, permissionArray, 1);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        // Not cancelable, so the user must choose either the next step or exit.
        dlg.setCancelable(false);
        dlg.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A single denied entry re-runs the check, which shows the dialog again, and
                // returns without opening MainActivity.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        checkPermissions();
                        return;
                    }
                }
                // An empty result array re-runs the check and continues only if everything is
                // granted now; a non-empty array with no denials falls through directly.
                if (grantResults.length == 0 && !checkPermissions()) {
                    return;
                }
                openMainActivity();
                return;
            }
        }
    }
}
