/*
 * Runs one video call screen for both outgoing and incoming calls. Outgoing calls are placed as
 * soon as the layout is set up; incoming calls wait for the user to press answer. SDK callbacks
 * are matched against mCallId, then move the screen through connecting, alerting, connected and
 * finished states. The inherited isConnect and isSendCallMsg flags, shared between the click
 * handler and the finishCalling methods, decide which call-record message is sent before the
 * activity closes. initResourceRefs must run before any view is touched, and setVideoView must run
 * before makeCall.
 */
package com.welmerex.exmobi.video.sdk.ui.voip;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinex.ImComponent.stub.ResManager;
import com.welmerex.exmobi.video.sdk.util.LogUtil;
import com.welmerex.speedtong.im.common.utils.ToastUtil;
import com.welmerex.speedtong.im.storage.ContactSqlManager;
import com.welmerex.speedtong.im.ui.contact.ContactLogic;
import com.welmerex.speedtong.im.ui.contact.ECContacts;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;
import com.yuntongxun.ecsdk.voip.video.OnCameraInitListener;

public class VideoActivity extends ECVoIPBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "VideoActivity";
	/**
	 * Reason codes passed to CallFailReason.getCallFailReason to pick the text recorded when a
	 * call is cancelled or rejected before connecting.
	 */
	public static final int CALL_CANCEL_TO = 210010;
	public static final int CALL_CANCEL_FROM = 210011;
	public static final int CALL_CANCEL_reject_TO = 210012;
	public static final int CALL_CANCEL_reject_FROM = 210013;

	private Chronometer mChronometer;
	/**
	 * Loads the remote user's avatar into userPhotoView with the options below, which show the
	 * default icon while loading, on failure and for an empty URI, cache in memory and on disk,
	 * and draw the image as a circle.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// DisplayImageOptions是用于设置图片显示的类
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(
					ResManager.getInstance().getResourcesIdentifier(
							"R.drawable.implugin_icon_default"))
			.showImageOnLoading(
					ResManager.getInstance().getResourcesIdentifier(
							"R.drawable.implugin_icon_default"))
			.showImageForEmptyUri(
					ResManager.getInstance().getResourcesIdentifier(
							"R.drawable.implugin_icon_default"))
			.cacheInMemory(true).cacheOnDisk(true)
			.displayer(new CircleBitmapDisplayer()).build();
	/**
	 * True from the end of onCreate until onDestroy; onNewIntent rebuilds the layout only while
	 * this is false.
	 */
	public boolean isCreated = false;

	private View mCameraSwitch;
	private View video_switch;
	private RelativeLayout mVideoTipsLy;
	private RelativeLayout mVideoCancelLy;
	private RelativeLayout mVideoswitchLy;
	private RelativeLayout mVideobeginLy;

	private TextView mVideoCallTips;
	private TextView mVideoTopTips;
	private TextView mVideoTopTipsNickName;
	private ImageView mVideoCancle;
	private ImageView mVideoBegin;
	private ImageView mVideoStop;
	private SurfaceView mVideoView;
	private FrameLayout mVideoLayout;
	/**
	 * Its text is replaced with the connected-call hint in initResVideoSuccess.
	 */
	private TextView rejectTips;
	/*
	 * 本地摄像头预览
	 */
	private ECCaptureView mCaptureView;
	private ImageView userPhotoView;

	@Override
	protected int getLayoutId() {
		// The layout is looked up by resource name at run time rather than through a generated R
		// constant.
		return CallFailReason.getResourcesIdentifier(this, "R.layout.implugin_video_ec_video_call");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isCreated is set only after the layout is built, so an onNewIntent arriving during
		// creation still re-initializes.
		initVideoLayout();
		isCreated = true;
	}

	private void initVideoLayout() {
		// Incoming calls carry the SDK call id and caller in the intent; outgoing calls carry a
		// display name and number, and their call id comes later from makeCall.
		if (mIncomingCall) {
			mCallId = getIntent().getStringExtra("com.ccp.phone.callId");
			mCallNumber = getIntent().getStringExtra("com.ccp.phone.caller");
		} else {
			mCallName = getIntent().getStringExtra("con.welmerex.exmobi.VoIP_CALL_NAME");
			mCallNumber = getIntent().getStringExtra("con.welmerex.exmobi.VoIP_CALL_NUMBER");
		}
		initResourceRefs();

		// Name fallback: a stored contact nickname if non-empty, otherwise the raw number, so the
		// title is never left blank when a number is present.
		if (mCallName == null || mCallName.length() <= 0) {
			ECContacts contact = ContactSqlManager.getContact(mCallNumber);
			if (contact != null
					&& contact.getNickname() != null
					&& contact.getNickname().length() > 0) {
				mCallName = contact.getNickname();
			} else {
				mCallName = mCallNumber;
			}
		}
		
		mVideoTopTipsNickName.setText(mCallName);
		
		// The remote and local views are registered before makeCall so the SDK can render as soon
		// as the call connects.
		ECDevice.getECVoIPSetupManager().setVideoView(mVideoView, mCaptureView);
		if (!mIncomingCall) {
			mVideoTopTips.setText(CallFailReason.getResourcesIdentifier(this, "R.string.implugin_video_ec_voip_call_connecting_server"));
			// The returned id is what every callback below compares against; any event for another
			// call id is ignored.
			mCallId = VoIPCallHelper.makeCall(mCallType, mCallNumber);
		} else {
			mVideoCancelLy.setVisibility(View.GONE);
			mVideoCancle.setVisibility(View.GONE);
			mVideoTipsLy.setVisibility(View.VISIBLE);
			mVideoBegin.setVisibility(View.VISIBLE); // 接通时隐藏
			mVideoTopTips.setText(getString(CallFailReason.getResourcesIdentifier(this, "R.string.implugin_video_ec_voip_invited_video_tip")));
			mVideoTopTips.setVisibility(View.VISIBLE);
		}

		// The stop button starts disabled in initResourceRefs; incoming calls enable it here so
		// the user can reject, while outgoing calls only get it enabled once answered.
		if (mIncomingCall) {
			mVideoStop.setEnabled(true);
		}

		setUserPhoto(mCallNumber);

	}

	public void setUserPhoto(String userId) {
		// Null or empty ids skip loading, leaving whatever the view already shows.
		if (userId != null && userId.length() > 0) {
			String icoUrl = ContactLogic.getUserIcoUrl(userId);
			imageLoader.displayImage(icoUrl, userPhotoView, options);
		}
	}

	private void initResourceRefs() {
		// Every view is resolved by name through CallFailReason.getResourcesIdentifier, so a
		// renamed layout id would leave a null field and crash at the first use.
		mVideoTipsLy = (RelativeLayout) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_call_in_ly"));
		mVideoCancelLy = (RelativeLayout) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_call_out_ly"));
		mVideoswitchLy = (RelativeLayout) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_botton_switch_ly"));
		mVideobeginLy = (RelativeLayout) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_botton_begin_ly"));

		mVideoTopTips = (TextView) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_notice_tips"));
		mVideoTopTipsNickName = (TextView) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_notice_tips_nickname"));
		mVideoCallTips = (TextView) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_call_tips"));
		mVideoCancle = (ImageView) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_botton_cancle"));
		mVideoBegin = (ImageView) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_botton_begin"));
		mVideoStop = (ImageView) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_stop"));
		mVideoStop.setEnabled(false);
		rejectTips = (TextView) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_stop_txt"));
		userPhotoView = (ImageView) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_userphoto"));

		mVideoCancle.setOnClickListener(this);
		mVideoBegin.setOnClickListener(this);
		mVideoStop.setOnClickListener(this);

		mVideoView = (SurfaceView) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_view"));
		// The remote view stays hidden until onVideoRatioChanged reports a non-zero size.
		mVideoView.setVisibility(View.INVISIBLE);
		mCaptureView = (ECCaptureView) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_localvideo_view"));
		mCaptureView.setOnCameraInitListener(new OnCameraInitListener() {

			@Override
			public void onCameraInit(boolean isInit) {
				// Only a failed camera start is reported, with a toast saying the camera is in
				// use.
				if (!isInit) {
					ToastUtil.showMessage("摄像头被占用");
				}
			}
		});
		// Puts the local preview surface above the remote SurfaceView so both stay visible where
		// they overlap.
		mCaptureView.setZOrderMediaOverlay(true);

		mVideoLayout = (FrameLayout) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_Video_layout"));
		mCameraSwitch = findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_camera_switch"));
		mCameraSwitch.setOnClickListener(this);
		// 设置设置点击监听
		video_switch = findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_switch"));
		video_switch.setOnClickListener(this);
	}

	private void initResVideoSuccess() {
		// Setting isConnect here guards onCallAnswered against running twice and makes the finish
		// paths record the call duration.
		isConnect = true;
		rejectTips.setText(CallFailReason.getResourcesIdentifier(this, "R.string.implugin_video_video_stop_txt_tips"));
		mVideoLayout.setVisibility(View.VISIBLE);
		mVideoTopTips.setVisibility(View.GONE);
		mVideoTopTipsNickName.setVisibility(View.GONE);
		mCameraSwitch.setVisibility(View.VISIBLE);
		mVideoTipsLy.setVisibility(View.VISIBLE);
		mVideoBegin.setVisibility(View.GONE); // 不显示接听按钮
		mVideoCancle.setVisibility(View.GONE); // 不显示挂断按钮
		mVideoCancelLy.setVisibility(View.GONE);
		mVideoCallTips.setVisibility(View.VISIBLE);
		mVideoCallTips.setText(getString(CallFailReason.getResourcesIdentifier(this, "R.string.implugin_video_str_video_bottom_time"), mCallNumber));// 显示通话时长
		mVideoStop.setVisibility(View.VISIBLE);
		mVideoStop.setEnabled(true);
		mVideoswitchLy.setVisibility(View.VISIBLE); // 显示摄像头按钮
		mVideobeginLy.setVisibility(View.GONE); // 不显示
		mCaptureView.setVisibility(View.VISIBLE);
		// The chronometer is only looked up here, so code reading it must first check isConnect.
		mChronometer = (Chronometer) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_chronometer"));
		// Base set to now so the displayed duration starts from zero at the moment of answering.
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.setVisibility(View.VISIBLE);
		mChronometer.start();
	}

	private void finishCalling() {
		try {
			mVideoTopTipsNickName.setVisibility(View.GONE);
			mVideoTopTips.setVisibility(View.VISIBLE);
			mVideoTopTips.setText(CallFailReason.getResourcesIdentifier(this, "R.string.implugin_video_ec_voip_calling_finish"));
			// Connected calls record "connected time" plus the chronometer text. Unconnected
			// incoming calls record a cancel message, unless the user already rejected and onClick
			// sent its own message.
			if (isConnect) {
				String callTimeString = getString(CallFailReason.getResourcesIdentifier(this, "R.string.implugin_video_ec_voip_call_connecttime")) + mChronometer.getText();
				handleSendCallMessage(callTimeString, mCallNumber, mCallName, mCallType);
				mChronometer.stop();
				mVideoLayout.setVisibility(View.GONE);
				mCaptureView.setVisibility(View.GONE);
				mVideoStop.setEnabled(false);
			} else {
				if (mIncomingCall && !isSendCallMsg) {// 来电未接取消
					String callTimeString = getString(CallFailReason.getResourcesIdentifier(this, "R.string.implugin_video_ec_voip_call_from_cancel"));
					handleSendCallMessage(callTimeString, mCallNumber, mCallName, mCallType);
				}
				mVideoCancle.setEnabled(false);
			}
			this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even if a view call throws, so a later event never sees a stale connected
			// state.
			isConnect = false;
		}
	}

	/**
	 * Used when the SDK reports that placing the call failed; the reason both chooses the text
	 * shown and, for an unconnected call, whether a record is sent.
	 */
	private void finishCalling(int reason) {
		try {
			mVideoTopTips.setVisibility(View.VISIBLE);
			mCameraSwitch.setVisibility(View.GONE);
			mCaptureView.setVisibility(View.GONE);
			if (isConnect) {
				String callTimeString = getString(CallFailReason.getResourcesIdentifier(this, "R.string.implugin_video_ec_voip_call_connecttime")) + mChronometer.getText();
				handleSendCallMessage(callTimeString, mCallNumber, mCallName, mCallType);

				mChronometer.stop();
				mVideoLayout.setVisibility(View.GONE);
				isConnect = false;
				mVideoStop.setEnabled(false);
			} else {
				// Only this one reason code produces a record for an unconnected call; other
				// failures just show their text and close.
				if (reason == 175486) {
					String callTimeString = getString(CallFailReason.getCallFailReason(reason, this));
					handleSendCallMessage(callTimeString, mCallNumber, mCallName, mCallType);
				}
				mVideoCancle.setEnabled(false);
			}
			isConnect = false;
			mVideoTopTips.setText(CallFailReason.getCallFailReason(reason, this));
			// The call is released here, as the SDK will not report it released through
			// onCallReleased.
			VoIPCallHelper.releaseCall(mCallId);
			this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera preview is resumed only for video calls, and only after initResourceRefs has
		// created the view.
		if (mCallType == ECVoIPCallManager.CallType.VIDEO && mCaptureView != null) {
			mCaptureView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the helper's flag so another video call screen can be opened later, and resets
		// the per-call flags.
		VoIPCallHelper.mHandlerVideoCall = false;
		isCreated = false;
		isSendCallMsg = false;
	}

	@Override
	public void onCallProceeding(String callId) {
		if (callId != null && callId.equals(mCallId)) {
			mVideoTopTips.setText(getString(CallFailReason.getResourcesIdentifier(this, "R.string.implugin_video_ec_voip_call_connect")));
		}
	}

	@Override
	public void onCallAlerting(String callId) {
		if (callId != null && callId.equals(mCallId)) {
			mVideoTopTips.setText(getString(CallFailReason.getResourcesIdentifier(this, "R.string.implugin_video_str_tips_wait_invited")));
		}
	}

	@Override
	public void onCallAnswered(String callId) {
		// The isConnect check keeps a repeated answered event from restarting the chronometer and
		// rebuilding the UI.
		if (callId != null && callId.equals(mCallId) && !isConnect) {
			initResVideoSuccess();
			if (ECDevice.getECVoIPSetupManager() != null) {
				// Video calls switch to the loudspeaker once connected.
				ECDevice.getECVoIPSetupManager().enableLoudSpeaker(true);
			}
		}

	}

	@Override
	public void onMakeCallFailed(String callId, int reason) {
		if (callId != null && callId.equals(mCallId)) {
			finishCalling(reason);
		}

	}

	@Override
	public void onCallReleased(String callId) {
		if (callId != null && callId.equals(mCallId)) {
			// 清除麦克风啊和扬声器的相关状态
			VoIPCallHelper.releaseMuteAndHandFree();
			finishCalling();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_botton_begin")) {
			// 接通
			VoIPCallHelper.acceptCall(mCallId);
		} else if (v.getId() == CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_stop")
				|| v.getId() == CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_video_botton_cancle")) {
			// Only unconnected calls send a record from here; a connected hang-up is recorded
			// later by finishCalling when onCallReleased arrives.
			String callTimeString = getString(CallFailReason.getCallFailReason(CALL_CANCEL_TO, this));
			if (mIncomingCall) {// 来电未接取消
				if (!isConnect) {
					// Marks the rejection as already recorded so finishCalling does not add a
					// second cancel message.
					isSendCallMsg = true;
					callTimeString = getString(CallFailReason.getCallFailReason(CALL_CANCEL_reject_FROM, this));
					handleSendCallMessage(callTimeString, mCallNumber, mCallName, mCallType);
				}
			} else {
				if (!isConnect) {
					callTimeString = getString(CallFailReason.getCallFailReason(CALL_CANCEL_FROM, this));
					handleSendCallMessage(callTimeString, mCallNumber, mCallName, mCallType);
				}
			}
			doHandUpReleaseCall();
		} else if (v.getId() == CallFailReason.getResourcesIdentifier(this, "R.id.implugin_video_camera_switch")) {
			// 切换摄像头
			mCameraSwitch.setEnabled(false);
			if (mCaptureView != null) {
				mCaptureView.switchCamera();
			}
			mCameraSwitch.setEnabled(true);
		}

	}

	void keyPressed(int keyCode) {

	}

	@Override
	public void setDialerpadUI() {

	}

	protected void doHandUpReleaseCall() {
		LogUtil.d(TAG, "[VideoActivity] onClick: Voip talk hand up, CurrentCallId " + mCallId);
		try {
			if (mCallId != null) {
				// An unanswered incoming call is rejected; any other call is released.
				if (mIncomingCall && !isConnect) {
					VoIPCallHelper.rejectCall(mCallId);
				} else {
					VoIPCallHelper.releaseCall(mCallId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unconnected calls close at once, while connected calls stay open until onCallReleased
		// runs finishCalling, which records the duration. This also closes the screen when mCallId
		// is null.
		if (!isConnect) {
			this.finish();
		}
	}

	@Override
	public void onMakeCallback(ECError error, String caller, String callee) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only reinitializes while isCreated is false; otherwise the running call screen ignores
		// the new intent.
		if (!isCreated) {// 当前VideoActivity已经存在则不再开启一个VideoActivity显示不启动此VideoActivity
			setIntent(intent);
			super.onNewIntent(intent);
			initVideoLayout();
		}
	}

	@Override
	public void onVideoRatioChanged(VideoRatio videoRatio) {
		super.onVideoRatioChanged(videoRatio);
		if (videoRatio != null) {
			int width = videoRatio.getWidth();
			int height = videoRatio.getHeight();

			// A zero width or height is only logged, and the remote view keeps its previous
			// visibility.
			if (width != 0 && height != 0) {
				mVideoView.setVisibility(View.VISIBLE);
				// Landscape video is letterboxed: w is the video height scaled to the screen
				// width, and the leftover height minus the tips bar is split into equal top and
				// bottom margins. For example, a 1080x1920 screen with 640x480 video gives w =
				// 1080*480/640 = 810; with a 300-pixel tips bar the margin is (1920-300-810)/2 =
				// 405. Portrait or square video keeps its existing layout.
				if (width > height) {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int mSurfaceViewWidth = dm.widthPixels;
					int mSurfaceViewHeight = dm.heightPixels;
					/** 设置视频分辨的宽高比 **/
					int w = mSurfaceViewWidth * height / width;
					int margin = (mSurfaceViewHeight - mVideoTipsLy.getHeight() - w) / 2;
					LogUtil.d(TAG, "margin:" + margin);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT);
					lp.setMargins(0, margin, 0, margin);
					mVideoView.setLayoutParams(lp);
				}
			} else {
				LogUtil.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			}
		}
	}

}
