package com.lorleza.wifi.sdk.network;

import android.os.AsyncTask;

import com.lorleza.wifi.sdk.ConfigFlags;
import com.lorleza.wifi.sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 执行下载插件文件任务的类
 */
public final class PluginFileDownloadTask extends AsyncTask<String, Integer, Integer> {

    private String directory;
    private String fileName;
    private DownloadCallback callback;

    private File downloadedFile;

    public PluginFileDownloadTask(String directory, String fileName, DownloadCallback callback) {
        this.directory = directory;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    protected final Integer doInBackground(String... urls) {
        return downloadFile(urls);
    }

    private Integer downloadFile(String... urls) {
        final String fileUrl = urls[0];
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(60000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept-Encoding", "UTF-8");
            urlConnection.setRequestProperty("Connection", "close");

            downloadedFile = createFilePath(directory, fileName);

            if (null == downloadedFile) return -1;

            fos = new FileOutputStream(downloadedFile);
            is = urlConnection.getInputStream();
            byte[] buffer = new byte[4096];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            return 1;

        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected final void onPostExecute(Integer result) {
        if(ConfigFlags.enabled) {
            Logger.logInfo("PluginFileDownloadTask.onPostExecute()  #  plugin file download result === " + result);
        }
        if (1 == result) {
            if (null != callback) {
                if (null != downloadedFile) {
                    callback.onDownloadSuccess(downloadedFile.getAbsolutePath());
                } else {
                    callback.onDownloadFailed();
                }
            }
        } else {
            if (null != callback) {
                callback.onDownloadFailed();
            }
        }
    }

    private static File createFilePath(String directory, String fileName) {
        File outputFile = null;
        if (null != directory && null != fileName) {
            outputFile = new File(directory, fileName);
            if (outputFile.exists()) {
                boolean del = outputFile.delete();
                if(ConfigFlags.enabled) {
                    Logger.logDebug("PluginFileDownloadTask.createFilePath()  #  File '"
                            + outputFile.getAbsolutePath() + "' del successfully ? " + del);
                }
            }
        }
        return outputFile;
    }

    public interface DownloadCallback {
        void onDownloadSuccess(String dexPath);
        void onDownloadFailed();
    }

}
