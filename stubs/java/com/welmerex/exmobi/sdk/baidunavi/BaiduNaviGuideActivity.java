package com.welmerex.exmobi.sdk.baidunavi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

/**
 * Stand-in for the navigation SDK's guide screen (no map or voice guidance is available here): it
 * shows the route's start point it was handed.
 */
public class BaiduNaviGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra(SdkBaiduNaviEngine.ROUTE_PLAN_NODE);
		TextView text = new TextView(this);
		text.setText(node == null ? "Navigation" : "Navigation from " + node.getName() + " ("
				+ node.getLongitude() + ", " + node.getLatitude() + ")");
		setContentView(text);
	}
}
