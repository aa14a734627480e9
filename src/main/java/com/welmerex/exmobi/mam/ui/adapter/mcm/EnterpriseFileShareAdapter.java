/*
 * Shows a mixed list of folders and documents from an enterprise share as list rows. Each row has
 * a tick toggle, a tap area and a drop-down action menu that opens from an arrow. getView reuses
 * rows through ViewHolder and fills them with setFolderView or setFileView. It then attaches
 * click, long-click, arrow and menu listeners that call back into the hosting
 * EnterpriseDocShareActivity. The flag isShowCheckbox switches every row between normal mode (taps
 * open items, arrow shown) and selection mode (taps flip the toggle), and checkedItems records
 * which objects are ticked. shareid and passwd are read when a transfer button is clicked, and
 * keyWords, when non-null, highlights the first case-insensitive match in document names.
 */
package com.welmerex.exmobi.mam.ui.adapter.mcm;

import android.content.Context;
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
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.mcm.EnterpriseDocShareActivity;
import com.welmerex.exmobi.mcm.DocBiz;
import com.welmerex.exmobi.mcm.event.FolderList;

import java.util.ArrayList;
import java.util.HashSet;

public class EnterpriseFileShareAdapter extends BaseAdapter{

	/**
	 * Typed as the activity, not a plain Context, because the listeners call its own members such
	 * as isShowBottomBar, showCancelBtn, doUrlOp and doFolderClick.
	 */
	private EnterpriseDocShareActivity mContext;
	/**
	 * getView only fills rows for FolderList and DocumentList entries, so those are the two kinds
	 * this list is meant to hold.
	 */
	private ArrayList<Object> fCategoryList = new ArrayList<Object>();
	/**
	 * Root view of the row whose drop-down was last toggled through its arrow. Rows are recycled,
	 * so this is held as a view rather than a position.
	 */
	private View currentClickView;
	/** 弹出菜单shareid */
	private String shareid;
	/** 弹出菜单passwd */
	private String passwd;
	/** 关键字查询 */
	private String keyWords;
	/** 文件夹选中 */
	private boolean isShowCheckbox = false;
	/** Objects ticked in the current selection mode */
	private HashSet<Object> checkedItems = new HashSet<Object>();

