/*
 * A pager built in code with one ImageView per URL. Each image is loaded through the shared
 * Universal Image Loader and closes the screen when tapped. The pager starts on the entry equal to
 * curImage.
 */
package com.welmerex.common.components.imagepreview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

/**
 * Shows the chat's pictures one per page, starting at "curImage" among "images" (URLs).
 */
public class PreviewImagesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] images = getIntent().getStringArrayExtra("images");
		String current = getIntent().getStringExtra("curImage");
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing images extra gives an empty pager.
				return images == null ? 0 : images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PreviewImagesActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(images[position], image);
				image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages the pager discards are removed, so only live pages stay in the container.
				container.removeView((View) object);
			}
		});
		setContentView(pager);
		if (images != null) {
			// indexOf gives -1 when curImage is absent or null, and Math.max turns that into 0.
			// With images [a, b, c] and curImage b, the pager opens on index 1.
			pager.setCurrentItem(Math.max(0, Arrays.asList(images).indexOf(current)));
		}
	}
}
