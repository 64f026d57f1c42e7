/*
 * Tests LoginActivity against the in-process server, with UMShareAPI returning profiles the tests
 * set. It covers password sign-in, WeChat and QQ sign-in, the first-launch tutorial and the
 * failure paths. A success is checked by the screen started next (MainActivity or GuideActivity),
 * the "uid" preference, the saved login user and user list, and the sports plan in SQLite.
 * uniquePhone, openLogin and signIn are shared with ForgetPasswordActivityTest, and clearProfiles
 * resets both profiles after each test so one test's profile does not reach the next.
 */
package com.fennolio.handler.login;

import static com.fennolio.handler.TestSupport.server;
import static com.fennolio.handler.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.FennolioApplication;
import com.fennolio.handler.TestSupport;
import com.fennolio.handler.activity.GuideActivity;
import com.fennolio.handler.activity.LoginActivity;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.PreferencesUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	static String uniquePhone() {
		// "13" plus nine zero-padded digits of nanoTime mod 10^9 makes an eleven-digit phone. For
		// example, nanoTime 5123456789 leaves 123456789 and gives "13123456789".
		return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
	}

	/** Opens the login screen as on a later launch (the tutorial already seen). */
	static LoginActivity openLogin() {
		// Writing the flag and committing it before the screen is built means the login screen
		// sees the tutorial as already seen and does not start it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("has_show_tutorial", "has").commit();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Types the account and password and taps the sign-in button. */
	static void signIn(LoginActivity activity, String account, String password) {
		((EditText) activity.findViewById(R.id.account)).setText(account);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login).performClick();
	}

	@After
	public void clearProfiles() {
		UMShareAPI.setSignedInProfile(SHARE_MEDIA.QQ, null);
		UMShareAPI.setSignedInProfile(SHARE_MEDIA.WEIXIN, null);
	}

	@Test
	public void tutorialIsStartedOnFirstLaunchOnly() {
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(first.findViewById(R.id.login).isShown());
		Intent tutorial = shadowOf(first).getNextStartedActivity();
		assertEquals(MaterialTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		// The tutorial is started with four items.
		assertEquals(4, tutorial.getParcelableArrayListExtra("tutorial_items").size());

		LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The second screen starts nothing, so the first launch must have recorded that the
		// tutorial was shown.
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void passwordSignInSavesUserFamilyAndPlanAndOpensMain() {
		String phone = uniquePhone();
		Store.User owner = server().store.addUser(phone, "secret1", "Owner");
		owner.target_jumps = 1200;
		owner.target_step = 8000;
		owner.target_ka = 300;
		// The child account joins a two-member group owned by the owner, so the sign-in must also
		// bring back the family.
		Store.User child = server().store.addUser(phone + "k", "secret2", "Kid");
		server().store.addMember(child.id, server().store.addGroup(owner.id, "Home", 2).id, true);

		LoginActivity activity = openLogin();
		signIn(activity, phone, "secret1");
		waitFor(activity::isFinishing);

		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("is_main_account", false));
		assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
		assertEquals(owner.id, PreferencesUtils.getInt(activity, "uid", 0));
		assertEquals(phone, AppUtils.getLoginUser(activity).getAccount());
		// The saved user list has the signed-in owner first and the family member after.
		List<User> users = AppUtils.readUsers(activity);
		assertEquals(2, users.size());
		assertEquals(owner.id, users.get(0).getUid());
		assertEquals("Kid", users.get(1).getName());
		// The plan comes back from SQLite in the order target_jumps, target_step, target_ka.
		assertArrayEquals(new int[] { 1200, 8000, 300 }, SQLiteHelper.getSportsPlan(activity, String.valueOf(owner.id)));
	}

	/** A user without goals, as the older sign-up form leaves one, signs in twice on the same phone. */
	@Test
	public void userWithoutGoalsSignsInAgain() {
		String phone = uniquePhone();
		Store.User owner = server().store.addUser(phone, "secret1", "Owner");
		for (int i = 0; i < 2; i++) {
			LoginActivity activity = openLogin();
			signIn(activity, phone, "secret1");
			waitFor(activity::isFinishing);
			assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// After two sign-ins, a user with no goals ends up with a plan of three zeros.
		assertArrayEquals(new int[] { 0, 0, 0 }, SQLiteHelper.getSportsPlan(RuntimeEnvironment.getApplication(), String.valueOf(owner.id)));
	}

	@Test
	public void emptyFieldsAndWrongPasswordGiveTheAppsMessages() {
		String phone = uniquePhone();
		server().store.addUser(phone, "secret1", "Owner");
		LoginActivity activity = openLogin();
		EditText account = (EditText) activity.findViewById(R.id.account);
		EditText password = (EditText) activity.findViewById(R.id.password);

		// An account of spaces counts as empty and only sets the field's error; no dialog appears,
		// so no request is made.
		signIn(activity, "  ", "secret1");
		assertEquals("Please enter your account", account.getError().toString());
		signIn(activity, phone, "");
		assertEquals("Please enter your password", password.getError().toString());
		assertNull(ShadowDialog.getLatestDialog());

		signIn(activity, phone, "wrong-one");
		// A well-formed wrong password gets as far as the server: the loading dialog shows until
		// the failure toast, then closes.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor(() -> "Sign-in failed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
		assertFalse(activity.isFinishing());
		// A failed sign-in leaves no uid stored and starts no screen.
		assertEquals(0, PreferencesUtils.getInt(activity, "uid", 0));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void newWeChatUserIsRegisteredAndGoesToGuide() {
		// The unionid comes from nanoTime, so the store has no user for it and the sign-in has to
		// register one.
		String unionid = "union-" + System.nanoTime();
		Map<String, String> profile = new HashMap<String, String>();
		profile.put("openid", "open-" + unionid);
		profile.put("unionid", unionid);
		profile.put("nickname", "Wei");
		profile.put("sex", "0");
		profile.put("province", "Zhejiang");
		profile.put("city", "Hangzhou");
		profile.put("headimgurl", "http://wx.example/head.png");
		UMShareAPI.setSignedInProfile(SHARE_MEDIA.WEIXIN, profile);

		LoginActivity activity = openLogin();
		activity.findViewById(R.id.iv_login_weixin).performClick();
		waitFor(activity::isFinishing);

		Store.User created = server().store.findUserByOpenid("", unionid);
		assertEquals("Wei", created.nick_name);
		// A user registered through WeChat is stored with type 2, and with the profile's nickname
		// and sex.
		assertEquals(2, created.type);
		assertEquals("0", created.sex);
		Intent guide = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(created.id, PreferencesUtils.getInt(activity, "uid", 0));
		// The application object keeps the newly registered user for the guide screen that is
		// started next.
		User newUser = ((FennolioApplication) activity.getApplication()).getNewUser();
		assertEquals(created.id, newUser.getUid());
		assertEquals("Wei", newUser.getName());
	}

	/** The server refuses a WeChat profile without openid or unionid, or no JSON comes back: the loading dialog goes. */
	@Test
	public void refusedWeChatRegistrationClosesTheLoadingDialog() throws Exception {
		// Called only so the server is running before the screen sends anything.
		server();
		Map<String, String> profile = new HashMap<String, String>();
		// Every profile field is empty, so the server has no openid or unionid to register.
		for (String key : new String[] { "openid", "unionid", "nickname", "sex", "province", "city", "headimgurl" }) {
			profile.put(key, "");
		}
		UMShareAPI.setSignedInProfile(SHARE_MEDIA.WEIXIN, profile);

		LoginActivity activity = openLogin();
		activity.findViewById(R.id.iv_login_weixin).performClick();
		waitFor(() -> "Sign-in failed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());

		// no answer at all (an empty reply), or an error page instead of JSON: it goes too
		TestSupport.throughProxyPort(1, () -> {
			activity.findViewById(R.id.iv_login_weixin).performClick();
			waitFor(() -> "Failed to upload your profile".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.throughErrorPageGateway(() -> {
			activity.findViewById(R.id.iv_login_weixin).performClick();
			waitFor(() -> "Sign-in failed".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void knownQqUserGoesToMain() {
		String openid = "qq-" + System.nanoTime();
		// A QQ user known only by open_id, with no phone or password and with type 1, has a jump
		// target the sign-in must bring back into the local plan.
		Store.User known = server().store.addUser("", "", "Qiu");
		known.open_id = openid;
		known.type = 1;
		known.target_jumps = 900;
		Map<String, String> profile = new HashMap<String, String>();
		profile.put("openid", openid);
		profile.put("screen_name", "Qiu");
		profile.put("gender", "男");
		profile.put("province", "Guangdong");
		profile.put("city", "Shenzhen");
		profile.put("profile_image_url", "http://qq.example/head.png");
		UMShareAPI.setSignedInProfile(SHARE_MEDIA.QQ, profile);

		LoginActivity activity = openLogin();
		activity.findViewById(R.id.iv_login_qq).performClick();
		waitFor(activity::isFinishing);

		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(known.id, PreferencesUtils.getInt(activity, "uid", 0));
		User saved = AppUtils.getLoginUser(activity);
		assertEquals(known.id, saved.getUid());
		assertEquals("Qiu", saved.getName());
		assertEquals(900, SQLiteHelper.getSportsPlan(activity, String.valueOf(known.id))[0]);
	}

	@Test
	public void cancelledThirdPartySignInStaysOnLogin() {
		// No profile is set here, since clearProfiles clears both after each test, so the WeChat
		// sign-in ends without one; any toast marks its end.
		LoginActivity activity = openLogin();
		activity.findViewById(R.id.iv_login_weixin).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, PreferencesUtils.getInt(activity, "uid", 0));
	}
}
