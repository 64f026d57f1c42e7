/*
 * Builds the five-tab main screen and side drawer, and tracks the Bluetooth link.
 * mIsDeviceConnnected is a static flag seeded from BLEService.isConnected and then updated by the
 * connect and disconnect broadcasts; checkBTConnectState reads it and sends the user to
 * ConnectDevicesActivity when it is false. Binding to BLEService schedules a delayed auto-connect
 * to the newest saved device record, and onDestroy cancels it. At start the activity also launches
 * the step counter and re-uploads the jump rows in the local temporary table, deleting each row
 * the server accepts.
 */
package com.fennolio.handler.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.Record;
import com.fennolio.handler.fragment.ActivityFragment;
import com.fennolio.handler.fragment.FindFragment;
import com.fennolio.handler.fragment.MeFragment;
import com.fennolio.handler.fragment.MenuListFragment;
import com.fennolio.handler.fragment.NewHomeFragment;
import com.fennolio.handler.fragment.TrainFragment;
import com.fennolio.handler.service.BLEService;
import com.fennolio.handler.service.StepCounter;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面：底部五个标签（首页、训练、健康、发现、我），侧边菜单 MenuListFragment，
 * 并负责蓝牙服务的绑定、自动重连和临时表数据的补传。
 */
public class MainActivity extends FragmentActivity {
	private static final String TAG = "MainActivity";

	/** 标签名，须与各 Fragment 自己使用的 TAB_NAME 一致 */
	private static final String TAB_HOME = "TAB_HOME";
	private static final String TAB_TRAIN = "TAB_TRAIN";
	private static final String TAB_HEALTH = "TAB_HEALTH";
	private static final String TAB_FIND = "TAB_FIND";
	private static final String TAB_ME = "TAB_ME";
	/**
	 * The four arrays are parallel: entry i of TAB_TAGS, TAB_LABELS, TAB_BUTTON_IDS and
	 * TAB_FRAGMENTS describes the same tab, so they must keep the same length and be reordered
	 * together.
	 */
	private static final String[] TAB_TAGS = { TAB_HOME, TAB_TRAIN, TAB_HEALTH, TAB_FIND, TAB_ME };
	private static final int[] TAB_LABELS = { R.string.tab_home, R.string.tab_train,
			R.string.tab_health, R.string.tab_find, R.string.tab_me };
	private static final int[] TAB_BUTTON_IDS = { R.id.main_tab_home, R.id.main_tab_train,
			R.id.main_tab_health, R.id.main_tab_find, R.id.main_tab_me };
	private static final Class<?>[] TAB_FRAGMENTS = { NewHomeFragment.class, TrainFragment.class,
			FindFragment.class, ActivityFragment.class, MeFragment.class };

	private static final String ACTION_DEVICE_CONNECTED = "com.edg.device.connected";
	private static final String ACTION_DEVICE_DISCONNECTED = "com.edg.device.disconnected";
	private static final String ACTION_LOGOUT = "APP_ACTION_LOGOUT";
	/**
	 * Every temporary row is posted to this endpoint, each with its own callback.
	 */
	private static final String UPLOAD_URL = "http://203.0.113.10:8080/interface/user_sprots/addUserSprots";

	/** 自动重连前的等待时间 */
	private static final long AUTO_CONNECT_DELAY = 2000;

	/**
	 * Public statics, set in onCreate and readable without an instance of this activity.
	 */
	public static int sdkVersion;
	/**
	 * Within this class only onCreate and the device-state receiver write it; being static, its
	 * value outlives any one instance.
	 */
	public static boolean mIsDeviceConnnected;

	private boolean isMainAccount;
	private FragmentTabHost mTabHost;
	private DrawerLayout mDrawerLayout;
	private LocalBroadcastManager mLBM;

