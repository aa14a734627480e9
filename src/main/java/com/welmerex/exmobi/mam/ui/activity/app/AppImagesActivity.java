/*
 * Shows full-size app screenshots in a swipeable Gallery, with a row of dots marking the current
 * image. The image URLs and the start position arrive as the "imgs" and "index_select" extras;
 * onCreate loads them into GalleryImgAdapter, selects the start image and builds the dots. Each
 * gallery selection calls changeIndictor to move the highlighted dot. The adapter sizes every
 * image from the screen size and loads it through Universal Image Loader, using the inflater field
 * that findAllButton sets.
 */
package com.welmerex.exmobi.mam.ui.activity.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

/**
 * 应用截图Activity
 */
public class AppImagesActivity extends BaseActivity
{
    private Gallery gallery;

    private GalleryImgAdapter adapter;

    private LinearLayout gallery_indicator;

    private ArrayList<String> imgs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle("");

        // May be null when the extra is absent; the adapter is then left empty and initIndicator
        // builds no dots.
        imgs = getIntent().getStringArrayListExtra("imgs");

        index_select = getIntent().getIntExtra("index_select", 0);

        if (imgs != null)
        {
            // gallery and adapter must already be set by findAllButton when super.onCreate
            // returns, since they are used here without a null check.
            adapter.addData(imgs);
            adapter.notifyDataSetChanged();
        }

        // Defaults to the first image when the caller gives no index_select.
        gallery.setSelection(index_select);

        // Built after the data is read, since the dot count comes from imgs.
        initIndicator();
    }

    @Override
    public void findAllButton()
    {
        super.findAllButton();

        showLeftBtnLayout();

        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        gallery = (Gallery) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_gallery"));

        adapter = new GalleryImgAdapter();
        gallery.setAdapter(adapter);

        gallery_indicator = (LinearLayout) findViewById(ResManager.getInstance()
            .getResourcesIdentifier("R.id.exmobi_mam_sdk_viewGroup"));
    }

    @Override
    public void initButtonCallBack()
    {
        super.initButtonCallBack();

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                changeIndictor(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    private void changeIndictor(int index)
    {
        // Wraps the position into the dot range; with four images, a position of 5 maps to dot 1.
        int i = index % mImageViews.length;

        mImageViews[i].setBackgroundResource(ResManager.getInstance()
            .getResourcesIdentifier("R.drawable.exmobi_mam_sdk_cornround_dot_bule2"));
        // Every other dot is set back to grey, so exactly one dot is highlighted after each call.
        for (int j = 0; j < mImageViews.length; j++)
        {
            if (i != j)
            {
                mImageViews[j].setBackgroundResource(ResManager.getInstance()
                    .getResourcesIdentifier("R.drawable.exmobi_mam_sdk_cornround_dot_grey"));
            }
        }
    }

    // 指示器圆点
    private ImageView mImageViews[] = null;

    // 初始化指示器
    public void initIndicator()
    {
        // Clearing first keeps repeated calls from stacking a second row of dots.
        gallery_indicator.removeAllViews();

        int imageCount = imgs == null ? 0 : imgs.size();

        mImageViews = new ImageView[imageCount];

        for (int i = 0; i < imageCount; i++)
        {
            ImageView mImageView = new ImageView(this);
            int imageParams = ActivityUtil.dip2px(this, 6);// 定义点点图片的大小
            // Each dot is 6 dp square with 5 dp padding on all sides. The 30 left margin is in raw
            // pixels, not dp.
            int imagePadding = ActivityUtil.dip2px(this, 5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageParams, imageParams);
            params.leftMargin = 30;

            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setLayoutParams(params);
            mImageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
            mImageViews[i] = mImageView;

            // The first dot starts highlighted, matching a gallery opened at position 0.
            if (i == 0)
            {
                mImageViews[i].setBackgroundResource(ResManager.getInstance()
                    .getResourcesIdentifier("R.drawable.exmobi_mam_sdk_cornround_dot_bule2"));
            }
            else
            {
                mImageViews[i].setBackgroundResource(ResManager.getInstance()
                    .getResourcesIdentifier("R.drawable.exmobi_mam_sdk_cornround_dot_grey"));
            }

            gallery_indicator.addView(mImageViews[i]);
        }
    }

    // 默认选择第一个
    private int index_select = 0;

    // 页面异步消息处理
    @Override
    public void initHandler(Message msg)
    {

    }

    @Override
    public void initLayout()
    {
        setContentView(ResManager.getInstance()
            .getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_appimages"));
    }

    LayoutInflater inflater;

    private class GalleryImgAdapter extends BaseAdapter
    {
        private ArrayList<String> imgs = new ArrayList<String>();

        /**
         * Placeholder sizes until the constructor replaces both with sizes derived from the
         * screen.
         */
        protected int mDefaultItemHeight = 300;

        protected int mDefaultItemWidth = 600;

        // 图片显示选项
        private com.nostra13.universalimageloader.core.DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_img_small_default")).showImageForEmptyUri(ResManager.getInstance()
            .getResourcesIdentifier("R.drawable.exmobi_mam_sdk_img_small_default")).cacheInMemory(true).cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();

        private ImageLoader imageLoader = ImageLoader.getInstance();

        public GalleryImgAdapter()
        {
            DisplayMetrics displayInfo = AppConstant.getDisplayInfo(AppImagesActivity.this);
            // Leaves 45 dp of width and 100 dp of height free. For example, if 45 dp is 135 px on
            // a 1080-px-wide screen, each image is 945 px wide.
            mDefaultItemWidth = displayInfo.widthPixels - ActivityUtil.dip2px(AppImagesActivity.this, 45);
            mDefaultItemHeight = displayInfo.heightPixels - ActivityUtil.dip2px(AppImagesActivity.this, 100);
        }

        public void addData(ArrayList<String> imgs)
        {
            // Appends to any images already held rather than replacing them.
            this.imgs.addAll(imgs);
        }

        @Override
        public int getCount()
        {
            return imgs.size();
        }

        @Override
        public Object getItem(int position)
        {
            return imgs.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates only when the Gallery offers no view to reuse. The size and picture are set
            // on every call, so reused views get the current image.
            if (convertView == null)
            {
                convertView = inflater.inflate(ResManager.getInstance()
                    .getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_gallery"), null);
            }

            ImageView image = (ImageView) convertView.findViewById(ResManager.getInstance()
                    .getResourcesIdentifier("R.id.exmobi_mam_sdk_imageView"));

            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();

            // Creates new params when the inflated view has none; otherwise it resizes the
            // existing ones in place.
            if (layoutParams == null)
            {
                layoutParams = new ViewGroup.LayoutParams(mDefaultItemWidth, mDefaultItemHeight);
            }
            else
            {
                layoutParams.width = mDefaultItemWidth;
                layoutParams.height = mDefaultItemHeight;
            }

            image.setLayoutParams(layoutParams);

            // Item strings are turned into full URLs by Global.getImageUrl before loading.
            imageLoader.displayImage(Global.getInstance().getImageUrl(imgs.get(position)), image, options);
            return convertView;
        }

    }
}
