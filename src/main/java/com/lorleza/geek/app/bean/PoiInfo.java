/*
 * Mutable holder for a place record whose equality rests only on its coordinates, not on its name,
 * address, uid or other fields.
 */
package com.lorleza.geek.app.bean;

import com.baidu.mapapi.model.LatLng;

public final class PoiInfo {

	public String name;
	public String address;
	public LatLng location;
	public String city;
	public String phone;
	public String uid;
	public String tag;

	/**
	 * Two entries are equal when both have a location with the same coordinates.
	 */
	@Override
	public final boolean equals(Object value) {
		// An entry whose own location is null is never reported equal to another entry, whatever
		// its other fields hold.
		boolean result = false;
		if (value != null && value instanceof PoiInfo && location != null) {
			PoiInfo data = (PoiInfo) value;
			// Latitude and longitude must match exactly as doubles, so two nearby points that
			// differ in any digit are unequal.
			if (data.location != null
					&& data.location.latitude == location.latitude
					&& data.location.longitude == location.longitude) {
				result = true;
			}
		}
		return result;
	}

}
