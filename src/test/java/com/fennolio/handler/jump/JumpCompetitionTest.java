/*
 * Plays a two-player competition through its screens. A setup dialog takes the name, time and
 * player count. Each player's row is selected and its run is played in a real JumpActivity fed by
 * the JumpRope, and the jump screen's result code and intent are passed back to the competition
 * screen through receiveResult, since the two activities are built separately. The test then
 * checks the ranking, that a recycled row view edits the row it now shows, that leaving saves the
 * competition, and that the record list reopens it with both players.
 */
package com.fennolio.handler.jump;

import static com.fennolio.handler.jump.JumpActivityTest.idleFor;
import static com.fennolio.handler.jump.JumpActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.CompetitionRecordActivity;
import com.fennolio.handler.activity.JumpActivity;
import com.fennolio.handler.activity.JumpCompetitionActivity;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.bean.JumpCompetitionItem;
import com.fennolio.handler.service.BLEService;
import com.fennolio.handler.stub.JumpRope;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JumpCompetitionTest {

	private Application app;
	private ServiceController<BLEService> service;
	private JumpRope rope;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		rope = new JumpRope();
		service = JumpActivityTest.connect(app, rope);
		JumpActivityTest.signIn(1);
		// the competition is opened from MainActivity, which records these
		MainActivity.sdkVersion = Build.VERSION.SDK_INT;
		MainActivity.mIsDeviceConnnected = BLEService.isConnected;
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity activity, int id) {
		ListView list = activity.findViewById(id);
		// Measuring and laying the list out at 480 by 800 gives it a size, so its rows exist
		// before items are clicked or read.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** Selects the player's row, starts the run and lets the rope count it. */
	private void run(JumpCompetitionActivity cpt, int row, int jumps) {
		ListView players = list(cpt, R.id.competition_list);
		// getView with no view to reuse builds a fresh row for the click, and passes the row index
		// as both position and id.
		players.performItemClick(players.getAdapter().getView(row, null, players), row, row);
		cpt.findViewById(R.id.my_start_button).performClick();
		// The competition screen starts JumpActivity for a result, so the next such intent is the
		// run to play.
		ShadowActivity.IntentForResult started = shadowOf(cpt).getNextStartedActivityForResult();
		assertEquals(JumpActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<JumpActivity> jump = Robolectric.buildActivity(JumpActivity.class, started.intent).setup();
		idleFor(1);
		jump.get().findViewById(R.id.start_jump).performClick();
		idleFor(5);
		rope.jump(jumps, 10);
		// The 10 s of jumping and 25 s more go past the competition's time of 20 entered in the
		// setup dialog, so the jump screen is expected to finish itself.
		idleFor(25);
		assertTrue(jump.get().isFinishing());
		// Hands the jump screen's result back to the competition screen by hand, with the intent
		// it was started with.
		shadowOf(cpt).receiveResult(started.intent, shadowOf(jump.get()).getResultCode(),
				shadowOf(jump.get()).getResultIntent());
		jump.pause().stop().destroy();
	}

	@Test
	public void twoPlayersAreRankedSavedAndListed() {
		JumpCompetitionActivity cpt = Robolectric.buildActivity(JumpCompetitionActivity.class).setup().get();
		AlertDialog setup = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) setup.findViewById(R.id.competition_name_et)).setText("Cup");
		((EditText) setup.findViewById(R.id.competition_time_et)).setText("20");
		((EditText) setup.findViewById(R.id.competition_player_num)).setText("2");
		setup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(1);
		assertEquals("Cup", ((TextView) cpt.findViewById(R.id.competition_name_text_view)).getText().toString());

		run(cpt, 0, 30);
		run(cpt, 1, 45);
		ListView players = list(cpt, R.id.competition_list);
		JumpCompetitionItem first = (JumpCompetitionItem) players.getAdapter().getItem(0);
		// The second player's 45 jumps rank first, and the row keeps that player's number, 2; the
		// first player's 30 jumps follow in row 1.
		assertEquals(45, first.getJumps());
		assertEquals(2, first.getNum());
		assertEquals(30, ((JumpCompetitionItem) players.getAdapter().getItem(1)).getJumps());
		// the list hands the first row's view, scrolled away, to the selected second row: its edit
		// button edits that row
		players.performItemClick(players.getAdapter().getView(1, null, players), 1, 1);
		// The view built for row 0 is passed as the view to reuse for row 1, the way a scrolling
		// list recycles rows.
		View recycled = players.getAdapter().getView(1, players.getAdapter().getView(0, null, players), players);
		recycled.findViewById(R.id.item_edit_name_button).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		// The edit dialog must show the default name of player number 1, who now holds row 1, not
		// the name of the row the view was built for.
		assertEquals("选手1", ((EditText) edit.findViewById(R.id.competition_name_edittext)).getText().toString());
		edit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		cpt.onBackPressed();
		// Back asks for confirmation; the positive button confirms and the screen saves and
		// finishes, which waitFor polls for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(cpt::isFinishing);

		CompetitionRecordActivity records = Robolectric.buildActivity(CompetitionRecordActivity.class).setup().get();
		ListView saved = list(records, R.id.competition_record_list);
		// One saved competition is listed, under the name typed in the setup dialog.
		assertEquals(1, saved.getAdapter().getCount());
		assertEquals("Cup", ((TextView) saved.getAdapter().getView(0, null, saved)
				.findViewById(android.R.id.text1)).getText().toString());
		saved.performItemClick(saved.getAdapter().getView(0, null, saved), 0, 0);
		Intent reopen = shadowOf(records).getNextStartedActivity();
		JumpCompetitionActivity again = Robolectric.buildActivity(JumpCompetitionActivity.class, reopen).setup().get();
		ListView reloaded = list(again, R.id.competition_list);
		// The reopened competition loads its players after setup, so the row count is polled
		// before the first row's 45 jumps are checked.
		waitFor(() -> reloaded.getAdapter().getCount() == 2);
		assertEquals(45, ((JumpCompetitionItem) reloaded.getAdapter().getItem(0)).getJumps());
	}
}
