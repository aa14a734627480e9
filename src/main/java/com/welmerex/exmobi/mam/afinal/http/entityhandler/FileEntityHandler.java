/*
 * Subclasses implement handleEntity; setStop and setRange only set the fields it reads. mStop is
 * volatile, so a stop set on another thread is seen by the thread writing the file.
 */
package com.welmerex.exmobi.mam.afinal.http.entityhandler;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * 把应答正文写入文件；range 为续传时已有的字节数，mStop 置位后停止写入
 */
public abstract class FileEntityHandler {

	protected volatile boolean mStop = false;

	protected long range = 0;

	public void setStop(boolean stop) {
		this.mStop = stop;
	}

	public void setRange(long range) {
		this.range = range;
	}

	public abstract Object handleEntity(HttpEntity entity, EntityCallBack callBack, String storeFilePath,
			boolean isResume) throws IOException;
}
