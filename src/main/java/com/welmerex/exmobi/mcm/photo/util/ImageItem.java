/*
 * A media-store image: its id, file path, modified date and size, plus a selected flag. It does
 * not override equals, so list lookups match only the same object.
 */
package com.welmerex.exmobi.mcm.photo.util;

import java.io.Serializable;

/**
 * One image of the media store.
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String imagePath;
	public boolean isSelected = false;
	private long modifiedDate;
	private long size;

	public ImageItem() {
	}

	public ImageItem(String imageId, String imagePath, long modifiedDate, long size) {
		this.imageId = imageId;
		this.imagePath = imagePath;
		this.modifiedDate = modifiedDate;
		this.size = size;
	}

	public String getImagePath() {
		return imagePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * The media store's DATE_MODIFIED value, in seconds since the epoch.
	 */
	public long getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * Size in bytes, from the media store's SIZE column.
	 */
	public long getSize() {
		return size;
	}
}
