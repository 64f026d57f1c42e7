/*
 * Drives the app under Robolectric against the test server's Store: each test seeds users, groups,
 * members and sports directly in the Store, then clicks through the real activities and checks
 * both the screens and the Store. The tests cover creating a team with a picked picture, asking to
 * join and accepting, a team ranking, empty states, missing fields, an offline return and row
 * reuse in the team list. countTasks sends every AsyncTask through a counted single-thread
 * executor, so settle can wait until all requests are answered and their replies have run on the
 * main looper. next follows the activity just started, and layOut gives a list a size so its rows
 * exist as children.
 */
package com.fennolio.handler.teams;

import static com.fennolio.handler.TestSupport.server;
import static com.fennolio.handler.TestSupport.waitFor;
import static com.fennolio.handler.teams.RankingsTest.openBoard;
import static com.fennolio.handler.teams.RankingsTest.openMain;
import static com.fennolio.handler.teams.RankingsTest.rows;
import static com.fennolio.handler.teams.RankingsTest.signIn;
import static com.fennolio.handler.teams.RankingsTest.tab;
import static com.fennolio.handler.teams.RankingsTest.uniquePhone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.AddTeamActivity;
import com.fennolio.handler.activity.BoardActivity;
import com.fennolio.handler.activity.JoinTeamActivity;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.activity.MessageActivity;
import com.fennolio.handler.activity.TeamTopActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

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

