/*
 * Shows reminder events in a list that reveals ten rows at a time. setData copies the caller's
 * events into the adapter's own list. getCount caps the visible rows at Num*10, and the screen
 * uses hasMore and setNum to open ten more rows when the user reaches the bottom. getView reuses
 * row views through ViewHolder and fills each one from the event at that position.
 */
package com.welmerex.exmobi.mam.im.adapter.remind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.net.obj.RemindEventInfo;
import com.welmerex.exmobi.mam.sdk.util.DateUtil;

import java.util.ArrayList;

public class RemindAdapter extends BaseAdapter{
	
	//上下文
	Context mContext;
	//数据集合
	ArrayList<RemindEventInfo> list;
	//视图装载器
	private LayoutInflater inflater;
	
	/**
	 * Page counter for the visible window (Num*10 rows); it starts at 1 and setData does not reset
	 * it.
	 */
	private int Num;

	public RemindAdapter(Context context){
		mContext = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = new ArrayList<RemindEventInfo>();
			Num = 1;
	}
	@Override
	public int getCount() {
		
		// For example, with 25 events: Num=1 gives 10 rows, Num=2 gives 20, and Num=3 gives all
		// 25.
		if(list != null && Num*10>=list.size()) {
			return list.size();
		} else if(list != null && list.size()> Num*10) {
			return Num*10;
		}
		return 0;
	}

	public boolean hasMore() {
		// With exactly 10 events and Num=1, 10>=10 holds, so there is nothing more to show.
		if(list != null && Num*10>=list.size()) {
			return false;
		} else {
			return true;
		}
	}
	
	public void setNum() {
		Num ++;
	}
	@Override
	public RemindEventInfo getItem(int position) {
		if(list!=null&&list.size()>0){
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_remind"), null);
			holder.remind_datetime = (TextView)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_remindmsg_datetime"));
			holder.remind_title = (TextView)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_remindmsg_title"));
			holder.remind_content = (TextView)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_remindmsg_content"));
			holder.remind_date = (TextView)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_remindmsg_date"));
			holder.remind_src = (TextView)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_remindmsg_src"));
			holder.remind_unread = (ImageView)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_remindmsg_unread"));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The event is not null-checked here; getCount only offers positions inside a non-empty
		// list.
		RemindEventInfo msg = getItem(position);
		holder.remind_title.setText(msg.title);
		String date = DateUtil.generateTimeDescription(msg.timestamp);
		holder.remind_datetime.setText(date);
		holder.remind_content.setText(msg.summary);
		// The date column is the first ten characters of timestamp, so timestamp needs at least
		// ten characters.
		holder.remind_date.setText(msg.timestamp.substring(0,10));
		holder.remind_src.setText(msg.appname);
		// The unread marker shows only when eventtype is "0"; any other value, null included,
		// hides it.
		if(!"0".equals(msg.eventtype)){
			holder.remind_unread.setVisibility(View.GONE);
		}else{
			holder.remind_unread.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Clears and refills the same list instance, and a null argument just empties it; the caller
	 * must still call notifyDataSetChanged.
	 */
	public void setData(ArrayList<RemindEventInfo> addlist){
		list.clear();
		if(addlist != null){
			list.addAll(addlist);
		}
	}
	
	public String getAppidByPos(int position){
		if(list!=null&&list.size()>0){
			// Indexes the full list, not just the visible window.
			return list.get(position).appid;
		}
		return null;
	}
	
	public String getEventidByPos(int position){
		if(list!=null&&list.size()>0){
			return list.get(position).eventid;
		}
		return null;
	}
	
	/**
	 * Keeps a row's child views so findViewById runs only once for each inflated row.
	 */
	private class ViewHolder{
		TextView remind_datetime;
		TextView remind_title;
		TextView remind_content;
		TextView remind_date;
		TextView remind_src;
		ImageView remind_unread;
	}

}
