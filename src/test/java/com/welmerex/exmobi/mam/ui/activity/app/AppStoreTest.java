/*
 * Drives the store screens the way a signed-in user would, using Robolectric activities backed by
 * MamTestSupport. Each test logs in through the support object, which stops it afterwards. The
 * first test goes from the workspace grid to the store, then a search, then an app's details and
 * its comment tab. The second posts a rating and comment and checks both the activity result and
 * the request sent to the server. Screens are started from captured intents or built directly, and
 * waits poll until text or adapter contents appear.
 */
package com.welmerex.exmobi.mam.ui.activity.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.welmerex.exmobi.mam.exmobi.MamTestSupport;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.gaea.client.base.GaeaMain;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The app store as a user reaches it from the workspace: the list, a search, an app's details and comments. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

	/**
	 * Created and logged in before each test, and stopped after it, so no state carries over
	 * between tests.
	 */
	private MamTestSupport mam;
	private GaeaMain main;

	@Before
	public void setUp() throws Exception {
		mam = new MamTestSupport();
		main = mam.login();
	}

	@After
	public void tearDown() {
		mam.stop();
	}

	@Test
	public void listSearchDetailsAndComments() throws Exception {
		// the last tile of the workspace's app grid opens the store
		main.openEntry("MAM: workspace");
		MamTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView g = grid();
				// The grid is built asynchronously, so the test waits until it exists and its
				// adapter has at least one tile.
				return g != null && g.getAdapter() != null && g.getAdapter().getCount() > 0;
			}
		});
		GridView g = grid();
		// Clicks the last tile of the grid by both its child view and its adapter position.
		g.performItemClick(g.getChildAt(g.getChildCount() - 1), g.getAdapter().getCount() - 1, 0);
		// Robolectric records the intent instead of starting the screen, so the store is built
		// from that intent below.
		Intent store = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(AppStoreActivity.class.getName(), store.getComponent().getClassName());
		AppStoreActivity storeScreen = Robolectric.buildActivity(AppStoreActivity.class, store).setup().get();
		MamTestSupport.waitForText(storeScreen, "Customers");

		AppSearchActivity search = Robolectric.buildActivity(AppSearchActivity.class).setup().get();
		EditText input = MamTestSupport.find(search.getWindow().getDecorView(), EditText.class).get(0);
		input.setText("Cust");
		// Sends the IME search action, which is what starts the query; typing alone does not.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		MamTestSupport.waitForText(search, "Customers");

		AppDataInfo app = new AppDataInfo();
		app.appid_ = "com.corp.notes";
		app.name_ = "Notes";
		app.apptype = "2";
		app.version_ = "1.1.0";
		AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
				new Intent().putExtra("app", app)).setup().get();
		MamTestSupport.waitForText(detail, "Write and share short notes.");
		// This title button switches the details screen to its comments.
		detail.menu2_appdetail.performClick();
		MamTestSupport.waitForText(detail, "Handy for meetings.");
		// Lets outstanding requests finish, then runs queued main-thread work so every reply has
		// reached the adapter before counting.
		MamTestSupport.awaitRequests();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// Notes has one comment, shown once
		assertEquals(1, detail.commentAdapter.getCount());
	}

	@Test
	public void aCommentIsPostedAndHandedBack() throws Exception {
		main.openEntry("MAM: workspace");
		AppDataInfo app = new AppDataInfo();
		app.appid_ = "com.corp.notes";
		app.name_ = "Notes";
		app.apptype = "2";
		AppCommentActivity comment = Robolectric.buildActivity(AppCommentActivity.class,
				new Intent().putExtra("appInfo", app)).setup().get();
		// The rating bar is found by type; the first one in the layout is used, and 4 stars is the
		// value checked below.
		MamTestSupport.find(comment.getWindow().getDecorView(), android.widget.RatingBar.class).get(0).setRating(4);
		comment.mobark_appcomment_txt.setText("很好用");
		// The third title button submits the comment; on success the screen finishes.
		comment.mobark_img_third.performClick();
		MamTestSupport.waitFor(() -> comment.isFinishing());
		Intent result = Shadows.shadowOf(comment).getResultIntent();
		// The star count comes back as the string "4", not as a number extra.
		assertEquals("4", result.getStringExtra("star"));
		// The server must have received the APPEVALUATION request.
		org.junit.Assert.assertTrue(mam.asked("APPEVALUATION"));
	}

	/**
	 * Returns the first GridView under the workspace's root view, or null while none has been laid
	 * out yet.
	 */
	private GridView grid() {
		List<GridView> grids = MamTestSupport.find(main.getWindow().getDecorView(), GridView.class);
		return grids.isEmpty() ? null : grids.get(0);
	}
}
