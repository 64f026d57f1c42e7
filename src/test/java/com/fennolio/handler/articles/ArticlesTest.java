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
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.LoginActivity;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.activity.ShareEditActivity;
import com.fennolio.handler.service.BLEService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

	private Application app;
	private Store.User user;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
				Robolectric.buildService(BLEService.class).create().get().onBind(new Intent()));
		user = server().store.addUser("1" + String.format("%010d", System.nanoTime() % 10000000000L), "secret1", "Poster");
	}

	/** Signs in on the login screen and opens the main screen it starts. */
	static MainActivity signInToMain(Application app, Store.User user) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("has_show_tutorial", "has").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account)).setText(user.username);
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** The main screen on its Health tab, with the first page of the feed loaded. */
	private ListView openFeed() {
		MainActivity main = signInToMain(app, user);
		main.findViewById(R.id.main_tab_health).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView feed = (ListView) main.findViewById(R.id.xListView1);
		waitFor(() -> feed.getAdapter().getCount() > 1);
		return feed;
	}

	/** Lays the list out and returns the visible row of the given data position (after the header). */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	private Store.Article addArticle(String content) {
		Store.Article a = new Store.Article();
		a.id = server().store.newId();
		a.uid = user.id;
		a.content = content;
		a.create_time = "2020-01-01 10:00:00";
		server().store.articles.add(a);
		return a;
	}

	@Test
	public void postedPhotoComesBackFirstInFeedWithItsText() throws Exception {
		addArticle("An older post");
		long t0 = System.currentTimeMillis();
		ListView feed = openFeed();
		System.err.println("T9 feed " + (System.currentTimeMillis() - t0));
		Activity main = (Activity) feed.getContext();

		File photo = new File(app.getCacheDir(), "rope.jpg");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Uri picked = Uri.fromFile(photo);

		main.findViewById(R.id.camera_img).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		chooser.getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareEditActivity.class.getName(), edit.getComponent().getClassName());
		ShareEditActivity share = Robolectric.buildActivity(ShareEditActivity.class, edit).setup().get();
		((EditText) share.findViewById(R.id.et_share_edit)).setText("Morning jumps");
		share.findViewById(R.id.tv_share_finish).performClick();
		System.err.println("T9 share " + (System.currentTimeMillis() - t0));
		waitFor(share::isFinishing);
		System.err.println("T9 shared " + (System.currentTimeMillis() - t0));

		waitFor(() -> "Morning jumps".equals(text(row(feed, 0), R.id.tv_health_content)));
		assertEquals("An older post", text(row(feed, 1), R.id.tv_health_content));
		assertEquals("Poster", text(row(feed, 0), R.id.tv_health_name));
		Store.Article posted = server().store.articles.get(server().store.articles.size() - 1);
		assertTrue(server().store.files.containsKey(posted.img_url));
	}
}
