/*
 * Holds one content item of a channel. parseJson fills it from a JSON object and returns the same
 * instance, so calls can be chained. The Parcel constructor and writeToParcel carry the item
 * between components and must keep the same field order.
 */
package com.welmerex.exmobi.mam.sdk.net.obj;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ContentInfo implements Parcelable {
	public String mId;
	public String mTitle;
	public String mSummary;
	public String mUrl;
	public String mAuthor;
	public String mThumbImageId;
	public String mPublishTime;
	public String mT;
	public long mDetails;
	public String mContent;
	public String channelCode;
	
	public int num;
	public ContentInfo() {
	}
	
	/**
	 * optString gives "" for an absent key, so the parsed string fields end up non-null; a null
	 * json leaves the object as it was.
	 */
	public ContentInfo parseJson(JSONObject json) {
		if (json != null) { 
			try {

				mId = json.optString("content_id");
				mTitle = json.optString("content_title");
				mSummary = json.optString("summary");
				mUrl = json.optString("content_url");
				mThumbImageId = json.optString("thumb_imageid");
				mPublishTime = json.optString("publish_time");
				mT = json.optString("timestamp");
				mAuthor = json.optString("content_author");
				mContent = json.optString("content");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this;
	}



	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads eight strings and then num, in the order writeToParcel writes them.
	 */
	public ContentInfo(Parcel in) {
		mId = in.readString();
		mTitle = in.readString();
		mSummary = in.readString();
		mUrl = in.readString();
		mAuthor = in.readString();
		mThumbImageId = in.readString();
		mPublishTime = in.readString();
		mT = in.readString();
		num = in.readInt();
	}

	/**
	 * Android looks this field up by name to rebuild items, including those inside
	 * CMSChannelInfo's list.
	 */
	public static final Parcelable.Creator<ContentInfo> CREATOR = new Creator<ContentInfo>() {
		
		@Override
		public ContentInfo[] newArray(int size) {
			return new ContentInfo[size];
		}
		
		@Override
		public ContentInfo createFromParcel(Parcel in) {
			return new ContentInfo(in);
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flagsarg) {
		dest.writeString(mId);
		dest.writeString(mTitle);
		dest.writeString(mSummary);
		dest.writeString(mUrl);
		dest.writeString(mAuthor);
		dest.writeString(mThumbImageId);
		dest.writeString(mPublishTime);
		dest.writeString(mT);
		dest.writeInt(num);
	}
}
