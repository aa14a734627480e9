/*
 * Renders a chat row for an image message and keeps its loading state in msg.loadingStatus, which
 * the adapter's message objects carry between redraws. createImageMsgRender inflates or reuses the
 * row and wires a tap that opens a full-screen preview of the adapter's image messages. It then
 * calls loadImage and render. loadImage starts a download only for an unloaded image without a
 * local file, and its callback sets success or failure and notifies the adapter so rows redraw.
 * msgSuccess picks spinner, visibility and URL from that status, and changeImageSize fits the
 * image into a box between 100 and 150 dp.
 */
package com.welmerex.rtc.ui.chat.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvinex.FHImComponent.FHImChatComponentRelativeLayout;
import com.welmerex.common.components.imagepreview.PreviewImagesActivity;
import com.welmerex.imsdk.Utils;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.service.store.IMStoreCallback;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.rtc.ui.chat.MessageAdapter;
import com.welmerex.rtc.ui.chat.item.holder.BaseHolder;
import com.welmerex.rtc.ui.widget.IMBaseImageView;
import com.welmerex.rtc.utils.IMUIHelper;

import java.io.File;
import java.util.List;

public class ImageRenderView extends BaseMsgRenderView {

	private static final String TAG = "ImageRenderView";

	private IMBaseImageView messageImage;
	private ImageView messageImageBG;
	private View messageLayout;
	/**
	 * Static and shared by every row; overwritten by the factory, constructor, inflater and
	 * previewMsgImage, and used for resource lookups in onFinishInflate.
	 */
	private static Context mContext;

	// loading
	private ProgressBar mImageLoadingProgress;

