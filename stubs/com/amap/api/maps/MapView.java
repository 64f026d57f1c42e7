// Stand-in for the AMap map library (MapView): not the real library.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;

import java.util.List;

/**
 * Stand-in for the AMap map view; not the real library. There are no map tiles: it is a plain View
 * that draws the lines and the my-location point of its AMap, scaled to fit the view.
 */
public class MapView extends View {
	private final AMap mMap = new AMap(this);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setBackgroundColor(Color.rgb(238, 236, 230));
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
		mDotPaint.setColor(Color.rgb(30, 136, 229));
	}

	public AMap getMap() {
		return mMap;
	}

	/**
	 * Empty in this stub, while the AMap SDK needs this call to create its map; here the map works
	 * without it.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		mMap.destroy();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<Polyline> lines = mMap.getPolylines();
		Location me = mMap.isMyLocationEnabled() ? mMap.getMyLocation() : null;

		// 所有点的经纬度范围
		double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
		double minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
		for (Polyline line : lines) {
			for (LatLng p : line.getPoints()) {
				minLat = Math.min(minLat, p.latitude);
				maxLat = Math.max(maxLat, p.latitude);
				minLng = Math.min(minLng, p.longitude);
				maxLng = Math.max(maxLng, p.longitude);
			}
		}
		if (me != null) {
			minLat = Math.min(minLat, me.getLatitude());
			maxLat = Math.max(maxLat, me.getLatitude());
			minLng = Math.min(minLng, me.getLongitude());
			maxLng = Math.max(maxLng, me.getLongitude());
		}
		if (minLat > maxLat || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float pad = 24 * getResources().getDisplayMetrics().density;
		float w = getWidth() - 2 * pad;
		float h = getHeight() - 2 * pad;
		// Latitude and longitude share one scale with no map projection, unlike the AMap SDK,
		// which draws on a Mercator projection.
		double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-6);
		double scale = Math.min(w, h) / span;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		double midLat = (minLat + maxLat) / 2, midLng = (minLng + maxLng) / 2;

		for (Polyline line : lines) {
			List<LatLng> points = line.getPoints();
			mLinePaint.setColor(line.getColor());
			mLinePaint.setStrokeWidth(line.getWidth());
			for (int i = 1; i < points.size(); i++) {
				LatLng a = points.get(i - 1);
				LatLng b = points.get(i);
				canvas.drawLine(cx + (float) ((a.longitude - midLng) * scale),
						cy - (float) ((a.latitude - midLat) * scale),
						cx + (float) ((b.longitude - midLng) * scale),
						cy - (float) ((b.latitude - midLat) * scale), mLinePaint);
			}
		}
		if (me != null) {
			canvas.drawCircle(cx + (float) ((me.getLongitude() - midLng) * scale),
					cy - (float) ((me.getLatitude() - midLat) * scale), pad / 3, mDotPaint);
		}
	}
}