	private BLEService mService;
	private boolean mIsServiceBound;
	/**
	 * Created on the thread that builds the activity, so the auto-connect runnable runs on the
	 * main thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		isMainAccount = getIntent().getBooleanExtra("is_main_account", false);
		Log.d(TAG, "isMainAccount=" + isMainAccount);
		sdkVersion = Build.VERSION.SDK_INT;
		mIsDeviceConnnected = BLEService.isConnected;

		initTabs();
		initMenu(savedInstanceState);

		IntentFilter deviceFilter = new IntentFilter();
		deviceFilter.addAction(ACTION_DEVICE_CONNECTED);
		deviceFilter.addAction(ACTION_DEVICE_DISCONNECTED);
		// The device broadcasts use a global receiver, while logout goes through
		// LocalBroadcastManager; onDestroy unregisters each through the matching manager.
		registerReceiver(mDeviceStateReceiver, deviceFilter);

		mLBM = LocalBroadcastManager.getInstance(this);
		mLBM.registerReceiver(mLogoutReceiver, new IntentFilter(ACTION_LOGOUT));

		// 计步服务
		startService(new Intent(this, StepCounter.class));
		// BLE 需要 API 18
		if (sdkVersion >= 18) {
			bindBLEService();
		}
		// Runs once per creation; a row whose upload fails stays in the table until the next
		// start.
		uploadLinshiData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending auto-connect is cancelled first, so the runnable cannot touch mService after
		// the activity is gone.
		stopAutoConnect();
		unregisterReceiver(mDeviceStateReceiver);
		mLBM.unregisterReceiver(mLogoutReceiver);
		// unbindService throws when the connection is not bound, hence the guard; clearing the
		// flag makes a second pass harmless.
		if (mIsServiceBound) {
			unbindService(mConnection);
			mIsServiceBound = false;
		}
	}

	private void initTabs() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.main_tab_content);
		for (int i = 0; i < TAB_TAGS.length; i++) {
			mTabHost.addTab(mTabHost.newTabSpec(TAB_TAGS[i]).setIndicator(getString(TAB_LABELS[i])),
					TAB_FRAGMENTS[i], null);
			// Copied into a final local so the anonymous listener captures this iteration's tag.
			final String tag = TAB_TAGS[i];
			findViewById(TAB_BUTTON_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTabHost.setCurrentTabByTag(tag);
				}
			});
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				updateTabButtons(tabId);
			}
		});
		// The change listener was attached after the tabs were added, so the tab that is current
		// at start is marked here by hand.
		updateTabButtons(mTabHost.getCurrentTabTag());
	}

	// 底部标签栏用自己的按钮，TabWidget 隐藏（Robolectric 的 ShadowTabHost 不会往 TabWidget 里放标签视图），这里标出当前标签
	private void updateTabButtons(String currentTag) {
		for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
			// When currentTag matches a tag exactly one button is selected; a null or unknown tag
			// leaves all five grey.
			boolean selected = TAB_TAGS[i].equals(currentTag);
			TextView button = (TextView) findViewById(TAB_BUTTON_IDS[i]);
			button.setSelected(selected);
			button.setTextColor(getResources().getColor(
					selected ? R.color.app_theme_green : R.color.font_gray_dark));
		}
	}

	private void initMenu(Bundle savedInstanceState) {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		// On recreation the fragment manager restores the menu fragment, so it is placed only on a
		// fresh start.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_menu_container, new MenuListFragment()).commit();
		}
		findViewById(R.id.main_menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; only when the drawer is closed does Back fall through
		// to the default behavior.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 已连接设备时返回 true；否则打开设备连接界面（连接成功后 DeviceStatusFragment 会以 TAB_NAME 广播通知对应标签）并返回 false。
	 */
	public boolean checkBTConnectState(String tabName) {
		// Reads the static flag, which reflects the last broadcast received rather than a fresh
		// query of the device.
		if (mIsDeviceConnnected) {
			return true;
		}
		Intent intent = new Intent(this, ConnectDevicesActivity.class);
		intent.putExtra("TAB_NAME", tabName);
		startActivity(intent);
		return false;
	}

	/**
	 * 稍后自动连接最近一次连接过的设备。
	 */
	public void autoConnectDevice() {
		// Removing first debounces the calls: several calls within the delay collapse into one
		// attempt, made 2000 ms after the last call.
		mHandler.removeCallbacks(mAutoConnectRunnable);
		mHandler.postDelayed(mAutoConnectRunnable, AUTO_CONNECT_DELAY);
	}

	/**
	 * 取消尚未执行的自动连接。
	 */
	public void stopAutoConnect() {
		mHandler.removeCallbacks(mAutoConnectRunnable);
	}

