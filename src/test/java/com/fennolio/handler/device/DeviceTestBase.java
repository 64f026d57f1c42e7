package com.fennolio.handler.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.ConnectDevicesActivity;
import com.fennolio.handler.bean.Record;
import com.fennolio.handler.service.BLEService;
import com.fennolio.handler.stub.JumpRope;
import com.fennolio.handler.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * A phone with Bluetooth LE switched on, the app's BLEService bound the way Android binds it, and
 * one rope in range.
 */
abstract class DeviceTestBase {

	protected Application app;
	protected ServiceController<BLEService> service;
	protected JumpRope rope;

	@Before
	public void setUpPhone() {
		app = RuntimeEnvironment.getApplication();
		// Bluetooth on and LE reported as a system feature, so the app goes on to scan.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// Robolectric does not run a service on bindService: hand it the real service's binder
		service = Robolectric.buildService(BLEService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
				service.get().onBind(null));
		rope = new JumpRope();
	}

	@After
	public void tearDownPhone() {
		// Destroys the service so its state does not carry over into the next test.
		service.destroy();
	}

	protected static void idle() {
		// Runs only tasks already due and does not move the clock; timed steps use idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the device screen as MeFragment (TAB_ME) or a jump button (its tab) starts it. */
	protected ConnectDevicesActivity openDevices(String tabName) {
		Intent intent = new Intent(app, ConnectDevicesActivity.class);
		intent.putExtra("TAB_NAME", tabName);
		ConnectDevicesActivity activity = Robolectric.buildActivity(ConnectDevicesActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** A device history as DeviceStatusFragment saves it. */
	protected void saveHistory(String... addressAndNickNames) {
		List<Record> records = new ArrayList<Record>();
		// Arguments come in address and nickname pairs; an odd count throws at i + 1.
		for (int i = 0; i < addressAndNickNames.length; i += 2) {
			Record record = new Record();
			record.setAddress(addressAndNickNames[i]);
			record.setName(JumpRope.NAME);
			record.setNickName(addressAndNickNames[i + 1]);
			// Every record gets the same fixed date.
			record.setDate("2024-05-01");
			records.add(record);
		}
		AppUtils.saveRecords(app, records);
	}

	/** Taps a device of the history list on the status screen. */
	protected static void tapHistory(ConnectDevicesActivity activity, int position) {
		ListView list = activity.findViewById(R.id.lv_connnect_record);
		// The position is also the clicked position in the listener; the row id is passed as 0.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idle();
	}
}
