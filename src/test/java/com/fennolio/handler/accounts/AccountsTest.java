/*
 * Robolectric tests of the account screens, run against the stub backend from TestSupport. They
 * cover signing in, the family-group account list, adding a member through the setup wizard,
 * switching accounts, logging out, and editing the profile. The server and its store live for the
 * whole test JVM, so each test makes its own users under a fresh phone number. Helpers click real
 * views by id and then run the main looper: once with idle(), or by polling with waitFor until a
 * background HTTP reply has been handled. Checks read both the store's own objects and what the
 * app saved locally through AppUtils and PreferencesUtils.
 */
package com.fennolio.handler.accounts;

import static com.fennolio.handler.TestSupport.server;
import static com.fennolio.handler.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.AccountManagerActivity;
import com.fennolio.handler.activity.AddAccountActivity;
import com.fennolio.handler.activity.AddTeamActivity;
import com.fennolio.handler.activity.EditPersonalInfoActivity;
import com.fennolio.handler.activity.GuideActivity;
import com.fennolio.handler.activity.HealthBookActivity;
import com.fennolio.handler.activity.LoginActivity;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.activity.MyAccountActivity;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.service.BLEService;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.PreferencesUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * Tests share nothing but the static stub server. Users, groups and locally saved state are set up
 * again inside each test.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Two "13" digits plus the low nine decimal digits of nanoTime, zero-padded. For example,
	 * nanoTime 123456789012345 gives 789012345 and the phone "13789012345".
	 */
	private static String uniquePhone() {
		// the sign-up form takes 1[3-9] plus 9 digits
		return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
	}

	/** A user as registration leaves one: with a profile and non-zero goals. */
	private static Store.User addUser(String username, String password, String nick) {
		// Users go straight into the shared store, without the sign-up screen. The returned object
		// is the one the store keeps, which is why later checks such as owner.weight after an edit
		// can read it directly.
		Store.User u = server().store.addUser(username, password, nick);
		u.sex = "1";
		u.age = 35;
		u.height = 175;
		u.weight = 70;
		u.target_jumps = 1000;
		u.target_step = 6000;
		u.target_ka = 200;
		return u;
	}

	private static AlertDialog latestAlert() {
		// Casts whatever dialog was shown last. This throws if that dialog is not an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the latest dialog; its listener runs from a message on the main looper. */
	private static void press(int button) {
		latestAlert().getButton(button).performClick();
		// The click only posts the listener's work, so the looper is run before callers check the
		// result.
		idle();
	}

	private static void idle() {
		// Runs every task already due on the main looper without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs in through the login screen and waits until it hands over to MainActivity. */
	private static void signIn(String account, String password) {
		// Committed before the login screen is built, so the value is in place when the screen
		// starts. With it, the sign-in below is expected to start MainActivity.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("has_show_tutorial", "has").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// The sign-in request runs in the background. Its reply arrives as a message on the main
		// looper, which waitFor keeps running.
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		// Fails with a null pointer if login finished without starting any activity.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the account manager and waits for its family-group query. */
	private static AccountManagerActivity openAccounts() {
		AccountManagerActivity activity = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
		// The loading dialog is the latest dialog only right after setup(), so the wait must come
		// before anything else opens a dialog.
		waitForLoading();
		return activity;
	}

	/** Waits until the latest dialog (the screen's loading dialog) has been dismissed by the reply. */
	private static void waitForLoading() {
		// Captured once, before polling, so a dialog opened later is never the one waited on.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	private static List<String> rowNames(AccountManagerActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lv_account_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// With a null convertView the adapter builds a fresh row for each position. Names
			// therefore come from the adapter's data, whatever the list has laid out.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	private static void tapRow(AccountManagerActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.lv_account_list);
		// Passes the position as the id too, which is what the item click listener receives.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static View page(GuideActivity guide, int position) {
		// Advancing the clock by 100 ms lets the pager create its pages. The tag is the name
		// FragmentPagerAdapter gives a page's fragment; if that page has not been made, f is null
		// and this throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Fragment f = guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
		return f.getView();
	}

	/** Goes through the setup wizard (female, 175 cm, 65 kg) and taps Complete on the goals page. */
	private static GuideActivity runWizard(Intent wizard, String nick, String account) {
		// The wizard pages are read in order, 0 to 5. Each call to page() first lets the pager
		// catch up after the previous button moved it on.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, wizard).setup().get();
		View name = page(guide, 0);
		((EditText) name.findViewById(R.id.name)).setText(nick);
		((EditText) name.findViewById(R.id.user)).setText(account);
		((EditText) name.findViewById(R.id.pass)).setText("kidpass");
		((EditText) name.findViewById(R.id.pass1)).setText("kidpass");
		name.findViewById(R.id.next).performClick();
		// No next button is pressed on the sex page; the age page is read right after tapping
		// female.
		page(guide, 1).findViewById(R.id.female).performClick();
		View age = page(guide, 2);
		// The scroll offsets choose values on each page. The first test checks that the height and
		// weight come out as 175 and 65.
		age.findViewById(R.id.scroll).scrollTo(1200, 0);
		age.findViewById(R.id.next_step).performClick();
		View height = page(guide, 3);
		height.findViewById(R.id.scroll).scrollTo(0, 900);
		height.findViewById(R.id.next_step).performClick();
		View weight = page(guide, 4);
		weight.findViewById(R.id.scroll).scrollTo(600, 0);
		weight.findViewById(R.id.next_step).performClick();
		View target = page(guide, 5);
		((EditText) target.findViewById(R.id.jumps)).setText("500");
		((EditText) target.findViewById(R.id.cals)).setText("100");
		((EditText) target.findViewById(R.id.steps)).setText("3000");
		// Complete sends the registration. Callers then wait either for the wizard to finish or
		// for an error toast.
		target.findViewById(R.id.complete).performClick();
		return guide;
	}

	private static void logOut(AccountManagerActivity accounts) {
		accounts.findViewById(R.id.layout_exit_account).performClick();
		// Confirms the exit prompt. The extra idle then runs any work the confirmation posted in
		// turn.
		press(AlertDialog.BUTTON_POSITIVE);
		idle();
	}

	@Test
	public void familyMemberAddedThroughWizardIsListedAfterNextSignIn() {
		String phone = uniquePhone();
		Store.User owner = addUser(phone, "secret1", "Owner");
		// The owner's group exists before sign-in, so the account screen finds it in its
		// family-group query.
		Store.Group family = server().store.addGroup(owner.id, "Home", 2);
		signIn(phone, "secret1");

		AccountManagerActivity accounts = openAccounts();
		assertEquals(List.of("Owner"), rowNames(accounts));
		accounts.findViewById(R.id.layout_add_subAccount).performClick();
		// The wizard is started for a result, and it has to carry the group's id, otherwise the
		// new member would not be added to this group.
		Intent wizard = shadowOf(accounts).getNextStartedActivityForResult().intent;
		assertEquals(family.id, wizard.getIntExtra("group_main_id", 0));

		String kidPhone = uniquePhone();
		GuideActivity guide = runWizard(wizard, "Kid", kidPhone);
		// Finishing the wizard means the registration reply came back as a success.
		waitFor(guide::isFinishing);

		Store.User kid = server().store.findUserByUsername(kidPhone);
		assertEquals("Kid", kid.nick_name);
		// The female choice reaches the server as "0".
		assertEquals("0", kid.sex);
		assertEquals(175, kid.height);
		assertEquals(65, kid.weight);
		assertTrue(server().store.membersOf(family.id).contains(kid));

		// Logging out and signing in again makes the app fetch the group afresh rather than reuse
		// the list it had.
		logOut(openAccounts());
		signIn(phone, "secret1");
		List<User> stored = AppUtils.readUsers(app());
		// After the new sign-in the saved users hold the kid second, behind the signed-in owner.
		assertEquals(kid.id, stored.get(1).getUid());
		assertEquals(List.of("Owner", "Kid"), rowNames(openAccounts()));
	}

	@Test
	public void memberWithTakenAccountIsRefusedWithServersMessage() {
		String phone = uniquePhone();
		Store.User owner = addUser(phone, "secret1", "Owner");
		Store.Group family = server().store.addGroup(owner.id, "Home", 2);
		signIn(phone, "secret1");
		AccountManagerActivity accounts = openAccounts();
		accounts.findViewById(R.id.layout_add_subAccount).performClick();

		// The owner's own phone is reused as the member's account, so the server refuses the
		// registration.
		GuideActivity guide = runWizard(shadowOf(accounts).getNextStartedActivityForResult().intent, "Twin", phone);
		waitFor(() -> "account exists".equals(ShadowToast.getTextOfLatestToast()));
		// On refusal the wizard stays open with its input, and the group still has only the owner.
		assertFalse(guide.isFinishing());
		assertEquals(1, server().store.membersOf(family.id).size());
		assertEquals(List.of("Owner"), rowNames(openAccounts()));
	}

	@Test
	public void tapSwitchesToFamilyMemberAndBack() {
		String phone = uniquePhone();
		Store.User owner = addUser(phone, "secret1", "Owner");
		// The "k" suffix is outside the sign-up form's pattern, which is fine because the store is
		// written directly.
		Store.User kid = addUser(phone + "k", "secret2", "Kid");
		server().store.addMember(kid.id, server().store.addGroup(owner.id, "Home", 2).id, true);
		signIn(phone, "secret1");
		List<String> refreshes = new ArrayList<String>();
		// Counts "refresh_data" broadcasts, so the test can check that each switch announces
		// itself exactly once.
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshes.add(intent.getAction());
			}
		}, new IntentFilter("refresh_data"));

		AccountManagerActivity accounts = openAccounts();
		ListView list = (ListView) accounts.findViewById(R.id.lv_account_list);
		assertEquals("Main account", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.type)).getText().toString());
		assertEquals("Sub-account", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.type)).getText().toString());
		tapRow(accounts, 1);
		// A switch writes both the member's uid and its row index to preferences.
		assertEquals(kid.id, PreferencesUtils.getInt(app(), "uid", 0));
		assertEquals(1, PreferencesUtils.getInt(app(), "index", 0));
		assertEquals("Kid", AppUtils.getCurrentUser(app()).getName());
		// Rows are rebuilt from the adapter, so the current-account marker reflects the data after
		// the switch, not a stale view.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_account_current).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_account_current).getVisibility());

		// A fresh account screen is opened to switch back, showing the choice also works from a
		// newly loaded list.
		tapRow(openAccounts(), 0);
		assertEquals(owner.id, PreferencesUtils.getInt(app(), "uid", 0));
		assertEquals("Owner", AppUtils.getCurrentUser(app()).getName());
		// Two broadcasts: one for switching to the kid and one for switching back.
		assertEquals(2, refreshes.size());
	}

	@Test
	public void logOutClearsTheUserAndReturnsToLogin() {
		String phone = uniquePhone();
		addUser(phone, "secret1", "Owner");
		signIn(phone, "secret1");
		List<String> logouts = new ArrayList<String>();
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				logouts.add(intent.getAction());
			}
		}, new IntentFilter("APP_ACTION_LOGOUT"));

		AccountManagerActivity accounts = openAccounts();
		accounts.findViewById(R.id.layout_exit_account).performClick();
		// The negative button only closes the prompt; nothing is cleared and the screen stays.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(accounts.isFinishing());
		logOut(accounts);

		assertTrue(accounts.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
		// With -1 as the default, reading 0 shows that a 0 was read back for uid rather than the
		// default.
		assertEquals(0, PreferencesUtils.getInt(app(), "uid", -1));
		assertNull(AppUtils.getLoginUser(app()));
		assertTrue(AppUtils.readUsers(app()).isEmpty());
		assertEquals(List.of("APP_ACTION_LOGOUT"), logouts);
	}

	@Test
	public void afterSwitchingAndLoggingOutNextUserStartsOnOwnAccount() {
		String phone = uniquePhone();
		Store.User owner = addUser(phone, "secret1", "Owner");
		Store.User kid = addUser(phone + "k", "secret2", "Kid");
		server().store.addMember(kid.id, server().store.addGroup(owner.id, "Home", 2).id, true);
		signIn(phone, "secret1");
		AccountManagerActivity accounts = openAccounts();
		// Leaving the kid selected before logging out is the case under test: the next sign-in
		// must not start on that stored choice.
		tapRow(accounts, 1);
		logOut(accounts);

		String other = uniquePhone();
		addUser(other, "secret3", "Solo");
		signIn(other, "secret3");
		// MainActivity binds to BLEService. Registering a real binder for that component lets
		// Robolectric's bindService hand it over.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), BLEService.class), Robolectric.buildService(BLEService.class).create().get().onBind(null));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both the main screen's name and the stored current user must belong to the new user, not
		// to the kid or owner left from before.
		assertEquals("Solo", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertEquals("Solo", AppUtils.getCurrentUser(app()).getName());
	}

	@Test
	public void withoutFamilyGroupAddOffersToCreateOne() {
		String phone = uniquePhone();
		addUser(phone, "secret1", "Owner");
		signIn(phone, "secret1");

		AccountManagerActivity accounts = openAccounts();
		accounts.findViewById(R.id.layout_add_subAccount).performClick();
		// Without any group, adding an account asks to create one first instead of opening the
		// wizard.
		assertEquals("A family group is needed before adding accounts. Create one now?",
				shadowOf(latestAlert()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent create = shadowOf(accounts).getNextStartedActivity();
		assertEquals(AddTeamActivity.class.getName(), create.getComponent().getClassName());
		// The group screen is asked to make a family group.
		assertTrue(create.getBooleanExtra("isFamily", false));

		AddAccountActivity host = Robolectric.buildActivity(AddAccountActivity.class).setup().get();
		// AddAccountActivity also queries the group on start, so its loading dialog has to close
		// before the button is used.
		waitForLoading();
		host.findViewById(R.id.add_user).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(AddTeamActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addAccountScreenStartsWizardForExistingFamilyGroup() {
		String phone = uniquePhone();
		Store.User owner = addUser(phone, "secret1", "Owner");
		Store.Group family = server().store.addGroup(owner.id, "Home", 2);
		signIn(phone, "secret1");

		AddAccountActivity host = Robolectric.buildActivity(AddAccountActivity.class).setup().get();
		waitForLoading();
		host.findViewById(R.id.add_user).performClick();
		Intent wizard = shadowOf(host).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), wizard.getComponent().getClassName());
		assertEquals(family.id, wizard.getIntExtra("group_main_id", 0));
		// Defaults are picked opposite to the expected values, so a missing extra fails the check.
		assertFalse(wizard.getBooleanExtra("is_main_account", true));
		// The add-account screen hands over to the wizard and closes itself.
		assertTrue(host.isFinishing());
	}

	/** Sets a field through its edit dialog and presses OK. */
	private static void editField(EditPersonalInfoActivity edit, int row, String value) {
		edit.findViewById(row).performClick();
		AlertDialog dialog = latestAlert();
		((EditText) dialog.findViewById(R.id.edit_text)).setText(value);
		// The dialog's input is read when OK is pressed, so the text is set first.
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void editedNickAndWeightReachServerAndStoredUser() {
		String phone = uniquePhone();
		Store.User owner = addUser(phone, "secret1", "Owner");
		signIn(phone, "secret1");

		HealthBookActivity book = Robolectric.buildActivity(HealthBookActivity.class).setup().get();
		book.findViewById(R.id.personal_information).performClick();
		Intent open = shadowOf(book).getNextStartedActivity();
		EditPersonalInfoActivity edit = Robolectric.buildActivity(EditPersonalInfoActivity.class, open).setup().get();
		// Eleven digits is beyond int range; 300 parses but is refused too. After both, the row
		// still shows the original 70.
		editField(edit, R.id.edit_weight, "99999999999");
		assertEquals("请输入正确的体重", ShadowToast.getTextOfLatestToast());
		editField(edit, R.id.edit_weight, "300");
		assertEquals("请输入正确的体重", ShadowToast.getTextOfLatestToast());
		assertEquals("70  kg", ((TextView) edit.findViewById(R.id.edit_weight_text)).getText().toString());
		// A nick of spaces only counts as empty.
		editField(edit, R.id.edit_nick_name, "   ");
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

		// Surrounding spaces are trimmed, so the server and the stored user get "Papa".
		editField(edit, R.id.edit_nick_name, " Papa ");
		editField(edit, R.id.edit_weight, "64");
		// Saving sends both edits in one go. The screen closes once the reply arrives.
		edit.findViewById(R.id.head_view_right).performClick();
		waitFor(edit::isFinishing);

		assertEquals("Papa", owner.nick_name);
		assertEquals(64, owner.weight);
		User stored = AppUtils.getCurrentUser(app());
		assertEquals(owner.id, stored.getUid());
		assertEquals("Papa", stored.getName());
		assertEquals(64, stored.getWeight());
		// Saving updates the stored user in place rather than adding a second entry.
		assertEquals(1, AppUtils.readUsers(app()).size());
	}

	@Test
	public void olderEditorPostsUpdateUser() {
		String phone = uniquePhone();
		Store.User owner = addUser(phone, "secret1", "Owner");
		signIn(phone, "secret1");

		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		// The account field shows the sign-in phone from the stored user.
		assertEquals(phone, ((TextView) account.findViewById(R.id.et_account)).getText().toString());
		((EditText) account.findViewById(R.id.tv_discribe)).setText("Jump daily");
		((EditText) account.findViewById(R.id.tv_city)).setText("Hangzhou");
		// Saves the signature and city. The screen finishes only after the server accepts them.
		account.findViewById(R.id.tv_account_edit).performClick();
		waitFor(account::isFinishing);

		assertEquals("Jump daily", owner.autograph);
		assertEquals("Hangzhou", owner.city);
		// The city also reaches the locally stored current user, not only the server.
		assertEquals("Hangzhou", AppUtils.getCurrentUser(app()).getCity());
	}
}
