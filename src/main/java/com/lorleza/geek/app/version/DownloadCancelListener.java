/*
 * Cancel-button handler for the download progress dialog. It marks the task cancelled, disconnects
 * its connection so the background read ends with an error, and closes the dialog.
 */
package com.lorleza.geek.app.version;

import android.view.View;

final class DownloadCancelListener implements View.OnClickListener {

    final ApkDownloadTask task;

    DownloadCancelListener(ApkDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        task.cancelled = true;
        if (task.connection != null) {
            task.connection.disconnect();
        }
        task.progressDialog.dismiss();
    }
}
