/*
 * Drives the running screen with simulated GPS locations through Robolectric's LocationManager
 * shadow and advances the main looper to fire its once-a-second clock. The tests check the route
 * drawn on the map and the distance, time and speed text. They also check that stopping opens the
 * share editor with a saved screenshot, and that locations reported before start, during a pause
 * or after stop are not counted.
 */
package com.fennolio.handler.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.RunningActivity;
import com.fennolio.handler.activity.ShareEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Running (issue 12, job 3): GPS fixes drive the route, distance, speed and time; share takes a screenshot. */
@RunWith(RobolectricTestRunner.class)
public class RunningTest {

	/**
	 * Builds a GPS location with 5 m accuracy at the given time; the tests space these 30 s apart
	 * so each one is later than the last.
	 */
	private static Location fix(double lat, double lng, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(time);
		location.setAccuracy(5);
		return location;
	}

	/**
	 * Parses a view's text as a number; any non-numeric text throws and fails the test.
	 */
	private static double shown(RunningActivity a, int id) {
		return Double.parseDouble(((TextView) a.findViewById(id)).getText().toString());
	}

	/** Three fixes 0.001° of latitude apart (about 110.9 m each at 31° N) make two route segments. */
	@Test
	public void threeFixesGiveRouteAndDistance() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		RunningActivity activity = Robolectric.buildActivity(RunningActivity.class).setup().get();
		activity.findViewById(R.id.btn_running_pause_resume).performClick(); // start the clock

		long now = System.currentTimeMillis();
		shadowOf(lm).simulateLocation(fix(31.2300, 121.4700, now));
		shadowOf(lm).simulateLocation(fix(31.2310, 121.4700, now + 30000));
		shadowOf(lm).simulateLocation(fix(31.2320, 121.4700, now + 60000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9500)); // ticks at 0 s, 1 s ... 9 s

		List<Polyline> route = ((MapView) activity.findViewById(R.id.map)).getMap().getPolylines();
		// Three locations give two segments, one polyline each.
		assertEquals(2, route.size());
		LatLng end = route.get(1).getPoints().get(1);
		assertEquals(31.2320, end.latitude, 1e-9);
		double km = shown(activity, R.id.tv_running_distance);
		// Two 0.001° steps of about 110.9 m each make about 221.8 m, shown in km.
		assertEquals(0.2218, km, 0.0005);
		assertEquals("00:10", ((TextView) activity.findViewById(R.id.tv_running_time)).getText().toString());
		// Speed is in km/h over the ten running seconds: 221.8 m / 10 s = 22.18 m/s, times 3.6
		// gives about 79.8.
		assertEquals(km * 1000 / 10 * 3.6, shown(activity, R.id.tv_running_speed), 0.01);

		activity.findViewById(R.id.btn_running_stop).performClick();
		// Confirms the stop dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareEditActivity.class.getName(), share.getComponent().getClassName());
		// The screenshot file named by the "path" extra must exist and have content.
		assertTrue(new File(share.getStringExtra("path")).length() > 0);
		assertTrue(activity.isFinishing());

		// stopped: a later fix adds nothing
		shadowOf(lm).simulateLocation(fix(31.2330, 121.4700, now + 90000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, route.size());
	}

	/** Walking to the start and a quick pause (its tick still queued) count neither metres nor seconds. */
	@Test
	public void onlyTheRunningPartCounts() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		RunningActivity activity = Robolectric.buildActivity(RunningActivity.class).setup().get();
		long now = System.currentTimeMillis();
		// These two arrive before the clock starts, as when walking to the start, and add no
		// distance.
		shadowOf(lm).simulateLocation(fix(31.2300, 121.4700, now));
		shadowOf(lm).simulateLocation(fix(31.2310, 121.4700, now + 30000));
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.btn_running_pause_resume).performClick(); // start: tick at 0 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		activity.findViewById(R.id.btn_running_pause_resume).performClick(); // pause
		// Arrives during the pause; the 110.9 m leading up to it must not count.
		shadowOf(lm).simulateLocation(fix(31.2320, 121.4700, now + 60000));
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_running_pause_resume).performClick(); // resume: tick at 0.5 s
		// Only this step, from 31.2320 to 31.2330, counts: about 110.9 m, checked as 0.1109 km.
		shadowOf(lm).simulateLocation(fix(31.2330, 121.4700, now + 90000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8700)); // ticks at 1.5 s ... 8.5 s

		assertEquals(0.1109, shown(activity, R.id.tv_running_distance), 0.0005);
		// Ten ticks: 0 s, 0.5 s and eight from 1.5 s to 8.5 s. A stale tick queued before the
		// pause, firing at 1 s, would make the time 00:11.
		assertEquals("00:10", ((TextView) activity.findViewById(R.id.tv_running_time)).getText().toString());
	}
}
