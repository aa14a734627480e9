/*
 * Copies or scales pictures into the image folder under fresh names, stores each picture against
 * its message's id, and reads those pairs back for the image viewer. A sender or receiver first
 * calls createImgInfo (still pictures) or createGIFImgInfo (animations), which both go through
 * copy for anything small enough, then sets the message id on the result and calls
 * insertImageInfo. getViewImageInfos later looks up the stored names for a list of message ids.
 */
package com.welmerex.speedtong.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welmerex.speedtong.im.common.utils.DemoUtils;
import com.welmerex.speedtong.im.common.utils.FileAccessor;
import com.welmerex.speedtong.im.ui.chatting.mode.ImgInfo;
import com.welmerex.speedtong.im.ui.chatting.view.ViewImageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Pictures of image messages. A picture to send is copied into the image folder (a large one
 * scaled down to 1280 pixels as JPEG); the messages refer to it by its name there.
 */
public class ImgInfoSqlManager extends AbstractSQLManager {

	/**
	 * Longest side, in pixels, that a still picture may keep before it is downsampled.
	 */
	private static final int MAX_SIDE = 1280;
	private static ImgInfoSqlManager sInstance;

	/**
	 * Lazily creates the one shared instance; synchronized so two first callers cannot each build
	 * one.
	 */
	public static synchronized ImgInfoSqlManager getInstance() {
		if (sInstance == null) {
			sInstance = new ImgInfoSqlManager();
		}
		return sInstance;
	}

	public ImgInfo createImgInfo(String path) {
		// First pass reads only the size, so no pixel memory is used. A file that cannot be
		// decoded reports non-positive sizes and so takes the copy path.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int side = Math.max(o.outWidth, o.outHeight);
		if (side <= MAX_SIDE) {
			return copy(path, false);
		}
		// Fresh options so the bounds-only flag from the first pass does not carry into the real
		// decode.
		o = new BitmapFactory.Options();
		int sample = 1;
		// Doubles the sample until the ceiling of side / sample fits. For a 4000-pixel side: 4000
		// at 1 and 2000 at 2 are too big, and 1000 at 4 fits, so sample is 4.
		while ((side + sample - 1) / sample > MAX_SIDE) {
			sample *= 2;
		}
		o.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, o);
		if (bmp == null) {
			return null;
		}
		// Hashing the source path with the current time gives a new name on each call, so the same
		// picture sent twice makes two files.
		String name = DemoUtils.md5(path + System.currentTimeMillis()) + ".jpg";
		try {
			OutputStream os = new FileOutputStream(new File(FileAccessor.getImagePathName(), name));
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, os);
			os.close();
		} catch (Exception e) {
			return null;
		}
		return new ImgInfo(name, false);
	}

	public ImgInfo createGIFImgInfo(String path) {
		return copy(path, true);
	}

	private ImgInfo copy(String path, boolean gif) {
		File src = new File(path);
		if (!src.exists()) {
			return null;
		}
		String ext = DemoUtils.getExtensionName(path);
		// The copy keeps the source's extension, or has none if the path has no extension.
		String name = DemoUtils.md5(path + System.currentTimeMillis()) + (ext.length() > 0 ? "." + ext : "");
		InputStream in = null;
		OutputStream os = null;
		try {
			in = new FileInputStream(src);
			os = new FileOutputStream(new File(FileAccessor.getImagePathName(), name));
			byte[] buf = new byte[8192];
			int n;
			// Streams in 8 KB blocks until read reports no more bytes.
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			os.close();
			in.close();
		} catch (Exception e) {
			// On any failure both streams are closed and null is returned, the same result as a
			// missing source.
			DemoUtils.closeQuietly(os);
			DemoUtils.closeQuietly(in);
			return null;
		}
		return new ImgInfo(name, gif);
	}

	public long insertImageInfo(ImgInfo info) {
		ContentValues v = new ContentValues();
		v.put("msglocalid", info.getMsglocalid());
		v.put("bigImgPath", info.getBigImgPath());
		v.put("isGif", info.isGif() ? 1 : 0);
		// Returns the new row id, or -1 if the insert fails.
		return db().insert("imginfo", null, v);
	}

	/** The pictures of these messages, in the given order. */
	public List<ViewImageInfo> getViewImageInfos(List<String> msgIds) {
		List<ViewImageInfo> list = new ArrayList<ViewImageInfo>();
		for (String id : msgIds) {
			// One query per id. An id with no stored picture is skipped, so the result can be
			// shorter than msgIds and its positions need not match the input's.
			Cursor c = db().query("imginfo", new String[] { "bigImgPath" }, "msglocalid=?", new String[] { id }, null, null, null);
			try {
				if (c.moveToFirst()) {
					list.add(new ViewImageInfo(id, c.getString(0)));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}
}
