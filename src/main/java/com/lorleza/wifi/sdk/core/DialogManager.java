/*
 * Shows InfoDialog popups for an activity and keeps at most one per message text. dialogsByKey
 * maps each message to the dialogs showing it; a non-empty list makes a new request return early,
 * and each button and the cancel listener remove their dialog again. showDialog and
 * showDialogWithKey lead to buildDialog, a cancelable one-button dialog, while showConfirmDialog
 * builds a two-button dialog that only its buttons can close. The map is a plain HashMap and
 * dialogs must be shown on the UI thread, so calls belong there.
 */
package com.lorleza.wifi.sdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.widget.InfoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog管理器
 */
public class DialogManager {

    /**
     * Keys are message texts. Closing a dialog empties its list but leaves the key in the map, and
     * an empty list still lets the next dialog with that text through.
     */
    public Map<String, List<Dialog>> dialogsByKey = new HashMap<String, List<Dialog>>();
    private static volatile DialogManager instance;

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    private DialogManager() {

    }

    /**
     * Title and button text are passed as null, so the layout's own texts stay in place.
     */
    public final void showDialog(Activity activity, String s) {
        showDialogWithKey(activity, null, s, null);
    }

    /**
     * Arguments go straight through as title, message and button text; the message, not the first
     * argument, is the dedupe key.
     */
    public final void showDialogWithKey(Activity activity, String s, String s1, String s2) {

        buildDialog(activity, s, s1, s2);

    }

    public final void showConfirmDialog(Activity activity, String s, String s1,
                                        String s2, ClickCallback callback) {
        // Returns without showing anything if the activity is null or finishing, or if a dialog
        // with the same message is still tracked.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (dialogsByKey != null) {
            List<Dialog> stringDialogHashMap = dialogsByKey.get(s1);
            if (stringDialogHashMap != null && stringDialogHashMap.size() > 0) {
                return;
            }
        }

        Dialog dialog = new InfoDialog(activity,
                ResourceIds.Style.lorleza_sdk_dialog_style);
        // Not cancelable, so back and outside taps do nothing and only the two buttons below
        // untrack the dialog.
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        // Looked up after show(), which runs the dialog's onCreate on first display.
        Button btn_ok = (Button) dialog.findViewById(ResourceIds.Id.btn_positive);
        Button btn_close = (Button) dialog.findViewById(ResourceIds.Id.btn_negative);
        TextView tv_title = (TextView) dialog.findViewById(ResourceIds.Id.tv_title);
        TextView tv_content = (TextView) dialog.findViewById(ResourceIds.Id.tv_content);

        tv_title.setText(s);
        tv_content.setText(s1);
        btn_ok.setText(s2);

        btn_ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Dismisses and untracks before calling onConfirm, so the callback may show the
                // same message again.
                dialog.dismiss();
                if (s1 != null && dialog != null && dialogsByKey != null) {
                    List<Dialog> list_dialog = dialogsByKey.get(s1);
                    if (list_dialog != null) {
                        list_dialog.remove(dialog);
                    }
                }
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        btn_close.setVisibility(android.view.View.VISIBLE);
        btn_close.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                dialog.dismiss();
                if (s1 != null && dialog != null && dialogsByKey != null) {
                    List<Dialog> list_dialog = dialogsByKey.get(s1);
                    if (list_dialog != null) {
                        list_dialog.remove(dialog);
                    }
                }
            }
        });
        trackDialog(s1, dialog);
    }

    /**
     * A null key is skipped, so dialogs with no message are never tracked and never block one
     * another; the list is created on first use.
     */
    private void trackDialog(String s, Dialog dialog) {
        if (s != null && dialogsByKey != null) {
            List<Dialog> list_dialog = dialogsByKey.get(s);
            if (list_dialog == null) {
                list_dialog = new ArrayList<Dialog>();
            }
            list_dialog.add(dialog);
            dialogsByKey.put(s, list_dialog);
        }
    }

    /**
     * Same duplicate rules as showConfirmDialog, but title and button text are only set when
     * non-null, while the message is always set.
     */
    public final void buildDialog(Activity activity, String s, String s1, String s2) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialogsByKey != null) {
            List<Dialog> stringDialogHashMap = dialogsByKey.get(s1);
            if (stringDialogHashMap != null && stringDialogHashMap.size() > 0) {
                return;
            }
        }

        Dialog dialog = new InfoDialog(activity,
                ResourceIds.Style.lorleza_sdk_dialog_style);
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        Button btn_ok = (Button) dialog.findViewById(ResourceIds.Id.btn_positive);
        TextView tv_title = (TextView) dialog.findViewById(ResourceIds.Id.tv_title);
        TextView tv_content = (TextView) dialog.findViewById(ResourceIds.Id.tv_content);

        if (s != null) {
            tv_title.setText(s);
        }
        if (s2 != null) {
            btn_ok.setText(s2);
        }

        tv_content.setText(s1);

        btn_ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // dismiss() does not fire the cancel listener, so this click handler untracks the
                // dialog itself.
                dialog.dismiss();
                if (s1 != null && dialog != null && dialogsByKey != null) {
                    List<Dialog> list_dialog = dialogsByKey.get(s1);
                    if (list_dialog != null) {
                        list_dialog.remove(dialog);
                    }
                }
            }
        });
        // back or a tap outside closes the dialog too: it stops holding back its message
        dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialogInterface) {
                if (s1 != null && dialogsByKey != null) {
                    List<Dialog> list_dialog = dialogsByKey.get(s1);
                    if (list_dialog != null) {
                        list_dialog.remove(dialog);
                    }
                }
            }
        });

        trackDialog(s1, dialog);
    }

    public static interface ClickCallback {
        public void onConfirm();
    }
}
