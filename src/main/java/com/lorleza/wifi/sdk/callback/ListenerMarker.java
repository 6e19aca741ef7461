/*
 * Declares no methods, so implementing it only adds this type to a class.
 */
package com.lorleza.wifi.sdk.callback;

public interface ListenerMarker {
}
