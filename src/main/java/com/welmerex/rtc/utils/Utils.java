/*
 * Converts bitmaps to and from base64 JPEG text and tells the two userdata kinds apart by whether
 * the trimmed text starts with "{". It also builds and reads the location JSON, parses numbers
 * leniently and makes timestamped file names. The private parseJson is shared by both location
 * readers and returns null for anything that is not a JSON object.
 */
package com.welmerex.rtc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the chat code. A message's userdata holds either a location, as JSON
 * {"type":"location","locationType","lat","lng","address"}, or a short video's thumbnail, as a
 * base64 JPEG string.
 */
public class Utils {
	/**
	 * Counter appended to file names, running 1..999 and then 0. Only the synchronized
	 * getDateTimeFilename touches it.
	 */
	private static int sFilenameSeq;

	public static String bitmaptoString(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 60 with NO_WRAP gives one line of base64 with no line breaks; a null bitmap
		// gives "".
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static Bitmap stringToBitmap(String text) {
		try {
			// Null text and bad base64 both throw and are caught. Bytes that are not an image make
			// the decoder return null, so every failure ends as null.
			byte[] bytes = Base64.decode(text, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	/** The thumbnail string of a short video message, or "" for any other userdata. */
	public static String getSmallVideoString(String userdata) {
		// Any text that starts with "{" after trimming counts as location JSON. Every other
		// non-empty text is returned unchanged as the thumbnail.
		if (userdata == null || userdata.length() == 0 || userdata.trim().startsWith("{")) {
			return "";
		}
		return userdata;
	}

	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// Saved as a quality-90 JPEG after creating the parent folders; any I/O failure
			// returns false.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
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

	public static synchronized String getDateTimeFilename() {
		// A millisecond timestamp in the form yyyyMMddHHmmssSSS, then "_" and the counter. Two
		// calls in the same millisecond get counters n and n+1, so names differ unless 1000 calls
		// land in one millisecond.
		sFilenameSeq = (sFilenameSeq + 1) % 1000;
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + "_" + sFilenameSeq;
	}

	public static boolean isLocationMessage(String userdata) {
		JSONObject obj = parseJson(userdata);
		// optString gives "" for a missing type, so only objects whose type is exactly "location"
		// match.
		return obj != null && "location".equals(obj.optString("type"));
	}

	public static String getLoacationJsondate(String type, String lat, String lng, String address) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "location");
			obj.put("locationType", type);
			obj.put("lat", lat);
			obj.put("lng", lng);
			// A null address is stored as "". A null type, lat or lng makes put remove that key,
			// and readers then get "" from optString.
			obj.put("address", address == null ? "" : address);
		} catch (JSONException e) {
			// keys and values are plain strings
		}
		return obj.toString();
	}

	/** {lat, lng, address} of a location userdata. */
	public static String[] getLocationLatandlng(String userdata) {
		JSONObject obj = parseJson(userdata);
		if (obj == null) {
			// Userdata that is not JSON gives an empty array, so callers must check the length
			// before reading indexes 0 to 2. Missing keys read as "".
			return new String[0];
		}
		return new String[] { obj.optString("lat"), obj.optString("lng"), obj.optString("address") };
	}

	public static int parseToInt(String text, int defaultValue) {
		try {
			// trim() on null throws and is caught, so null, blank, non-numeric or out-of-range
			// text all return the default.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long parseToLong(String text, long defaultValue) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String getString(Context context, int resId) {
		// A resource id of 0 gives "" instead of a lookup.
		return resId == 0 ? "" : context.getString(resId);
	}

	/** The text for a value of the script callbacks' JSON: line breaks and tabs become spaces. */
	public static String string2Json(String text) {
		// Each of these characters becomes one space, so "a\r\nb" turns into "a  b" with two
		// spaces.
		return text == null ? null : text.replaceAll("[\\r\\n\\t]", " ");
	}

	private static JSONObject parseJson(String text) {
		// The prefix check skips parsing text that cannot be an object, such as a base64
		// thumbnail; a malformed object also gives null.
		if (text == null || !text.trim().startsWith("{")) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}
}
