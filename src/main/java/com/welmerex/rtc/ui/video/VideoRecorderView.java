/*
 * A LinearLayout that shows a camera preview and records an MP4 with microphone audio through
 * MediaRecorder, with a progress bar that advances every 100 ms. createShortViewFile must run
 * before startRecord, because it sets recordDir, which the per-recording file path is built from.
 * startRecord makes a new timestamped file, reopens and unlocks the camera, then configures and
 * starts the recorder. endRecord is called directly or by the timer after the maximum time. It
 * stops and releases the recorder and camera, grabs a frame and the duration, saves a JPEG
 * thumbnail beside the video and reports through RecorderListener. cancelRecord and deleteRecord
 * discard the file and reopen the camera for preview, and isRecording is read by the timer thread
 * while the UI thread writes it.
 */
package com.welmerex.rtc.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenvinex.FHImComponent.stub.ResManager;
import com.welmerex.rtc.utils.FileAccessor;
import com.welmerex.rtc.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class VideoRecorderView extends LinearLayout implements
		MediaRecorder.OnErrorListener {
	// 视频录制相关配置
	private SurfaceHolder surfaceHoler;
	private MediaRecorder mediaRecorder;
	private Timer timer;
	private Camera camera;
	private boolean isRecording = false;
	private SurfaceView surfaceView;
	private String recordDir;
	public String recordFliePath;
	public boolean isFront;
	private File vecordFile;
	public String chatId;
	public boolean isLightOn;
	ImageView image;
	public int timeCount;
	public boolean iscomplete = false;
	private Context context;
	public String thumbnail;
	private ProgressBar progressBar_left;
	Button progressPoint;
	/**
	 * Created without an explicit Looper, so it runs on the thread that builds the view. The timer
	 * thread posts what == 1 here, and endRecord then runs on this thread 500 ms later instead of
	 * on the timer thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							endRecord();
						}
					}, 500);
			}
		}
	};
	public interface RecorderListener {
		public void videoStart();

		public void videoStop();

		public void recordInit();

		public void recordStart();

		public void recording(int total, int time);

		public void recordStop();

		public void recordSuccess(String filePath,String thumbNail,int recordSec);

		public void recordCancel();
	}
	/** 单击录像播放 */
	private Button playVideo;

	private RecorderListener recorderListener;
	/**
	 * Both limits are in seconds. The progress bar counts tenths of a second, so 30 s gives 300
	 * ticks.
	 */
	public static int recordMaxTime = 30;
	public static int recordMinTime = 3;
	String fileName = "";

	/**
	 * This is the constructor used for XML inflation, and the only one that calls init to inflate
	 * and wire the child views.
	 */
	public VideoRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
		init();
	}

	public VideoRecorderView(Context context) {
		super(context, null);
		this.context = context;
	}

	public VideoRecorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private void init() {
		LayoutInflater
				.from(context)
				.inflate(
						ResManager.getInstance().getResourcesIdentifier(
								"R.layout.fhimplugin_ui_recorder"), this);
		surfaceView = (SurfaceView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.fhimplugin_surfaceview"));
		image = (ImageView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.fhimplugin_record_video_image"));
		playVideo = (Button) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.fhimplugin_playVideo"));
		progressBar_left = (ProgressBar) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.fhimplugin_progressBar_left"));
		progressPoint = (Button) findViewById(ResManager.getInstance()
				.getResourcesIdentifier(
						"R.id.fhimplugin_video_progress_point"));

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressPoint
				.getLayoutParams();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Multiplying before dividing keeps the fraction: with a 1080 px screen, 3 * 1080 / 30 =
		// 108 px, which places the marker at the 3-second point. Computing 3 / 30 first would give
		// 0.
		int margin = recordMinTime * width / recordMaxTime;
		lp.leftMargin = margin;

		progressPoint.setLayoutParams(lp);
		progressBar_left.setMax(recordMaxTime * 10);
		progressBar_left.setProgress(0);

		surfaceHoler = surfaceView.getHolder();
		// The callback opens the camera when the surface appears and frees it when the surface is
		// destroyed.
		surfaceHoler.addCallback(new CustomCallBack());
		surfaceHoler.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// 视频播放
		playVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The path and thumbnail are handed to the player through static fields, set
				// before the activity starts.
				VideoPlayFullScreenActivity.videoPath = recordFliePath;
				VideoPlayFullScreenActivity.thumbnailVideoPath = thumbnail;
				context.startActivity(new Intent(context,
						VideoPlayFullScreenActivity.class));

			}
		});
	}

	/**
	 * reset the short video path and select its directory
	 */
	public void createShortViewFile() {
		// 文件路径选择
		recordFliePath = "";
		recordDir = FileAccessor.getVideoPathName().getAbsolutePath();
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// Resets the recorder after an error and ignores any failure of that reset; isRecording is
		// left unchanged.
		if (mr != null) {
			try {
				mr.reset();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Initialize camera related
	 */
	private void initCamera() {
		// Only one open Camera can be held, so any current one is released before reopening.
		// changeCamera and changeLight rely on this to apply their toggles.
		if (camera != null) {
			freeCameraResource();
		}
		try {
			if (isFront) {
				camera = Camera.open(VideoRecordActivity.frontIndex);
			} else {
				camera = Camera.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
			freeCameraResource();
		}
		if (camera != null) {
			// Rotates the preview 90 degrees for portrait display.
			camera.setDisplayOrientation(90);
			try {
				camera.setPreviewDisplay(surfaceHoler);
			} catch (IOException e) {
				e.printStackTrace();
			}
			progressPoint.setVisibility(View.VISIBLE);
			Camera.Parameters parameters = camera.getParameters();
			int videoSizeW;
			int width = getWidth();
			int height = getHeight();
			List<Camera.Size> supportedPreviewSizes = parameters
					.getSupportedPreviewSizes();
			Camera.Size optimalSize = getOptimalPreviewSize(supportedPreviewSizes,
					width, height);
			if (optimalSize != null) {
				videoSizeW = optimalSize.width;
				int videoSizeH = optimalSize.height;
				parameters.setPreviewSize(videoSizeW, videoSizeH);

			} else {
				// Used only when the camera lists no sizes: a 4:3 size from the view width, e.g.
				// 720 gives 720x540.
				parameters.setPreviewSize(width, width * 3 / 4);
			}

			if (isLightOn) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}

			camera.setParameters(parameters);
			camera.startPreview();
			// Unlocking hands the camera to MediaRecorder. freeCameraResource locks it again
			// before releasing it.
			camera.unlock();
		}
	}

	/**
	 * picks the supported preview size with the largest height/width ratio
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> mSupportedPreviewSizes,
			int w, int h) {
		// w and h are not used. The method expects a non-empty list and keeps only a strictly
		// larger height/width ratio, so ties keep the earlier size. For example, 1920x1080
		// (0.5625) loses to 640x480 (0.75).
		if (mSupportedPreviewSizes == null) {
			return null;
		}
		Camera.Size optimalSize = mSupportedPreviewSizes.get(0);
		double ratio = (double) optimalSize.height / optimalSize.width;

		for (Camera.Size size : mSupportedPreviewSizes) {
			double temp = (double) size.height / size.width;
			if (temp > ratio) {
				optimalSize = size;
				ratio = temp;
			}
		}

		return optimalSize;
	}

	/**
	 * init video record
	 */
	private void initRecord() {
		// The setter order follows MediaRecorder's state machine: the camera and sources come
		// first, then the output format, then the encoders, bitrate and output file.
		mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		// default to rear camera,rotation angle is 90.
		if (camera != null) {
			mediaRecorder.setCamera(camera);
		}
		if (VideoRecorderView.this.isFront) {
			// The hint is written into the file so players rotate it: 270 for the front camera, 90
			// for the rear.
			mediaRecorder.setOrientationHint(270);
		} else {
			mediaRecorder.setOrientationHint(90);
		}
		mediaRecorder.setOnErrorListener(this);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置录制视频时音频来源
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		// 8 * 64 * 1024 = 524,288 bits per second.
		mediaRecorder.setVideoEncodingBitRate(8 * 64 * 1024);
		mediaRecorder.setPreviewDisplay(surfaceHoler.getSurface());
		mediaRecorder.setMaxDuration(recordMaxTime * 1000);// 设置录制最大时间

		// vecordFile must already be set by createRecordDir.
		mediaRecorder.setOutputFile(vecordFile.getAbsolutePath());
	}

	/**
	 * prepare video recode
	 */
	private void prepareRecord() {
		// On IOException the recorder is released and nulled, and startRecord checks for that null
		// to abort.
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			releaseRecord();
		}
	}

	public void startRecord() {
		// Guards against a second start while a recording is active.
		if (!isRecording) {
			image.setVisibility(View.GONE);
			iscomplete = false;

			// Each start builds a new file name, so earlier recordings are not overwritten.
			createRecordDir();
			initCamera();

			playVideo.setVisibility(View.GONE);
			surfaceView.setVisibility(View.VISIBLE);
			initRecord();
			prepareRecord();
			if (mediaRecorder == null) {
				return;
			}
			isRecording = true;

			// 开始录制
			if (recorderListener != null)
				recorderListener.recordStart();
			// 启动线程
			timeCount = 0;
			timer = new Timer();
			progressBar_left.setProgress(0);

			// The timer first fires at once and then every 100 ms on the Timer thread, so
			// timeCount counts tenths of a second.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					timeCount++;
					// 如果处于录制中
					if (isRecording) {
						progressBar_left.setProgress(timeCount);
						if (recorderListener != null) {
							// The listener gets the total and elapsed time in milliseconds; tick
							// 50 reports 5000 of 30000.
							recorderListener.recording(recordMaxTime * 1000,
									timeCount * 100);
						}
						// 如果录制时间到
						if (timeCount == recordMaxTime * 10) {

							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					} else {
						progressBar_left.setProgress(0);
					}
				}
			}, 0, 100);
		}
	}

	/**
	 * end record,release resource
	 */
	public void endRecord() {
		// The isRecording check makes repeated calls harmless, such as a manual stop followed by
		// the delayed handler call.
		if (isRecording) {
			isRecording = false;
			progressBar_left.setProgress(0);
			iscomplete = true;
			stopRecord();
			releaseRecord();
			freeCameraResource();
			playVideo.setVisibility(View.VISIBLE);
			// 可截取特定帧图片
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			Bitmap bitmap;
			int time;
			try {
				// 录制文件路径
				media.setDataSource(recordFliePath);
				// Asks for the sync frame nearest 1 µs, then falls back to 100000 µs (0.1 s) if
				// none is returned.
				bitmap = media.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				if (bitmap == null) {
					bitmap = media.getFrameAtTime(100000,
							MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				}
				// 视频时长
				String fenLeng = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// The duration is in milliseconds and becomes whole seconds by truncation: "4870"
				// gives 4.
				time = Integer.parseInt(fenLeng) / 1000;
			} catch (RuntimeException e) {
				// If the file cannot be read, it is deleted, the listener gets recordCancel and
				// the camera is reopened for preview.
				e.printStackTrace();
				playVideo.setVisibility(View.GONE);
				if (vecordFile.exists()) {
					vecordFile.delete();
				}
				if (recorderListener != null)
					recorderListener.recordCancel();
				initCamera();
				return;
			} finally {
				try {
					media.release();
				} catch (Exception e) {
				}
			}
			image.setVisibility(View.VISIBLE);
			image.setImageBitmap(bitmap);
			// The thumbnail shares the video's base name with a .jpg extension. Replacing "//"
			// collapses the double slash that appears if recordDir ends with a slash.
			String thuumbnailPath = (recordDir + "/" + fileName + ".jpg")
					.replace("//", "/");
			boolean res = Utils.saveBitmapToFile(bitmap, thuumbnailPath);
			// thumbnail is only set when saving succeeds; otherwise it is cleared.
			if (res) {
				thumbnail = thuumbnailPath;
			} else {
				thumbnail = null;
			}

			if (recorderListener != null) {
				recorderListener.recordStop();
				recorderListener.recordSuccess(recordFliePath, thumbnail, time);
			}
		}
	}

	/**
	 * 取消录制
	 */
	public void cancelRecord() {

		// Does nothing unless a recording is active. Otherwise it tears down the recorder and
		// camera in the same order as endRecord, but deletes the file instead of keeping it.
		if (isRecording) {
			isRecording = false;
			progressBar_left.setProgress(0);
			playVideo.setVisibility(View.GONE);
			surfaceView.setVisibility(View.VISIBLE);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			stopRecord();
			releaseRecord();
			freeCameraResource();
			if (vecordFile.exists()) {
				vecordFile.delete();
			}
			if (recorderListener != null)
				recorderListener.recordCancel();
			initCamera();
		}
	}

	/**
	 * delete record file
	 */
	public void deleteRecord() {
		// Runs whether or not a recording is active, deleting the last file and returning the view
		// to live preview.
		image.setVisibility(View.GONE);
		playVideo.setVisibility(View.GONE);
		surfaceView.setVisibility(View.VISIBLE);
		progressPoint.setVisibility(View.VISIBLE);
		isRecording = false;
		if (vecordFile != null && vecordFile.exists()) {
			vecordFile.delete();
		}
		if (recorderListener != null)
			recorderListener.recordInit();
		initCamera();
	}

	/**
	 * stop recording
	 */
	private void stopRecord() {
		progressPoint.setVisibility(View.VISIBLE);

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (mediaRecorder != null) {
			// The error listener and preview surface are detached before stop. MediaRecorder.stop
			// throws a RuntimeException when no valid data was captured, such as after a very
			// short recording, and that exception is only logged here.
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.setPreviewDisplay(null);
			try {
				mediaRecorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * @return the recorderListener
	 */
	public RecorderListener getRecorderListener() {
		return recorderListener;
	}

	/**
	 * @param recorderListener
	 *            the recorderListener to set
	 */
	public void setRecorderListener(RecorderListener recorderListener) {
		this.recorderListener = recorderListener;
	}

	/**
	 * create the record file
	 */
	private void createRecordDir() {

		// The file name comes from Utils.getDateTimeFilename. Any existing file with that name is
		// deleted and an empty one created, and a failed create is ignored.
		fileName = Utils.getDateTimeFilename();
		recordFliePath = recordDir + "/" + fileName + ".mp4";
		vecordFile = new File(recordFliePath);
		if (vecordFile.exists()) {
			vecordFile.delete();
		}
		try {
			vecordFile.createNewFile();
		} catch (IOException e) {
		}
	}

	/**
	 * 释放资源
	 */
	private void releaseRecord() {
		if (mediaRecorder != null) {
			mediaRecorder.setOnErrorListener(null);
			try {
				mediaRecorder.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mediaRecorder = null;
	}

	/**
	 * 释放摄像头资源
	 */
	private void freeCameraResource() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			// Locking takes the camera back from MediaRecorder before it is released.
			camera.lock();
			camera.release();
			camera = null;
		}
	}

	private class CustomCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			initCamera();

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			freeCameraResource();
		}

	}

	public void changeCamera() {
		isFront = !isFront;

		initCamera();
	}

	/**
	 * The torch is set only when isLightOn is true. Turning it off relies on initCamera reopening
	 * the camera, so the torch setting is not applied again.
	 */
	public void changeLight() {
		isLightOn = !isLightOn;
		initCamera();
	}
}
