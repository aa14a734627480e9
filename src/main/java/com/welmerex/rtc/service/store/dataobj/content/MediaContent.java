/*
 * Common setters that let code fill a file's id, name, size and slices without knowing the
 * concrete content type.
 */
package com.welmerex.rtc.service.store.dataobj.content;

public interface MediaContent {
	public void setFileId(final String fileid);
	public void setFilename(final String filename);
	public void setFilesize(final long filesize);
	public void setFileSlices(final String slices);
}
