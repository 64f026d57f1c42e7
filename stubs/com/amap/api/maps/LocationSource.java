// Stand-in for the AMap map library (LocationSource): not the real library.
package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for the AMap map library's location source; not the real library. The map activates
 * the source when its my-location layer is enabled and hands it a listener for the fixes.
 */
public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	public interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
