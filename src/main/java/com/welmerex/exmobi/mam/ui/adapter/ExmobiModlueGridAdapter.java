package com.welmerex.exmobi.mam.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.WorkSpackFragment;
import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.exmobi.Module;
import com.welmerex.exmobi.mam.sdk.biz.app.AppBiz;
import com.welmerex.exmobi.mam.sdk.biz.app.ModuleUtil;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.ExmobiUtil;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.L;

/**
 * Grid of the selected modules. While fewer than the module maximum are selected, a trailing "add"
 * cell follows them. Every call re-reads the selection from ModuleUtil rather than caching it.
 */
public class ExmobiModlueGridAdapter extends BaseAdapter {

    private static final String TAG = ExmobiModlueGridAdapter.class
            .getSimpleName();

    private Context mContext;
    private WorkSpackFragment hf ;
    private ModuleDataSetObserver mObserver;


    private boolean isDelete = false;
    
    /**
     * Registers the inner observer with AppManager so that its change and invalidation events
     * reach this adapter.
     */
    public ExmobiModlueGridAdapter(Context context) {
        mContext = context;
        mObserver = new ModuleDataSetObserver();
        AppManager.getInstance().addObserver(mObserver);
    }

    /**
     * The owning screen calls this when it is destroyed, so the manager stops calling back into it.
     */
    public void removeObservers() {
        AppManager.getInstance().removelObserver(mObserver);
    }
    
    public void setHf(WorkSpackFragment hf){
        this.hf = hf ;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * onChanged is passed on only once setHf has supplied a non-null value; before that it is only
     * logged. onInvalidated goes to this adapter's own observers.
     */
    private class ModuleDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            L.d(TAG, "onChanged");
            if (hf != null) {
                hf.refreshUI();
            }
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    }

    @Override
    public int getCount() {
      // Example: with 3 selected and a maximum of 8 the grid has 4 cells. With 8 selected it has
      // exactly 8 and no add cell.
      int size = ModuleUtil.getSelectedModule(mContext).size();
      // one extra cell for the "add" entry while below the limit
      if(size<AppConstant.getModuleMaxNum(mContext))
          size = size+1;
      return size;
    }


    @Override
    public Object getItem(int position) {
        // Returns null for the add cell (position == size), so callers must handle a null item.
        int size = ModuleUtil.getSelectedModule(mContext).size();
        Module module = null;
        if(size<AppConstant.getModuleMaxNum(mContext)){
            if(position==size){
                // the trailing "add" cell has no module
            }else{
                module = ModuleUtil.getSelectedModule(mContext).get(position);
            }
        }else{
            module = ModuleUtil.getSelectedModule(mContext).get(position);
        }
        return module;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView= mInflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_modulegrid"), null);
            holder=new ViewHolder();
            holder.deskTopGridItemIcon = (ImageView)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmbi_mam_sdk_grid_item_logo"));
            holder.deskTopGridItemName = (TextView)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmbi_mam_sdk_grid_item_name"));
            holder.emp_grid_item_u = (TextView)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmbi_mam_sdk_grid_item_u"));
            holder.module_grid_item_delete = convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmbi_mam_sdk_grid_item_delete"));
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        int size = ModuleUtil.getSelectedModule(mContext).size();
        // Uses the same condition as getCount, so the last position is treated as the add cell
        // only when getCount added it.
        if(position== getCount()-1&&size<AppConstant.getModuleMaxNum(mContext)){
            holder.deskTopGridItemIcon.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_gz_add"));
            holder.module_grid_item_delete.setVisibility(View.GONE);
            holder.emp_grid_item_u.setVisibility(View.GONE);
            holder.deskTopGridItemName.setText("添加关注");
            // Recycled views may carry an animation from a module cell; the add cell is shown
            // without one.
            convertView.clearAnimation();
        }else{
            final Module module = ModuleUtil.getSelectedModule(mContext).get(position);
            String modlueImg = ModuleUtil.getAppModlueImgByAppId(mContext,module.getAppid(),module.getAppType(),module.getModuleimg());
            Drawable d = FileUtils.getDrawable(modlueImg,mContext);
            if(d!=null){
                holder.deskTopGridItemIcon.setImageDrawable(d);
            }
            String moduleMsgNum = ExmobiUtil.getModuleMsgNum(module);
            // The badge shows only for non-empty counts other than "0". Values of 100 or more
            // display as "99+", e.g. "250" gives "99+" and "42" stays "42". A value that is not a
            // number hides the badge.
            if(StringUtils.isNotEmpty(moduleMsgNum)&&!"0".equals(moduleMsgNum)){
                holder.emp_grid_item_u.setVisibility(View.VISIBLE);

                try {
                    Integer count = Integer.valueOf(moduleMsgNum);
                    if(count>=100){
                        holder.emp_grid_item_u.setText("99+");
                    }else{
                        holder.emp_grid_item_u.setText(moduleMsgNum);
                    }
                } catch (Exception e) {
                    holder.emp_grid_item_u.setVisibility(View.GONE);
                    holder.emp_grid_item_u.setText("");
                    e.printStackTrace();
                }
            }else{
                holder.emp_grid_item_u.setVisibility(View.GONE);
                holder.emp_grid_item_u.setText("");
            }
            String modulename = module.getModulename();
            if(StringUtils.isNotEmpty(modulename)){
                holder.deskTopGridItemName.setText(modulename);
            }
            
            // In delete mode the delete view is always visible, but its click listener is attached
            // only on non-pad devices.
            if(isDelete){
                holder.module_grid_item_delete.setVisibility(View.VISIBLE);
                if(!ActivityUtil.isPad(mContext)){
                    holder.module_grid_item_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppBiz.deleteModule(mContext, module, ExmobiModlueGridAdapter.this);
                        }
                    });
                }
            }else{
                holder.module_grid_item_delete.setVisibility(View.GONE);
            }
        }
        return convertView;
    }



private static class ViewHolder{
    ImageView deskTopGridItemIcon;
    TextView deskTopGridItemName;
    View module_grid_item_delete;
    TextView emp_grid_item_u;
}
}
