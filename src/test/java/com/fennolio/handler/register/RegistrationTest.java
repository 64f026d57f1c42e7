/*
 * Tests phone sign-up and the profile wizard that follows it, plus sign-up through a social
 * sign-in profile. wizardIntent drives LoginActivity into RegisterVerify, reads the SMS code from
 * the stub store and returns the intent for GuideActivity. The wizard is a ViewPager of fragment
 * pages found by their adapter tags. Helpers type the name and passwords, pick a gender, scroll
 * the age, height and weight rulers and fill the goals page, which is index 5 for phone sign-up
 * and index 3 when isLoginByQQ is true. The main looper is idled after each page step so the pager
 * change is applied.
 */
package com.fennolio.handler.register;

import static com.fennolio.handler.TestSupport.server;
import static com.fennolio.handler.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.GuideActivity;
import com.fennolio.handler.activity.LoginActivity;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.activity.RegisterVerify;
import com.fennolio.handler.service.BLEService;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.PreferencesUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Sign-up with an SMS code and the profile wizard (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Test
	public void newUserRegistersThroughWizardAndCanSignInAgain() throws Exception {
		String phone = phone();
		GuideActivity guide = verifyPhone(phone, true);

		// 头像：相册选图，裁剪替身把图片交回
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		page(guide, 0).getView().findViewById(R.id.icon).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.layout_choose).performClick();
		ShadowActivity shadow = shadowOf(guide);
		// Choosing from the album starts an ACTION_PICK request for a result; the test answers it
		// with a generated PNG file.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
		// Runs the real CropImage activity on the app's crop request and hands its result code and
		// intent back to the wizard.
		Activity crop = Robolectric.buildActivity(CropImage.class, cropRequest).setup().get();
		shadow.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		fillWizard(guide, "Newbie", "secret1", 70);
		// Clears earlier starts so the next started activity read below is the one that completion
		// triggers.
		shadow.clearNextStartedActivities();
		clickComplete(guide);
		waitFor(guide::isFinishing);

		Intent main = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Store.User user = server().store.findUserByUsername(phone);
		assertEquals("secret1", user.password);
		assertEquals("Newbie", user.nick_name);
		// "1" is stored for the male button tapped in fillUpToWeight.
		assertEquals("1", user.sex);
		// Ruler scrolls of 600 and 850 produce age 31 and height 170, and weight offset 650 gives
		// 70.
		assertEquals(31, user.age);
		assertEquals(170, user.height);
		assertEquals(70, user.weight);
		assertEquals(8000, user.target_step);
		assertEquals(phone, user.mobile);
		// The cropped avatar was uploaded and stored under the URL saved as the user's head image.
		assertTrue(server().store.files.containsKey(user.head_img_url));
		assertEquals(user.id, PreferencesUtils.getInt(guide, "uid", 0));
		assertEquals("Newbie", AppUtils.getLoginUser(guide).getName());

		// 再次用该账号密码登录
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Drops anything LoginActivity started on creation, so the next started activity is the
		// one after login.
		shadowOf(login).clearNextStartedActivities();
		((EditText) login.findViewById(R.id.account)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		assertEquals(login.getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		assertNull(verifyPhone(phone(), false));
		// verifyPhone returns null for a wrong code and the toast reports the error.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weightOutsideBmiRuleIsRefused() {
		GuideActivity guide = verifyPhone(phone(), true);
		fillUpToWeight(guide, "Heavy", "secret1");
		// 500 + (200 - 55) * 10 = 1950 scrolls the ruler to 200 kg, which the wizard refuses
		// together with the 170 cm height and keeps the pager on page 4.
		scroll(page(guide, 4), 500 + (200 - 55) * 10);
		page(guide, 4).getView().findViewById(R.id.next_step).performClick();
		assertEquals("请填写正确的身高体重", ShadowToast.getTextOfLatestToast());
		assertEquals(4, ((ViewPager) guide.findViewById(R.id.viewpager)).getCurrentItem());
	}

	/** The wizard is recreated (e.g. turned) on the gender page; picking a gender still opens the age page, which survives a turn too. */
	@Test
	public void wizardRecreatedOnGenderPageOpensAgePage() {
		ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class, wizardIntent(phone(), true)).setup();
		View namePage = page(controller.get(), 0).getView();
		((EditText) namePage.findViewById(R.id.name)).setText("Turner");
		((EditText) namePage.findViewById(R.id.pass)).setText("secret1");
		((EditText) namePage.findViewById(R.id.pass1)).setText("secret1");
		namePage.findViewById(R.id.next).performClick();
		// Lets the pager move to the gender page before the activity is recreated.
		idle();
		controller.recreate();
		GuideActivity guide = controller.get();
		page(guide, 1).getView().findViewById(R.id.male).performClick();
		idle();
		// After recreation, tapping a gender must still advance the pager to the age page.
		assertEquals(2, ((ViewPager) guide.findViewById(R.id.viewpager)).getCurrentItem());
		controller.recreate();
		assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void newWeChatUserFillsFourPagesAndReachesHome() {
		server();
		String openid = "wx" + System.nanoTime();
		Map<String, String> profile = new HashMap<String, String>();
		profile.put("openid", openid);
		profile.put("unionid", "u" + openid);
		profile.put("nickname", "WeChatFan");
		profile.put("sex", "0");
		profile.put("province", "Guangdong");
		profile.put("city", "Shenzhen");
		profile.put("headimgurl", "http://wx.example/head.png");
		// The stubbed UMShareAPI returns this profile for the WEIXIN sign-in; the finally block
		// removes it again.
		UMShareAPI.setSignedInProfile(SHARE_MEDIA.WEIXIN, profile);
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			shadowOf(login).clearNextStartedActivities();
			login.findViewById(R.id.iv_login_weixin).performClick();
			waitFor(login::isFinishing);
			Intent next = shadowOf(login).getNextStartedActivity();
			assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

			GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
			// isLoginByQQ is true for this sign-in, which selects the four-page layout without
			// name and gender pages.
			assertTrue(guide.isLoginByQQ());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			scroll(page(guide, 0), 600);
			page(guide, 0).getView().findViewById(R.id.next_step).performClick();
			idle();
			scroll(page(guide, 1), 800 + 50);
			page(guide, 1).getView().findViewById(R.id.next_step).performClick();
			idle();
			scroll(page(guide, 2), 500);
			page(guide, 2).getView().findViewById(R.id.next_step).performClick();
			idle();
			View target = page(guide, 3).getView();
			((EditText) target.findViewById(R.id.cals)).setText("99999999999");
			target.findViewById(R.id.complete).performClick();
			assertFalse(guide.isFinishing());
			clickComplete(guide);
			waitFor(guide::isFinishing);

			Store.User user = server().store.findUserByOpenid(openid, "u" + openid);
			assertTrue(user.profileDone);
			assertEquals("WeChatFan", user.nick_name);
			assertEquals("0", user.sex);
			assertEquals(31, user.age);
			assertEquals(170, user.height);
			// Scroll 500 on the weight ruler means 55 kg.
			assertEquals(55, user.weight);
			assertEquals(user.id, PreferencesUtils.getInt(guide, "uid", 0));
			// The local plan holds jumps, steps and calories as typed by clickComplete: 500, 8000
			// and 300.
			assertArrayEquals(new int[] { 500, 8000, 300 }, SQLiteHelper.getSportsPlan(guide, String.valueOf(user.id)));
			Intent main = shadowOf(guide).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			// Makes bindService to BLEService return a real binder, so MainActivity can start and
			// load its home data.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(guide, BLEService.class), Robolectric.buildService(BLEService.class).create().get().onBind(null));
			MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
			waitFor(() -> ((TextView) home.findViewById(R.id.energy_consumed)).length() > 0);
		} finally {
			UMShareAPI.setSignedInProfile(SHARE_MEDIA.WEIXIN, null);
		}
	}

	// ---- helpers

	private static String phone() {
		String n = String.valueOf(System.nanoTime());
		// "13" plus the last nine digits of nanoTime gives an 11-digit phone number that changes
		// from run to run.
		return "13" + n.substring(n.length() - 9);
	}

	/** LoginActivity → RegisterVerify: asks for a code, types it (or a wrong one); returns the wizard or null. */
	private static GuideActivity verifyPhone(String phone, boolean rightCode) {
		Intent wizard = wizardIntent(phone, rightCode);
		return wizard == null ? null : Robolectric.buildActivity(GuideActivity.class, wizard).setup().get();
	}

	private static Intent wizardIntent(String phone, boolean rightCode) {
		server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(login).clearNextStartedActivities();
		login.findViewById(R.id.register).performClick();
		RegisterVerify verify = Robolectric.buildActivity(RegisterVerify.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) verify.findViewById(R.id.phone_edit_text)).setText(phone);
		View send = verify.findViewById(R.id.phone_send_button);
		send.performClick();
		// The send button stops being clickable once the code request is under way, and the stub
		// store then holds the code.
		waitFor(() -> !send.isClickable());
		// Appending "9" makes the code differ from the stored one whenever a wrong code is wanted.
		String code = server().store.smsCodes.get(phone) + (rightCode ? "" : "9");
		((EditText) verify.findViewById(R.id.phone_verify_edit_text)).setText(code);
		// Empties the queue of for-result starts, so the read after the verify tap sees only what
		// that tap started.
		while (shadowOf(verify).getNextStartedActivityForResult() != null) {
			// 登录页首次打开时启动的引导页
		}
		verify.findViewById(R.id.phone_verify_button).performClick();
		ShadowActivity.IntentForResult next = shadowOf(verify).getNextStartedActivityForResult();
		// A refused code starts nothing, and callers treat null as refusal.
		if (next == null) {
			return null;
		}
		// The wizard intent must carry regist = true, which marks a phone sign-up as opposed to a
		// social one.
		assertTrue(next.intent.getBooleanExtra("regist", false));
		return next.intent;
	}

	/** Name, gender, age and height pages; stops on the weight page. */
	private static void fillUpToWeight(GuideActivity guide, String name, String password) {
		View namePage = page(guide, 0).getView();
		// The account field on the first page is already filled in when the wizard opens.
		assertFalse(((EditText) namePage.findViewById(R.id.user)).getText().toString().isEmpty());
		((EditText) namePage.findViewById(R.id.name)).setText(name);
		((EditText) namePage.findViewById(R.id.pass)).setText(password);
		((EditText) namePage.findViewById(R.id.pass1)).setText(password);
		namePage.findViewById(R.id.next).performClick();
		idle();
		page(guide, 1).getView().findViewById(R.id.male).performClick();
		idle();
		// Offset 600 on the age ruler gives 31, and 850 on the height ruler gives 170, as the
		// registration assertions show.
		scroll(page(guide, 2), 600);
		page(guide, 2).getView().findViewById(R.id.next_step).performClick();
		idle();
		scroll(page(guide, 3), 800 + 50);
		page(guide, 3).getView().findViewById(R.id.next_step).performClick();
		idle();
	}

	private static void fillWizard(GuideActivity guide, String name, String password, int weight) {
		fillUpToWeight(guide, name, password);
		// The weight ruler sits at 55 kg at offset 500 and moves 10 pixels per kilogram, so 70 kg
		// is 650.
		scroll(page(guide, 4), 500 + (weight - 55) * 10);
		page(guide, 4).getView().findViewById(R.id.next_step).performClick();
		idle();
	}

	private static void clickComplete(GuideActivity guide) {
		// The goals page is the last page: index 3 in the four-page layout, otherwise index 5.
		View target = page(guide, guide.isLoginByQQ() ? 3 : 5).getView();
		((EditText) target.findViewById(R.id.jumps)).setText("500");
		((EditText) target.findViewById(R.id.cals)).setText("300");
		((EditText) target.findViewById(R.id.steps)).setText("8000");
		target.findViewById(R.id.complete).performClick();
	}

	private static Fragment page(GuideActivity guide, int position) {
		Fragment f = guide.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
		// Fails with the page index when the adapter has not created that page.
		assertNotNull("page " + position, f);
		return f;
	}

	/** Scrolls the page's ruler as a finger would (meters are 1 px per dp here). */
	private static void scroll(Fragment page, int offset) {
		View scroll = page.getView().findViewById(R.id.scroll);
		// Horizontal rulers scroll along x, and the others along y.
		if (scroll instanceof android.widget.HorizontalScrollView) {
			scroll.scrollTo(offset, 0);
		} else {
			scroll.scrollTo(0, offset);
		}
	}

	private static void idle() {
		// Advances the paused main looper by 100 ms, so posted pager and UI work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static File picture() throws Exception {
		// Writes a 20 by 20 PNG into the cache directory for the album pick to return.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
