/*
 * Tests the gesture lock that the MAM agent shows when the app resumes. connect() links the agent
 * to the companion app and then writes its encrypted register file with gesture 0-4-8 and an idle
 * interval. resume() calls onResume and waits until the agent has read that file on its own
 * thread. stroke() draws a gesture on the 3x3 pad, which must be laid out at 300x300 first. The
 * tests check a wrong and a right gesture, and that a pause within the interval shows no lock
 * while one past it does.
 */
package com.welmerex.mobiark.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mobiark.Singletons;
import com.welmerex.mobiark.Wait;
import com.welmerex.mobiark.sso_v2.util.KAesUtil;
import com.welmerex.mobileark.R;
import com.welmerex.mobileark.ark.ArkConnectReceiver;
import com.welmerex.mobileark.common.util.Md5Utils;
import com.welmerex.mobileark.mam.MAMStatusListener;
import com.welmerex.mobileark.mam.ui.GesturesActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

	private static void write(String path, String text) throws Exception {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static void stroke(View pad, int... points) {
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < points.length; k++) {
			int p = points[k];
			// Point p maps to the centre of its 100 px cell in a 3x3 grid, column p % 3 and row p
			// / 3, so 4 is (150, 150) and 8 is (250, 250).
			pad.onTouchEvent(MotionEvent.obtain(t, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					p % 3 * 100 + 50, p / 3 * 100 + 50, 0));
		}
		// The final UP ends the gesture, so each call to stroke is one complete attempt.
		pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Before
	public void clearSingletons() throws Exception {
		Singletons.clear(_ArkMAMAgent.class, "mInstance");
	}

	/** The agent connected to the companion app, whose register file holds gesture 0-4-8 and the interval. */
	private static _ArkMAMAgent connect(Application app, int interval) throws Exception {
		PackageInfo ark = new PackageInfo();
		ark.packageName = "com.welmerex.mobileark";
		shadowOf(app.getPackageManager()).installPackage(ark);
		app.registerReceiver(new ArkConnectReceiver(), new IntentFilter(ArkConnectReceiver.CONNECT));
		final _ArkMAMAgent agent = _ArkMAMAgent.getInstance(app);
		// Starts at 1 so the wait below ends only once the callback reports code 0.
		final int[] connected = { 1 };
		agent.initMAMAgent(new MAMStatusListener() {
			public void finishCallBack(int code, String message) {
				connected[0] = code;
			}
		});
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return connected[0] == 0;
			}
		});
		// The file is encrypted with the agent's own HEX and PWD, and its gesture is the MD5 of
		// "048", matching points 0, 4 and 8.
		write(agent.registerPath, KAesUtil.getInstance(agent.HEX, agent.PWD).encrypt("<register><esn>e</esn><gesturespassword>"
				+ new Md5Utils().toMd5("048", "") + "</gesturespassword><gesturesintervaltime>" + interval + "</gesturesintervaltime></register>"));
		return agent;
	}

	/** The screen that resuming the app starts, if any, once the register file read on its own thread is handled. */
	private static Intent resume(Application app, final _ArkMAMAgent agent) throws Exception {
		final Field interval = _ArkMAMAgent.class.getDeclaredField("interval");
		interval.setAccessible(true);
		// interval is zeroed so that its turning nonzero shows the register file was read; the
		// file's interval must not be 0, or the wait times out after 60 s.
		interval.setInt(agent, 0);
		agent.onResume();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return interval.getInt(agent) != 0;
			}
		});
		// Null when resuming started no screen.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void afterTheIdleIntervalResumingAsksForTheGestureWhichUnlocks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Never paused: the lock shows.
		Intent lock = resume(app, connect(app, 60000));
		assertEquals(GesturesActivity.class.getName(), lock.getComponent().getClassName());

		Activity screen = Robolectric.buildActivity(GesturesActivity.class, lock).setup().get();
		View pad = screen.findViewById(R.id.gesture_view);
		pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		pad.layout(0, 0, 300, 300);
		// 0-1-2 is wrong: the tip text then includes 4, and the screen stays open.
		stroke(pad, 0, 1, 2);
		assertTrue(((TextView) screen.findViewById(R.id.tv_gesture_tip)).getText().toString().contains("4"));
		assertFalse(screen.isFinishing());
		stroke(pad, 0, 4, 8);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPauseWithinTheIntervalShowsNoLockAndOnePastItDoes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		_ArkMAMAgent agent = connect(app, 3000);
		agent.onPause();
		assertNull(resume(app, agent));
		agent.onPause();
		// 3100 ms of real time, 100 ms past the 3000 ms interval in the register file.
		Thread.sleep(3100);
		assertEquals(GesturesActivity.class.getName(), resume(app, agent).getComponent().getClassName());
	}
}
