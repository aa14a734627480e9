/*
 * Lists downloaded documents taken straight from DocDownloadManager, with no copy of its own.
 * Every getCount, getItem and getView asks the manager again for the list of kind 1, so
 * notifyDataSetChanged alone is enough to show changes. Each row has an open area, a collapsible
 * menu with delete and property buttons, and an arrow that toggles that menu. Only one menu is
 * meant to stay open at a time: the adapter remembers the last row toggled and collapses it when
 * another row's arrow is used. Delete removes the file through DocBiz and its "mobark_doc_finish"
 * record before redrawing.
 */
package com.welmerex.exmobi.mam.ui.adapter.mcm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.manager.DocDownloadManager;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.mcm.DocDownloadedActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.DocPropertyActivity;
import com.welmerex.exmobi.mam.ui.widget.CustomInputDialog;
import com.welmerex.exmobi.mcm.DocBiz;
import com.welmerex.exmobi.mcm.DocDownloadItem;
import com.welmerex.exmobi.mcm.McmDbUtil;

import java.util.ArrayList;

public class DocDownloadedListAdapter extends BaseAdapter {
    private final static String TAG = DocDownloadedListAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * Shared manager instance that holds the download lists; the adapter reads from it and never
     * writes to it.
     */
    private DocDownloadManager docM;
    private DocDownloadedActivity mContext;
    /**
     * Row view whose arrow was clicked last, or null before any click; arrowRightImage uses it to
     * collapse that row's menu when a different row is toggled.
     */
    private View currentClickView;

    public DocDownloadedListAdapter(DocDownloadedActivity context) {
        super();
        mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        docM = DocDownloadManager.getInstance();
    }

