/*
 * Binds a mixed list of folder and document records to rows of a list and wires each row's taps,
 * long presses, selection checkbox and drop-down action menu back to the hosting Activity. getView
 * reuses rows through a ViewHolder, picks setFolderView or setFileView by the record's runtime
 * type, then attaches fresh listeners that capture the record and its position. Shared state (the
 * selection-mode flag, the search keyword, the list type and the row whose menu was last opened)
 * decides how every row is drawn. Most actions take effect only when the host is an
 * EnterpriseDocActivity; on a pad many dialogs and screens are not opened.
 */
package com.welmerex.exmobi.mam.ui.adapter.mcm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.mcm.DocPropertyActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.EnterpriseDocActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.McmFxActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.McmShareActivity;
import com.welmerex.exmobi.mam.ui.widget.CustomInputDialog;
import com.welmerex.exmobi.mcm.DocBiz;
import com.welmerex.exmobi.mcm.event.DocumentsOperatorEvent;
import com.welmerex.exmobi.mcm.event.FolderList;
import com.welmerex.exmobi.mcm.ui.ActionSheet;
import com.welmerex.exmobi.mcm.ui.ActionSheet2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Rows come in two kinds, FolderList and DocumentList, told apart with instanceof; an element of
 * any other type is laid out but gets no data or listeners. Changes made through the mutators
 * below do not redraw the list unless the method itself calls notifyDataSetChanged.
 */
public class EnterpriseFileAdapter extends BaseAdapter{
    /**
     * Backing list for the rows, in display order; positions passed to the mutators and listeners
     * index into it directly.
     */
    private ArrayList<Object> fCategoryList = new ArrayList<Object>();
    /**
     * Held as an Activity rather than a plain Context because startShareAct needs
     * startActivityForResult; it is also cast to EnterpriseDocActivity for nearly every action.
     */
    private Activity mContext;
    
    /**
     * When non-null, file names that contain this text, ignoring case, are drawn with the first
     * match colored; null turns highlighting off.
     */
    private String keyWords;
    /**
     * Compared with the SHARE list type in updateShare and passed along to DocBiz.goFolderActivity
     * for copy and move.
     */
    private String typeValue;
    
