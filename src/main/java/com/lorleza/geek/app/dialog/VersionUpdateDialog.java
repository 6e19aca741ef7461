/*
 * Shows the version update layout in the custom dialog style, with no text or click handling added
 * beyond what the layout itself defines.
 */
package com.lorleza.geek.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.lorleza.geek.app.R;

public final class VersionUpdateDialog extends Dialog {

	public VersionUpdateDialog(Context context) {
		super(context, R.style.CustomDialogStyle);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_version_update);
	}
	
}
