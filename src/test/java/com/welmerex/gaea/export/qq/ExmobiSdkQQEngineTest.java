/*
 * Runs the QQ engine's login, user-info and share calls, with a page callback that records each
 * JSON answer in order. The test reads each answer by index right after its call, so each call
 * must answer exactly once and before it returns.
 */
package com.welmerex.gaea.export.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExmobiSdkQQEngineTest {

	private final List<JSONObject> answers = new ArrayList<JSONObject>();
	private final Function page = new Function() {
		public Object call(Object[] args) {
			try {
				// An answer that is not JSON throws from the callback and fails the test.
				answers.add(new JSONObject(String.valueOf(args[0])));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return null;
		}
	};

	@Test
	public void logsInReadsTheUserAndSharesThroughThePluginReachedByName() throws Exception {
		ExmobiSdkQQEngine.init(RuntimeEnvironment.getApplication());
		ExmobiSdkQQEngine.login("1105", page);
		assertEquals(0, answers.get(0).getInt("ret"));
		assertTrue(ExmobiSdkQQEngine.isLogin());
		ExmobiSdkQQEngine.getUserInfo("not-the-token", page);
		assertEquals(100030, answers.get(1).getInt("ret"));
		// Only the access_token from the login answer is accepted; the made-up token above got ret
		// 100030.
		ExmobiSdkQQEngine.getUserInfo(answers.get(0).getString("access_token"), page);
		assertEquals(0, answers.get(2).getInt("ret"));
		ExmobiSdkQQEngine.shareQQMessage("{}", "", 1, "t", "http://x", "d", page, null);
		assertEquals(0, answers.get(3).getInt("ret"));
		ExmobiSdkQQEngine.logout();
		assertEquals(false, ExmobiSdkQQEngine.isLogin());
	}
}
