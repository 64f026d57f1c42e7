// Stand-in for the AMap location library (AMapLocationListener): not the real library.
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the AMap location library's listener; not the real library.
 */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
