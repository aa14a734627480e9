/*
 * Queries the external media store for all images and groups them into ImageBucket objects by
 * folder display name. Folders stay in the order their first image is read. init must be called
 * first to obtain the content resolver. The result is cached in buckets and reused until a refresh
 * is requested.
 */
package com.welmerex.exmobi.mcm.photo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 媒体库辅助类: reads the images of the media store and groups them by folder.
 */
public class AlbumHelper {

	private ContentResolver cr;
	private List<ImageBucket> buckets;

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * The folders with their images, read once unless refresh is true. Images whose file is gone
	 * are left out.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (buckets != null && !refresh) {
			return buckets;
		}
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		// The order here fixes the column indexes used below: 0 id, 1 path, 2 folder name, 3
		// modified date, 4 size.
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.SIZE };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					String path = cur.getString(1);
					// Rows whose file is missing on disk are skipped.
					if (path == null || !new File(path).exists()) {
						continue;
					}
					String name = cur.getString(2);
					// A null folder name is a valid key of the map, so such images are grouped
					// together.
					ImageBucket bucket = map.get(name);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = name;
						bucket.imageList = new ArrayList<ImageItem>();
						map.put(name, bucket);
					}
					bucket.imageList.add(new ImageItem(cur.getString(0), path, cur.getLong(3), cur.getLong(4)));
					// count grows by one with each image added to imageList.
					bucket.count++;
				}
			} finally {
				cur.close();
			}
		}
		buckets = new ArrayList<ImageBucket>(map.values());
		return buckets;
	}
}
