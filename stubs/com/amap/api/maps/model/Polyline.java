// Stand-in for the AMap map library (Polyline): not the real library.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap map library's line on the map; not the real library. It holds a copy of
 * the options' points, colour and width.
 */
public class Polyline {
	private final List<LatLng> mPoints;
	private final int mColor;
	private final float mWidth;

	public Polyline(PolylineOptions options) {
		mPoints = new ArrayList<LatLng>(options.getPoints());
		mColor = options.getColor();
		mWidth = options.getWidth();
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getColor() {
		return mColor;
	}

	public float getWidth() {
		return mWidth;
	}
}
