/*
 * Copies an HTTP entity's body into a local file, either resuming at the inherited byte offset
 * range through a RandomAccessFile or rewriting the file through a FileOutputStream. It reads
 * 1024-byte chunks, reports progress to the EntityCallBack, and checks the inherited mStop flag
 * between chunks so another thread can halt the copy.
 */
package com.welmerex.exmobi.mam.afinal.http.entityhandler;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;

public class RAFileEntityHandler extends FileEntityHandler {

	public RAFileEntityHandler() {

	}
	
	@Override
    public Object handleEntity(HttpEntity entity, EntityCallBack callBack, final String storeFilePath, boolean isResume) throws IOException {
        // A null, empty or blank path yields null without touching the disk.
        if (TextUtils.isEmpty(storeFilePath) || storeFilePath.trim().length() == 0)
            return null;
        final File file = new File(storeFilePath);
        if (!file.exists())
        	file.createNewFile();
        if (mStop)
        	return file;
        long current = 0;
        
        FileOutputStream fos = null;
        RandomAccessFile randomfos = null;
        
        // Resuming keeps the bytes already on disk: seek(range) places new bytes after them and
        // "rwd" writes content synchronously, whereas the other branch truncates the file.
        if (isResume) {
			current = range;
			randomfos = new RandomAccessFile(file, "rwd");
			randomfos.seek(range);
		} else
			fos = new FileOutputStream(storeFilePath);
        
        try {
    	if (mStop) {
			if (fos != null)
				fos.close();
			return file;
		}
    	
        InputStream in = entity.getContent();
        final long length = entity.getContentLength();
        // An unknown length (-1) makes the bound unlimited, so reading stops only at end of
        // stream; for example, range 500 and length 1000 give a total of 1500.
        final long total = length < 0 ? Long.MAX_VALUE : length+current;
        if ((current) < total && !mStop) {
        	
        	if (isResume) {
				int len = 1024;
				byte[] buffer = new byte[len];
				while (!mStop && (current) < total) {
					int readlen = in.read(buffer, 0, len);
					if (readlen <= 0)
						break;
					randomfos.write(buffer,0,readlen);
					current += readlen;
					callBack.callBack(total, current, false);
				}
				callBack.callBack(total, current, true);
				randomfos.close();
			} else {
				int len = 1024;
				byte[] buffer = new byte[len];
				while (!mStop && (current) < total) {
					int readlen = in.read(buffer, 0, len);
					if (readlen <= 0)
						break;
					fos.write(buffer,0,readlen);
					current += readlen;
					callBack.callBack(total, current, false);
				}
				callBack.callBack(total, current, true);
				fos.close();
			}
        	// Only a stop that leaves bytes missing is an error; a stop after the last byte still
        	// returns the file.
        	if (mStop && current < total) {
                throw new IOException("user stop download thread");
            }
        } else {
        	if (fos!=null)
        		fos.close();
        }
        return file;
        } finally {
        	if (fos != null)
        		fos.close();
        	if (randomfos != null)
        		randomfos.close();
        }
    }
}
