/*
 * Shows chat pictures in a swipeable pager with one ImageView per page. Paths come from the
 * "image_urls" list, each name joined to the image folder. A single ImageMsgInfoEntry, if present,
 * adds its full path as the last page. The pager starts at the "image_index" extra, or 0.
 */
package com.welmerex.speedtong.im.ui.chatting;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmerex.speedtong.im.common.utils.FileAccessor;
import com.welmerex.speedtong.im.ui.chatting.view.ViewImageInfo;

import java.util.ArrayList;

/** The chat's pictures, one a page, starting at the tapped one. */
public class ImageGralleryPagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ArrayList<String> paths = new ArrayList<String>();
		ArrayList<ViewImageInfo> infos = getIntent().getParcelableArrayListExtra("image_urls");
		if (infos != null) {
			for (ViewImageInfo i : infos) {
				// Stored names are relative to the image folder, so the folder path is prefixed
				// here.
				paths.add(FileAccessor.getImagePathName() + "/" + i.getPicurl());
			}
		}
		ImageMsgInfoEntry one = (ImageMsgInfoEntry) getIntent().getSerializableExtra("ccp@chatting_message");
		if (one != null) {
			// This path is used as given, with no folder prefix.
			paths.add(one.picPath);
		}
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Works because instantiateItem returns the added view as its key.
				return view == object;
			}

			// Pages are created on demand and decoded at full size with no sampling; the ImageView
			// itself is the page key.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ImageGralleryPagerActivity.this);
				iv.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
		setContentView(pager);
	}
}
