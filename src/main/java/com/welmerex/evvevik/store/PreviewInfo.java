/*
 * Public record of one document preview's page position, file locations, update time and source
 * md5. Six fields share names with PreviewCaches columns.
 */
package com.welmerex.evvevik.store;

public class PreviewInfo {
	public String pagenum          = "";                   // 当前页
	public String pagetotalnum     = "";                   // 总页数
	public String path             = "";                   // 预览文件首页地址
	public String previewfilename  = "";                   // 预览文件名
	/**
	 * Kept as text, while PreviewCaches stores updatetime as numeric(16).
	 */
	public String updatetime       = "";                   // 预览文件的更新时间
	public String md5              = "";                   // 预览文件对应的原文件的md5
	public String prefilepath      = "";                   // 预览文件路径
	public String preidentifier    = "";                   //预览succCode，result，errmsg
}
