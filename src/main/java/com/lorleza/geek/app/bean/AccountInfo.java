/*
 * Mutable holder pairing a name with a value; both stay null until assigned.
 */
package com.lorleza.geek.app.bean;

public final class AccountInfo {

	public String name;

	public String value;

}
