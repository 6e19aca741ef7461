package com.lorleza.geek.upload;

import android.os.Build;
import android.os.Environment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.lorleza.geek.config.ReportKeys;
import com.lorleza.geek.wifi.CrashLogger;
import com.lorleza.geek.wifi.JsonUtils;
import com.lorleza.geek.wifi.Logger;
import com.lorleza.geek.wifi.WifiConnector;
import com.lorleza.lib.task.TaskExecutor;
import com.lorleza.lib.util.PreferenceStore;
import com.lorleza.lib.util.ServerUrl;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads zipped app and crash logs. This runs only in debug mode outside production, over Wi-Fi,
 * and at most once every six hours.
 */
public class LogUploader {

	private static volatile LogUploader instance = null;

	static boolean uploading = false;

	/**
	 * Long.MIN_VALUE means the stored time has not been read yet. The upload task loads it on
	 * first use.
	 */
	static long lastUploadTime = Long.MIN_VALUE;

	private LogUploader() {

	}

	public static LogUploader getInstance() {
		if (null == instance) {
			synchronized (LogUploader.class) {
				if (null == instance) {
					instance = new LogUploader();
				}
			}
		}
		return instance;
	}

	/**
	 * Does nothing unless debug is on, the environment is not production and no upload is in
	 * flight. The flag is set before queueing, so repeated calls queue one task.
	 */
	public static void schedule() {
		if (InitManager.getInstance().debugEnabled
				&& !ReportKeys.ENVIRONMENT.equals(ReportKeys.PRODUCTION_ENVIRONMENT)
				&& !uploading) {
			uploading = true;
			TaskExecutor.getInstance().execute(uploadTask);
		}
	}
	
	/**
	 * The zip name joins device id, app version, manufacturer and model, for example
	 * "<id>_<version>_<maker>_<model>.zip". In-memory logs are cleared once the request is sent or
	 * fails to build, whatever the server later answers.
	 */
	static void upload(final LogUploader aUploader) {
        String uploadZipName = JsonUtils.getDeviceId()+ "_" + JsonUtils.getAppVersion()+ "_" + Build.MANUFACTURER + "_" + Build.MODEL + ".zip";
        String uploadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + ReportKeys.LOG_DIR;
        String compressDir = Environment.getExternalStorageDirectory().getAbsolutePath() + ReportKeys.LOG_ZIP_DIR + "/" + uploadZipName;
        String appLog = Logger.dump();
        String appCrashLog = CrashLogger.dump();
        try {
            // The logs are dumped to files first so that the zip holds the latest in-memory
            // entries.
            JsonUtils.writeToFile(appLog, ReportKeys.APP_LOG_FILE);
            JsonUtils.writeToFile(appCrashLog, ReportKeys.CRASH_LOG_FILE);
            JsonUtils.zip(uploadDir, compressDir);
            //构造MultipartBody
            String filename = compressDir.substring(compressDir.lastIndexOf("/") + 1);
            MultipartBody requestBody = new MultipartBody.Builder()
                                  .setType(MultipartBody.FORM)
                                  .addFormDataPart("f1", filename, RequestBody.create(MediaType.parse(ReportKeys.UPLOAD_MEDIA_TYPE), new File(compressDir)))
                .build();
            //构造Request
            Request.Builder builder = new Request.Builder();
            Request request = builder
                            .url(ServerUrl.resolve(ReportKeys.LOG_UPLOAD_URL))
                            .addHeader(ReportKeys.UPLOAD_HEADER_NAME, ReportKeys.UPLOAD_HEADER_VALUE)
                            .method("POST", requestBody)
                            .build();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();
            // Both callbacks clear the uploading flag. Only the response path can mark success and
            // delete the files.
            client.newCall(request).enqueue(new Callback(){
                @Override
                public void onResponse(Call call, Response response) {
                    onUploadResponse(aUploader, response);
                    finishUpload();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    finishUpload();
                }
            });
        }catch (Exception e){
            // Cleared here because neither callback runs if building or sending threw.
            uploading = false;
            e.printStackTrace();
        }
        Logger.clear();
        CrashLogger.clear();
    }