@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

	/**
	 * Counts tasks handed to the executor but not yet finished. It is written on the worker thread
	 * and read on the test thread, hence atomic.
	 */
	private static final AtomicInteger running = new AtomicInteger();

	/** Runs the app's AsyncTasks one after another (as AsyncTask does) while counting those not yet done. */
	@Before
	public void countTasks() {
		// A fresh worker thread for each test, so that test's tasks run in the order they were
		// submitted, off the test thread.
		ExecutorService serial = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Counted on submission, before queuing, so a settle called right after a click
			// already sees the task as pending.
			running.incrementAndGet();
			serial.execute(() -> {
				try {
					task.run();
				} finally {
					// In a finally block so a task that throws still lowers the count; otherwise
					// settle would keep waiting on it.
					running.decrementAndGet();
				}
			});
		});
	}

	/** Waits until every request the app has started has answered and its reply was handled. */
	static void settle() {
		// The first idle runs main-thread work already posted, so tasks started from it are
		// submitted before the count is read. The last idle runs the replies the finished tasks
		// posted back to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> running.get() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call follows a newer start.
	 * The activity is built from that same intent, so its extras reach the new screen, and is
	 * taken through setup to the resumed state.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lays the list out on a phone-sized screen, so its rows exist as child views to tap. */
	static void layOut(ListView list) {
		// Robolectric does not lay views out on its own; without this, getChildAt returns null. A
		// 480 by 800 pixel box holds only the rows that fit on one screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/**
	 * Sets the text directly, with no key events. The id must name an EditText, or the cast
	 * throws.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void createTeamAskToJoinAcceptAndTheTeamRankingListsBoth() throws Exception {
		String phone = uniquePhone();
		Store store = server().store;
		Store.User owner = store.addUser(phone, "pw1", "Owner" + phone);
		Store.User joiner = store.addUser(phone + "j", "pw2", "Joiner" + phone);
		owner.target_jumps = 1000; // set up by the profile guide; the owner signs in again below
		// The ranking at the end expects 700 before 300, so these values are what it shows and
		// sorts by.
		store.addSport(owner.id, 300, 120, 180, Store.today());
		store.addSport(joiner.id, 700, 100, 300, Store.today());
		String teamName = "Rope club " + phone;

		// the owner creates the team, with a picture picked through the crop helper
		BoardActivity board = openBoard(signIn(phone, "pw1"));
		tab(board, 0, "team").getView().findViewById(R.id.iv_team_create).performClick();
		AddTeamActivity add = next(board, AddTeamActivity.class);
		add.findViewById(R.id.layout_team_head).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Position 1 in the chooser is the entry that starts the ACTION_GET_CONTENT pick asserted
		// below.
		chooser.getListView().performItemClick(null, 1, 1);
		// A real 8 by 8 PNG on disk, so the bytes the server stores can be compared with it.
		File picked = File.createTempFile("team", ".png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Hands the file URI back as a successful result, as if the user had picked it.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		type(add, R.id.et_team_name, teamName);
		type(add, R.id.et_team_location, "Lyon");
		type(add, R.id.et_team_introduction, "Jumps on Sundays");
		add.findViewById(R.id.image_addteam_finish).performClick();
		// The activity finishes only after the create request returns, so wait for that before
		// reading the toast and the Store.
		waitFor(add::isFinishing);
		assertEquals("Created", ShadowToast.getTextOfLatestToast());
		// The owner has no other group, so index 0 is the new team.
		Store.Group team = store.groupsOf(owner.id).get(0);
		assertEquals(teamName, team.name);
		assertEquals("Lyon", team.location);
		assertEquals(1, team.group_main_type_id);
		// The uploaded picture is stored under the team's img_url and must match the picked file
		// byte for byte.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), store.files.get(team.img_url));

		// a second user finds it among all teams and asks to join
		BoardActivity other = openBoard(signIn(phone + "j", "pw2"));
		tab(other, 0, "team").getView().findViewById(R.id.iv_team_add).performClick();
		JoinTeamActivity join = next(other, JoinTeamActivity.class);
		ListView teams = (ListView) join.findViewById(R.id.lv_teams);
		// The all-teams list fills only after its request is answered.
		settle();
		// The list holds every team in the store, so this team is found by its name, which the
		// phone number makes unique.
		int position = rows(teams, R.id.tv_team_item_name).indexOf(teamName);
		assertTrue(position >= 0);
		teams.performItemClick(null, position, position);
		// The tap opens a confirm dialog; only its positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Request sent, waiting for approval", ShadowToast.getTextOfLatestToast());
		// The request exists but stays pending until the owner accepts.
		assertFalse(store.findMember(joiner.id, team.id).approved);

		// the owner opens Messages from the side menu and accepts
		MainActivity main = openMain(signIn(phone, "pw1"));
		ListView menu = (ListView) main.findViewById(R.id.menu_lv);
		// Position 4 of the side menu opens Messages, as next asserts.
		menu.performItemClick(null, 4, 4);
		MessageActivity messages = next(main, MessageActivity.class);
		ListView requests = (ListView) messages.findViewById(R.id.lv_message);
		settle();
		// The three spaces are part of the text the app writes into the row.
		assertEquals(Arrays.asList(joiner.nick_name + "   wants to join"), rows(requests, R.id.tv_message_from));
		assertEquals(Arrays.asList(teamName + "(Group)"), rows(requests, R.id.tv_message_groupname));
		// Laid out so row 0 exists as a child view whose button can be tapped.
		layOut(requests);
		Button accept = (Button) requests.getChildAt(0).findViewById(R.id.btn_message);
		accept.performClick();
		settle();
		assertEquals("Joined", ShadowToast.getTextOfLatestToast());
		// The button's text changes after a successful accept, which is how a handled request
		// shows.
		assertEquals("Accepted", accept.getText().toString());
		assertTrue(store.findMember(joiner.id, team.id).approved);

		// the team's ranking (endurance: by jump count) lists both
		BoardActivity again = openBoard(signIn(phone, "pw1"));
		ListView mine = (ListView) tab(again, 0, "team").getView().findViewById(R.id.lv_team_list);
		settle();
		assertEquals(Arrays.asList(teamName), rows(mine, R.id.tv_team_item_name));
		mine.performItemClick(null, 0, 0);
		TeamTopActivity top = next(again, TeamTopActivity.class);
		assertEquals(teamName, ((TextView) top.findViewById(R.id.tv_group_name)).getText().toString());
		ListView ranking = (ListView) top.findViewById(R.id.lv_rank);
		settle();
		// Sorted by jump count, highest first: the joiner's 700 before the owner's 300.
		assertEquals(Arrays.asList(joiner.nick_name, owner.nick_name), rows(ranking, R.id.tv_top_name));
		assertEquals(Arrays.asList("700", "300"), rows(ranking, R.id.tv_top_score));
	}

	/** Two people asked to join; accepting the second marks that row and approves only that one. */
	@Test
	public void acceptingTheSecondRequestMarksItsOwnRow() {
		String phone = uniquePhone();
		Store store = server().store;
		Store.User owner = store.addUser(phone, "pw1", "Owner" + phone);
		Store.User first = store.addUser(phone + "a", "pw2", "First" + phone);
		Store.User second = store.addUser(phone + "b", "pw3", "Second" + phone);
		// Type 1, like a team created from the app, so the owner's messages show the requests for
		// it.
		Store.Group team = store.addGroup(owner.id, "Club " + phone, 1);
		// The false argument leaves each membership pending.
		store.addMember(first.id, team.id, false);
		store.addMember(second.id, team.id, false);

		MainActivity main = openMain(signIn(phone, "pw1"));
		((ListView) main.findViewById(R.id.menu_lv)).performItemClick(null, 4, 4);
		MessageActivity messages = next(main, MessageActivity.class);
		ListView requests = (ListView) messages.findViewById(R.id.lv_message);
		settle();
		layOut(requests);
		// Request order is not fixed, so the second user's row is found by its text; with two rows
		// the other one is 1 - row.
		int row = rows(requests, R.id.tv_message_from).indexOf(second.nick_name + "   wants to join");
		Button accept = (Button) requests.getChildAt(row).findViewById(R.id.btn_message);
		Button other = (Button) requests.getChildAt(1 - row).findViewById(R.id.btn_message);
		accept.performClick();
		settle();
		assertEquals("Accepted", accept.getText().toString());
		// The untouched row keeps "Accept", so the marking follows the tapped row rather than
		// state shared by all rows.
		assertEquals("Accept", other.getText().toString());
		assertTrue(store.findMember(second.id, team.id).approved);
		assertFalse(store.findMember(first.id, team.id).approved);
	}

	@Test
	public void emptyListsAndMissingFieldsShowTheAppsOwnStates() {
		String phone = uniquePhone();
		Store store = server().store;
		Store.User user = store.addUser(phone, "pw1", "Solo" + phone);
		user.target_jumps = 1000;
		// Type 2 marks a family group, which the team list leaves out.
		store.addGroup(user.id, "Home", 2);

		// the only group is a family group, which the team list hides
		BoardActivity board = openBoard(signIn(phone, "pw1"));
		Fragment teamTab = tab(board, 0, "team");
		settle();
		ListView teams = (ListView) teamTab.getView().findViewById(R.id.lv_team_list);
		assertEquals(0, teams.getAdapter().getCount());
		View empty = teamTab.getView().findViewById(R.id.layout_team_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, teams.getVisibility());
		// isShown also needs every ancestor visible, so this checks that the empty view really
		// appears on screen.
		assertTrue(empty.isShown());

		// a team needs a name, a location and an introduction
		teamTab.getView().findViewById(R.id.iv_team_create).performClick();
		AddTeamActivity add = next(board, AddTeamActivity.class);
		type(add, R.id.et_team_name, "Nameless " + phone);
		type(add, R.id.et_team_location, "Lyon");
		// The introduction is left empty, so the form must be refused.
		add.findViewById(R.id.image_addteam_finish).performClick();
		settle();
		assertEquals("Please complete the information", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Still only the Home group: nothing was created.
		assertEquals(1, store.groupsOf(user.id).size());

		// no one asked to join
		MainActivity main = openMain(signIn(phone, "pw1"));
		((ListView) main.findViewById(R.id.menu_lv)).performItemClick(null, 4, 4);
		MessageActivity messages = next(main, MessageActivity.class);
		settle();
		// With no pending requests the screen shows its no-message text in place of the list.
		assertEquals(View.VISIBLE, messages.findViewById(R.id.tv_nomessage).getVisibility());
		assertEquals(View.GONE, messages.findViewById(R.id.lv_message).getVisibility());
	}

	/** Back from a team's page with no network: the team list empties, shows its empty state and says why. */
	@Test
	public void teamListOfflineOnReturnShowsItsEmptyState() {
		String phone = uniquePhone();
		Store store = server().store;
		Store.User user = store.addUser(phone, "pw1", "Member" + phone);
		user.target_jumps = 1000;
		store.addGroup(user.id, "Club " + phone, 1);
		MainActivity home = openMain(signIn(phone, "pw1"));
		home.findViewById(R.id.score_board).performClick();
		// Built through a controller so the board can be stopped and restarted below, as when
		// another screen covers it.
		ActivityController<BoardActivity> board = Robolectric.buildActivity(BoardActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		Fragment teamTab = tab(board.get(), 0, "team");
		settle();
		ListView teams = (ListView) teamTab.getView().findViewById(R.id.lv_team_list);
		layOut(teams);
		assertEquals(1, teams.getChildCount());
		// performItemClick is given a real row view here, not null.
		teams.performItemClick(teams.getChildAt(0), 0, 0);
		next(board.get(), TeamTopActivity.class);
		// Stopped as it would be while the team page covers it.
		board.pause().stop();

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, returning to the board must fail its reload.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The reload runs on the way back; the network is cleared only until it has run.
		board.restart().resume();
		// Laid out again so the child count reflects the emptied adapter.
		layOut(teams);
		shadowOf(cm).setActiveNetworkInfo(network);
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		assertTrue(teamTab.getView().findViewById(R.id.layout_team_empty).isShown());
		assertEquals(0, teams.getChildCount());
	}

	/** The team list scrolls and reuses rows: a row reused for a team without a picture drops the earlier one. */
	@Test
	public void rowReusedForATeamWithoutPictureDropsTheEarlierPicture() {
		String phone = uniquePhone();
		Store store = server().store;
		Store.User user = store.addUser(phone, "pw1", "Captain" + phone);
		user.target_jumps = 1000;
		Store.Group pictured = store.addGroup(user.id, "Pictured " + phone, 1);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// A picture is stored for only this team; every other team has none.
		pictured.img_url = "/upload/team" + pictured.id + ".png";
		store.files.put(pictured.img_url, png.toByteArray());
		// Nineteen more teams, twenty in all, so the list is longer than the laid-out screen and
		// scrolling has to reuse row views.
		for (int i = 1; i < 20; i++) {
			store.addGroup(user.id, "Plain " + i, 1);
		}
		Fragment teamTab = tab(openBoard(signIn(phone, "pw1")), 0, "team");
		settle();
		ListView teams = (ListView) teamTab.getView().findViewById(R.id.lv_team_list);
		layOut(teams);
		View first = teams.getChildAt(0);
		assertEquals(pictured.name, ((TextView) first.findViewById(R.id.tv_team_item_name)).getText().toString());
		// The picture's full URL as the image loader requests it; memory cache keys are that URL
		// followed by "_" and a size.
		String url = "http://203.0.113.10:8080" + pictured.img_url;
		// Waits until the picture is decoded and cached, so the drawable read next is the loaded
		// picture.
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url + "_")));
		Drawable picture = ((ImageView) first.findViewById(R.id.iv_team_item_head)).getDrawable();

		boolean reused = false;
		// Scrolls 50 pixels at a time, at most 20 times. The first row's view counts as reused
		// once it is back in the list below the top, bound to a later team.
		for (int i = 0; i < 20 && !reused; i++) {
			teams.scrollListBy(50);
			reused = teams.indexOfChild(first) >= 0 && first.getTop() > 0;
		}
		assertTrue(reused);
		assertTrue(((TextView) first.findViewById(R.id.tv_team_item_name)).getText().toString().startsWith("Plain"));
		// The reused row must not keep the picture it showed for the pictured team.
		assertTrue(((ImageView) first.findViewById(R.id.iv_team_item_head)).getDrawable() != picture);
	}
}
