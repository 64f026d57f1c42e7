/*
 * Tests the goal wheel screen from pressing OK through to where each goal is stored. Each test
 * signs in a new stub-server account whose local login user starts at 5000 steps and 1200
 * calories. It opens WheelSetActivity with an "item" extra that picks the jump, step or calorie
 * goal, turns the wheel and taps OK. The assertions check the local sports plan (index 0 jumps, 1
 * steps, 2 calories), the saved login user and the server's Store.User fields. Uploads finish
 * later, so tests poll toasts or server fields with TestSupport.waitFor before they assert.
 */
package com.fennolio.handler.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.TestSupport;
import com.fennolio.handler.activity.ExerciseprogramActivity;
import com.fennolio.handler.activity.HealthgoalsActivity;
import com.fennolio.handler.activity.LoginActivity;
import com.fennolio.handler.activity.MovingobjectActivity;
import com.fennolio.handler.activity.WheelSetActivity;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import antistatic.spinnerwheel.WheelVerticalView;
import server.Store;

/** Daily goals (issue 8, job 2): the wheel screen saves the target locally and on the server. */
@RunWith(RobolectricTestRunner.class)
public class GoalsTest {

	private Context context;
	/**
	 * Server-side record of the test account; the tests poll its target fields directly, so they
	 * rely on the stub server updating this same record when an upload arrives.
	 */
	private Store.User account;
	/**
	 * Local login user whose starting goals, 5000 steps and 1200 calories, decide where the wheel
	 * opens.
	 */
	private User user;

	@Before
	public void signIn() {
		context = RuntimeEnvironment.getApplication();
		// "1" plus the first ten digits of nanoTime gives an 11-character account name that
		// changes over time, so each test registers a fresh user.
		String name = "1" + String.valueOf(System.nanoTime()).substring(0, 10);
		account = TestSupport.server().store.addUser(name, "secret", "Goal");
		user = new User();
		user.setUid(account.id);
		user.setAccount(name);
		user.setTarget_steps(5000);
		user.setTarget_cals(1200);
		// The uid preference and the saved login user both point at the new account;
		// calorieTargetRefusedByServer later sets uid to 0 so the server refuses it.
		PreferencesUtils.putInt(context, "uid", account.id);
		AppUtils.saveLoginUser(context, user);
	}

	/**
	 * Builds and fully starts a new WheelSetActivity for an item code; reopening tests call it
	 * again to see which position the wheel starts on.
	 */
	private WheelSetActivity open(int item) {
		return Robolectric.buildActivity(WheelSetActivity.class,
				new Intent(context, WheelSetActivity.class).putExtra("item", item)).setup().get();
	}

	private static WheelVerticalView wheel(Activity a) {
		return (WheelVerticalView) a.findViewById(R.id.wheel_vertical);
	}

	/**
	 * Local sports plan of the signed-in account, read by the account id as a string.
	 */
	private int[] plan() {
		return SQLiteHelper.getSportsPlan(context, String.valueOf(account.id));
	}

	@Test
	public void jumpTargetFromExercisePlanGoesToSportPlan() {
		// Walks the real navigation: the exercise program row starts the moving-object screen,
		// whose rope-jumping row must start the wheel with the JUMP item.
		ExerciseprogramActivity program = Robolectric.buildActivity(ExerciseprogramActivity.class).setup().get();
		program.findViewById(R.id.layout_moving_object).performClick();
		Intent next = shadowOf(program).getNextStartedActivity();
		MovingobjectActivity moving = Robolectric.buildActivity(MovingobjectActivity.class, next).setup().get();
		moving.findViewById(R.id.layout_rope_jumping).performClick();
		next = shadowOf(moving).getNextStartedActivity();
		assertEquals(WheelSetActivity.JUMP, next.getIntExtra("item", -1));
		WheelSetActivity activity = Robolectric.buildActivity(WheelSetActivity.class, next).setup().get();

		wheel(activity).setCurrentItem(1); // 1500 jumps in 5 groups
		activity.findViewById(R.id.tv_wheel_sure).performClick();
		// The jump goal lands in the plan, the group count preference and the login user, and the
		// screen closes.
		assertEquals(1500, plan()[0]);
		assertEquals(5, PreferencesUtils.getInt(context, "groupNum"));
		assertEquals(1500, AppUtils.getLoginUser(context).getTarget_jumps());
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// No dialog appears on this path, unlike the step path, which shows a progress dialog
		// while it uploads.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	/** The wheel opens on the stored goal (5000, 8000, then 5500 steps), so OK without turning it keeps it. */
	@Test
	public void stepTargetReachesServer() {
		WheelSetActivity activity = open(WheelSetActivity.STEP);
		// OK without turning the wheel saves the goal it opened on, 5000, both locally and on the
		// server.
		activity.findViewById(R.id.tv_wheel_sure).performClick();
		TestSupport.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5000, account.target_step);
		assertEquals(5000, plan()[1]);

		activity = open(WheelSetActivity.STEP);
		// The step wheel position is the goal minus 1000, as these values show: position 7000
		// saves 8000, and 5000 opens on 4000 in savedStepTargetShowsWhenWheelReopens.
		wheel(activity).setCurrentItem(7000);
		activity.findViewById(R.id.tv_wheel_sure).performClick();
		// The toast from the first save is already showing, so this wait checks the server field
		// instead.
		TestSupport.waitFor(() -> account.target_step == 8000);
		assertEquals(8000, plan()[1]);
		assertEquals(8000, AppUtils.getLoginUser(context).getTarget_steps());
		assertTrue(activity.isFinishing());

		activity = open(WheelSetActivity.STEP);
		wheel(activity).setCurrentItem(4500);
		// This save is not awaited; the reopened wheel already shows 4500 because the local goal
		// is stored when OK is tapped.
		activity.findViewById(R.id.tv_wheel_sure).performClick();
		assertEquals(4500, wheel(open(WheelSetActivity.STEP)).getCurrentItem());
	}

