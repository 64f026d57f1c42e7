/*
 * Reads and writes int values in the app's default SharedPreferences, shared by every caller that
 * uses the same key.
 */
package com.fennolio.handler.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认 SharedPreferences 里的整数值，如 "uid"（0 = 未登录）、"index"（当前家庭成员）、"groupNum"。
 */
public class PreferencesUtils {

	public static int getInt(Context context, String key) {
		// A key that was never written reads as 0.
		return getInt(context, key, 0);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(key, value);
		// commit writes to disk synchronously on the calling thread before returning.
		editor.commit();
	}
}