	/**
	 * Opens the preview of all given image messages, starting at the one with curMsgId.
	 */
	private static void previewMsgImage(final Context ctx, final List<IMCommNormalMessage> images, final long curMsgId) {

		mContext = ctx.getApplicationContext();
		 // An empty list opens nothing.
		 if (images.size() == 0) {
			return;
		}
		 // Preview URLs follow the list order, and the message whose msgid equals curMsgId
		 // supplies curImage.
		 String[] imagePath  = new String[images.size()];
		 String curImage = "";
		 for (int i = 0; i < images.size(); i++) {
				ImageContent imageInfo = ContentParser.getImage(images.get(i));
				imagePath[i] = IMStoreService.instance.getImageStoreUrl(imageInfo.hash);
				if (images.get(i).msgid == curMsgId) {
					curImage = imagePath[i];
				}
		}
		Intent i = new Intent(ctx,PreviewImagesActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("curImage", curImage);
		bundle.putStringArray("images", imagePath);
		i.putExtras(bundle);
		ctx.startActivity(i);
		((Activity) ctx).overridePendingTransition(
				Utils.getResourcesIdentifier(ctx,"R.anim.tt_image_enter"),
				Utils.getResourcesIdentifier(ctx,"R.anim.tt_stay"));
	}

	/**
	 * A null view is inflated with a BaseHolder tag; otherwise the recycled view must be an
	 * ImageRenderView.
	 */
	public static View createImageMsgRender(final MessageAdapter adapter, final IMCommNormalMessage msg, int position, View view,
			ViewGroup viewGroup, boolean isMine) {
		final Context ctx = FHImChatComponentRelativeLayout.act;
		mContext = ctx == null ? null : ctx.getApplicationContext();
		ImageRenderView imgView = null;
		if (view == null) {
			imgView = ImageRenderView.inflater(ctx, viewGroup, isMine);

			BaseHolder holder = new BaseHolder();
			holder.setPortrait(imgView.portrait);
			holder.setMessageFailed(imgView.messageFailed);
			imgView.setTag(holder);
		} else {
			imgView = (ImageRenderView) view;
		}

		ImageView messageImage = imgView.getMessageImage();
		final long msgId = msg.msgid;
		// The overridden setOnClickListener attaches this to messageImage, and the image list is
		// fetched from the adapter at tap time.
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewMsgImage(ctx, adapter.getImageMsgList(msg), msgId);
			}
		});

		messageImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		
		// loadImage runs before render, so loadingStatus is already loading or success for an
		// unloaded message when rendering starts.
		imgView.loadImage(msg,adapter);
		imgView.render(msg, ctx);
		return imgView;
	}

	// loadingStatus: 0 = not loaded, 1 = loading, 2 = loaded, 3 = loading failed
	public void loadImage(final IMCommNormalMessage msg, final MessageAdapter adapter){
		// Only an unloaded message is acted on, so each download starts once and later calls for a
		// message that is loading, loaded or failed do nothing.
		if(msg.loadingStatus==IMCommNormalMessage.LOADSTATUS_UNLOAD){
			String path = getImagePath(msg);
			File file = new File(path);
			if(file.exists()==false){
				    msg.loadingStatus=IMCommNormalMessage.LOADSTATUS_LOADING;
				    if(mImageLoadingProgress!=null){
				    	mImageLoadingProgress.setVisibility(View.VISIBLE);
				    }
				    
				    ImageContent imageContent = ContentParser.getImage(msg);
					// In the callback, result 200 marks success and any other value marks failure.
					// notifyDataSetChanged makes rows read the new status; an exception from it is
					// printed, not thrown.
					IMStoreService.instance.downloadImage(imageContent.hash, imageContent.filesize, imageContent.imageslices,new IMStoreCallback.DownloadCallback() {
					

						@Override
						public void onFinished(int result, String hash){
							Log.d(TAG, "load image result=" + result);
							if (result!=200) {
								msg.loadingStatus=IMCommNormalMessage.LOADSTATUS_FAILURE;
							}else{
								msg.loadingStatus=IMCommNormalMessage.LOADSTATUS_SUCCESS;
							}
							try {
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			}else{
				msg.loadingStatus=IMCommNormalMessage.LOADSTATUS_SUCCESS;
				if(mImageLoadingProgress!=null){
			    	mImageLoadingProgress.setVisibility(View.GONE);
			    }
			}
		}
	}
	
	public ImageRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context.getApplicationContext();
	}

	/**
	 * 绘制返回view
	 * @param context
	 * @param viewGroup
	 * @param isMine
	 * @return
	 */
	public static ImageRenderView inflater(Context context, ViewGroup viewGroup, boolean isMine) {
		int id = 0;
		if (isMine) {
			id = Utils.getResourcesIdentifier(context, "R.layout.tt_mine_image_message_item");
		} else {
			id = Utils.getResourcesIdentifier(context, "R.layout.tt_other_image_message_item");
		}
		
		mContext = context.getApplicationContext();
		
		ImageRenderView imageRenderView = (ImageRenderView) LayoutInflater.from(context).inflate(id, viewGroup, false);
		imageRenderView.isMine = isMine;
		imageRenderView.setParentView(viewGroup);
		return imageRenderView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		messageLayout = findViewById(Utils.getResourcesIdentifier(mContext,
				"R.id.message_layout"));
		messageImage = (IMBaseImageView) findViewById(Utils.getResourcesIdentifier(mContext,
				"R.id.message_image"));
		messageImage.setDefaultImageRes(Utils.getResourcesIdentifier(mContext,
				"R.drawable.fhimplugin_img_small_default"));
		mImageLoadingProgress=(ProgressBar)findViewById(Utils.getResourcesIdentifier(mContext,
				"R.id.tt_image_progress"));
		messageImageBG = (ImageView) findViewById(Utils.getResourcesIdentifier(mContext,
			"R.id.message_image_bg"));
	}

	/**
	 * Local file path derived from the image hash; compare getImageUrl, which gives the display
	 * URL for the same hash.
	 */
	private String getImagePath(IMCommNormalMessage msg){
		ImageContent imageContent = ContentParser.getImage(msg);
		return IMStoreService.instance.getImageStorePath(imageContent.hash);
	}
	
	private String getImageUrl(IMCommNormalMessage msg){
		ImageContent imageContent = ContentParser.getImage(msg);
		return IMStoreService.instance.getImageStoreUrl(imageContent.hash);
	}

	/**
	 * Routes row clicks to the image view instead of the whole row.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		messageImage.setOnClickListener(l);
	}

	@Override
	public void msgFailure(IMCommNormalMessage entity) {
		super.msgFailure(entity);
		changeImageSize(entity);
		if (new File(getImagePath(entity)).exists()) {
			messageImage.setImageUrl("file://" + getImagePath(entity));
		}
		if(mImageLoadingProgress!=null){
			mImageLoadingProgress.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void msgStatusError(IMCommNormalMessage entity) {
		super.msgStatusError(entity);
		if(mImageLoadingProgress!=null){
			mImageLoadingProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void msgSendinging(IMCommNormalMessage entity) {
		super.msgSendinging(entity);
		changeImageSize(entity);
		if (new File(getImagePath(entity)).exists()) {
			messageImage.setImageUrl("file://" + getImagePath(entity));
		}
	}
	
	/**
	 * Example, if dip2px gives 100 and 150 px: a 60x40 image has max 60 < 100, scale 100/60,
	 * giving 100x66. A 120x80 image keeps its size. A 300x200 image scales by 0.5 to 150x100. A
	 * width of 0 or less leaves the layout untouched. Params, with the background matched, are set
	 * only when the size changes.
	 */
	private void changeImageSize(IMCommNormalMessage msg) {
		ViewGroup.LayoutParams layout = messageImage.getLayoutParams();
		ImageContent imageContent = ContentParser.getImage(msg);

		try {
			int bmpWidth;
			int bmpHeight;
			int scaleW;
			int scaleH;

			int frameSize1 = IMUIHelper.dip2px(getContext(), 100);
			int frameSize2 = IMUIHelper.dip2px(getContext(), 150);

			bmpWidth = imageContent.width;
			if (bmpWidth > 0) {
				bmpHeight = imageContent.height;
				int bmpMax = bmpWidth > bmpHeight ? bmpWidth : bmpHeight;
				if (bmpMax < frameSize1) {
					float scale = (float) frameSize1 / (float) bmpMax;
					scaleW = (int) (bmpWidth * scale);
					scaleH = (int) (bmpHeight * scale);
				} else if (bmpMax < frameSize2) {
					scaleW = (bmpWidth );
					scaleH = (bmpHeight );
				} else {
					float scale = (float) frameSize2 / (float) bmpMax;
					scaleW = (int) (bmpWidth * scale);
					scaleH = (int) (bmpHeight * scale);
				}
				if (layout.width != scaleW || layout.height != scaleH) {
					layout.width = scaleW;
					layout.height = scaleH;
					messageImage.setLayoutParams(layout);

					//fill bg
					messageImageBG.setLayoutParams(layout);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resizes before setting the URL so the image is laid out at its fitted size.
	 */
	private void displayImage(IMCommNormalMessage msg) {
		String url = getImageUrl(msg);
		changeImageSize(msg);
		messageImage.setImageUrl(url);
	}

	/**
	 * An empty URL is treated as an error. Loading shows the spinner and hides the image while
	 * still assigning its URL. Success hides the spinner and shows the image, and failure marks
	 * the error and hides the image. Unloaded only logs.
	 */
	@Override
	public void msgSuccess(IMCommNormalMessage msg) {
		super.msgSuccess(msg);
		
		IMCommNormalMessage imageMessage = msg;
		String url = getImageUrl(imageMessage);
		if(TextUtils.isEmpty(url)){
			msgStatusError(msg); 
			return;
		}
		
		switch (msg.loadingStatus) {
		case IMCommNormalMessage.LOADSTATUS_UNLOAD:
			Log.e(TAG, "********LOADSTATUS_UNLOAD");
			break;
		case IMCommNormalMessage.LOADSTATUS_LOADING:
			if(mImageLoadingProgress!=null){
				mImageLoadingProgress.setVisibility(View.VISIBLE);
			}
			messageImage.setVisibility(View.INVISIBLE);
			displayImage(msg);
			break;
		case IMCommNormalMessage.LOADSTATUS_SUCCESS:
			if(mImageLoadingProgress!=null){
				mImageLoadingProgress.setVisibility(View.GONE);
			}
			displayImage(msg);
			messageImage.setVisibility(View.VISIBLE);
			break;
		case IMCommNormalMessage.LOADSTATUS_FAILURE:
			msgStatusError(imageMessage);
			if(mImageLoadingProgress!=null){
				mImageLoadingProgress.setVisibility(View.GONE);
			}
			messageImage.setVisibility(View.INVISIBLE);
			displayImage(msg);
			break;
		default:
			break;
		}
	}

	public  View getMessageLayout() {
		return this.messageLayout;
	}
	
	public  ImageView getMessageImage() {
		return this.messageImage;
	}
}
