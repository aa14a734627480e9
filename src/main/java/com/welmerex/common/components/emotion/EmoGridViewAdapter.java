/*
 * Fills a grid with emoticon images from an array of drawable resource ids; position, item and
 * item id all map to the same id. Each cell's layout and ImageView are found by names resolved at
 * runtime, then the view is recycled through a holder stored in its tag.
 */
package com.welmerex.common.components.emotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.imsdk.Utils;

public class EmoGridViewAdapter extends BaseAdapter {

	private Context context = null;
	private int[] emoResIds = null;
	private LayoutInflater mInflater;

	public EmoGridViewAdapter(Context cxt, int[] ids) {
		context = cxt;
		emoResIds = ids;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return emoResIds.length;
	}

	@Override
	public Object getItem(int position) {
		return emoResIds[position];
	}

	@Override
	public long getItemId(int position) {
		return emoResIds[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VHolder vh;
		int resId = emoResIds[position];
		// Only new cells inflate and look up the ImageView; recycled cells reuse the tagged holder
		// and just swap the image.
		if (convertView == null) {
			vh = new VHolder();
			convertView = mInflater.inflate(Utils.getResourcesIdentifier(
					context, "R.layout.common_emotion_item"), null);
			vh.mIvFace = (ImageView) convertView.findViewById(Utils
					.getResourcesIdentifier(context, "R.id.icon"));
			convertView.setTag(vh);
		} else {
			vh = (VHolder) convertView.getTag();
		}
		vh.mIvFace.setImageResource(resId);
		return convertView;

	}

	private class VHolder {
		private ImageView mIvFace;
	}

}
