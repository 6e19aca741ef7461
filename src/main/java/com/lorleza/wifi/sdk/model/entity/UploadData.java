package com.lorleza.wifi.sdk.model.entity;

/**
 * Data sent with a check request.
 */
public class UploadData {
}
