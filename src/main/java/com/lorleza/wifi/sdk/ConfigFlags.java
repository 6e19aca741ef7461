/*
 * Holds one global boolean switch, parsed to true when the class loads.
 */
package com.lorleza.wifi.sdk;

public final class ConfigFlags {

	public static final boolean enabled = Boolean.parseBoolean("true");

}
