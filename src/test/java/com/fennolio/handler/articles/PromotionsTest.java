/*
 * Robolectric tests of the Find tab's promotions list on MainActivity, run against the test server
 * from TestSupport. Each test hands the app a BLEService binder so MainActivity's service binding
 * connects, then creates a fresh user and signs in. The first test switches to the Find tab and
 * waits for the server's two promotions to fill the list. It then checks their titles and that one
 * title image reached ImageLoader's memory cache, and follows a row click into
 * HuoDongDetailActivity. The second test holds the promotions request, destroys the screen, and
 * only then lets the reply run.
 */
package com.fennolio.handler.articles;

import static com.fennolio.handler.TestSupport.server;
import static com.fennolio.handler.TestSupport.waitFor;
import static com.fennolio.handler.articles.ArticlesTest.openMainHoldingRequests;
import static com.fennolio.handler.articles.ArticlesTest.row;
import static com.fennolio.handler.articles.ArticlesTest.runHeld;
import static com.fennolio.handler.articles.ArticlesTest.signIn;
import static com.fennolio.handler.articles.ArticlesTest.signInToMain;
import static com.fennolio.handler.articles.ArticlesTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.HuoDongDetailActivity;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.service.BLEService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

	@Test
	public void promotionsFromServerAreListedAndOneOpensItsDetail() {
		Application app = RuntimeEnvironment.getApplication();
		// Gives bindService for BLEService the binder of a created service, so MainActivity's
		// connection callback fires under Robolectric.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
				Robolectric.buildService(BLEService.class).create().get().onBind(new Intent()));
		// The account name is "1" followed by the last ten digits of System.nanoTime, zero-padded,
		// so each run adds an 11-character name the store has not seen.
		Store.User user = server().store.addUser("1" + String.format("%010d", System.nanoTime() % 10000000000L), "secret1", "Finder");
		MainActivity main = signInToMain(app, user);
		main.findViewById(R.id.main_tab_find).performClick();
		// Runs the work the tab click posted on the main looper before the list view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.huodong_list_view);
		// The list fills only once the server's reply arrives, so this polls until exactly the two
		// seeded promotions are in the adapter.
		waitFor(() -> list.getCount() == 2);

		// 服务器的种子数据：按 order_no 排列，标题图取自 /promoteImg/
		assertEquals("Spring rope-skipping challenge", text(row(list, 0), R.id.huodong_list_text));
		assertEquals("100-day jump plan", text(row(list, 1), R.id.huodong_list_text));
		String image = "http://203.0.113.10:8080/promoteImg/jump_plan.png";
		// Universal Image Loader keys its memory cache as the URI plus "_" and the target size, so
		// matching on the URL and "_" accepts any size.
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(image + "_")));

		row(list, 1).performClick();
		// Robolectric records the started intent rather than launching the activity, so the detail
		// screen is built from that intent on the next lines.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(HuoDongDetailActivity.class.getName(), open.getComponent().getClassName());
		HuoDongDetailActivity detail = Robolectric.buildActivity(HuoDongDetailActivity.class, open).setup().get();
		// Index 1 works only while the store's list keeps the same order as the rows on screen.
		Store.Promote plan = server().store.promotes.get(1);
		assertEquals("100-day jump plan", text(detail.getWindow().getDecorView(), R.id.huodong_detail_title));
		assertEquals("Event No. " + plan.id, text(detail.getWindow().getDecorView(), R.id.huodong_detail_id));
	}

	/** The user leaves the main screen before the promotions' reply comes back. */
	@Test
	public void leavingBeforePromotionsLoadIsQuiet() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
				Robolectric.buildService(BLEService.class).create().get().onBind(new Intent()));
		Store.User user = server().store.addUser("1" + String.format("%010d", System.nanoTime() % 10000000000L), "secret1", "Leaver");
		List<Runnable> held = new ArrayList<Runnable>();
		// Each request the screen starts is added to held as a Runnable instead of being run.
		ActivityController<MainActivity> main = openMainHoldingRequests(signIn(app, user), held);
		main.get().findViewById(R.id.main_tab_find).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tab switch starts exactly one request, the promotions fetch.
		assertEquals(1, held.size());
		main.pause().stop().destroy();
		// The reply now runs against a destroyed activity, and the test passes only if nothing
		// throws.
		runHeld(held);
	}
}
