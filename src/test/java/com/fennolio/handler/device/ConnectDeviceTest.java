/*
 * Robolectric tests of ConnectDevicesActivity on the phone DeviceTestBase sets up, with Bluetooth
 * LE on, BLEService bound and one stub JumpRope in range. They drive scanning, picking and
 * confirming a found rope, the connected status panel, disconnecting, reconnecting from the saved
 * history, a dropped link, renaming and removing history rows, rebuilt screens, and the cap on the
 * history. The TAB_NAME extra decides what a connect does. Opened with TAB_ME the screen stays
 * open, while a jump-button tab makes it broadcast one "com.egergen.jump_mode" intent carrying
 * that tab and finish. The private helpers at the end open the edit menu of a history row, read a
 * row's name, and run the advertise, pick and confirm sequence.
 */
package com.fennolio.handler.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.ConnectDevicesActivity;
import com.fennolio.handler.activity.HelpConnectDeviceActivity;
import com.fennolio.handler.bean.Record;
import com.fennolio.handler.stub.JumpRope;
import com.fennolio.handler.utils.AppUtils;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectDeviceTest extends DeviceTestBase {

	@Test
	public void scanConnectStatusAndDisconnectFromMe() {
		ConnectDevicesActivity activity = openDevices("TAB_ME");
		activity.findViewById(R.id.connect_device_help).performClick();
		// The help link launches HelpConnectDeviceActivity, read here from the intent Robolectric
		// recorded.
		assertEquals(HelpConnectDeviceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The connect button starts the scan, and idle() lets the scan page come up before the
		// rope advertises.
		activity.findViewById(R.id.btn_connect_action).performClick();
		idle();
		rope.advertise();
		// Advancing the main looper clock 3 s lets the scan's timed work run, so the tips line
		// reports what was found.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TextView tips = activity.findViewById(R.id.tips);
		assertEquals("Found 1 device(s)", tips.getText().toString());
		ListView found = activity.findViewById(R.id.listView_device_list);
		// Rows come from the adapter's getView, so the tap works without a laid-out list, and the
		// tap raises the confirm dialog clicked next.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertTrue(rope.isConnected());
		assertEquals("Device connected", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_cur_device_info).getVisibility());
		assertEquals(JumpRope.NAME, ((TextView) activity.findViewById(R.id.tv_device_name)).getText().toString());
		// Another 2 s on the clock brings a battery reading and moves the connection timer to the
		// "00:02" asserted below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// battery raw 85 of 40..100
		assertEquals("75%", ((TextView) activity.findViewById(R.id.tv_electry)).getText().toString());
		assertEquals("00:02", ((TextView) activity.findViewById(R.id.tv_connect_time)).getText().toString());
		// A first connect to a new address writes one record to the saved history.
		List<Record> history = AppUtils.readRecords(app);
		assertEquals(1, history.size());
		assertEquals(JumpRope.ADDRESS, history.get(0).getAddress());
		// opened from Me: the screen stays
		assertFalse(activity.isFinishing());

		ToggleButton toggle = activity.findViewById(R.id.tb_device_status);
		// With the rope connected, the status toggle disconnects it and the status panel gives way
		// to the connect button again.
		toggle.performClick();
		idle();
		assertFalse(rope.isConnected());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_cur_device_info).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_connect_action).getVisibility());

		// reconnecting from the history keeps the screen opened from Me
		tapHistory(activity, 0);
		idle();
		assertTrue(rope.isConnected());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void scanWithoutRopeOffersSearchAgain() {
		ConnectDevicesActivity activity = openDevices("TAB_ME");
		activity.findViewById(R.id.btn_connect_action).performClick();
		idle();
		// No rope advertises here, so after the 3 s the tips line offers a new search and the
		// action button shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(activity.getString(R.string.search_again),
				((TextView) activity.findViewById(R.id.tips)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.action).getVisibility());
	}

	@Test
	public void jumpButtonReconnectsFromHistoryThenSwitchesModeAndCloses() {
		// Saved history holding only the stub rope's address, so tapping row 0 reconnects to it
		// without a scan.
		saveHistory(JumpRope.ADDRESS, "Kitchen rope");
		ConnectDevicesActivity activity = openDevices("TAB_TRAIN");
		tapHistory(activity, 0);
		idle();

		assertTrue(rope.isConnected());
		// TAB_NAME in the broadcast is the tab the screen was opened with.
		assertEquals("TAB_TRAIN", modeSwitch().getStringExtra("TAB_NAME"));
		assertTrue(activity.isFinishing());
		// a known device adds no second record
		assertEquals(1, AppUtils.readRecords(app).size());
	}

	@Test
	public void jumpButtonScanConnectSwitchesModeAndCloses() {
		ConnectDevicesActivity activity = openDevices("TAB_HOME");
		activity.findViewById(R.id.btn_connect_action).performClick();
		idle();
		connectToFoundRope(activity);

		assertTrue(rope.isConnected());
		assertEquals("TAB_HOME", modeSwitch().getStringExtra("TAB_NAME"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void droppedLinkShowsDisconnected() {
		saveHistory(JumpRope.ADDRESS, "Kitchen rope");
		ConnectDevicesActivity activity = openDevices("TAB_ME");
		tapHistory(activity, 0);
		idle();
		assertTrue(((ToggleButton) activity.findViewById(R.id.tb_device_status)).isChecked());

		// The stub ends the link from the rope's side, and the panel hides and the toggle unchecks
		// without any user action.
		rope.dropConnection();
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.layout_cur_device_info).getVisibility());
		assertFalse(((ToggleButton) activity.findViewById(R.id.tb_device_status)).isChecked());
	}

	@Test
	public void historyRenameAndRemove() {
		// Two records: row 0 has another address and row 1 is the stub rope.
		saveHistory("A4:C1:38:0E:17:02", "Old rope", JumpRope.ADDRESS, "Kitchen rope");
		ConnectDevicesActivity activity = openDevices("TAB_ME");

		editRow(activity, 1);
		// Menu item 0 opens a dialog whose text field holds the current nickname, and confirming
		// writes the new one to both the saved record and the row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		EditText name = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.competition_name_edittext);
		assertEquals("Kitchen rope", name.getText().toString());
		name.setText("Gym rope");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Gym rope", AppUtils.readRecords(app).get(1).getNickName());
		assertEquals("Gym rope", rowName(activity, 1));

		editRow(activity, 0);
		// Menu item 1 followed by confirm deletes row 0, which leaves the stub rope as the only
		// record.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		List<Record> history = AppUtils.readRecords(app);
		assertEquals(1, history.size());
		assertEquals(JumpRope.ADDRESS, history.get(0).getAddress());
		assertEquals(1, ((ListView) activity.findViewById(R.id.lv_connnect_record)).getAdapter().getCount());
	}

	@Test
	public void screensRebuiltByTheSystemStillScanAndConnect() {
		Intent intent = new Intent(app, ConnectDevicesActivity.class);
		intent.putExtra("TAB_NAME", "TAB_ME");
		// The activity is built through its controller here so that recreate() can rebuild it the
		// way a rotation does.
		ActivityController<ConnectDevicesActivity> controller = Robolectric.buildActivity(ConnectDevicesActivity.class,
				intent).setup();
		idle();
		// turned sideways on the status page, then on the scan page
		controller.recreate();
		idle();
		// The connect button moves the rebuilt status page to the scan page, and that page is
		// rebuilt next.
		controller.get().findViewById(R.id.btn_connect_action).performClick();
		idle();
		controller.recreate();
		idle();
		ConnectDevicesActivity activity = controller.get();
		// the rebuilt scan page started before the service was bound again: search once more
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The action button starts the search again on the rebuilt page, and the rope advertises
		// into that search.
		activity.findViewById(R.id.action).performClick();
		idle();
		connectToFoundRope(activity);
		assertTrue(rope.isConnected());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_cur_device_info).getVisibility());
	}

	@Test
	public void fullHistoryDropsItsOldestWhenAKnownRopeConnects() {
		// 21 records, which is one more than the 20 asserted after the connect. Row 0 is the stub
		// rope with nickname "Rope 0", and rows 1 to 20 get addresses ending 18:01 to 18:20 from
		// %02d.
		String[] history = new String[42];
		for (int i = 0; i < 21; i++) {
			history[2 * i] = i == 0 ? JumpRope.ADDRESS : String.format("A4:C1:38:0E:18:%02d", i);
			history[2 * i + 1] = "Rope " + i;
		}
		saveHistory(history);
		ConnectDevicesActivity activity = openDevices("TAB_ME");
		activity.findViewById(R.id.btn_connect_action).performClick();
		idle();
		connectToFoundRope(activity);

		assertTrue(rope.isConnected());
		ListView list = activity.findViewById(R.id.lv_connnect_record);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals(20, AppUtils.readRecords(app).size());
		// The known rope keeps its nickname and appears first in the list after the history is
		// trimmed.
		assertEquals("Rope 0", rowName(activity, 0));
	}

	/** The one mode switch the status screen broadcast. */
	private Intent modeSwitch() {
		Intent modeSwitch = null;
		// assertNull fails on a second matching broadcast and assertNotNull fails when there is
		// none, so exactly one must have been sent.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.egergen.jump_mode".equals(sent.getAction())) {
				assertNull(modeSwitch);
				modeSwitch = sent;
			}
		}
		assertNotNull(modeSwitch);
		return modeSwitch;
	}

	private static void editRow(ConnectDevicesActivity activity, int position) {
		// The edit button on the status page puts the history list into edit mode, and only then
		// is each row's edit control visible.
		activity.findViewById(R.id.device_status_edit).performClick();
		idle();
		ListView list = activity.findViewById(R.id.lv_connnect_record);
		// The row view is built fresh from the adapter, so it reflects the edit mode just switched
		// on, and clicking its edit control opens that row's menu dialog.
		View edit = list.getAdapter().getView(position, null, list).findViewById(R.id.edit_device);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		idle();
	}

	private static String rowName(ConnectDevicesActivity activity, int position) {
		ListView list = activity.findViewById(R.id.lv_connnect_record);
		// This reads the name from a fresh adapter view rather than an on-screen child, so it also
		// works before the list is laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_record_device_name))
				.getText().toString();
	}

	/** The rope advertises during the running scan; the user picks it in the list and confirms. */
	private void connectToFoundRope(ConnectDevicesActivity activity) {
		rope.advertise();
		// The same 3 s advance as a manual scan, so the found list holds the rope before row 0 is
		// tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ListView found = activity.findViewById(R.id.listView_device_list);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