    @Override
    public int getCount() {
        // Queried afresh on every call rather than cached, so the count always reflects the
        // manager's current kind-1 list and is 0 when that list is null.
        ArrayList<DocDownloadItem> downLoadInfos = docM.getDownLoadInfos(1);
        return downLoadInfos != null ? downLoadInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Same fresh lookup as getCount; a position outside the list throws from ArrayList.get.
        ArrayList<DocDownloadItem> downLoadInfos = docM.getDownLoadInfos(1);
        return downLoadInfos != null ? downLoadInfos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its looked-up child views in the tag, so findViewById runs only
        // when a row is first inflated.
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater
                    .inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_docdownloaded"), null);
            vh = new ViewHolder();
            vh.mark_file_checkbox = (ToggleButton) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_file_checkbox"));
            vh.mobark_item_fileleft = convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_item_fileleft"));
            vh.mark_downmenu_layout = convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_downmenu_layout"));
            vh.arrow_imgview = (ImageView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_arrow_imgview"));
            vh.mark_filename_txt = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filename_txt"));
            vh.mark_filetype_logo = (ImageView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filetype_logo"));
            vh.mobk_filecreatetime_txt = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filecreatetime_txt"));
            vh.mobark_f_downlayout = convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_downlayout"));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Unlike getItem, this lookup has no null guard; it relies on getCount having returned a
        // non-zero size, which happens only when the list exists.
        ArrayList<DocDownloadItem> downLoadInfos = docM.getDownLoadInfos(1);
        final DocDownloadItem file = downLoadInfos.get(position);
        // Binding runs before the listeners are attached because setView collapses the menu and
        // resets the arrow, so a recycled row never shows a previous item's open menu.
        setView(vh, file);
        // The row view is passed in so the arrow handler can compare it with currentClickView and
        // store it.
        initArrowListener(vh.mark_downmenu_layout, vh.mobark_f_downlayout,
                vh.arrow_imgview, convertView);
        initListener(vh, file);
        initFileMenuBarListener(convertView, file);
        return convertView;
    }

    /**
     * A View holds a single click listener, so rebinding a recycled row replaces the previous
     * item's open action with this one.
     */
    private void initListener(ViewHolder vh, final DocDownloadItem file) {

        vh.mobark_item_fileleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening is handed entirely to DocBiz along with the item and the activity.
                DocBiz.doOpenFile( file,mContext);
            }

        });
    }

    /**
     * The delete and property buttons are found on the row on each bind instead of through the
     * holder, and their listeners capture this row's document.
     */
    private void initFileMenuBarListener(View view, final DocDownloadItem doc) {

        View mobark_f_del_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_del_btn"));
        mobark_f_del_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CustomInputDialog.Builder customBuilder = new CustomInputDialog.Builder( mContext);

                customBuilder
                        .setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_delete")))
                        .setDesc(
                                ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_complete_del_confirm"))
                                        + doc.getDocumentname() + "?")
                        .setNegativeButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_ok")),
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Order: DocBiz deletes the document file first, then the
                                        // record with type "1" and this documentid is removed from
                                        // the table, then the list redraws by querying the manager
                                        // again and the activity refreshes.
                                        DocBiz.deleteDocFile(  mContext,doc);
                                        McmDbUtil mmd = McmDbUtil.getInstance(mContext);
                                        mmd.deleteItem("mobark_doc_finish"," type=? and documentid=? "
                                                , new String[]{"1",doc.getDocumentid()});
                                        notifyDataSetChanged();
                                        mContext.refreshData();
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

        View mobark_f_pro_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_pro_btn"));
        mobark_f_pro_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The document object itself is passed as the "doc" extra, so the item type must
                // be storable in an Intent extra.
                Intent intent = new Intent(mContext,
                        DocPropertyActivity.class);
                intent.putExtra("doc", doc);
                mContext.startActivity(intent);
            }

        });
    }

    /**
     * Resets every view the row shows, because a recycled row still carries the previous item's
     * text, colour and menu state.
     */
    private void setView(ViewHolder vh, DocDownloadItem file) {
        String ftype = file.getType();
        String iconPath = Utils.getEMPIcoName(ftype);
        Drawable d = FileUtils.getDrawable(iconPath, mContext);
        vh.mark_filetype_logo.setImageDrawable(d);
        // The shown name joins the document name and its type with a dot, so a name "report" with
        // type "pdf" displays as "report.pdf"; the same type string also picks the icon.
        String name = file.getDocumentname() + "." + file.getType();
        vh.mark_filename_txt.setText(name);
        vh.mark_filename_txt.setTextColor(mContext.getResources().getColor(
                ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_font_color_normal")));

        vh.mobk_filecreatetime_txt.setVisibility(View.VISIBLE);
        vh.mobk_filecreatetime_txt.setText(file.getFolderName());
        // Each bind starts collapsed, with the down arrow and the menu set to GONE.
        vh.arrow_imgview.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_down"));
        vh.mobark_f_downlayout.setVisibility(View.GONE);

    }

    /**
     * Toggles the menu on every click; the arrow shows up when the menu is open and down when it
     * is closed.
     */
    private void initArrowListener(View mark_downmenu_layout,
                                   final View mobark_downlayout, final ImageView arrow_imgview,
                                   final View view) {
        mark_downmenu_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobark_downlayout.getVisibility() == View.VISIBLE) {
                    arrow_imgview
                            .setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_down"));
                    mobark_downlayout.setVisibility(View.GONE);
                } else {
                    arrow_imgview.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_up"));
                    mobark_downlayout.setVisibility(View.VISIBLE);
                }
                // A second click on the same row only toggles it; a click on a different row also
                // collapses the previously stored row, so only one menu remains open.
                if (currentClickView != null
                        && !currentClickView.equals(view)) {
                    arrowRightImage(currentClickView);
                }
                currentClickView = view;
            }
        });
    }

    /**
     * Finds the arrow and menu again by id inside the given row, turns the arrow down and hides
     * the menu; a null row is ignored.
     */
    private void arrowRightImage(View currentView) {
        if (currentView != null) {
            ImageView arrow_imgview_current = (ImageView) currentView
                    .findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_arrow_imgview"));
            arrow_imgview_current
                    .setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_down"));
            currentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_downlayout")).setVisibility(
                    View.GONE);
        }
    }

    /**
     * Caches the child views of one inflated row and is stored as that row's tag.
     */
    private class ViewHolder {
        ToggleButton mark_file_checkbox;
        View mobark_item_fileleft;
        View mark_downmenu_layout;
        ImageView arrow_imgview;
        TextView mark_filename_txt;
        ImageView mark_filetype_logo;
        TextView mobk_filecreatetime_txt;
        View mobark_f_downlayout;
    }

}
