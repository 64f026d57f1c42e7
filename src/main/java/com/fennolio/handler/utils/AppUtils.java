/*
 * Static helpers that share one store, the default SharedPreferences. Lists of users, device
 * records and alarms, plus the login user, are written as fastjson text through putString and read
 * back through readList or parseObject. getCurrentUser picks from the users list using an index
 * from PreferencesUtils and falls back to the login user. setAlarms turns stored alarms into
 * AlarmManager entries. The remaining helpers are independent: calculations, bitmap drawing, file
 * output and input checks.
 */
package com.fennolio.handler.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.fennolio.handler.FennolioApplication;
import com.fennolio.handler.activity.LoginActivity;
import com.fennolio.handler.bean.AlarmRecord;
import com.fennolio.handler.bean.Record;
import com.fennolio.handler.bean.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 应用级工具：用户、登录用户、设备记录和闹钟都以 fastjson 字符串存在默认 SharedPreferences 里；
 * 另有时间格式、卡路里计算、截图与水印、分享图片保存和输入校验。
 */
public class AppUtils {

	/**
	 * These are the preference keys; renaming a key leaves the data already saved under the old
	 * name unread.
	 */
	private static final String KEY_USERS = "users";
	private static final String KEY_LOGIN_USER = "login_user";
	private static final String KEY_LOGIN_FLAG = "login_flag";
	private static final String KEY_RECORDS = "device_records";
	private static final String KEY_ALARMS = "alarms";

	/**
	 * Eleven digits: a leading 1, then a digit from 3 to 9, then nine more digits; spaces, dashes
	 * or a country prefix do not match.
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static void putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		// A null value removes the key instead of storing the text null; the clear methods rely on
		// this.
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	private static <T> List<T> readList(Context context, String key, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		// A missing key and empty text both give a new empty list, never null.
		String data = getPrefs(context).getString(key, "");
		if (!TextUtils.isEmpty(data)) {
			List<T> stored = JSON.parseArray(data, clazz);
			if (stored != null) {
				list.addAll(stored);
			}
		}
		return list;
	}

	// ---------------- 用户 ----------------

	/** 当前选中的用户：没有家庭成员列表时是登录用户，否则是列表中 "index" 位置的用户 */
	public static User getCurrentUser(Context context) {
		List<User> users = readUsers(context);
		if (users.isEmpty()) {
			return getLoginUser(context);
		}
		// The index is clamped into range: with 3 users, a stored 5 picks the last user and a
		// negative value picks the first.
		int index = PreferencesUtils.getInt(context, "index");
		if (index < 0) {
			index = 0;
		} else if (index >= users.size()) {
			index = users.size() - 1;
		}
		return users.get(index);
	}

	/** 登录的主账号，未登录时为 null */
	public static User getLoginUser(Context context) {
		String data = getPrefs(context).getString(KEY_LOGIN_USER, "");
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		// The object is parsed anew on each call, so changes to the returned object are not saved
		// until saveLoginUser is called.
		return JSON.parseObject(data, User.class);
	}

	/** 用户列表里的同一用户一起更新，读当前用户的界面才看得到改动 */
	public static void saveLoginUser(Context context, User user) {
		// The login user is written first; a null user removes it and leaves the users list alone,
		// because the loop condition fails at once.
		putString(context, KEY_LOGIN_USER, user == null ? null : JSON.toJSONString(user));
		List<User> users = readUsers(context);
		// If no stored user has this uid, the list is not touched, so a new uid is never added
		// here.
		for (int i = 0; user != null && i < users.size(); i++) {
			if (users.get(i).getUid() == user.getUid()) {
				users.set(i, user);
				saveUsers(context, users);
				return;
			}
		}
	}

	public static void clearLoginUser(Context context) {
		// Clears only the login user; the users list and the login flag stay as they are.
		putString(context, KEY_LOGIN_USER, null);
	}