	/**
	 * Lets Html.fromHtml turn an img tag into a drawable. The src attribute is read as an integer
	 * resource id, which is why the name-building code writes the resolved download-flag
	 * identifier into src.
	 */
	Html.ImageGetter imageGetter = null;
	public EnterpriseFileShareAdapter(EnterpriseDocShareActivity context) {
		this.mContext = context;
		imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// Throws NumberFormatException for a non-numeric src; every img tag this class
				// builds carries a numeric resource id.
				int id = Integer.parseInt(source);
				Drawable drawable = mContext.getResources().getDrawable(id);
				// A drawable with no bounds is drawn at zero size, so its intrinsic width and
				// height are applied.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				return drawable;
			}
		};
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	/**
	 * Renames the model object in place without notifying the list, so the caller must refresh it.
	 * A null entry is skipped, and a position out of range throws IndexOutOfBoundsException.
	 */
	public void updateName(int position,String newName){
		Object object = fCategoryList.get(position);
		if(object != null){
			if(object instanceof FolderList){
				FolderList f = (FolderList)object;
				f.setFoldername(newName);
			}else if(object instanceof DocumentList){
				DocumentList d = (DocumentList)object;
				d.setDocumentname(newName);
			}
		}
	}

	/**
	 * Leaving selection mode clears the tick record, so entering it again starts with nothing
	 * ticked. Nothing is redrawn here; the caller must notify.
	 */
	public void setShowCheckbox(boolean isShowCheckbox) {
		this.isShowCheckbox = isShowCheckbox;
		if(!isShowCheckbox){
			checkedItems.clear();
		}
	}

	public boolean isShowCheckbox() {
		return isShowCheckbox;
	}

    /**
     * Removes by index without notifying the list. A ticked object stays in checkedItems until
     * setShowCheckbox(false) clears it.
     */
    public void removeDataAt(int position){
        if(fCategoryList != null){
        	fCategoryList.remove(position);
        }
    }
	/**
	 * Copies the elements into the adapter's own list, so later changes to the caller's list do
	 * not reach the adapter. A null argument leaves the adapter empty.
	 */
	public void setData(ArrayList<?> data) {
		this.fCategoryList.clear();
		if (data != null) {
			this.fCategoryList.addAll(data);
		}
	}

	/**
	 * Returns the live internal list, so edits to it change what the adapter shows.
	 */
	public ArrayList<Object> getData() {
		return this.fCategoryList;
	}

	public void clear() {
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
	public long getItemId(int position) {
		// The id is only the position, so ids shift when an item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Layout and view ids are looked up by name through ResManager at runtime instead of
		// through R constants.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(ResManager.getInstance()
					.getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_enterprisefile_share"), null);
			vh = new ViewHolder();
			vh.mark_file_checkbox = (ToggleButton) convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_file_checkbox"));
			vh.mobark_item_fileleft = convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_item_fileleft"));
			// Saves the layout's own right margin once per inflated row. hideDownMenu sets it to
			// zero and showRightMenuLayout restores it from this value. The cast assumes the left
			// area sits in a RelativeLayout.
			RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams)vh.mobark_item_fileleft.getLayoutParams();
			if(leftParams != null){
				vh.fileleftRightMargin = leftParams.rightMargin;
			}
			vh.mark_downmenu_layout = convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_downmenu_layout"));
			vh.arrow_imgview = (ImageView) convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_arrow_imgview"));
			vh.mark_filename_txt = (TextView) convertView.findViewById(ResManager.getInstance()
					.getResourcesIdentifier("R.id.exmobi_mam_sdk_filename_txt"));
			vh.mark_fdownloaded_flag_txt = (TextView) convertView.findViewById(ResManager.getInstance()
					.getResourcesIdentifier("R.id.exmobi_mam_sdk_fdownloaded_flag_txt"));
			vh.mark_filetype_logo = (ImageView) convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filetype_logo"));
			vh.mobk_filecreatetime_txt = (TextView) convertView.findViewById(ResManager.getInstance()
					.getResourcesIdentifier("R.id.exmobi_mam_sdk_filecreatetime_txt"));
			vh.mobk_filesize_txt = (TextView) convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filesize_txt"));
			vh.mobark_f_downlayout = convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_downlayout"));
			vh.mobark_d_downlayout = convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_d_downlayout"));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// obj is captured by the listeners below. Each bind installs new listeners, replacing the
		// ones left from the row's previous position.
		final Object obj = fCategoryList.get(position);
		if(obj instanceof DocumentList){//文件
			final DocumentList file =(DocumentList) obj;

			//设置每一项的值
			setFileView(vh, file);

			//长按
			vh.mobark_item_fileleft.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press on a document enters selection mode only while the activity's
					// isShowBottomBar is true; folders enter it without that check.
					// notifyDataSetChanged rebinds every visible row so they all show their
					// toggle.
					if(mContext.isShowBottomBar){
						isShowCheckbox = true;
						mContext.showCancelBtn();
						// Closes any drop-down that was left open before the rows switch to
						// showing toggles.
						if(currentClickView != null){
							arrowRightImage(currentClickView);
						}
						mContext.showBottomBar(0);
						notifyDataSetChanged();
					}
					return true;
				}
			});

			//点击每一项
			final ViewHolder holder = vh;
			vh.mobark_item_fileleft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In normal mode a downloaded copy opens directly. Otherwise the document is
					// previewed through doUrlOp with false, or a toast is shown when preview is
					// not allowed. In selection mode the tap becomes performClick on the toggle,
					// which runs the onCheckedChanged listener bound below.
					if(!isShowCheckbox){
						if(DocBiz.isDownloadDocExist(file.getDocumentid(), mContext)){
							DocBiz.doOpenDocument(file.getDocumentid(), mContext);
						}else{
							if(file.isPreviewPermit()){
								mContext.doUrlOp(file,file.getDocumentid(),false);
							}else{
								Toast.makeText(mContext,ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_cannot_preview")), Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						holder.mark_file_checkbox.performClick();
					}
				}
			});
			//点击下载剪头
			initArrowListener(vh.mark_downmenu_layout,vh.mobark_d_downlayout,vh.arrow_imgview,convertView);
			//下载的箭头按钮响应事件
			initFileMenuBarListener(vh.mobark_d_downlayout,file,position);
		}else if(obj instanceof FolderList){//文件夹
			final FolderList folder = (FolderList) obj;

			//置每一项的值
			setFolderView(vh, folder);

			//长按
			vh.mobark_item_fileleft.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Folders go into selection mode on any long press, whatever the state of the
					// bottom bar.
					isShowCheckbox = true;
					mContext.showCancelBtn();
					if(currentClickView != null){
						arrowRightImage(currentClickView);
					}
					mContext.showBottomBar(0);
					notifyDataSetChanged();
					return true;
				}
			});

			//点击
			final ViewHolder holder = vh;
			vh.mobark_item_fileleft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In normal mode, navigation into the folder is handed to the activity.
					if(!isShowCheckbox){
						mContext.doFolderClick(folder);
					}else{
						holder.mark_file_checkbox.performClick();
					}
				}
			});
			//点击下载剪头
			initArrowListener(vh.mark_downmenu_layout, vh.mobark_f_downlayout, vh.arrow_imgview,convertView);
			//文件夹菜单栏监听事件
			initFolderMenuBarListener(vh.mobark_f_downlayout,folder,position);
		}

		// Outside selection mode every bound row is unchecked. In selection mode the toggle shows
		// whether the object at this position has been ticked.
		vh.mark_file_checkbox.setOnCheckedChangeListener(null);
		// Outside selection mode this is always false, even for objects still held in
		// checkedItems.
		vh.mark_file_checkbox.setChecked(isShowCheckbox && checkedItems.contains(obj));

		// Attached only after setChecked so that restoring the saved state neither records a tick
		// nor calls doSelectListener. The previous position's listener was removed above for the
		// same reason.
		vh.mark_file_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkedItems.add(obj);
				}else{
					checkedItems.remove(obj);
				}
				// buttonView.isChecked() equals isChecked here, so the activity receives the new
				// state.
				mContext.doSelectListener(obj, buttonView.isChecked());
			}
		});
		return convertView;
	}

	/**
	 * 设置文件夹显示的值
	 * @param vh
	 * @param folder
	 */
	private void setFolderView(ViewHolder vh, FolderList folder) {
		// Folders never show a size.
		vh.mobk_filesize_txt.setVisibility(View.GONE);
		// Department folders hide their create time and use the highlight colour.
		// showRightMenuLayout is followed at once by hideDownMenu, so their arrow never shows and
		// only the toggle can appear.
		if(folder.isDeptFolder()){//部门文件夹
			vh.mobk_filecreatetime_txt.setVisibility(View.GONE);
			vh.mark_filetype_logo.setImageResource(ResManager.getInstance()
					.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_qywj"));
			vh.mark_filename_txt.setTextColor(mContext.getResources().getColor(ResManager.getInstance()
							.getResourcesIdentifier("R.color.exmobi_mam_sdk_footer_font_color_on")));
			//右边菜单布局
			showRightMenuLayout(vh);
			//向下关闭
			hideDownMenu(vh);
		}else{//普通文件夹
			vh.mark_filename_txt
			.setTextColor(mContext.getResources().getColor(ResManager.getInstance()
							.getResourcesIdentifier("R.color.exmobi_mam_sdk_font_color_normal")));
			vh.mark_filetype_logo
			.setImageResource(ResManager.getInstance()
					.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_info_file_folder"));
			// Made visible first, then kept or hidden below depending on whether a create time
			// exists.
			vh.mobk_filecreatetime_txt.setVisibility(View.VISIBLE);
			String createtime = folder.getCreatetime();
			if(StringUtils.isNotEmpty(createtime)){
				vh.mobk_filecreatetime_txt.setVisibility(View.VISIBLE);
				vh.mobk_filecreatetime_txt.setText(createtime);
			}else{
				vh.mobk_filecreatetime_txt.setVisibility(View.GONE);
			}
			// Both branches call showRightMenuLayout so the toggle follows selection mode. Only
			// manage folders keep the arrow, and with it the transfer menu, in normal mode.
			if(folder.isManageFolder()){
				//右边菜单布局
				showRightMenuLayout(vh);
			}else{
				//右边菜单布局
				showRightMenuLayout(vh);
				//向下关闭
				hideDownMenu(vh);
			}
		}
		//设置值
		vh.mark_filename_txt.setText(folder.getFoldername());
		// Folder rows never show the downloaded text flag.
		vh.mark_fdownloaded_flag_txt.setVisibility(View.GONE);

		// A recycled row may still be expanded from its last item, so the arrow is reset and both
		// drop-downs are collapsed.
		vh.arrow_imgview
		.setImageResource(ResManager.getInstance()
						.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_down"));
		vh.mobark_f_downlayout.setVisibility(View.GONE);
		vh.mobark_d_downlayout.setVisibility(View.GONE);
	}

	/**
	 * 是否显示多选框
	 * @param vh
	 */
	private void showRightMenuLayout(ViewHolder vh) {
		// In selection mode the toggle shows and the arrow area is hidden with a zero margin. In
		// normal mode the toggle hides, the arrow area shows, and the saved margin comes back.
		// setLayoutParams is called only when the margin differs, which avoids a layout request
		// when nothing changed.
		if (isShowCheckbox) {//显示选择框
			vh.mark_file_checkbox.setVisibility(View.VISIBLE);
			//向下关闭
			hideDownMenu(vh);
		} else {
			vh.mark_file_checkbox.setVisibility(View.GONE);
			vh.mark_downmenu_layout.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)vh.mobark_item_fileleft.getLayoutParams();
			if(layoutParams != null && layoutParams.rightMargin != vh.fileleftRightMargin){
				layoutParams.rightMargin = vh.fileleftRightMargin;
				vh.mobark_item_fileleft.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * 向下关闭
	 * @param vh
	 */
	private void hideDownMenu(ViewHolder vh) {
		//向下关闭
		vh.mark_downmenu_layout.setVisibility(View.GONE);
		// Removes the right margin that leaves room for the arrow area. showRightMenuLayout puts
		// it back from fileleftRightMargin.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)vh.mobark_item_fileleft.getLayoutParams();
		if(layoutParams != null){
			layoutParams.rightMargin = 0;
			vh.mobark_item_fileleft.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 设置文档显示的值
	 * @param vh
	 * @param file
	 */
	@SuppressWarnings("deprecation")
	private void setFileView(final ViewHolder vh,final DocumentList file) {
		String ftype = file.getType();
		// The icon is picked from the file type through Utils.getEMPIcoName and then loaded by
		// FileUtils.
		String iconPath = Utils.getEMPIcoName(ftype);
		Drawable d = FileUtils.getDrawable(iconPath, mContext);
		vh.mark_filetype_logo.setImageDrawable(d);

		// A non-empty type is added as an extension, so documentname "report" with type "pdf"
		// shows as "report.pdf".
		String name = "";
		if(StringUtils.isNotEmpty(file.getType())){
			name = file.getDocumentname()+"."+file.getType();
		}else {
			name = file.getDocumentname();
		}
		if(name != null){
			// Matching ignores case: the match index comes from the lower-cased name and the
			// length from keyWords. For keyWords "Rep" and name "Q1 Report.pdf", index 3 and
			// length 3 split the name into "Q1 ", "Rep" and "ort.pdf". Each piece is HTML-escaped
			// before the font tag wraps the middle one, so characters like & or < show as written.
			if(keyWords != null){		//key 关键字
				String input_lowerCase = keyWords.toLowerCase();
				String name_lowerCase = name.toLowerCase();
				if(name_lowerCase.contains(input_lowerCase)){
						int index = name_lowerCase.indexOf(input_lowerCase);
						int len = keyWords.length();
						// A downloaded document also gets a trailing img tag whose src is the
						// download-flag resource id, which imageGetter turns into the flag
						// drawable.
						if(DocBiz.isDownloadDocExist(file.getDocumentid(), mContext)){
							Spanned highlighted = Html.fromHtml(TextUtils.htmlEncode(name.substring(0,index))+"<font color=#36a8ff>"+TextUtils.htmlEncode(name.substring(index,index+len))+"</font>"+TextUtils.htmlEncode(name.substring(index+len,name.length()))+" <img src='"+ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_file_downloadflag")+"'/>",imageGetter,null);
							vh.mark_filename_txt.setText(highlighted);
						}else{
							String highlighted = TextUtils.htmlEncode(name.substring(0,index))+"<font color=#36a8ff>"+TextUtils.htmlEncode(name.substring(index,index+len))+"</font>"+TextUtils.htmlEncode(name.substring(index+len,name.length()));
							vh.mark_filename_txt.setText(Html.fromHtml(highlighted));
						}
				}else{
					// With no match, the name is shown without highlighting.
					setFileName(vh, file, name);
				}
			}else{
				setFileName(vh, file, name);
			}
		}

		// The size line is hidden when the size text is empty.
		String fileSize = file.getNetSize();
		if(StringUtils.isEmpty(fileSize))
		{
			vh.mobk_filesize_txt.setVisibility(View.GONE);
		}else
		{
			vh.mobk_filesize_txt.setText(fileSize);
			vh.mobk_filesize_txt.setVisibility(View.VISIBLE);
		}

		vh.mark_filename_txt.setTextColor(mContext.getResources().getColor(ResManager.getInstance()
						.getResourcesIdentifier("R.color.exmobi_mam_sdk_font_color_normal")));
		// Documents always show the create-time line, even when the value is empty.
		vh.mobk_filecreatetime_txt.setVisibility(View.VISIBLE);
		vh.mobk_filecreatetime_txt.setText(file.getCreatetime());
		vh.arrow_imgview
		.setImageResource(ResManager.getInstance()
						.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_down"));
		vh.mobark_f_downlayout.setVisibility(View.GONE);
		vh.mobark_d_downlayout.setVisibility(View.GONE);
		// Documents never call hideDownMenu, so every document shows its arrow in normal mode.
		showRightMenuLayout(vh);
	}


	/**
	 * 设置文档名称
	 * @param vh
	 * @param file
	 * @param name
	 */
	@SuppressWarnings("deprecation")
	private void setFileName(ViewHolder vh,final DocumentList file,final String name) {
		// Only the flagged branch escapes the name, because only that text is parsed as HTML; the
		// other branch sets the raw name.
		if(DocBiz.isDownloadDocExist(file.getDocumentid(), mContext)){
			Spanned nameWithFlag = Html.fromHtml(TextUtils.htmlEncode(name)+" <img src='"+ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_file_downloadflag")+"'/>",imageGetter,null);
			vh.mark_filename_txt.setText(nameWithFlag);
		}else{
			vh.mark_filename_txt.setText(name);
		}
	}

	/**
	 * Holds each inflated row's child views so a rebind avoids findViewById. fileleftRightMargin
	 * is the left area's margin as inflated.
	 */
	private class ViewHolder {
		ToggleButton mark_file_checkbox;
		View mobark_item_fileleft;
		View mark_downmenu_layout;
		ImageView arrow_imgview;
		TextView mark_fdownloaded_flag_txt;
		TextView mark_filename_txt;
		ImageView mark_filetype_logo;
		TextView mobk_filecreatetime_txt;
		TextView mobk_filesize_txt;
		View mobark_f_downlayout;
		View mobark_d_downlayout;
		int fileleftRightMargin;
	}

	/**
	 * 初始化文件夹菜单栏监听事件
	 * @param view
	 * @param folder
	 */
	private void initFolderMenuBarListener(View view,final FolderList folder,int position) {
		// 转存按钮
		View mobark_f_bcgr_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_bcgr_btn"));
		// shareid and passwd are read from the fields when the button is clicked, not when the row
		// is bound.
		mobark_f_bcgr_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DocBiz.doForwardUploadBiz(mContext,shareid,passwd,folder);
			}
		});
	}


	/**
	 * 初始化文档菜单栏监听事件
	 * @param view
	 * @param doc
	 */
	private void initFileMenuBarListener(View view,final DocumentList doc,int position) {
		// 预览按钮
		View mobark_d_yulan_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_d_yulan_btn"));
		// The preview button appears only when preview is allowed. A hidden button keeps any older
		// listener, but it cannot be clicked.
		if(doc.isPreviewPermit()){
			mobark_d_yulan_btn.setVisibility(View.VISIBLE);
			mobark_d_yulan_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.doUrlOp(doc,doc.getDocumentid(),false);
				}
			});
		}else{
			mobark_d_yulan_btn.setVisibility(View.GONE);
		}
		// 转存按钮
		View mobark_d_bcgr_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_d_bcgr_btn"));
		// The transfer button is always offered for documents and sends the same shareid and
		// passwd as the folder menu does.
		mobark_d_bcgr_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DocBiz.doForwardUploadBiz(mContext,shareid,passwd,doc);
			}
		});
		// 下载按钮
		View mobark_d_download_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_d_download_btn"));

		// If the file is already downloaded, a toast says so. Otherwise a start message with the
		// document name is shown and doUrlOp is called with true, where preview passes false.
		if(doc.isPermitDownload()){
			mobark_d_download_btn.setVisibility(View.VISIBLE);
			mobark_d_download_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(DocBiz.isDownloadDocExist(doc.getDocumentid(), mContext)){
						Toast.makeText(mContext,ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_downloaded_before")), Toast.LENGTH_SHORT).show();
					}else{
						mContext.showToast(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_download_start")) + doc.getDocumentname());
						//采用分享的下载方式
						mContext.doUrlOp(doc,doc.getDocumentid(),true);
					}

				}
			});
		}else{
			mobark_d_download_btn.setVisibility(View.GONE);
		}
	}


	/**
	 * 初始化箭头监听事件
	 *
	 * @param mark_downmenu_layout
	 * @param mobark_downlayout
	 * @param arrow_imgview
	 */
	private void initArrowListener(View mark_downmenu_layout, final View mobark_downlayout, final ImageView arrow_imgview,final View view) {
		// Arrow taps do nothing in selection mode. With row A open, tapping row B's arrow opens B,
		// closes A through arrowRightImage, and makes B the current row. Tapping A's arrow twice
		// opens it and then closes it, and A stays current.
		mark_downmenu_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isShowCheckbox){
					// 展开布局
					if (mobark_downlayout.getVisibility() == View.VISIBLE) {
						arrow_imgview
								.setImageResource(ResManager.getInstance()
										.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_down"));
						mobark_downlayout.setVisibility(View.GONE);
					} else {
						arrow_imgview
								.setImageResource(ResManager.getInstance()
										.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_up"));
						mobark_downlayout.setVisibility(View.VISIBLE);
					}
					if (currentClickView != null && !currentClickView.equals(view)) {
						// 隐藏布局
						arrowRightImage(currentClickView);
					}
					currentClickView = view;
				}

			}
		});
	}

	/**
	 * 设置右边箭头的图片
	 *
	 * @param currentView
	 *            当前的view
	 */
	private void arrowRightImage(View currentView) {
		// Resets the arrow to its down image and hides both the document and the folder drop-down,
		// because only the row view is known, not which kind of item it shows.
		if (currentView != null) {
			ImageView arrow_imgview_current = (ImageView) currentView
					.findViewById(ResManager.getInstance()
							.getResourcesIdentifier("R.id.exmobi_mam_sdk_arrow_imgview"));
			arrow_imgview_current
					.setImageResource(ResManager.getInstance()
							.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_down"));
			View mobark_file_downlayout_current = currentView
					.findViewById(ResManager.getInstance()
							.getResourcesIdentifier("R.id.exmobi_mam_sdk_d_downlayout"));
			mobark_file_downlayout_current.setVisibility(View.GONE);
			View mobark_d_downlayout_current = currentView
					.findViewById(ResManager.getInstance()
							.getResourcesIdentifier("R.id.exmobi_mam_sdk_f_downlayout"));
			mobark_d_downlayout_current.setVisibility(View.GONE);
		}
	}

}
