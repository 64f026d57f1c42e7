/*
 * Tests the older RegisterActivity form. fill builds the activity and types an account and the
 * password twice. One test registers and then checks the server record, the uid preference, the
 * login user, an all-zero local sports plan and the start of MainActivity. The other checks that a
 * password that is too short, mismatched passwords or no network produce errors or no request, and
 * that no server user is created.
 */
package com.fennolio.handler.register;

import static com.fennolio.handler.TestSupport.server;
import static com.fennolio.handler.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.activity.RegisterActivity;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** The older sign-up form: account, password twice, user/reg, then login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Test
	public void registersAndSignsIn() {
		server();
		// An email-like account made unique by nanoTime, so it matches no existing server user.
		String account = "old" + System.nanoTime() + "@example.com";
		RegisterActivity activity = fill(account, "pass123", "pass123");
		activity.findViewById(R.id.register).performClick();
		waitFor(activity::isFinishing);

		Store.User user = server().store.findUserByUsername(account);
		assertEquals("pass123", user.password);
		assertEquals(account, user.email);
		// The new server id is stored as uid, with 0 as the fallback when it is missing.
		assertEquals(user.id, PreferencesUtils.getInt(activity, "uid", 0));
		assertEquals(account, AppUtils.getLoginUser(activity).getAccount());
		// A freshly registered account starts with a zero goal in each of its three plan slots.
		assertArrayEquals(new int[] { 0, 0, 0 }, SQLiteHelper.getSportsPlan(activity, String.valueOf(user.id)));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void shortOrDifferentPasswordsOrNoNetworkSendNothing() {
		server();
		String account = "old" + System.nanoTime();
		RegisterActivity activity = fill(account, "pass1", "pass1");
		activity.findViewById(R.id.register).performClick();
		EditText password = (EditText) activity.findViewById(R.id.password);
		// A five-character password is rejected at the password field before anything is sent;
		// seven characters pass this check.
		assertEquals(activity.getString(R.string.password_too_short), password.getError().toString());

		((EditText) activity.findViewById(R.id.password)).setText("pass123");
		((EditText) activity.findViewById(R.id.password_2)).setText("pass124");
		activity.findViewById(R.id.register).performClick();
		assertEquals(activity.getString(R.string.password_diff), password.getError().toString());

		// offline: nothing is sent and the spinner does not stay
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) activity.findViewById(R.id.password_2)).setText("pass123");
		activity.findViewById(R.id.register).performClick();
		// The progress dialog, if it was shown, must be closed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// No user with this account reached the server during any of the three attempts.
		assertNull(server().store.findUserByUsername(account));
	}

	private static RegisterActivity fill(String account, String password, String again) {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.account)).setText(account);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		((EditText) activity.findViewById(R.id.password_2)).setText(again);
		return activity;
	}
}
