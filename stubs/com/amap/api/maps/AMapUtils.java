// Stand-in for the AMap map library (AMapUtils): not the real library.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap map library's utilities; not the real library. The distance is computed
 * for real on the WGS84 ellipsoid (Location.distanceBetween).
 */
public class AMapUtils {

	private AMapUtils() {
	}

	/**
	 * @return the distance between the two points in metres
	 */
	public static float calculateLineDistance(LatLng start, LatLng end) {
		float[] results = new float[1];
		Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results);
		return results[0];
	}
}
