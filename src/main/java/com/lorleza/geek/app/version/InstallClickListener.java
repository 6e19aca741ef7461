/*
 * Install-button handler for an update that was already downloaded. It rebuilds the apk path from
 * the manager's folder and the version code (57 gives 57.apk), opens that file with the package
 * installer through the manager's stored activity, and then closes the dialog.
 */
package com.lorleza.geek.app.version;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorleza.geek.app.dialog.VersionUpdateDialog;

import java.io.File;

final class InstallClickListener implements View.OnClickListener {

    final AppUpdateManager manager;
    final int versionCode;
    final VersionUpdateDialog dialog;

    InstallClickListener(AppUpdateManager manager, int versionCode, VersionUpdateDialog dialog) {
        this.manager = manager;
        this.versionCode = versionCode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        File apkFile = new File(manager.apkDirectory, versionCode + ".apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        manager.activity.startActivity(intent);
        dialog.dismiss();
    }
}
