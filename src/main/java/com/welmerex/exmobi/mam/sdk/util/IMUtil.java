/*
 * Decodes an image file and turns it upright according to its EXIF orientation tag.
 */
package com.welmerex.exmobi.mam.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片工具
 */
public class IMUtil {

	/** 读入本地图片，并按其 EXIF 方向转正；读不到为 null */
	public static Bitmap rotaingDegreeImageToBitmap(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int degree = 0;
		try {
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are handled. Mirrored orientations, and a failed EXIF
			// read, leave the degree at 0 and return the decoded bitmap unchanged.
			degree = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: o == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
			L.e("IMUtil", "exif: " + e);
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degree);
		// The matrix applies to the whole bitmap and true enables filtering; a 90 or 270 degree
		// turn swaps width and height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}
}
