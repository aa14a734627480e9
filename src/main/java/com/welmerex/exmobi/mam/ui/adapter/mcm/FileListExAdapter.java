/*
 * Backs a file-picker list: each row shows one File from data, with directories drawn as a folder
 * icon plus arrow and plain files drawn with an icon chosen by extension plus a toggle. Toggling a
 * file adds it to or removes it from selectData. getSelectData exposes that live list. The
 * selection is not cleared by addData, so it survives row recycling and repopulation.
 */
package com.welmerex.exmobi.mam.ui.adapter.mcm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mcm.FileHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 附件列表Adapter
 *
 */
public class FileListExAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Rows in display order, replaced wholesale by addData.
     */
    private ArrayList<File> data = new ArrayList<File>();
    /**
     * Files the user has toggled on. It holds no duplicates because addToSelectData checks
     * contains first, and membership uses File.equals, which compares paths.
     */
    private ArrayList<File> selectData = new ArrayList<File>();

    /**
     * Returns the list itself, not a copy, so the caller sees later toggles, and any change it
     * makes alters which rows show as checked.
     */
    public ArrayList<File> getSelectData() {
        return selectData;
    }

    public FileListExAdapter(Context c) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the rows but keeps the current selection. It does not call notifyDataSetChanged, so
     * the view refreshes only when the caller notifies it. A null argument makes addAll throw.
     */
    public void addData(ArrayList<File> datas) {
        data.clear();
        data.addAll(datas);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public File getItem(int position) {
        return data.get(position) != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        final File file;

        // A row is inflated only when no recycled view is offered. Its child views are looked up
        // once and cached in a ViewHolder stored as the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(ResManager.getInstance().getResourcesIdentifier(
                "R.layout.exmobi_mam_sdk_item_imfile"), null);
            vh = new ViewHolder();
            vh.ivFileChecked = (ToggleButton) convertView.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.exmobi_mam_sdk_iv_mobark_file_folder_list_item_checked"));
            vh.ivFilePreview = (ImageView) convertView.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.exmobi_mam_sdk_iv_mobark_file_folder_list_item_file"));
            vh.tvFileName = (TextView) convertView.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.exmobi_mam_sdk_tv_mobark_file_folder_list_item_file"));
            vh.iv_mobark_file_list_item_arrow = convertView.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.exmobi_mam_sdk_iv_mobark_file_list_item_arrow"));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        file = data.get(position);

        if (file != null) {
            // Directories are not selectable: the toggle is hidden and the navigation arrow shown
            // instead.
            if (file.isDirectory()) {
                vh.ivFileChecked.setVisibility(View.GONE);
                vh.iv_mobark_file_list_item_arrow.setVisibility(View.VISIBLE);
                vh.ivFilePreview.setImageResource(ResManager.getInstance().getResourcesIdentifier(
                    "R.drawable.exmobi_mam_sdk_info_file_folder"));
                vh.tvFileName.setText(file.getName());
            } else {
                vh.ivFileChecked.setVisibility(View.VISIBLE);
                vh.iv_mobark_file_list_item_arrow.setVisibility(View.GONE);
                // Detach the previous listener before restoring the checked state. Otherwise
                // setChecked on a recycled row would fire the listener bound to the file it showed
                // before, adding or removing that file.
                vh.ivFileChecked.setOnCheckedChangeListener(null);
                vh.ivFileChecked.setChecked(selectData.contains(file));
                vh.ivFileChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            addToSelectData(file);
                        } else {
                            removeFromSelectData(file);
                        }
                    }
                });
                String fileName = file.getName();
                vh.tvFileName.setText(fileName);
                // The text after the last dot picks the icon, so "report.pdf" gives "pdf". A name
                // with no dot gives lastIndexOf -1, so the whole name is passed.
                vh.ivFilePreview.setImageResource(FileHelper.getImageBySuffix(fileName.substring(
                    fileName.lastIndexOf(".") + 1, fileName.length())));
            }
        }

        return convertView;
    }

    /**
     * Guards against duplicates so a file appears in the selection at most once.
     */
    private void addToSelectData(File f) {
        if (!selectData.contains(f)) {
            selectData.add(f);
        }
    }

    private void removeFromSelectData(File f) {
        if (selectData.contains(f)) {
            selectData.remove(f);
        }
    }

    private class ViewHolder {
        ToggleButton ivFileChecked;
        ImageView ivFilePreview;
        TextView tvFileName;
        View iv_mobark_file_list_item_arrow;
    }
}
