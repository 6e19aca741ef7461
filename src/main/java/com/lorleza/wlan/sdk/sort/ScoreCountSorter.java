/*
 * Sorts access points in place, higher priority value first and, within equal priority, higher
 * score first; Collections.sort only uses the sign of each result.
 */
package com.lorleza.wlan.sdk.sort;

import com.lorleza.wlan.sdk.api.AccessPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ScoreCountSorter implements SortStrategy {
	
	

	public final void sort(ArrayList<AccessPoint> wifiList) {
		Collections.sort(wifiList, new Comparator() {

			public final int compare(Object o1, Object o2) {
				AccessPoint w1 = (AccessPoint) o1;
				AccessPoint w2 = (AccessPoint) o2;
				// Example: priorities 1 and 3 give dif -2, so 2 is returned and the first point
				// goes after the second. Equal priority and equal score form a tie, and the stable
				// sort keeps tied points in input order.
				int dif = w1.priority - w2.priority;
				if (dif == 0) {
					if (w1.score > w2.score)
						return -2;
					else if (w1.score == w2.score)
						return 0;
					return 1;

				}
				return dif < 0 ? 2 : -1;
			}
		});

	}

}
