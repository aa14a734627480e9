/*
 * Feeds pushes into the app as broadcasts of the vendor message action and checks what each one
 * does. A push shows a notification built from its title head and title. A tap on that
 * notification, or a vendor click broadcast, opens the pushed page, which shows up as an
 * OpenPageEvent entry in HostLog. A page with an onpush handler receives the push instead of a
 * notification, and non-JSON content does nothing. Each test starts the host activity, installs a
 * fresh HtmlPage as the active window's page and clears HostLog.
 */
package com.welmerex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.HostLog;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.mobiark.Wait;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExMobiPushReceiverTest {

	/**
	 * Param entries are key=value pairs. The second one has '=' inside its value, and the tests
	 * expect it split only at the first '=', giving b = "x=y".
	 */
	private static final String CONTENT = "{\"titlehead\":\"Notice\",\"title\":\"Hello\",\"app\":\"demo\",\"page\":\"index.xhtml\","
			+ "\"param\":[\"a=1\",\"b=x=y\"],\"immediately\":\"0\"}";
	private Application app;
	private HtmlPage page;

	@Before
	public void hostShowsAPage() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(GaeaMain.class).setup();
		page = new HtmlPage();
		((WinManagerModule) EventManager.getInstance().getModule(0)).getActiveWindow().page = page;
		// Clears the log so pageOpened only sees an entry written during this test.
		HostLog.clear();
	}

	private void pushThroughTheVendorChannel(String content) {
		vendorBroadcast("passthrough", content);
	}

	private void vendorBroadcast(String kind, String content) {
		// The kind extra selects the vendor callback to act as. The values used here are
		// passthrough for a message and clicked for a tap on the vendor's notification.
		Intent i = new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName()).putExtra("kind", kind);
		// The content travels inside a MiPushMessage with id 77.
		i.putExtra("message", new MiPushMessage("77", content, null, null, 3, null));
		app.sendBroadcast(i);
		// Broadcasts are delivered on the main looper, so idling it runs the receiver before the
		// assertions.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private String pageOpened() throws Exception {
		// Creates the file of the page named in the push, under files/apps/demo, then waits for an
		// EventManager log line and returns it.
		File xhtml = new File(app.getFilesDir(), "apps/demo/index.xhtml");
		xhtml.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(xhtml);
		out.write("<html/>".getBytes());
		out.close();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return HostLog.last("EventManager") != null;
			}
		});
		return HostLog.last("EventManager");
	}

	@Test
	public void aPushShowsANotificationWhoseClickOpensThePushedPage() throws Exception {
		pushThroughTheVendorChannel(CONTENT);
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Notice", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

		// Sends the notification's saved intent, as a tap would.
		app.sendBroadcast(shadowOf(shown.get(0).contentIntent).getSavedIntent());
		String opened = pageOpened();
		assertTrue(opened, opened.startsWith("0 OpenPageEvent demo"));
		// The params reach the page as a JSON object.
		assertTrue(opened, opened.contains("\"b\":\"x=y\""));
	}

	@Test
	public void aNoticeWithoutAPageStillShowsItsNotification() {
		pushThroughTheVendorChannel("{\"titlehead\":\"Notice\",\"title\":\"Closed today\"}");
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Closed today", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void aClickOnTheVendorsNotificationOpensThePushedPage() throws Exception {
		// The vendor click carries the push JSON followed by ##77##App. The app shows no
		// notification of its own for it.
		vendorBroadcast("clicked", CONTENT + "##77##App");
		String opened = pageOpened();
		assertTrue(opened, opened.startsWith("0 OpenPageEvent demo"));
		assertTrue(opened, opened.contains("\"b\":\"x=y\""));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
	}

	@Test
	public void aPushToAPageWithAnOnpushHandlerGoesToThatHandlerInstead() throws Exception {
		final Object[] got = new Object[1];
		// The handler's first argument arrives as JSON holding type, page and param, with param as
		// an object.
		page.EventListenerMap_.put("onpush", new Function() {
			public Object call(Object[] args) {
				got[0] = args[0];
				return null;
			}
		});
		pushThroughTheVendorChannel(CONTENT);
		JSONObject info = new JSONObject(String.valueOf(got[0]));
		assertEquals("App", info.getString("type"));
		assertEquals("index.xhtml", info.getString("page"));
		assertEquals("1", info.getJSONObject("param").getString("a"));
		// The onpush handler takes the push, so no notification is shown.
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
	}

	@Test
	public void aPushThatIsNotJsonOpensNothing() {
		pushThroughTheVendorChannel("plain text");
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
		// No page is opened either.
		assertNull(HostLog.last("EventManager"));
	}
}
