/*
 * Sends JSON requests to the Baidu navigation engine on a bare activity and inspects the guide
 * screen it starts. The first test checks that a start point without coordType comes back
 * converted to GCJ-02. The second checks that a later request without an end does not reuse the
 * end of the request before it.
 */
package com.welmerex.exmobi.sdk.baidunavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkBaiduNaviEngineTest {

	@Test
	public void plansTheRouteAndOpensTheGuideFromAStartConvertedToGcj02() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// Only the end says gcj02; the start has no coordType and must come back as GCJ-02, moved
		// from 116.41, 39.92 to about 116.4035, 39.9142, within 0.001.
		SdkBaiduNaviEngine.start(page, "{\"routeMode\":\"MIN_DIST\",\"start\":{\"lon\":\"116.41\",\"lat\":\"39.92\",\"name\":\"A\"},"
				+ "\"end\":{\"lon\":\"116.48\",\"lat\":\"39.99\",\"name\":\"B\",\"coordType\":\"gcj02\"}}");
		Intent guide = shadowOf(page).getNextStartedActivity();
		assertEquals(BaiduNaviGuideActivity.class.getName(), guide.getComponent().getClassName());
		BNRoutePlanNode start = (BNRoutePlanNode) guide.getSerializableExtra(SdkBaiduNaviEngine.ROUTE_PLAN_NODE);
		assertEquals("A", start.getName());
		assertEquals(BNRoutePlanNode.CoordinateType.GCJ02, start.getCoordinateType());
		assertEquals(116.4035, start.getLongitude(), 0.001);
		assertEquals(39.9142, start.getLatitude(), 0.001);
	}

	@Test
	public void aRequestWithoutAnEndOpensNoGuideTowardsTheEndOfTheRequestBefore() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		SdkBaiduNaviEngine.start(page, "{\"start\":{\"lon\":\"116.40\",\"lat\":\"39.91\",\"name\":\"Office\",\"coordType\":\"gcj02\"},"
				+ "\"end\":{\"lon\":\"116.60\",\"lat\":\"40.08\",\"name\":\"Airport\",\"coordType\":\"gcj02\"}}");
		Intent guide = shadowOf(page).getNextStartedActivity();
		assertEquals("Office", ((BNRoutePlanNode) guide.getSerializableExtra(SdkBaiduNaviEngine.ROUTE_PLAN_NODE)).getName());
		SdkBaiduNaviEngine.start(page, "{\"start\":{\"lon\":\"116.39\",\"lat\":\"39.90\",\"name\":\"Square\",\"coordType\":\"gcj02\"}}");
		// The first request's guide intent was already taken by the earlier
		// getNextStartedActivity, so null here means the second request started nothing.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no route: the loading dialog is closed
	}
}
