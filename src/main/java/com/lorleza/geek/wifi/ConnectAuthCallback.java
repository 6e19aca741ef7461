/*
 * Translates an SDK login outcome into a numeric status code and passes it to the connect callback
 * given at construction, wrapped in a one-entry JSON object. Nothing is delivered when that
 * callback is null.
 */
package com.lorleza.geek.wifi;

import com.lorleza.geek.config.ReportKeys;
import com.lorleza.wlan.sdk.api.SdkApi.AuthCallback;
import com.lorleza.wlan.sdk.api.SdkApi.LoginResult;

import org.json.JSONObject;

/**
 * Maps a login result to a status code and passes it to the connect callback.
 */
public final class ConnectAuthCallback implements AuthCallback {

    final WifiConnector connector;
    final WifiConnector.ConnectCallback callback;

    public ConnectAuthCallback(WifiConnector connector, WifiConnector.ConnectCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public final void onLoginResult(LoginResult loginResult) {
        // A null callback makes the whole method a no-op, so no status JSON is built at all.
        if (callback != null) {
            // Stays 0 for a null result or any LoginResult not listed below, so callers receive
            // status 0 for unmapped outcomes.
            int resultCode = 0;

            // Success and Failed map to 1 and 2, and the other outcomes use the 1001–1016 range.
            // The numbers do not follow the order of the checks: NoLifetime gives 1011, while
            // VerificationFailed and TokenMismatch give 1009 and 1010.
            if (loginResult == LoginResult.Success) {
                resultCode = 1;
            } else if (loginResult == LoginResult.Failed) {
                resultCode = 2;
            } else if (loginResult == LoginResult.RegisterExpired) {
                resultCode = 1001;
            } else if (loginResult == LoginResult.RequireRegister) {
                resultCode = 1002;
            } else if (loginResult == LoginResult.AuthenticationFailed) {
                resultCode = 1003;
            } else if (loginResult == LoginResult.ServerRefused) {
                resultCode = 1004;
            } else if (loginResult == LoginResult.CommunicateNetworkFailed) {
                resultCode = 1005;
            } else if (loginResult == LoginResult.CommunicateServerTimeout) {
                resultCode = 1006;
            } else if (loginResult == LoginResult.CommunicateServerError) {
                resultCode = 1007;
            } else if (loginResult == LoginResult.CommunicateServerNoNetwork) {
                resultCode = 1008;
            } else if (loginResult == LoginResult.NoLifetime) {
                resultCode = 1011;
            } else if (loginResult == LoginResult.VerificationFailed) {
                resultCode = 1009;
            } else if (loginResult == LoginResult.TokenMismatch) {
                resultCode = 1010;
            } else if (loginResult == LoginResult.ParametersMismatch) {
                resultCode = 1012;
            } else if (loginResult == LoginResult.RedirectFailed) {
                resultCode = 1013;
            } else if (loginResult == LoginResult.InternalStorageError) {
                resultCode = 1014;
            } else if (loginResult == LoginResult.SessionExpired) {
                resultCode = 1015;
            } else if (loginResult == LoginResult.UnknownReturnCode) {
                resultCode = 1016;
            }

            // The code is stored under ReportKeys.KEY_STATUS, the same key
            // WifiConnector.notifyStatus uses. For example, Failed arrives as a JSON object whose
            // status entry is 2.
            JSONObject jsonObject = JsonUtils.toJson(ReportKeys.KEY_STATUS, resultCode);

            callback.onConnect(jsonObject);
        }

    }
}
