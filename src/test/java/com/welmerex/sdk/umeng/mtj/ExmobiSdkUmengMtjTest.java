/*
 * Calls ExmobiSdkUmengMtj for page starts and events, and after each call reads the newest entry
 * in MobclickAgent.records, so each assertion checks only the latest report. In an event's JSON,
 * the id names the event, an optional params object is reported as a map, and an optional counter
 * is appended after it. JSON with no id adds no record.
 */
package com.welmerex.sdk.umeng.mtj;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExmobiSdkUmengMtjTest {

	private String last() {
		List<String> r = MobclickAgent.records;
		// Assumes at least one record. An empty list makes get(-1) throw
		// IndexOutOfBoundsException.
		return r.get(r.size() - 1);
	}

	@Test
	public void anEventIsReportedWithWhatItsJsonHolds() {
		Application app = RuntimeEnvironment.getApplication();
		ExmobiSdkUmengMtj.init("key", "store", app);
		ExmobiSdkUmengMtj.onPageStart("home");
		assertEquals("pageStart home", last());
		ExmobiSdkUmengMtj.onEvent("{\"id\":\"open\"}", app);
		assertEquals("event open", last());
		ExmobiSdkUmengMtj.onEvent("{\"id\":\"buy\",\"params\":{\"item\":\"pen\",\"n\":2}}", app);
		assertEquals("event buy {item=pen, n=2}", last());
		ExmobiSdkUmengMtj.onEvent("{\"id\":\"pay\",\"params\":{\"item\":\"pen\"},\"counter\":5}", app);
		assertEquals("event pay {item=pen} 5", last());
		// Compares the count before and after, because an id-less event leaves the last entry
		// unchanged and last() alone could not show that it was dropped.
		int before = MobclickAgent.records.size();
		ExmobiSdkUmengMtj.onEvent("{\"params\":{}}", app);
		assertEquals(before, MobclickAgent.records.size());
	}
}
