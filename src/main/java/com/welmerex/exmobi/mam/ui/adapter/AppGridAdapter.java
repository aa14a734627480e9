/*
 * Binds the shared AppManager's apps into a grid of tiles and adds one extra tile after them that
 * shows an add icon and label. The constructor registers an observer with the manager, so any
 * change there calls notifyDataSetChanged on this adapter until removeObservers is called. Each
 * app tile shows an icon, a name and an update badge. In delete mode it also shows a delete icon,
 * and clicking that icon passes the app to AppUtils.uninstallApp. setWsFragment supplies the
 * fragment that refreshModule asks to redraw.
 */
package com.welmerex.exmobi.mam.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.WorkSpackFragment;
import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.AppUtils;
import com.welmerex.exmobi.mam.sdk.util.L;

public class AppGridAdapter extends BaseAdapter {

	private static final String TAG = AppGridAdapter.class.getSimpleName();
	private WorkSpackFragment wsFragment;
	/**
	 * displayApp reads this on every bind. Changing it notifies nobody, so the tiles change only
	 * when the grid rebinds its views.
	 */
	public boolean isDelete = false;
	private AppManager mWidgetManager;
	protected Context mContext;
	private MyDataSetObserver mObserver;

	public AppGridAdapter(Context c) {
		mWidgetManager = AppManager.getInstance();
		mContext = c;
		mObserver = new MyDataSetObserver();
		// Registering with the shared manager makes this adapter refresh whenever the manager's
		// app data changes, until removeObservers.
		mWidgetManager.addObserver(mObserver);
	}

	/**
	 * The owning screen calls this when it is destroyed, so the manager stops calling back into it.
	 */
	public void removeObservers() {
		mWidgetManager.removelObserver(mObserver);
	}
	
	public void setWsFragment(WorkSpackFragment wsFragment) {
		this.wsFragment = wsFragment;
	}


	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	/**
	 * The count is one more than the manager's app count. With 3 apps, positions 0 to 2 are apps
	 * and position 3 is the add tile. With no apps, the grid holds only the add tile.
	 */
	public int getCount() {
		return mWidgetManager.size(1) + 1;
	}

	public Object getItem(int position) {
		// The add tile has no data item, so this position returns null, and callers must check for
		// that before casting.
		if (position == mWidgetManager.size(1)) {
			return null;
		}
		return mWidgetManager.get(position, 1);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A new row inflates its child views and caches them. A recycled view reuses the holder
		// stored in its tag.
		if (convertView == null) {
			LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = factory.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_appgrid"), null);
			vh = new ViewHolder();
			vh.deskTopGridItemIcon = (ImageView) convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmbi_mam_sdk_grid_item_logo"));
			vh.deskTopGridItemDeleteIcon = (ImageView) convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmbi_mam_sdk_grid_item_delete"));
			vh.deskTopGridItemName = (TextView) convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmbi_mam_sdk_grid_item_name"));
			vh.emp_grid_item_u = convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmbi_mam_sdk_grid_item_u"));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Both branches set every view they touch, because a recycled view may last have shown the
		// other kind of tile.
		if (position == getCount() - 1) {// last view is add button
			vh.deskTopGridItemIcon.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_app_add"));
			vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
			vh.emp_grid_item_u.setVisibility(View.GONE);
			vh.deskTopGridItemName.setText(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_adapter_module_add_name"));
			// Drops any animation a recycled view still carries, so the add tile does not animate.
			convertView.clearAnimation();
		} else {
			AppDataInfo appItem = mWidgetManager.get(position, 1);
			doNormalBiz(vh, appItem);
		}
		return convertView;
	}

	protected void doNormalBiz(ViewHolder vh, final AppDataInfo appItem) {
		displayApp(vh, appItem);
		
		// On pads no listener is attached here, so this method gives the delete icon no action.
		if (!ActivityUtil.isPad(mContext)) {
			vh.deskTopGridItemDeleteIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doDeleteAction(appItem);
				}
			});
		}
	}

	protected void displayApp(ViewHolder vh, final AppDataInfo appItem) {
		// Icons are normally relative to the app file root, as root plus icon_. For isExmobi apps,
		// icon_ is taken as the whole path.
		String iconPath = AppConstant.getFileRootPath(mContext) + appItem.icon_;
		if (appItem.isExmobi()) {
			iconPath = appItem.icon_;
		}
		
		// Apps for which isSelfApp is true get the fixed document icon and never show the delete
		// icon or the badge, whatever isDelete says.
		if (appItem.isSelfApp()) {
			vh.deskTopGridItemIcon.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_icon"));
			vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
			vh.emp_grid_item_u.setVisibility(View.GONE);
		} else {
			// decodeFile returns null when the file is missing or cannot be decoded, and then the
			// default icon is used.
			Bitmap decodeFile = BitmapFactory.decodeFile(iconPath);
			if (decodeFile != null) {
				vh.deskTopGridItemIcon.setImageBitmap(decodeFile);
			} else {
				vh.deskTopGridItemIcon.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_icon_default"));
			}
			
			if (appItem.hasUpdateVersion) {
				vh.emp_grid_item_u.setVisibility(View.VISIBLE);
			} else {
				vh.emp_grid_item_u.setVisibility(View.GONE);
			}
			
			if (isDelete) {
				vh.deskTopGridItemDeleteIcon.setVisibility(View.VISIBLE);
			} else {
				vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
			}
		}
		
		vh.deskTopGridItemName.setText(appItem.name_);
	}

	private static class ViewHolder {
		ImageView deskTopGridItemIcon;
		ImageView deskTopGridItemDeleteIcon;
		TextView deskTopGridItemName;
		View emp_grid_item_u;
	}
	
	public void doDeleteAction(AppDataInfo appItem) {
		AppUtils.uninstallApp(mContext, appItem, this, true);
	}
	
	/**
	 * Does nothing until setWsFragment has supplied a fragment.
	 */
	public void refreshModule() {
		if (wsFragment != null) {
			wsFragment.refreshUI();
		}
	}

	/**
	 * Passes the manager's change and invalidation events on to the views that observe this
	 * adapter.
	 */
	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			L.d(TAG, "onChanged");
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			L.d(TAG, "onInvalidated");
			notifyDataSetInvalidated();
		}
	}
}
