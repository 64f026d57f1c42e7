/*
 * Checks the add-alarm screen from end to end. A test sets the hour and minute by dragging the
 * picker views, ticks day checkboxes and saves. It then reads back what AppUtils stored and what
 * the shadow AlarmManager holds. The second test stores an alarm first and opens the screen in
 * edit mode with an index into the stored list, so saving must overwrite that entry and its
 * schedule.
 */
package com.fennolio.handler.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.AddAlarmActivity;
import com.fennolio.handler.bean.AlarmRecord;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.view.PickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

/** Alarms (issue 12, job 2): AddAlarmActivity saves through AppUtils and schedules with AlarmManager. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private Context context;
	/**
	 * Robolectric's AlarmManager; its shadow lists every alarm set on it.
	 */
	private AlarmManager alarmManager;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/** Drags the picker up by whole rows (each row moves the choice one value on) and lets it settle. */
	private void drag(AddAlarmActivity activity, int pickerId, int rows) {
		PickerView picker = (PickerView) activity.findViewById(pickerId);
		// Each row is 24 sp in pixels times 2.2. At a scale of 1 that is 52.8 px, so a seven-row
		// drag moves 369.6 px.
		float distance = rows * AppUtils.sp2px(context, 24) * 2.2f;
		long t = SystemClock.uptimeMillis();
		// One down, one move and one up, all at x 50: the drag starts at y 500 and moves up by the
		// computed distance.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 500, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 50, 500 - distance, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 50, 500 - distance, 0));
		// Lets the picker settle and deliver its value before the next step reads or saves it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<ScheduledAlarm> scheduled() {
		return shadowOf(alarmManager).getScheduledAlarms();
	}

	/** 07:30 on Monday and Wednesday: stored as the screen shows it, one weekly alarm per day. */
	@Test
	public void alarmSavedIsReadBackAndScheduled() {
		AddAlarmActivity activity = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
		// From the default position, seven rows give hour 7 and thirty rows give minute 30, as the
		// stored "07:30" below confirms.
		drag(activity, R.id.hour_picker, 7);
		drag(activity, R.id.minute_picker, 30);
		((CheckBox) activity.findViewById(R.id.day_1)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.day_3)).setChecked(true);
		activity.findViewById(R.id.save).performClick();
		// Saving closes the screen.
		assertTrue(activity.isFinishing());

		List<AlarmRecord> alarms = AppUtils.readAlarms(context);
		assertEquals(1, alarms.size());
		assertEquals("07:30", alarms.get(0).getTime());
		// Days are stored as the checkbox numbers joined by commas.
		assertEquals("1,3", alarms.get(0).getDay_in_week());
		assertTrue(alarms.get(0).isOn());

		List<ScheduledAlarm> scheduled = scheduled();
		// One alarm per chosen day, each repeating every 7 × INTERVAL_DAY.
		assertEquals(2, scheduled.size());
		for (ScheduledAlarm alarm : scheduled) {
			assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(30, at.get(Calendar.MINUTE));
			int day = at.get(Calendar.DAY_OF_WEEK);
			assertTrue(day == Calendar.MONDAY || day == Calendar.WEDNESDAY);
			// Each first trigger must lie in the future, even when that weekday's 07:30 has
			// already passed today.
			assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		}
	}

	/** Editing opens on the stored time and days; the edited alarm replaces its schedule, none is added. */
	@Test
	public void editedAlarmReplacesItsSchedule() {
		AlarmRecord record = new AlarmRecord();
		record.setTime("21:05");
		record.setDay_in_week("6,7");
		record.setOn(false);
		// Stored switched off, so the save below must also turn it on.
		AppUtils.saveAlarms(context, java.util.Collections.singletonList(record));

		AddAlarmActivity activity = Robolectric.buildActivity(AddAlarmActivity.class,
				new Intent(context, AddAlarmActivity.class).putExtra("is_edit_alarm", true)
						.putExtra("edit_alarm_index", 0)).setup().get();
		// Edit mode opens with the stored days 6 and 7 already ticked.
		assertTrue(((CheckBox) activity.findViewById(R.id.day_6)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.day_7)).isChecked());
		((CheckBox) activity.findViewById(R.id.day_6)).setChecked(false);
		// One row up moves 21:05 to 21:06.
		drag(activity, R.id.minute_picker, 1);
		activity.findViewById(R.id.save).performClick();

		List<AlarmRecord> alarms = AppUtils.readAlarms(context);
		assertEquals(1, alarms.size());
		assertEquals("21:06", alarms.get(0).getTime());
		assertEquals("7", alarms.get(0).getDay_in_week());
		assertTrue(alarms.get(0).isOn());
		// Only one schedule remains, for day 7, and its trigger falls on a Sunday; nothing is left
		// for the old days or time.
		assertEquals(1, scheduled().size());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(scheduled().get(0).getTriggerAtMs());
		assertEquals(Calendar.SUNDAY, at.get(Calendar.DAY_OF_WEEK));
	}
}
