/*
 * Shows a list of FolderList entries, each row giving a folder name with an icon and text color
 * chosen by whether it is a department folder. The entries live in fList, which setData replaces,
 * clear empties and getData returns directly. None of these call notifyDataSetChanged, so the
 * caller must refresh the view after changing the data.
 */
package com.welmerex.exmobi.mam.ui.adapter.mcm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mcm.event.FolderList;

import java.util.ArrayList;

/**
 *
 * 用于展示新建文档文件夹列表的Adapter
 *
 */
public class FolderListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FolderList> fList = new ArrayList<FolderList>();

    public FolderListAdapter(Context c) {
        mContext = c;
    }

    /**
     * A null argument leaves the adapter empty instead of failing.
     */
    public void setData(ArrayList<FolderList> data) {
        this.fList.clear();
        if (data != null) {
            this.fList.addAll(data);
        }
    }

    /**
     * Returns the backing list itself, so edits by the caller change what the adapter shows.
     */
    public ArrayList<FolderList> getData() {
        return this.fList;
    }

    public void clear() {
        this.fList.clear();
    }

    @Override
    public int getCount() {
        return fList.size();
    }

    @Override
    public Object getItem(int position) {
        return fList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // On a pad the row is inflated against the parent without attaching it, so the layout's
        // own root width and height attributes apply. On a phone a null root is passed, and those
        // root layout attributes are dropped.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (!ActivityUtil.isPad(mContext)) {
                convertView = inflater.inflate(ResManager.getInstance().getResourcesIdentifier(
                    "R.layout.exmobi_mam_sdk_item_folderlist"), null);
            } else {
                convertView = inflater.inflate(ResManager.getInstance().getResourcesIdentifier(
                    "R.layout.exmobi_mam_sdk_item_folderlist"), parent, false);
            }

            vh = new ViewHolder();
            vh.mark_filename_txt = (TextView) convertView.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.exmobi_mam_sdk_filename_txt"));
            vh.mark_filetype_logo = (ImageView) convertView.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.exmobi_mam_sdk_filetype_logo"));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        FolderList folder = fList.get(position);
        // Department folders get their own icon and the highlighted footer color; every other
        // folder gets the plain folder icon and the normal font color. Both branches set both the
        // icon and the color, so a recycled row never keeps the previous row's look.
        if (folder.isDeptFolder()) {
            vh.mark_filetype_logo.setImageResource(ResManager.getInstance().getResourcesIdentifier(
                "R.drawable.exmobi_mam_sdk_doc_qywj"));
            vh.mark_filename_txt.setTextColor(mContext.getResources().getColor(ResManager.getInstance().getResourcesIdentifier(
                "R.color.exmobi_mam_sdk_footer_font_color_on")));
        } else {
            vh.mark_filename_txt.setTextColor(mContext.getResources().getColor(ResManager.getInstance().getResourcesIdentifier(
                "R.color.exmobi_mam_sdk_font_color_normal")));
            vh.mark_filetype_logo.setImageResource(ResManager.getInstance().getResourcesIdentifier(
                "R.drawable.exmobi_mam_sdk_info_file_folder"));
        }
        vh.mark_filename_txt.setText(folder.getFoldername());

        return convertView;
    }

    private class ViewHolder {
        TextView mark_filename_txt;
        ImageView mark_filetype_logo;
    }
}
