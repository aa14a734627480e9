package com.welmerex.exmobi.mcm.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * The gallery's page view: shows the whole picture centred in the page.
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
