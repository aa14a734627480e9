/*
 * Shows a list of finished documents, each row with a type icon, a name, a folder and a delete
 * control. The owning activity pushes rows in through setData, which copies them into the
 * adapter's own list and redraws. A delete asks for confirmation in a dialog, removes the matching
 * row from the "mobark_doc_finish" table, then calls back into the activity so it can reload its
 * data. Layout, view ids and strings are looked up by name through ResManager.
 */
package com.welmerex.exmobi.mam.ui.adapter.mcm;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.mcm.FileTransActivity;
import com.welmerex.exmobi.mam.ui.widget.CustomInputDialog;
import com.welmerex.exmobi.mcm.DocFinishItem;
import com.welmerex.exmobi.mcm.McmDbUtil;

import java.util.ArrayList;

public class CompleteAdapter extends BaseAdapter {
    private final static String TAG = CompleteAdapter.class.getSimpleName();
    private LayoutInflater inflater;;
    private long lastTime = 0L;
    /**
     * Backing rows for the list, owned by the adapter; setData refills it in place rather than
     * keeping the caller's list.
     */
    ArrayList<DocFinishItem> list = new ArrayList<DocFinishItem>();
    private FileTransActivity mContext;

    /**
     * The context must be the file-transfer activity, because the delete path later calls its
     * setCompleteData and refreshData.
     */
    public CompleteAdapter(FileTransActivity context)

    {
        super();
        mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears first and then copies every element, so later changes to the caller's list do not
     * reach the adapter until setData is called again; the argument must not be null.
     */
    public void setData(ArrayList<DocFinishItem> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The null guard returns 0 for a missing list, so the view draws no rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public DocFinishItem getItem(int position) {
        // An out-of-range position is not checked and throws from ArrayList.get.
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across a setData that reorders
        // rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no bound values or
        // listeners carry over between rows.
        View view = inflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_doccomplete"), null);
        ImageView mobark_doc_logo = (ImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_doc_logo"));
        TextView mobark_doc_name = (TextView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_doc_name"));
        TextView mobark_doc_path = (TextView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_doc_path"));
        View mobark_docdel_btnlayout = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_docdel_btnlayout"));
        View mobark_doccomplete_list_item = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_doccomplete_list_item"));

        final DocFinishItem file = getItem(position);
        String ftype = file.getfType();
        // The file type picks an icon name, which FileUtils then resolves to a Drawable using the
        // activity.
        String iconPath = Utils.getEMPIcoName(ftype);
        Drawable d = FileUtils.getDrawable(iconPath, mContext);
        mobark_doc_logo.setImageDrawable(d);
        mobark_doc_name.setText(file.getDocumentname());
        mobark_doc_path.setText(file.getFolderName());

        // The listener captures this row's item through the final local, so each row's delete acts
        // on its own document.
        mobark_docdel_btnlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomInputDialog.Builder customBuilder = new CustomInputDialog.Builder(
                        mContext);

                // The dialog text is the confirm string followed directly by the document name and
                // a question mark.
                customBuilder
                        .setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_delete")))
                        .setDesc(
                                ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_complete_del_confirm"))
                                        + file.getDocumentname() + "?")
                        .setNegativeButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_ok")),
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        McmDbUtil mmd = McmDbUtil.getInstance(mContext);
                                        // Deletes only rows whose type is "1" and whose documentid
                                        // matches this item; the adapter's in-memory list is not
                                        // changed here.
                                        mmd.deleteItem("mobark_doc_finish", " type=? and documentid=? "
                                                , new String[]{"1", file.getDocumentid()});
                                        // This redraws from the adapter's current list, so the
                                        // deleted row stays visible until the activity hands new
                                        // data back through setData.
                                        notifyDataSetChanged();
                                        // activity中刷新全部的数据
                                        if (mContext instanceof FileTransActivity) {
                                            mContext.setCompleteData();
                                            mContext.refreshData();
                                        }
                                        // Dismissed after the delete and refresh have run, so the
                                        // dialog stays open while they execute.
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")),
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            }
        });
        return view;
    }

}
