/*
 * Holds one reminder event as nine string fields and writes them to, and reads them from, an
 * Android Parcel. writeToParcel and the Parcel constructor handle the fields in the same order,
 * eventid through appversion, because a Parcel is read back by position.
 */
package com.welmerex.exmobi.mam.sdk.net.obj;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class RemindEventInfo implements Parcelable {
    public String eventid;
    public String timestamp;
    public String title;
    public String summary;
    public String appid;
    public String appname;
    public String eventtype;
    public String apptype;

    public RemindEventInfo() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly; a new field has to go at the same
     * position in both methods or every later field is read into the wrong member.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventid);
        dest.writeString(this.timestamp);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.appid);
        dest.writeString(this.appname);
        dest.writeString(this.eventtype);
        dest.writeString(this.apptype);
        dest.writeString(this.appversion);
    }

    public RemindEventInfo(Parcel parcel) {

        eventid = parcel.readString();
        timestamp = parcel.readString();
        title = parcel.readString();
        summary = parcel.readString();
        appid = parcel.readString();
        appname = parcel.readString();
        eventtype = parcel.readString();
        apptype = parcel.readString();
        appversion = parcel.readString();
    }

    public String appversion;
}
