/*
 * Keeps the upload or download state of each document by file id, in a map that sits in front of
 * the t_document table in the store's database. Each of the four setters goes through get or
 * getDocTransferStatus, which fill the map from the table on first use. The setter then changes
 * the cached status and may save it. A result is always saved, but a progress call saves only when
 * a transfer starts or restarts. Without the store's database nothing is written, and states live
 * in memory only.
 */
package com.welmerex.rtc.service.store.impl;

import com.welmerex.common.components.db.TableRow;
import com.welmerex.rtc.service.store.DocumentTransferStatus;

import java.util.HashMap;

/**
 * Transfer states of documents, cached in memory and kept in t_document. Progress is written to
 * the table only when a transfer starts or ends.
 */
class DocumentManager {
	private final IMStoreServiceImpl mImpl;
	/**
	 * Cache keyed by file id. Once an entry is here, the table is not read for that id again.
	 */
	private final HashMap<String, DocumentTransferStatus> mStatus = new HashMap<String, DocumentTransferStatus>();

	DocumentManager(IMStoreServiceImpl impl) {
		mImpl = impl;
	}

	void setUploadProgress(String fileid, String filename, String path, long total, long sent) {
		DocumentTransferStatus status = get(fileid, filename, path, total);
		// A new upload run is one where the last state was a download, the last upload had ended
		// (result not 0), or no bytes have been sent yet. For example, sent 0 saves; a later sent
		// 4096 with the result still 0 only updates memory.
		boolean starting = !status.isUpload || status.uploadResult != 0 || sent == 0;
		status.isUpload = true;
		status.uploadResult = 0;
		status.uploadBytes = sent;
		if (starting) {
			save(status);
		}
	}

	void setUploadResult(String fileid, int result) {
		DocumentTransferStatus status = getDocTransferStatus(fileid);
		if (status != null) {
			status.uploadResult = result;
			// Success counts as every byte sent, so getPercent gives 100 even when the last
			// progress call fell short of the size.
			if (result == 200) {
				status.uploadBytes = status.filesize;
			}
			save(status);
		}
	}

	void setDownloadProgress(String fileid, String filename, String path, long total, long received) {
		DocumentTransferStatus status = get(fileid, filename, path, total);
		// The same start test as for uploads, seen from the download side: the last state was an
		// upload, an earlier download had ended, or nothing has been received yet.
		boolean starting = status.isUpload || status.downloadResult != 0 || received == 0;
		status.isUpload = false;
		status.downloadResult = 0;
		status.downloadBytes = received;
		status.localfilepath = path;
		if (starting) {
			save(status);
		}
	}

	void setDownloadResult(String fileid, int result) {
		DocumentTransferStatus status = getDocTransferStatus(fileid);
		if (status != null) {
			status.downloadResult = result;
			if (result == 200) {
				status.downloadBytes = status.filesize;
			}
			save(status);
		}
	}

	DocumentTransferStatus getDocTransferStatus(String fileid) {
		DocumentTransferStatus status = mStatus.get(fileid);
		// Only a cache miss reads the table, and a row that is found gets cached. No row gives
		// null, which the result setters treat as nothing to record.
		if (status == null && mImpl.mImDb != null) {
			TableRow row = mImpl.mImDb.queryRow("SELECT fileid,filename,filesize,localfilepath,is_upload,upload_result,"
					+ "upload_bytes,download_result,download_bytes FROM t_document WHERE fileid=?", fileid);
			if (row != null) {
				status = new DocumentTransferStatus();
				status.fileid = fileid;
				status.filename = row.getString("filename");
				status.filesize = row.getLong("filesize");
				status.localfilepath = row.getString("localfilepath");
				status.isUpload = row.getInt("is_upload") == 1;
				status.uploadResult = row.getInt("upload_result");
				status.uploadBytes = row.getLong("upload_bytes");
				status.downloadResult = row.getInt("download_result");
				status.downloadBytes = row.getLong("download_bytes");
				mStatus.put(fileid, status);
			}
		}
		return status;
	}

	private DocumentTransferStatus get(String fileid, String filename, String path, long total) {
		DocumentTransferStatus status = getDocTransferStatus(fileid);
		// An unknown id gets a fresh status, which is cached but not saved here. Name, path and
		// size are overwritten on every progress call.
		if (status == null) {
			status = new DocumentTransferStatus();
			status.fileid = fileid;
			mStatus.put(fileid, status);
		}
		status.filename = filename;
		status.localfilepath = path;
		status.filesize = total;
		return status;
	}

	private void save(DocumentTransferStatus s) {
		if (mImpl.mImDb == null) {
			return;
		}
		// INSERT OR REPLACE writes the whole status each time; update_time is in whole seconds.
		mImpl.mImDb.update("INSERT OR REPLACE INTO t_document(fileid,filename,sender_device,filesize,localfilepath,"
				+ "is_upload,upload_result,upload_bytes,download_result,download_bytes,update_time) VALUES(?,?,?,?,?,?,?,?,?,?,?)",
				s.fileid, s.filename, "", s.filesize, s.localfilepath, s.isUpload ? 1 : 0, s.uploadResult,
				s.uploadBytes, s.downloadResult, s.downloadBytes, (int) (System.currentTimeMillis() / 1000));
	}
}
