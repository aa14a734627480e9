/*
 * Lets the user pick images from the device and returns their file paths to the caller. initLayout
 * reads the screen height, then init loads every image bucket through AlbumHelper, merges the
 * buckets into one list sorted newest first, and builds the grid adapter and the folder popup;
 * onCreate then attaches the selection listener. The selection lives in the shared static
 * Bimp.tempSelectBitmap, is capped at PublicWay.num, and is cleared in onDestroy. A chosen folder
 * swaps the grid's contents, and the send button or an accepted preview returns the paths under
 * IMG_CALLBACK.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mcm.photo.adapter.AlbumGridViewAdapter;
import com.welmerex.exmobi.mcm.photo.util.AlbumHelper;
import com.welmerex.exmobi.mcm.photo.util.Bimp;
import com.welmerex.exmobi.mcm.photo.util.ImageBucket;
import com.welmerex.exmobi.mcm.photo.util.ImageItem;
import com.welmerex.exmobi.mcm.photo.util.ListImageDirPopupWindow;
import com.welmerex.exmobi.mcm.photo.util.PublicWay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumActivity  extends BaseActivity implements ListImageDirPopupWindow.OnImageDirSelected{
    private GridView gridView;
    private Intent intent;
    //下边包覆盖层
    private RelativeLayout bottomLayout;
    private AlbumGridViewAdapter gridImageAdapter;
    public static final String IMG_CALLBACK = "img_callback";
    public static final String TXT_DISPLAY_FLAG = "txt_display";
    public static final String IS_UPLOAD_FLAG = "isUpload";
    /**
     * Filled in initLayout before init() runs, because the folder popup's height is taken from it.
     */
    private int mScreenHeight;
    //去相册文字
    private TextView photoAlbum;
    private TextView preview;
    private TextView tv;
    private AlbumHelper helper;
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    /**
     * Resolved once, when the class loads, through ResManager; sendString starts as this value and
     * switches to UPLOAD_STR for upload requests.
     */
    public static final String SEND_STR = ResManager.getInstance().getString(
            ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_tv_photo_comment"));
    public static final String UPLOAD_STR = ResManager.getInstance().getString(
            ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_tv_photo_upload"));
    private String sendString = SEND_STR;
    /**
     * Static so other code can reach them; onDestroy sets bitmap to null and empties both lists.
     */
    public static Bitmap bitmap;
    //全部数据（按修改时间排序）
    public static ArrayList<ImageItem> dataList;
    //所有相册数据
    public static List<ImageBucket> contentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bitmap = BitmapFactory.decodeResource(getResources(),
            ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_img_small_default"));
        //显示左边按钮
        showLeftBtnLayout();
        //右边按钮可见
        mobark_righttitle.setVisibility(View.VISIBLE);
        setTitle(ResManager.getInstance().getString(
            ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_tv_photo_picturetitle")));
        // gridImageAdapter is built in init(), which runs from initLayout, so it must already
        // exist before setTxtDisplay is called here.
        boolean isUpload = getIntent().getBooleanExtra(IS_UPLOAD_FLAG, false);
        if(isUpload){
            sendString = UPLOAD_STR;
            gridImageAdapter.setTxtDisplay(sendString);
        }
        initListener();
        isShowOkBt();
    }

    /*
     * GridView初始化设置数据
     **/
    private void init() {
        helper = new AlbumHelper();
        helper.init(getApplicationContext());
        contentList = helper.getImagesBucketList(false);
        dataList = new ArrayList<ImageItem>();
        // Each bucket's images are appended, and the sort below then orders the merged list by
        // modified date, newest first, whatever folder they came from.
        for(int i = 0; i<contentList.size(); i++){
            dataList.addAll( contentList.get(i).imageList );
        }
        Collections.sort(dataList, new ImageItemComparator());
        photoAlbum = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier(
            "R.id.exmobi_mam_sdk_album_photo"));
        photoAlbum.setOnClickListener(new AlbumListener());
        preview = (TextView) findViewById(ResManager.getInstance()
            .getResourcesIdentifier("R.id.exmobi_mam_sdk_preview"));
        preview.setOnClickListener(new PreviewListener());
        intent = getIntent();
        gridView = (GridView) findViewById(ResManager.getInstance().getResourcesIdentifier(
            "R.id.exmobi_mam_sdk_myGrid"));
        bottomLayout = (RelativeLayout) findViewById(ResManager.getInstance().getResourcesIdentifier(
            "R.id.exmobi_mam_sdk_bottom_layout"));
        gridImageAdapter = new AlbumGridViewAdapter(AlbumActivity.this, dataList, Bimp.tempSelectBitmap);
        gridView.setAdapter(gridImageAdapter);
        tv = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier(
            "R.id.exmobi_mam_sdk_myText"));
        gridView.setEmptyView(tv);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The gallery pages through all images ("2"), starting at the tapped one.
                Intent it = new Intent(AlbumActivity.this, GalleryActivity.class);
                it.putExtra(TXT_DISPLAY_FLAG, sendString);
                it.putExtra("position", "2");
                // The grid may be showing one folder, so the tapped grid position is turned into
                // that item's index in the full dataList.
                it.putExtra("ID", dataList.indexOf(gridImageAdapter.getItem(position)));
                startActivity(it);
            }
        });
        initListDirPopupWindw();
    }

    private void initListener() {
        gridImageAdapter.setOnItemClickListener (new AlbumGridViewAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(CheckBox block, int position, boolean isChecked, CheckBox chooseBt) {
                // At the limit a tap can only deselect. For example, with num 9 and nine selected,
                // tapping an unselected image unchecks it and shows the limit toast, while tapping
                // a selected one removes it and leaves eight.
                if (Bimp.tempSelectBitmap.size() >= PublicWay.num) {
                    block.setChecked(false);
                    if(!removeOneData(gridImageAdapter.getItem(position))){
                        Toast.makeText(AlbumActivity.this, ResManager.getInstance().getString(
                            ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_tv_photo_morenumberpicture")), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        gridImageAdapter.getItem(position).setSelected(false);
                        chooseBt.setChecked(false);
                        isShowOkBt();
                    }
                    return;
                }
                // The item's selected flag, the check box and the shared list are updated
                // together, so the adapter and this screen agree on what is picked.
                if (isChecked) {
                    chooseBt.setChecked(true);
                    gridImageAdapter.getItem(position).setSelected(true);
                    Bimp.tempSelectBitmap.add(gridImageAdapter.getItem(position));
                    // The title shows the count against the limit, for example "Send(3/9)".
                    mobark_righttitle.setText(sendString+"(" + Bimp.tempSelectBitmap.size()
                            + "/" + PublicWay.num + ")");
                } else {

                    gridImageAdapter.getItem(position).setSelected(false);
                    Bimp.tempSelectBitmap.remove(gridImageAdapter.getItem(position));
                    chooseBt.setChecked(false);
                    mobark_righttitle.setText(sendString+"(" + Bimp.tempSelectBitmap.size()
                            + "/" + PublicWay.num + ")");
                }
                isShowOkBt();
            }
        });

        mobark_righttitle.setOnClickListener(new AlbumSendListener());
    }

    //弹出相册目录选择
    private class AlbumListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mListImageDirPopupWindow
            .setAnimationStyle(ResManager.getInstance().getResourcesIdentifier("R.style.exmobi_mam_sdk_anim_popup_dir"));
            mListImageDirPopupWindow.showAsDropDown(bottomLayout, 0, 0);

            //设置背景颜色变暗
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = .3f;
            getWindow().setAttributes(lp);
        }
    }

    private class AlbumSendListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showProgressBar();
            ArrayList<String> imgList = new ArrayList<String>();
            // Only the paths are returned, in the order the images were selected.
            for(ImageItem item : Bimp.tempSelectBitmap){
                imgList.add(item.imagePath);
            }
            Intent data = new Intent();
            data.putStringArrayListExtra(IMG_CALLBACK, imgList);
            setResult(RESULT_OK, data);
            finish();
        }

    }

    /**
     * Returns true only when the item was in the shared selection; the caller uses false to tell a
     * new pick over the limit apart from a deselection.
     */
    private boolean removeOneData(ImageItem imageItem){
        boolean removed = false;
        if(Bimp.tempSelectBitmap.contains(imageItem)){
            Bimp.tempSelectBitmap.remove(imageItem);
            mobark_righttitle.setText(sendString+"(" + Bimp.tempSelectBitmap.size()
                    + "/" + PublicWay.num + ")");
            removed = true;
        }
        return removed;
    }

    /**
     * Sorts newest first: an item with date 200 compares as -1 against one with 100, so it comes
     * first. A null item or equal dates give 0, so those items stay in their relative order.
     */
    public class ImageItemComparator implements Comparator<ImageItem> {
        @Override
        public int compare(ImageItem imageItem1,
                           ImageItem imageItem2){

            if(imageItem1 ==null || imageItem2 ==null){
                return 0;
            }
            if(imageItem1.getModifiedDate() == imageItem2.getModifiedDate()){
                return 0;
            }else{
                return imageItem1.getModifiedDate()>imageItem2.getModifiedDate()?-1:1;
            }
        }
    }

    //预览按钮的监听
    private class PreviewListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With nothing selected the tap does nothing, which matches isShowOkBt making this
            // view unclickable.
            if (Bimp.tempSelectBitmap.size() > 0) {
                // Reuses the intent that started this activity, so its extras go on to
                // GalleryActivity; "1" marks a preview of the selection, and request code 16 is
                // handled in onActivityResult.
                intent.putExtra("position", "1");
                intent.setClass(AlbumActivity.this, GalleryActivity.class);
                intent.putExtra(TXT_DISPLAY_FLAG, sendString);
                startActivityForResult(intent, 16);
            }
        }
    }

    /**
     * Enables the preview and send controls only while at least one image is selected and shows
     * the count on both. For example, with three of nine picked the title reads "sendString(3/9)"
     * and the preview text is followed by "(3)".
     */
    public void isShowOkBt() {
        if (Bimp.tempSelectBitmap.size() > 0) {
            mobark_righttitle.setText(sendString+"("+Bimp.tempSelectBitmap.size()+
                    "/"+PublicWay.num+")");
            preview.setText(ResManager.getInstance().getString(
                ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_tv_photo_preview"))
                    +"("+ Bimp.tempSelectBitmap.size()+")");
            preview.setPressed(true);
            preview.setClickable(true);
            mobark_righttitle.setPressed(true);
            mobark_righttitle.setClickable(true);
        } else {
            mobark_righttitle.setText(sendString+"("+Bimp.tempSelectBitmap.size()+
                    "/"+PublicWay.num+")");
            preview.setText(ResManager.getInstance().getString(
                ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_tv_photo_preview")));
            preview.setPressed(false);
            preview.setClickable(false);
            mobark_righttitle.setPressed(false);
            mobark_righttitle.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        // Hands the adapter the shared selection again and redraws, so any change to
        // Bimp.tempSelectBitmap made while another screen was in front shows in the checks and
        // counts.
        gridImageAdapter.setSeletedData(Bimp.tempSelectBitmap);
        gridImageAdapter.notifyDataSetChanged();
        isShowOkBt();
        super.onResume();
    }

    /*
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindw() {
        // Spans the full width and 70% of the screen height; with a height of 1920 px that is 1344
        // px.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
                contentList, LayoutInflater.from(getApplicationContext())
                .inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_list_dir"), null));

        mListImageDirPopupWindow
        .setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the 0.3 dimming that AlbumListener applies when it shows the popup.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);

            }
        });

        // 设置选择文件夹的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    /**
     * 释放内存
     */
    @Override
    protected void onDestroy(){
        // The selected flags are cleared on the items themselves as well as in the shared list, so
        // a later album screen starts with nothing picked.
        for(ImageItem element : dataList){
            if(element.isSelected()){
                element.setSelected(false);
            }
        }
        contentList.clear();
        dataList.clear();
        bitmap=null;
        Bimp.tempSelectBitmap.clear();
        super.onDestroy();
    }

    @Override
    public void selected(ImageBucket floder) {
        // A null folder stands for "all images" and shows the merged dataList again.
        if(floder  == null){
            //全部图片
            gridImageAdapter.setData(dataList, Bimp.tempSelectBitmap);
            photoAlbum.setText(ResManager.getInstance().getString(
                ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_tv_photo_all")));
        }else{
            Collections.sort(floder.imageList, new ImageItemComparator());
            // Each folder is sorted the same way as dataList; the cast requires the folder's
            // imageList to be an ArrayList.
            gridImageAdapter.setData((ArrayList<ImageItem>) floder.imageList, Bimp.tempSelectBitmap);
            photoAlbum.setText(floder.bucketName);
        }
        gridImageAdapter.notifyDataSetChanged();
        mListImageDirPopupWindow.dismiss();
        //选中相册
        mListImageDirPopupWindow.adapter.setAlbumChecked(floder);
        mListImageDirPopupWindow.adapter.notifyDataSetChanged();
        isShowOkBt();
    }

    @Override
    public void initHandler(Message msg) {

    }

    @Override
    public void initLayout() {
        setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_plugin_camera_album"));
        //获取手机屏幕信息
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Must be read before init(), which builds the popup from it.
        mScreenHeight = outMetrics.heightPixels;
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 16 comes from PreviewListener. Accepting in the preview returns the current
            // selection at once, along with the "ORIGINAL" flag read from the returned data, which
            // defaults to false.
            case 16:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> imgList = new ArrayList<String>();
                    for(ImageItem item : Bimp.tempSelectBitmap){
                        imgList.add(item.imagePath);
                    }
                    Intent it = new Intent();
                    it.putStringArrayListExtra(IMG_CALLBACK, imgList);
                    boolean isOriginal = data.getBooleanExtra("ORIGINAL", false);
                    it.putExtra("ORIGINAL", isOriginal);
                    setResult(RESULT_OK, it);
                    finish();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
