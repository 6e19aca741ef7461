/*
 * Click handler for the later-install button of the downloaded-version prompt; it only closes the
 * update dialog it was built with.
 */
package com.lorleza.geek.app.version;

import android.view.View;

import com.lorleza.geek.app.dialog.VersionUpdateDialog;

final class DismissClickListener implements View.OnClickListener {

    final AppUpdateManager manager;
    final VersionUpdateDialog dialog;

    DismissClickListener(AppUpdateManager manager, VersionUpdateDialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
