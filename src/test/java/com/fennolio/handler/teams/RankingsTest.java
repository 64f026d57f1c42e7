/*
 * Checks the scoreboard against the test server: each test adds users, groups and sport records to
 * server().store, signs in through LoginActivity, opens MainActivity with BLEService bound, then
 * opens BoardActivity and selects a page and a tab. The helpers chain in that order: signIn
 * returns the intent that openMain or openBoard builds, and tab digs through the board's pager
 * fragment to the selected tab's fragment. Server replies arrive asynchronously, so assertions
 * come after waitFor conditions on list counts or text. Rows are read by calling the adapter
 * directly, so the results do not depend on screen size.
 */
package com.fennolio.handler.teams;

import static com.fennolio.handler.TestSupport.server;
import static com.fennolio.handler.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.BoardActivity;
import com.fennolio.handler.activity.LoginActivity;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.service.BLEService;
import com.fennolio.handler.view.CustomShareBoard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class RankingsTest {

	/**
	 * Builds an 11-character number: "1" plus nanoTime modulo 10^10, zero-padded to ten digits.
	 * For example, nanoTime 123456789012345 gives 6789012345 and the number 16789012345.
	 */
	static String uniquePhone() {
		return "1" + String.format("%010d", System.nanoTime() % 10000000000L);
	}

	/** Signs in through the login screen, as the user does; returns the intent for the main screen. */
	static Intent signIn(String account, String password) {
		// commit() writes synchronously, so the flag is in place before LoginActivity is created;
		// with it set, the test expects MainActivity as the next started activity.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("has_show_tutorial", "has").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		// Login completes asynchronously, so the started intent is read only after the login
		// screen is finishing.
		waitFor(login::isFinishing);
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	/** Opens the main screen the login started (with the rope service bound, as on a device). */
	static MainActivity openMain(Intent main) {
		Application app = RuntimeEnvironment.getApplication();
		// Any bindService for BLEService gets the binder of a separately created service instance;
		// Robolectric does not start the service itself.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
				Robolectric.buildService(BLEService.class).create().get().onBind(null));
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/** Opens the scoreboard from the home screen's "score board" button. */
	static BoardActivity openBoard(Intent main) {
		MainActivity home = openMain(main);
		// The home button starts BoardActivity; its intent is checked and then used to build the
		// board.
		home.findViewById(R.id.score_board).performClick();
		Intent board = shadowOf(home).getNextStartedActivity();
		assertEquals(BoardActivity.class.getName(), board.getComponent().getClassName());
		BoardActivity activity = Robolectric.buildActivity(BoardActivity.class, board).setup().get();
		waitFor(() -> true);
		return activity;
	}

	/** Selects a tab (country, team, family) of the board's endurance (0) or speed (1) page and returns its fragment. */
	static Fragment tab(BoardActivity board, int page, String tag) {
		// The board holds one top fragment whose child pager keeps a fragment per page, tagged by
		// FragmentPagerAdapter as android:switcher:<pager id>:<index>.
		Fragment top = board.getSupportFragmentManager().findFragmentById(R.id.board_fragment_container);
		Fragment pageFragment = top.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		// The page's root view has the FragmentTabHost as its first child.
		FragmentTabHost host = (FragmentTabHost) ((ViewGroup) pageFragment.getView()).getChildAt(0);
		// Robolectric's TabHost keeps no indicator views to tap, so the tab is selected by its tag
		host.setCurrentTabByTag(tag);
		// The tab's fragment is added asynchronously, so the lookup waits until it exists.
		waitFor(() -> pageFragment.getChildFragmentManager().findFragmentByTag(tag) != null);
		return pageFragment.getChildFragmentManager().findFragmentByTag(tag);
	}

	/** The text of one view in each row the list shows, drawn through its adapter. */
	static List<String> rows(ListView list, int viewId) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// getView with no convertView inflates a fresh row for each item, so rows that are off
		// screen are read too.
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(viewId)).getText().toString());
		}
		return texts;
	}

	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	static byte[] png() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A 12×12 RGB image encoded as PNG, served below as an avatar; an IOException from
			// ImageIO fails the test as an AssertionError.
			ImageIO.write(new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the view shows the image loader's in-memory copy of the picture. */
	static boolean shows(ImageView view, String url) {
		// True only when the drawable is a bitmap and is the same bitmap object the image loader
		// keeps in memory for this url; a placeholder or another picture gives false.
		return view.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
				ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	@Test
	public void countryListIsOrderedByCountAndBySpeedAndShowsTheServersPercentile() {
		String phone = uniquePhone();
		Store store = server().store;
		Store.User stamina = store.addUser(phone, "pw1", "Stamina" + phone);
		// Stamina has more jumps but a lower speed (9000000 and 8999) than Sprinter (8000000 and
		// 9000), so the two pages order them oppositely.
		Store.User sprinter = store.addUser(phone + "s", "pw2", "Sprinter" + phone);
		// a server date without zero padding is shown as it comes
		store.addSport(stamina.id, 9000000, 8999, 600, Store.today()).create_time = "2024-3-5 08:00:00";
		store.addSport(sprinter.id, 8000000, 9000, 600, Store.today());

		BoardActivity board = openBoard(signIn(phone, "pw1"));
		Fragment endurance = tab(board, 0, "country");
		ListView byCount = (ListView) endurance.getView().findViewById(R.id.lv_rank);
		// Their large totals put the two users in the first two rows of the country list.
		waitFor(() -> byCount.getAdapter().getCount() >= 2);
		assertEquals(stamina.nick_name, rows(byCount, R.id.tv_top_name).get(0));
		assertEquals(sprinter.nick_name, rows(byCount, R.id.tv_top_name).get(1));
		assertEquals("9000000", rows(byCount, R.id.tv_top_score).get(0));
		// Only the month and day of the server time are shown.
		assertEquals("3-5", rows(byCount, R.id.tv_top_date).get(0));
		int countPercent = store.percentNum(stamina, store.users, "jumps_num");
		waitFor(() -> text(endurance, R.id.tv_welcome).contains("%"));
		// percentNum returns an int while the screen prints a double, so 57 reads as "57.0%".
		assertEquals("You are ahead of or level with " + (double) countPercent + "% of all users", text(endurance, R.id.tv_welcome));
		assertEquals("Total jumps: 9000000 jumps", text(endurance, R.id.tv_mydescribe));

		// The speed title switches the pager to page 1, whose tabs are looked up separately.
		board.findViewById(R.id.title_tv_speed).performClick();
		assertEquals(1, ((android.support.v4.view.ViewPager) board.findViewById(R.id.pager)).getCurrentItem());
		Fragment speed = tab(board, 1, "country");
		ListView bySpeed = (ListView) speed.getView().findViewById(R.id.lv_rank);
		waitFor(() -> bySpeed.getAdapter().getCount() >= 2);
		List<String> names = rows(bySpeed, R.id.tv_top_name);
		assertEquals(sprinter.nick_name, names.get(0));
		assertEquals(stamina.nick_name, names.get(1));
		assertEquals("9000 jumps/min", rows(bySpeed, R.id.tv_top_score).get(0));
		int speedPercent = store.percentNum(stamina, store.users, "jumps_speed");
		waitFor(() -> text(speed, R.id.tv_welcome).contains("%"));
		assertEquals("You are ahead of or level with " + (double) speedPercent + "% of all users", text(speed, R.id.tv_welcome));
		// The own-score line shows Stamina's own speed, not the leader's.
		assertEquals("Top speed: 8999 jumps/min", text(speed, R.id.tv_mydescribe));
	}

	/** The board left before the family membership reply: the reply asks nothing more. */
	@Test
	public void boardLeftBeforeTheFamilyReply() {
		String phone = uniquePhone();
		Store store = server().store;
		Store.User parent = store.addUser(phone, "pw1", "Parent" + phone);
		// The group gives the family tab something to request.
		store.addGroup(parent.id, "Home", 2);
		MainActivity home = openMain(signIn(phone, "pw1"));
		home.findViewById(R.id.score_board).performClick();
		// Installed before BoardActivity is built, this executor holds the board's AsyncTask work
		// instead of running it, so the board can be destroyed before any reply arrives.
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		ActivityController<BoardActivity> board = Robolectric.buildActivity(BoardActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		tab(board.get(), 0, "family");
		board.pause().stop().destroy();
		// runAll returns how many tasks ran, so more than zero shows the family request was sent.
		assertTrue(requests.runAll() > 0);
		// Idling delivers the replies' main-thread work to the destroyed board; no further task
		// may be queued by it.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(requests.hasQueuedTasks());
	}

	@Test
	public void familyTabRanksTheFamilyGroupWithOwnPlaceAndShareOpensTheShareBoard() {
		String phone = uniquePhone();
		Store store = server().store;
		Store.User parent = store.addUser(phone, "pw1", "Parent" + phone);
		Store.User kid = store.addUser(phone + "k", "pw2", "Kid" + phone);
		// The kid joins the parent's group. Speeds are 90 for the parent and 130 for the kid, so
		// the kid ranks first.
		store.addMember(kid.id, store.addGroup(parent.id, "Home", 2).id, true);
		store.addSport(parent.id, 500, 90, 300, Store.today()).create_time = "2024-3-5 08:00:00";
		parent.head_img_url = "/upload/head/parent" + phone + ".png";
		// The avatar bytes are served at the parent's stored head image path.
		store.files.put(parent.head_img_url, png());
		store.addSport(kid.id, 200, 130, 120, Store.today());

		BoardActivity board = openBoard(signIn(phone, "pw1"));
		board.findViewById(R.id.title_tv_speed).performClick();
		Fragment familyTab = tab(board, 1, "family");
		ListView family = (ListView) familyTab.getView().findViewById(R.id.lv_rank);
		// Waits until both the two rows and the own-score line are filled.
		waitFor(() -> family.getAdapter().getCount() == 2 && text(familyTab, R.id.tv_mydescribe).length() > 0);
		assertEquals(Arrays.asList(kid.nick_name, parent.nick_name), rows(family, R.id.tv_top_name));
		assertEquals(Arrays.asList("130 jumps/min", "90 jumps/min"), rows(family, R.id.tv_top_score));
		assertEquals("3-5", rows(family, R.id.tv_top_date).get(1));
		// the parent's row, once its avatar is drawn, is reused for the kid, who has none
		View row = family.getAdapter().getView(1, null, family);
		ImageView head = (ImageView) row.findViewById(R.id.iv_top_head);
		// The image url is the server base plus the stored path, the key the image loader caches
		// under.
		String url = "http://203.0.113.10:8080" + parent.head_img_url;
		waitFor(() -> shows(head, url));
		// Rebinding the same view for the kid, who has no avatar, must clear the parent's picture.
		family.getAdapter().getView(0, row, family);
		assertFalse(shows(head, url));
		// The signed-in parent is second in the list, and these lines give that place and the
		// speed of 90.
		assertEquals("恭喜你在家庭组中排名第2名", text(familyTab, R.id.tv_welcome));
		assertEquals("成绩是90次/分钟", text(familyTab, R.id.tv_mydescribe));

		board.findViewById(R.id.top_share_button).performClick();
		// The share button's popup is found as the application's latest popup window.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share instanceof CustomShareBoard);
		assertTrue(share.isShowing());
	}
}
