// Stand-in for the Umeng social (sign-in) library (UMShareAPI): not the real library.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social sign-in service (UMShareAPI); not the real library. No WeChat or
 * QQ service is reached: a sign-in is answered with onCancel, unless a test has handed a profile
 * for that platform to {@link #setSignedInProfile}; then doOauthVerify and getPlatformInfo answer
 * onComplete with a copy of that profile. Answers are posted to the main looper, so they arrive
 * later, as from the real SDK.
 */
public class UMShareAPI {
	private static final Map<SHARE_MEDIA, Map<String, String>> sProfiles = new EnumMap<SHARE_MEDIA, Map<String, String>>(
			SHARE_MEDIA.class);
	private static UMShareAPI sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (sInstance == null) {
			sInstance = new UMShareAPI();
		}
		return sInstance;
	}

	/**
	 * For tests: the profile the signed-in user of this platform answers with (for WeChat the keys
	 * openid, unionid, nickname, sex, province, city, headimgurl; for QQ e.g. screen_name, gender,
	 * province, city, profile_image_url). null clears it, and sign-in is cancelled again.
	 */
	public static synchronized void setSignedInProfile(SHARE_MEDIA platform, Map<String, String> profile) {
		if (profile == null) {
			sProfiles.remove(platform);
		} else {
			sProfiles.put(platform, new HashMap<String, String>(profile));
		}
	}

	private static synchronized Map<String, String> profileOf(SHARE_MEDIA platform) {
		Map<String, String> profile = sProfiles.get(platform);
		return profile == null ? null : new HashMap<String, String>(profile);
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, UMAuthListener.ACTION_AUTHORIZE, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 没有第三方授权界面，无结果可处理
	}

	private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		final Map<String, String> profile = profileOf(platform);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (profile == null) {
					listener.onCancel(platform, action);
				} else {
					listener.onComplete(platform, action, profile);
				}
			}
		});
	}
}
