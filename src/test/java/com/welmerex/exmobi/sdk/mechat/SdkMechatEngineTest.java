/*
 * Opens the customer chat through the engine's JSON show call, then checks the settings it leaves
 * on the chat manager singleton and the conversation screen it starts.
 */
package com.welmerex.exmobi.sdk.mechat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.meiqia.core.MQManager;
import com.meiqia.core.MQScheduleRule;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkMechatEngineTest {

	@Test
	public void opensTheChatWithTheAgentAndTheClientDetailsOfThePage() {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		SdkMechatEngine.init(page, "key1");
		// extraInfo is a list of name/value pairs, and each one lands in the manager's clientInfo
		// map (here dept to sales); agentId a7 becomes the manager's agentId.
		SdkMechatEngine.show(page, "{\"onlineConfig\":{\"agentId\":\"a7\",\"force\":1},\"userInfo\":{\"realName\":\"Alice\"},"
				+ "\"extraInfo\":[{\"name\":\"dept\",\"value\":\"sales\"}]}");
		MQManager m = MQManager.getInstance(page);
		assertEquals("a7", m.agentId);
		assertEquals(MQScheduleRule.REDIRECT_NONE, m.rule);
		assertEquals("sales", m.clientInfo.get("dept"));
		assertEquals(MQConversationActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
