/*
 * Records login and logout results as encoded entries in local log files and later uploads the
 * stored log files through SdkSession. reportLogin and reportLogout first delete their log file
 * once it is older than Config.logExpireTime, then build a JSON record, encode it with
 * RequestBuilder, write it through FileStore and raise a per-kind counter. scheduleRetry stores a
 * countdown and posts retryTask on the DeviceInfo handler. Each run of retryTask scans the app's
 * files, deletes expired logs, uploads the others when conditions allow, and deletes a file only
 * after a Success result. The instance and the countdown are static, so all callers share one
 * retry chain.
 */
package com.lorleza.wlan.sdk.net;

import android.content.Context;

import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;
import com.lorleza.wlan.sdk.config.Config;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.device.ConnectionState;
import com.lorleza.wlan.sdk.engine.DeviceInfo;
import com.lorleza.wlan.sdk.portal.LoginManager.LoginType;
import com.lorleza.wlan.sdk.request.builder.RequestBuilder;
import com.lorleza.wlan.sdk.server.SdkSession;
import com.lorleza.wlan.sdk.storage.FileStore;

import org.json.JSONObject;

public class ReportManager {
	
	
	/**
	 * Tags each upload with its kind of log, chosen from the file name prefix.
	 */
	public enum ResultType
	{
		LoginResult, LogoutResult, GenericResult, ApErrorResult;
	}
	
	/**
	 * Must be volatile for the double-checked locking in getInstance, so no thread sees a partly
	 * built instance.
	 */
	private static volatile ReportManager instance = null;
	private static Context context = null;
	public FileStore storage = null;
	/**
	 * Countdown shared by scheduleRetry and retryTask; runs made while not logged in decrement it,
	 * and reposting stops when it reaches zero.
	 */
	private static int retryCount = 0;
	
