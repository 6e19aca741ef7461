package com.lorleza.wifi.sdk.view;

/**
 * A screen a presenter attaches to.
 */
public interface BaseView {
}
