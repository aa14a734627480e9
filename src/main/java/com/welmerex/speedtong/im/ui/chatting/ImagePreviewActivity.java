/*
 * Previews the picture picked for sending, read from the crop-output path saved in preferences,
 * with a send button below it. Pressing send saves the preview-selected preference, sets RESULT_OK
 * and closes the screen.
 */
package com.welmerex.speedtong.im.ui.chatting;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmerex.speedtong.im.common.utils.ECPreferenceSettings;
import com.welmerex.speedtong.im.common.utils.ECPreferences;

import java.io.InvalidClassException;

/**
 * Shows the picture chosen for sending (its path is in the crop-output setting). Sending sets
 * the preview flag that the chat reads when it comes back to the front.
 */
public class ImagePreviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_CROPIMAGE_OUTPUTPATH.getId(), "");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Decodes at half width and height, a quarter of the pixels, since only a preview is
		// needed.
		o.inSampleSize = 2;
		image.setImageBitmap(BitmapFactory.decodeFile(path, o));
		// Height 0 with weight 1 lets the picture fill the space the button leaves.
		root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button send = new Button(this);
		// The label resource is looked up by name in the app's package at runtime.
		send.setText(getString(getResources().getIdentifier("implugin_image_preview_send", "string", getPackageName())));
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// If saving the flag fails, the error is only printed, and the screen still
					// returns RESULT_OK.
					ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_PREVIEW_SELECTED, true, true);
				} catch (InvalidClassException e) {
					e.printStackTrace();
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		root.addView(send);
		setContentView(root);
	}
}
