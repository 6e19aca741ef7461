package com.lorleza.wlan.sdk.api;

import android.text.format.Time;

import com.lorleza.wlan.sdk.engine.DeviceInfo;

import org.json.JSONObject;

/**
 * The SDK's public types and its start call.
 */
public class SdkApi {

	/** Outcome of a start, login or logout; the scanner callbacks map each to a result code. */
	public enum LoginResult {
		Success,
		Failed,
		AlreadyLogin,
		AccountError,
		Break,
		RegisterExpired,
		NetworkBad,
		AttachNetworkTimeout,
		RequireRegister,
		LoginTooFrequently,
		AuthenticationFailed,
		InconsistentBssid,
		ServerRefused,
		GetAccountFailed,
		CommunicateNetworkFailed,
		CommunicateServerTimeout,
		CommunicateServerError,
		CommunicateServerNoNetwork,
		NoLifetime,
		PortalLoginFailed,
		PortalTimeout,
		VerificationFailed,
		TokenMismatch,
		ParametersMismatch,
		BlacklistAp,
		OfflineConditionError,
		RedirectFailed,
		ConnectBestPrivateApFailed,
		ConnectPrivateApFailed,
		ConnectFreeApFailed,
		InvalidCarrierId,
		InternalStorageError,
		PrivateApPasswordError,
		SessionExpired,
		UnknownReturnCode,
		LogoutForciblyFailed,
		NetworkNotAvailableCurrently,
		PrivateApNotAvailable,
		CommunicateServerStatusError,
		PrivateApDisabled,
		PrivateApConnectionCancelled
	}

	/** Role a start request names under "Role". */
	public enum RoleType {
		TimePlan
	}

	/** Status sent to the start's "Callback" listener under the status key. */
	public enum StatusCode {
		Initialize,
		Offline,
		StartConnecting,
		Attaching,
		Authenticating,
		AvailableAll,
		AvailableCarrier,
		AvailableCommerce,
		NotAvailable
	}

	/** Why a session went offline, sent with StatusCode.Offline under "Info". */
	public enum OfflineReason {
		OfflineNormal,
		OfflineNetworkBlock,
		OfflineLimitationReached,
		OfflineCarrierPeriod
	}

	/** One session as the host sees it. */
	public static final class SessionInfo {
		public final boolean wifiEnabled;
		public final String sessionKey;
		public final String carrierName;
		public final String deviceId;
		public final boolean online;
		public final Time loginTime;
		public final long duration;
		public final long traffic;
		public final String deviceUuid;
		public final int signalStrength;
		public final int networkType;
		public final boolean carrierAvailable;
		public final int timeLimit;
		public final int trafficLimit;
		public final String username;

		public SessionInfo(boolean wifiEnabled, String sessionKey, String carrierName, String deviceId,
				boolean online, Time loginTime, long duration, long traffic, String deviceUuid,
				int signalStrength, int networkType, boolean carrierAvailable, int timeLimit,
				int trafficLimit, String username) {
			this.wifiEnabled = wifiEnabled;
			this.sessionKey = sessionKey;
			this.carrierName = carrierName;
			this.deviceId = deviceId;
			this.online = online;
			this.loginTime = loginTime;
			this.duration = duration;
			this.traffic = traffic;
			this.deviceUuid = deviceUuid;
			this.signalStrength = signalStrength;
			this.networkType = networkType;
			this.carrierAvailable = carrierAvailable;
			this.timeLimit = timeLimit;
			this.trafficLimit = trafficLimit;
			this.username = username;
		}
	}

	/** Receives the result of one start, login or logout. */
	public interface AuthCallback {
		void onLoginResult(LoginResult loginResult);
	}

	/** Receives status changes while the SDK runs. */
	public interface AuthListener {
		void onLogin(JSONObject status);
	}

	/**
	 * Starts the SDK with the request's "Context", "Role" and "Callback"; the outcome reaches
	 * callback.
	 */
	public static void start(JSONObject params, AuthCallback callback) {
		DeviceInfo.getInstance().start(params, callback);
	}
}
