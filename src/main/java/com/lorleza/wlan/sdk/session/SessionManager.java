/*
 * Tracks Wi-Fi login sessions in one process-wide JSONObject. Each entry is keyed by session key
 * and holds the start time and traffic, the time and traffic limits, the pause state, and a
 * per-carrier period and report interval. startSession adds an entry, saves the table through
 * FileStore and schedules refreshTask; restoreSessions reloads a saved table that has not expired
 * and reschedules both timers. heartbeatTask and refreshTask repost themselves on DeviceInfo's
 * handler, and refreshTask drives refreshSessions, which enforces limits and pause periods, sends
 * reminders and re-saves the table. stopSession and interruptSession remove entries, report
 * Offline with the current offlineReason and then reset it to OfflineNormal.
 */
package com.lorleza.wlan.sdk.session;

import android.net.TrafficStats;
import android.text.format.Time;
import android.util.Log;

import com.lorleza.wlan.sdk.api.SdkApi;
import com.lorleza.wlan.sdk.api.SdkApi.OfflineReason;
import com.lorleza.wlan.sdk.api.SdkApi.SessionInfo;
import com.lorleza.wlan.sdk.api.SdkApi.StatusCode;
import com.lorleza.wlan.sdk.config.Config;
import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.engine.DeviceInfo;
import com.lorleza.wlan.sdk.device.NetworkStatus;
import com.lorleza.wlan.sdk.portal.LoginManager;
import com.lorleza.wlan.sdk.server.SdkSession;
import com.lorleza.wlan.sdk.storage.FileStore;
import com.lorleza.wlan.sdk.net.JsonUtils;
import com.lorleza.wlan.sdk.net.ReportManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

	/**
	 * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile SessionManager instance = null;

	/**
	 * heartbeatTask sets this true when it sends a type 1 heartbeat; it is cleared when the table
	 * is found empty. restoreSessions reposts heartbeatTask only while it is false.
	 */
	private boolean heartbeatScheduled = false;
	/**
	 * Total received plus transmitted bytes at the most recent startSession, also copied into that
	 * entry as START_TRAFFIC.
	 */
	private long trafficAtStart = 0;

	/**
	 * These static values are read and written only through the getters and setters below; no
	 * other method in this class uses them.
	 */
	private static SecretKey secretKey = null;
	private static String sessionId = null;

	/**
	 * Cleared by the first type 1 heartbeat; nothing in this class reads it afterwards.
	 */
	public boolean initialHeartbeat = true;

	/**
	 * restoreSessions reschedules refreshTask only while this is false; stopSession resets it when
	 * the table becomes empty.
	 */
	private boolean refreshScheduled = false;

	/**
	 * Holds the time of the most recent startSession call for any key; interruptSession reports
	 * its millis as the login time.
	 */
	private Time scratchTime = new Time();
	/**
	 * Time of the last pauseAllSessions call, written into every entry's PAUSED_TIME.
	 */
	public Time pauseTime = new Time();

	public JSONObject sessions = new JSONObject();
	/**
	 * Set just before an interruption (limit reached, pause period exceeded, network block);
	 * stopSession reports it and then restores OfflineNormal.
	 */
	OfflineReason offlineReason = OfflineReason.OfflineNormal;

	/**
	 * Posts the first heartbeatTask run; any error is only printed, so getInstance still returns
	 * an instance.
	 */
	private SessionManager() {
		try {
			Log.w("WLANSDK", "Initializing SessionManager instance...");

			Log.w("WLANSDK", "Start background heart beat thread.");
			DeviceInfo.getInstance().getHandler()
					.postDelayed(heartbeatTask, Config.heartbeatDelay);

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static SessionManager getInstance() {
		if (instance == null) {
			synchronized (SessionManager.class) {
				if (instance == null) {
					instance = new SessionManager();
				}
			}
		}
		return instance;
	}

	public final boolean hasActiveSessions() {
		return this.sessions.length() > 0;
	}

	/**
	 * Returns false for a null key without consulting the table.
	 */
	public final boolean hasSession(String sessionKey) {
		return (sessionKey != null) && this.sessions.has(sessionKey);
	}

	public static SecretKey getSecretKey() {
		return secretKey;
	}

	public static void setSecretKey(SecretKey secretKey) {
		SessionManager.secretKey = secretKey;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String sessionId) {
		SessionManager.sessionId = sessionId;
	}

	/**
	 * With at least one unpaused session it sends a type 1 heartbeat; if every session is paused
	 * it sends nothing. With no sessions it sends a type 2 heartbeat only when the network is
	 * ready and logged in. It reposts itself on both the normal and the error path, so the cycle
	 * keeps running from construction on.
	 */
	private Runnable heartbeatTask = new Runnable() {
		@Override
		public final void run() {
			try {
				if (hasActiveSessions()) {
					final String sessionKey = getUnpausedSession();
					if (sessionKey != null) {
						Log.w("WLANSDK", "Sending heartbeat to server...");
						SdkSession.getInstance().sendHeartbeat(1);
						if (initialHeartbeat) {
							initialHeartbeat = false;
						}

						// Mark heartbeat as running
						heartbeatScheduled = true;
					}
				} else {
					// No more active session
					heartbeatScheduled = false;

					if (NetworkStatus.getInstance().isNetworkReady()
							&& NetworkStatus.getInstance().isLoggedIn()) {
						SdkSession.getInstance().sendHeartbeat(2);
					}
				}

				DeviceInfo.getInstance()
						.getHandler()
						.postDelayed(heartbeatTask,
								Config.heartbeatDelay);

			} catch (Throwable t) {
				DeviceInfo.getInstance()
						.getHandler()
						.postDelayed(heartbeatTask,
								Config.heartbeatDelay);
			}
		}
	};

	/**
	 * Reposts itself only while sessions exist; once the table is empty it drops any pending copy
	 * and stops until startSession or restoreSessions posts it again.
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public final void run() {
			try {
				if (hasActiveSessions()) {
					refreshSessions();
					DeviceInfo.getInstance()
							.getHandler()
							.postDelayed(refreshTask,
									Config.refreshDelay);
				} else {
					DeviceInfo.getInstance().getHandler()
							.removeCallbacks(refreshTask);
				}
			} catch (Throwable t) {
				if (hasActiveSessions()) {
					DeviceInfo.getInstance()
							.getHandler()
							.postDelayed(refreshTask,
									Config.refreshDelay);
				}
				t.printStackTrace();
			}
		}
	};

	/**
	 * Runs on each refreshTask tick. It refreshes NetworkStatus, announces an available carrier,
	 * resumes the current carrier's paused session, then checks every entry for limits, pause
	 * timeouts and reminders, and finally re-saves the table.
	 */
	public final void refreshSessions() {
		try {
			if (this.hasActiveSessions()) {
				Log.w("WLANSDK", "Refreshing session status...");

				// Must run first so that isCarrierAvailable and getSessionKey below reflect the
				// current network.
				NetworkStatus.getInstance().refreshStatus();

				if (NetworkStatus.getInstance().isCarrierAvailable()) {
					JSONObject response = new JSONObject();
					ArrayList<String> carriers = new ArrayList<String>();
					carriers.add(NetworkStatus.getInstance().getSessionKey());
					response.put(Keys.STATUS, StatusCode.AvailableCarrier);
					response.put(Keys.CARRIERS, carriers);
					DeviceInfo.getInstance().reportStatus(response);

					// Wake up session
					if (this.sessions.has(NetworkStatus.getInstance()
							.getSessionKey())) {
						if (getInstance().isSessionPaused(
								NetworkStatus.getInstance().getSessionKey())) {
							getInstance().resumeSession(
									NetworkStatus.getInstance().getSessionKey());
						}
					}

				}

				// Snapshot of the keys, because interruptSession removes entries from sessions
				// inside the loop below.
				final ArrayList<String> keyList = new ArrayList<String>();
				final Iterator<String> allKeys = this.sessions.keys();
				while (allKeys.hasNext()) {
					keyList.add(allKeys.next());
				}
				final Iterator<String> sessionKeys = keyList.iterator();

				while (sessionKeys.hasNext()) {
					final String sessionKey = sessionKeys.next();
					try {
						final JSONObject session = this.sessions
								.getJSONObject(sessionKey);

						// A limit of 0 disables that check. Example: TIME_LIMIT 3600 and a
						// duration of 3600 seconds counts as reached.
						final long timeLimit = session.getLong(Keys.TIME_LIMIT);
						final long trafficLimit = session
								.getLong(Keys.TRAFFIC_LIMIT);
						// Traffic is compared in units of 1000 bytes, since getSessionTraffic
						// divides by 1000.
						if ((timeLimit > 0 && getSessionDuration(sessionKey) >= timeLimit)
								|| (trafficLimit > 0 && getSessionTraffic(sessionKey) >= trafficLimit)) {
							// Quota reached, stop
							this.offlineReason = OfflineReason.OfflineLimitationReached;

							Log.w("WLANSDK",
									"Condition limitation reached, offline now.");

							// With a carrier present, the logout request handles the quota.
							// Without one, the entry is interrupted only if it has been paused for
							// at least PERIOD seconds; otherwise it stays and is rechecked next
							// tick. Either way the remaining checks are skipped for this entry.
							if (NetworkStatus.getInstance().isCarrierAvailable()) {
								DeviceInfo.getInstance().sendLogout(null);

							} else {
								if (this.isSessionPaused(sessionKey)
										&& elapsedSeconds(session
												.getLong(Keys.PAUSED_TIME)) >= session
												.getInt(Keys.PERIOD)) {
									Log.w("WLANSDK",
											"Session paused more than 15 minutes, offline now.");
									this.interruptSession(sessionKey);
								}
							}
							continue;
						}

						// Example: PAUSED_TIME at 10:00:00 and PERIOD 900; a refresh at 10:15:00
						// yields 900 elapsed seconds, which is at least 900, so the session is
						// interrupted with OfflineCarrierPeriod.
						if (this.isSessionPaused(sessionKey)
								&& elapsedSeconds(session
										.getLong(Keys.PAUSED_TIME)) >= session
										.getLong(Keys.PERIOD)) {
							Log.w("WLANSDK",
									"Session paused more than period minutes, offline now.");
							this.offlineReason = OfflineReason.OfflineCarrierPeriod;
							this.interruptSession(sessionKey);
							continue;
						}

						// Example: REPORT_INTERVAL 600 sends a reminder on a refresh whose
						// duration is exactly 600, 1200 and so on. Durations that are not exact
						// multiples send nothing.
						if (timeLimit == 0) {
							// Do time reminder if no time limitation set.
							final int reportInterval = session
									.getInt(Keys.REPORT_INTERVAL);
							if (reportInterval > 0) {
								final long sessionDuration = getSessionDuration(sessionKey);

								if (sessionDuration > 0
										&& sessionDuration % reportInterval == 0) {
									DeviceInfo.getInstance().sendReminder();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Flush states
				try {
					// Writes only when a file already exists, so after stopSession deletes it, a
					// refresh does not recreate it.
					if (hasSavedSessions()) {
						FileStore.init();
						FileStore.write(CryptoUtils.hashKey(Keys.SESSION_FILE),
								this.sessions.toString().getBytes());
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Returns the first key, in the table's key order, whose PAUSED flag is false. Returns null
	 * when the table is empty or every entry is paused; malformed entries are skipped.
	 */
	public final String getUnpausedSession() {
		if (this.sessions != null) {
			final Iterator<String> sessionKeys = this.sessions.keys();
			while (sessionKeys.hasNext()) {
				final String sessionKey = sessionKeys.next();
				try {
					if (!this.sessions.getJSONObject(sessionKey).getBoolean(
							Keys.PAUSED)) {
						return sessionKey;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Returns 0 for a null or unknown key or an unreadable entry, which the callers treat the same
	 * as no limit.
	 */
	public final int getTimeLimit(String sessionKey) {
		if (sessionKey != null && this.sessions.has(sessionKey)) {
			try {
				return this.sessions.getJSONObject(sessionKey).getInt(
						Keys.TIME_LIMIT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Same fallbacks as getTimeLimit. The value is read with getInt even though startSession
	 * stores a long.
	 */
	public final int getTrafficLimit(String sessionKey) {
		if (sessionKey != null && this.sessions.has(sessionKey))
			try {
				return this.sessions.getJSONObject(sessionKey).getInt(
						Keys.TRAFFIC_LIMIT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return 0;
	}

	/**
	 * The saved table lives under the hashed SESSION_FILE name, as in every read, write and delete
	 * in this class.
	 */
	private static boolean hasSavedSessions() {
		return FileStore.exists(CryptoUtils.hashKey(Keys.SESSION_FILE));
	}

	/**
	 * Replaces the in-memory table only if the saved file is younger than Config.maxCacheAge, then
	 * reposts the timers and returns true. An expired file is deleted. Read or parse errors, and
	 * the absence of a file, return false and leave the table unchanged.
	 */
	public final boolean restoreSessions() {
		try {
			if (hasSavedSessions()) {
				FileStore.init();
				if (!FileStore.isExpired(
						CryptoUtils.hashKey(Keys.SESSION_FILE),
						Config.maxCacheAge)) {
					this.sessions = new JSONObject(new String(
							FileStore.readBytes(CryptoUtils
									.hashKey(Keys.SESSION_FILE))));

					if (!heartbeatScheduled) {
						// Removing before posting keeps at most one pending copy of each task on
						// the handler.
						DeviceInfo.getInstance().getHandler()
								.removeCallbacks(heartbeatTask);
						DeviceInfo.getInstance().getHandler()
								.postDelayed(heartbeatTask, Config.heartbeatDelay);
					}

					if (!refreshScheduled) {
						DeviceInfo.getInstance().getHandler()
								.removeCallbacks(refreshTask);
						DeviceInfo.getInstance().getHandler()
								.postDelayed(refreshTask, Config.refreshDelay);
					}

					return true;
				} else {
					// Found outdated session file, remove
					clearSavedSessions();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

	private static void clearSavedSessions() {
		try {
			FileStore.delete(CryptoUtils.hashKey(Keys.SESSION_FILE));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Records the start time and traffic, then builds a new entry that replaces any existing entry
	 * with the same key. The entry is saved to disk and refreshTask is restarted.
	 */
	public final void startSession(String sessionKey, String carrierName,
			int timeLimit, long trafficLimit) {
		Log.i("WLANSDK", "startSession");

		this.scratchTime.setToNow();
		this.trafficAtStart = TrafficStats.getTotalRxBytes()
				+ TrafficStats.getTotalTxBytes();

		try {
			final JSONObject session = new JSONObject();
			session.put(Keys.TIME_LIMIT, timeLimit);
			session.put(Keys.TRAFFIC_LIMIT, trafficLimit);
			session.put(Keys.START_TIME, this.scratchTime.toMillis(true));
			session.put(Keys.START_TRAFFIC, this.trafficAtStart);
			session.put(Keys.PAUSED, false);
			session.put(Keys.PAUSED_TIME, 0);
			session.put(Keys.CARRIER_NAME, NetworkStatus.getInstance()
					.getCarrierName());
			LoginManager.getInstance();
			// The carrier index selects PERIOD from LoginManager.timeouts, falling back to 0 when
			// out of range. Example: index 5 with three timeouts gives 0.
			final int periodIndex = LoginManager.getCarrierId(sessionKey,
					carrierName);
			session.put(
					Keys.PERIOD,
					periodIndex >= LoginManager.timeouts.length ? 0
							: LoginManager.timeouts[periodIndex]);
			LoginManager.getInstance();
			// The same index selects REPORT_INTERVAL from LoginManager.retryDelays, also falling
			// back to 0.
			final int intervalIndex = LoginManager.getCarrierId(sessionKey,
					carrierName);
			session.put(
					Keys.REPORT_INTERVAL,
					intervalIndex < LoginManager.retryDelays.length ? LoginManager.retryDelays[intervalIndex]
							: 0);

			this.sessions.put(sessionKey, session);

			// Save states
			try {
				FileStore.init();
				FileStore.write(CryptoUtils.hashKey(Keys.SESSION_FILE),
						this.sessions.toString().getBytes());
			} catch (Throwable t) {
				t.printStackTrace();
			}

			// Removing first restarts the refresh delay from now and avoids a second pending copy.
			DeviceInfo.getInstance().getHandler()
					.removeCallbacks(refreshTask);
			DeviceInfo.getInstance().getHandler()
					.postDelayed(refreshTask, Config.refreshDelay);

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Reports Offline with the current reason even when the key is absent. Once the table is
	 * empty, it stops refreshTask and deletes the saved file; heartbeatTask keeps running and then
	 * sends type 2 heartbeats.
	 */
	public final void stopSession(String sessionKey) {
		Log.i("WLANSDK", "stopSession");

		Log.w("WLANSDK", "Offline reason: " + this.offlineReason);

		try {
			if (hasSession(sessionKey)) {
				this.sessions.remove(sessionKey);
			}

			JSONObject response = new JSONObject();
			response.put(Keys.STATUS, SdkApi.StatusCode.Offline);
			response.put(Keys.OFFLINE_REASON, this.offlineReason);
			DeviceInfo.getInstance().reportStatus(response);

			this.offlineReason = OfflineReason.OfflineNormal;

			if (!this.hasActiveSessions()) {
				this.heartbeatScheduled = false;
				this.refreshScheduled = false;
				DeviceInfo.getInstance().getHandler()
						.removeCallbacks(refreshTask);
				clearSavedSessions();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Does nothing for an unknown key. Otherwise it removes the entry through stopSession, then
	 * reports a Break logout carrying the measured duration and traffic, schedules a report retry
	 * and clears the current carrier in NetworkStatus.
	 */
	public final void interruptSession(String sessionKey) {
		if (hasSession(sessionKey)) {
			Log.i("WLANSDK", "interruptSession " + sessionKey);

			// Read usage while the session is still stored
			final long sessionDuration = getSessionDuration(sessionKey);
			final long sessionTraffic = getSessionTraffic(sessionKey);

			// Report session interruption
			this.stopSession(sessionKey);
			final long endTime = System.currentTimeMillis();
			ReportManager.getInstance().reportLogout(
					this.scratchTime.toMillis(true), SdkApi.LoginResult.Break,
					endTime, sessionDuration, sessionTraffic);
			ReportManager.getInstance().scheduleRetry(10);

			NetworkStatus.getInstance().clearCarrier();
		}
	}

	/**
	 * Skips the work when the table is empty or already fully paused. Otherwise it marks every
	 * entry paused with the same timestamp, which also moves PAUSED_TIME forward for entries that
	 * were already paused.
	 */
	public final void pauseAllSessions() {
		if (hasActiveSessions() && !allSessionsPaused()) {
			try {
				Iterator<String> sessionKeys = this.sessions.keys();
				this.pauseTime.setToNow();
				while (sessionKeys.hasNext()) {
					final String sessionKey = sessionKeys.next();
					final JSONObject session = this.sessions
							.getJSONObject(sessionKey);
					session.put(Keys.PAUSED, true);
					session.put(Keys.PAUSED_TIME, this.pauseTime.toMillis(true));
					this.sessions.put(sessionKey, session);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears PAUSED but leaves PAUSED_TIME in place. After Config.resumeDelay it probes internet
	 * reachability up to Config.networkBlockRetries times, waiting 5000 ms between probes. If
	 * every probe fails, it interrupts the current NetworkStatus session key, which may differ
	 * from the resumed key.
	 */
	public final void resumeSession(String sessionKey) {
		if (hasSession(sessionKey)) {
			Log.i("WLANSDK", "resumeSession: " + sessionKey);

			try {
				final JSONObject session = this.sessions
						.getJSONObject(sessionKey);
				session.put(Keys.PAUSED, false);
				this.sessions.put(sessionKey, session);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				DeviceInfo.getInstance().getHandler()
						.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									if (NetworkStatus.getInstance()
											.isCarrierAvailable()) {

										int tries = 0;

										while (tries < Config.networkBlockRetries) {
											// Detect network block state
											if (LoginManager.getInstance()
													.isInternetReachable()) {
												break;
											}

											tries = tries + 1;
											// Example: with 3 retries, the probes run about 0, 5
											// and 10 seconds apart; the third failure triggers the
											// interruption, then one more sleep runs before the
											// loop ends.
											if (tries == Config.networkBlockRetries) {
												// Break session due to lack of
												// internet connection.
												Log.w("WLANSDK",
														"Async disconnect due to network block");
												offlineReason = OfflineReason.OfflineNetworkBlock;
												interruptSession(NetworkStatus
														.getInstance()
														.getSessionKey());
											}

											JsonUtils.sleep(5 * 1000);
										}

									}
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}

						}, Config.resumeDelay);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Returns false for an unknown key or an unreadable PAUSED flag.
	 */
	public final boolean isSessionPaused(String sessionKey) {
		if (this.sessions.has(sessionKey)) {
			try {
				return this.sessions.getJSONObject(sessionKey).getBoolean(
						Keys.PAUSED);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Starts from hasActiveSessions, so an empty table yields false; otherwise the result is the
	 * AND of every readable PAUSED flag.
	 */
	public final boolean allSessionsPaused() {
		boolean allPaused = hasActiveSessions();

		final Iterator<String> sessionKeys = this.sessions.keys();

		while (sessionKeys.hasNext()) {
			String sessionKey = sessionKeys.next();
			try {
				allPaused = allPaused
						& this.sessions.getJSONObject(sessionKey).getBoolean(
								Keys.PAUSED);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return allPaused;
	}

	/**
	 * Returns whole seconds since prev, given in milliseconds. TimeUnit conversion truncates, so
	 * 1999 ms gives 1.
	 */
	private static long elapsedSeconds(long prev) {
		final Time now = new Time();
		now.setToNow();
		final long timeUsed = (long) Math.ceil(TimeUnit.MILLISECONDS
				.toSeconds(now.toMillis(true) - prev));
		Log.d("WLANSDK", "Time used: " + timeUsed);
		return timeUsed;
	}

	/** When the session began (ms), 0 for none. */
	public final long getLoginTime(String sessionKey) {
		try {
			if (sessionKey != null && this.sessions.has(sessionKey)) {
				return this.sessions.getJSONObject(sessionKey).getLong(Keys.START_TIME);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Whole seconds since the entry's START_TIME, truncated as in elapsedSeconds; 0 for an unknown
	 * key or on error.
	 */
	public final long getSessionDuration(String sessionKey) {
		try {
			if (this.sessions.has(sessionKey)) {
				final Time now = new Time();
				now.setToNow();
				return (long) Math.ceil(TimeUnit.MILLISECONDS.toSeconds(now
						.toMillis(true)
						- this.sessions.getJSONObject(sessionKey).getLong(
								Keys.START_TIME)));
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return 0;
	}

	/**
	 * Device-wide received plus transmitted bytes since START_TRAFFIC, divided by 1000 and rounded
	 * up. Example: 2500 bytes gives 3. Returns 0 for an unknown key.
	 */
	public final long getSessionTraffic(String sessionKey) {
		try {
			if (this.sessions.has(sessionKey)) {
				return (long) Math
						.ceil((TrafficStats.getTotalRxBytes()
								+ TrafficStats.getTotalTxBytes() - this.sessions
								.getJSONObject(sessionKey).getLong(
										Keys.START_TRAFFIC)) / (double) 1000);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns one entry for a known requested SESSION_ID, two entries for an unknown one, one
	 * entry per stored session when no id is given, or a single current-network entry when no
	 * sessions exist. An error partway through returns the entries built so far.
	 */
	public final ArrayList<SessionInfo> getSessionList(JSONObject request) {
		SessionInfo sessionInfo;
		final ArrayList<SessionInfo> sessionInfos = new ArrayList<SessionInfo>();
		final Time timestamp = new Time();
		try {
			NetworkStatus.getInstance();

			if (request.has(Keys.SESSION_ID)) {
				final String sessionKey = request
						.optString(Keys.SESSION_ID);
				if (hasSession(sessionKey)) {
					final JSONObject session = this.sessions
							.getJSONObject(sessionKey);
					final String carrierName = session
							.getString(Keys.CARRIER_NAME);
					timestamp.set(session.getLong(Keys.START_TIME));
					FileStore.init();
					LoginManager.getInstance();
					// The username is taken from the cached text stored under CACHE_PREFIX plus
					// the carrier index, using the alphanumeric group that follows "username=".
					final String theUsername = JsonUtils.matchGroup(
							FileStore
									.readString(Keys.CACHE_PREFIX
											+ LoginManager.getCarrierId(
													sessionKey, carrierName)),
							"username=([A-Za-z0-9]*)");

					sessionInfo = new SessionInfo(
							DeviceInfo.getInstance().wifiEnabled,
							sessionKey, carrierName,
							DeviceInfo.getInstance().getDeviceId(),
							hasSession(sessionKey), timestamp,
							getSessionDuration(sessionKey),
							getSessionTraffic(sessionKey),
							DeviceInfo.getInstance().deviceUuid,
							DeviceInfo.getInstance().signalStrength,
							NetworkStatus.getInstance().getNetworkType(),
							NetworkStatus.getInstance().isCarrierAvailable(),
							getTimeLimit(sessionKey),
							getTrafficLimit(sessionKey), theUsername);
					sessionInfos.add(sessionInfo);
				} else {
					// For an unknown id, the first entry is a placeholder: every null-key call
					// here returns false or 0, and the timestamp is never set. The second entry
					// describes the current NetworkStatus carrier with zero usage and zero limits.
					sessionInfo = new SessionInfo(
							DeviceInfo.getInstance().wifiEnabled, null,
							null, DeviceInfo.getInstance().getDeviceId(),
							hasSession(null), timestamp,
							getSessionDuration(null),
							getSessionTraffic(null),
							DeviceInfo.getInstance().deviceUuid,
							DeviceInfo.getInstance().signalStrength,
							NetworkStatus.getInstance().getNetworkType(),
							NetworkStatus.getInstance().isCarrierAvailable(),
							getTimeLimit(null), getTrafficLimit(null), null);
					sessionInfos.add(sessionInfo);

					sessionInfo = new SessionInfo(
							DeviceInfo.getInstance().wifiEnabled,
							NetworkStatus.getInstance().getSessionKey(),
							NetworkStatus.getInstance().getCarrierName(),
							DeviceInfo.getInstance().getDeviceId(), hasActiveSessions(),
							timestamp, 0, 0,
							DeviceInfo.getInstance().deviceUuid,
							DeviceInfo.getInstance().signalStrength,
							NetworkStatus.getInstance().getNetworkType(),
							NetworkStatus.getInstance().isCarrierAvailable(),
							0, 0, null);
					sessionInfos.add(sessionInfo);
				}
			} else {
				String theUsername;
				if (hasActiveSessions()) {
					final Iterator<String> sessionKeys = this.sessions
							.keys();
					while (sessionKeys.hasNext()) {
						final String sessionKey = sessionKeys.next();
						final JSONObject session = this.sessions
								.getJSONObject(sessionKey);

						timestamp.set(session.getLong(Keys.START_TIME));

						FileStore.init();
						LoginManager.getInstance();
						// In this branch the carrier index is looked up with a null carrier name,
						// unlike the SESSION_ID branch.
						theUsername = JsonUtils.matchGroup(FileStore
								.readString(Keys.CACHE_PREFIX
										+ LoginManager.getCarrierId(sessionKey, null)),
								"username=([A-Za-z0-9]*)");

						sessionInfo = new SessionInfo(
								DeviceInfo.getInstance().wifiEnabled,
								sessionKey,
								session.getString(Keys.CARRIER_NAME),
								DeviceInfo.getInstance().getDeviceId(),
								hasSession(sessionKey), timestamp,
								getSessionDuration(sessionKey),
								getSessionTraffic(sessionKey),
								DeviceInfo.getInstance().deviceUuid,
								DeviceInfo.getInstance().signalStrength,
								NetworkStatus.getInstance().getNetworkType(),
								NetworkStatus.getInstance()
										.isCarrierAvailable(),
								getTimeLimit(sessionKey),
								getTrafficLimit(sessionKey), theUsername);

						sessionInfos.add(sessionInfo);
					}
				} else {
					// With no sessions, the single entry is stamped with the current time rather
					// than a start time.
					timestamp.setToNow();
					sessionInfo = new SessionInfo(
							DeviceInfo.getInstance().wifiEnabled,
							NetworkStatus.getInstance().getSessionKey(),
							NetworkStatus.getInstance().getCarrierName(),
							DeviceInfo.getInstance().getDeviceId(), hasActiveSessions(),
							timestamp, 0, 0,
							DeviceInfo.getInstance().deviceUuid,
							DeviceInfo.getInstance().signalStrength,
							NetworkStatus.getInstance().getNetworkType(),
							NetworkStatus.getInstance().isCarrierAvailable(),
							0, 0, null);
					sessionInfos.add(sessionInfo);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return sessionInfos;
	}
}
