package com.lorleza.wlan.sdk.config;

/**
 * The SDK's tunables. The server may change any of them by name (negotiate's config).
 */
public final class Config {
	/** Milliseconds between heartbeats. */
	public static int heartbeatDelay = 5 * 60 * 1000;
	/** Milliseconds between session refreshes. */
	public static int refreshDelay = 60 * 1000;
	/** Milliseconds after a resume before the network block check. */
	public static int resumeDelay = 5 * 1000;
	public static int networkBlockRetries = 3;
	/** Milliseconds a saved session file stays valid. */
	public static int maxCacheAge = 24 * 60 * 60 * 1000;
	/** Milliseconds a log file is kept for upload. */
	public static int logExpireTime = 7 * 24 * 60 * 60 * 1000;
	/** Milliseconds between log upload tries. */
	public static int retryInterval = 60 * 1000;
	public static boolean uploadGenericLogs = true;

	private Config() {
	}

	/** Sets the boolean tunable of that name; unknown names are ignored. */
	public static void setBoolean(String name, boolean value) {
		try {
			Config.class.getField(name).setBoolean(null, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setInt(String name, int value) {
		try {
			Config.class.getField(name).setInt(null, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
