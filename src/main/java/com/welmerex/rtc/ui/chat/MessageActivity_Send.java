/*
 * Sends images, documents and locations picked elsewhere into the current chat, addressed by
 * mActivity.mDialogKey and mUsername. Picked images go to a background thread, which rotates
 * originals or compresses the others into temporary files. The remaining paths are then posted
 * back to the UI thread for sending. Each send goes through IMStoreService: a returned message is
 * added to the shared adapter, and a null result shows a failure toast.
 */
package com.welmerex.rtc.ui.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.zenvinex.FHImComponent.FHImChatComponentRelativeLayout;
import com.welmerex.common.components.pickphoto.ImageItem;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.content.LocationContent;
import com.welmerex.rtc.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity_Send {
	private static final String TAG = "MessageActivity_Send";
	FHImChatComponentRelativeLayout mActivity;

	public MessageActivity_Send(FHImChatComponentRelativeLayout messageActivity) {
		mActivity = messageActivity;
	}

	public void onOriginalImagesSelected(final List<ImageItem> pathList) {
		Log.d(TAG, "handleImagePickData " + pathList.size());
		// Each call starts a new plain thread, so image decoding and file writes stay off the UI
		// thread.
		new Thread() {
			public void run() {
				iothread_mendPictures(pathList);
			}
		}.start();
	}

	private void iothread_mendPictures(List<ImageItem> pathList) {
		final List<String> mendedImages = new ArrayList<String>();
		for (ImageItem imageItem : pathList) {
			String pathName = imageItem.getImagePath();
			// if using original image else using compressed image
			if (imageItem.useOriginalImage) {
				// original image: only rotate it if needed
				int angle = ImageUtil.readPictureDegree(pathName);
				// An angle of 0 keeps the original path; otherwise a rotated copy is written to a
				// temp file, and an image whose rotation fails is silently dropped.
				if (angle == 0) {
					mendedImages.add(pathName);
				} else {
					String imagePath = IMStoreService.instance.getTmpFilename();
					if (ImageUtil.rotateImage(angle, pathName, imagePath)) {
						mendedImages.add(imagePath);
					}
				}
			} else {
				// compressed image
				Bitmap bitmap = ImageUtil.revisionImage(pathName);
				Log.d(TAG, "bitmap=" + bitmap);
				if (bitmap != null) {
					String imagePath = IMStoreService.instance.getTmpFilename();
					ImageUtil.writeImageToFile(bitmap, 80, imagePath);
					mendedImages.add(imagePath);
				}
			}

		}// for
		Log.d(TAG, "mendedImages=" + mendedImages);
		// Sending and adapter updates are posted back to the UI thread; nothing is sent if every
		// image was dropped.
		FHImChatComponentRelativeLayout.act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// send the images
				if (mendedImages.size() > 0) {
					sendImageItems(mendedImages);
				}
			}
		});

	}

	void sendImageItems(List<String> pathList) {
		for (String pathname : pathList) {
			// add to message list, make it sent
			IMCommNormalMessage msg = IMStoreService.instance
					.sendImageFileToUser(mActivity.mDialogKey,pathname,mActivity.mUsername);
			Log.d(TAG, "handleImagePickData msg=" + msg);
			if (msg != null) {
				// The message is marked as sending before it is added, and the list is refreshed
				// once after the loop rather than once per image.
				msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
				FHImChatComponentRelativeLayout.mAdapter.addSendingMsg(msg);
			} else {
				Toast.makeText(FHImChatComponentRelativeLayout.act,
						"发送图片失败", Toast.LENGTH_SHORT).show();
			}
		}//for
		FHImChatComponentRelativeLayout.notifyIMessageListView();
	}

	public void onDocumentPicked(int resultCode, Intent data) {
		// resultCode is not checked; a null or empty "files" list returns without refreshing the
		// list.
		List<String> paths = data.getStringArrayListExtra("files");
		if (paths == null || paths.isEmpty())
			return;
		for (String path : paths) {
			sendDocument(path);
		}
		FHImChatComponentRelativeLayout.notifyIMessageListView();

	}

	public void onLocationPicked(int resultCode, Intent intent) {

		final String address = intent.getStringExtra("result_address");
		final String filepath = intent.getStringExtra("result_file");
		// Latitude and longitude arrive as strings; Double.parseDouble throws if either extra is
		// missing or not numeric.
		double latitude = Double.parseDouble(intent.getStringExtra("result_latitude"));
		double longitude = Double.parseDouble(intent.getStringExtra("result_longitude"));
		Log.d(TAG, "address=" + address + ",latitude= " + latitude);
		LocationContent locationContent = new LocationContent();
		locationContent.address = address;
		locationContent.latitude = latitude;
		locationContent.longitude = longitude;
		final IMCommNormalMessage msg = IMStoreService.instance.sendLocationToUser(mActivity.mDialogKey,locationContent,filepath,mActivity.mUsername);
		Log.d(TAG, "sendLocation msg=" + msg);
		if (msg != null) {
			FHImChatComponentRelativeLayout.mAdapter.addSendingMsg(msg);
		} else {
			Toast.makeText(FHImChatComponentRelativeLayout.act, "发送地理位置失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void sendDocument(String pathname) {
		// The two extra arguments are passed as empty strings, and the caller refreshes the list
		// after all documents are sent.
		final IMCommNormalMessage msg = IMStoreService.instance.sendDocumentToUser(mActivity.mDialogKey,pathname, "",mActivity.mUsername,"");
		Log.d(TAG, "sendDocument msg=" + msg);
		if (msg != null) {
			FHImChatComponentRelativeLayout.mAdapter.addSendingMsg(msg);
		} else {
			Toast.makeText(FHImChatComponentRelativeLayout.act, "发送文件失败",
					Toast.LENGTH_SHORT).show();
		}
	}

}
