package com.lorleza.geek.app.bean;

public final class AccountInfo {

	public String userId;

	public String userName;

}
