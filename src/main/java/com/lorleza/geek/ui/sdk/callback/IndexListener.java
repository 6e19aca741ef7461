/*
 * Receives the new index whenever a change is reported.
 */
package com.lorleza.geek.ui.sdk.callback;

public interface IndexListener {
	public void onIndexChanged(int index);
}
