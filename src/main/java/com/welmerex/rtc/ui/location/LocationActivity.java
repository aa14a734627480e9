/*
 * Lets the user pick a location to send. The screen has three text fields for latitude, longitude
 * and address, prefilled with the device's last known fix when there is one, and a send button.
 * Send parses both coordinates, returns them with the address as RESULT_OK and finishes. A parse
 * failure marks the field that failed and keeps the screen open. Leaving any other way sets no
 * result.
 */
package com.welmerex.rtc.ui.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Picks the location to send: the device's last known position, which the user may correct, and
 * an address. The result holds "lat", "lng" (double) and "address".
 */
public class LocationActivity extends Activity {
	private EditText mLat;
	private EditText mLng;
	private EditText mAddress;

	public static void actionStart(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, LocationActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Signed decimal input, so negative coordinates such as -33.9 can be typed.
		mLat = field(root, "纬度", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		mLng = field(root, "经度", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		mAddress = field(root, "地址", InputType.TYPE_CLASS_TEXT);
		// This only prefills the fields; with no fix the coordinate fields stay empty.
		Location last = lastKnown();
		if (last != null) {
			mLat.setText(String.valueOf(last.getLatitude()));
			mLng.setText(String.valueOf(last.getLongitude()));
		}
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tracks the field being parsed so the error mark lands on it. A good latitude
				// with longitude abc marks the longitude; an empty field fails the same way.
				EditText parsing = mLat;
				try {
					Intent data = new Intent();
					data.putExtra("lat", Double.parseDouble(mLat.getText().toString()));
					parsing = mLng;
					data.putExtra("lng", Double.parseDouble(mLng.getText().toString()));
					data.putExtra("address", mAddress.getText().toString());
					setResult(RESULT_OK, data);
					finish();
				} catch (NumberFormatException e) {
					parsing.setError("?");
				}
			}
		});
		root.addView(send);
		setContentView(root);
	}

	private EditText field(LinearLayout root, String hint, int type) {
		EditText edit = new EditText(this);
		edit.setHint(hint);
		edit.setInputType(type);
		root.addView(edit);
		return edit;
	}

	private Location lastKnown() {
		// Without location permission the lookup throws SecurityException, which is taken as no
		// fix.
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are asked, in the order the manager returns them. The first
			// non-null last fix wins, whatever its age.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			// no location permission: the user types the position
		}
		return null;
	}
}
