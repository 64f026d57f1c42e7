/*
 * Checks the password reset screen against the in-process server. requestCode opens it through the
 * login screen's link and asks for an SMS code, the test reads that code from the store's smsCodes
 * map, and confirm fills the code and both password fields and submits. One test resets the
 * password and then signs in through the login screen to show that only the new password works.
 * The others check the messages for a wrong code, mismatched or short passwords and a malformed or
 * unknown phone, and that the stored password stays unchanged.
 */
package com.fennolio.handler.login;

import static com.fennolio.handler.TestSupport.server;
import static com.fennolio.handler.TestSupport.waitFor;
import static com.fennolio.handler.login.LoginActivityTest.openLogin;
import static com.fennolio.handler.login.LoginActivityTest.signIn;
import static com.fennolio.handler.login.LoginActivityTest.uniquePhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.ForgetPasswordActivity;
import com.fennolio.handler.activity.LoginActivity;
import com.fennolio.handler.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

	private static void type(ForgetPasswordActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens the screen the way LoginActivity does and asks for a code for the phone. */
	private static ForgetPasswordActivity requestCode(String phone) {
		LoginActivity login = openLogin();
		login.findViewById(R.id.tv_forget).performClick();
		ForgetPasswordActivity activity = Robolectric
				.buildActivity(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(activity, R.id.fp_phone, phone);
		activity.findViewById(R.id.fp_get_verify_code).performClick();
		// The code button becoming unclickable is the sign that the request went out and its
		// countdown began.
		waitFor(() -> !activity.findViewById(R.id.fp_get_verify_code).isClickable());
		return activity;
	}

	private static void confirm(ForgetPasswordActivity activity, String code, String password, String repeat) {
		type(activity, R.id.fp_verify_code, code);
		type(activity, R.id.fp_new_password, password);
		type(activity, R.id.fp_repeat_password, repeat);
		activity.findViewById(R.id.fp_ok_button).performClick();
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneSignsIn() {
		String phone = uniquePhone();
		Store.User user = server().store.addUser(phone, "oldpass1", "Owner");
		ForgetPasswordActivity activity = requestCode(phone);

		// The store's smsCodes entry for the phone is the code the server issued for this request.
		confirm(activity, server().store.smsCodes.get(phone), "newpass2", "newpass2");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The store's user object itself now holds the new password once the dialog shows.
		assertEquals("newpass2", user.password);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		LoginActivity login = openLogin();
		signIn(login, phone, "oldpass1");
		waitFor(() -> "Sign-in failed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		signIn(login, phone, "newpass2");
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongCodeOrPasswordsKeepTheOldPassword() {
		String phone = uniquePhone();
		Store.User user = server().store.addUser(phone, "oldpass1", "Owner");
		ForgetPasswordActivity activity = requestCode(phone);
		String code = server().store.smsCodes.get(phone);
		// Picks a six-digit value that is sure to differ from the issued code.
		String wrong = code.equals("000000") ? "111111" : "000000";

		// Each of the three rejections shows its toast at once, with no wait, so they are caught
		// before any request: a wrong code, then two passwords that differ, then a password that
		// is too short.
		confirm(activity, wrong, "newpass2", "newpass2");
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		confirm(activity, code, "newpass2", "newpass3");
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		confirm(activity, code, "short", "short");
		assertEquals("密码必须大于6位", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		// No dialog ever showed, so no reset went through, and the stored password is unchanged.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("oldpass1", user.password);
	}

	@Test
	public void unknownOrMalformedPhoneGetsNoCode() {
		ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// A five-digit phone is refused on the screen at once.
		type(activity, R.id.fp_phone, "12345");
		activity.findViewById(R.id.fp_get_verify_code).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		String unknown = uniquePhone();
		type(activity, R.id.fp_phone, unknown);
		activity.findViewById(R.id.fp_get_verify_code).performClick();
		// A well-formed phone with no account is refused only after the server's reply, so the
		// toast is polled, and no code is kept for it.
		waitFor(() -> "手机号码无效".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server().store.smsCodes.containsKey(unknown));
	}
}
