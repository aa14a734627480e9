/*
 * Backs a grid with an ordered list of buttons, each an icon resource id and a text. addButton
 * appends one and tells the grid to redraw. getView inflates a grid item layout, looked up by
 * resource name through Utils, or reuses a recycled one, then fills in the icon and title.
 * getButtonResId lets the owning grid turn a clicked position back into that button's icon id.
 */
package com.welmerex.common.components.funcpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.imsdk.Utils;

import java.util.ArrayList;
import java.util.List;

public class FuncPanelGridAdapter extends BaseAdapter {
	private Context context = null;
	private List<ButtonInfo> mButtons = new ArrayList<ButtonInfo>();
	
	public FuncPanelGridAdapter(Context context) {
		this.context = context;
	}
	
	int getButtonResId(int index) {
		return mButtons.get(index).iconId;
	}
	
	public void addButton(int iconId, String text) {
		ButtonInfo button = new ButtonInfo();
		button.iconId = iconId;
		button.text = text;
		mButtons.add(button);
		this.notifyDataSetChanged();
	}
	
	public int getCount() {
		return mButtons.size();
	}

	public Object getItem(int position) {
		// Returns no item object, so callers must use getButtonResId to identify a button.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Inflates only when no recycled view is given. The holder stored in the tag saves
		// repeating findViewById for reused views.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			convertView = inflater.inflate(Utils.getResourcesIdentifier(context,"R.layout.common_funcpanel_griditem"), null);
			holder = new ViewHolder();
			holder.icon = convertView.findViewById(Utils.getResourcesIdentifier(context,"R.id.icon"));
			holder.title = (TextView)convertView.findViewById(Utils.getResourcesIdentifier(context,"R.id.title"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		ButtonInfo button = mButtons.get(position);
		// The icon id is applied as the view's background, not as an image source.
		holder.icon.setBackgroundResource(button.iconId);
		holder.title.setText(button.text);
		
		return convertView;
	}

	final class ViewHolder {
		View icon;
		TextView title;
	}

	class ButtonInfo {
		int iconId;
		String text;
	}
}
