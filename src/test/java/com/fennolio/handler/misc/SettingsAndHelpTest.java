/*
 * Opens the settings, help, about and other plain screens with Robolectric and checks what their
 * buttons do. The helpers build each activity through setup, click a view and take the next
 * activity it started, then compare its class. A click that starts nothing yields a null intent,
 * which makes assertStarts throw.
 */
package com.fennolio.handler.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.fennolio.android.ijumpapp.R;
import com.fennolio.android.ijumpapp.wxapi.WXEntryActivity;
import com.fennolio.handler.activity.AboutUsActivity;
import com.fennolio.handler.activity.CustomActivity;
import com.fennolio.handler.activity.HealthActivity;
import com.fennolio.handler.activity.HealthyTipsActivity;
import com.fennolio.handler.activity.HelpActivity;
import com.fennolio.handler.activity.HelpAndFeedbackActivity;
import com.fennolio.handler.activity.MotorActivity;
import com.fennolio.handler.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings and help (issue 12, job 4): each screen opens and its main actions fire their intents. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest {

	private static <T extends Activity> T open(Class<T> cls) {
		// setup takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(cls).setup().get();
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// its own intent only.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertStarts(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void settingsHelpAndAboutFireTheirIntents() {
		SettingActivity setting = open(SettingActivity.class);
		assertStarts(AboutUsActivity.class, click(setting, R.id.tv_about_us));
		assertStarts(FeedbackActivity.class, click(setting, R.id.tv_suggest));

		HelpAndFeedbackActivity helpAndFeedback = open(HelpAndFeedbackActivity.class);
		assertStarts(FeedbackActivity.class, click(helpAndFeedback, R.id.head_view_right));

		HelpActivity help = open(HelpActivity.class);
		help.findViewById(R.id.help_device_connect).performClick();
		Dialog faq = ShadowDialog.getLatestDialog();
		assertTrue(faq.isShowing());
		// The connect-device entry shows a dialog whose content view holds the help_connect_device
		// string.
		assertEquals(help.getString(R.string.help_connect_device),
				((TextView) faq.findViewById(R.id.help_content)).getText().toString());
		Intent article = click(help, R.id.detail_help_content);
		assertEquals(Intent.ACTION_VIEW, article.getAction());
		// The article button opens a web page through ACTION_VIEW; only its host is checked.
		assertEquals("mp.weixin.qq.com", article.getData().getHost());

		AboutUsActivity about = open(AboutUsActivity.class);
		// The version label is checked as its exact text, spacing included.
		assertEquals("V  1.0", ((TextView) about.findViewById(R.id.tv_versionName)).getText().toString());
		Intent call = click(about, R.id.layout_phone);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The phone row places a direct call to the number taken from resources.
		assertEquals("tel:" + about.getString(R.string.phone_number), call.getDataString());
		about.findViewById(R.id.head_view_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void plainScreensOpenAndClose() {
		// One back button per screen, in the same order as the screens array below.
		int[][] backs = {{R.id.iv_health_back}, {R.id.iv_healthytips_back}, {R.id.iv_motor_back},
				{R.id.iv_custom_back}, {R.id.iv_setting_back}, {R.id.iv_help_back}};
		Class<?>[] screens = {HealthActivity.class, HealthyTipsActivity.class, MotorActivity.class,
				CustomActivity.class, SettingActivity.class, HelpActivity.class};
		for (int i = 0; i < screens.length; i++) {
			// The cast only satisfies open's type parameter; every class in the array is an
			// Activity.
			@SuppressWarnings("unchecked")
			Activity a = open((Class<Activity>) screens[i]);
			a.findViewById(backs[i][0]).performClick();
			assertTrue(screens[i].getSimpleName(), a.isFinishing());
		}

		WXEntryActivity wx = open(WXEntryActivity.class);
		// Any response, even an empty anonymous one, must make the entry activity finish.
		wx.onResp(new com.tencent.mm.sdk.modelbase.BaseResp() {
		});
		assertTrue(wx.isFinishing());
	}
}
