/*
 * Runnable that disables the current network through WifiController and then clears
 * ConnectManager.connecting, so the manager stops treating an attempt as in progress.
 */
package com.lorleza.geek.upload;

/**
 * 断开当前网络，并复位连接状态标志位<br>
 * 
 */
public final class ResetTask implements Runnable {

	final ConnectManager manager;

	public ResetTask(ConnectManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		WifiController.getInstance().disableCurrentNetwork();
		manager.connecting = false;
	}

}