	public static ReportManager getInstance()
	{
		if(instance == null){
			synchronized(ReportManager.class){
				if(instance == null){
					instance = new ReportManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Takes its context from DeviceInfo, so DeviceInfo must be set up before the first
	 * getInstance. If storage is null, both report methods return without doing anything.
	 */
	private ReportManager()
	{
		this.storage = FileStore.getInstance();
		this.context = DeviceInfo.getInstance().getContext();
	}
	
	
	public final void reportLogin(long timestamp, LoginResult retcode,
			String ap, String usermac, String ip, LoginType type, String ssid,
			int peakSignal, boolean portal) {
		
		if(this.storage == null)
		{
			return;
		}
		
		try {
			// The expiry check runs before the write, so a stale file is dropped and replaced by a
			// new one rather than extended.
			if (this.storage.isExpired(CryptoUtils.decrypt(Keys.LOGIN_LOG_FILE), (long) Config.logExpireTime)) {
				this.storage.delete(CryptoUtils.decrypt(Keys.LOGIN_LOG_FILE));
			}
			
			// The counter starts at 1 when absent and is written back only after the file write
			// succeeds, so an exception leaves it unchanged.
			int loginNo = this.storage.getInt("loginNo", 1);
			JSONObject dev = new JSONObject();
			dev.put("", (DeviceInfo.getInstance().getDeviceId()));
			dev.put("", (usermac));
			
			JSONObject info = new JSONObject();
			info.put(CryptoUtils.decrypt(new byte[]{}), ResultType.LoginResult);
			info.put(CryptoUtils.decrypt(new byte[]{}), (dev.toString()));
			info.put(CryptoUtils.decrypt(new byte[]{}), (retcode));
			info.put(CryptoUtils.decrypt(new byte[]{}), (timestamp));
			info.put(CryptoUtils.decrypt(new byte[]{}), (ap));
			info.put(CryptoUtils.decrypt(new byte[]{}), (ip));
			info.put(CryptoUtils.decrypt(new byte[]{}), peakSignal);
			info.put(CryptoUtils.decrypt(new byte[]{}), (ssid));
			info.put(CryptoUtils.decrypt(new byte[]{}), (type));
			info.put(CryptoUtils.decrypt(new byte[]{}), 0L);
			info.put(CryptoUtils.decrypt(new byte[]{}), 0L);
			info.put(CryptoUtils.decrypt(new byte[]{}), portal);
			info.put(CryptoUtils.decrypt(new byte[]{}), "1.27.5");
			String rawstr = RequestBuilder.getInstance().build(info, CryptoUtils.decrypt(new byte[]{}));
			
			this.storage.writeFile(CryptoUtils.decrypt(Keys.LOGIN_LOG_FILE), rawstr.getBytes(),
					true);
			
			this.storage.putInt("loginNo", loginNo + 1);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	
	public final void reportLogout(long timestamp, LoginResult code, long sessionTime,
			long sent, long recv) {
		
		if(this.storage == null)
		{
			return;
		}
		
		try {
			if (this.storage.isExpired(CryptoUtils.decrypt(Keys.LOGOUT_LOG_FILE), (long) Config.logExpireTime)) {
				this.storage.delete(CryptoUtils.decrypt(Keys.LOGOUT_LOG_FILE));
			}
			
			// Uses the same counter scheme as reportLogin, under its own key.
			int logoutNo = this.storage.getInt("logoutNo", 1);
			
			JSONObject info = new JSONObject();
			
			info.put(CryptoUtils.decrypt(new byte[]{}), ResultType.LogoutResult);
			info.put(CryptoUtils.decrypt(new byte[]{}), (timestamp));
			info.put(CryptoUtils.decrypt(new byte[]{}), sessionTime);
			info.put(CryptoUtils.decrypt(new byte[]{}), code);
			info.put(CryptoUtils.decrypt(new byte[]{}), sent);
			info.put(CryptoUtils.decrypt(new byte[]{}), recv);
			info.put(CryptoUtils.decrypt(new byte[]{}), "1.27.5");

			String rawstr = RequestBuilder.getInstance().build(info, CryptoUtils.decrypt(new byte[]{}));
			
			this.storage.writeFile(CryptoUtils.decrypt(Keys.LOGOUT_LOG_FILE),
					rawstr.getBytes(), true);
			
			this.storage.putInt("logoutNo", logoutNo + 1);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * When logged in, all five kinds of log may be uploaded, but the task does not repost itself.
	 * Otherwise only generic and AP-error logs are sent, and only when Config.uploadGenericLogs is
	 * set; after that, the countdown decides whether another run is posted.
	 */
	private Runnable retryTask = new Runnable() {
		public final void run() {
			try {
				
				if(ConnectionState.getInstance().isLoggedIn())
				{
					/*手机登入态是不需要定时上传数据的*/
					boolean canPost = false;
					for (String name : context.fileList()) {
						try {
							// Skips every file whose name starts with none of the five log
							// prefixes, so the app's other files are never touched.
							if (name.startsWith( CryptoUtils.decrypt(Keys.LOGIN_LOG_FILE))
									|| name.startsWith(CryptoUtils.decrypt(Keys.LOGOUT_LOG_FILE))
									|| name.startsWith(CryptoUtils.decrypt(Keys.GENERIC_LOG_FILE))
									|| name.startsWith(CryptoUtils.decrypt(Keys.OTHER_GENERIC_LOG_FILE))
									|| name.startsWith(CryptoUtils.decrypt(Keys.AP_ERROR_LOG_FILE))) {
								
							} else continue;
							
							// Expired logs are deleted without being uploaded, even at times when
							// uploading is not possible.
							if (storage != null && storage.isExpired(name, (long) Config.logExpireTime)) {
								storage.delete(name);
								continue;
							}
							
							// once uploading is possible it is not checked again for the remaining files
							if (!canPost) {
								// Uploading needs both a logged-in state and a captive-portal
								// session. The first failed check ends the loop, so files later in
								// fileList are neither uploaded nor expired on this run.
								if(ConnectionState.getInstance().isLoggedIn() && SdkSession.getInstance().isCaptivePortal())
								{
									canPost = true;
								}
								else{
									canPost = false;
								}
							}
							
							if(canPost)
							{
								byte[] data = storage.readFile(name);
								ResultType type = null;
								
								if (name.startsWith( CryptoUtils.decrypt(Keys.LOGIN_LOG_FILE))) {
									type = ResultType.LoginResult;
								} else if (name.startsWith( CryptoUtils.decrypt(Keys.LOGOUT_LOG_FILE))) {
									type = ResultType.LogoutResult;
								} else if (name.startsWith( CryptoUtils.decrypt(Keys.GENERIC_LOG_FILE)) || name.startsWith( CryptoUtils.decrypt(Keys.OTHER_GENERIC_LOG_FILE))) {
									type = ResultType.GenericResult;
								} else if (name.startsWith( CryptoUtils.decrypt(Keys.AP_ERROR_LOG_FILE))) {
									type = ResultType.ApErrorResult;
								}
								// The file is deleted only on LoginResult.Success; any other
								// result, or an exception caught per file, keeps it for a later
								// run without stopping the scan.
								if(SdkSession.getInstance().sendLog(new String(data), type) == LoginResult.Success)
								{
									storage.delete(name);
								}
							}
							else
							{
								// uploading is not possible now, stop scanning the files
								break;
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				else
				{
					if (Config.uploadGenericLogs)
					{
						boolean canPost = false;
						for (String name : context.fileList()) {
							try {
								boolean filter = false;
								boolean isGenericLog = false;
								if (name.startsWith( CryptoUtils.decrypt(Keys.LOGIN_LOG_FILE))
										|| name.startsWith(CryptoUtils.decrypt(Keys.LOGOUT_LOG_FILE))
										|| name.startsWith(CryptoUtils.decrypt(Keys.GENERIC_LOG_FILE))
										|| name.startsWith(CryptoUtils.decrypt(Keys.OTHER_GENERIC_LOG_FILE))
										|| name.startsWith(CryptoUtils.decrypt(Keys.AP_ERROR_LOG_FILE))) {
									
								} else continue;
								
								if (storage != null && storage.isExpired(name, (long) Config.logExpireTime)) {
									storage.delete(name);
									continue;
								}
								
								// Only names with the GENERIC_LOG_FILE or AP_ERROR_LOG_FILE prefix
								// are uploaded here; the other log kinds are only checked for
								// expiry.
								isGenericLog = (name.startsWith( CryptoUtils.decrypt(Keys.GENERIC_LOG_FILE))
										|| name.startsWith(CryptoUtils.decrypt(Keys.AP_ERROR_LOG_FILE)));
								
								if(isGenericLog)
								{
									filter = true;
								}
								
								if (filter) {
									
									// once uploading is possible it is not checked again for the remaining files
									if (!canPost) {
										// Once canUpload has returned true, it is not asked again
										// for the remaining files.
										canPost = ConnectionState.getInstance().canUpload();
									}
									
									if(canPost)
									{
										byte[] data = storage.readFile(name);
										ResultType type = null;
										
										if (name.startsWith( CryptoUtils.decrypt(Keys.LOGIN_LOG_FILE))) {
											type = ResultType.LoginResult;
										} else if (name.startsWith( CryptoUtils.decrypt(Keys.LOGOUT_LOG_FILE))) {
											type = ResultType.LogoutResult;
										} else if (name.startsWith( CryptoUtils.decrypt(Keys.GENERIC_LOG_FILE)) || name.startsWith( CryptoUtils.decrypt(Keys.OTHER_GENERIC_LOG_FILE))) {
											type = ResultType.GenericResult;
										} else if (name.startsWith( CryptoUtils.decrypt(Keys.AP_ERROR_LOG_FILE))) {
											type = ResultType.ApErrorResult;
										}
										if(SdkSession.getInstance().sendLog(new String(data), type) == LoginResult.Success)
										{
											storage.delete(name);
										}
									}
									else
									{
										// uploading is not possible now, stop scanning the files
										break;
									}
								}	
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}	
					}
					
					// The next delay, in units of Config.retryInterval and taken after the
					// decrement, is: 1 for a count of 9 or 8, (7-2)+1 = 6 for 7, 2 for 3, and
					// (1-2)+1 = 0 for 1. A count of 0 posts nothing.
					retryCount--;
					if (retryCount > 0) {
						DeviceInfo.getInstance().getHandler().postDelayed(this,(10 - retryCount > 2 ?retryCount - 2:0) * Config.retryInterval + Config.retryInterval
								);
					}
					
				}
			}catch(Throwable e){
				// A Throwable outside the per-file catches ends the run without reposting, which
				// ends the chain.
				return;
			}
		}
	};

	/**
	 * Overwrites the shared countdown and posts retryTask after one Config.retryInterval. A second
	 * call while a run is still pending adds another post, and both use the same countdown.
	 */
	public final void scheduleRetry(int retryCount) {
		
		try {
			this.retryCount = retryCount;
			
			DeviceInfo.getInstance().getHandler().postDelayed(retryTask, Config.retryInterval);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
}
