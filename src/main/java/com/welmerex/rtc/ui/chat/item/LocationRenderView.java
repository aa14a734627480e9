/*
 * Renders a chat row for a shared location: a map thumbnail fetched from a URL built from the
 * coordinates in the message's userdata, with the address shown beneath it.
 * createLocationMsgRender reuses a recycled row or inflates the mine or other layout, then calls
 * loadImage and the inherited render. The child views that loadImage and the status callbacks use
 * are bound in onFinishInflate, so a row must be fully inflated before either runs. Of the status
 * callbacks, only msgSuccess installs a click action, which opens DetailActivity with the parsed
 * coordinates and address.
 */
package com.welmerex.rtc.ui.chat.item;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvinex.FHImComponent.FHImChatComponentRelativeLayout;
import com.zenvinex.FHImComponent.stub.ResManager;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.service.DemoContactService;
import com.welmerex.rtc.ui.chat.MessageAdapter;
import com.welmerex.rtc.ui.chat.item.holder.BaseHolder;
import com.welmerex.rtc.ui.location.DetailActivity;
import com.welmerex.rtc.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class LocationRenderView extends BaseMsgRenderView{
	private final static String TAG = "LocationRenderView";
	private View messageLayout;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView messageImage;
	private ProgressBar mImageLoadingProgress;
	private TextView mAddressTextView;
	/**
	 * The same default drawable covers empty URL, failure and loading, and caching in memory and
	 * on disk lets rows with the same coordinates reuse the image instead of fetching it again.
	 */
	private DisplayImageOptions options2 = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(ResManager.getInstance().getResourcesIdentifier("R.drawable.fhimplugin_img_small_default"))
	.showImageOnFail(ResManager.getInstance().getResourcesIdentifier("R.drawable.fhimplugin_img_small_default"))
	.showImageOnLoading(ResManager.getInstance().getResourcesIdentifier("R.drawable.fhimplugin_img_small_default"))
	.cacheInMemory(true).cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
	.build();
	
	
	

	/**
	 * Static and shared by every instance; the constructor sets it before onFinishInflate runs,
	 * which needs it to resolve the child view ids.
	 */
	static Context mContext;
	
	public  LocationRenderView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		mContext = context.getApplicationContext();
	}
	
	public static  View createLocationMsgRender(MessageAdapter adapter, final IMCommNormalMessage msg,
			int position, View convertView,ViewGroup viewGroup,boolean isMine) {
		Context context  = adapter.getContext().getContext();
		context = FHImChatComponentRelativeLayout.act;
		DemoContactService.instance.getContactInfo(msg.sender);
		LocationRenderView localRenderView;
		// A new row gets a BaseHolder carrying its portrait and failed-marker views; a recycled
		// convertView is cast directly, so the adapter must only hand back rows inflated as
		// LocationRenderView.
		if (convertView == null) {
			localRenderView = inflater(context, viewGroup , isMine);
			BaseHolder holder = new BaseHolder();
			holder.setPortrait(localRenderView.portrait);
			holder.setMessageFailed(localRenderView.messageFailed);
			localRenderView.setTag(holder);
		} else {
			localRenderView = (LocationRenderView) convertView;
		}
		mContext = context.getApplicationContext();
		localRenderView.loadImage(msg);
		localRenderView.render(msg, context);
		return localRenderView;
	}
	
	public void loadImage(final IMCommNormalMessage msg){
		mImageLoadingProgress.setVisibility(View.GONE);
		// The parsed array is read by position: index 0 is latitude, 1 is longitude and 2 is the
		// address text; Double.valueOf throws NumberFormatException if either coordinate is not
		// numeric.
		String [] latandlnt = Utils.getLocationLatandlng(msg.userdata);
		String lat = latandlnt[0];
		String lnt = latandlnt[1];
		String address = latandlnt[2];
		double latitude = Double.valueOf(lat);
		double longitude = Double.valueOf(lnt);
		// The center parameter takes longitude first, then latitude; for lat "39.9" and lnt
		// "116.4" it becomes center=116.4,39.9 at zoom level 17.
		String url = "http://api.map.baidu.com/staticimage?center="+lnt+","+lat+"&zoom=17";
		imageLoader.displayImage(url, messageImage,options2 );
		mAddressTextView.setText(address);
	}
	
	
	public static LocationRenderView inflater(Context context, ViewGroup viewGroup,boolean isMine) {
		// The layout root must be a LocationRenderView or the cast below fails; attachToRoot is
		// false so the adapter, not the inflater, adds the row to the list.
		int resId = isMine ? com.welmerex.imsdk.Utils.getResourcesIdentifier(context,"R.layout.tt_mine_location_message_item") :
			com.welmerex.imsdk.Utils.getResourcesIdentifier(context,"R.layout.tt_other_location_message_item");
		mContext = context.getApplicationContext();
		LocationRenderView imageRenderView = (LocationRenderView) LayoutInflater.from(
				context).inflate(resId, viewGroup, false);
		imageRenderView.isMine = isMine;
		imageRenderView.setParentView(viewGroup);
		return imageRenderView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		messageLayout = findViewById(com.welmerex.imsdk.Utils.getResourcesIdentifier(mContext,"R.id.message_layout"));
		messageImage = (ImageView) findViewById(com.welmerex.imsdk.Utils.getResourcesIdentifier(mContext,"R.id.message_image"));
		mImageLoadingProgress = (ProgressBar) findViewById(com.welmerex.imsdk.Utils.getResourcesIdentifier(mContext,"R.id.tt_image_progress"));
		mAddressTextView = (TextView) findViewById(com.welmerex.imsdk.Utils.getResourcesIdentifier(mContext,"R.id.address"));

	}
	
	/**
	 * Clicks are routed to the map image only, and passing null removes any earlier listener from
	 * a recycled row.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		messageImage.setOnClickListener(listener);
	}
	@Override
	public void msgFailure(IMCommNormalMessage entity) {
		super.msgFailure(entity);
		setOnClickListener(null);
		mImageLoadingProgress.setVisibility(View.GONE);
		// Reloading the thumbnail keeps the map and address visible on a failed message, while the
		// null listener makes it inert.
		loadImage(entity);
	}
	@Override
	public void msgStatusError(IMCommNormalMessage entity) {
		super.msgStatusError(entity);
		mImageLoadingProgress.setVisibility(View.GONE);
	}

	@Override
	public void msgSendinging(IMCommNormalMessage entity) {
		super.msgSendinging(entity);
		// The image cannot be tapped while the message is still sending.
		setOnClickListener(null);
	}


	@Override
	public void msgSuccess(final IMCommNormalMessage msg) {
		super.msgSuccess(msg);
		IMCommNormalMessage imageMessage = msg;
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击查看位置详情
				String [] latandlnt = Utils.getLocationLatandlng(msg.userdata);
				String lat = latandlnt[0];
				String lnt = latandlnt[1];
				String address = latandlnt[2];
				double latitude = Double.valueOf(lat);
				double longitude = Double.valueOf(lnt);
				DetailActivity.actionStart(v.getContext(),latitude,longitude, address);
			}
		});
		
		messageImage.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		
		//loading
		switch (msg.loadingStatus) {
		case IMCommNormalMessage.LOADSTATUS_UNLOAD:
			Log.e(TAG, "********LOADSTATUS_UNLOAD");
			break;
		case IMCommNormalMessage.LOADSTATUS_LOADING:
			mImageLoadingProgress.setVisibility(View.VISIBLE);
			break;
		case IMCommNormalMessage.LOADSTATUS_SUCCESS:
			mImageLoadingProgress.setVisibility(View.GONE);
			break;
		case IMCommNormalMessage.LOADSTATUS_FAILURE:
			msgStatusError(imageMessage);
			mImageLoadingProgress.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}
	
}
