/*
 * Drives the video recording screen for a logged-in user: startRecording opens VideoRecordActivity
 * for a chat id, finds the controller and recorder views by resource name, and presses the
 * controller down to begin a take. One test registers a length and a first frame for the
 * recorder's output path, waits on the recorder's timer, then releases and confirms. It checks the
 * result code and the static paths left on VideoPlayFullScreenActivity. The other test ends a take
 * the retriever cannot read and checks that the file and the play view are gone.
 */
package com.welmerex.rtc.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.rtc.ImTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

	/**
	 * Down time and event time are both now and the point is (5,5), so the view gets one fresh
	 * event inside its bounds.
	 */
	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
	}

	private VideoRecordActivity activity;
	private View controller;
	private VideoRecorderView recorder;

	/** Alice's chat with Bob opens the recorder, and the record button is pressed. */
	private void startRecording() throws Exception {
		// Every login here comes after a reset, so each test's setup starts from the same shared
		// support state.
		ImTestSupport.reset();
		ImTestSupport.login(RuntimeEnvironment.getApplication(), 1001);
		activity = Robolectric.buildActivity(VideoRecordActivity.class,
				new Intent().putExtra("chatId", "user_1001_1002")).setup().get();
		// Ids are resolved by resource name at run time instead of through a generated R class.
		controller = activity.findViewById(activity.getResources().getIdentifier("fhimplugin_videoController", "id",
				activity.getPackageName()));
		recorder = (VideoRecorderView) activity.findViewById(activity.getResources().getIdentifier(
				"fhimplugin_recoder", "id", activity.getPackageName()));
		// The press starts the take. The matching ACTION_UP is sent by the test that needs the
		// release.
		touch(controller, MotionEvent.ACTION_DOWN);
	}

	@Test
	public void heldRecordingIsHandedBackWithItsThumbnail() throws Exception {
		startRecording();
		// What the camera would have written: the clip's length and first frame.
		ShadowMediaMetadataRetriever.addMetadata(recorder.recordFliePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "3500");
		// An 8x8 frame at time 1 gives the activity a bitmap to save as the thumbnail.
		ShadowMediaMetadataRetriever.addFrame(recorder.recordFliePath, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// held past the shortest clip (3 s, counted in tenths by the recorder's timer)
		final VideoRecorderView held = recorder;
		ImTestSupport.waitFor("3.4 s of recording", new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// timeCount counts tenths, so 34 means 3.4 s. Polling until then avoids a fixed
				// sleep and lands just past the 3 s minimum.
				return held.timeCount >= 34;
			}
		});
		// Release first, then confirm. The ok button hands the take back.
		touch(controller, MotionEvent.ACTION_UP);
		activity.findViewById(activity.getResources().getIdentifier("fhimplugin_record_btn_ok", "id",
				activity.getPackageName())).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The recorder publishes the clip's path through a static field, which the chat side reads
		// later.
		assertEquals(recorder.recordFliePath, VideoPlayFullScreenActivity.videoPath);
		assertTrue(new File(VideoPlayFullScreenActivity.thumbnailVideoPath).isFile());
	}

	@Test
	public void unreadableTakeIsDiscardedInsteadOfCrashing() throws Exception {
		startRecording();
		// the camera wrote nothing that the retriever can read (no length, no frame)
		recorder.endRecord();

		// With no length and no frame registered, endRecord deletes the file and leaves the play
		// view GONE instead of throwing.
		assertFalse(new File(recorder.recordFliePath).exists());
		assertEquals(View.GONE, recorder.findViewById(activity.getResources().getIdentifier("fhimplugin_playVideo", "id",
				activity.getPackageName())).getVisibility());
	}
}
