/*
 * Drives press-and-hold voice recording for the chat component. Touch events go through onTouch. A
 * press starts a recorder, a move switches the volume dialog between its normal and cancel looks,
 * and a release stops recording and then reports the length, shows a too-short tip, or discards
 * the recording if the finger slid up. Shared state lives in mActivity's dialog, view, recorder
 * and save-path fields, plus the two Y offsets kept here. initSoundVolumeDlg must run before any
 * touch, because every handler uses the views it creates.
 */
package com.welmerex.rtc.ui.chat;

import android.app.Dialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvinex.FHImComponent.FHImChatComponentRelativeLayout;
import com.zenvinex.FHImComponent.stub.ResManager;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.ui.audio.AudioManager;
import com.welmerex.rtc.ui.audio.AudioPlayManager;

import java.util.Timer;
import java.util.TimerTask;

public class MessageActivity_AudioRecordProcess implements
		AudioManager.AudioRecordListener {
	/**
	 * Owner of the dialog, volume views, recorder and save path; the handlers below read and
	 * replace its fields.
	 */
	FHImChatComponentRelativeLayout mActivity;
	private static final String TAG = "AudioRecordProcess";

	public MessageActivity_AudioRecordProcess(
			FHImChatComponentRelativeLayout messageActivity) {
		mActivity = messageActivity;
	}

	public void onCreate() {
	}	
	
	public void initSoundVolumeDlg() {
		// Builds an untitled full-screen dialog from a style and layout looked up by name through
		// ResManager, then caches its image and background views on mActivity.
		mActivity.soundVolumeDialog = new Dialog(
				FHImChatComponentRelativeLayout.act,
				ResManager.getInstance().getResourcesIdentifier(
						"R.style.SoundVolumeStyle"));
		mActivity.soundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mActivity.soundVolumeDialog.getWindow().setFlags(  
				WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		mActivity.soundVolumeDialog.setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.tt_sound_volume_dialog"));
		mActivity.soundVolumeDialog.setCanceledOnTouchOutside(true);		
		mActivity.soundVolumeImg = (ImageView) mActivity.soundVolumeDialog
				.findViewById(ResManager.getInstance().getResourcesIdentifier(
						"R.id.sound_volume_img"));
		mActivity.soundVolumeLayout = (LinearLayout) mActivity.soundVolumeDialog
				.findViewById(ResManager.getInstance().getResourcesIdentifier(
						"R.id.sound_volume_bk"));
	}

	/**
	 * Maps the recorder's level to one of seven images: below 2 gives 01, each value from 2 to 6
	 * gives the matching 02 to 06, and above 6 gives 07; for example 4 selects tt_sound_volume_04.
	 */
	void onReceiveMaxVolume(int voiceValue) {
		if (voiceValue < 2) {
			mActivity.soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier(
							"R.drawable.tt_sound_volume_01"));
		} else if (voiceValue > 1 && voiceValue < 3) {
			mActivity.soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier(
							"R.drawable.tt_sound_volume_02"));
		} else if (voiceValue > 2 && voiceValue < 4) {
			mActivity.soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier(
							"R.drawable.tt_sound_volume_03"));
		} else if (voiceValue > 3 && voiceValue < 5) {
			mActivity.soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier(
							"R.drawable.tt_sound_volume_04"));
		} else if (voiceValue > 4 && voiceValue < 6) {
			mActivity.soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier(
							"R.drawable.tt_sound_volume_05"));
		} else if (voiceValue > 5 && voiceValue < 7) {
			mActivity.soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier(
							"R.drawable.tt_sound_volume_06"));
		} else if (voiceValue > 6) {
			mActivity.soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier(
							"R.drawable.tt_sound_volume_07"));
		}
	}

	/**
	 * Y of the press and of the latest move or release; down minus move is the upward slide
	 * distance compared against 180.
	 */
	private float mTouchDownOffsetY;
	private float mTouchMoveOffsetY;
	public void onTouchDown(MotionEvent event) {
		// Stops any playing voice message before a new recording starts.
		AudioPlayManager.instance().stopPlayer();
		mTouchDownOffsetY = event.getY();
		// Resets the dialog to the lowest level and default background, undoing a cancel or
		// short-tip look left from an earlier press.
		mActivity.soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.tt_sound_volume_01"));
		mActivity.soundVolumeImg.setVisibility(View.VISIBLE);
		mActivity.soundVolumeLayout.setBackgroundResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.tt_sound_volume_default_bk"));				
		mActivity.soundVolumeDialog.show();
		mActivity.audioSavePath = IMStoreService.instance.getTmpFilename() + ".amr";				
		// A recorder still running from an earlier gesture is stopped before it is replaced.
		if (mActivity.audioRecorderInstance != null
				&& mActivity.audioRecorderInstance.isRecording()) {
			mActivity.audioRecorderInstance.stopRecording();
		}

		mActivity.audioRecorderInstance = AudioManager
				.getInstance(mActivity.audioSavePath);
		// Registers this object as the listener, so volume and time-limit callbacks arrive at the
		// AudioRecordListener methods below.
		mActivity.audioRecorderInstance.prapareAudio(this);
	}

	public void onTouchMove(MotionEvent event) {
		mTouchMoveOffsetY = event.getY();
		// More than 180 units above the press point shows the cancel look; sliding back within 180
		// restores the normal look.
		if (( mTouchDownOffsetY - mTouchMoveOffsetY )>180) {
			mActivity.soundVolumeImg.setVisibility(View.GONE);
			mActivity.soundVolumeLayout.setBackgroundResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.tt_sound_volume_cancel_bk"));	
		}else{
			mActivity.soundVolumeImg.setVisibility(View.VISIBLE);
			mActivity.soundVolumeLayout.setBackgroundResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.tt_sound_volume_default_bk"));						
		}
	}

	public void onTouchUp(MotionEvent event) {
		mTouchMoveOffsetY = event.getY();		
		if (mActivity.audioRecorderInstance.isRecording()) {
			mActivity.audioRecorderInstance.stopRecording();
		}
		if( mActivity.soundVolumeDialog.isShowing()){
			mActivity.soundVolumeDialog.dismiss();
		}
		// A slide of 180 or less means send; anything larger discards the recording without a
		// report.
		if( ( mTouchDownOffsetY - mTouchMoveOffsetY )<=180 ){
			// Lengths from 0.5 up to just under 8 are reported here; at 8 or more nothing is sent,
			// and AudioRecordHandler_onTimerReached reports 8.0f instead.
			if( mActivity.audioRecorderInstance.getRecordTime()>=0.5){
				if (mActivity.audioRecorderInstance != null &&
						mActivity.audioRecorderInstance.getRecordTime() < 8) {
					try {
						// Adding 0.51 before truncating rounds the length: 2.3 becomes 2.81 and is
						// sent as 2, while 2.5 becomes 3.01 and is sent as 3.
						float ctime = mActivity.audioRecorderInstance
								.getRecordTime() + 0.51f;
						onTouchStopRecord((int)ctime);					
					}catch(Exception e) {}
				}
			}else{
				// Under 0.5 s, the dialog reopens with the too-short tip, and a one-shot Timer
				// closes it after 700 ms and then cancels itself.
				mActivity.soundVolumeImg.setVisibility(View.GONE);
				mActivity.soundVolumeLayout.setBackgroundResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.tt_sound_volume_short_tip_bk"));
				mActivity.soundVolumeDialog.show();
		        final Timer timer = new Timer();
		        timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if(mActivity.soundVolumeDialog.isShowing()){
							mActivity.soundVolumeDialog.dismiss();
						}
						timer.cancel();
					}
				}, 700);
			}			
		}		
	}	

	/**
	 * Passes down, move and up events to the handlers above, ignores other actions such as cancel,
	 * and returns false every time.
	 */
	public boolean onTouch(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			onTouchDown(event);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			onTouchMove(event);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			onTouchUp(event);
		}
		return false;
	}

	private void onTouchStopRecord(int recordingTime) {
		Log.d(TAG, "onTouchStopRecord " + recordingTime);
		try {
			mActivity.onRecordVoiceEnd(recordingTime);
		} catch (Exception ex) {
		}
	}

	@Override
	public void AudioRecordHandler_onTimerReached() {
		// Recorder callbacks are posted to the UI thread because they update views and the chat
		// component.
		FHImChatComponentRelativeLayout.act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.onRecordVoiceEnd(8.0f);
			}
		});
	}

	@Override
	public void AudioRecordHandler_setMaxVolue(final int max) {
		FHImChatComponentRelativeLayout.act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onReceiveMaxVolume(max);
			}
		});
	}

} // AudioRecordProcess
