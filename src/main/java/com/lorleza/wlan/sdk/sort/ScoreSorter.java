/*
 * Sorts access points in place by score, highest first; points with equal scores keep their input
 * order because Collections.sort is stable.
 */
package com.lorleza.wlan.sdk.sort;

import com.lorleza.wlan.sdk.api.AccessPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ScoreSorter implements SortStrategy {
	
	

	public final void sort(ArrayList<AccessPoint> wifiList) {
		Collections.sort(wifiList, new Comparator() {

			public final int compare(Object o1, Object o2) {
				AccessPoint w1 = (AccessPoint) o1;
				AccessPoint w2 = (AccessPoint) o2;
				// Example: scores 80 and 60 return -1, putting the 80 point first.
				return w1.score > w2.score ? -1 : w1.score == w2.score ? 0 : 1;
			}
		});
	}

}
