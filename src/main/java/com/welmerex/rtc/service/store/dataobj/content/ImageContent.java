/*
 * Describes an image message's file (hash, name, size, slice list and dimensions) and converts it
 * to and from JSON. It implements the MediaContent setters, so code that works through that
 * interface can fill it, and the file id is stored as the hash.
 */
package com.welmerex.rtc.service.store.dataobj.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ImageContent implements MediaContent {
	public String hash;
	public String filename;
	public long filesize;
	public String imageslices;
	/**
	 * -2 marks a width or height that the JSON did not give; toString still writes both, including
	 * -2.
	 */
	public int width = -2;
	public int height = -2;

	public static ImageContent parseContent(String sjson) {
		ImageContent image = new ImageContent();
		try {
			JsonParser parser = new JsonParser();
			JsonElement jelement = parser.parse(sjson);
			JsonObject jobject = jelement.getAsJsonObject();
			if(jobject.has("hash"))
				image.hash  = jobject.get("hash").getAsString();
			if(jobject.has("filename"))
				image.filename = jobject.get("filename").getAsString();
			if(jobject.has("filesize"))
				image.filesize = jobject.get("filesize").getAsLong();
			if(jobject.has("imageslices"))
				image.imageslices = jobject.get("imageslices").getAsString();
			if(jobject.has("width"))
				image.width = jobject.get("width").getAsInt();
			if(jobject.has("height"))
				image.height = jobject.get("height").getAsInt();

		} catch(Exception e) {
			// Bad JSON is logged, and the fields read before the failure are kept.
			e.printStackTrace();
		}
		return image;
	}

	public String toString() {
		JsonObject obj = new JsonObject();
		if (hash != null)
			obj.addProperty("hash", hash);
		if (filename != null)
			obj.addProperty("filename", filename);
		// The field is left out only when it is exactly -1; the default of 0 is still written.
		if (filesize != -1)
			obj.addProperty("filesize", filesize);
		if(imageslices != null)
			obj.addProperty("imageslices", imageslices);
		obj.addProperty("width", width);
		obj.addProperty("height", height);
		return obj.toString();
	}

	@Override
	public void setFileId(String fileid) {
		// The generic file id is kept in hash, which is the key used in the JSON.
		hash = fileid;
	}

	@Override
	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	@Override
	public void setFileSlices(String slices) {
		imageslices = slices;
	}

}
