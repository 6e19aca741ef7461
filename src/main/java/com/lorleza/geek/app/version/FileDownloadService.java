/*
 * Unbound service that starts one ApkDownloadTask for each start intent, with the folder, file
 * name and URL taken from its extras. The task stops this service from onPostExecute, and
 * onDestroy cancels the task from the latest start.
 */
package com.lorleza.geek.app.version;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

public class FileDownloadService extends Service {

    private ApkDownloadTask downloadTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();
        // An intent without extras starts no download, and the service keeps running.
        if (bundle != null) {
            String downloadFolderPath = bundle.getString("downloadFolderPath");
            String downloadFilename = bundle.getString("downloadFilename");
            String downloadUrl = bundle.getString("downloadUrl");


            // 开启异步任务
            downloadTask = new ApkDownloadTask(downloadFolderPath,
                    downloadFilename, FileDownloadService.this, this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From API 11 the plain execute runs tasks one at a time, so the thread pool
                // executor lets this download run without waiting behind other AsyncTasks.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        downloadUrl);
            } else {
                downloadTask.execute(downloadUrl);
            }
        }
        // If the process is killed before the service stops, the system restarts it with the same
        // intent, and the download then begins again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != downloadTask) {
            downloadTask.cancel(true);
        }
    }
}
