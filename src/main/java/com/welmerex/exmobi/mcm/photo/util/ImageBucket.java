/*
 * Holds one folder's images, its name and a count for the album picker.
 */
package com.welmerex.exmobi.mcm.photo.util;

import java.util.List;

/**
 * 媒体库辅助类，将媒体库中的图片按文件夹归类
 */
public class ImageBucket {
	/**
	 * 文件夹内的图片集合
	 * */
	public List<ImageItem> imageList;
	/**
	 * 图片数量
	 * */
	public int count = 0;
	/**
	 * 文件夹名字
	 * */
	public String bucketName;
	
	/**
	 * Matches on name and first image path; both lists must be non-empty.
	 */
	public boolean equals(ImageBucket o){
		if(o==null)return false;
		return bucketName.equals(o.bucketName) && imageList.get(0).imagePath.equals(o.imageList.get(0).imagePath);
	}
}
