/*
 * Asks the update server whether a newer version exists and then, depending on a style value,
 * offers to download it or to install a copy that was already downloaded. A lazily created
 * singleton picks one apk folder when it is built. checkUpdate stores the activity, the style and
 * the progress dialog in fields that the reply callback, showUpdateDialog, ApkDownloadTask and
 * InstallClickListener read later. Downloads are handed to FileDownloadService through intent
 * extras that name the folder, the file and the URL, and each file is named after its version
 * number.
 */
package com.lorleza.geek.app.version;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleza.geek.app.R;
import com.lorleza.geek.app.api.PlainRequester;
import com.lorleza.geek.app.api.SecureRequester;
import com.lorleza.geek.app.api.VersionJson;
import com.lorleza.geek.app.core.AppContext;
import com.lorleza.geek.app.dialog.DownloadDialog;
import com.lorleza.geek.app.dialog.VersionUpdateDialog;
import com.lorleza.geek.app.observer.ListenerRegistry;
import com.lorleza.geek.app.observer.Refreshable;
import com.lorleza.geek.app.util.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class AppUpdateManager {

    /**
     * volatile lets the double-checked getInstance publish a fully constructed instance to other
     * threads.
     */
    private static volatile AppUpdateManager instance = null;
    /**
     * Package-visible so InstallClickListener can rebuild the path of a downloaded apk.
     */
    File apkDirectory;

    /**
     * The first test without a lock keeps later calls cheap, and the second test inside the lock
     * stops two threads that both saw null from building two instances.
     */
    public static AppUpdateManager getInstance() {
        if (null == instance) {
            synchronized (AppUpdateManager.class) {
                if (null == instance) {
                    instance = new AppUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaced on each checkUpdate call; ApkDownloadTask and InstallClickListener use it to show
     * dialogs and to start the installer.
     */
    Activity activity;
    /**
     * The values 1 and 2 choose the dialog flow, and any other value shows no update dialog.
     */
    private int dialogStyle;
    private ProgressDialog progressDialog;

    /**
     * Reads the application context from AppContext, so AppContext must be set up before the first
     * getInstance call.
     */
    public AppUpdateManager() {
        super();
        AppContext appContext = AppContext.getInstance();
        Context context = appContext.context;

        String storagePath = null;
        String internalStoragePath = null;

        // This can be null when shared storage is unavailable, and then the internal folder below
        // is used.
        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (externalFilesDir != null) {
            storagePath = externalFilesDir.getAbsolutePath() + File.separator + "apk";
        }

        internalStoragePath = context.getFilesDir().getAbsolutePath() + File.separator + "apk";

        File apkDir;
        // The app-specific external Downloads/apk folder is used only when storage is mounted and
        // its path is known; otherwise the private files/apk folder is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && storagePath != null) {
            apkDir = new File(storagePath);
        } else {
            apkDir = new File(internalStoragePath);
        }
        if (!apkDir.exists()) {
            // Creates missing parent folders; if the folder still doesn't exist, the exists()
            // check in the callback skips the search for an earlier download.
            apkDir.mkdirs();
        }

        apkDirectory = apkDir;
    }

    /**
     * The request is asynchronous, and the callback reads the activity, style and progress fields
     * set here when the reply arrives, so these must be assigned before sending.
     */
    public final void checkUpdate(int versionCode, Activity activity, final int style, ProgressDialog progressDialog) {
        this.activity = activity;
        this.dialogStyle = style;
        this.progressDialog=progressDialog;
        String json = VersionJson.buildRequest(versionCode);
        SecureRequester.Callback callback = new SecureRequester.Callback() {

            @Override
            public final void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    VersionJson.VersionResponse versionResponse = VersionJson.parseVersion(response);
                    // Only code 200 goes on; any other code, or an empty response, just closes the
                    // progress dialog.
                    if (versionResponse.code == 200) {
                        dismissProgress();
                        VersionJson.VersionInfo versionInfo = versionResponse.data;
                        // A null data block means no newer version exists, and only style 2 tells
                        // the user.
                        if (versionInfo != null) {
                            int version = versionInfo.version;
                            String versionLog = versionInfo.logs;
                            String versionName = versionInfo.name;
                            String downUrl = versionInfo.url;

                            // Style 1 calls refresh on every registered non-null Refreshable
                            // before any dialog is shown.
                            if(dialogStyle == 1){
                                ListenerRegistry registry = ListenerRegistry.getInstance();
                                int size = registry.listeners.size();
                                for (int i = 0; i < size; i++) {
                                    Refreshable listener = registry.listeners.get(i);
                                    if (listener != null) {
                                        listener.refresh();
                                    }
                                }
                            }

                            // 验证下载的apk是否已经存在待安装，即已经下载了，只不过没有点立即安装
                            String versionText = null;
                            // Looks for an apk left by an earlier download that was never
                            // installed; for example, server version 57 matches a file named
                            // 57.apk.
                            if (apkDirectory != null && apkDirectory.exists()) {
                                File[] apkFileList = apkDirectory.listFiles();
                                for (int i = 0; i < apkFileList.length; i++) {
                                    File file = apkFileList[i];
                                    String fileName = file.getName();
                                    if (fileName.endsWith(".apk") && fileName.startsWith(String.valueOf(version))) {
                                        versionText = fileName.substring(0, fileName.lastIndexOf("."));
                                        break;
                                    }
                                }
                                if (versionText != null) {
                                    File downloadedApk = new File(apkDirectory, (version + ".apk"));
                                    try {
                                        // Opening version.apk as a ZipFile fails on an archive
                                        // that can't be read, such as a truncated download. The
                                        // file is closed right away because only this check
                                        // matters, and a failure falls through to the download
                                        // dialog.
                                        ZipFile zipApk = new ZipFile(downloadedApk);
                                        zipApk.close();
                                        VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(
                                                AppUpdateManager.this.activity);
                                        versionUpdateDialog.setCancelable(false);
                                        versionUpdateDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                                        versionUpdateDialog.show();
                                        TextView promptlyInstall = (TextView) versionUpdateDialog
                                                .findViewById(R.id.tv_promptly_update);
                                        TextView waitInstall = (TextView) versionUpdateDialog
                                                .findViewById(R.id.tv_wait_update);
                                        TextView canUpdate = (TextView) versionUpdateDialog
                                                .findViewById(R.id.tv_can_update);
                                        promptlyInstall.setText( AppUpdateManager.this.activity.getString(R.string.version_update_dialog_promptly_install));
                                        waitInstall.setText(AppUpdateManager.this.activity.getString(R.string.version_update_dialog_wait_install));
                                        canUpdate.setText(AppUpdateManager.this.activity.getString(R.string.version_update_dialog_new_version_downloaded_please_install, versionName));
                                        // The install button reopens the same version.apk through
                                        // InstallClickListener, and the wait button only closes
                                        // the dialog.
                                        promptlyInstall.setOnClickListener(new InstallClickListener(AppUpdateManager.this, version, versionUpdateDialog));
                                        waitInstall.setOnClickListener(new DismissClickListener(AppUpdateManager.this, versionUpdateDialog));
                                        // Returning here skips the download dialog because a
                                        // readable apk already exists.
                                        return;
                                        //验证下载的apk是否完整
                                    } catch (ZipException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    //如果下载的apk不完整则重新下载
                                    showUpdateDialog(version, downUrl, versionLog);
                                } else {
                                    showUpdateDialog(version, downUrl, versionLog);
                                }

                            } else {
                                showUpdateDialog(version, downUrl, versionLog);
                            }
                        } else {
                            if (dialogStyle == 2) {
                                DeviceInfo.showToast(AppUpdateManager.this.activity.getString(R.string.fragment_setting_current_is_newest_version), AppUpdateManager.this.activity);
                            }
                        }
                    } else {
                        dismissProgress();
                    }
                } else {
                    dismissProgress();
                }
            }

            @Override
            public final void onFailure() {
                // Uses the captured style argument; only style 2 reacts to a failed request, by
                // closing the progress dialog and showing a network toast.
                if(style == 2){
                    dismissProgress();
                    DeviceInfo.showToast(AppContext.getInstance().context.getString(R.string.activity_search_scene_network_no_good), AppContext.getInstance().context);
                }
            }
        };
        // Sends the JSON built from versionCode; PlainRequester later calls onSuccess or
        // onFailure.
        new PlainRequester().send("https://update.example:5000/geek/version/get_update", json, callback);
    }

    /**
     * Checks for null and only dismisses a dialog that is showing, so every branch of the callback
     * can call it.
     */
    private void dismissProgress(){
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }
    /**
     * 更新提示
     */
    private void showUpdateDialog(final int version, final String downUrl, String versionLog) {
        // Style 1 shows the release log with a download button and a close icon.
        if(dialogStyle == 1 ){
            final DownloadDialog downloadDialog = new DownloadDialog(activity);
            downloadDialog.setCancelable(false);
            downloadDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            downloadDialog.show();
            final Button downloadBtn = (Button) downloadDialog.findViewById(R.id.btn_download);
            ImageView delete = (ImageView) downloadDialog.findViewById(R.id.iv_delete);
            TextView logView = (TextView) downloadDialog.findViewById(R.id.tv_log);
            logView.setText(versionLog);
            downloadBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    // The file is named after the version, for example 57.apk inside apkDirectory,
                    // which is the name a later checkUpdate looks for and InstallClickListener
                    // opens.
                    String folderPath = apkDirectory.getAbsolutePath();
                    String fileName = version + ".apk";

                    Intent intent = new Intent(
                            activity.getApplicationContext(),
                            FileDownloadService.class);

                    intent.putExtra("downloadFolderPath", folderPath);
                    intent.putExtra("downloadFilename", fileName);
                    intent.putExtra("downloadUrl", downUrl);

                    // The service runs ApkDownloadTask with these three extras and stops itself
                    // when the task finishes.
                    activity.getApplicationContext().startService(
                            intent);
                    downloadDialog.dismiss();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    downloadDialog.dismiss();
                }
            });
        } else if(dialogStyle == 2){
            // Style 2 starts the same download from a two-button dialog that shows no release log.
            final VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(activity);
            versionUpdateDialog.setCancelable(false);
            versionUpdateDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            versionUpdateDialog.show();
            TextView promptlyInstall = (TextView) versionUpdateDialog.findViewById(R.id.tv_promptly_update);
            TextView waitInstall = (TextView) versionUpdateDialog.findViewById(R.id.tv_wait_update);
            promptlyInstall.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    String folderPath = apkDirectory.getAbsolutePath();
                    String fileName = version + ".apk";

                    Intent intent = new Intent(
                            activity.getApplicationContext(),
                            FileDownloadService.class);

                    intent.putExtra("downloadFolderPath", folderPath);
                    intent.putExtra("downloadFilename", fileName);
                    intent.putExtra("downloadUrl", downUrl);

                    activity.getApplicationContext().startService(
                            intent);
                    versionUpdateDialog.dismiss();

                }
            });
            waitInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    versionUpdateDialog.dismiss();
                }
            });
        }

    }
}
