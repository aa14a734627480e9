/*
 * Lists ShareUser rows, each with a name and a toggle, and keeps the toggled-on users in a
 * separate selection list that setDatas and clear do not touch. getView sets each row's toggle
 * from that selection. It then wires both the toggle and the whole row to add or remove that row's
 * user, so getSelectUsers reflects what has been picked. Callers can fill the selection before the
 * list is shown, and those rows then appear checked.
 */
package com.welmerex.exmobi.mam.ui.adapter.mcm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.net.obj.ShareUser;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;

import java.util.ArrayList;

public class ShareUserAdapter extends BaseAdapter{

	private static final String TAG = ShareUserAdapter.class.getSimpleName();
	/**
	 * Rows currently shown; setDatas replaces the contents, not the list reference.
	 */
	private ArrayList<ShareUser> datas = new ArrayList<ShareUser>();
	private Context mContext;
	/**
	 * Selected users; contains and remove compare entries with ShareUser's equals.
	 */
	private ArrayList<ShareUser> selectUsers = new ArrayList<ShareUser>();
	
	/**
	 * Returns the live list, not a copy, so caller changes also change which rows show as checked.
	 */
	public ArrayList<ShareUser> getSelectUsers() {
		return selectUsers;
	}
	
	public void addSelectUsers(ArrayList<ShareUser> add){
		// Null is ignored; any other list is appended in full, with no duplicate check as
		// addSelectUser makes.
		if (add != null) {
			selectUsers.addAll(add);
		}
	}
	
	public void addSelectUser(ShareUser add){
		if (add != null) {
			if (!selectUsers.contains(add)) {
				selectUsers.add(add);
			}
		}
	}
	
	public void reduceSelectUser(ShareUser add){
		selectUsers.remove(add);
	}
	
	public ShareUserAdapter(Context context){
		mContext = context;
	}
	
	public void setDatas(ArrayList<ShareUser> mDatas){
		datas.clear();
		// mDatas must not be null, since ArrayList.addAll throws on a null collection.
		datas.addAll(mDatas);
	}
	
	public void clear(){
		datas.clear();
	}
	
	@Override
	public int getCount() {
		
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if (!ActivityUtil.isPad(mContext)) {
				convertView = inflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_shareuser"), null);
			} else {
				convertView = inflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_shareuser"), null);
			}
            vh = new ViewHolder();
            vh.mobark_op_name = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_op_name"));
            vh.mobark_op_del_btn = (ToggleButton) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_op_del_btn"));
            convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final ViewHolder holder = vh;
		final ShareUser user = datas.get(position);
		// detach the listener of a recycled row so it does not fire for its previous user
		holder.mobark_op_del_btn.setOnCheckedChangeListener(null);
		// The listener is detached at this point, so setting the state from selectUsers cannot add
		// or remove anyone.
		if (selectUsers.contains(user)) {
			holder.mobark_op_del_btn.setChecked(true);
		} else {
			holder.mobark_op_del_btn.setChecked(false);
		}
		holder.mobark_op_name.setText(user.getUsername());
		holder.mobark_op_del_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					addSelectUser(user);
				} else {
					reduceSelectUser(user);
				}
			}
		});
		
		// A click anywhere on the row clicks the toggle, which flips its state and runs the
		// listener above, so the row and the toggle select the same way.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.mobark_op_del_btn.performClick();
			}
		});
        
        
		return convertView;
	}
	
	private static class ViewHolder{
		TextView mobark_op_name;
		ToggleButton mobark_op_del_btn;
	}
}
