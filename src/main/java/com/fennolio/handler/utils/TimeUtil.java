/*
 * Date helpers that build and parse "yyyy-MM-dd" strings through formatDay, plus small conversions
 * for weekday names, second differences and duration text.
 */
package com.fennolio.handler.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期和时间的格式化。日期一律是 "yyyy-MM-dd"，本地数据库按它匹配记录。
 */
public class TimeUtil {

	public static final String DAY_FORMAT = "yyyy-MM-dd";

	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** 今天的日期，如 "2016-03-07" */
	public static String getTodayDate() {
		return formatDay(new Date());
	}

	/** 新建比赛的日期（今天） */
	public static String getNowDate() {
		return getTodayDate();
	}

	/** 上一个月的同一天 */
	public static String getLastDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar clamps to the shorter month, so going back from the 31st into a 30-day month
		// gives the 30th.
		calendar.add(Calendar.MONTH, -1);
		return formatDay(calendar.getTime());
	}

	/** 所给日期所在月份的最后一天，末两位即该月天数 */
	public static String getEndDateOfMonth(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			// If parsing fails, the error is printed and the calendar keeps the current time, so
			// the end of the current month is returned.
			calendar.setTime(new SimpleDateFormat(DAY_FORMAT, Locale.US).parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A February day in a leap year has an actual maximum of 29, so the result ends in "-29".
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return formatDay(calendar.getTime());
	}

	/** 今天是星期几："周一".."周日" */
	public static String getZhouWeek() {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEK_DAYS
		// starting at "周日".
		return WEEK_DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 两个毫秒时间点相差的秒数 */
	public static long secondesDiff(long startMillis, long endMillis) {
		// Integer division truncates, so 2500 ms gives 2.
		return (endMillis - startMillis) / 1000;
	}

	/** 秒数显示为时长，与跳绳计时的格式相同 */
	public static String getFormatTime(int seconds) {
		return AppUtils.formateJumpTime(seconds);
	}

	static String formatDay(Date date) {
		// A new formatter on each call avoids sharing a SimpleDateFormat, which is not
		// thread-safe; Locale.US keeps ASCII digits.
		return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(date);
	}
}