    /**
     * Takes effect only on rows bound after the call, so notifyDataSetChanged must follow for
     * visible rows to change.
     */
    public void setKeyWords(String keyWords){
        this.keyWords = keyWords;
    }
    
    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }
    
    //for modify item rename or delete data change
    public void updateName(int position, String name) {
        // Throws IndexOutOfBoundsException for a position outside the list; a null element or one
        // of another type is left untouched, and the list is not redrawn here.
        Object object = fCategoryList.get(position);
        if(object!=null) {
             if(object instanceof FolderList) {
                 FolderList f = (FolderList) object;
                 f.setFoldername(name);
             } else if(object instanceof DocumentList) {
                 DocumentList d = (DocumentList) object;
                 d.setDocumentname(name);
             }
        }
    }
    
    public void updateShare(int position, boolean result) {
        // In a list of shared items, an item that is no longer shared is removed from the list; in
        // any other list the item stays and only its share flag changes. typeValue must be set
        // before this is called.
        if(typeValue.equals(DocumentList.FILE_TYPE.SHARE.getValue())) {
            if(!result) {
                try {
                    // An out-of-range position raises an exception here, which is caught and
                    // printed, so the list is left as it was.
                    fCategoryList.remove(position);
                    EnterpriseFileAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Outside the share list the position is read without a guard, so a bad position
            // throws to the caller.
            Object object = fCategoryList.get(position);
            if(object!=null) {
                if(object instanceof FolderList) {
                    FolderList f = (FolderList) object;
                    if(result) {
                        f.setShareYes();
                    } else {
                         f.setShareNo();
                    }
                } else if(object instanceof DocumentList) {
                    DocumentList d = (DocumentList) object;
                    if(result) {
                        d.setShareYes();
                    } else {
                        d.setShareNo();
                    }
                }
                // Redraw so setFolderView or setFileView shows or hides the share icon to match
                // the new flag.
                EnterpriseFileAdapter.this.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Root view of the row whose drop-down menu was last toggled; it is shared by all rows so that
     * opening one menu can collapse the one opened before. Because rows are recycled, it may by
     * now be showing another record.
     */
    private View currentClickView;
    /**
     * Selection mode: true shows checkboxes instead of the drop-down arrow and makes a tap toggle
     * the checkbox instead of opening the item.
     */
    private boolean isShowCheckbox = false;
    /**
     * Does not redraw; call notifyDataSetChanged so rows switch between checkbox and arrow.
     */
    public void setShowCheckbox(boolean show) {
        isShowCheckbox = show;
    }
    public boolean isShowCheckbox(){
        return isShowCheckbox;
    }
    
    /**
     * Does not call notifyDataSetChanged; the caller must, or the list view will still count the
     * removed row.
     */
    public void removeDataAt(int index){
        if(fCategoryList!= null)
            fCategoryList.remove(index);
    }
    
    /**
     * Replaces the contents with the elements of data, keeping the same backing list object; data
     * must not be null.
     */
    public void setData(ArrayList<?> data){
        fCategoryList.clear();
        fCategoryList.addAll(data);
    }
    
    /**
     * Returns the live backing list, not a copy, so changes through it alter the rows directly.
     */
    public ArrayList<Object> getData(){
        return fCategoryList;
    }
    
    public void clear(){
        fCategoryList.clear();
    }
    
    /**
     * Resolves the img tags built in setFileView and setFileName, whose src is a drawable resource
     * id written as decimal text.
     */
    Html.ImageGetter imageGetter = null;

    public EnterpriseFileAdapter(Activity context){
        this.mContext = context;
        
        
        // Html.fromHtml asks this getter for each img tag; the returned drawable is placed inline
        // in the name text.
        imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String resId) {
                // Throws NumberFormatException for a non-numeric src, so only numeric ids may be
                // placed in img tags given this getter.
                int i = Integer.parseInt(resId); 
                Drawable drawable = mContext.getResources()
                        .getDrawable(i);
                
                // Bounds must be set before the drawable is drawn inline; here they are its own
                // intrinsic size, so the icon draws at its natural dimensions.
                drawable.setBounds(0, 0, 
                        drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        };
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
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are removed or inserted.
        return position;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row, plus the
     * original right margin of the left area.
     */
    private class ViewHolder{
        ToggleButton   mark_file_checkbox;
        View mobark_item_fileleft;
        View mark_downmenu_layout;
        ImageView arrow_imgview;
        TextView mark_filename_txt;
        TextView mark_fdownloaded_flag_txt;
        ImageView mark_filetype_logo;
        View mark_fileshare_logo;
        TextView mobk_filecreatetime_txt;
        TextView mobk_filesize_txt;
        View mobark_f_downlayout;
        View mobark_d_downlayout;        
        /**
         * Right margin of the left area read from the layout at inflate time; hideDownMenu sets
         * the margin to zero and showRightMenuLayout restores it from this value, so it must be
         * captured before either runs.
         */
        int fileleftRightMargin;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // A null convertView means a new row must be inflated and its views looked up; otherwise
        // the cached ViewHolder from the recycled row is reused.
        if(convertView == null){
            LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Both branches inflate the same layout resource, and it is inflated with no parent,
            // so the root's own layout params are dropped by the inflater.
            if(!ActivityUtil.isPad(mContext))
                convertView = inflate.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_enterprisefile"), null);
            else
                convertView = inflate.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_enterprisefile"), null);
            vh = new ViewHolder();
            //Checkbox
            vh.mark_file_checkbox = (ToggleButton) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_file_checkbox"));
            //Item View
            vh.mobark_item_fileleft = convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_item_fileleft"));
            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams)vh.mobark_item_fileleft.getLayoutParams();
            // A missing or non-RelativeLayout params object would fail at the cast above; a null
            // one leaves the saved margin at 0.
            vh.fileleftRightMargin = leftParams != null ? leftParams.rightMargin : 0;
            //Arrow
            vh.mark_downmenu_layout = convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_downmenu_layout"));
            vh.arrow_imgview = (ImageView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_arrow_imgview"));
            
            //文件名称
            vh.mark_filename_txt = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filename_txt"));
            vh.mark_fdownloaded_flag_txt = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_fdownloaded_flag_txt"));
            
            // 文件图标
            vh.mark_filetype_logo = (ImageView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filetype_logo"));
            vh.mark_fileshare_logo = convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_fileshare_logo"));
            //文件日期
            vh.mobk_filecreatetime_txt = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filecreatetime_txt"));
            //文件大小
            vh.mobk_filesize_txt = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filesize_txt"));
            //f_downlayout menu
            vh.mobark_f_downlayout = convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_downlayout"));
            //d_downlayout menu
            vh.mobark_d_downlayout = convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_d_downlayout"));

            // The holder is stored as the row's tag so the else branch can fetch it when the row
            // is recycled.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }
        
        // Every listener below is set again on each bind because recycled rows would otherwise
        // keep closures over an earlier record and position.
        final Object obj = fCategoryList.get(position);
        if(obj instanceof DocumentList){  
            final DocumentList file = (DocumentList) obj;
            // 设置文件图标，文件名，大小，创建时间，共享或者未共享图标；
            setFileView(vh,file);
            // A long press on a document enters selection mode only when the host's bottom bar
            // flag is set; for a folder the flag is not checked.
            vh.mobark_item_fileleft.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    if(mContext instanceof EnterpriseDocActivity) {
                        EnterpriseDocActivity act = (EnterpriseDocActivity)mContext;
                        if(act.isShowBottomBar) {
                            isShowCheckbox = true;                            
                            act.showCancelBtn();
                            
                            // Collapse any drop-down menu left open, since selection mode hides
                            // the arrow and the open menu would otherwise stay visible.
                            if (currentClickView != null) {
                                // 值得注意的是 当我点击第2个时
                                // 第一个应该会恢复到起始位置。
                                arrowRightImage(currentClickView);
                            }
                            act.showBottomBar(View.VISIBLE);
                            // Redraw every row so showRightMenuLayout swaps arrows for checkboxes.
                            EnterpriseFileAdapter.this.notifyDataSetChanged();
                        }
                    }
                    return true;
                }
            });
            // Outside selection mode a tap opens the local copy if one was downloaded, otherwise
            // asks the host to fetch it for preview when previewing is allowed, otherwise shows a
            // toast.
            vh.mobark_item_fileleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isShowCheckbox == false) {
                        // A downloaded copy is opened even when preview permission is off, since
                        // this check comes first and returns.
                        if(DocBiz.isDownloadDocExist(file.getDocumentid(),mContext)){
                            DocBiz.doOpenDocument(file.getDocumentid(),mContext);
                            return;
                        }
                        if(file.isPreviewPermit()){
                            if(mContext instanceof EnterpriseDocActivity){
                                EnterpriseDocActivity act = (EnterpriseDocActivity)mContext;
                                // The last argument is false here; the download button in
                                // initFileMenuBarListener passes true for the same call.
                                act.doUrlOp(file,file.getDocumentid(),false);
                            }
                        } else {
                            Toast.makeText(mContext, ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_cannot_preview")), Toast.LENGTH_SHORT).show();
                        }
                    } else{
                        // In selection mode a tap toggles the checkbox, which fires its change
                        // listener and so reports the selection to the host.
                        vh.mark_file_checkbox.performClick();
                    }
                }
            });
            
            // Documents toggle the d_downlayout menu; the folder branch passes f_downlayout
            // instead.
            initArrowListener(vh.mark_downmenu_layout,vh.mobark_d_downlayout, vh.arrow_imgview, convertView);
            initFileMenuBarListener(vh.mobark_d_downlayout,file, position);
            
        } else if(obj instanceof FolderList){
            final FolderList folder = (FolderList) obj;
            setFolderView(vh,folder);
            vh.mobark_item_fileleft.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    // Unlike the document branch, selection mode starts here even if the host is
                    // not an EnterpriseDocActivity.
                    isShowCheckbox = true;
                    if(mContext instanceof EnterpriseDocActivity) {
                        EnterpriseDocActivity act = (EnterpriseDocActivity)mContext;
                        act.showCancelBtn();
                        
                        if (currentClickView != null) {
                            // 值得注意的是 当我点击第2个时
                            // 第一个应该会恢复到起始位置。
                            arrowRightImage(currentClickView);
                        }
                        act.showBottomBar(View.VISIBLE);
                    }
                    EnterpriseFileAdapter.this.notifyDataSetChanged();
                    return true;
                }
            });
            
            // Outside selection mode a tap asks the host to open the folder; inside it the tap
            // toggles the checkbox.
            vh.mobark_item_fileleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isShowCheckbox == false) {
                        if(mContext instanceof EnterpriseDocActivity){
                            EnterpriseDocActivity act = (EnterpriseDocActivity)mContext;
                            act.doFolderClick(folder);
                        }
                    }
                    else {
                        vh.mark_file_checkbox.performClick();
                    }
                }
            });
            
            // Folders toggle the f_downlayout menu and wire its buttons; the document menu stays
            // collapsed from setFolderView.
            initArrowListener(vh.mark_downmenu_layout, vh.mobark_f_downlayout,vh.arrow_imgview, convertView);
            initFolderMenuBarListener(vh.mobark_f_downlayout,folder, position);
        }
        
        // A recycled row may still be checked from an earlier record; outside selection mode it is
        // cleared before the new listener is attached.
        if(!isShowCheckbox){
            vh.mark_file_checkbox.setChecked(false);
        }
        
        // Each check change, whether from a tap, performClick or checkSelected, tells the host to
        // add or remove obj from its selection.
        vh.mark_file_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mContext instanceof EnterpriseDocActivity) {
                    EnterpriseDocActivity act = (EnterpriseDocActivity)mContext;
                    act.doSelectListener(obj, buttonView.isChecked());
                }
            }
        });
        // Runs after the new listener is attached, so any state change it makes is reported for
        // this row's record.
        checkSelected(obj, vh.mark_file_checkbox);
        return convertView;
    }
    /**
     * 当前Item是否被选中
     */
    private void checkSelected(Object obj, ToggleButton mark_file_checkbox) {
        // Nothing to sync outside selection mode, and the row's check state is left as is on a
        // pad.
        if(!isShowCheckbox) return;
        if(ActivityUtil.isPad(mContext))return;
        if(mContext instanceof EnterpriseDocActivity){
            EnterpriseDocActivity docA = (EnterpriseDocActivity)mContext;
            ArrayList<Object> selectedDatas = docA.getSelectedDatas();
            // Membership uses the host list's contains, so it relies on the records' equals.
            if(selectedDatas.contains(obj)){
                // setChecked is called only when the state differs, which keeps the change
                // listener from firing when nothing changes.
                if(!mark_file_checkbox.isChecked())
                    mark_file_checkbox.setChecked(true);
                
            }else{
                if(mark_file_checkbox.isChecked())
                    mark_file_checkbox.setChecked(false);
            }
        }
    }
    
    private void setFolderView(ViewHolder vh,FolderList folder) {
        vh.mobk_filesize_txt.setVisibility(View.GONE);
        // The share icon shows only when the folder is shared and is either in a share folder or
        // allows sharing; in all other cases it is hidden.
        if(!folder.isShareFolder()&&!folder.isSharePermit()){
            vh.mark_fileshare_logo.setVisibility(View.GONE);
        }else if(folder.isShare()){
            vh.mark_fileshare_logo.setVisibility(View.VISIBLE);
        }else{
            vh.mark_fileshare_logo.setVisibility(View.GONE);
        }
        
        // Department folders get their own icon and highlight color, no date, and never the
        // drop-down arrow, because hideDownMenu runs after showRightMenuLayout.
        if(folder.isDeptFolder()){
            vh.mobk_filecreatetime_txt.setVisibility(View.GONE);
            vh.mark_filetype_logo.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_qywj"));
            vh.mark_filename_txt.setTextColor(mContext.getResources().getColor(ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_footer_font_color_on")));
            showRightMenuLayout(vh);
            hideDownMenu(vh);
        } else {
            // Color and icon are set again in this branch because a recycled row may have shown a
            // department folder.
            vh.mark_filename_txt.setTextColor(mContext.getResources().getColor(ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_font_color_normal")));
            vh.mark_filetype_logo.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_info_file_folder"));
            vh.mobk_filecreatetime_txt.setVisibility(View.VISIBLE);
            // The date is shown only when non-empty, so the visible set just above is overridden
            // for an empty or missing date.
            final String createtime = folder.getCreatetime();
            if(StringUtils.isNotEmpty(createtime)){
                vh.mobk_filecreatetime_txt.setVisibility(View.VISIBLE);
                vh.mobk_filecreatetime_txt.setText(createtime);
            }else{
                vh.mobk_filecreatetime_txt.setVisibility(View.GONE);
            }
            // Only folders that pass isManageFolder keep the drop-down arrow; the other branch
            // hides it after showRightMenuLayout has shown it.
            if(folder.isManageFolder()) {
                showRightMenuLayout(vh);
            }else {
                showRightMenuLayout(vh);
                hideDownMenu(vh);
            }
        }
        vh.mark_filename_txt.setText(folder.getFoldername());
        vh.mark_fdownloaded_flag_txt.setVisibility(View.GONE);
        
        // Reset the arrow and collapse both menus, since a recycled row may have been expanded for
        // another record.
        vh.arrow_imgview.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_down"));
        vh.mobark_f_downlayout.setVisibility(View.GONE);
        vh.mobark_d_downlayout.setVisibility(View.GONE);
    }
    
    private void showRightMenuLayout(ViewHolder vh) {
        // In selection mode the checkbox replaces the arrow area, and hideDownMenu lets the left
        // area extend to the right edge.
        if(isShowCheckbox) {
            vh.mark_file_checkbox.setVisibility(View.VISIBLE);
            hideDownMenu(vh);
        } else {
            // Restores the inflate-time right margin, undoing an earlier hideDownMenu on this
            // recycled row.
            vh.mark_file_checkbox.setVisibility(View.GONE);
            vh.mark_downmenu_layout.setVisibility(View.VISIBLE);
            // Params are modified in place and set back so the layout is requested again.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)vh.mobark_item_fileleft.getLayoutParams();
            if(layoutParams != null){
                layoutParams.rightMargin = vh.fileleftRightMargin;
                vh.mobark_item_fileleft.setLayoutParams(layoutParams);
            }
        }
    }
    private void hideDownMenu(ViewHolder vh) {
        // With the arrow area gone, a zero right margin lets the left area take its width.
        vh.mark_downmenu_layout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)vh.mobark_item_fileleft.getLayoutParams();
        if(layoutParams != null){
            layoutParams.rightMargin = 0;
            vh.mobark_item_fileleft.setLayoutParams(layoutParams);
        }
    }
    
    private void setFileView(ViewHolder vh,DocumentList file) {
        // Same share icon rule as for folders.
        if(!file.isShareFolder()&&!file.isSharePermit()){
            vh.mark_fileshare_logo.setVisibility(View.GONE);
        }else if(file.isShare()){
            vh.mark_fileshare_logo.setVisibility(View.VISIBLE);
        }else{
            vh.mark_fileshare_logo.setVisibility(View.GONE);
        }
        final String ftype = file.getType();
        
        // The type string is mapped to an icon name, which FileUtils loads as a drawable for the
        // type logo.
        String iconPath = Utils.getEMPIcoName(ftype);
        Drawable d = FileUtils.getDrawable(iconPath,mContext);
        vh.mark_filetype_logo.setImageDrawable(d);
        
        //设置文件的名称
        String name;
        // A non-empty type is appended as an extension, e.g. name "report" with type "pdf" gives
        // "report.pdf"; an empty type leaves the name as is.
        if(StringUtils.isNotEmpty(file.getType()))
            name = file.getDocumentname()+"."+file.getType();
        else
            name = file.getDocumentname();
        
        if(name!=null){
                if(keyWords!=null){
                    //文件搜索时，对结果进行染色处理
                    String input_lowerCase = keyWords.toLowerCase();
                    // Matching ignores case by lower-casing both strings, but the substrings are
                    // cut from the original name, so its case is kept in the display.
                    String name_lowerCase = name.toLowerCase();
                    // Only the first match is colored: for "Report.pdf" and keyword "port", the
                    // index is 2 and the length 4, giving "Re", colored "port", then ".pdf". An
                    // empty keyword matches at index 0 with length 0, so nothing is colored.
                    if(name_lowerCase.contains(input_lowerCase)){
                        
                        
                        //对于名称中的关键字进行染色
                        int index = name_lowerCase.indexOf(input_lowerCase);
                        // The cut length comes from the keyword as typed, and indexOf was taken on
                        // the lower-cased name.
                        int len = keyWords.length();
                        
                        // Downloaded documents also get the download flag image after the name,
                        // drawn through imageGetter with the resource id as src.
                        if(DocBiz.isDownloadDocExist(file.getDocumentid(),mContext)){
                            
                            // Each plain piece is HTML-encoded before the tags are added, so
                            // characters such as & or < in a name show literally instead of being
                            // read as markup.
                            Spanned highlighted = Html.fromHtml(TextUtils.htmlEncode(name.substring(0,index))+"<font color=#36a8ff>"+TextUtils.htmlEncode(name.substring(index, index+len))+"</font>" + 
                                    TextUtils.htmlEncode(name.substring(index+len, name.length()))+" <img src='"+
                                    ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_file_downloadflag")+"'/>",
                                            imageGetter, null);
                            
                            vh.mark_filename_txt.setText(highlighted);
                        }else{
                        
                            // The same highlighted markup, without the download flag image.
                            String highlighted = TextUtils.htmlEncode(name.substring(0,index))+"<font color=#36a8ff>"+TextUtils.htmlEncode(name.substring(index, index+len))+"</font>" + 
                                            TextUtils.htmlEncode(name.substring(index+len, name.length()));
                            
                            vh.mark_filename_txt.setText(Html.fromHtml(highlighted));
                        }
                        
                    }else{
                        
                        // Without a match the name is shown as in the keyword-free case.
                        setFileName(vh, file, name);
                        
                    }
                }else{
                    
                    setFileName(vh, file, name);
                    
                }
            
        }
        // The size row is hidden when the size text is empty.
        final String fileSize = file.getNetSize();
        if(StringUtils.isEmpty(fileSize)){
            vh.mobk_filesize_txt.setVisibility(View.GONE);
        }else{
            vh.mobk_filesize_txt.setText(fileSize);
            vh.mobk_filesize_txt.setVisibility(View.VISIBLE);
        }
        vh.mark_filename_txt.setTextColor(mContext.getResources().getColor(ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_font_color_normal")));
        /**
         * 创建时间
         */
        vh.mobk_filecreatetime_txt.setVisibility(View.VISIBLE);
        // The date line is always shown for documents, even when the text is empty.
        vh.mobk_filecreatetime_txt.setText(file.getCreatetime());
        
        // Reset the arrow and collapse both menus for the recycled row, as in setFolderView.
        vh.arrow_imgview.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_down"));
        vh.mobark_f_downlayout.setVisibility(View.GONE);
        vh.mobark_d_downlayout.setVisibility(View.GONE);
        
        // Documents always get the arrow or the checkbox; unlike folders there is no
        // permission-based hiding of the arrow here.
        showRightMenuLayout(vh);
    }
    
    private void setFileName(ViewHolder vh,DocumentList file,String name) {
        // Downloaded documents show the encoded name followed by the download flag image, resolved
        // through imageGetter.
        if(DocBiz.isDownloadDocExist(file.getDocumentid(),mContext)){
            vh.mark_filename_txt.setText(Html.fromHtml(TextUtils.htmlEncode(name)+" <img src='"+
                    ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_file_downloadflag")+"'/>",
                            imageGetter, null));
        } else {
            // Set as plain text, so no HTML encoding is needed here.
            vh.mark_filename_txt.setText(name);
        }
    }
    private void initFolderMenuBarListener(View view,final FolderList folder,final int position){
        //重命名,复制,移动,删除,共享,更多
        View mobark_f_rename_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_rename_btn"));
        View mobark_f_copy_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_copy_btn"));
        View mobark_f_move_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_move_btn"));
        View mobark_f_del_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_del_btn"));
        View mobark_f_share_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_share_btn"));
        View mobark_f_more_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_more_btn"));

        // A folder that is both a share folder and managed offers only the share button; all edit
        // buttons are hidden.
        if(folder.isShareFolder()&&folder.isManageFolder()){
            mobark_f_rename_btn.setVisibility(View.GONE);
            mobark_f_copy_btn.setVisibility(View.GONE);
            mobark_f_move_btn.setVisibility(View.GONE);
            mobark_f_del_btn.setVisibility(View.GONE);
            mobark_f_more_btn.setVisibility(View.GONE);
            mobark_f_share_btn.setVisibility(View.VISIBLE);
            
            mobark_f_share_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startShareAct(folder, position);
                }
            });
        }else{
            // Buttons hidden in the other branch are shown again because the row may be recycled.
            mobark_f_rename_btn.setVisibility(View.VISIBLE);
            mobark_f_copy_btn.setVisibility(View.VISIBLE);
            mobark_f_move_btn.setVisibility(View.VISIBLE);
            mobark_f_del_btn.setVisibility(View.VISIBLE);
            mobark_f_more_btn.setVisibility(View.VISIBLE);
            mobark_f_share_btn.setVisibility(View.GONE);
        
            // Rename passes the current folder name to pre-fill the input.
            mobark_f_rename_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildReNameDialog(folder,folder.getFoldername(), position);
                }
            });
            // Copy and move both go through DocBiz.goFolderActivity, told apart by the operation
            // constant and carrying the list type.
            mobark_f_copy_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DocBiz.goFolderActivity(mContext, folder, DocumentsOperatorEvent.OP.OP_COPY,typeValue);
                }
            });
            mobark_f_move_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DocBiz.goFolderActivity(mContext, folder, DocumentsOperatorEvent.OP.OP_MOVE,typeValue);
                }
            });
            // The dialog text is the folder label string followed by the folder name.
            mobark_f_del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builderDelDialog(folder,ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_folder")) +folder.getFoldername(), position);
                }
            });
            
            // The more button, shown a few lines above, is hidden again when the folder does not
            // allow sharing.
            if(!folder.isSharePermit()){
                mobark_f_more_btn.setVisibility(View.GONE);
            }else{
                mobark_f_more_btn.setVisibility(View.VISIBLE);
                mobark_f_more_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFolderActionSheet(folder, position);
                    }
                });
            }
        }
    }
    
    private void builderDelDialog(final Object obj,String name,final int position) {
        // Confirms a delete for a folder or a document; obj is handed to the host unchanged, so it
        // must be the record the host expects at position.
        final CustomInputDialog.Builder customBuilder =
                new  CustomInputDialog.Builder(mContext);
        // The negative button carries the OK label and performs the delete; the positive button
        // carries the cancel label and only closes the dialog.
        customBuilder.setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_delete")))
                .setDesc(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_complete_del_confirm")) + name + "?")
                .setNegativeButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_ok")),
                        new DialogInterface.OnClickListener() {
                            // No new name applies to a delete, so null goes in that argument; the
                            // host receives the row position to update its list.
                            public void onClick(DialogInterface dialog, int which) {
                                if(mContext instanceof EnterpriseDocActivity){
                                    EnterpriseDocActivity act = (EnterpriseDocActivity)mContext;
                                    act.doOp(DocumentsOperatorEvent.OP.OP_DEL, obj,null,position,false);
                                }
                                dialog.dismiss();
                            }
                        }).setPositiveButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        customBuilder.create().show();
    }
    
    private void buildReNameDialog(final Object obj,String name,final int position) {
        // The rename dialog is built only off a pad; on a pad this method shows nothing.
        if(!ActivityUtil.isPad(mContext)) {
            final CustomInputDialog.Builder customBuilder =
                    new  CustomInputDialog.Builder(mContext);
            customBuilder.setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_rename")))
                    .setInputName(name)
                    .setNegativeButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_ok")),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                   // The typed text is read when OK is pressed and handed to doOp
                                   // as read, with no check in this method.
                                   String inputString = customBuilder.getInputString();
                                   if(mContext instanceof EnterpriseDocActivity){
                                       EnterpriseDocActivity act = (EnterpriseDocActivity)mContext;
                                       act.doOp(DocumentsOperatorEvent.OP.OP_RENAME,obj,inputString,position,false);
                                   }
                                   dialog.dismiss();
                                }
                            }).setPositiveButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_close")),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            customBuilder.create().show();
        }
    }

    private void initFileMenuBarListener(final View view,final DocumentList doc,final int position) {
        // The preview button is shown only when previewing is allowed, and it triggers the same
        // host call as tapping the row.
        View mobark_d_yulan_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_d_yulan_btn"));
        if(doc.isPreviewPermit()){
            mobark_d_yulan_btn.setVisibility(View.VISIBLE);
            mobark_d_yulan_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mContext instanceof EnterpriseDocActivity){
                        EnterpriseDocActivity act = (EnterpriseDocActivity)mContext;
                        act.doUrlOp(doc,doc.getDocumentid(),false);
                    }
                }
            });
        }else{
            mobark_d_yulan_btn.setVisibility(View.GONE);
        }
        // The property screen receives the document as the "doc" extra and opens only off a pad.
        View mobark_d_pro_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_d_pro_btn"));
        mobark_d_pro_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ActivityUtil.isPad(mContext)) {
                    Intent intent = new Intent(mContext, DocPropertyActivity.class);
                    intent.putExtra("doc", doc);
                    mContext.startActivity(intent);
                }
            }
        });
        //mobark_d_download_btn
        View mobark_d_download_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_d_download_btn"));
        // The download button appears only when downloading is allowed.
        if(doc.isPermitDownload()){
            mobark_d_download_btn.setVisibility(View.VISIBLE);
            mobark_d_download_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An already downloaded document shows a toast instead of starting another
                    // download.
                    if(DocBiz.isDownloadDocExist(doc.getDocumentid(),mContext)){
                        Toast.makeText(mContext, ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_downloaded_before")), Toast.LENGTH_SHORT).show();
                    }else{
                        if(mContext instanceof EnterpriseDocActivity){
                            EnterpriseDocActivity act = (EnterpriseDocActivity)mContext;
                            act.showToast(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_download_start")) + doc.getDocumentname());
                            // The last argument is true here, unlike the preview paths, and the
                            // toast above names the document.
                            act.doUrlOp(doc,doc.getDocumentid(),true);
                        }
                    }
                }
            });
        }else{
            mobark_d_download_btn.setVisibility(View.GONE);
        }
        //删除
        View mobark_d_del_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_d_del_btn"));
        View mobark_d_share_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_d_share_btn"));
        //More
        View mobark_d_more_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_d_more_btn"));
        // 目前的逻辑是 如果目录权限是共享权限，则文件不能被删除，对应的操作隐藏。
        if(doc.isShareFolder()){
            // In a share folder, documents lose delete and more, and only the share button may
            // show.
            mobark_d_del_btn.setVisibility(View.GONE);
            mobark_d_more_btn.setVisibility(View.GONE);
            if(!doc.isMorePermit()){
                mobark_d_share_btn.setVisibility(View.GONE);
            }else{
                mobark_d_share_btn.setVisibility(View.VISIBLE);
                mobark_d_share_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startShareAct(doc, position);
                    }
                });
            }
        }else{
            // Outside share folders, the same isMorePermit check shows or hides both delete and
            // more together.
            if(doc.isMorePermit()){
                mobark_d_del_btn.setVisibility(View.VISIBLE);
                mobark_d_del_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builderDelDialog(doc, 
                                ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_file")) +doc.getDocumentname(), position);
                    }
                });
                
                mobark_d_more_btn.setVisibility(View.VISIBLE);
                mobark_d_more_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDocActionSheet(doc,position);
                    }
                });
            }else{
                mobark_d_del_btn.setVisibility(View.GONE);
                mobark_d_more_btn.setVisibility(View.GONE);
            }
            // The share button is never shown outside share folders.
            mobark_d_share_btn.setVisibility(View.GONE);
        }
    }
    
    public void showFolderActionSheet(final FolderList folder,final int position) {
        // Both entries depend only on isShare: the first always opens McmFxActivity, the second
        // always opens the share screen, with its label switching to share settings for a folder
        // already shared.
        final ActionSheet menuView = new ActionSheet(mContext);
        menuView.setCancelButtonTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")));
        if(folder.isShare()){
            menuView.addItems(new String[]{ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_fx")),
                    ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_share_setting"))});
        }else{
            menuView.addItems(new String[]{ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_fx")),
                    ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_gx"))});
        }
        

        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // The switch index follows the order of the items added above; any other index
                // does nothing.
                switch (itemPosition) {
                case 0:
                    startFxAct(folder, position);
                    break;
                case 1:
                    startShareAct(folder, position);
                    break;

                }
                // Dismissed after every item tap.
                menuView.dismissMenu();
            }
        });
        // Tapping outside the menu closes it.
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }
    
    /**
     * 资源分享方法
     * @param obj
     * @param position
     */
    private void startFxAct(Serializable obj,int position) {
        // Opens only off a pad; the record goes in the "obj" extra and no result is expected,
        // unlike startShareAct.
        if(!ActivityUtil.isPad(mContext)) {
            Intent intent = new Intent(mContext,McmFxActivity.class);
            intent.putExtra("obj", obj);
            mContext.startActivity(intent);
        }
    }
    
    private void startShareAct(Serializable obj,int position) {
        // Nothing starts on a pad.
        if(!ActivityUtil.isPad(mContext)) {
            Intent intent = new Intent(mContext,McmShareActivity.class);
            intent.putExtra("obj", obj);
            intent.putExtra("position", position);
            // The host's onActivityResult must match REQUESTCODE_SHARE. The row position travels
            // with the intent so the returned result can name the row.
            mContext.startActivityForResult(intent,EnterpriseDocActivity.REQUESTCODE_SHARE);
        }
    }
    
    public void showDocActionSheet(final DocumentList doc, final int position) {
        // The pad path uses ActionSheet2, whose addItems takes the labels as separate arguments;
        // other devices use ActionSheet with an array.
        if(ActivityUtil.isPad(mContext)) {
            final ActionSheet2 menuView = new ActionSheet2(mContext);
            menuView.setCancelButtonTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")));
            
            // The first three entries are always copy, move and rename; a fourth entry is added
            // only when the document allows sharing, labelled share settings if already shared.
            if(doc.isSharePermit()){
                if(doc.isShare()){
                    menuView.addItems(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_copy")),
                            ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_move")),
                            ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_rename")),
                            ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_share_setting")));
                }else{
                    menuView.addItems(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_copy")),
                            ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_move")),
                            ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_rename")),
                            ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_gx")));
                }
            }else{
                menuView.addItems(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_copy")),
                        ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_move")),
                        ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_rename")));
            }
            
            // Index 0 copies, 1 moves, 2 renames, and 3 opens McmFxActivity; the items were added
            // in that order.
            menuView.setItemClickListener(new ActionSheet2.MenuItemClickListener() {
                @Override
                public void onItemClick(int itemPosition) {
                    switch (itemPosition) {
                    case 0:
                        DocBiz.goFolderActivity(mContext, doc, DocumentsOperatorEvent.OP.OP_COPY,typeValue);
                        break;
                    case 1:
                        DocBiz.goFolderActivity(mContext, doc, DocumentsOperatorEvent.OP.OP_MOVE,typeValue);
                        break;
                    case 2:
                        buildReNameDialog(doc,doc.getDocumentname(), position);
                        break;
                    case 3:
                        startFxAct(doc, position);
                        break;
                    case 4:
                        startShareAct(doc, position);
                        break;
                    }
                }
            });
            menuView.setCancelableOnTouchMenuOutside(true);
            menuView.showMenu();
        } else {
            // Same item lists as the pad path, built with the array form of addItems.
            final ActionSheet menuView = new ActionSheet(mContext);
            menuView.setCancelButtonTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")));
            
            if(doc.isSharePermit()){
                if(doc.isShare()){
                    menuView.addItems(new String[]{ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_copy")),
                            ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_move")),
                            ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_rename")),
                            ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_share_setting"))});
                }else{
                    menuView.addItems(new String[]{ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_copy")),
                            ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_move")),
                            ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_rename")),
                            ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_gx"))});
                }
            }else{
                menuView.addItems(new String[]{ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_copy")),
                        ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_move")),
                        ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_rename"))});
            }
            
            // Index 0 copies, 1 moves, 2 renames and 3 opens the share screen, which waits for a
            // result.
            menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
                @Override
                public void onItemClick(int itemPosition) {
                    switch (itemPosition) {
                    case 0:
                        DocBiz.goFolderActivity(mContext, doc, DocumentsOperatorEvent.OP.OP_COPY,typeValue);
                        break;
                    case 1:
                        DocBiz.goFolderActivity(mContext, doc, DocumentsOperatorEvent.OP.OP_MOVE,typeValue);
                        break;
                    case 2:
                        buildReNameDialog(doc,doc.getDocumentname(), position);
                        break;
                    case 3:
                        startShareAct(doc, position);
                        break;
                    }
                }
            });
            menuView.setCancelableOnTouchMenuOutside(true);
            menuView.showMenu();
        }
    }

    /**
     * 注册监听器，
     */
    private void initArrowListener(final View mark_downmenu_layout,
            final View mobark_downlayout, final ImageView arrow_imgview, final View view) {
        // 小箭头添加监听器，点击弹出右边的menu，比如复制，删除，移动等命令
        mark_downmenu_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrow taps are ignored in selection mode, where the arrow area is hidden.
                if(isShowCheckbox == false) {
                    // The arrow image tracks the menu state: down when collapsed, up when
                    // expanded.
                    if (mobark_downlayout.getVisibility() == View.VISIBLE) {
                        arrow_imgview.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_down"));
                        mobark_downlayout.setVisibility(View.GONE);
                    } else {
                        arrow_imgview.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_up"));
                        mobark_downlayout.setVisibility(View.VISIBLE);
                    }

                    // Any previously toggled row is collapsed so that only one menu is open at a
                    // time; tapping the same row again just toggles it.
                    if (currentClickView != null && !currentClickView.equals(view)) {
                        // 值得注意的是 当我点击第2个时
                        // 第一个应该会恢复到起始位置。
                        arrowRightImage(currentClickView);
                    }
                    // Recorded even when the tap closes the menu, so a later tap elsewhere
                    // collapses this row again, which has no effect if it is already collapsed.
                    currentClickView = view;
                }
            }
        });
    }

    /**
     * Resets a row to its collapsed look: arrow pointing down and both the document and folder
     * menus hidden, whichever kind the row shows.
     */
    private void arrowRightImage(View currentView) {
        if (currentView != null) {
            // 缩小刚刚打开的mobark_file_downlayout
            ImageView arrow_imgview_current = (ImageView) currentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_arrow_imgview"));
            // The ids are looked up inside the given row root, so only that row's views change.
            arrow_imgview_current.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_down"));
            // Both menus are hidden because the row may hold either a document or a folder.
            View mobark_file_downlayout_current = currentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_d_downlayout"));
            mobark_file_downlayout_current.setVisibility(View.GONE);
            View mobark_d_downlayout_current = currentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_downlayout"));
            mobark_d_downlayout_current.setVisibility(View.GONE);
        }
    }
    
}
