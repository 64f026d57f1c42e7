// Stand-in for the AMap location library (LocationProviderProxy): not the real library.
package com.amap.api.location;

/**
 * Stand-in for the AMap location library's provider names; not the real library.
 */
public class LocationProviderProxy {
	/** AMap's mixed network/GPS provider; the stand-in maps it onto Android's providers. */
	public static final String AMapNetwork = "lbs";

	private LocationProviderProxy() {
	}
}
