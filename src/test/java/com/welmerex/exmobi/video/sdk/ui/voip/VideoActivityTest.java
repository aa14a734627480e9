/*
 * Places video calls through the engine from the main screen, with the IM host and its server
 * started before each test and stopped after it. call() checks the intent the engine starts and
 * builds the call screen from it, so each test begins with a ringing VideoActivity. The tests then
 * check the release after a delay, the rejection of non-JSON input and the record that hanging up
 * leaves.
 */
package com.welmerex.exmobi.video.sdk.ui.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.speedtong.im.storage.ConversationSqlManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.zenvinex.ImComponent.ImbTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.im.ImServer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	private GaeaMain main;
	private ImServer server;

	@Before
	public void setUp() throws Exception {
		main = Robolectric.buildActivity(GaeaMain.class).setup().get();
		server = ImbTestHost.start(main);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private VideoActivity call() {
		SdkVoidEngine.makeVideoCall(main, "{\"voipId\":\"1002\",\"nickName\":\"Bob\"}");
		Intent started = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
		// The call type is read from the serializable extra com.ccp.phone.call_type and must be
		// VIDEO.
		assertEquals(ECVoIPCallManager.CallType.VIDEO, started.getSerializableExtra("com.ccp.phone.call_type"));
		return Robolectric.buildActivity(VideoActivity.class, started).setup().get();
	}

	@Test
	public void videoCallRingsAndEndsWhenTheSdkReleasesIt() {
		VideoActivity screen = call();
		assertFalse(screen.isFinishing());
		// Advances the main looper's clock by exactly RELEASE_DELAY ms, which must be enough for
		// the SDK's release to reach the screen and finish it.
		ShadowLooper.idleMainLooper(ECVoIPCallManager.RELEASE_DELAY, TimeUnit.MILLISECONDS);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aCallRequestThatIsNotJsonOpensNoScreen() {
		SdkVoidEngine.makeVideoCall(main, "voipId=1002");
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void hangingUpBeforeTheAnswerLeavesACancelRecordInTheChat() throws Exception {
		VideoActivity screen = call();
		// The cancel button is found by its resource name in the screen's view tree.
		ImbTestHost.view(screen.getWindow().getDecorView(), "implugin_video_video_botton_cancle").performClick();
		assertTrue(screen.isFinishing());
		Cursor c = ConversationSqlManager.getConversationCursor();
		assertTrue(c.moveToFirst());
		assertEquals("1002", c.getString(c.getColumnIndex("sessionId")));
		assertEquals("已取消", c.getString(c.getColumnIndex("snippet")));
		c.close();
	}
}
