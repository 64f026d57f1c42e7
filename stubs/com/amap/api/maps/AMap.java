// Stand-in for the AMap map library (AMap): not the real library.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap map controller; not the real library. It keeps what it is given (lines,
 * my-location settings, the last fix) for its MapView to draw. As in the real map, enabling the
 * my-location layer activates the location source, and disabling it (or destroying the map)
 * deactivates it.
 */
public class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;

	private final MapView mMapView;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private LocationSource mLocationSource;
	private boolean mMyLocationEnabled;
	private boolean mSourceActive;
	private int mMyLocationType = LOCATION_TYPE_LOCATE;
	private Location mMyLocation;

	private final LocationSource.OnLocationChangedListener mMyLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			mMyLocation = location;
			mMapView.postInvalidate();
		}
	};

	AMap(MapView mapView) {
		mMapView = mapView;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setLocationSource(LocationSource source) {
		stopSource();
		mLocationSource = source;
		if (mMyLocationEnabled) {
			startSource();
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		if (enabled) {
			startSource();
		} else {
			stopSource();
		}
		mMapView.postInvalidate();
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationType(int type) {
		mMyLocationType = type;
	}

	public int getMyLocationType() {
		return mMyLocationType;
	}

	/**
	 * @return the last fix the location source reported, or null
	 */
	public Location getMyLocation() {
		return mMyLocation;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		mPolylines.add(polyline);
		mMapView.postInvalidate();
		return polyline;
	}

	/**
	 * @return the lines added so far, in order
	 */
	public List<Polyline> getPolylines() {
		return mPolylines;
	}

	void destroy() {
		stopSource();
	}

	private void startSource() {
		if (!mSourceActive && mLocationSource != null) {
			mSourceActive = true;
			mLocationSource.activate(mMyLocationListener);
		}
	}

	private void stopSource() {
		if (mSourceActive) {
			mSourceActive = false;
			mLocationSource.deactivate();
		}
	}
}
