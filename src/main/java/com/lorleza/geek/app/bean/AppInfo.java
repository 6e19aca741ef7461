/*
 * Mutable holder of five public strings, each null until assigned.
 */
package com.lorleza.geek.app.bean;

public final class AppInfo {

	public String url;

	public String version;

	public String title;

	public String description;

	public String path;

}
