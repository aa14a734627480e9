/*
 * Shows a location passed in as extras, with a button that opens it in a map app. actionStart
 * packs lat, lng and address. onCreate reads them back, using 0 for a missing coordinate, and
 * builds the screen in code.
 */
package com.welmerex.rtc.ui.location;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a received location and opens it in a map app.
 */
public class DetailActivity extends Activity {

	public static void actionStart(Context context, double lat, double lng, String address) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		intent.putExtra("address", address);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final double lat = getIntent().getDoubleExtra("lat", 0);
		final double lng = getIntent().getDoubleExtra("lng", 0);
		final String address = getIntent().getStringExtra("address");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(address + "\n" + lat + ", " + lng);
		root.addView(text);
		Button open = new Button(this);
		open.setText("地图");
		open.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without an app that handles geo addresses, the tap does nothing.
				try {
					// A geo address centred on the point, with a query naming it and the address
					// encoded as its label, e.g. geo:1.5,2.5?q=1.5,2.5(label).
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + ","
							+ lng + "(" + Uri.encode(address) + ")")));
				} catch (ActivityNotFoundException e) {
					// no map app
				}
			}
		});
		root.addView(open);
		setContentView(root);
	}
}
