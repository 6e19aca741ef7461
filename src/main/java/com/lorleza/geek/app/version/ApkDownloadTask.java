/*
 * Downloads one file over HTTP on a background thread into a given folder and name. When done it
 * either starts the system package installer on the file or shows a failure toast, and then stops
 * the service that launched it. doInBackground streams the body in 4096-byte chunks and posts
 * percent values to a Handler, which creates the progress dialog on first use. The dialog's cancel
 * button marks the task cancelled and breaks the shared connection. The task reads
 * AppUpdateManager's activity when it is built, so an update check must already have stored one.
 */
package com.lorleza.geek.app.version;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import com.lorleza.geek.app.R;
import com.lorleza.geek.app.dialog.UpdateProgressDialog;
import com.lorleza.geek.app.util.DeviceInfo;
import com.lorleza.lib.util.ServerUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class ApkDownloadTask extends AsyncTask {
    /**
     * Set only when both folderPath and fileName are non-null; onPostExecute hands it to the
     * installer after a full download.
     */
    private File outputFile;
    private String folderPath;
    private String fileName;
    private Context context;
    private Service service;

    /**
     * Comes from the Content-Length header and is -1 when the server gives none; then no progress
     * is posted, and any read that finishes counts as success.
     */
    private long contentLength;
    /**
     * Package-visible so DownloadCancelListener can disconnect it from the UI thread; the blocking
     * read then fails and the result becomes -1.
     */
    HttpURLConnection connection;
    private Activity activity;
    /**
     * Set by DownloadCancelListener; it only stops the failure toast from showing after the user
     * cancels.
     */
    boolean cancelled = false;
    UpdateProgressDialog progressDialog;
    private TextView cancelView;
    private TextView progressView;

    public ApkDownloadTask(String folderPath, String fileName,
                           Context context, FileDownloadService service) {
        this.folderPath = folderPath;
        this.fileName = fileName;
        this.context = context;
        this.service = service;
        this.activity = AppUpdateManager.getInstance().activity;
    }

    @Override
    protected final void onPreExecute() {
        DeviceInfo.showToast(context.getString(R.string.version_update_file_download_toast), context);
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        String urlStr = (String) objects[0];
        URL url = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        // Result code: 1 means a complete file, and -1 means a non-200 status, a short body or an
        // I/O error; onPostExecute unboxes it, so every path returns an Integer.
        int isSucceed = -1;
        try {
            url = new URL(ServerUrl.resolve(urlStr));
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.connect();
            if (connection.getResponseCode() != 200) {
                connection.disconnect();
                return isSucceed;
            }
            inputStream = connection.getInputStream();
            contentLength = connection.getContentLength();

            if (this.folderPath != null && this.fileName != null) {
                outputFile = new File(folderPath, fileName);
            }

            // Passing false truncates any existing file of the same name, such as an earlier
            // partial download.
            fileOutputStream = new FileOutputStream(outputFile, false);

            int readByte = 0;
            byte[] buffer = new byte[4096];
            long total = 0;
            while ((readByte = inputStream.read(buffer)) != -1) {
                total += readByte;
                if (contentLength > 0) {
                    // The long total is multiplied before dividing, so precision isn't lost; for
                    // example, 2048 of 8192 bytes gives 204800 / 8192 = 25 percent.
                    int progress = (int) (total * 100 / contentLength);
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = progress;
                    handler.sendMessage(message);
                }
                fileOutputStream.write(buffer, 0, readByte);
            }
            // If the length doesn't match, for example because the stream ended early, isSucceed
            // stays -1 and the installer is not launched on a truncated file.
            if(contentLength < 0 || total == contentLength){
                isSucceed = 1;
            }
            if (connection != null) {
                connection.disconnect();
            }
            return isSucceed;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return isSucceed;
    }

    @Override
    protected final void onPostExecute(Object o) {
        int result = ((Integer) o).intValue();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        if (result == 1) {
            // 启动Activity安装apk
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The context here is the service, not an activity, so the installer must be started
            // in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(outputFile), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else if (!cancelled) {
            DeviceInfo.showToast(context.getString(R.string.version_update_fail_to_download), context);
        }

        // The service is stopped after every outcome, and clearing the field makes a second call
        // do nothing.
        if (service != null) {
            service.stopSelf();
            service = null;
        }
    }

    /**
     * The no-argument constructor binds this Handler to the thread that builds the task, which is
     * the service's onStartCommand thread, so dialog views are touched there.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    int progress = message.arg1;
                    // The dialog appears on the first progress message, so it never appears when
                    // the server sends no length.
                    if (progressDialog == null) {
                        progressDialog = new UpdateProgressDialog(activity);
                        progressDialog
                                .setCancelable(false);
                        progressDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                        progressDialog.show();
                        cancelView = (TextView) progressDialog
                                .findViewById(R.id.tv_cancel);
                        progressView = (TextView) progressDialog
                                .findViewById(R.id.tv_download_progress);
                        cancelView.setOnClickListener(new DownloadCancelListener(ApkDownloadTask.this));
                    }
                    String downloadProgress = context.getString(R.string.version_update_download_progress, progress);
                    progressView.setText(downloadProgress);
                    break;
                default:
                    break;
            }
        }
    };
}