	private Runnable mAutoConnectRunnable = new Runnable() {
		@Override
		public void run() {
			// Each guard turns the run into a no-op: no bound service, a device already connected,
			// or Bluetooth turned off.
			if (mService == null || mIsDeviceConnnected || !mService.isBluetoothEnabled()) {
				return;
			}
			// 连接记录最新的在最前
			List<Record> records = AppUtils.readRecords(MainActivity.this);
			if (records.isEmpty()) {
				return;
			}
			// Index 0 is the newest record; an address that fails the platform format check is
			// skipped, because getRemoteDevice throws on a malformed address.
			String address = records.get(0).getAddress();
			if (!BluetoothAdapter.checkBluetoothAddress(address)) {
				return;
			}
			BluetoothDevice device = mService.getBlueToothAdapter().getRemoteDevice(address);
			Log.d(TAG, "autoConnectDevice " + address);
			mService.connectDevice(MainActivity.this, device);
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast works only for the binder of a BLEService bound within this process.
			mService = ((BLEService.LocalBinder) service).getService();
			mIsServiceBound = true;
			// Auto-connect is scheduled only when no device is connected at bind time.
			if (!mIsDeviceConnnected) {
				autoConnectDevice();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Clearing mService makes any pending auto-connect return early.
			mIsServiceBound = false;
			mService = null;
		}
	};

	private void bindBLEService() {
		Intent bleService = new Intent(this, BLEService.class);
		// The service is started as well as bound, so it keeps running after onDestroy calls
		// unbindService.
		startService(bleService);
		bindService(bleService, mConnection, Context.BIND_AUTO_CREATE);
	}

	private BroadcastReceiver mDeviceStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action leaves the flag unchanged.
			if (ACTION_DEVICE_CONNECTED.equals(intent.getAction())) {
				mIsDeviceConnnected = true;
			} else if (ACTION_DEVICE_DISCONNECTED.equals(intent.getAction())) {
				mIsDeviceConnnected = false;
			}
		}
	};

	private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishing leads to onDestroy, which unregisters both receivers and unbinds the
			// service.
			finish();
		}
	};

	/**
	 * 补传上传失败时存入临时表的跳绳数据，上传成功（respCode 为 "0"）的记录从临时表删除。
	 */
	private void uploadLinshiData() {
		// A uid of 0 means nothing is uploaded; the same happens with no network connection.
		int uid = PreferencesUtils.getInt(this, "uid");
		if (uid == 0 || !Tool.isConnectInternet(this)) {
			return;
		}
		List<Map<String, String>> lists = SQLiteHelper.getLinshiJumpData(this, String.valueOf(uid));
		// A null result means there is nothing to send; an empty list simply runs no uploads.
		if (lists == null) {
			return;
		}
		for (Map<String, String> row : lists) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("uid", row.get(SQLiteHelper.UID));
			// For every row the step fields and end_jumps_num are sent as 0 and scale as 100; the
			// other fields are copied column by column from the stored row.
			hashMap.put("step", String.valueOf(0));
			hashMap.put("step_ka", String.valueOf(0));
			hashMap.put("jumps_num", row.get(SQLiteHelper.JUMPS_NUM));
			hashMap.put("end_jumps_num", String.valueOf(0));
			hashMap.put("jumps_ka", row.get(SQLiteHelper.JUMPS_KA));
			hashMap.put("jumps_time", row.get(SQLiteHelper.JUMPS_TIME));
			hashMap.put("jump_type", row.get(SQLiteHelper.JUMPS_TYPE));
			hashMap.put("jumps_speed", row.get(SQLiteHelper.JUMPS_SPEED));
			hashMap.put("target_jumps_num", row.get(SQLiteHelper.TARGET_JUMPS_NUM));
			hashMap.put("sports_date", row.get(SQLiteHelper.SPORTS_DATE));
			hashMap.put("scale", "100");
			// One request per row, each with a callback that holds that row's id, so a success
			// deletes exactly the row that was uploaded.
			new HttpPostAsyn(UPLOAD_URL, hashMap, new LinshiUploadCallBack(row.get(SQLiteHelper.ID)), null).execute();
		}
	}

	private class LinshiUploadCallBack implements HttpPostAsyn.HttpCallBack {
		private String keyId;

		LinshiUploadCallBack(String keyId) {
			this.keyId = keyId;
		}

		@Override
		public void callBack(String result) {
			Log.d(TAG, "linshi upload key_id=" + keyId + ", result=" + result);
			// An empty or null result counts as a failure and keeps the row.
			if (TextUtils.isEmpty(result)) {
				return;
			}
			try {
				// Only respCode "0" deletes the row; any other code, or JSON without respCode
				// (getString then throws JSONException), keeps it for the next start.
				if ("0".equals(new JSONObject(result).getString("respCode"))) {
					deleteLinshiRow(keyId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 删除临时表中的一条记录（deleteLinshiData 会删除该用户的全部记录，包括未上传成功的） */
	private void deleteLinshiRow(String keyId) {
		SQLiteDatabase sql = openOrCreateDatabase(SQLiteHelper.USERS_DATABASE, MODE_PRIVATE, null);
		sql.execSQL(SQLiteHelper.CREATE_LINSHI_TABLE);
		// The row's ID is bound as a parameter, so only the uploaded row is removed.
		sql.delete(SQLiteHelper.LINSHI_TABLE, SQLiteHelper.ID + "=?", new String[] { keyId });
		sql.close();
	}
}
