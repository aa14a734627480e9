/*
 * Binds a list of CMSChannelInfo entries to list rows, where each entry carries one or more
 * ContentInfo items. getView picks a layout from the first ContentInfo: if its url is the literal
 * "description", it builds a welcome row with a circular thumbnail. Otherwise it builds a main row
 * from that first item and appends one sub-row for each further item through doDisplayOtherRow.
 * Taps open WebViewActivity with the item url and the name from setChannelName. Long presses ask
 * the hosting ContentListActivity to show its popup for the row's position, on welcome rows always
 * and on other rows only when not in history mode. setData and addData replace or extend the list
 * that getCount and getView read.
 */
package com.welmerex.exmobi.mam.ui.adapter.channel;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.net.obj.CMSChannelInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.ContentInfo;
import com.welmerex.exmobi.mam.sdk.util.DateUtil;
import com.welmerex.exmobi.mam.ui.activity.im.channel.ContentListActivity;
import com.welmerex.exmobi.mam.ui.activity.im.channel.WebViewActivity;
import com.welmerex.exmobi.mam.ui.widget.TitlePopup;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ContentListAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list itself, as passed to the constructor or setData, so outside changes
	 * to it show up here.
	 */
	private ArrayList<CMSChannelInfo> Infos;
	private Context mContext;
	private String title;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsFirst;
	private List<String> checkState;
	private boolean operateFlag;
	private TitlePopup titlePopup;
	private Map<Integer, String> urlMap;
	/**
	 * When true, normal and sub-rows get no long-click popup, though welcome rows still do.
	 */
	private boolean mIsHistory;

	/**
	 * Both image option sets use the same empty-uri drawable and caching. They differ only in
	 * displayer: circular for welcome rows, plain for content thumbnails.
	 */
	public ContentListAdapter(Context context, ArrayList<CMSChannelInfo> vector, boolean isHistory) {
		mContext = context;
		Infos = vector;
		operateFlag = false;
		mIsHistory = isHistory;

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(
						ResManager
								.getInstance()
								.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_img_default"))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		optionsFirst = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(
						ResManager
								.getInstance()
								.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_img_default"))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();
		imageLoader = ImageLoader.getInstance();
		titlePopup = new TitlePopup(context, 480, 130);
	}

	@Override
	public int getCount() {
		// A null list gives an empty adapter rather than failing.
		return Infos == null ? 0 : Infos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed, not the CMSChannelInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int mPosition=position;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every entry must have a non-empty mContentInfos, because index 0 is read before any
		// check.
		final CMSChannelInfo info = Infos.get(position);
		if ("description".equals(info.mContentInfos.get(0).mUrl)) {// 可能是欢迎页
			// Each welcome row is inflated fresh, and the passed convertView is not reused.
			convertView = inflater.inflate(
					ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_contentlist_item_first"),
					null);
			ImageView channelImg = (ImageView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_channel_img"));
			TextView channelDes = (TextView) convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_channel_description"));
			TextView publishTime = (TextView) convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_publish_time"));
			final View view = convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_rl_welcome"));

			// The stored time is parsed with its Chinese year/month/day/hour/minute pattern, then
			// re-formatted to "yyyy-MM-dd HH:mm:ss" for DateUtil.generateTimeDescription. If
			// parsing fails, the raw string is shown unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
			Date publishdate = null;
			try {
				publishdate = sdf.parse(info.mContentInfos.get(0).mPublishTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			channelDes.setText(info.mContentInfos.get(0).mTitle);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			publishTime.setText(publishdate == null ? info.mContentInfos.get(0).mPublishTime
					: DateUtil.generateTimeDescription(sdf1.format(publishdate)));

			// Welcome thumbnails are fetched under "/files" with mThumbImageId appended directly,
			// while content thumbnails use "/imgd/".
			imageLoader.displayImage(GlobalSet.MOSSSL_URL + "/files" + info.mContentInfos.get(0).mThumbImageId, channelImg, optionsFirst);
			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
				  ((ContentListActivity)mContext).showTitlePopup(view, mPosition);
					// Returning false reports the long press as not consumed.
					return false;
				}
			});
		} else {

			// A fresh layout per call means channel_other_layout starts empty. Sub-rows added by
			// doDisplayOtherRow therefore never pile up from an earlier binding.
			convertView = inflater.inflate(
					ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_contentlist_item"), null);
			final RelativeLayout rlItemMain = (RelativeLayout) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier(
					"R.id.exmobi_mam_sdk_channal_item_main"));
			final RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier(
					"R.id.exmobi_mam_sdk_relative_layout"));
			final TextView contentTitle = (TextView) convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_content_title"));
			TextView contentTitleU = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier(
					"R.id.exmobi_mam_sdk_content_title_two"));
			final ImageView contentImg = (ImageView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier(
					"R.id.exmobi_mam_sdk_content_img"));
			TextView contentTime = (TextView) convertView
					.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_publish_time"));
			TextView contentSummary = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier(
					"R.id.exmobi_mam_sdk_content_summary"));
			TextView contentAuthor = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier(
					"R.id.exmobi_mam_sdk_content_author"));
			TextView messageTime = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier(
					"R.id.exmobi_mam_sdk_message_time"));
			CheckBox box = (CheckBox) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_checkbox"));
			final LinearLayout channel_other_layout = (LinearLayout) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier(
					"R.id.exmobi_mam_sdk_other_layout"));
			final RelativeLayout footer = (RelativeLayout) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier(
					"R.id.exmobi_mam_sdk_content_footer"));

			final ArrayList<ContentInfo> mContentInfos = info.mContentInfos;
			// With more than one item, the row shows only the second title view and the stacked
			// sub-rows, hiding footer, title and summary. With one item, that second title view is
			// hidden instead.
			if ((mContentInfos != null) && (mContentInfos.size() > 1)) {
				footer.setVisibility(View.GONE);
				contentTitle.setVisibility(View.GONE);
				contentSummary.setVisibility(View.GONE);
			} else {
				contentTitleU.setVisibility(View.GONE);
			}
			// Index 0 fills the main row; every later index becomes an appended sub-row.
			for (int i = 0; i < mContentInfos.size(); i++) {

				final ContentInfo contentInfo = mContentInfos.get(i);
				if (i == 0) {
					// mPublishTime must contain a space, since time[1] is read next; messageTime
					// shows only the text before the first space.
					String time[] = contentInfo.mPublishTime.split(" ");
					time[1] = time[1].replace('时', ':');
					time[1] = time[1].substring(0, time[1].length() - 1);
					contentTitle.setText(contentInfo.mTitle);
					contentTitleU.setText(contentInfo.mTitle);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
					Date publishdate = null;
					try {
						publishdate = sdf.parse(contentInfo.mPublishTime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					contentTime.setText(publishdate == null ? contentInfo.mPublishTime
							: DateUtil.generateTimeDescription(sdf1.format(publishdate)));
					messageTime.setText(time[0]);
					contentSummary.setText(contentInfo.mSummary);
					contentAuthor.setText(contentInfo.mAuthor);
					// A blank or whitespace-only thumbnail id hides the image view instead of
					// loading.
					if ((contentInfo.mThumbImageId != null) && (contentInfo.mThumbImageId.trim().length() != 0)) {
						contentImg.setVisibility(View.VISIBLE);
						imageLoader.displayImage(GlobalSet.MOSSSL_URL + "/imgd/" + contentInfo.mThumbImageId, contentImg, options);

					} else {
						contentImg.setVisibility(View.GONE);
					}

					relativeLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent it = new Intent();
							it.setClass(mContext, WebViewActivity.class);
							it.putExtra("url", contentInfo.mUrl);
							// title is whatever setChannelName last stored, and null if it was
							// never called.
							it.putExtra("title", title);
							mContext.startActivity(it);
						}
					});
					
					if(!mIsHistory){
						relativeLayout
								.setOnLongClickListener(new View.OnLongClickListener() {
		
									@Override
									public boolean onLongClick(View v) {
										((ContentListActivity) mContext).showTitlePopup(rlItemMain,mPosition);
										return false;
									}
								});
					}
					
				} else {  

					// Sub-rows share the parent row's anchor and position, so their long press
					// targets the same entry.
					doDisplayOtherRow(channel_other_layout, contentInfo,rlItemMain,mPosition);
				}

			}

		}
		return convertView;
	}

	/**
	 * Inflates one compact sub-row for a secondary ContentInfo, wires tap and long-press the same
	 * way as the main row, and appends it to channel_other_layout.
	 */
	private void doDisplayOtherRow(final LinearLayout channel_other_layout,
			final ContentInfo contentInfo, final RelativeLayout rlItemMain,final int mPosition) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View otherView = inflater.inflate(
				ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_contentlist_other_item"), null);
		TextView mContent1 = (TextView) otherView.findViewById(ResManager.getInstance().getResourcesIdentifier(
				"R.id.exmobi_mam_sdk_content_title"));
		ImageView mContentImg1 = (ImageView) otherView.findViewById(ResManager.getInstance().getResourcesIdentifier(
				"R.id.exmobi_mam_sdk_content_img"));
		// Without a thumbnail id, nothing is loaded and the image view keeps whatever its layout
		// defines.
		if (StringUtils.isNotEmpty(contentInfo.mThumbImageId))
			imageLoader.displayImage(GlobalSet.MOSSSL_URL + "/imgd/" + contentInfo.mThumbImageId, mContentImg1, options);
		mContent1.setText(contentInfo.mTitle);
		// The url is copied into a final local so the click listener can capture it.
		final String url = contentInfo.mUrl;
		otherView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(mContext, WebViewActivity.class);
				it.putExtra("url", url);
				it.putExtra("title", title);
				mContext.startActivity(it);

			}
		});
		
		if(!mIsHistory){
			otherView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						((ContentListActivity) mContext).showTitlePopup(rlItemMain,mPosition);
						return false;
					}
				});
		  }

		channel_other_layout.addView(otherView);
	}

	/**
	 * Pairs a name with a check flag, where type uses TYPE_CHECKED (1) or TYPE_NOCHECKED (0).
	 */
	class CheckType {
		String name;
		int type;
		public static final int TYPE_CHECKED = 1;
		public static final int TYPE_NOCHECKED = 0;

		public CheckType(String s, int i) {
			name = s;
			type = i;
		}
	}

	/**
	 * Turning the flag off also swaps in a new empty checked list; turning it on keeps the current
	 * one.
	 */
	public void setOperateFlag(boolean b) {
		operateFlag = b;
		if (!b) {
			checkState = new ArrayList<String>();
		}
	}

	/**
	 * Returns null until setOperateFlag(false) or resetCheckedList has created the list.
	 */
	public List<String> getChecked() {
		return checkState;
	}

	public void resetCheckedList() {
		checkState = new ArrayList<String>();
	}

	/**
	 * Returns the raw, unformatted publish time of the entry's first item.
	 */
	public String getTimeByPosition(int position) {
		return Infos.get(position).mContentInfos.get(0).mPublishTime;
	}

	/**
	 * Keeps the given list itself and asks attached views to redraw.
	 */
	public void setData(ArrayList<CMSChannelInfo> newInfos) {
		Infos = newInfos;
		this.notifyDataSetChanged();
	}
	
	public void setChannelName(String channelTitle){
		this.title=channelTitle;
	}
	
	public String getUrlById(int mId) {
		return urlMap.get(mId);
	}

	/**
	 * Appends to the current list, creating one if none exists, but does not call
	 * notifyDataSetChanged. Callers must trigger the redraw themselves.
	 */
	public void addData(ArrayList<CMSChannelInfo> channelInfos) {
		if (Infos == null)
			Infos = new ArrayList<CMSChannelInfo>();
		Infos.addAll(channelInfos);
	}
}
