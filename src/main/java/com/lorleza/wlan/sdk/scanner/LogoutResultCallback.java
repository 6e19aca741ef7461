/*
 * Sends the outcome of a reportData request to the host as event 103, using the same
 * LoginResult-to-code table as the other two result callbacks. Unlike the login callback, it
 * starts no follow-up work for any result. Delivery goes through ScanManager.notifyOnMainThread,
 * so the host sees the event on the main looper whichever thread invokes this callback.
 */
package com.lorleza.wlan.sdk.scanner;

import com.lorleza.wlan.sdk.api.SdkApi;
import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;

import org.json.JSONObject;

public final class LogoutResultCallback implements SdkApi.AuthCallback {
    /**
     * Used only to reach notifyOnMainThread, which reads the manager's current callback at the
     * time the post runs.
     */
    final ScanManager scanManager;

    public LogoutResultCallback(ScanManager sm) {
        scanManager = sm;
    }

      @Override
    public final void onLoginResult(final LoginResult loginResult) {
        // Success maps to 1, listed failures to 1001–1037 or 1042–1044, and any unlisted value or
        // null to 0; for example, SessionExpired gives {"result":1033}. Keep this table in step
        // with LoginStatusCallback and StartResultCallback.
        JSONObject params = ScanManager.newJsonEntry("result", loginResult == LoginResult.Success ? 1 : (loginResult == LoginResult.Failed ? 1001 : (loginResult == LoginResult.AlreadyLogin ? 1002 : (loginResult == LoginResult.AccountError ? 1003 : (loginResult == LoginResult.Break ? 1004 : (loginResult == LoginResult.RegisterExpired ? 1005 : (loginResult == LoginResult.NetworkBad ? 1006 : (loginResult == LoginResult.AttachNetworkTimeout ? 1007 : (loginResult == LoginResult.RequireRegister ? 1008 : (loginResult == LoginResult.LoginTooFrequently ? 1009 : (loginResult == LoginResult.AuthenticationFailed ? 1010 : (loginResult == LoginResult.InconsistentBssid ? 1011 : (loginResult == LoginResult.ServerRefused ? 1012 : (loginResult == LoginResult.GetAccountFailed ? 1013 : (loginResult == LoginResult.CommunicateNetworkFailed ? 1014 : (loginResult == LoginResult.CommunicateServerTimeout ? 1015 : (loginResult == LoginResult.CommunicateServerError ? 1016 : (loginResult == LoginResult.CommunicateServerNoNetwork ? 1017 : (loginResult == LoginResult.NoLifetime ? 1018 : (loginResult == LoginResult.PortalLoginFailed ? 1019 : (loginResult == LoginResult.PortalTimeout ? 1020 : (loginResult == LoginResult.VerificationFailed ? 1021 : (loginResult == LoginResult.TokenMismatch ? 1022 : (loginResult == LoginResult.ParametersMismatch ? 1023 : (loginResult == LoginResult.BlacklistAp ? 1024 : (loginResult == LoginResult.OfflineConditionError ? 1025 : (loginResult == LoginResult.RedirectFailed ? 1026 : (loginResult == LoginResult.ConnectBestPrivateApFailed ? 1027 : (loginResult == LoginResult.ConnectPrivateApFailed ? 1028 : (loginResult == LoginResult.ConnectFreeApFailed ? 1029 : (loginResult == LoginResult.InvalidCarrierId ? 1030 : (loginResult == LoginResult.InternalStorageError ? 1031 : (loginResult == LoginResult.PrivateApPasswordError ? 1032 : (loginResult == LoginResult.SessionExpired ? 1033 : (loginResult == LoginResult.UnknownReturnCode ? 1034 : (loginResult == LoginResult.LogoutForciblyFailed ? 1035 : (loginResult == LoginResult.NetworkNotAvailableCurrently ? 1036 : (loginResult == LoginResult.PrivateApNotAvailable ? 1037 : (loginResult == LoginResult.CommunicateServerStatusError ? 1042 : (loginResult == LoginResult.PrivateApDisabled ? 1043 : (loginResult == LoginResult.PrivateApConnectionCancelled ? 1044 : 0)))))))))))))))))))))))))))))))))))))))));
        // Posted to the main thread, as the scan manager's other events are.
        scanManager.notifyOnMainThread(103, params);

    }


}
