/*
 * Describes a voice message's audio file (hash, size, slice list and length) and converts it to
 * and from JSON. As a MediaContent, it stores the file id in hash and drops file names.
 */
package com.welmerex.rtc.service.store.dataobj.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class VoiceContent implements MediaContent {
	public String hash;
	public long filesize;
	public String voiceslices;
	/**
	 * Always written to JSON, as 0 when the JSON did not give it.
	 */
	public int voicelen;

	public static VoiceContent parseContent(String sjson) {

		VoiceContent image = new VoiceContent();
		try {
			JsonParser parser = new JsonParser();
			JsonElement jelement = parser.parse(sjson);
			JsonObject jobject = jelement.getAsJsonObject();
			if(jobject.has("hash"))
				image.hash = jobject.get("hash").getAsString();
			if(jobject.has("filesize"))
				image.filesize = jobject.get("filesize").getAsLong();
			if(jobject.has("voiceslices"))
				image.voiceslices = jobject.get("voiceslices").getAsString();
			if(jobject.has("voicelen"))
				image.voicelen = jobject.get("voicelen").getAsInt();
		} catch(Exception e) {
			// Bad JSON is logged, and the fields read before the failure are kept.
			e.printStackTrace();
		}
		return image;
	}

	public String toString() {
		JsonObject obj = new JsonObject();
		if (hash != null) {
			obj.addProperty("hash", hash);
		}
		// The size is left out only when it is -1; an unset size of 0 is still written.
		if (filesize != -1) {
			obj.addProperty("filesize", filesize);
		}
		if (voiceslices != null) {
			obj.addProperty("voiceslices", voiceslices);
		}
		obj.addProperty("voicelen", voicelen);
		return obj.toString();
	}

	@Override
	public void setFileId(String fileid) {
		hash = fileid;
	}

	/**
	 * Voice content keeps no file name, so the value is discarded.
	 */
	@Override
	public void setFilename(String filename) {
		
	}

	@Override
	public void setFilesize(long filesize) {
		this.filesize = filesize;
		
	}

	@Override
	public void setFileSlices(String slices) {
		this.voiceslices = slices;
		
	}

}
