/*
 * Shows app comments in a list, each row with the login id, comment time, text and a star rating.
 * Comments from the server are appended with addData, and addMineData puts the user's own comment
 * at index 0. Neither method refreshes the view, so callers must call notifyDataSetChanged
 * afterwards.
 */
package com.welmerex.exmobi.mam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.net.obj.AppCommentInfo;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.util.ArrayList;

/**
 * Adapter over one comment list that grows only by appending or by inserting at the front; nothing
 * here removes entries.
 */
public class AppCommentsListAdapter extends BaseAdapter  {
    Context mContext;

    ArrayList<AppCommentInfo> commentinfos=new ArrayList<AppCommentInfo>();
    private LayoutInflater inflater;
    public AppCommentsListAdapter(Context context){
    	mContext=context;
    	inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() {
    	// The list is created with the field and is never reassigned, so an empty list is the only
    	// case that returns 0.
    	if(commentinfos!=null&&commentinfos.size()>0){
    		return commentinfos.size();
    	}
        return 0;
    }
    
    public void addData(ArrayList<AppCommentInfo> commentinfos){
        // A null batch is ignored; each call appends, so loading the same page twice duplicates
        // its comments.
        if(commentinfos != null){
       	 this.commentinfos.addAll(commentinfos);
        }
    }
    
    /**
     * 插入本人评论在第一位
     * @param mineComment
     */
    public void addMineData(AppCommentInfo mineComment){
    	commentinfos.add(0, mineComment);
    }

    @Override
    public Object getItem(int position) {
    	// Returns null on an empty list; getView is not reached then because getCount is 0.
    	if(commentinfos!=null&&commentinfos.size()>0){
    		return commentinfos.get(position);
    	}
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh=new ViewHolder();
            convertView=inflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_appcomments"), null);
            vh.comment_name=(TextView)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_comment_name"));
            vh.comment_date=(TextView)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_comment_date"));
            vh.comment_detail=(TextView)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_comment_detail"));
            vh.comment_app_star=(RatingBar)convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_comment_app_star"));
            
            
            
            convertView.setTag(vh);
        } else {
            vh=(ViewHolder)convertView.getTag();
        }
        AppCommentInfo comment=(AppCommentInfo)getItem(position);
        vh.comment_name.setText(comment.getLoginid());
        vh.comment_date.setText(comment.getCommenttime());
        vh.comment_detail.setText(comment.getCommentinfo());
        
        // The star text is parsed with 0 as the fallback value and applied as progress, so how
        // many stars it fills depends on the RatingBar's max and step set in the layout.
        int count=Utils.parseToInt(comment.getStarnumber(), 0);
        vh.comment_app_star.setProgress(count);
        return convertView;
    }
    private class ViewHolder {
    	RatingBar comment_app_star;
    	TextView comment_name,comment_date,comment_detail;
    }
}
