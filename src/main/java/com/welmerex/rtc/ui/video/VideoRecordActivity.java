/*
 * Hosts a hold-to-record short video screen built around a VideoRecorderView. onCreate looks up
 * the views, sizes the preview to a square as wide as the screen, and detects the front and back
 * camera indices by reflection. Pressing the controller starts recording, and releasing it ends or
 * cancels the recording depending on elapsed time and on whether the finger slid off the button.
 * Recorder callbacks come back to this activity: progress ticks go through a Handler to the
 * seconds label, and success stores the file, thumbnail and duration and swaps the controls to
 * delete and OK. OK hands the path and thumbnail to VideoPlayFullScreenActivity through its static
 * fields and returns RESULT_OK to the caller that used actionStart.
 */
package com.welmerex.rtc.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinex.FHImComponent.stub.ResManager;
import com.welmerex.rtc.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoRecordActivity extends Activity {
	/**
	 * Filled by findFrontCamera, where -1 means no camera with that facing was found. They are
	 * static and only overwritten on a match, so values found by an earlier instance persist.
	 */
	public static int frontIndex = -1, backIndex = -1;
	/**
	 * Only "light" changes anything in initTheme; any other value, null included, keeps the
	 * layout's own styling.
	 */
	public static String theme;
	private Button btn_camerachange;
	private Button btn_delete;
	private Button btn_light;
	private Button btn_ok;
	private TextView cancel;
	/**
	 * Set together with totalTime and thumbnail by recordSuccess; the OK button publishes filePath
	 * and thumbnail.
	 */
	public String filePath;
	private VideoRecorderView recoderView;
	private TextView record_time;
	public int totalTime;
	public String thumbnail;
	private Button videoController;
	/**
	 * Becomes true when a drag leaves the controller's bounds; on ACTION_UP it picks cancelRecord
	 * over endRecord.
	 */
	private boolean isCancel = false;

	/**
	 * The context is cast to Activity, so it must be one; the chatId extra is read in onCreate and
	 * handed to the recorder view.
	 */
	public static void actionStart(Context context, String chatId,int REQUEST) {
		Intent intent = new Intent(context, VideoRecordActivity.class);
		intent.putExtra("chatId", chatId);
		((Activity) context).startActivityForResult(intent, REQUEST);
	}

	/**
	 * Created during activity construction, so it is bound to the main thread's looper and the
	 * label update runs there. arg1 holds milliseconds and integer division drops the remainder,
	 * e.g. 2500 shows as 2".
	 */
	private Handler hanler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			record_time.setText(String.valueOf(msg.arg1 / 1000) + "\"");
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResManager.getInstance().getResourcesIdentifier(
				"R.layout.fhimplugin_activity_record"));
		this.recoderView = (VideoRecorderView) this.findViewById(ResManager
				.getInstance().getResourcesIdentifier("R.id.fhimplugin_recoder"));
		this.recoderView.chatId = this.getIntent().getStringExtra("chatId");
		this.recoderView.createShortViewFile();
		this.btn_delete = (Button) this.findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.fhimplugin_record_btn_delete"));
		this.btn_ok = (Button) this.findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.fhimplugin_record_btn_ok"));
		this.btn_camerachange = (Button) this.findViewById(ResManager
				.getInstance().getResourcesIdentifier(
						"R.id.fhimplugin_record_camera"));
		this.btn_light = (Button) this.findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.fhimplugin_record_light"));
		// camera btn
		this.videoController = (Button) this.findViewById(ResManager
				.getInstance().getResourcesIdentifier(
						"R.id.fhimplugin_videoController"));
		this.cancel = (TextView) this.findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.fhimplugin_record_cancel"));
		this.record_time = (TextView) this.findViewById(ResManager
				.getInstance().getResourcesIdentifier(
						"R.id.fhimplugin_record_time"));
		this.record_time.setText("0\"");
		// The lookup must run before frontIndex is tested; 8 is View.GONE, so the switch button is
		// hidden when no front camera is known.
		this.findFrontCamera();
		if (frontIndex == -1) {
			this.btn_camerachange.setVisibility(8);
		} else {
			this.btn_camerachange.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (VideoRecordActivity.this.recoderView != null) {
						// Switching camera discards any finished recording and shows the record
						// button again.
						VideoRecordActivity.this.recoderView.changeCamera();
						VideoRecordActivity.this.recoderView.deleteRecord();
						VideoRecordActivity.this.videoController
								.setVisibility(0);
					}
				}
			});
		}
		this.btn_light.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (VideoRecordActivity.this.recoderView != null) {
					// Toggling the light also discards the current recording; the drawable is
					// chosen after the toggle, so isLightOn true shows fhimplugin_record_light.
					VideoRecordActivity.this.recoderView.changeLight();
					VideoRecordActivity.this.recoderView.deleteRecord();
					VideoRecordActivity.this.videoController.setVisibility(0);
					if (VideoRecordActivity.this.recoderView.isLightOn) {
						VideoRecordActivity.this.btn_light
								.setBackgroundResource(ResManager.getInstance()
										.getResourcesIdentifier(
												"R.drawable.fhimplugin_record_light"));
					} else {
						VideoRecordActivity.this.btn_light
								.setBackgroundResource(ResManager.getInstance()
										.getResourcesIdentifier(
												"R.drawable.fhimplugin_record_light_click"));
					}
				}
			}
		});
		this.cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Both branches cancel and close. Only when no finished recording is pending
				// (delete hidden) is the shared videoPath cleared. No result is set, so the caller
				// receives RESULT_CANCELED.
				if (VideoRecordActivity.this.btn_delete.getVisibility() == View.VISIBLE) {
					if (VideoRecordActivity.this.recoderView != null) {
						VideoRecordActivity.this.recoderView.cancelRecord();
					}
					JSONObject object = new JSONObject();
					try {
						object.put("code", -1);
					} catch (JSONException e) {

					}
					VideoRecordActivity.this.finish();

				} else {
					if (VideoRecordActivity.this.recoderView != null) {
						VideoRecordActivity.this.recoderView.cancelRecord();
					}
					JSONObject object = new JSONObject();
					try {
						object.put("code", -1);
					} catch (JSONException e) {

					}
					VideoPlayFullScreenActivity.videoPath = "";
					VideoRecordActivity.this.finish();
				}
			}
		});
		this.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (VideoRecordActivity.this.recoderView != null) {
					// Returns the screen to its pre-recording state; the camera switch reappears
					// only if a front camera was found.
					VideoRecordActivity.this.recoderView.deleteRecord();
					VideoRecordActivity.this.videoController.setVisibility(0);
					VideoRecordActivity.this.btn_camerachange
							.setVisibility(frontIndex == -1 ? View.GONE : View.VISIBLE);
					VideoRecordActivity.this.btn_light.setVisibility(View.VISIBLE);
					VideoRecordActivity.this.record_time.setText("0\"");
				}
			}
		});
		this.btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The result travels through static fields of the player activity; setResult
				// carries no data Intent.
				VideoPlayFullScreenActivity.videoPath = filePath;
				VideoPlayFullScreenActivity.thumbnailVideoPath = thumbnail;
				VideoRecordActivity.this.setResult(RESULT_OK);
				VideoRecordActivity.this.finish();
			}
		});

		// Width and height both take the screen width, e.g. a 1080x1920 display gives a 1080x1080
		// preview. getResolution returns null only for a null context, and here the context is
		// this activity.
		final ViewGroup.LayoutParams params = this.recoderView.getLayoutParams();
		final int[] dev = this.getResolution(this);
		params.width = dev[0];
		params.height = dev[0];

		this.recoderView.setLayoutParams(params);

		this.videoController.setOnTouchListener(new VideoTouchListener());
		this.recoderView
		.setRecorderListener(new VideoRecorderView.RecorderListener() {
			@Override
			public void recording(final int maxtime, final int nowtime) {
				final Message msg = Message.obtain();
				msg.what = 1;
				msg.arg1 = nowtime;
				VideoRecordActivity.this.hanler.sendMessage(msg);
			}

			@Override
			public void recordSuccess(final String videoFile,
					final String thumbnail, final int totalTime) {
				// After success the record, camera and light controls are hidden and delete/OK are
				// shown; the cancel handler tests delete's visibility to detect this state.
				VideoRecordActivity.this.filePath = videoFile;
				VideoRecordActivity.this.totalTime = totalTime;
				VideoRecordActivity.this.thumbnail = thumbnail;
				VideoRecordActivity.this.btn_delete.setVisibility(View.VISIBLE);
				VideoRecordActivity.this.btn_ok.setVisibility(View.VISIBLE);
				VideoRecordActivity.this.videoController
				.setVisibility(View.INVISIBLE);
				VideoRecordActivity.this.btn_camerachange
				.setVisibility(View.INVISIBLE);
				VideoRecordActivity.this.btn_light
				.setVisibility(View.INVISIBLE);
			}

			@Override
			public void recordStop() {
				System.out.println("recordStop");
			}

			@Override
			public void recordCancel() {
				System.out.println("recordCancel");
				VideoRecordActivity.this.releaseAnimations();
			}

			@Override
			public void recordStart() {
				System.out.println("recordStart");
			}

			@Override
			public void videoStop() {
				System.out.println("videoStop");
			}

			@Override
			public void videoStart() {
				System.out.println("videoStart");
			}

			@Override
			public void recordInit() {
				// Hides delete and OK so that only recording controls remain.
				VideoRecordActivity.this.btn_delete.setVisibility(View.GONE);
				VideoRecordActivity.this.btn_ok.setVisibility(View.GONE);
			}
		});
		this.initTheme();

	}

	/**
	 * Runs last in onCreate because it restyles views already looked up there.
	 */
	void initTheme(){
		if("light".equals(theme)){
			cancel.setTextColor(Color.BLACK);
			
			btn_camerachange.setBackgroundResource(ResManager.getInstance()
					.getResourcesIdentifier(
							"R.drawable.fhimplugin_record_camera_light"));
			LinearLayout root = (LinearLayout) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_record_rootline"));
			root.setBackgroundResource(ResManager.getInstance().getResourcesIdentifier("R.color.fhimplugin_record_bgcolor_black"));
			videoController.setBackgroundResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.fhimplugin_record_btn_light"));
			btn_delete.setBackgroundResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.fhimplugin_record_delete_light_d"));
		}
	}
	/**
	 * Returns {widthPixels, heightPixels} of the default display, or null when context is null.
	 */
	public int[] getResolution(final Context context) {
		final int[] resolution = new int[2];
		final DisplayMetrics dm = new DisplayMetrics();
		if (context == null) {
			return null;
		}
		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		resolution[0] = dm.widthPixels;
		resolution[1] = dm.heightPixels;
		return resolution;
	}

	/**
	 * These four hooks have empty bodies; they are called from the touch listener and from
	 * recordCancel.
	 */
	public void cancelAnimations() {

	}

	public void showPressMessage() {

	}

	public void pressAnimations() {

	}

	public void releaseAnimations() {

	}

	// Finds the front and back camera indices through reflection.
	private void findFrontCamera() {
		// The camera-count and camera-info methods are looked up by name. If getNumberOfCameras is
		// not found or its invoke fails, the count stays 0, the scan loop never runs and both
		// indices keep their previous values.
		if (Build.VERSION.SDK_INT >= 9) {
			Object cameraCountObj = 0;
			try {
				for (final Method m : Camera.class.getMethods()) {
					final String name = m.getName();
					if (name.equals("getNumberOfCameras")) {
						try {
							// getNumberOfCameras is static, so the receiver passed to invoke is
							// ignored.
							cameraCountObj = m.invoke(m);
						} catch (final IllegalArgumentException e) {
							e.printStackTrace();
						} catch (final IllegalAccessException e) {
							e.printStackTrace();
						} catch (final InvocationTargetException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (final SecurityException e) {

				e.printStackTrace();
			}
			// invoke returns a boxed Integer, which parseObjToInt handles in its final cast
			// branch.
			final int Count = VideoRecordActivity.parseObjToInt(cameraCountObj, 0);
			try {
				Class<?> c1 = Class.forName("android.hardware.Camera");
				// Each index fills a fresh CameraInfo through getCameraInfo and compares its
				// facing field with the class constants. When several cameras share a facing, the
				// highest index wins. Any reflection exception ends the whole scan, keeping the
				// indices found so far.
				for (int camIdx = 0; camIdx < Count; camIdx++) {
					for (final Method m : Camera.class.getMethods()) {
						final String name = m.getName();
						if (name.equals("getCameraInfo")) {
							final Class<?> class1 = Class
									.forName("android.hardware.Camera$CameraInfo");
							final Object object = class1.getConstructor()
									.newInstance();
							m.invoke(c1, camIdx, object);
							c1 = object.getClass();
							final Class<?> c2 = Class
									.forName("android.hardware.Camera$CameraInfo");
							final int CAMERA_FACING_FRONT = c2
									.getField("CAMERA_FACING_FRONT").getInt(null);
							final Field _facing = c1.getField("facing");
							final int facing = _facing.getInt(object);
							if (facing == CAMERA_FACING_FRONT) {
								frontIndex = camIdx;
							}
							final int CAMERA_FACING_BACK = (Integer) c2
									.getField("CAMERA_FACING_BACK").get(null);
							if (facing == CAMERA_FACING_BACK) {
								backIndex = camIdx;
							}
						}
					}
				}
			} catch (final InstantiationException e) {
				e.printStackTrace();
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final NoSuchMethodException e) {
				e.printStackTrace();
			} catch (final NoSuchFieldException e) {
				e.printStackTrace();
			} catch (final SecurityException e) {
				e.printStackTrace();
			} catch (final ClassNotFoundException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			} catch (final InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
	}

	public class VideoTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				VideoRecordActivity.this.recoderView.startRecord();
				VideoRecordActivity.this.isCancel = false;
				VideoRecordActivity.this.pressAnimations();
				VideoRecordActivity.this.videoController.setText("");
				break;
			case MotionEvent.ACTION_UP:
				// The comparison treats timeCount as tenths of a second. With recordMinTime 3, a
				// release at timeCount 25 gives 2500 < 3000, so a toast naming the minimum seconds
				// appears and the recording is cancelled.
				if (VideoRecordActivity.this.recoderView.timeCount * 100 < VideoRecorderView.recordMinTime * 1000) {
					Toast.makeText(v.getContext(),
							"视频最少录制" + VideoRecorderView.recordMinTime + "秒",
							Toast.LENGTH_LONG).show();
					VideoRecordActivity.this.recoderView.cancelRecord();
				} else {
					if (VideoRecordActivity.this.isCancel) {
						VideoRecordActivity.this.recoderView.cancelRecord();
					} else {
						VideoRecordActivity.this.recoderView.endRecord();
					}
				}
				// On either path the button label is restored to the hold-to-record text.
				VideoRecordActivity.this.releaseAnimations();
				VideoRecordActivity.this.videoController
						.setText(Utils
								.getString(
										VideoRecordActivity.this,
										ResManager
												.getInstance()
												.getResourcesIdentifier(
														"R.string.fhimplugin_camera_hold_record")));
				break;
			case MotionEvent.ACTION_MOVE:
				// Coordinates are relative to the button, and a point exactly on an edge counts as
				// outside, which marks the gesture as cancelled.
				if ((event.getX() > 0)
						&& (event.getX() < VideoRecordActivity.this.videoController
								.getWidth())
						&& (event.getY() > 0)
						&& (event.getY() < VideoRecordActivity.this.videoController
								.getHeight())) {
					VideoRecordActivity.this.showPressMessage();
					VideoRecordActivity.this.isCancel = false;
				} else {
					VideoRecordActivity.this.cancelAnimations();
					VideoRecordActivity.this.isCancel = true;
				}
				break;
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * Double and Float are truncated; a String containing "." is parsed as a float and truncated
	 * ("3.9" gives 3), otherwise Integer.parseInt is used; any other type is cast to Integer. For
	 * null, or when parsing or casting throws (e.g. a Long or "abc"), defaultValue is returned.
	 */
	public static int parseObjToInt(final Object obj, int defaultValue) {
		try {
			if (obj != null) {
				if (obj instanceof Double) {
					defaultValue = ((Double) obj).intValue();
				} else if (obj instanceof Float) {
					defaultValue = ((Float) obj).intValue();
				} else if (obj instanceof String) {
					final String objs = (String) obj;
					if (objs.indexOf(".") != -1) {
						defaultValue = (int) Float.parseFloat(objs);
					} else {
						defaultValue = Integer.parseInt(objs);
					}
				} else {
					defaultValue = (Integer) obj;
				}
			}
		} catch (final Exception e) {
		}
		return defaultValue;
	}

}
