/*
 * Represents a content channel and the content items under it. It is built either from a string
 * map or from a Parcel, so it can pass between Android components. writeToParcel and the Parcel
 * constructor must keep the same field order and types, because a Parcel carries no names.
 * getLatestContent takes the first stored item, and equals compares channels by name and code.
 */
package com.welmerex.exmobi.mam.sdk.net.obj;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ParcelCreator")
public class CMSChannelInfo implements Parcelable {
	public String channelName;
	public String channelCode;
	public String channelType;
	public String logoUrl;
	public String isAttention;
	public int num;
	public String lastTitle;
	public String summary;
	public String mId;
	public int mSequ;
	public int mTotal;
	public String description;
	public ArrayList<ContentInfo> mContentInfos;

	/**
	 * Android finds this field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<CMSChannelInfo> CREATOR = new Parcelable.Creator<CMSChannelInfo>() {
		@Override
		public CMSChannelInfo createFromParcel(Parcel in) {
			return new CMSChannelInfo(in);
		}

		@Override
		public CMSChannelInfo[] newArray(int size) {
			return new CMSChannelInfo[size];
		}
	};

	
	public String getChannelName() {
		return channelName;
	}
	
	public String getLogoUrl() {
		return logoUrl;
	}
	
	public String getChannelCode() {
		return channelCode;
	}
	
	public String getChannelType() {
		return channelType;
	}

	public CMSChannelInfo() {
		super();
	}

	public void setLastTitle(String lastTitle) {
		this.lastTitle = lastTitle;
	}
	
	/**
	 * Reads must mirror writeToParcel step for step: mId, mSequ, mTotal, seven strings, num, then
	 * the list. Any change to one side must be made on the other.
	 */
	public CMSChannelInfo(Parcel in) {
		mId = in.readString();
		mSequ = in.readInt();
		mTotal = in.readInt();
		channelName = in.readString();
		channelCode = in.readString();
		channelType = in.readString();
		logoUrl = in.readString();
		isAttention = in.readString();
		lastTitle = in.readString();
		description = in.readString();
		num = in.readInt();
		// readList appends into an existing list, so the list is created first; the class loader
		// lets the items come back as ContentInfo.
		mContentInfos = new ArrayList<ContentInfo>();
		in.readList(mContentInfos, ContentInfo.class.getClassLoader());
		
	}
	
	/**
	 * Keys missing from the map leave their fields null; the description comes from the key
	 * "col7".
	 */
	public CMSChannelInfo(HashMap<String, String> result) {

		channelName = result.get("channelname");
		channelCode = result.get("channelcode");
		channelType = result.get("channeltype");
		logoUrl = result.get("logourl");
		description = result.get("col7");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeInt(mSequ);
		dest.writeInt(mTotal);
		dest.writeString(channelName);
		dest.writeString(channelCode);
		dest.writeString(channelType);
		dest.writeString(logoUrl);
		dest.writeString(isAttention);
		dest.writeString(lastTitle);
		dest.writeString(description);
		dest.writeInt(num);
		dest.writeList(mContentInfos);
	}

	/**
	 * Compares by channel name and code; obj and both of its values must be non-null.
	 */
	public boolean equals(CMSChannelInfo obj) {
		return obj.getChannelName().equals(channelName) && obj.getChannelCode().equals(channelCode);
	}

	/**
	 * Returns a fresh empty ContentInfo instead of null when no items are held, so callers can
	 * read fields without a null check; otherwise returns the item at index 0.
	 */
	public ContentInfo getLatestContent() {
		if (mContentInfos == null || mContentInfos.size() == 0) {
			return new ContentInfo();
		}
		return mContentInfos.get(0);
	}

	public String getDescription() {
		return description;
	}


}
