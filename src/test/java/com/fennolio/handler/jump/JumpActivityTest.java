/*
 * Drives the jumping screen end to end under Robolectric. A JumpRope is connected through a real
 * BLEService, a user is added to the in-process server store and signed in locally. Each test then
 * opens JumpActivity in one mode, taps start, feeds jumps from the rope and moves the main
 * looper's clock until the result fragment appears. The checks compare the screen's figures with
 * the record the server stored, the local SQLite tables, the latest toast and whether the rope
 * still counts. connect, signIn, idleFor and waitFor are static so JumpCompetitionTest reuses
 * them, and setUp runs connect before any screen opens so the choreographer is already paused.
 */
package com.fennolio.handler.jump;

import static com.fennolio.handler.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.TestSupport;
import com.fennolio.handler.activity.JumpActivity;
import com.fennolio.handler.activity.JumpTypeIntroductionActivity;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.fragment.JumpFinishFragment;
import com.fennolio.handler.service.BLEService;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.stub.JumpRope;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.view.CustomShareBoard;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class JumpActivityTest {

	private Application app;
	private ServiceController<BLEService> service;
	private JumpRope rope;
	/**
	 * Server-side id of the user added in setUp. lastRecord filters the stored sports by it, while
	 * the failed-upload tests sign in this id plus a large offset, meant to match no stored user.
	 */
	private int uid;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		rope = new JumpRope();
		service = connect(app, rope);
		// The account is "1" followed by ten zero-padded digits of nanoTime mod 10^10, which keeps
		// accounts in a shared store from colliding in practice. For example, nanoTime
		// 123456789012345 leaves 6789012345 and gives "16789012345".
		Store.User u = server().store.addUser("1" + String.format("%010d", System.nanoTime() % 10000000000L), "pw", "Jumper");
		uid = u.id;
		// Stores the sign-in only on the device, so the jump screen uploads under this uid without
		// a login round trip.
		signIn(uid);
	}

	/** Pauses the endless animations, binds a real BLEService for the app and connects the rope through it. */
	static ServiceController<BLEService> connect(Application app, JumpRope rope) {
		// the jumping screen animates without end: frames only as the clock is moved, and few of them
		ShadowChoreographer.setPaused(true);
		// With the choreographer paused, a frame comes only every 500 ms of moved clock, so a long
		// idleFor runs few animation frames.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(500));
		// The adapter must report enabled before connectDevice is called; the assertion below
		// depends on the connection succeeding.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ServiceController<BLEService> service = Robolectric.buildService(BLEService.class).create();
		// Hands this service's own binder to any bindService the app makes for BLEService, so the
		// activities talk to the same instance the rope is connected through.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
				service.get().onBind(null));
		service.get().connectDevice(app, rope.getDevice());
		// Runs the callbacks the connection posted to the main looper before isConnected is
		// checked.
		idle();
		assertTrue(rope.isConnected());
		return service;
	}

	/**
	 * Writes the two local records a signed-in state is kept in: the "uid" preference and the
	 * saved User, with a fixed name, avatar path, weight and jump target.
	 */
	static void signIn(int uid) {
		Application app = RuntimeEnvironment.getApplication();
		User user = new User();
		user.setUid(uid);
		user.setName("Jumper");
		user.setIcon_path("/upload/head/" + uid + ".png");
		user.setWeight(60);
		user.setTarget_jumps(600);
		PreferencesUtils.putInt(app, "uid", uid);
		AppUtils.saveLoginUser(app, user);
	}

	@After
	public void tearDown() {
		// Each test binds its own service in setUp, so the one from this test is destroyed here.
		service.destroy();
	}

	static void idle() {
		// Runs only the tasks already due; the clock does not move, so timers and countdowns stay
		// where they are.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves the clock in small steps, so that the screen's timers, the rope's packets and the
	 * frames (which only come as the clock moves: the choreographer is paused) run in turn.
	 */
	static void idleFor(int seconds) {
		// Ten steps of 100 ms per second, so idleFor(5) takes 50 steps. Small steps let the
		// screen's timers, the rope's packets and the frames interleave as they would in real
		// time, instead of all firing in one jump.
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Like TestSupport.waitFor, but lets frames run while the app's reply is awaited. */
	static void waitFor(BooleanSupplier condition) {
		// Each poll first moves the clock 100 ms, so the screen's timers and frames keep running
		// while the server's reply is awaited.
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/**
	 * Controller of the screen last opened by open(); tests use it to save state or to destroy the
	 * activity early.
	 */
	private ActivityController<JumpActivity> controller;

	private JumpActivity open(String mode) {
		Intent intent = new Intent(app, JumpActivity.class);
		intent.putExtra("jump_mode", mode);
		// setup() takes the activity through create, start and resume; the following second of
		// clock lets its first timers and the connection status settle.
		controller = Robolectric.buildActivity(JumpActivity.class, intent).setup();
		idleFor(1);
		return controller.get();
	}

	/** Taps start and lets the 3-2-1 countdown run until the rope counts. */
	private void start(JumpActivity activity) {
		activity.findViewById(R.id.start_jump).performClick();
		// Five seconds of clock covers the 3-2-1 countdown; the assertion proves the screen told
		// the rope to start counting.
		idleFor(5);
		assertTrue(rope.isCounting());
	}

	private static String text(JumpActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitForResultScreen(JumpActivity activity) {
		waitFor(() -> activity.getSupportFragmentManager()
				.findFragmentById(R.id.jump_fragment_container) instanceof JumpFinishFragment);
		idle();
	}

	/**
	 * Scans the whole store and keeps overwriting on each match, so it returns the last record
	 * added for this uid, or null if there is none.
	 */
	private Store.Sport lastRecord() {
		Store.Sport last = null;
		for (Store.Sport s : server().store.sports) {
			if (s.uid == uid) {
				last = s;
			}
		}
		return last;
	}

	@Test
	public void freeJumpEndsInResultScreenAndUploads() {
		JumpActivity activity = open("mode_free_jump");
		start(activity);
		// jump(count, seconds) has the rope report jumps over that many seconds, as the helper
		// jumpThirtyAndStop describes for jump(30, 15).
		rope.jump(20, 10);
		idleFor(1);
		rope.jump(16, 8);
		idleFor(1);
		// The two bursts add up on the screen: 20 + 16 = 36.
		assertEquals("36", text(activity, R.id.counts));
		assertEquals(activity.getString(R.string.bt_device_connected), text(activity, R.id.bluetooth_describe));
		idleFor(18);
		activity.findViewById(R.id.stop).performClick();
		waitForResultScreen(activity);
		assertFalse(rope.isCounting());
		assertEquals("36", text(activity, R.id.counts));
		// the screen's clock ran from the end of the countdown until the stop
		assertTrue(text(activity, R.id.time).matches("00:[12]\\d"));
		assertTrue(text(activity, R.id.cals).startsWith("3"));
		// The success toast shows the upload was answered. The record checked next must hold the
		// 36 jumps, 18 s and jump type 0 of this free jump.
		assertEquals(app.getString(R.string.upload_successful), ShadowToast.getTextOfLatestToast());
		Store.Sport s = lastRecord();
		assertEquals(36, s.jumps_num);
		assertEquals(18, s.jumps_time);
		assertEquals(0, s.jump_type);
		// The local daily total is polled rather than read once, since it is checked only after
		// the toast and may be written later.
		waitFor(() -> SQLiteHelper.getTodayData(app, String.valueOf(uid))[0] == 36);
		// turned sideways: the rebuilt result screen shows the same results
		Bundle saved = new Bundle();
		// Saving state and then destroying, followed by a new build of the same intent with that
		// bundle, is how the test stands in for turning the device sideways.
		controller.saveInstanceState(saved).pause().stop().destroy();
		activity = Robolectric.buildActivity(JumpActivity.class, activity.getIntent()).setup(saved).get();
		idle();
		assertEquals("36", text(activity, R.id.counts));
		assertTrue(text(activity, R.id.time).matches("00:[12]\\d"));

		// the paused choreographer leaves the new screen unmeasured: lay it out as a frame would
		View decor = activity.getWindow().getDecorView();
		// Exact 320 by 470 specs give every view a size, so the share action has a laid-out screen
		// to draw from.
		decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 320, 470);
		// the avatar for the shared picture is fetched off the main thread
		final JumpActivity result = activity;
		// requestsFromMainThread collects the URIs requested on the main thread while the block
		// runs; an empty list means the share picture's avatar was loaded elsewhere.
		assertEquals(new ArrayList<URI>(), TestSupport.requestsFromMainThread(() -> {
			result.findViewById(R.id.share).performClick();
			waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof CustomShareBoard);
		}));
	}

	@Test
	public void limitTimeStopsAtItsLimit() {
		JumpActivity activity = open("mode_limit_time_jump");
		// Before start, the time-limit mode shows its full minute.
		assertEquals("01:00", text(activity, R.id.time));
		start(activity);
		rope.jump(50, 30);
		idleFor(20);
		// After 20 s the run is still going; the next 45 s carry it past the one-minute limit,
		// where the screen is expected to stop the rope on its own.
		assertTrue(rope.isCounting());
		idleFor(45);
		waitForResultScreen(activity);
		assertFalse(rope.isCounting());
		assertEquals("50", text(activity, R.id.counts));
		assertEquals("01:00", text(activity, R.id.time));
		// Jump type 2 is the value a time-limited run is stored with, beside 0 for a free jump and
		// 1 for training.
		assertEquals(2, lastRecord().jump_type);
	}

	/** A free jump of 30 jumps in 15 s, stopped by the user. */
	private JumpActivity jumpThirtyAndStop() {
		JumpActivity activity = open("mode_free_jump");
		start(activity);
		rope.jump(30, 15);
		idleFor(1);
		activity.findViewById(R.id.stop).performClick();
		return activity;
	}

	@Test
	public void failedUploadIsKeptInLinshiTable() {
		// Signing in an id the store does not know makes the upload fail, so the record is
		// expected in the local temporary table instead.
		int unknown = uid + 500000;
		signIn(unknown);
		JumpActivity activity = jumpThirtyAndStop();
		waitForResultScreen(activity);
		assertEquals(app.getString(R.string.upload_fail_save_local), ShadowToast.getTextOfLatestToast());
		assertNull(lastRecord());
		// Exactly one row is kept, and it holds the 30 jumps of jumpThirtyAndStop.
		List<Map<String, String>> kept = SQLiteHelper.getLinshiJumpData(app, String.valueOf(unknown));
		assertEquals(1, kept.size());
		assertEquals("30", kept.get(0).get(SQLiteHelper.JUMPS_NUM));
	}

	@Test
	public void failedUploadAfterLeavingIsKept() {
		int unknown = uid + 600000;
		signIn(unknown);
		JumpActivity activity = jumpThirtyAndStop();
		// back before the server answers
		controller.pause().stop().destroy();
		// Polls until the kept-data query returns a list, then moves the clock one more second so
		// the row is written before it is read.
		waitFor(() -> SQLiteHelper.getLinshiJumpData(app, String.valueOf(unknown)) != null);
		idleFor(1);
		assertEquals("30", SQLiteHelper.getLinshiJumpData(app, String.valueOf(unknown)).get(0).get(SQLiteHelper.JUMPS_NUM));
	}

	@Test
	public void pageInsteadOfAnswerIsKeptInLinshiTable() throws Exception {
		// a gateway in front of the server answers with its own error page
		TestSupport.throughErrorPageGateway(() -> waitForResultScreen(jumpThirtyAndStop()));
		List<Map<String, String>> kept = SQLiteHelper.getLinshiJumpData(app, String.valueOf(uid));
		assertEquals("30", kept.get(0).get(SQLiteHelper.JUMPS_NUM));
	}

	@Test
	public void trainingAddsUpItsGroups() {
		// With two groups of the 300 shown as the goal, a full training adds up to 600 jumps.
		PreferencesUtils.putInt(app, "groupNum", 2);
		JumpActivity activity = open("mode_jump_training");
		assertEquals("300" + activity.getString(R.string.amount_unit), text(activity, R.id.tv_goal));
		start(activity);
		// The rope sends 310, but the group ends at its goal: the count stays at 300, the rope
		// stops, and the stop button turns into "Next group".
		rope.jump(310, 60);
		idleFor(1);
		assertFalse(rope.isCounting());
		assertEquals("300", text(activity, R.id.counts));
		assertEquals("Next group", text(activity, R.id.stop));
		activity.findViewById(R.id.stop).performClick();
		// Tapping "Next group" restarts the rope for the second group; its 300 jumps end the
		// training and bring up the result screen.
		idleFor(1);
		assertTrue(rope.isCounting());
		rope.jump(300, 60);
		waitForResultScreen(activity);
		Store.Sport s = lastRecord();
		assertEquals(600, s.jumps_num);
		assertEquals(1, s.jump_type);
	}

	@Test
	public void strongHeartGradesTheRunAndEndsAtABreak() {
		JumpActivity activity = open("mode_strong_heart");
		start(activity);
		rope.jump(100, 50);
		idleFor(1);
		activity.findViewById(R.id.stop).performClick();
		waitForResultScreen(activity);
		// A 100-jump run stopped by the user gets this grade text on the result screen.
		assertEquals("技术标准一级", text(activity, R.id.text));
		assertEquals("100", text(activity, R.id.counts));

		// below 800 jumps any pause ends the test at once: here the rope reports the same count
		// three times before the jumper goes on (a count reported twice is no pause)
		JumpActivity second = open("mode_strong_heart");
		start(second);
		rope.jump(30, 15);
		rope.jump(0, 1);
		rope.jump(10, 5);
		rope.jump(0, 1);
		rope.jump(0, 1);
		idleFor(1);
		// The rope is still counting here, so it is the further jumps that bring the result screen
		// with the failing grade.
		assertTrue(rope.isCounting());
		rope.jump(10, 5);
		waitForResultScreen(second);
		assertEquals("未达标", text(second, R.id.text));
	}

	/** Jumps the given count in 50 s of a one-minute exam and waits for its result. */
	private JumpActivity examOf(Intent intent, int jumps) {
		JumpActivity activity = Robolectric.buildActivity(JumpActivity.class, intent).setup().get();
		idleFor(1);
		start(activity);
		rope.jump(jumps, 50);
		idleFor(65);
		waitForResultScreen(activity);
		return activity;
	}

	@Test
	public void examIsScoredForGenderAndGrade() {
		Intent intent = new Intent(app, JumpActivity.class);
		intent.putExtra("jump_mode", "mode_jump_exam");
		intent.putExtra("gender", app.getString(R.string.gender_male));
		intent.putExtra("grade", app.getString(R.string.grade_1));
		JumpActivity activity = examOf(intent, 90);
		assertEquals(JumpExamination.GOOD, text(activity, R.id.examination_text));
		// A first-grade boy with 90 jumps is rated GOOD, and his per-minute count shows the same
		// 90.
		assertEquals("90", text(activity, R.id.jump_counts_perMin));

		// a fifth-grade boy is rated on the fifth-grade lines, as his score row is
		intent.putExtra("grade", app.getString(R.string.grade_5));
		JumpActivity fifth = examOf(intent, 50);
		assertEquals(JumpExamination.FAIL, text(fifth, R.id.examination_text));
		assertEquals("40", text(fifth, R.id.examination_counts));
	}

	@Test
	public void trainTabStartsModesAndTheirIntroduction() {
		// Opens the home screen, switches to the train tab and taps the time-limit item; the
		// started intent must target JumpActivity with that mode.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		main.findViewById(R.id.main_tab_train).performClick();
		idleFor(1);
		main.findViewById(R.id.item_limit_time_jump).performClick();
		Intent jump = shadowOf(main).getNextStartedActivity();
		assertEquals(JumpActivity.class.getName(), jump.getComponent().getClassName());
		assertEquals("mode_limit_time_jump", jump.getStringExtra("jump_mode"));
		main.findViewById(R.id.train_message).performClick();
		Intent intro = shadowOf(main).getNextStartedActivity();
		assertEquals(JumpTypeIntroductionActivity.class.getName(), intro.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(JumpTypeIntroductionActivity.class, intro).setup().get()
				.findViewById(R.id.scroll_view).isShown());

		// back from the introduction, the device screen's mode switch starts the last mode once
		home.pause().resume();
		main.sendBroadcast(new Intent("com.egergen.jump_mode").putExtra("TAB_NAME", "TAB_TRAIN"));
		idleFor(1);
		assertEquals("mode_limit_time_jump", shadowOf(main).getNextStartedActivity().getStringExtra("jump_mode"));
		// A second started activity would mean the broadcast started the mode twice; null proves
		// it started once.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
