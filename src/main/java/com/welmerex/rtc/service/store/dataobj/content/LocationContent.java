/*
 * Describes a location message: an image's file hash, size, slice list and dimensions, plus an
 * address and coordinates, converted to and from JSON. As a MediaContent it stores the generic
 * file id as filehash and ignores file names.
 */
package com.welmerex.rtc.service.store.dataobj.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LocationContent implements MediaContent {
	public String filehash;
	/**
	 * Held as an int, so setFilesize narrows the long it receives.
	 */
	public int filesize;
	public String fileslices;
	public int imagewidth;
	public int imageheight;
	public String address;
	public double longitude;
	public double latitude;

	public static LocationContent parseContent(String sjson) {

		LocationContent image = new LocationContent();
		try {
			JsonParser parser = new JsonParser();
			JsonElement jelement = parser.parse(sjson);
			JsonObject jobject = jelement.getAsJsonObject();
			if(jobject.has("filehash"))
				image.filehash = jobject.get("filehash").getAsString();
			if(jobject.has("filesize"))
				image.filesize = jobject.get("filesize").getAsInt();
			if(jobject.has("fileslices"))
				image.fileslices = jobject.get("fileslices").getAsString();
			if(jobject.has("imagewidth"))
				image.imagewidth = jobject.get("imagewidth").getAsInt();
			if(jobject.has("imageheight"))
				image.imageheight = jobject.get("imageheight").getAsInt();
			if(jobject.has("address"))
				image.address = jobject.get("address").getAsString();
			if(jobject.has("longitude"))
				image.longitude = jobject.get("longitude").getAsDouble();
			if(jobject.has("latitude"))
				image.latitude = jobject.get("latitude").getAsDouble();
			
		} catch(Exception e) {
			// Parse errors are only logged, and the caller gets the partly filled object.
			e.printStackTrace();
		}
		return image;
	}

	public String toString() {
		// Unlike the other content types, every field is written whether set or not.
		JsonObject obj = new JsonObject();
		obj.addProperty("filehash", filehash);
		obj.addProperty("filesize", filesize);
		obj.addProperty("fileslices", fileslices);
		obj.addProperty("imagewidth", imagewidth);
		obj.addProperty("imageheight", imageheight);
		obj.addProperty("address", address);
		obj.addProperty("longitude", longitude);
		obj.addProperty("latitude", latitude);
		return obj.toString();
	}

	@Override
	public void setFileId(String fileid) {
		filehash = fileid;
	}

	@Override
	public void setFilename(String filename) {//没有该字段，不用
		
	}

	@Override
	public void setFilesize(long filesize) {
		// The cast keeps only the low 32 bits, so sizes above 2,147,483,647 wrap.
		this.filesize = (int) filesize;
		
	}

	@Override
	public void setFileSlices(String slices) {
		fileslices = slices;
		
	}

}
