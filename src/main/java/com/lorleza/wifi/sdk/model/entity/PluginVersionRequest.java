package com.lorleza.wifi.sdk.model.entity;

/**
 * Asks whether a plugin newer than the given version exists.
 */
public final class PluginVersionRequest extends UploadData {
    public String version;

    public PluginVersionRequest(String version) {
        this.version = version;
    }
}
