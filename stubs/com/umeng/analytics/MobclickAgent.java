// Stand-in for the Umeng analytics library (MobclickAgent): not the real library.
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics library (MobclickAgent): the statistics service is not
 * rebuilt, so every call is a no-op. Not the real library.
 */
public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
