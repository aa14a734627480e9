package com.yuntongxun.ecsdk.im;

import java.io.File;

/** Stand-in for the closed SDK: a voice message's content, recorded into a local file. */
public class ECVoiceMessageBody extends ECFileMessageBody {
	private final File localFile;
	private int duration;

	public ECVoiceMessageBody(File localFile, int duration) {
		this.localFile = localFile;
		this.duration = duration;
		setLocalUrl(localFile.getAbsolutePath());
		setFileName(localFile.getName());
		setFileExt("amr");
	}

	public File getLocalFile() { return localFile; }
	public void setDuration(int duration) { this.duration = duration; }
	public int getDuration() { return duration; }
}
