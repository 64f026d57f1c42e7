/*
 * Tests the motion records screen and the jump record list against data seeded on the stub server.
 * MotionrecordsActivity's pager has a jumps tab and a calories tab, and each tab holds week, month
 * and year child fragments. Helpers find a tab's holder by the FragmentPagerAdapter
 * "android:switcher" tag, then pick a child by class and read its LineChart entries and its total
 * and average texts. Replies arrive asynchronously, so tests poll with TestSupport.waitFor. Two
 * tests swap AsyncTask's executor for a PausedExecutorService so they control when the requests
 * run.
 */
package com.fennolio.handler.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.TestSupport;
import com.fennolio.handler.activity.JumpRecordActivity;
import com.fennolio.handler.activity.MotionrecordsActivity;
import com.fennolio.handler.activity.SportRecordActivity;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.fragment.RecordMonthFragment;
import com.fennolio.handler.fragment.RecordWeekFragment;
import com.fennolio.handler.fragment.RecordYearFragment;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.view.CustomShareBoard;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StubServer;

/** Records by week, month and year (issue 8, job 1). */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	private StubServer server;
	private int uid;

	@Before
	public void signIn() {
		// Each test creates its own server user, so rows seeded for one test never show up in
		// another.
		server = TestSupport.server();
		String name = "1" + String.valueOf(System.nanoTime()).substring(0, 10);
		uid = server.store.addUser(name, "secret", "Rec").id;
		Context context = RuntimeEnvironment.getApplication();
		User user = new User();
		user.setUid(uid);
		user.setAccount(name);
		user.setName("Rec");
		PreferencesUtils.putInt(context, "uid", uid);
		AppUtils.saveLoginUser(context, user);
	}

	private static String day(Calendar c) {
		// Locale.US keeps the digits ASCII whatever the default locale; the server rows are dated
		// in this form.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/** Seeds jumps on three days of this month up to today; returns day of month -> summed jumps. */
	private Map<Integer, Integer> seedThisMonth() {
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DAY_OF_MONTH);
		// Rows fall on day 1 (two rows), the midpoint day and today; on day 10 this gives day 1 =
		// 300, day 5 = 350 and day 10 = 299; on day 1 all four rows land on day 1, for 949.
		int[][] rows = { { 1, 120 }, { 1, 180 }, { (1 + today) / 2, 350 }, { today, 299 } };
		// A TreeMap keeps days ascending, which the jump record test relies on when it matches
		// list rows in order.
		Map<Integer, Integer> sums = new TreeMap<Integer, Integer>();
		for (int[] r : rows) {
			c.set(Calendar.DAY_OF_MONTH, r[0]);
			server.store.addSport(uid, r[1], 100, r[1] / 2, day(c));
			// Adds to any sum already stored for that day, since several rows can share a day.
			sums.put(r[0], (sums.containsKey(r[0]) ? sums.get(r[0]) : 0) + r[1]);
		}
		return sums;
	}

	/** The week, month or year page under the jumps tab (pager page 0). */
	private static Fragment page(FragmentActivity activity) {
		return page(activity, 0);
	}

	/** The holder of the week, month and year pages under the jumps (0) or calories (1) tab. */
	private static Fragment page(FragmentActivity activity, int tab) {
		// The pager adapter's default tag for a page; it is null until the page has been created.
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager_records + ":" + tab);
	}

	private static <T extends Fragment> T child(FragmentActivity activity, Class<T> cls) {
		return child(activity, 0, cls);
	}

	private static <T extends Fragment> T child(FragmentActivity activity, int tab, Class<T> cls) {
		// Returns the first child of the requested class in that tab's holder, or null when there
		// is none.
		for (Fragment f : page(activity, tab).getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		return null;
	}

	private static LineChart chart(Fragment f) {
		return (LineChart) f.getView().findViewById(R.id.lc_records);
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/**
	 * Places each entry at its x index; the array length is the entry count, so this assumes the
	 * indexes run from 0 without gaps.
	 */
	private static float[] values(LineChart chart) {
		List<Entry> entries = chart.getData().getDataSetByIndex(0).getYVals();
		float[] v = new float[entries.size()];
		for (Entry e : entries) {
			v[e.getXIndex()] = e.getVal();
		}
		return v;
	}

	@Test
	public void monthAndYearChartsShowTheDaysSums() {
		Map<Integer, Integer> sums = seedThisMonth();
		// a row dated after today (the server's clock ahead) counts in the totals, with no slot on the chart
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The extra row is added only while tomorrow is still in this month, so nothing is added
		// on the month's last day.
		if (tomorrow.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
			server.store.addSport(uid, 77, 100, 30, day(tomorrow));
			// Uses put rather than add because no seeded row is dated after today.
			sums.put(tomorrow.get(Calendar.DAY_OF_MONTH), 77);
		}
		MotionrecordsActivity activity = Robolectric.buildActivity(MotionrecordsActivity.class).setup().get();
		// Switches the jumps tab holder to its month view; the year fragment is read from the same
		// holder.
		page(activity).getView().findViewById(R.id.btn_record_month).performClick();
		final RecordMonthFragment month = child(activity, RecordMonthFragment.class);
		final RecordYearFragment year = child(activity, RecordYearFragment.class);
		TestSupport.waitFor(() -> chart(month).getData() != null && chart(year).getData() != null);

		// The month chart always has 31 x labels, but entries only up to today.
		assertEquals(31, chart(month).getData().getXValCount());
		float[] days = values(chart(month));
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), days.length);
		int total = 0;
		for (int d = 1; d <= days.length; d++) {
			// Days without a row must chart as 0.
			int expected = sums.containsKey(d) ? sums.get(d) : 0;
			assertEquals("day " + d, expected, days[d - 1], 0f);
		}
		for (int sum : sums.values()) {
			total += sum;
		}
		assertEquals(String.valueOf(total), text(month, R.id.tv_totle_num));
		// The average divides the total by the number of days with rows, in integer division; on
		// day 10 without the extra row that is 949 / 3 = 316.
		assertEquals(String.valueOf(total / sums.size()), text(month, R.id.tv_average_num));

		float[] months = values(chart(year));
		assertEquals(12, months.length);
		// The year chart is indexed by Calendar.MONTH, which is 0-based, and this month's bar
		// holds the whole seeded total.
		assertEquals(total, months[Calendar.getInstance().get(Calendar.MONTH)], 0f);
		assertEquals(String.valueOf(total), text(year, R.id.tv_totle_num));
	}

	/** A turned screen keeps three pages under each tab, only the chosen week page showing, and the calories tab keeps charting calories. */
	@Test
	public void turnedScreenKeepsEachTabsPagesAndMetric() {
		seedThisMonth();
		ActivityController<MotionrecordsActivity> controller = Robolectric.buildActivity(MotionrecordsActivity.class).setup();
		// Waits for the calories tab's month chart to load before recreating, so the turn happens
		// after data has arrived.
		TestSupport.waitFor(() -> chart(child(controller.get(), 1, RecordMonthFragment.class)).getData() != null);
		// Recreates the activity the way a configuration change does; fragments come back from
		// saved state.
		controller.recreate();
		MotionrecordsActivity activity = controller.get();
		for (int tab = 0; tab < 2; tab++) {
			List<Fragment> pages = new ArrayList<Fragment>(page(activity, tab).getChildFragmentManager().getFragments());
			// The fragment list can hold null slots, which must not count toward the three pages.
			pages.removeAll(Collections.singleton(null));
			assertEquals(3, pages.size());
			for (Fragment shown : pages) {
				// A page counts as showing only when it is not hidden and its view is visible, and
				// that must hold for the week page alone.
				assertEquals(shown instanceof RecordWeekFragment, !shown.isHidden() && shown.getView().getVisibility() == View.VISIBLE);
			}
		}
		final RecordMonthFragment month = child(activity, 1, RecordMonthFragment.class);
		TestSupport.waitFor(() -> chart(month).getData() != null);
		// After the turn the calories tab must still label its data set as calories rather than
		// falling back to jumps.
		assertEquals(activity.getString(R.string.calorie), chart(month).getData().getDataSetByIndex(0).getLabel());
	}

	/** Leaving the screen before the replies come: they only close the wait dialogs. */
	@Test
	public void leavingBeforeTheRepliesClosesTheDialogs() {
		seedThisMonth();
		PausedExecutorService requests = new PausedExecutorService();
		// Holds every AsyncTask request until runAll, so the replies can be delivered after the
		// activity is gone.
		ShadowPausedAsyncTask.overrideExecutor(requests);
		ActivityController<MotionrecordsActivity> controller = Robolectric.buildActivity(MotionrecordsActivity.class).setup();
		controller.pause().stop().destroy();
		// At least six requests were queued, and running them after destroy must only close the
		// wait dialogs.
		assertTrue(requests.runAll() >= 6);
		TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/** Tapping the "Calories" and "Rope jumping" tabs turns the pager and moves the selection. */
	@Test
	public void tabsTurnThePager() {
		MotionrecordsActivity activity = Robolectric.buildActivity(MotionrecordsActivity.class).setup().get();
		// Tab index 1 is calories and 0 is jumps, matching the tags used by page.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_records);
		activity.findViewById(R.id.btn_records_calorie).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.btn_records_calorie).isSelected());
		assertFalse(activity.findViewById(R.id.btn_records_jump).isSelected());
		activity.findViewById(R.id.btn_records_jump).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Going back to jumps also selects the jump indicator dot.
		assertTrue(activity.findViewById(R.id.point_jump_rope).isSelected());
	}

	/** Monday to today, which reaches into last month when this week began there. */
	@Test
	public void weekChartCoversMondayToTodayAcrossMonths() {
		Calendar c = Calendar.getInstance();
		// Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to a Monday-based position: Wednesday gives (4
		// + 5) % 7 = 2, and Sunday gives 6.
		int weekPosition = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Steps back to the day before this Monday, which may be in the previous month.
		c.add(Calendar.DAY_OF_MONTH, -weekPosition - 1);
		server.store.addSport(uid, 999, 100, 60, day(c)); // last Sunday: not in this week
		int sum = 0;
		// Seeds Monday through today with 100, 101, and so on; on a Wednesday that is 100 + 101 +
		// 102 = 303.
		for (int i = 0; i <= weekPosition; i++) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			server.store.addSport(uid, 100 + i, 100, 60, day(c));
			sum += 100 + i;
		}
		final int total = sum;
		MotionrecordsActivity activity = Robolectric.buildActivity(MotionrecordsActivity.class).setup().get();
		final RecordWeekFragment week = child(activity, RecordWeekFragment.class);
		assertTrue(week.isVisible());
		// Also waits for the total text, because the chart and the totals may update separately.
		TestSupport.waitFor(() -> chart(week).getData() != null
				&& text(week, R.id.tv_totle_num).equals(String.valueOf(total)));

		assertEquals(7, chart(week).getData().getXValCount());
		float[] days = values(chart(week));
		assertEquals(weekPosition + 1, days.length);
		for (int i = 0; i <= weekPosition; i++) {
			assertEquals(100 + i, days[i], 0f);
		}
		// The average uses the days elapsed this week; on a Wednesday that is 303 / 3 = 101.
		assertEquals(String.valueOf(total / (weekPosition + 1)), text(week, R.id.tv_average_num));
	}

	@Test
	public void jumpRecordListsTheMonthsDaysFromSportRecord() {
		Map<Integer, Integer> sums = seedThisMonth();
		SportRecordActivity sport = Robolectric.buildActivity(SportRecordActivity.class).setup().get();
		sport.findViewById(R.id.layout_jump_record).performClick();
		Intent next = shadowOf(sport).getNextStartedActivity();
		assertEquals(JumpRecordActivity.class.getName(), next.getComponent().getClassName());
		// Pauses the requests only now, so SportRecordActivity has already loaded and only
		// JumpRecordActivity's month request is held.
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		JumpRecordActivity activity = Robolectric.buildActivity(JumpRecordActivity.class, next).setup().get();
		// shared before the month's reply: the screen as it is
		activity.findViewById(R.id.share_button).performClick();
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Closes the share board so the later check sees a newly shown one.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// Releases the held month request so the list can fill.
		requests.runAll();
		final ListView list = (ListView) activity.findViewById(R.id.jump_record_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);

		// List dates are shown as "MM-dd", so the expected dates are built from this month's
		// prefix.
		String prefix = new SimpleDateFormat("MM-", Locale.US).format(new java.util.Date());
		// One list row per day that has jumps, in ascending day order, matching the TreeMap.
		assertEquals(sums.size(), list.getAdapter().getCount());
		int row = 0, total = 0, done = 0;
		for (Map.Entry<Integer, Integer> e : sums.entrySet()) {
			@SuppressWarnings("unchecked")
			Map<String, String> item = (Map<String, String>) list.getAdapter().getItem(row++);
			assertEquals(prefix + String.format(Locale.US, "%02d", e.getKey()), item.get("date"));
			assertEquals(String.valueOf(e.getValue()), item.get("jumps"));
			total += e.getValue();
			// A day counts as done at 300 jumps or more; on day 10 the sums 300, 350 and 299 give
			// 2.
			done += e.getValue() >= 300 ? 1 : 0;
		}
		assertEquals(sums.size() + "天", text(activity, R.id.month_jump_day));
		assertEquals(done + "天", text(activity, R.id.month_done_day));
		assertEquals(String.valueOf(total), text(activity, R.id.month_jump_count));

		activity.findViewById(R.id.share_button).performClick();
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(board instanceof CustomShareBoard);
	}

	/** Another month chosen in the picker: its days replace the list; a month with no jumps empties it. */
	@Test
	public void jumpRecordShowsTheChosenMonth() {
		server.store.addSport(uid, 300, 100, 90, "2019-03-05");
		// The zero-jump row in the same month must not add a list row.
		server.store.addSport(uid, 0, 100, 0, "2019-03-06");
		JumpRecordActivity activity = Robolectric.buildActivity(JumpRecordActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.jump_record_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Nothing is seeded in the current month for this test, so the opening list is empty.
		assertEquals(0, list.getAdapter().getCount());

		activity.findViewById(R.id.date_picker).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The year picker opens on the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), ((NumberPicker) dialog.findViewById(R.id.year_pick)).getValue());
		((NumberPicker) dialog.findViewById(R.id.year_pick)).setValue(2019);
		((NumberPicker) dialog.findViewById(R.id.month_pick)).setValue(3);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		@SuppressWarnings("unchecked")
		Map<String, String> item = (Map<String, String>) list.getAdapter().getItem(0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("03-05", item.get("date"));
		// The row shows "01:30" for the value 90 passed when the row was seeded.
		assertEquals("01:30", item.get("time"));
		// 300 jumps reach the done threshold, so one day counts.
		assertEquals("1天", text(activity, R.id.month_done_day));
	}

	/**
	 * Same as the fragment overload, but for views that belong to the activity itself.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