	/**
	 * Success needs HTTP 200 and a body whose result code is 0. A missing code also reads as 0
	 * through optInt. Marking and cleanup are posted to the handler, so without a handler the time
	 * stays unchanged and the files stay.
	 */
	static void onUploadResponse(final LogUploader aUploader, Response aResponse) {
		if (null != aResponse && aResponse.code() == 200) {
			String body = null;
			try {
				body = aResponse.body().string();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (null != body) {
					JSONObject result = new JSONObject(body);
					if (result.optInt(ReportKeys.KEY_RESULT_CODE) == 0) {
						if(null != InitManager.getInstance().getFourthHandler()){
							InitManager.getInstance().getFourthHandler().post(new Runnable() {
								@Override
								public void run() {
									markUploadTime();
									cleanUploadFiles();
								}
							});
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (null != aResponse && null != aResponse.body()) {
			aResponse.body().close();
		}
	}

	/**
	 * True only when the log directory exists and lists at least one entry.
	 */
	static boolean hasPendingFiles() {
		String uploadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + ReportKeys.LOG_DIR;
		File logDir = new File(uploadDir);
		if (!logDir.exists()) {
			return false;
		}
		File[] files = logDir.listFiles();
		return null != files && files.length > 0;
	}

	/**
	 * Always returns false.
	 */
	static boolean finishUpload()
    {
        uploading = false;
        return false;
    }
	
	/**
	 * Persisted so that the six-hour gap survives process restarts.
	 */
	static void markUploadTime()
    {
        lastUploadTime = System.currentTimeMillis();
        PreferenceStore.putLong(InitManager.getInstance().context, "sd36455136491839464711463840341146381832533619404436103656", lastUploadTime);
    }

	/**
	 * 删除压缩日志文件和压缩包
	 */
	static void cleanUploadFiles(){
		//删除压缩日志文件
		String logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + ReportKeys.LOG_DIR;
		// Only direct children are deleted. File.delete leaves a non-empty subdirectory in place.
		File logDirFile = new File(logDirPath);
		if(logDirFile.exists()){
			File[] files = logDirFile.listFiles();
			if(null != files && files.length > 0){
				for (File file : files){
					file.delete();
				}
			}
		}
		//删除压缩包
		String zipDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + ReportKeys.LOG_ZIP_DIR;
		File zipDirFile = new File(zipDirPath);
		if(zipDirFile.exists()){
			File[] zipFiles = zipDirFile.listFiles();
			if(null != zipFiles && zipFiles.length > 0){
				for (File file : zipFiles){
					file.delete();
				}
			}
		}
	}

	/**
	 * Runs on the task executor. Every path that does not start an upload calls finishUpload, so
	 * the flag is released.
	 */
	private static Runnable uploadTask = new Runnable() {

        public void run()
        {
            boolean upload = false;
            WifiController mWifiController = WifiController.getInstance();
            if (mWifiController.isWifiConnected())
            {
                long currentTime = System.currentTimeMillis();
                if (lastUploadTime == Long.MIN_VALUE)
                {
                    lastUploadTime = PreferenceStore.getLong(InitManager.getInstance().context, "sd36455136491839464711463840341146381832533619404436103656");
                }
                // at most one upload every six hours
                if (currentTime - lastUploadTime >= 21600000L)
                {
                    if (getInstance().hasPendingFiles())
                    {
                    	// Waits 3 s, then checks network and Wi-Fi again so that a connection
                    	// dropped meanwhile does not start the upload.
                    	JsonUtils.sleep(3000L);
                        if (WifiConnector.getInstance().isNetworkAvailable() && mWifiController.isWifiConnected())
                        {
                            upload = true;
                            LogUploader.upload(getInstance());
                        }
                    }
                }
            }
            if (!upload)
            {
                finishUpload();
            }
        }
    };

	/**
	 * Drops the singleton and forces the next run to reread the stored time. The uploading flag is
	 * left as it is.
	 */
	public static void reset() {
		instance = null;
		lastUploadTime = Long.MIN_VALUE;
	}
}
