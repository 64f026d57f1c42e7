/*
 * Robolectric tests of the article feed against the stub backend: posting a photo, liking,
 * commenting, the offline cache, paging at the bottom, row reuse, and leaving a screen before its
 * reply comes. Articles are put straight into the shared store, which outlives each test, so
 * expected page lengths are capped with Math.min(size(), 10). Screens are driven by clicking views
 * and by delivering activity results through Robolectric shadows. Lists are read by force-laying
 * them out tall enough that every loaded row exists as a child. Some helpers can also hold
 * background requests in a list and run them one by one with the looper idled in between.
 */
package com.fennolio.handler.articles;

import static com.fennolio.handler.TestSupport.server;
import static com.fennolio.handler.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.DetailActivity;
import com.fennolio.handler.activity.HealthZoneActivity;
import com.fennolio.handler.activity.LoginActivity;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.activity.ShareEditActivity;
import com.fennolio.handler.service.BLEService;
import com.fennolio.handler.utils.PreferencesUtils;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * Each test signs in a new user made in setUp, so its own articles are the newest in the shared
 * store.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

	/**
	 * The Robolectric application of the current test, used for preferences, the cache directory
	 * and system services.
	 */
	private Application app;
	private Store.User user;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Screens that bind BLEService get this real binder through Robolectric's bindService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
				Robolectric.buildService(BLEService.class).create().get().onBind(new Intent()));
		// "1" plus the last ten decimal digits of nanoTime gives an eleven-digit account. For
		// example, 123456789012345 gives "16789012345". The password must match the one signIn
		// types.
		user = server().store.addUser("1" + String.format("%010d", System.nanoTime() % 10000000000L), "secret1", "Poster");
	}

	/** Signs in on the login screen and opens the main screen it starts. */
	static MainActivity signInToMain(Application app, Store.User user) {
		return Robolectric.buildActivity(MainActivity.class, signIn(app, user)).setup().get();
	}

	/** Signs in on the login screen; returns the intent of the main screen it starts. */
	static Intent signIn(Application app, Store.User user) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("has_show_tutorial", "has").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account)).setText(user.username);
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		// The started intent is returned rather than built on, so a caller can open MainActivity
		// in its own way, as openMainHoldingRequests does.
		return shadowOf(login).getNextStartedActivity();
	}

	/** Opens the main screen with the app's requests held back; runHeld() sends them. */
	static ActivityController<MainActivity> openMainHoldingRequests(Intent main, List<Runnable> held) {
		// From here on, each AsyncTask's work is added to the list instead of being run, so
		// setup() sends nothing.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		// Sends whatever the main screen queued while starting, so only requests made after this
		// point are held.
		runHeld(held);
		return controller;
	}

	/** Sends the held requests, one after another, and hands their replies to the app. */
	static void runHeld(List<Runnable> held) {
		while (!held.isEmpty()) {
			// Runs in arrival order. Idling delivers each reply, and a reply can queue further
			// tasks, so the loop goes on until none is left.
			held.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The Health tab of a main screen; waits until the feed holds the given number of articles. */
	private static ListView healthTab(MainActivity main, int articles) {
		main.findViewById(R.id.main_tab_health).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView feed = (ListView) main.findViewById(R.id.xListView1);
		// Waits for an exact count of article rows, with header views left out.
		waitFor(() -> feed.getCount() - feed.getHeaderViewsCount() == articles);
		return feed;
	}

	/** Lays the whole list out and returns the row of the given article position (after the header). */
	static View row(ListView list, int position) {
		// A 20000-pixel-tall exact layout makes the list create a child for every loaded row. Rows
		// then map from positions to children directly.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		// For one header and first visible position 0, article 1 is child 2. A position past the
		// loaded rows gives null.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		// Returning null for a missing row lets waitFor conditions keep polling instead of
		// throwing.
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A new article of the user; newer ones (higher ids, same or later time) come first in the feed. */
	private Store.Article addArticle(String content) {
		Store.Article a = new Store.Article();
		// The id comes from the store, so it is above those of earlier articles; no picture is
		// set.
		a.id = server().store.newId();
		a.uid = user.id;
		a.content = content;
		server().store.articles.add(a);
		return a;
	}

	/** Picks a photo through the camera button of the given screen and shares it with the text. */
	private void sharePhoto(Activity screen, String text) throws Exception {
		File photo = new File(app.getCacheDir(), "share.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 40x30 JPEG, so the screens that read the picked file get an image they can
			// decode.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		screen.findViewById(R.id.camera_img).performClick();
		// Item 1 of the chooser picks from the gallery; the first test checks it sends
		// ACTION_PICK.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Delivers the gallery's answer with the file's Uri. The screen reacts by starting the
		// share editor.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShareEditActivity share = Robolectric.buildActivity(ShareEditActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		((EditText) share.findViewById(R.id.et_share_edit)).setText(text);
		share.findViewById(R.id.tv_share_finish).performClick();
		waitFor(share::isFinishing);
	}

	private static int size() {
		// Counts every article in the shared store, including those of earlier tests.
		return server().store.articles.size();
	}

	@Test
	public void postedPhotoComesBackFirstInFeedWithItsText() throws Exception {
		addArticle("An older post");
		MainActivity main = signInToMain(app, user);
		// Waits for the first page, which holds at most ten articles.
		ListView feed = healthTab(main, Math.min(size(), 10));

		File photo = new File(app.getCacheDir(), "rope.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		main.findViewById(R.id.camera_img).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		chooser.getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		Intent edit = shadowOf(main).getNextStartedActivity();
		// The editor receives the picked file's absolute path.
		assertEquals(photo.getAbsolutePath(), edit.getStringExtra("path"));
		ShareEditActivity share = Robolectric.buildActivity(ShareEditActivity.class, edit).setup().get();
		((EditText) share.findViewById(R.id.et_share_edit)).setText("Morning jumps ");
		share.findViewById(R.id.tv_share_finish).performClick();
		waitFor(share::isFinishing);

		// Rows are laid out afresh on each poll, so the check sees the reloaded feed.
		waitFor(() -> "Morning jumps".equals(text(row(feed, 0), R.id.tv_health_content)));
		assertEquals("Poster", text(row(feed, 0), R.id.tv_health_name));
		assertEquals("An older post", text(row(feed, 1), R.id.tv_health_content));
		// The new article is the store's last one and carries an uploaded file under its img_url.
		Store.Article posted = server().store.articles.get(size() - 1);
		assertEquals(user.id, posted.uid);
		assertTrue(server().store.files.containsKey(posted.img_url));
	}

	@Test
	public void likingTwiceCountsOnce() {
		Store.Article article = addArticle("Like me");
		ListView feed = healthTab(signInToMain(app, user), Math.min(size(), 10));
		assertEquals("Like me", text(row(feed, 0), R.id.tv_health_content));

		row(feed, 0).findViewById(R.id.tv_health_add_support).performClick();
		// The counter goes from empty to "1" only after the server accepts the like.
		waitFor(() -> "1".equals(text(row(feed, 0), R.id.tv_health_add_support)));
		assertEquals("Liked", ShadowToast.getTextOfLatestToast());

		// Clears the last toast, so the next wait needs a new one.
		ShadowToast.reset();
		row(feed, 0).findViewById(R.id.tv_health_add_support).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("You already liked this", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(row(feed, 0), R.id.tv_health_add_support));
		// The second tap neither raised the shown count nor the server's.
		assertEquals(1, article.great);
	}

	@Test
	public void feedFallsBackToItsCacheOfflineAndLoadsNextPageAtTheBottom() {
		for (int i = 1; i <= 11; i++) {
			addArticle("Post " + i);
		}
		ListView feed = healthTab(signInToMain(app, user), 10);
		// Newest first, ten to a page: Post 11 down to Post 2. Post 1 is left for page 2.
		assertEquals("Post 11", text(row(feed, 0), R.id.tv_health_content));
		assertEquals("Post 2", text(row(feed, 9), R.id.tv_health_content));

		// 断网后重开：显示缓存的那一页，看不到服务器上的新文章
		Store.Article late = addArticle("Posted while offline");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the new main screen serves its cached page, so the article added
		// just now is not shown.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView offline = healthTab(Robolectric.buildActivity(MainActivity.class).setup().get(), 10);
		assertEquals("Post 11", text(row(offline, 0), R.id.tv_health_content));
		// Removing the late article keeps page 2 as just Post 1. Left in, the server's order would
		// be late, 11 … 3 on page 1 and 2, 1 on page 2.
		server().store.articles.remove(late);
		shadowOf(cm).setActiveNetworkInfo(network);

		// 拖动一下，停下时最后一条可见：加载第 2 页
		long t = SystemClock.uptimeMillis();
		// A 200-pixel upward drag over 100 ms on the fully laid-out feed. When the touch ends, the
		// last row is in view.
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 500, 0));
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 300, 0));
		// The eleventh row, index 10, must come from the second page.
		waitFor(() -> "Post 1".equals(text(row(feed, 10), R.id.tv_health_content)));
	}

	@Test
	public void commentAppearsInDetailListAndCount() {
		Store.Article article = addArticle("Comment on me");
		// Storing the uid directly stands in for signing in; the health zone screen only needs the
		// current user.
		PreferencesUtils.putInt(app, "uid", user.id);
		HealthZoneActivity zone = Robolectric.buildActivity(HealthZoneActivity.class).setup().get();
		ListView feed = (ListView) zone.findViewById(R.id.xListView1);
		waitFor(() -> "Comment on me".equals(text(row(feed, 0), R.id.tv_health_content)));

		// The comment button opens the article's detail screen.
		row(feed, 0).findViewById(R.id.tv_health_add_comment).performClick();
		Intent open = shadowOf(zone).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.lv_detail);
		EditText box = (EditText) detail.findViewById(R.id.edit_user_comment);
		box.setText("Nice rhythm!");
		detail.findViewById(R.id.btn_chat_send).performClick();

		// The new comment is first in the detail list, under the poster's name.
		waitFor(() -> "Nice rhythm!".equals(text(row(comments, 0), R.id.tv_comment_content)));
		assertEquals("Poster", text(row(comments, 0), R.id.tv_comment_name));
		assertEquals("1", ((TextView) detail.findViewById(R.id.tv_health_add_comment)).getText().toString());
		// The input box is cleared only after a successful send.
		assertEquals("", box.getText().toString());
		assertEquals(1, article.comments);

		// 文章在服务器上已删除：评论失败，计数不变
		server().store.articles.remove(article);
		box.setText("Anyone?");
		detail.findViewById(R.id.btn_chat_send).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Failed to post comment", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((TextView) detail.findViewById(R.id.tv_health_add_comment)).getText().toString());
	}

	/** Back on the feed (another tab, or another screen, in between), a share reloads each feed once. */
	@Test
	public void shareAfterComingBackListsEachArticleOnce() throws Exception {
		addArticle("Before the share");
		MainActivity main = signInToMain(app, user);
		// Loads the feed, then switches to another tab and back, to cover returning from a tab.
		healthTab(main, Math.min(size(), 10));
		main.findViewById(R.id.main_tab_find).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView feed = healthTab(main, Math.min(size(), 10));
		ActivityController<HealthZoneActivity> zone = Robolectric.buildActivity(HealthZoneActivity.class).setup();
		ListView zoneFeed = (ListView) zone.get().findViewById(R.id.xListView1);
		waitFor(() -> "Before the share".equals(text(row(zoneFeed, 0), R.id.tv_health_content)));
		// Pausing and resuming covers coming back to the zone screen from elsewhere before the
		// share.
		zone.pause().resume();

		sharePhoto(zone.get(), "Shared once");
		waitFor(() -> "Shared once".equals(text(row(zoneFeed, 0), R.id.tv_health_content)));
		// requests run one after another: once this like is answered, every reload before it is in
		row(zoneFeed, 0).findViewById(R.id.tv_health_add_support).performClick();
		waitFor(() -> "Liked".equals(ShadowToast.getTextOfLatestToast()));
		// After the share, the main screen's feed shows the shared article at the top too.
		assertEquals("Shared once", text(row(feed, 0), R.id.tv_health_content));
		// Exactly one page per feed: a reload made twice would list the same articles twice.
		assertEquals(Math.min(size(), 10), feed.getCount() - feed.getHeaderViewsCount());
		assertEquals(Math.min(size(), 10), zoneFeed.getCount() - zoneFeed.getHeaderViewsCount());
		assertEquals("1", text(row(zoneFeed, 0), R.id.tv_health_add_support));
	}

	/** The system drops the screen while the camera app is open: the photo still reaches the editor. */
	@Test
	public void photoTakenWhileTheScreenWasRecreatedGoesToTheEditor() {
		PreferencesUtils.putInt(app, "uid", user.id);
		ActivityController<HealthZoneActivity> zone = Robolectric.buildActivity(HealthZoneActivity.class).setup();
		zone.get().findViewById(R.id.camera_img).performClick();
		// Item 0 asks the camera for a picture, saved to the Uri given as EXTRA_OUTPUT.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent capture = shadowOf(zone.get()).getNextStartedActivityForResult().intent;
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The result reaches the new instance, with null data as camera apps give, so the output
		// path has to survive recreation.
		zone.recreate();
		shadowOf(zone.get()).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(photo.getPath(), shadowOf(zone.get()).getNextStartedActivity().getStringExtra("path"));
	}

	/** Scrolling the feed reuses rows: one reused for an article without a picture shows none. */
	@Test
	public void rowReusedForAnArticleWithoutPictureShowsNone() {
		for (int i = 1; i <= 10; i++) {
			addArticle("Text only " + i);
		}
		// Added last, so it is newest and heads the feed, with ten text-only articles below it.
		Store.Article pictured = addArticle("With a picture");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// A per-article path whose bytes the store serves as the picture.
		pictured.img_url = "/upload/pictured" + pictured.id + ".jpg";
		server().store.files.put(pictured.img_url, jpeg.toByteArray());
		PreferencesUtils.putInt(app, "uid", user.id);
		HealthZoneActivity zone = Robolectric.buildActivity(HealthZoneActivity.class).setup().get();
		ListView feed = (ListView) zone.findViewById(R.id.xListView1);
		waitFor(() -> feed.getCount() - feed.getHeaderViewsCount() == 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the feed lays out
		// The first article row sits just after the header, and it must have loaded its picture.
		View first = feed.getChildAt(feed.getHeaderViewsCount());
		assertEquals("With a picture", text(first, R.id.tv_health_content));
		assertTrue(((ImageView) first.findViewById(R.id.iv_health_screenshot)).getDrawable() != null);

		boolean reused = false;
		for (int i = 0; i < 40; i++) {
			// Forty steps of 100 pixels scroll well past the first rows, so their views are
			// recycled for later articles.
			feed.scrollListBy(100);
			for (int c = 0; c < feed.getChildCount(); c++) {
				View row = feed.getChildAt(c);
				// Only article rows that have a screenshot view and text-only content are checked;
				// each must show no picture.
				if (row.findViewById(R.id.iv_health_screenshot) != null && text(row, R.id.tv_health_content).startsWith("Text only")) {
					// Marks that the pictured row's view came back for a text-only article, the
					// case the test is about.
					reused |= row == first;
					assertEquals(null, ((ImageView) row.findViewById(R.id.iv_health_screenshot)).getDrawable());
				}
			}
		}
		// Without a reuse the loop proves nothing, so one must have happened.
		assertTrue(reused);
	}

	/** The user leaves the main screen before the feed's reply comes back. */
	@Test
	public void leavingBeforeTheFeedLoadsIsQuiet() {
		List<Runnable> held = new ArrayList<Runnable>();
		ActivityController<MainActivity> main = openMainHoldingRequests(signIn(app, user), held);
		main.get().findViewById(R.id.main_tab_health).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the feed request is waiting, because the startup requests were run while opening.
		assertEquals(1, held.size());
		main.pause().stop().destroy();
		// The reply reaches an activity that has already been destroyed. The test passes if
		// handling it throws nothing.
		runHeld(held);
	}
}
