/*
 * Robolectric tests of how ConnectDevicesActivity handles jumps the stub rope holds when it is
 * reconnected from the saved history. Each test saves a login for a uid, loads the rope, taps the
 * history row, and answers the dialog that asks whether to save the jumps. It then checks the
 * commands the rope received, its stored count, the toast, the server's sports store and the
 * SQLite today and linshi tables. The cases are: an upload the server accepts, one it refuses, one
 * that gets no answer, the user declining, and a rate the app rejects.
 */
package com.fennolio.handler.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.fennolio.handler.TestSupport;
import com.fennolio.handler.activity.ConnectDevicesActivity;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.stub.JumpRope;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.PreferencesUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Jumps the rope stored while no phone was connected: sent 18 on connect, asked, saved, cleared with 20. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest extends DeviceTestBase {

	/** Logged in as LoginActivity leaves it: "uid" and the login user. */
	private void logIn(int uid) {
		// Weight 60 and a target of 1000 fill the rest of the user that AppUtils saves for the app
		// to read.
		User user = new User();
		user.setUid(uid);
		user.setWeight(60);
		user.setTarget_jumps(1000);
		PreferencesUtils.putInt(app, "uid", uid);
		AppUtils.saveLoginUser(app, user);
	}

	private AlertDialog connectWithStoredJumps(int jumps, int seconds) {
		// The jumps are stored on the rope before the connect, so they are already there when the
		// phone links and sends 18.
		rope.jump(jumps, seconds);
		saveHistory(JumpRope.ADDRESS, "Kitchen rope");
		ConnectDevicesActivity activity = openDevices("TAB_ME");
		tapHistory(activity, 0);
		idle();
		// By the time the question dialog shows, 18 is the only command the rope has received.
		assertEquals(Arrays.asList(18), rope.getCommands());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		// android.R.id.message is the standard text view of an AlertDialog's message.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void savedOfflineJumpsReachServerAndClearRope() {
		Store store = TestSupport.server().store;
		// The account name is "1" plus the first ten digits of System.nanoTime, an 11-character
		// string that varies from run to run.
		Store.User account = store.addUser("1" + String.valueOf(System.nanoTime()).substring(0, 10), "secret", "Ann");
		logIn(account.id);

		AlertDialog ask = connectWithStoredJumps(120, 90);
		assertEquals("Jumps: 120 times, time: 90 s\nSave this data?", message(ask));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The upload runs off the main thread, so this waits until the rope has handled the clear
		// and holds nothing.
		TestSupport.waitFor(() -> rope.getStoredCount() == 0);

		assertEquals(Arrays.asList(18, 20), rope.getCommands());
		assertEquals("Uploaded", ShadowToast.getTextOfLatestToast());
		Store.Sport sport = null;
		// The store is locked while its sports are read, and the loop keeps the last sport
		// recorded for this uid.
		synchronized (store) {
			for (Store.Sport s : store.sports) {
				if (s.uid == account.id) {
					sport = s;
				}
			}
		}
		assertEquals(120, sport.jumps_num);
		assertEquals(90, sport.jumps_time);
		// The speed is jumps per minute: 120 jumps * 60 / 90 s = 80.
		assertEquals(80, sport.jumps_speed);
		// Index 0 of today's data holds the jumps and index 1 the seconds, both now counting the
		// uploaded session.
		int[] today = SQLiteHelper.getTodayData(app, String.valueOf(account.id));
		assertEquals(120, today[0]);
		assertEquals(90, today[1]);
		// No linshi row means that nothing was left pending for a later upload.
		assertNull(SQLiteHelper.getLinshiJumpData(app, String.valueOf(account.id)));
	}

	@Test
	public void refusedUploadLandsInLinshiTableAndClearsRope() {
		// The test server is started, so the upload gets a real answer.
		TestSupport.server();
		// a uid the server does not know: it answers respCode 1
		logIn(987654321);

		AlertDialog ask = connectWithStoredJumps(60, 30);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> SQLiteHelper.getLinshiJumpData(app, "987654321") != null);

		List<Map<String, String>> pending = SQLiteHelper.getLinshiJumpData(app, "987654321");
		assertEquals(1, pending.size());
		assertEquals("60", pending.get(0).get(SQLiteHelper.JUMPS_NUM));
		assertEquals("30", pending.get(0).get(SQLiteHelper.JUMPS_TIME));
		assertEquals("Upload failed, data saved on the phone", ShadowToast.getTextOfLatestToast());
		// kept on the phone, so the rope drops it and the next sync does not offer it again
		TestSupport.waitFor(() -> rope.getStoredCount() == 0);
		assertEquals(Arrays.asList(18, 20), rope.getCommands());
	}

	@Test
	public void unansweredUploadLandsInLinshiTableAndClearsRope() {
		logIn(987654324);
		// nothing listens there: the upload gets no answer
		TestSupport.throughProxyPort(1, () -> {
			AlertDialog ask = connectWithStoredJumps(60, 30);
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The wait is inside the block, so the fallback to the linshi table happens while
			// requests still go to port 1.
			TestSupport.waitFor(() -> SQLiteHelper.getLinshiJumpData(app, "987654324") != null);
		});
		TestSupport.waitFor(() -> rope.getStoredCount() == 0);
		assertEquals(Arrays.asList(18, 20), rope.getCommands());
	}

	@Test
	public void declinedOfflineJumpsAreDroppedFromRope() {
		logIn(987654322);
		AlertDialog ask = connectWithStoredJumps(60, 30);
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining needs no network, so running the main looper is enough.
		idle();
		assertEquals(Arrays.asList(18, 20), rope.getCommands());
		assertEquals(0, rope.getStoredCount());
		// Declined jumps are not added to today's total.
		assertEquals(0, SQLiteHelper.getTodayData(app, "987654322")[0]);
	}

	@Test
	public void implausibleRateIsNeitherUploadedNorCleared() {
		logIn(987654323);
		// 500 jumps in 60 s is over the 400 per minute the app accepts
		AlertDialog ask = connectWithStoredJumps(500, 60);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(app.getString(com.fennolio.android.ijumpapp.R.string.abnormal_offline_data), ShadowToast.getTextOfLatestToast());
		// No clear command follows: the rope keeps all 500 jumps and nothing goes to the linshi
		// table.
		assertEquals(Arrays.asList(18), rope.getCommands());
		assertEquals(500, rope.getStoredCount());
		assertNull(SQLiteHelper.getLinshiJumpData(app, "987654323"));
	}
}
