/*
 * Receives the values SdkManager passes on from plugin events: an int, a boolean, a string, or
 * bare completion signals.
 */
package com.lorleza.wifi.sdk.callback;

public interface ResultListener {

    public void onIntResult(int result);

    public void onBooleanResult(boolean result);

    public void onStringResult(String result);

    public void onFinished();

    public void onCompleted();

}
