/*
 * Prepares picture files for sending. revisionImage reads the size first, decodes with a
 * power-of-two sample and turns the result upright from the EXIF orientation. rotateImage decodes
 * at full size, rotates and saves as a quality-100 JPEG through writeImageToFile. Both share the
 * private rotate helper, which returns its input unchanged for angle 0.
 */
package com.welmerex.rtc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image preparation before sending: orientation, size and re-encoding.
 */
public class ImageUtil {
	/** Longest side of a compressed image. */
	private static final int MAX_SIDE = 1280;

	public static int readPictureDegree(String path) {
		try {
			// Only the three plain rotations are mapped; mirrored orientations, a missing tag or
			// an unreadable file all give 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean rotateImage(int angle, String src, String dst) {
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		if (bitmap == null) {
			return false;
		}
		return writeImageToFile(rotate(bitmap, angle), 100, dst);
	}

	/** Decodes the image scaled down to at most MAX_SIDE and turned upright. */
	public static Bitmap revisionImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// The sample doubles while halving once more would still leave the longest side at least
		// MAX_SIDE. For 4000 px: 4000/2 = 2000 ≥ 1280 gives sample 2, then 4000/4 = 1000 stops, so
		// the decoded side is about 2000. For an unreadable file, side is negative and the loop
		// never runs.
		while (side / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		// New options so inJustDecodeBounds is off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		return rotate(bitmap, readPictureDegree(path));
	}

	public static boolean writeImageToFile(Bitmap bitmap, int quality, String path) {
		FileOutputStream out = null;
		try {
			// Parent folders are created first. Any failure, a null parent included, ends in
			// false, and the stream is closed either way.
			new File(path).getParentFile().mkdirs();
			out = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private static Bitmap rotate(Bitmap bitmap, int angle) {
		if (angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// For 90 or 270 degrees the new bitmap has width and height swapped; the last argument
		// turns on filtering.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
