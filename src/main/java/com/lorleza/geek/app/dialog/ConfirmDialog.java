/*
 * Shows a styled dialog with a title, a message and confirm and cancel buttons, and reports the
 * choice through ConfirmListener. Each setter stores its value in a field and also writes it to
 * the view once onCreate has looked the views up, so setters work before or after the dialog is
 * first created; onCreate copies the stored values onto the new views. Either button dismisses the
 * dialog before it calls the listener.
 */
package com.lorleza.geek.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorleza.geek.app.R;

public final class ConfirmDialog extends Dialog {

	private TextView titleView;

	private TextView messageView;

	private Button confirmButton;

	private Button cancelButton;

	/**
	 * May stay null; clicks then only dismiss the dialog.
	 */
	private ConfirmListener listener;

	private String titleText;

	private CharSequence messageText;

	private String confirmText;

	private String cancelText;

	public ConfirmDialog(Context context) {
		super(context, R.style.CustomDialogStyle);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		titleView = (TextView) findViewById(R.id.tv_title);
		messageView = (TextView) findViewById(R.id.tv_message);
		confirmButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		titleView.setText(titleText);
		messageView.setText(messageText);
		confirmButton.setText(confirmText);
		cancelButton.setText(cancelText);
		// Reapplies the listener because click handlers can only be attached after the buttons are
		// found above.
		setListener(listener);
	}

	public final void setListener(ConfirmListener listener) {
		this.listener = listener;
		if (confirmButton != null) {
			confirmButton.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					dismiss();
					// Read from the field at click time, so the listener most recently passed to
					// setListener is the one called.
					if (ConfirmDialog.this.listener != null) {
						ConfirmDialog.this.listener.onConfirm();
					}
				}
			});
		}
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					dismiss();
					if (ConfirmDialog.this.listener != null) {
						ConfirmDialog.this.listener.onCancel();
					}
				}
			});
		}
	}

	public final void setTitle(String title) {
		this.titleText = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public final void setMessage(CharSequence message) {
		this.messageText = message;
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	public final void setConfirmText(String confirmText) {
		this.confirmText = confirmText;
		if (confirmButton != null) {
			confirmButton.setText(confirmText);
		}
	}

	public final void setCancelText(String cancelText) {
		this.cancelText = cancelText;
		if (cancelButton != null) {
			cancelButton.setText(cancelText);
		}
	}

	/**
	 * Exactly one of these runs per button click, after the dialog has been dismissed.
	 */
	public interface ConfirmListener {

		public void onCancel();

		public void onConfirm();

	}

}
