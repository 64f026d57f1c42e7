// Stand-in for the AMap location library (AMapLocation): not the real library.
package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location library's fix; not the real library. It is a copy of an Android
 * Location together with its status.
 */
public class AMapLocation extends Location {
	private final AMapLocException mException;

	public AMapLocation(Location location) {
		super(location);
		mException = new AMapLocException();
	}

	public AMapLocException getAMapException() {
		return mException;
	}
}
