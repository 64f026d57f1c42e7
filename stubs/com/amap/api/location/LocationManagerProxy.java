// Stand-in for the AMap location library (LocationManagerProxy): not the real library.
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AMap location library's manager (location SDK 1.x); not the real library. It
 * hands on to Android's LocationManager: GPS when enabled, otherwise whichever provider is
 * enabled, and wraps each Android fix in an AMapLocation for the listener.
 */
public class LocationManagerProxy {
	private final LocationManager mLocationManager;
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy(activity);
	}

	/**
	 * @param provider    LocationProviderProxy.AMapNetwork or an Android provider name
	 * @param minTime     minimum time between fixes, in milliseconds
	 * @param minDistance minimum distance between fixes, in metres
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener wrapper = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		mListeners.put(listener, wrapper);
		mLocationManager.requestLocationUpdates(pickProvider(provider), minTime, minDistance, wrapper,
				Looper.getMainLooper());
	}

	/**
	 * GPS first; then the named provider or any other enabled one; GPS again when none is enabled,
	 * so fixes start once it is switched on.
	 */
	private String pickProvider(String provider) {
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return LocationManager.GPS_PROVIDER;
		}
		List<String> enabled = mLocationManager.getProviders(true);
		if (enabled.contains(provider)) {
			return provider;
		}
		for (String name : enabled) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(name)) {
				return name;
			}
		}
		return LocationManager.GPS_PROVIDER;
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener wrapper = mListeners.remove(listener);
		if (wrapper != null) {
			mLocationManager.removeUpdates(wrapper);
		}
	}

	public void destroy() {
		for (LocationListener wrapper : mListeners.values()) {
			mLocationManager.removeUpdates(wrapper);
		}
		mListeners.clear();
	}
}
