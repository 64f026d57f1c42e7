/*
 * Tracks a run on an AMap map: the map's location layer calls activate, which starts location
 * updates. Each fix then arrives in onLocationChanged, where, while isRunning, it draws a line
 * segment from the previous fix and adds the segment length to mDistance. A one-second timer on
 * the main-thread handler counts mSeconds and refreshes time and speed from that distance.
 * isRunning starts false, so neither time nor distance accumulate until the pause/resume button
 * first toggles it. Stopping clears isRunning, halts location updates and offers either sharing a
 * screenshot or leaving.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.ScreenUtils;

import java.io.IOException;

public class RunningActivity extends Activity implements LocationSource,
		AMapLocationListener, View.OnClickListener {
	/**
	 * 跑步界面
	 */
	private MapView mapView;
	private AMap aMap;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private static final String TAG = RunningActivity.class.getSimpleName();
	/**
	 * Counted only by timer ticks while isRunning. It is always at least 1 when updateSpeed
	 * divides by it.
	 */
	private int mSeconds;
	private Button mBtn_running_stop;
	private TextView mTvTime;

	private AMapLocation mLastLocation;

	private float mSpeed;
	/**
	 * Running total in metres from AMapUtils.calculateLineDistance, summed over segments drawn
	 * while running.
	 */
	private float mDistance;
	private TextView mTvSpeed;
	private TextView mTvDistance;
	private TextView mTvHeat;

	/**
	 * The single switch for both the clock and distance tracking. Fixes arriving while it is false
	 * only move mLastLocation.
	 */
	private boolean isRunning;

	private RelativeLayout viewGroup;

	private Button mBtnPauseRusume;

	/**
	 * No message is ever handled. The handler serves only as the main-thread queue for the timer
	 * runnable and as the thing cleared to cancel it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_running);
		Log.i("yxl", TAG + "onCreate");
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		initUI();
	}

	private void showOpenGPSDialog() {
		new AlertDialog.Builder(this).setTitle("请打开GPS!").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openGPS(getApplicationContext());
					}
				}).setNegativeButton("取消", null);
	}

	private void initUI() {
		mTvTime = (TextView) findViewById(R.id.tv_running_time);
		mTvSpeed = (TextView) findViewById(R.id.tv_running_speed);
		mTvDistance = (TextView) findViewById(R.id.tv_running_distance);
		mTvHeat = (TextView) findViewById(R.id.tv_running_heat);
		mBtn_running_stop = (Button) findViewById(R.id.btn_running_stop);
		mBtn_running_stop.setOnClickListener(this);

		mBtnPauseRusume = (Button) findViewById(R.id.btn_running_pause_resume);
		mBtnPauseRusume.setOnClickListener(this);

		viewGroup = (RelativeLayout) findViewById(R.id.layout_for_screenshot);
	}

	/**
	 * 打开GPS开关
	 */
	public final void openGPS(Context context) {
		// Tries the location settings screen first and falls back to the general settings screen.
		// If both fail, nothing is shown. NEW_TASK is needed because the caller passes an
		// application context, not an activity.
		Intent intent = new Intent();
		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				intent.setAction(Settings.ACTION_SETTINGS);
				context.startActivity(intent);
			} catch (Exception e2) {

			}
		}
	}

	/**
	 * Ticks once a second on the UI thread by posting itself again while isRunning is true.
	 * Clearing isRunning stops it at the next tick. Each call drops a tick still queued, so only
	 * one chain runs.
	 */
	private void startTimer() {
		mHandler.removeCallbacksAndMessages(null);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isRunning) {
					mSeconds++;
					updateSpeed();
					mTvTime.setText(AppUtils.formateJumpTime(mSeconds));
					mHandler.postDelayed(this, 1000);
				}
			}
		});
	}

	private void updateDistance() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Metres converted to kilometres, shown unrounded; for example, 1530 m shows as
				// 1.53.
				mTvDistance.setText(String.valueOf(mDistance / 1000));
			}
		});

	}

	private void updateCals() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvHeat.setText("暂无计算公式！");
			}
		});
	}

	private void updateSpeed() {
		// Average speed over the whole run in m/s, times 3.6 for km/h. For example, 500 m in 100 s
		// gives 5 m/s, shown as 18.0.
		mSpeed = mDistance / mSeconds;
		mTvSpeed.setText(String.valueOf(mSpeed * 3.6));
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setScaleControlsEnabled(false);// 隐藏比例尺

		aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
		// Makes the map centre on the user's position when a fix arrives.
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	private void updatePlayButton() {
		if (isRunning) {
			mBtnPauseRusume.setText("暂停");
			// Only the resume path restarts the clock. On pause the pending tick sees isRunning
			// false and stops posting itself.
			startTimer();
		} else {
			mBtnPauseRusume.setText("继续");
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		Log.i("yxl", TAG + "onResume");
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

		Log.i("yxl", TAG + "onPause");
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);

		Log.i("yxl", TAG + "onSaveInstanceState");
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.i("yxl", TAG + "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates are stopped before the map is destroyed, so no fix arrives for a
		// torn-down map; a clock tick still queued is dropped with the screen.
		deactivate();
		mHandler.removeCallbacksAndMessages(null);
		Log.i("yxl", TAG + "onDestroy");
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * 定位回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes before activate, or after deactivate clears mListener, are dropped entirely,
		// including the update to mLastLocation.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				// The first valid fix only sets the start point. Each later fix while running adds
				// one segment to the drawn line and to the distance.
				if (mLastLocation != null && isRunning) {
					// 画线
					PolylineOptions polylineOptions = new PolylineOptions();
					polylineOptions.color(Color.argb(200, 105, 255, 67))
							.width(8);
					polylineOptions.add(new LatLng(mLastLocation.getLatitude(),
							mLastLocation.getLongitude()));
					polylineOptions.add(new LatLng(amapLocation.getLatitude(),
							amapLocation.getLongitude()));
					aMap.addPolyline(polylineOptions);

					// 计算距离
					mDistance += AMapUtils.calculateLineDistance(
							new LatLng(mLastLocation.getLatitude(),
									mLastLocation.getLongitude()), new LatLng(
									amapLocation.getLatitude(), amapLocation
											.getLongitude()));
					updateDistance();
					updateCals();
				}
				// Passing the fix on moves the map's location marker. It happens for every valid
				// fix, running or paused.
				mListener.onLocationChanged(amapLocation);
				// Also updated while paused, so resuming draws the next segment from the last
				// paused position rather than bridging the pause.
				this.mLastLocation = amapLocation;
			} else {
				Log.e("AmapErr", "Location ERR:"
						+ amapLocation.getAMapException().getErrorCode());
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			// Created once; a later activate call with a manager already present only swaps the
			// listener.
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 移动超过10米时更新定位
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 0, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Leaves the manager null so that a later activate creates and registers a new one.
		mAMapLocationManager = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_running_stop:// 停止按钮
			isRunning = false;
			// With isRunning already false, this drops any queued tick and posts one that does
			// nothing, so the clock freezes at once.
			startTimer();
			// Ends location updates before the choice dialog, so no further segments or distance
			// are added.
			deactivate();
			// 显示提示框，是分享还是退出
			showEndChoiceDialog();
			break;
		case R.id.btn_running_pause_resume:// 暂停/继续按钮
			// Each press flips the state. The first press starts the run, because isRunning begins
			// false.
			isRunning = !isRunning;
			updatePlayButton();
			break;
		}
	}

	private void showEndChoiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择").setPositiveButton("分享",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The buttons are hidden before the screenshot so they do not appear in
						// the shared image.
						mBtn_running_stop.setVisibility(View.GONE);
						mBtnPauseRusume.setVisibility(View.GONE);
						// 截图存储
						Bitmap snapShot = ScreenUtils
								.snapShotWithoutStatusBar(RunningActivity.this);
						String path = null;
						try {
							path = AppUtils.saveFile(snapShot);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// If saving the image fails, no share screen opens, but the activity still
						// finishes.
						if (path != null) {
							Intent intent = new Intent(RunningActivity.this,
									ShareEditActivity.class);
							intent.putExtra("path", path);
							RunningActivity.this.startActivity(intent);
						}
						finish();
					}
				}).setNegativeButton("退出",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.create().show();
	}
}
