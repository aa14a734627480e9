/*
 * Inflates a row layout once, stores itself in the row's tag and caches the row's child views by
 * id. This lets a recycled row be bound again without new inflation or lookups. The setters return
 * the holder for chained calls. displayFile loads local images both for these rows and for the
 * album grid.
 */
package com.welmerex.exmobi.mcm.photo.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the views of one row of a CommonAdapter.
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * A recycled view must have been made by this class, since its tag is cast back. On reuse,
	 * layoutId is ignored.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// A lookup that finds nothing stores null, so it is tried again on the next call.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// Unchecked cast: asking for the wrong view type fails with ClassCastException where the
		// result is assigned.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageByUrl(int viewId, String path) {
		displayFile(path, (ImageView) getView(viewId));
		return this;
	}

	public ViewHolder setCheck(int viewId, boolean checked) {
		CheckBox view = getView(viewId);
		view.setChecked(checked);
		return this;
	}

	/**
	 * Shows a local image file in the view, loaded and scaled in the background.
	 */
	static void displayFile(String path, ImageView view) {
		ImageLoader loader = ImageLoader.getInstance();
		// Sets up the shared image loader with default settings on first use, from the application
		// context so no activity is held.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
		}
		loader.displayImage("file://" + path, view);
	}
}
