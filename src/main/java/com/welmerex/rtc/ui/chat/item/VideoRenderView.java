/*
 * Renders one chat row for a short video: a thumbnail, a play button, a progress ring while the
 * file downloads, inline muted playback, and a full-screen player opened by tapping the playing
 * area. createImageMsgRender inflates or reuses the row, then loadImage and displayImage set
 * visibility and click handlers, with different paths for the user's own messages and received
 * ones. Playback goes through videoViewClick for received videos and mimeVideoViewClick for own
 * videos; both fall back to downloadDoc when the local file is missing, and a successful download
 * calls videoViewClick again. mDocId records which document the row currently shows, so a download
 * that finishes after the row was rebound leaves its views alone. The static maps isPlayVideo and
 * isPlaying, keyed by message id, are shared by every row and outlive view recycling.
 */
package com.welmerex.rtc.ui.chat.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.zenvinex.FHImComponent.FHImChatComponentRelativeLayout;
import com.zenvinex.FHImComponent.stub.ResManager;
import com.welmerex.common.components.imagepreview.PreviewImagesActivity;
import com.welmerex.imsdk.Utils;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.service.store.DocumentDownloadListener;
import com.welmerex.rtc.service.store.DocumentTransferStatus;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.rtc.ui.chat.MessageAdapter;
import com.welmerex.rtc.ui.chat.item.holder.BaseHolder;
import com.welmerex.rtc.ui.video.RoundProgressBar;
import com.welmerex.rtc.ui.video.VideoPlayFullScreenActivity;
import com.welmerex.rtc.ui.widget.msg.StringUtils;
import com.welmerex.rtc.utils.FileAccessor;
import com.welmerex.rtc.utils.FileUtil;
import com.welmerex.rtc.utils.IMUIHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class VideoRenderView extends BaseMsgRenderView {

	private static final String TAG = "ImageRenderView";

	/**
	 * Child views are looked up by resource name in onFinishInflate and stay null until inflation
	 * has finished, so every other method must run on an inflated view.
	 */
	public RelativeLayout ll_message_short_view;
	public ImageView video_img;
	public Button mobark_playVideo;
	public RelativeLayout mobark_video_play_lay;
	public RoundProgressBar mobark_short_video_progress;
	public VideoView mobark_video_view;
	/**
	 * Static and overwritten on each createImageMsgRender call, so all instances see the adapter
	 * of the most recently bound row.
	 */
	static MessageAdapter mAdapter;
	public ImageView fhimplugin_video_round_bg;
	private MediaController mMediaCtrl;
	/**
	 * File id of the document this row shows, set in displayImage and msgSuccess and compared in
	 * the download callback to detect a rebound row.
	 */
	private String mDocId;
	/**
	 * Keyed by message id; displayImage starts inline playback of a downloaded received video only
	 * when this map holds true for the message, and a missing key counts as false.
	 */
	public static HashMap<Long, Boolean> isPlayVideo = new HashMap<Long, Boolean>();
	/**
	 * Set to true when displayImage starts inline playback of a received video, and reset to false
	 * when that playback completes.
	 */
	public static HashMap<Long, Boolean> isPlaying = new HashMap<Long, Boolean>();

	/**
	 * Builds the store URL of every message's image and marks the one whose msgid matches as
	 * current; if none match, curImage stays empty. An empty list starts nothing, and the context
	 * is cast to Activity for the transition, so it must be an Activity.
	 */
	private static void previewMsgImage(Context context, List<IMCommNormalMessage> mList, long msgId) {
		if (mList.size() != 0) {
			String[] imagePath = new String[mList.size()];
			String curImage = "";
			for (int i = 0; i < mList.size(); i++) {
				ImageContent imageInfo = ContentParser.getImage(mList.get(i));
				imagePath[i] = IMStoreService.instance.getImageStoreUrl(imageInfo.hash);
				if (mList.get(i).msgid == msgId) {
					curImage = imagePath[i];
				}
			}

			Intent intent = new Intent(context, PreviewImagesActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("curImage", curImage);
			bundle.putStringArray("images", imagePath);
			intent.putExtras(bundle);
			context.startActivity(intent);
			((Activity) context)
					.overridePendingTransition(
							Utils.getResourcesIdentifier(
									context, "R.anim.tt_image_enter"),
							Utils.getResourcesIdentifier(
									context, "R.anim.tt_stay"));
		}
	}

	/**
	 * Reuses convertView when given and casts it, so the adapter must pass only rows built here
	 * for this view type; a BaseHolder is attached only to newly inflated rows.
	 */
	public static View createImageMsgRender(MessageAdapter adapter,
			IMCommNormalMessage msg, int position, View convertView,
			ViewGroup viewGroup, boolean isMine) {

		Context context = FHImChatComponentRelativeLayout.act;
		VideoRenderView imgView;
		if (convertView == null) {
			imgView = VideoRenderView.inflater(context, viewGroup, isMine);

			BaseHolder holder = new BaseHolder();
			holder.setPortrait(imgView.portrait);
			holder.setMessageFailed(imgView.messageFailed);
			imgView.setTag(holder);
		} else {
			imgView = (VideoRenderView) convertView;
		}
		mAdapter = adapter;
		long msgid = msg.msgid;
		// Thumbnail and listener setup runs before the inherited render call, for the same
		// message.
		imgView.loadImage(msg, adapter);
		imgView.render(msg, context);
		return imgView;
	}

	/**
	 * Only messages still at LOADSTATUS_UNLOAD are set up here; rows in other states get their
	 * setup through msgSuccess.
	 */
	public void loadImage(IMCommNormalMessage msg, MessageAdapter adapter) {
		// 0: not loaded yet
		if (msg.loadingStatus == IMCommNormalMessage.LOADSTATUS_UNLOAD) {
			displayImage(msg);
		}
	}

	/**
	 * Checks storage availability, then free space against the document's size; either failure
	 * shows a toast and returns without starting a download or changing loadingStatus.
	 */
	private void downloadDoc(final IMCommNormalMessage msg) {
		if (!FileUtil.isSdCardAvailable()) {
			Toast.makeText(FHImChatComponentRelativeLayout.act, "SD卡未准备就绪，无法下载", Toast.LENGTH_SHORT).show();
		} else {
			final DocumentContent doc = ContentParser.getDocument(msg);
			if (!FileUtil.isSDCardSpaceEnough(doc.filesize)) {
				Toast.makeText(FHImChatComponentRelativeLayout.act, "SD卡存储空间不够", Toast.LENGTH_SHORT).show();
			} else {
				// The progress ring is passed to the store service, which drives it during the
				// transfer.
				IMStoreService.instance.downloadVideoDocument(doc, mobark_short_video_progress, new DocumentDownloadListener() {
							@Override
							public void DocumentDownloadListener_onDownloadResult(
									int resultCode, String docId,
									String localFilepath, long filesize) {
								Log.d(TAG, "load image result=" + resultCode);
								// 200: download succeeded -> status 2 (loaded), otherwise 3 (error)
								if (resultCode == 200) {
									msg.loadingStatus = IMCommNormalMessage.LOADSTATUS_SUCCESS;
									msg.localpath = localFilepath;
									// Only a successful result is persisted through updateMessage;
									// a failure changes loadingStatus only on the in-memory
									// message.
									IMStoreService.instance.updateMessage(msg);
								} else {
									msg.loadingStatus = IMCommNormalMessage.LOADSTATUS_FAILURE;
								}
								// The message is updated before this check, so a row rebound to
								// another document still records the result but leaves its views
								// untouched.
								if (!TextUtils.equals(doc.fileid, mDocId)) {
									return;
								}
								// On failure the ring is hidden and the play button returns, so
								// the user can tap to retry.
								if (resultCode != 200) {
									mobark_short_video_progress.setVisibility(View.GONE);
									mobark_playVideo.setVisibility(View.VISIBLE);
									return;
								}
								String pathName = "";
								if (!StringUtils.isEmpty(msg.localpath)) {
									pathName = msg.localpath;
								}
								// Called after a successful result while this row still shows
								// the same document.
								videoViewClick(pathName, msg);
							}
						});
			}
		}
	}

	/**
	 * Two-argument constructor needed by LayoutInflater when building the view from XML.
	 */
	public VideoRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Picks the outgoing or incoming layout by isMine; the layout root must be a VideoRenderView
	 * because of the cast, and attachToRoot is false so the list adds the row itself.
	 */
	public static VideoRenderView inflater(Context context, ViewGroup viewGroup,
			boolean isMine) {
		int layoutID;
		if (isMine) {
			layoutID = Utils
					.getResourcesIdentifier(context,
							"R.layout.fhimplugin_tt_mine_video_message_item");
		} else {
			layoutID = Utils
					.getResourcesIdentifier(context,
							"R.layout.fhimplugin_tt_other_video_message_item");
		}
		VideoRenderView imageRenderView = (VideoRenderView) LayoutInflater.from(
				context).inflate(layoutID, viewGroup, false);
		imageRenderView.isMine = isMine;
		imageRenderView.setParentView(viewGroup);
		return imageRenderView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ll_message_short_view = (RelativeLayout) findViewById(ResManager
				.getInstance().getResourcesIdentifier("R.id.fhimplugin_ll_message_short_view"));
		video_img = (ImageView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.fhimplugin_video_img"));
		mobark_playVideo = (Button) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.fhimplugin_playVideo"));
		mobark_video_play_lay = (RelativeLayout) findViewById(ResManager
				.getInstance().getResourcesIdentifier("R.id.fhimplugin_video_play_lay"));
		mobark_short_video_progress = (RoundProgressBar) findViewById(ResManager
				.getInstance()
				.getResourcesIdentifier("R.id.fhimplugin_short_video_progress"));
		mobark_video_view = (VideoView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.fhimplugin_video_view"));
		fhimplugin_video_round_bg = (ImageView) findViewById(ResManager
				.getInstance()
				.getResourcesIdentifier("R.id.fhimplugin_video_round_bg"));
	}

	/**
	 * Maps the message's image hash to its store URL.
	 */
	private String getImageUrl(IMCommNormalMessage msg) {
		ImageContent imageContent = ContentParser.getImage(msg);
		return IMStoreService.instance.getImageStoreUrl(imageContent.hash);
	}

	/**
	 * Routes click listeners to the thumbnail container instead of the whole row, so a listener
	 * set from outside fires only on that area.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		ll_message_short_view.setOnClickListener(listener);
	}

	/**
	 * After base handling, hides the download ring so a failed row shows no progress.
	 */
	@Override
	public void msgFailure(IMCommNormalMessage entity) {
		super.msgFailure(entity);
		mobark_short_video_progress.setVisibility(View.GONE);
	}

	@Override
	public void msgStatusError(IMCommNormalMessage entity) {
		super.msgStatusError(entity);
		mobark_short_video_progress.setVisibility(View.GONE);
	}

	@Override
	public void msgSendinging(IMCommNormalMessage entity) {
		super.msgSendinging(entity);
	}

	/**
	 * With an empty path or a missing file, shows the ring at 0 and downloads; once the download
	 * succeeds, the callback calls this method again with the saved path, which now exists, and
	 * playback starts.
	 */
	private void videoViewClick(String pathName, final IMCommNormalMessage msg) {
		if (StringUtils.isEmpty(pathName) || !new File(pathName).exists()) {
			mobark_playVideo.setVisibility(View.GONE);
			mobark_short_video_progress.setVisibility(View.VISIBLE);
			mobark_short_video_progress.setProgress(0);
			downloadDoc(msg);
		} else {
			// Null controller, so no playback controls appear over the list row.
			mobark_video_view.setMediaController(null);
			mobark_video_view.setVideoPath(pathName);
			mobark_video_view.requestFocus();
			mobark_video_view
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Volume 0 on both channels keeps inline playback silent.
							mp.setVolume(0, 0);
							mp.start();
							mobark_video_view.start();
						}
					});
			mobark_video_view
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							// On completion the row returns to the thumbnail state, with ring and
							// video hidden.
							mobark_video_play_lay.setVisibility(View.GONE);
							mobark_video_view.setVisibility(View.GONE);
							mobark_short_video_progress
									.setVisibility(View.GONE);
							ll_message_short_view.setVisibility(View.VISIBLE);
							video_img.setVisibility(View.VISIBLE);
						}
					});
			mobark_video_play_lay.setVisibility(View.VISIBLE);
			mobark_video_view.setVisibility(View.VISIBLE);
			video_img.setVisibility(View.GONE);
			ll_message_short_view.setVisibility(View.GONE);
			final String mPathName = pathName;
			mobark_video_play_lay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The full-screen activity reads the path from this static field, so it is set
					// before startActivity.
					VideoPlayFullScreenActivity.videoPath = mPathName;
					Intent intent = new Intent(getContext(),
							VideoPlayFullScreenActivity.class);
					getContext().startActivity(intent);
				}
			});
		}

	}

	/**
	 * Own messages start with the ring at 0 and switch to a play button only if a thumbnail path
	 * exists; otherwise the ring stays. Received messages show a placeholder and no play button
	 * when the thumbnail cannot be decoded, and start inline playback only for a finished download
	 * flagged in isPlayVideo.
	 */
	private void displayImage(final IMCommNormalMessage msg) {
		final DocumentContent doc = ContentParser.getDocument(msg);
		mDocId = doc.fileid;
		String imageThumPath = "";
		if (!StringUtils.isEmpty(msg.thumbnailPath)) {
			imageThumPath = msg.thumbnailPath;
		}
		Bitmap bmpout = null;
		if (isMine) {
			ll_message_short_view.setVisibility(View.VISIBLE);
			video_img.setVisibility(View.VISIBLE);
			mobark_short_video_progress.setVisibility(View.VISIBLE);
			mobark_short_video_progress.setProgress(0);
			mobark_video_play_lay.setVisibility(View.GONE);
			mobark_playVideo.setVisibility(View.GONE);
			if (!StringUtils.isEmpty(imageThumPath)) {
				String path = imageThumPath;
				// decodeFile returns null when the file is missing or cannot be decoded, and the
				// background is then left unchanged.
				bmpout = BitmapFactory.decodeFile(path);
				if (bmpout != null) {
					BitmapDrawable bd = new BitmapDrawable(bmpout);
					// setBackground needs API 16; older versions use setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= 16) {
						video_img.setBackground(bd);
					} else {
						video_img.setBackgroundDrawable(bd);
					}
				}
				// Final copy for the listener; it is null when decoding failed.
				final Bitmap background = bmpout;
				mobark_short_video_progress.setVisibility(View.GONE);
				mobark_video_play_lay.setVisibility(View.GONE);
				mobark_playVideo.setVisibility(View.VISIBLE);
				mobark_playVideo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mimeVideoViewClick(background, msg, doc);
					}
				});
			}
		} else {
			ll_message_short_view.setVisibility(View.VISIBLE);
			video_img.setVisibility(View.VISIBLE);
			mobark_video_play_lay.setVisibility(View.GONE);
			mobark_playVideo.setVisibility(View.VISIBLE);
			mobark_short_video_progress.setVisibility(View.GONE);
			// imageThumPath may be empty here, and the decode then yields null, which takes the
			// placeholder branch.
			bmpout = BitmapFactory.decodeFile(imageThumPath);
			if (bmpout == null) {
				video_img.setBackgroundResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.fhimplugin_smallvideo_loading"));
				mobark_playVideo.setVisibility(View.GONE);
			} else {
				mobark_playVideo.setVisibility(View.VISIBLE);
				BitmapDrawable bd = new BitmapDrawable(bmpout);
				if (Build.VERSION.SDK_INT >= 16) {
					video_img.setBackground(bd);
				} else {
					video_img.setBackgroundDrawable(bd);
				}
			}
			// Returning false reports the long press as not handled.
			video_img.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					return false;
				}
			});

			mobark_playVideo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String pathName = "";
					if (!StringUtils.isEmpty(msg.localpath)) {
						pathName = msg.localpath;
					}
					videoViewClick(pathName, msg);
				}
			});
			// Status is looked up by the mDocId just stored; a downloadResult of 200 means the
			// transfer succeeded.
			DocumentTransferStatus docStatus = IMStoreService.instance
					.getDocTransferStatus(mDocId);
			if (docStatus != null
					&& docStatus.downloadResult == 200) {
				if (isPlayVideo.containsKey(msg.msgid)
						&& isPlayVideo.get(msg.msgid)) {
					mMediaCtrl = new MediaController(getContext(), false);
					mobark_video_play_lay.setVisibility(View.VISIBLE);
					mobark_video_view.setVisibility(View.VISIBLE);
					video_img.setVisibility(View.GONE);
					ll_message_short_view.setVisibility(View.GONE);
					mobark_video_view.setMediaController(null);
					// With no local path, the video view is shown without a source.
					if (!StringUtils.isEmpty(msg.localpath)) {
						String pathName = msg.localpath;
						mobark_video_view.setVideoPath(pathName);
					}
					mobark_video_view.requestFocus();
					mobark_video_view
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									mp.setVolume(0, 0);
									mp.start();
									mobark_video_view.start();
								}
							});
					isPlaying.put(msg.msgid, true);
					mobark_video_view
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									mobark_video_play_lay
											.setVisibility(View.GONE);
									mobark_video_view.setVisibility(View.GONE);
									ll_message_short_view
											.setVisibility(View.VISIBLE);
									video_img.setVisibility(View.VISIBLE);
									// Completion clears both flags so the next rebind shows the
									// thumbnail instead of playing again.
									isPlayVideo.put(msg.msgid, false);
									isPlaying.put(msg.msgid, false);
								}
							});
				} else {
					mobark_short_video_progress.setVisibility(View.GONE);
					mMediaCtrl = new MediaController(getContext(), false);
					ll_message_short_view.setVisibility(View.VISIBLE);
					video_img.setVisibility(View.VISIBLE);
					mobark_video_play_lay.setVisibility(View.GONE);
					mobark_playVideo.setVisibility(View.VISIBLE);
					mobark_short_video_progress.setVisibility(View.GONE);
				}
				mobark_video_view.requestFocus();
			}
		}

		// Fits the bitmap between 150dp and 200dp on its longer side. If those come out as 300px
		// and 400px: 120x90 scales by 2.5 to 300x225, 320x240 stays as it is, and 800x600 scales
		// by 0.5 to 400x300. The image, video and round background views share one LayoutParams
		// object, and the two containers get the same size.
		if (bmpout != null) {
			ViewGroup.LayoutParams layout = video_img.getLayoutParams();
			ViewGroup.LayoutParams ll_message_short_view_layout = ll_message_short_view
					.getLayoutParams();
			ViewGroup.LayoutParams mobark_video_play_lay_layout = mobark_video_play_lay
					.getLayoutParams();
			try {
				int newFrameSize = 150;
				int imageMaxSize = 200;
				int newFrameSizePx = IMUIHelper.dip2px(getContext(),
						newFrameSize);
				int imageMaxSizepx = IMUIHelper.dip2px(getContext(),
						imageMaxSize);
				int width = bmpout.getWidth();
				// A positive width keeps frameSize above zero, so the divisions below never divide
				// by zero.
				if (width > 0) {
					int height = bmpout.getHeight();
					int frameSize = Math.max(width, height);
					if (frameSize < newFrameSizePx) {
						float hr = newFrameSizePx / (float) frameSize;
						layout.width = (int) (width * hr);
						layout.height = (int) (height * hr);
						video_img.setLayoutParams(layout);
						mobark_video_view.setLayoutParams(layout);
						fhimplugin_video_round_bg.setLayoutParams(layout);

						ll_message_short_view_layout.width = (int) (width * hr);
						ll_message_short_view_layout.height = (int) (height * hr);
						ll_message_short_view
								.setLayoutParams(ll_message_short_view_layout);

						mobark_video_play_lay_layout.width = (int) (width * hr);
						mobark_video_play_lay_layout.height = (int) (height * hr);
						mobark_video_play_lay
								.setLayoutParams(mobark_video_play_lay_layout);

					} else if (frameSize < imageMaxSizepx) {
						layout.width = width;
						layout.height = height;
						video_img.setLayoutParams(layout);
						mobark_video_view.setLayoutParams(layout);
						fhimplugin_video_round_bg.setLayoutParams(layout);

						ll_message_short_view_layout.width = width;
						ll_message_short_view_layout.height = height;
						ll_message_short_view
								.setLayoutParams(ll_message_short_view_layout);

						mobark_video_play_lay_layout.width = width;
						mobark_video_play_lay_layout.height = height;
						mobark_video_play_lay
								.setLayoutParams(mobark_video_play_lay_layout);
					} else {
						float hr = imageMaxSizepx / (float) frameSize;
						layout.width = (int) (width * hr);
						layout.height = (int) (height * hr);
						video_img.setLayoutParams(layout);
						mobark_video_view.setLayoutParams(layout);
						fhimplugin_video_round_bg.setLayoutParams(layout);

						ll_message_short_view_layout.width = (int) (width * hr);
						ll_message_short_view_layout.height = (int) (height * hr);
						ll_message_short_view
								.setLayoutParams(ll_message_short_view_layout);

						mobark_video_play_lay_layout.width = (int) (width * hr);
						mobark_video_play_lay_layout.height = (int) (height * hr);
						mobark_video_play_lay
								.setLayoutParams(mobark_video_play_lay_layout);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the message's local path, or the video directory plus the file name when none is set. A
	 * non-empty path to a missing file starts a download; otherwise the video plays inline and
	 * muted over the thumbnail.
	 */
	private void mimeVideoViewClick(final Bitmap background,
			final IMCommNormalMessage msg, final DocumentContent doc) {
		String pathName = msg.localpath;
		if (!StringUtils.isEmpty(msg.localpath)) {
			pathName = msg.localpath;
		} else {
			pathName = FileAccessor.getVideoPathName().getAbsolutePath()
					+ "/" + doc.filename;
		}
		if (!StringUtils.isEmpty(pathName) && !new File(pathName).exists()) {
			mobark_playVideo.setVisibility(View.GONE);
			mobark_short_video_progress.setVisibility(View.VISIBLE);
			mobark_short_video_progress.setProgress(0);
			downloadDoc(msg);
		} else {
			mMediaCtrl = new MediaController(getContext(), false);
			BitmapDrawable bd = new BitmapDrawable(background);
			// The thumbnail bitmap becomes the playing area's background behind the video.
			mobark_video_play_lay.setBackground(bd);
			mobark_video_play_lay.setVisibility(View.VISIBLE);
			mobark_video_view.setVisibility(View.VISIBLE);
			video_img.setVisibility(View.GONE);
			ll_message_short_view.setVisibility(View.GONE);

			mobark_video_view.setMediaController(null);
			mobark_video_view.setVideoPath(pathName);
			mobark_video_view.requestFocus();
			mobark_video_view
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.setVolume(0, 0);
							mp.start();
							mobark_video_view.start();
						}
					});
			mobark_video_view
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							mobark_video_play_lay.setVisibility(View.GONE);
							mobark_video_view.setVisibility(View.GONE);
							ll_message_short_view.setVisibility(View.VISIBLE);
							video_img.setVisibility(View.VISIBLE);
						}
					});
			mobark_video_play_lay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Full-screen playback opens only when msg.localpath is set; otherwise the tap
					// does nothing.
					String pathName = "";
					if (!StringUtils.isEmpty(msg.localpath)) {
						pathName = msg.localpath;
						mobark_video_view.setVideoPath(pathName);

						VideoPlayFullScreenActivity.videoPath = pathName;
						Intent intent = new Intent(getContext(),
								VideoPlayFullScreenActivity.class);
						getContext().startActivity(intent);
					}

				}
			});
		}
	}

	/**
	 * Records mDocId, then dispatches on loadingStatus: UNLOAD only logs, LOADING and SUCCESS set
	 * the ring and rebuild the row, and FAILURE marks the error first. displayImage then sets the
	 * ring's visibility again by its own rules.
	 */
	@Override
	public void msgSuccess(IMCommNormalMessage msg) {
		super.msgSuccess(msg);
		DocumentContent doc = ContentParser.getDocument(msg);
		mDocId = doc.fileid;
		super.msgSuccess(msg);
		IMCommNormalMessage imageMessage = msg;
		// loading status: 0 unloaded, 1 loading, 2 loaded, 3 error
		switch (msg.loadingStatus) {
		case IMCommNormalMessage.LOADSTATUS_UNLOAD:
			Log.e(TAG, "********LOADSTATUS_UNLOAD");
			break;
		case IMCommNormalMessage.LOADSTATUS_LOADING: {
			mobark_short_video_progress.setVisibility(View.VISIBLE);
			displayImage(msg);
		}
			break;
		case IMCommNormalMessage.LOADSTATUS_SUCCESS: {
			mobark_short_video_progress.setVisibility(View.GONE);
			displayImage(msg);
		}
			break;
		case IMCommNormalMessage.LOADSTATUS_FAILURE:
			msgStatusError(imageMessage);
			mobark_short_video_progress.setVisibility(View.GONE);
			displayImage(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the thumbnail container, the same view that receives listeners set through
	 * setOnClickListener.
	 */
	public View getMessageLayout() {
		return ll_message_short_view;
	}
}
