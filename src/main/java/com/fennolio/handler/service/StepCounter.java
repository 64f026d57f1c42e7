/*
 * Keeps a started service registered with the step counter sensor from onCreate until onDestroy.
 * Each sensor event produces two outputs: the total is passed to Preferences.setStepCount and sent
 * in a local broadcast. On a device without the sensor, the service still runs but never reports.
 */
package com.fennolio.handler.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fennolio.handler.utils.Preferences;

/**
 * 计步服务: 监听系统计步传感器(开机以来的累计步数), 保存到Preferences并发本地广播.
 * 当天步数(减去当天第一次的基数)由首页自己计算.
 */
@TargetApi(19)
public class StepCounter extends Service implements SensorEventListener {

	public static final String ACTION_STEP_COUNTER = "com.fennolio.handler.step.counter";
	public static final String EXTRA_STEP_COUNT = "StepCountSinceBoot";

	private SensorManager mSensorManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor stepSensor = null;
		if (mSensorManager != null) {
			stepSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		}
		if (stepSensor != null) {
			// SENSOR_DELAY_NORMAL is only a rate hint; the step counter reports when its count
			// changes.
			mSensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			Log.e("StepCounter", "no step counter sensor");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then registers the sensor again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// onBind returns null, so the service cannot be bound and can only be started.
		return null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] 是开机以来的累计步数
		int steps = (int) event.values[0];
		// The float total is truncated to an int; it restarts from 0 after a reboot, so it can
		// drop between events.
		Preferences.setStepCount(this, steps);
		Intent intent = new Intent(ACTION_STEP_COUNTER);
		intent.putExtra(EXTRA_STEP_COUNT, steps);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
