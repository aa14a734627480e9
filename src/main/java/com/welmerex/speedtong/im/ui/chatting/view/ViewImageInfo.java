/*
 * Carries one picture's message id and file name between screens as a Parcelable.
 */
package com.welmerex.speedtong.im.ui.chatting.view;

import android.os.Parcel;
import android.os.Parcelable;

/** A picture shown in the image viewer: its message's id and its name in the image folder. */
public class ViewImageInfo implements Parcelable {
	private final String msgLocalId;
	private final String picurl;

	public ViewImageInfo(String msgLocalId, String picurl) {
		this.msgLocalId = msgLocalId;
		this.picurl = picurl;
	}

	public String getMsgLocalId() { return msgLocalId; }
	public String getPicurl() { return picurl; }

	public int describeContents() { return 0; }

	/**
	 * Writes the id before the file name. createFromParcel reads them back in the same order as
	 * the constructor's two arguments, so the two orders must stay in step.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgLocalId);
		dest.writeString(picurl);
	}

	public static final Creator<ViewImageInfo> CREATOR = new Creator<ViewImageInfo>() {
		public ViewImageInfo createFromParcel(Parcel in) {
			return new ViewImageInfo(in.readString(), in.readString());
		}

		public ViewImageInfo[] newArray(int size) {
			return new ViewImageInfo[size];
		}
	};
}
