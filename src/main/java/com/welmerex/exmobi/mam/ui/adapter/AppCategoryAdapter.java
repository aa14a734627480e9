/*
 * Binds a list of ApplicationCategory items to rows that show a name and a logo. setData copies
 * the caller's list into the adapter's own list. getView reuses row views through a ViewHolder
 * stored as the view tag. Logos load asynchronously through the shared ImageLoader with one
 * DisplayImageOptions built in the constructor. Callers must call notifyDataSetChanged themselves
 * after setData or clear.
 */
package com.welmerex.exmobi.mam.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.net.obj.ApplicationCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

/**
 * 应用分类列表适配器
 */
public class AppCategoryAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ApplicationCategory> fCategoryList=new ArrayList<ApplicationCategory>();
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;
    
    public AppCategoryAdapter(Context c){
    	mContext=c;
    	// Options are shared by every row: the default app drawable is used for an empty URI, and
    	// images are cached in memory and on disc.
    	options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_app_default"))
        .cacheInMemory()
        .cacheOnDisc()
        .displayer(new SimpleBitmapDisplayer())
        .build();
        imageLoader = ImageLoader.getInstance();
    }
    
    public void setData(ArrayList<ApplicationCategory> fCategoryList){
        // Replaces the contents rather than the reference, so later changes to the caller's list
        // do not reach the adapter; a null argument makes addAll throw.
        this.fCategoryList.clear();
        this.fCategoryList.addAll(fCategoryList);
    }
    
    public void clear(){
        this.fCategoryList.clear();
    }
    
    @Override
    public int getCount() {
        return fCategoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return fCategoryList.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The row position doubles as its id, so ids are not stable across setData calls.
        return id;
    }
    
    

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder vh;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_categorylist"), null);
            vh = new ViewHolder();
            vh.appc_item_name=(TextView)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_category_name"));
            vh.appc_item_logo = (ImageView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_category_item_logo"));
            vh.category_desc = (TextView)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_category_desc"));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
    	
    	ApplicationCategory fileCategory=fCategoryList.get(position);
    	vh.appc_item_name.setText(fileCategory.getAppcategory());
    	String logoUrl=fileCategory.getArtworkrul();
        // A non-empty logo path is turned into a full URL by Global before it is loaded.
        if(StringUtils.isNotEmpty(logoUrl)) {
        	imageLoader.displayImage(Global.getInstance().getImageUrl(logoUrl),
                    vh.appc_item_logo, options);
        }else{
        	// A recycled ImageView may still have a pending load from its previous row; cancelling
        	// it stops that image from later replacing the default icon set here.
        	imageLoader.cancelDisplayTask(vh.appc_item_logo);
        	Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                    ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_app_default"));
        	vh.appc_item_logo.setImageBitmap(icon);
        }
    	return convertView;
	}

	private class ViewHolder {
    	ImageView appc_item_logo;
        TextView appc_item_name,category_desc;
    }

	

}
