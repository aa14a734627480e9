/*
 * Reads the device's picture paths once at creation, then shows them in a three-column grid built
 * in code. Each tap toggles the path in an insertion-ordered set, redraws the grid so chosen cells
 * get a blue frame, and updates the send button's count and enabled state. Sending builds one
 * ImageItem per chosen path with the current state of the original-image box. It posts them all in
 * one PhotoSelectEvent on the default EventBus and closes.
 */
package com.welmerex.common.components.pickphoto;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * The album: the device's pictures, newest first. The chosen ones are posted as a
 * PhotoSelectEvent; "原图" sends them as originals.
 */
public class PickPhotoActivity extends Activity {
	private final List<String> mPaths = new ArrayList<String>();
	/**
	 * Insertion order keeps the sent items in the order they were tapped, and being a set keeps
	 * each path at most once.
	 */
	private final Set<String> mChosen = new LinkedHashSet<String>();
	private CheckBox mOriginal;
	private Button mSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the grid exists, so the adapter sees the full list on first layout.
		loadPaths();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		mOriginal = new CheckBox(this);
		mOriginal.setText("原图");
		bar.addView(mOriginal);
		mSend = new Button(this);
		mSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		bar.addView(mSend);
		root.addView(bar);
		final GridView grid = new GridView(this);
		grid.setNumColumns(3);
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return mPaths.size();
			}

			public Object getItem(int position) {
				return mPaths.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(PickPhotoActivity.this);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Cell height is a third of the grid width, so the cells come out square while
					// the column fills the width.
					image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							parent.getWidth() / 3));
				}
				String path = mPaths.get(position);
				image.setPadding(6, 6, 6, 6);
				// The 6-pixel padding lets the background color show as a frame, and only chosen
				// pictures get a visible color.
				image.setBackgroundColor(mChosen.contains(path) ? Color.rgb(0x1e, 0x90, 0xff) : Color.TRANSPARENT);
				// Media store paths are plain file paths, so the file scheme is added for the
				// image loader.
				ImageLoader.getInstance().displayImage("file://" + path, image);
				return image;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				// remove returns false when the path was not chosen, and the path is then added;
				// one tap selects, the next unselects.
				if (!mChosen.remove(path)) {
					mChosen.add(path);
				}
				adapter.notifyDataSetChanged();
				updateSend();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// Sets the initial "(0)" label and the disabled state before anything is chosen.
		updateSend();
	}

	private void loadPaths() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			// A null cursor leaves the album empty.
			while (cursor != null && cursor.moveToNext()) {
				mPaths.add(cursor.getString(0));
			}
		} catch (SecurityException e) {
			// no storage permission: the album is empty
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void updateSend() {
		mSend.setText("发送(" + mChosen.size() + ")");
		mSend.setEnabled(!mChosen.isEmpty());
	}

	private void send() {
		List<ImageItem> items = new ArrayList<ImageItem>();
		for (String path : mChosen) {
			ImageItem item = new ImageItem();
			item.setImagePath(path);
			// The checkbox is read at send time and applies to every item alike.
			item.useOriginalImage = mOriginal.isChecked();
			items.add(item);
		}
		EventBus.getDefault().post(new PhotoSelectEvent(items));
		finish();
	}
}
