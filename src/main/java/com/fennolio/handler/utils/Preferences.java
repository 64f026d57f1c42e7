/*
 * Keeps step-counter numbers and a few dates in one private SharedPreferences file, with each
 * getter and setter pair owning one key. Setters use apply(), so the disk write is queued, but
 * later reads in the same process see the new value at once. The int getters return 0 and the
 * string getters return null for keys that were never set.
 */
package com.fennolio.handler.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    /**
     * Renaming this points every method at a new, empty file, and the values already saved become
     * unreachable.
     */
    public static final String PREFS_NAME = "stepcounter_prefs";
    
    // 获取步数
	public static int getStepCount(Context context){

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns 0 both when nothing was saved and when 0 was saved.
		return settings.getInt("stepCount", 0);
	}

    // 设置步数
	public static void setStepCount(Context context, Integer step) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = settings.edit();

		// step is unboxed here, so passing null throws a NullPointerException.
		prefsEditor.putInt("stepCount", step);
		// apply() returns without waiting for the disk write, unlike commit().
		prefsEditor.apply();
	}

	// 获取第一次启动的初始化步数
	public static int getFirstStepCount(Context context){

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A stored zero and a never-set value look the same to callers.
		return settings.getInt("firstStepCount", 0);
	}

	// 第一次启动的初始化步数
	public static void setFirstStepCount(Context context, Integer step) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = settings.edit();

		// Same unboxing rule: a null step throws.
		prefsEditor.putInt("firstStepCount", step);
		prefsEditor.apply();
	}


	// 获取步数的日期
	public static String getStepDate(Context context) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The date is whatever string the caller stored; it is not parsed or checked here.
		return settings.getString("stepDate", null);

	}

	// 设置步数的日期
	public static void setStepDate(Context context, String date) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = settings.edit();

		// On Android, putting a null string removes the key, so the getter then returns null.
		prefsEditor.putString("stepDate", date);
		prefsEditor.apply();
	}


	// 获取健康tab创建时的日期
	public static String getHealthTabDate(Context context) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString("healthTabDate", null);

	}

	// 设置健康tab创建时的日期
	public static void setHealthTabDate(Context context, String date) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = settings.edit();

		prefsEditor.putString("healthTabDate", date);
		prefsEditor.apply();
	}


	// 获取发现tab创建时的日期
	public static String getFindTabDate(Context context) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString("findTabDate", null);

	}

	// 设置发现tab创建时的日期
	public static void setFindTabDate(Context context, String date) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = settings.edit();

		prefsEditor.putString("findTabDate", date);
		prefsEditor.apply();
	}
}