	/** OK closes the screen at once; its progress dialog goes with it while the upload completes. */
	@Test
	public void stepTargetScreenClosesWithItsProgressDialog() {
		// Keeps the controller so the test can drive the lifecycle after OK.
		ActivityController<WheelSetActivity> step = Robolectric.buildActivity(WheelSetActivity.class,
				new Intent(context, WheelSetActivity.class).putExtra("item", WheelSetActivity.STEP)).setup();
		step.get().findViewById(R.id.tv_wheel_sure).performClick();
		assertTrue(step.get().isFinishing());
		// Destroys the screen straight after OK, before the upload has answered.
		step.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The upload still completes after the screen is gone and sets the server goal to 5000.
		TestSupport.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5000, account.target_step);
	}

	/** Signed in with a family member, the wheel reopens on the step goal it saved. */
	@Test
	public void savedStepTargetShowsWhenWheelReopens() {
		// An 11-digit account made from "13" and nine time-based digits, so each run uses a new
		// owner.
		String phone = "13" + String.format("%09d", System.nanoTime() % 1000000000L);
		Store.User owner = TestSupport.server().store.addUser(phone, "secret1", "Owner");
		// The owner's server goal is set before login, so the login reply carries 5000.
		owner.target_step = 5000;
		Store.User kid = TestSupport.server().store.addUser(phone + "k", "secret2", "Kid");
		TestSupport.server().store.addMember(kid.id, TestSupport.server().store.addGroup(owner.id, "Home", 2).id, true);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("has_show_tutorial", "has").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		// Signs in through the login form; this replaces the login user that signIn saved with the
		// owner's account.
		login.findViewById(R.id.login).performClick();
		TestSupport.waitFor(login::isFinishing);

		WheelSetActivity activity = open(WheelSetActivity.STEP);
		// 5000 steps from the server, minus 1000, gives wheel position 4000.
		assertEquals(4000, wheel(activity).getCurrentItem());
		wheel(activity).setCurrentItem(7000);
		activity.findViewById(R.id.tv_wheel_sure).performClick();
		// The upload reaches the owner's record because the owner is the signed-in account.
		TestSupport.waitFor(() -> owner.target_step == 8000);
		assertEquals(7000, wheel(open(WheelSetActivity.STEP)).getCurrentItem());
	}

	/** The server does not know the account: the app says so, and the local plan keeps the goal. */
	@Test
	public void calorieTargetRefusedByServer() {
		// Stored uid 0 makes the server reject the upload, while the local save still happens.
		PreferencesUtils.putInt(context, "uid", 0);
		WheelSetActivity activity = open(WheelSetActivity.CALORIE);
		wheel(activity).setCurrentItem(wheel(activity).getCurrentItem() + 100); // 1200 -> 1300
		activity.findViewById(R.id.tv_wheel_sure).performClick();
		TestSupport.waitFor(() -> "Failed to save".equals(ShadowToast.getTextOfLatestToast()));
		// The local plan keeps 1300 even though the server refused, and the server's calorie field
		// stays 0.
		assertEquals(1300, plan()[2]);
		assertEquals(0, account.target_ka);
		// The reopened calorie wheel sits at 500, so for calories the position is the goal minus
		// 800 (1300 - 800).
		assertEquals(500, wheel(open(WheelSetActivity.CALORIE)).getCurrentItem());
	}

	/** "User defined": groups times count per group, saved without an upload. */
	@Test
	public void customJumpTarget() {
		WheelSetActivity activity = open(WheelSetActivity.JUMP);
		// Position 3 is the user-defined entry; OK then opens a dialog with a group picker and a
		// per-group count picker.
		wheel(activity).setCurrentItem(3);
		activity.findViewById(R.id.tv_wheel_sure).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) dialog.findViewById(R.id.zu_picker)).setValue(4);
		((NumberPicker) dialog.findViewById(R.id.geshu_picker)).setValue(2); // "300"
		// 4 groups times 300 per group gives the 1200 asserted below.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work posted by the dialog button before the assertions read the
		// results.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1200, plan()[0]);
		assertEquals(4, PreferencesUtils.getInt(context, "groupNum"));
		assertEquals(1200, AppUtils.getLoginUser(context).getTarget_jumps());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void healthGoalsOpensAndCloses() {
		HealthgoalsActivity activity = Robolectric.buildActivity(HealthgoalsActivity.class).setup().get();
		// The back arrow finishes the health goals screen.
		activity.findViewById(R.id.iv_healthgoals_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
