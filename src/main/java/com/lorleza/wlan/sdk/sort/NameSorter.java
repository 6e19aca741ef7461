/*
 * Sorts access points in place by SSID with a Collator for the China locale, so names are ordered
 * by that locale's collation rules rather than raw character codes.
 */
package com.lorleza.wlan.sdk.sort;

import com.lorleza.wlan.sdk.api.AccessPoint;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public final class NameSorter implements SortStrategy {
	
	/**
	 * One Collator per sorter instance, reused by every comparison.
	 */
	Collator collator = Collator.getInstance(Locale.CHINA);

	public final void sort(ArrayList<AccessPoint> wifiList) {
		Collections.sort(wifiList, new Comparator() {

			public final int compare(Object o1, Object o2) {
				AccessPoint w1 = (AccessPoint) o1;
				AccessPoint w2 = (AccessPoint) o2;
				return collator.compare(w1.ssid, w2.ssid);

			}

		});
	}

}