	public static void saveLoginFlag(Context context, boolean isLogin) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean(KEY_LOGIN_FLAG, isLogin);
		editor.commit();
	}

	/** 本账号下的所有用户（主账号和家庭成员） */
	public static List<User> readUsers(Context context) {
		return readList(context, KEY_USERS, User.class);
	}

	public static void saveUsers(Context context, List<User> users) {
		putString(context, KEY_USERS, JSON.toJSONString(users));
	}

	public static void clearUsers(Context context) {
		putString(context, KEY_USERS, null);
	}

	// ---------------- 设备记录 ----------------

	public static List<Record> readRecords(Context context) {
		return readList(context, KEY_RECORDS, Record.class);
	}

	public static void saveRecords(Context context, List<Record> records) {
		putString(context, KEY_RECORDS, JSON.toJSONString(records));
	}

	// ---------------- 闹钟 ----------------

	public static List<AlarmRecord> readAlarms(Context context) {
		return readList(context, KEY_ALARMS, AlarmRecord.class);
	}

	public static void saveAlarms(Context context, List<AlarmRecord> alarms) {
		putString(context, KEY_ALARMS, JSON.toJSONString(alarms));
	}

	/**
	 * 为每个打开的闹钟在其时间 "HH:MM" 和星期（"1".."7"，1=周一）上设置每周重复的提醒，
	 * 没选星期的只响下一次；enable 为 false 或闹钟关闭时取消。提醒打开应用的启动界面。
	 */
	public static void setAlarms(Context context, boolean enable, List<AlarmRecord> alarms) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < alarms.size(); i++) {
			AlarmRecord alarm = alarms.get(i);
			// 先取消这个闹钟原有的所有提醒（0 = 单次，1..7 = 星期）
			for (int day = 0; day <= 7; day++) {
				// All eight request codes of this alarm are cancelled before anything else is
				// decided, so turning an alarm off or changing its days removes the old entries.
				alarmManager.cancel(getAlarmIntent(context, i, day));
			}
			if (!enable || !alarm.isOn() || TextUtils.isEmpty(alarm.getTime())) {
				continue;
			}
			// Expects the hour and minute separated by a colon; text without a colon, or with
			// parts that are not numbers, throws out of this method.
			String[] time = alarm.getTime().split(":");
			int hour = Integer.parseInt(time[0].trim());
			int minute = Integer.parseInt(time[1].trim());
			if (TextUtils.isEmpty(alarm.getDay_in_week())) {
				Calendar next = nextAlarmTime(hour, minute, -1);
				// With no weekdays chosen, a single exact alarm is set in slot 0 for the next time
				// hour:minute comes round.
				alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), getAlarmIntent(context, i, 0));
				continue;
			}
			// Days are separated by commas and each token is parsed alone; a token such as x is
			// skipped, so 1,x,5 still sets Monday and Friday.
			for (String dayText : alarm.getDay_in_week().split(",")) {
				int day;
				try {
					day = Integer.parseInt(dayText.trim());
				} catch (NumberFormatException e) {
					continue;
				}
				if (day < 1 || day > 7) {
					continue;
				}
				Calendar next = nextAlarmTime(hour, minute, day);
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY * 7, getAlarmIntent(context, i, day));
			}
		}
	}

	private static PendingIntent getAlarmIntent(Context context, int alarmIndex, int day) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code alarmIndex*8+day gives each alarm eight slots of its own: alarm 2 on
		// day 3 uses 19, and alarm 1's slot 0 is 8, just after alarm 0's last slot, 7.
		return PendingIntent.getActivity(context, alarmIndex * 8 + day, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/** 下一个 hour:minute 时刻；day 为 1..7（1=周一）时限定在那一天，-1 表示任意一天 */
	private static Calendar nextAlarmTime(int hour, int minute, int day) {
		Calendar now = Calendar.getInstance();
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, hour);
		next.set(Calendar.MINUTE, minute);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (day > 0) {
			// Calendar: 周日=1, 周一=2 ... 周六=7
			int calendarDay = day == 7 ? Calendar.SUNDAY : day + 1;
			// Counts the days forward to the wanted weekday: for Monday (calendar value 2) on a
			// Wednesday (4), (2-4+7)%7 gives 5.
			int diff = (calendarDay - next.get(Calendar.DAY_OF_WEEK) + 7) % 7;
			next.add(Calendar.DAY_OF_MONTH, diff);
			// If it is the same weekday but the time has passed, or is exactly now, the alarm
			// moves a full week ahead.
			if (!next.after(now)) {
				next.add(Calendar.DAY_OF_MONTH, 7);
			}
		} else if (!next.after(now)) {
			// Without a weekday, a time that has already passed today means tomorrow.
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return next;
	}

	// ---------------- 运动数据 ----------------

	/**
	 * 跳绳消耗的千卡：MET × 体重(kg) × 小时。MET 按每分钟跳数取：
	 * 不到 100 次 8.8，100 到 120 次 11.8，更快 12.3。
	 */
	public static double calKalsBurned(int weight, int seconds, int jumps) {
		// Any input that is zero or negative gives 0, which also avoids dividing by zero seconds.
		if (seconds <= 0 || weight <= 0 || jumps <= 0) {
			return 0;
		}
		// Example: 1100 jumps in 600 s is 110 per minute, which gives MET 11.8; with 70 kg the
		// result is 11.8*70*600/3600, about 137.7.
		double jumpsPerMinute = jumps * 60.0 / seconds;
		double met;
		if (jumpsPerMinute < 100) {
			met = 8.8;
		} else if (jumpsPerMinute <= 120) {
			met = 11.8;
		} else {
			met = 12.3;
		}
		return met * weight * seconds / 3600.0;
	}

	/** 秒数显示为 "mm:ss"，满一小时为 "HH:mm:ss" */
	public static String formateJumpTime(int seconds) {
		// 3725 s splits into 1 h, 2 min and 5 s, shown as 01:02:05; 125 s is shown as 02:05.
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, secs);
	}

	/** "yyyy-MM-dd"，与 TimeUtil.getTodayDate 一致 */
	public static String formateDayDate(Date date) {
		return new SimpleDateFormat(TimeUtil.DAY_FORMAT, Locale.US).format(date);
	}

	// ---------------- 图片 ----------------

	/** 把控件当前的样子画成图片 */
	public static Bitmap turnViewToBitmap(View view) {
		// Throws if the view has not been laid out yet, because a width or height of 0 cannot make
		// a bitmap.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/** 在 src 的副本左上角画上头像 icon（可为 null）和名字 */
	public static Bitmap createWaterMaskImage(Context context, Bitmap src, Bitmap icon, String name, int color) {
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		int width = result.getWidth();
		// Sizes scale with the width: at 1080 px the icon is 135 px, the margin is 36 px, the text
		// starts at 207 px and the text size is 54.
		int iconSize = Math.max(width / 8, 1);
		int margin = Math.max(width / 30, 1);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int textLeft = margin;
		if (icon != null) {
			RectF dst = new RectF(margin, margin, margin + iconSize, margin + iconSize);
			Bitmap round = PhotoUtil.toRoundCorner(Bitmap.createScaledBitmap(icon, iconSize, iconSize, true),
					iconSize / 2);
			canvas.drawBitmap(round, new Rect(0, 0, iconSize, iconSize), dst, paint);
			textLeft = margin * 2 + iconSize;
		}
		if (!TextUtils.isEmpty(name)) {
			paint.setColor(color);
			paint.setTextSize(iconSize * 0.4f);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Centres the line of text vertically on the icon row; ascent is negative, so
			// subtracting the mean of ascent and descent moves the baseline down.
			float baseline = margin + iconSize / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(name, textLeft, baseline, paint);
		}
		return result;
	}

	/** 把分享图片存成 PNG 文件，返回其路径 */
	public static String saveFile(Bitmap bitmap) throws IOException {
		Context context = FennolioApplication.getInstance();
		File dir = context.getExternalFilesDir("share");
		// getExternalFilesDir returns null when external storage is unavailable, so the app's
		// cache directory is used instead.
		if (dir == null) {
			dir = new File(context.getCacheDir(), "share");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			// The stream is closed in finally, so it is released even when compress or flush
			// throws.
			out.close();
		}
		return file.getAbsolutePath();
	}

	// ---------------- 校验和单位 ----------------

	/** 11 位手机号码 */
	public static boolean isPhoneNumeric(String text) {
		return text != null && PHONE_PATTERN.matcher(text).matches();
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL_PATTERN.matcher(text).matches();
	}

	/** 文本里的整数；不是 int 能装下的数字（如过长的数字串）时为 0 */
	public static int parseIntOrZero(String text) {
		try {
			// The result is also 0 for null, empty text, surrounding spaces or decimals such as
			// 1.5; a leading + or - is accepted.
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int sp2px(Context context, int sp) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncating rounds the value: 15 sp at scale 1.5 is 22.5, which gives
		// 23 px.
		return (int) (sp * scale + 0.5f);
	}
}
