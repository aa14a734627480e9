package com.welmerex.exmobi.app.afinal.http.entityhandler;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;

/**
 * 支持断点续传和续传
 */
public class RAFileEntityHandler extends FileEntityHandler {
	/**
	 * 处理数据方法
	 * @param  entity
	 * @param  callBack
	 * @param  target 保存地址
	 * @param  isResume 是否从range位置续传
	 * @return Object
	 * @throws IOException 
	 */
	@Override
	public Object handleEntity(HttpEntity entity, EntityCallBack callBack, String target, boolean isResume) throws IOException {
		long current = 0;
		File dFile = null;
		// A null or blank target writes nothing and returns null.
		if(!TextUtils.isEmpty(target) && target.trim().length() != 0){
			dFile = new File(target);
			if(!dFile.exists()) {
				dFile.createNewFile();
			}

			// mStop is checked before and after opening the file, so a stop returns the file as it
			// is.
			if(mStop){
				return dFile;
			}
			FileOutputStream fos = null;
			RandomAccessFile threadfile = null;
			if(isResume){
				current = range;
				// Resume writes from the range offset, and "rwd" makes each content write
				// synchronous.
				threadfile = new RandomAccessFile(dFile, "rwd");
				threadfile.seek(range);
			} else {
				// A non-resume download truncates any existing file.
				fos = new FileOutputStream(target);
			}
			if(mStop){
				if(fos != null){
					fos.close();
				}
				if(threadfile != null){
					threadfile.close();
				}
				return dFile;
			}

			try {
			InputStream is = entity.getContent();
			// Count includes the bytes already on disk, so range 1000 plus 500 new bytes gives a
			// count of 1500.
			long length = entity.getContentLength();
			long count = length < 0 ? Long.MAX_VALUE : length + current;
			if(current < count && !mStop){
				if(isResume){
					byte[] buffer =new byte[1024];  
					int readLen = 0;
					while (!mStop && current < count && (readLen = is.read(buffer, 0, buffer.length)) > 0){
						threadfile.write(buffer, 0, readLen);
						current += readLen;
						callBack.callBack(count, current, false);
					}
					// The done callback fires even when the loop ended because of a stop.
					callBack.callBack(count, current, true);
					threadfile.close();
				} else {
					byte[] buffer =new byte[1024];  
					int readLen = 0;
					while (!mStop && current < count && (readLen = is.read(buffer, 0, buffer.length)) > 0){
						fos.write(buffer, 0, readLen);
						current += readLen;
						callBack.callBack(count, current, false);
					}
					callBack.callBack(count, current, true);
					fos.close();
				}
				// A stop before count is reached throws only after the file has been closed.
				if(mStop && current < count){
					throw new IOException("user stop download thread");
				}
			}else{
				if(fos != null){
					fos.close();
				}
				if(threadfile != null){
					threadfile.close();
				}
			}
			} finally {
				if(fos != null){
					fos.close();
				}
				if(threadfile != null){
					threadfile.close();
				}
			}
		}
		return dFile;
	}
}
