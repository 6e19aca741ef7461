/*
 * Common interface for the sorters; each implementation reorders the given access point list in
 * place.
 */
package com.lorleza.wlan.sdk.sort;

import com.lorleza.wlan.sdk.api.AccessPoint;

import java.util.ArrayList;

public interface SortStrategy {
	
	void sort(ArrayList<AccessPoint> wifiList);

}
