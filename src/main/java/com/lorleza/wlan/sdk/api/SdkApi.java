package com.lorleza.wlan.sdk.api;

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
