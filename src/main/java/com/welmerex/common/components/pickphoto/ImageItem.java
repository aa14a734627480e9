package com.welmerex.common.components.pickphoto;

/**
 * A picked picture: its path, and whether it goes out as the original or compressed.
 */
public class ImageItem {
	public boolean useOriginalImage;
	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
