/*
 * Full-screen pager for previewing images while picking them, with a per-image select checkbox, an
 * "original" checkbox that shows file size, and a send button in the right title. The intent extra
 * "position" picks the mode: "1" pages through the shared selection Bimp.tempSelectBitmap, "2"
 * pages through AlbumActivity.dataList starting at extra "ID", and any other value shows the
 * single image passed as extra "image" for editing. Selection state is held in the static
 * Bimp.tempSelectBitmap and in each ImageItem's selected flag. The checkbox listeners change both,
 * isShowOkBt shows the selected count on the send button, and freshSelectedImg drops unselected
 * entries on back and on send outside edit mode. Results go back through setResult with
 * "ORIGINAL", plus "PATH" in edit mode.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.util.IMUtil;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mcm.FileHelper;
import com.welmerex.exmobi.mcm.photo.util.Bimp;
import com.welmerex.exmobi.mcm.photo.util.ImageItem;
import com.welmerex.exmobi.mcm.photo.util.PublicWay;
import com.welmerex.exmobi.mcm.view.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {

	private ViewPager pager;
	private MyPageAdapter adapter;
	private DisplayImageOptions options;
	/**
	 * Filled with one true per adapter item; only its size is read, as the denominator of the page
	 * title.
	 */
	public List<Boolean> chooseList;
	private CheckBox choosePhoto;
	private CheckBox chooseOriginal;
	/**
	 * Item on the current page; set in onCreate and onPageSelected, and changed by both checkbox
	 * listeners.
	 */
	private ImageItem imgItem;
	private Intent intent;
	/**
	 * Index of the current page; starts from "ID" in mode "2" and from 0 otherwise.
	 */
	private int location = 0;
	private String path ;
	/**
	 * True only in mode "2": toggling the check then also adds to or removes from
	 * Bimp.tempSelectBitmap. Otherwise only the item's flag changes, and freshSelectedImg prunes
	 * the entry later.
	 */
	private boolean defaultval;
	private ImageLoader imageLoader;
	RelativeLayout photo_relativeLayout;
	private String txtOfRightText = AlbumActivity.SEND_STR;
	/**
	 * 3 marks edit mode; inside onCreate a local String of the same name hides it, so only
	 * this.position writes it.
	 */
	private int position;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Optional label that replaces the default send text; isShowOkBt and edit mode both use
		// it.
		String btnRihgt = this.getIntent().getStringExtra("txt_display");
		if (StringUtils.isNotEmpty(btnRihgt)){
			txtOfRightText = btnRihgt;
		}
		 
		super.onCreate(savedInstanceState);
		this.showLeftBtnLayout();
		
		this.mobark_righttitle.setVisibility(View.VISIBLE);
		
        this.mobark_righttitle.setOnClickListener(new GallerySendListener());
		
		intent = getIntent();
		isShowOkBt();
		pager = (ViewPager) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_gallery01"));
		pager.setOnPageChangeListener(pageChangeListener);

		String position = intent.getStringExtra("position");
		if ("1".equals(position)) {
			adapter = new MyPageAdapter(Bimp.tempSelectBitmap);
			// Title counts the whole selection list, e.g. four entries give "1/4".
			this.setTitle("1" + "/" + Bimp.tempSelectBitmap.size());
			defaultval = false;
		} else if ("2".equals(position)) {
			adapter = new MyPageAdapter(AlbumActivity.dataList);
			location = intent.getIntExtra("ID", 0);
			// ID is zero-based, so ID 2 in a list of 10 shows "3/10".
			this.setTitle((location + 1) + "/" + AlbumActivity.dataList.size());
			defaultval = true;
		} else {// 点击编辑
			this.position=3;
			// Edit mode shows one image with nothing to select, so the select checkbox is hidden.
			choosePhoto.setVisibility(View.GONE);
			ImageItem takePhoto = (ImageItem) intent.getSerializableExtra("image");
			ArrayList<ImageItem> items = new ArrayList<ImageItem>();
			items.add(takePhoto);
			adapter = new MyPageAdapter(items);// 用拍摄的照片生成一个临时的List<ImageItem>适配器
			this.setTitle("1" + "/" + 1);
			this.mobark_righttitle.setText(txtOfRightText);
			this.mobark_righttitle.setPressed(true);
			this.mobark_righttitle.setClickable(true);
			path = takePhoto.imagePath;
		}

		pager.setAdapter(adapter);  
		pager.setPageMargin(this.getResources().getDimensionPixelOffset(
				ResManager.getInstance().getResourcesIdentifier("R.dimen.exmobi_mam_sdk_indicator_right_padding")));
		pager.setCurrentItem(location);
		imgItem = adapter.getItem(location);
		// imgItem is null only when the adapter list is null; the checkbox then keeps its layout
		// state.
		if (imgItem != null) {
			if (imgItem.isSelected) {
				choosePhoto.setChecked(true);
			} else {
				choosePhoto.setChecked(false);
			}
		}
		// Prunes and closes without calling setResult, so the caller gets a canceled result.
		this.backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freshSelectedImg();
				hideProgressBar();
				finish();
				
			}
		});
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			// 判断选中图片是否为已经添加的图片
			location = position;
			// setChecked does not fire the OnClickListener, so mirroring the flag here does not
			// toggle the selection.
			choosePhoto.setChecked(adapter.getItem(position).isSelected());
			GalleryActivity.this.setTitle(location + 1 + "/"
					+ chooseList.size());
			imgItem = adapter.getItem(position);
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Counts flagged items, not list entries. For example, label "L" with three flagged items
	 * shows "L(3/9)". The 9 is fixed text, not PublicWay.num. With zero flagged, the button is
	 * cleared and disabled.
	 */
	public void isShowOkBt() {
		if (Bimp.tempSelectBitmap.size() > 0) {
			int num = 0;
			for(ImageItem tmpimgItem: Bimp.tempSelectBitmap){
		        if(tmpimgItem.isSelected()){
		        	num++;
		        }
		    }
			if(num == 0){
				this.mobark_righttitle.setText("");
				this.mobark_righttitle.setPressed(false);
				this.mobark_righttitle.setClickable(false);
				return;
			}
			GalleryActivity.this.mobark_righttitle.setText(this.txtOfRightText+"("+num+"/9)");
			this.mobark_righttitle.setPressed(true);
			this.mobark_righttitle.setClickable(true);
		} else {
			this.mobark_righttitle.setText("");
			this.mobark_righttitle.setPressed(false);
			this.mobark_righttitle.setClickable(false);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK is consumed here, pruning the selection and closing; other keys get the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			freshSelectedImg();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * The constructor also sets the activity's imageLoader and options and replaces chooseList, so
	 * each new adapter resets the title count.
	 */
	class MyPageAdapter extends PagerAdapter {
		private ArrayList<ImageItem> imgList;
		private List<String> mImgUrls;
		private int size;

		public MyPageAdapter(ArrayList<ImageItem> imgList) {
			this.imgList = imgList;
			// The count is cached; later changes to the list are not seen until setListViews.
			size = (imgList == null ? 0 : imgList.size());
			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(
							ResManager
									.getInstance()
									.getResourcesIdentifier(
											"R.drawable.exmobi_mam_sdk_icon_default"))
					// 设置图片Uri为空或是错误的时候显示的图片
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)
					// 设置下载的图片是否缓存在SD卡中
					.displayer(new SimpleBitmapDisplayer()).build();
			
			chooseList = new ArrayList<Boolean>();
			for (int i = 0; i < size; i++) {
				chooseList.add(true);
			}
		}
		
		public ImageItem getItem(int position) {
			return imgList == null ? null : imgList.get(position);
		}
		
		public void setListViews(ArrayList<ImageItem> list) {
			imgList = list;
			size = (imgList == null ? 0 : imgList.size());
			for (int i = 0; i < size; i++) {
				chooseList.add(true);
			}
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page when the data set changes.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			final PhotoView photoView = new PhotoView(container.getContext());
			photoView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int widthPixels = dm.widthPixels;
			int heightPixels = dm.heightPixels;
			if (widthPixels < heightPixels) {
				heightPixels = widthPixels;
			}
			photoView.setBackgroundColor(Color.BLACK);
			if ("2".equals(intent.getStringExtra("position")) || "1".equals(intent.getStringExtra("position"))) { // 判断是否为本地图片
				photoView.setImageBitmap(IMUtil.rotaingDegreeImageToBitmap(imgList.get(
						position).getImagePath()));
			}
			else{
				imageLoader.displayImage("file://"
						+ imgList.get(position).getImagePath(), photoView,
						options);
			}
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			// instantiateItem returns the view itself as the page key.
			return container == object;
		}
	}
	
	@Override
	public void initHandler(Message msg) {
		
	}
	

	@Override
	public void initLayout() {
		this.setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_plugin_camera_gallery"));
		choosePhoto = (CheckBox) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_choose_photo"));
		chooseOriginal = (CheckBox) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_choose_original"));
		photo_relativeLayout = (RelativeLayout) findViewById( ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_bottom_layout_gallery"));	
	}
	
	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		choosePhoto.setOnClickListener(new CheckLinstener());
		chooseOriginal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					if(position==3){
						// File.length gives 0 for a missing file, so the label then shows a zero
						// size.
						File oldfile = new File(imgItem.imagePath);
						long filesize = oldfile.length();
						chooseOriginal.setText("  " + 
								ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_tv_photo_bottomC2")) + 
								"("+FileHelper.FormetFileSize(filesize)+")");
					}
					else{
						// 尚未选中任何图片时，先选中当前图片
						if(Bimp.tempSelectBitmap.size()==0){
							imgItem.setSelected(true);
							Bimp.tempSelectBitmap.add(imgItem);
							choosePhoto.setChecked(true);
						}
						
						// Sums getSize of the flagged items, e.g. 1,200,000 + 800,000 = 2,000,000
						// bytes, which FormetFileSize turns into the label text.
						long filesize =0;
						for(ImageItem tmpimgItem: Bimp.tempSelectBitmap){
					        if(tmpimgItem.isSelected()){
					        	filesize = filesize + tmpimgItem.getSize();
					        }
					    }
						chooseOriginal.setText("  " + 
								ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_tv_photo_bottomC2")) + 
								"("+FileHelper.FormetFileSize(filesize)+")");
					}
				}
				else{
					chooseOriginal.setText("  " + 
							ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_tv_photo_bottomC2")));
				}
				// Edit mode skips this because an empty shared selection would make isShowOkBt
				// clear the send button set up in onCreate.
				if(position!=3){
					isShowOkBt();
				}
			}
		});
	}
	
	private class CheckLinstener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The flag flips first; when the list is full, the branch below flips it back.
			imgItem.setSelected(!imgItem.isSelected());
			
			if (defaultval) {
				if (imgItem.isSelected()) {
					// The limit compares the list length with PublicWay.num. The click has already
					// checked the box, so it is unchecked here by hand.
					if (Bimp.tempSelectBitmap.size() == PublicWay.num) {
						((CheckBox) v).setChecked(false);
						imgItem.setSelected(false);
						GalleryActivity.this.showToast(ResManager.getInstance()
								.getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_tv_photo_morenumberpicture")));
						return;
					}
					Bimp.tempSelectBitmap.add(imgItem);
					
					//这里点击时还需要进行判断是否加载图片内存大小,在checkbox进行设置
					if(chooseOriginal.isChecked()){
						long filesize =0;
						for(ImageItem tmpimgItem: Bimp.tempSelectBitmap){
					        if(tmpimgItem.isSelected()){
					        	filesize = filesize + tmpimgItem.getSize();
					        }
					    }
						// Shows the same running total as the original-checkbox listener, now
						// including the item just added.
						chooseOriginal.setText("  " + 
							ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_tv_photo_bottomC2")) + 
							"("+FileHelper.FormetFileSize(filesize)+")");
					}
				} else {
					// Removes the entry equal to the current item from the shared list.
					Bimp.tempSelectBitmap.remove(imgItem);
				}
			}
			
			// Runs in every mode. In mode "1" the count drops at once, although the entry stays in
			// the list until freshSelectedImg.
			isShowOkBt();
		}
	}
	
	private class GallerySendListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			GalleryActivity.this.showProgressBar();
			// Edit mode returns the image path and does not touch the shared selection.
			if(position==3){
				Intent sendIntent =new Intent();
				sendIntent.putExtra("PATH", path);//传递过来的路径path，   传给上个页面
				sendIntent.putExtra("ORIGINAL", chooseOriginal.isChecked());
				GalleryActivity.this.setResult(Activity.RESULT_OK,sendIntent);
				GalleryActivity.this.finish();
			}
			else{
				// Outside edit mode the chosen images reach the caller through
				// Bimp.tempSelectBitmap itself, so it is pruned before setResult.
				freshSelectedImg();
				Intent sendIntent = new Intent();
				sendIntent.putExtra("ORIGINAL", chooseOriginal.isChecked());
				GalleryActivity.this.setResult(Activity.RESULT_OK,sendIntent);
				GalleryActivity.this.finish();
			}
		}
		
	}
	
	/**
	 * Walks from the end so a removal never shifts an index still to be visited. For example,
	 * flags [T,F,F] with len 3: index 2 is removed, then index 1, and index 0 is kept.
	 */
	protected void freshSelectedImg(){
		int len = Bimp.tempSelectBitmap.size();
		for(int i=0;i<len;i++){
			if(!Bimp.tempSelectBitmap.get(len-i-1).isSelected()){
				Bimp.tempSelectBitmap.remove(len-i-1);
			}
		}
	}
	
}
