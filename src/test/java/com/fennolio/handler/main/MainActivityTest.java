/*
 * Drives the signed-in main screen from end to end under Robolectric. Each test creates a fresh
 * account in the test server's store, signs in through the real login screen and builds
 * MainActivity from the intent that login screen started. From there the tests click tabs,
 * side-menu rows and Me entries and check which screen or popup each one opens. They also seed the
 * local SQLite tables, the step sensor or app broadcasts to check what the home tab shows and what
 * reaches the server. signInToMain assigns mainController, so it must run before anything reads
 * that field.
 */
package com.fennolio.handler.main;

import static com.fennolio.handler.TestSupport.server;
import static com.fennolio.handler.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.TestSupport;
import com.fennolio.handler.activity.AboutUsActivity;
import com.fennolio.handler.activity.AccountManagerActivity;
import com.fennolio.handler.activity.BoardActivity;
import com.fennolio.handler.activity.ConnectDevicesActivity;
import com.fennolio.handler.activity.EditPersonalInfoActivity;
import com.fennolio.handler.activity.HealthBookActivity;
import com.fennolio.handler.activity.HelpActivity;
import com.fennolio.handler.activity.HelpAndFeedbackActivity;
import com.fennolio.handler.activity.JumpActivity;
import com.fennolio.handler.activity.JumpRecordActivity;
import com.fennolio.handler.activity.LoginActivity;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.activity.MessageActivity;
import com.fennolio.handler.activity.MotionrecordsActivity;
import com.fennolio.handler.activity.MovingobjectActivity;
import com.fennolio.handler.activity.SettingActivity;
import com.fennolio.handler.fragment.ActivityFragment;
import com.fennolio.handler.fragment.FindFragment;
import com.fennolio.handler.fragment.MeFragment;
import com.fennolio.handler.fragment.NewHomeFragment;
import com.fennolio.handler.fragment.TopFragment;
import com.fennolio.handler.fragment.TrainFragment;
import com.fennolio.handler.service.BLEService;
import com.fennolio.handler.service.StepCounter;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.Preferences;
import com.fennolio.handler.view.CustomShareBoard;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set in setUp from Robolectric's application; the same context is passed to SQLiteHelper, the
	 * preferences and the sensor service.
	 */
	private Application app;
	/**
	 * Account created for each test in the server store; its id, turned into a string, is the uid
	 * used for the local database rows.
	 */
	private Store.User user;
	/**
	 * Assigned by signInToMain; the recreate test uses it to rebuild the activity and to fetch the
	 * new instance.
	 */
	private ActivityController<MainActivity> mainController;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A real BLEService is created and its binder is registered for that component, so any
		// bindService call for BLEService during a test connects to this instance.
		BLEService service = Robolectric.buildService(BLEService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
				service.onBind(null));
		// The username is "1" plus nanoTime modulo 10^10, padded to ten digits, so a remainder of
		// 42 gives "10000000042" and each test gets a distinct 11-character account. The password
		// must match the one typed in signInToMain.
		user = server().store.addUser("1" + String.format("%010d", System.nanoTime() % 10000000000L), "secret1", "Owner");
		// Weight and daily targets are set on the server record before sign-in, so they are
		// already there when the app signs in as this user.
		user.weight = 60;
		user.target_jumps = 1000;
		user.target_step = 8000;
		user.target_ka = 300;
	}

	/** Signs in on the login screen and opens the main screen it starts. */
	private MainActivity signInToMain() {
		// commit stores synchronously, so the value is in place before the login screen is built.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("has_show_tutorial", "has").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account)).setText(user.username);
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		// Sign-in completes asynchronously, so the test polls until the login screen is finishing
		// before it reads the intent that screen started.
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		// The main screen is built from the exact intent the login screen started, extras
		// included, not from a bare intent.
		Intent main = shadowOf(login).getNextStartedActivity();
		mainController = Robolectric.buildActivity(MainActivity.class, main).setup();
		return mainController.get();
	}

	private static String text(Activity activity, int id) {
		// A wrong id, or a view that is not a TextView, fails the test with an exception rather
		// than an assertion.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void signInShowsHomeWithTodaysFiguresFromDatabase() {
		String uid = String.valueOf(user.id);
		SQLiteHelper.getTodayData(app, uid);
		// Seeds today's row for this uid with 500 and 58 among its figures. The assertions below
		// expect these as the jump count and the jump calories, while steps stay 0.
		SQLiteHelper.updateTodayData(app, uid, AppUtils.formateDayDate(new Date()), 500, 300, 58, 0, 0);

		MainActivity main = signInToMain();
		// Home loads these figures asynchronously, so the test waits for the jump count before it
		// checks the rest.
		waitFor(() -> "500".equals(text(main, R.id.jump_time_number)));

		assertEquals("TAB_HOME", ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertEquals("58", text(main, R.id.jump_calorie_counts));
		assertEquals("0", text(main, R.id.step_counts));
		assertEquals("58", text(main, R.id.total_cals));
		// The rice comparison is derived from the 58 calories; the expected string fixes both its
		// wording and its rounding.
		assertEquals("About 0.5 bowls of rice", text(main, R.id.energy_consumed));
	}

	/** Main recreated (e.g. turned) while home loads today's figures: the new home shows them, the old load ends quietly. */
	@Test
	public void mainRecreatedWhileHomeLoadsTodaysFigures() {
		String uid = String.valueOf(user.id);
		SQLiteHelper.getTodayData(app, uid);
		SQLiteHelper.updateTodayData(app, uid, AppUtils.formateDayDate(new Date()), 500, 300, 58, 0, 0);
		MainActivity main = signInToMain();
		List<Runnable> tasks = new ArrayList<Runnable>();
		// From this point, AsyncTask background work is collected in the list instead of being
		// run, so the home load started below stays pending across the recreate.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// Switching to train and back to home makes home load today's figures again, this time
		// into the held executor.
		main.findViewById(R.id.main_tab_train).performClick();
		main.findViewById(R.id.main_tab_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity is destroyed and rebuilt while that load is still pending, as happens on a
		// rotation.
		mainController.recreate();
		// Runs a copy of the list, because a task may queue more work while the loop iterates. The
		// old load then finishes after its activity is gone, and it must not throw.
		for (Runnable task : new ArrayList<Runnable>(tasks)) {
			task.run();
		}
		// Delivers the posted results on the main looper; the rebuilt home must show 500 from its
		// own load.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("500", text(mainController.get(), R.id.jump_time_number));
	}

	@Test
	public void homeOpensShareBoardAndRankingBoard() {
		MainActivity main = signInToMain();
		main.findViewById(R.id.share).performClick();
		// The share board appears only once its content is ready, so the test polls until it is
		// the latest popup.
		waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof CustomShareBoard);
		PopupWindow board = shadowOf(app).getLatestPopupWindow();
		assertTrue(board.isShowing());
		board.dismiss();

		main.findViewById(R.id.score_board).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(BoardActivity.class.getName(), next.getComponent().getClassName());
		BoardActivity boardActivity = Robolectric.buildActivity(BoardActivity.class, next).setup().get();
		Fragment top = boardActivity.getSupportFragmentManager().findFragmentById(R.id.board_fragment_container);
		// The ranking screen must open with TopFragment already attached and visible in its
		// container.
		assertTrue(top instanceof TopFragment && top.isVisible());
	}

	/** Shown again after a tab switch, home's and train's start buttons wait for the rope, then open one jump screen. */
	@Test
	public void startAfterTabSwitchOpensOneJumpScreen() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("if_has_show_guide_page", "has_show_guide_page").commit();
		MainActivity main = signInToMain();
		// Starting on the train tab makes the first home click in the loop a real switch back, so
		// each start button is pressed on a tab that is shown again.
		main.findViewById(R.id.main_tab_train).performClick();
		String[] tabs = { "TAB_HOME", "TAB_TRAIN" };
		int[] tabButtons = { R.id.main_tab_home, R.id.main_tab_train };
		int[] startButtons = { R.id.home_start_jump, R.id.item_jump_free };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabButtons[i]).performClick();
			// Idling lets the tab switch attach the fragment whose start button is clicked next.
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(startButtons[i]).performClick();
			// The start button first opens the device screen, which is told through TAB_NAME which
			// tab asked.
			assertEquals(tabs[i], assertStartsScreen(main, ConnectDevicesActivity.class).getStringExtra("TAB_NAME"));
			// what the device screen sends once the rope is connected
			app.sendBroadcast(new Intent("com.edg.device.connected"));
			// The jump-mode broadcast carries the same tab name; only after it should the matching
			// tab open the jump screen.
			app.sendBroadcast(new Intent("com.egergen.jump_mode").putExtra("TAB_NAME", tabs[i]));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("mode_free_jump", assertStartsScreen(main, JumpActivity.class).getStringExtra("jump_mode"));
			// No second activity was started, so exactly one jump screen opened for this press.
			assertNull(shadowOf(main).getNextStartedActivity());
			// Disconnects again, so the next round has to wait for a new connection.
			app.sendBroadcast(new Intent("com.edg.device.disconnected"));
		}
	}

	/** Home's and the records screen's share buttons fetch the avatar off the main thread, then open the board. */
	@Test
	public void shareFetchesTheAvatarOffTheMainThread() {
		// Gives the user an avatar path, so every share below has an image to download.
		user.head_img_url = "/upload/head/" + user.id + ".png";
		// Collects the URIs requested from the main thread while the block runs; the test expects
		// that list to be empty.
		List<URI> fromMain = TestSupport.requestsFromMainThread(() -> {
			MainActivity main = signInToMain();
			main.findViewById(R.id.share).performClick();
			waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof CustomShareBoard);
			shadowOf(app).getLatestPopupWindow().dismiss();

			main.findViewById(R.id.main_menu_button).performClick();
			ListView menu = (ListView) main.findViewById(R.id.menu_lv);
			// The fourth menu row opens the records screen.
			menu.performItemClick(menu.getChildAt(3), 3, 0);
			MotionrecordsActivity records = Robolectric.buildActivity(MotionrecordsActivity.class,
					assertStartsScreen(main, MotionrecordsActivity.class)).setup().get();
			records.findViewById(R.id.ib_records_share).performClick();
			waitFor(() -> shadowOf(app).getLatestPopupWindow().isShowing());
			shadowOf(app).getLatestPopupWindow().dismiss();

			records.findViewById(R.id.detail_record_button).performClick();
			JumpRecordActivity jumpRecord = Robolectric.buildActivity(JumpRecordActivity.class,
					assertStartsScreen(records, JumpRecordActivity.class)).setup().get();
			jumpRecord.findViewById(R.id.share_button).performClick();
			waitFor(() -> shadowOf(app).getLatestPopupWindow().isShowing());
		});
		assertEquals(new ArrayList<URI>(), fromMain);
	}

	@Test
	public void bootStartedStepCounterStepsReachHome() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		shadowOf(sensors).addSensor(stepSensor);
		// The boot broadcast must make a receiver start StepCounter. Robolectric does not run
		// started services, so the test checks the intent and then runs the service itself with
		// that intent.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(StepCounter.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(StepCounter.class, started).create().startCommand(0, 1);

		// 开机以来已走 4000 步：首页当天第一次显示时以它为基数
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepSensor, new float[] { 4000 }).build());
		// The first reading, 4000, is kept as the raw count in preferences.
		assertEquals(4000, Preferences.getStepCount(app));
		MainActivity main = signInToMain();
		// The 4000 steps counted before sign-in are not shown as today's steps.
		assertEquals("0", text(main, R.id.step_counts));

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepSensor, new float[] { 4250 }).build());
		shadowOf(Looper.getMainLooper()).idle();
		// 4250 − 4000 = 250 steps since the base reading; home takes the new reading once the main
		// looper is idled.
		assertEquals("250", text(main, R.id.step_counts));
		assertEquals("6.4", text(main, R.id.step_calorie_counts));
		// Total calories are shown as a whole number: 6.4 from steps plus no jump calories is
		// displayed as 6.
		assertEquals("6", text(main, R.id.total_cals));
	}

	@Test
	public void signingOutFromTheAccountsScreenClosesMain() {
		MainActivity main = signInToMain();
		main.findViewById(R.id.main_menu_button).performClick();
		ListView menu = (ListView) main.findViewById(R.id.menu_lv);
		// The first menu row opens the accounts screen.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Intent accounts = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountManagerActivity.class.getName(), accounts.getComponent().getClassName());

		AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class, accounts).setup().get();
		manager.findViewById(R.id.layout_exit_account).performClick();
		// Confirms the sign-out dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Signing out on the accounts screen must also finish main, which lies below it, and must
		// open the login screen.
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsSideMenuAndMeEntriesOpenTheirScreens() {
		MainActivity main = signInToMain();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// The last button returns to home, so the menu and Me checks start from the same tab as
		// after sign-in.
		int[] buttons = { R.id.main_tab_train, R.id.main_tab_health, R.id.main_tab_find, R.id.main_tab_me, R.id.main_tab_home };
		String[] tags = { "TAB_TRAIN", "TAB_HEALTH", "TAB_FIND", "TAB_ME", "TAB_HOME" };
		// Fragment classes pair with the tags by index: TAB_HEALTH holds FindFragment and TAB_FIND
		// holds ActivityFragment.
		Class<?>[] fragments = { TrainFragment.class, FindFragment.class, ActivityFragment.class, MeFragment.class,
				NewHomeFragment.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tags[i], tabs.getCurrentTabTag());
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertTrue(tags[i], fragments[i].isInstance(shown) && shown.isVisible());
		}

		main.findViewById(R.id.main_menu_button).performClick();
		ListView menu = (ListView) main.findViewById(R.id.menu_lv);
		// The first five menu rows, in order. Each click is checked at once, because
		// getNextStartedActivity hands out started intents one at a time.
		Class<?>[] menuScreens = { AccountManagerActivity.class, HealthBookActivity.class, MovingobjectActivity.class,
				MotionrecordsActivity.class, MessageActivity.class };
		for (int i = 0; i < menuScreens.length; i++) {
			menu.performItemClick(menu.getChildAt(i), i, 0);
			assertStartsScreen(main, menuScreens[i]);
		}
		main.findViewById(R.id.tv_setting).performClick();
		assertStartsScreen(main, SettingActivity.class);
		main.findViewById(R.id.tv_help).performClick();
		assertStartsScreen(main, HelpActivity.class);

		main.findViewById(R.id.main_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int[] meEntries = { R.id.me_personal_information, R.id.me_jump_record, R.id.me_connect_device,
				R.id.me_help_feedback, R.id.me_about_us };
		Class<?>[] meScreens = { EditPersonalInfoActivity.class, MotionrecordsActivity.class,
				ConnectDevicesActivity.class, HelpAndFeedbackActivity.class, AboutUsActivity.class };
		for (int i = 0; i < meEntries.length; i++) {
			main.findViewById(meEntries[i]).performClick();
			Intent intent = assertStartsScreen(main, meScreens[i]);
			// Of these screens, only the device screen is checked for being told it was opened
			// from Me.
			if (meScreens[i] == ConnectDevicesActivity.class) {
				assertEquals("TAB_ME", intent.getStringExtra("TAB_NAME"));
			}
		}
		main.findViewById(R.id.me_invite_friends).performClick();
		// Invite friends shows the share board directly instead of starting a screen.
		assertTrue(shadowOf(app).getLatestPopupWindow() instanceof CustomShareBoard);
	}

	/** The next started activity is the given screen (the screens have their own tests). */
	private static Intent assertStartsScreen(Activity from, Class<?> screen) {
		// Takes the oldest started intent not yet read. If there is none, intent is null and the
		// next line throws, which fails the test.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void leftoverJumpsAreUploadedAndRemovedFromLocalTable() {
		String uid = String.valueOf(user.id);
		// Leaves one unsent jump record in the local temporary table before sign-in; the 321
		// jumps, 90, 500 and the date are the values the server must receive.
		SQLiteHelper.saveLinShiJumpData(app, uid, 321, 25, 90, 214, 1, 500, "90", "2024-05-01 10:00:00");
		signInToMain();
		// Waits until the local row has been removed, which the test treats as the end of the
		// upload.
		waitFor(() -> SQLiteHelper.getLinshiJumpData(app, uid) == null);
		Store.Sport sent = null;
		// Keeps the last sport stored for this user. If none arrived, sent stays null and the
		// first assertion throws.
		for (Store.Sport s : server().store.sports) {
			if (s.uid == user.id) {
				sent = s;
			}
		}
		assertEquals(321, sent.jumps_num);
		assertEquals(90, sent.jumps_time);
		assertEquals(500, sent.target_jumps_num);
		assertEquals("2024-05-01 10:00:00", sent.sports_date);
	}
}
