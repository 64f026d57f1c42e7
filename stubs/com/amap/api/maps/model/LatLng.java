// Stand-in for the AMap map library (LatLng): not the real library.
package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map library's coordinate; not the real library.
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
