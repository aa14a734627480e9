package com.welmerex.push;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.support.api.push.PushReceiver;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.pushsdk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushUtilTest {

	private String channel(Context c) {
		return (String) Utils.getPreference(c, "pushchannel", "");
	}

	@Test
	public void startsOnTheVendorChannelWhenAllowedFallingBackToTcpAndStops() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("gaea_settings", Context.MODE_PRIVATE).edit().putBoolean("isUseHWPush", true).commit();
		Global.getGlobal().init(app, 0, true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		PushUtil.init(app, "http://pns.example/pns", "pns.example:8002");
		PushUtil.start(activity);
		// The vendor's services are missing on this device, so the push goes over TCP.
		assertEquals("TCP", channel(app));

		app.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setPackage(app.getPackageName())
				.putExtra("token", "t1").putExtra("belongId", "b1"));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("HUAWEI", channel(app));
		assertEquals("t1", Utils.getPreference(app, "hwtoken", ""));

		PushUtil.stop(app);
		assertEquals("", channel(app));
	}
}
