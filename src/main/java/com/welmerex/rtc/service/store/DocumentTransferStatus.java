package com.welmerex.rtc.service.store;

/**
 * Upload or download state of one document. Results: 0 running, 200 done, 5010 upload canceled,
 * 5014 download canceled, others failed.
 */
public class DocumentTransferStatus {
	public String fileid;
	public String filename;
	public String localfilepath;
	public boolean isUpload;
	public int uploadResult;
	public long uploadBytes;
	public int downloadResult;
	public long downloadBytes;
	public long filesize;

	public int getPercent() {
		if (filesize <= 0) {
			return 0;
		}
		long bytes = isUpload ? uploadBytes : downloadBytes;
		return (int) Math.min(100, bytes * 100 / filesize);
	}
}
