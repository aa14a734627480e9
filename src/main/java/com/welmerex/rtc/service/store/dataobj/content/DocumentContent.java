/*
 * Holds a file message's descriptor (id, size, name and slicing) and converts it to and from JSON.
 * Parsing fills only the fields present in the JSON, and when no slice count is given it derives
 * one from the size and the slice size.
 */
package com.welmerex.rtc.service.store.dataobj.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class DocumentContent {
	public String fileid;
	public long filesize;
	public String filename;
	/**
	 * Default slice length of 1 MiB, replaced by a parsed slicesize.
	 */
	public int slicesize = 1024 * 1024;
	public int slicenum;

	public void setDocumentSize(long fsize) {
		filesize = fsize;
		// Ceiling division: a 2,500,000-byte file with 1,048,576-byte slices has 2 full slices and
		// a remainder, giving 3.
		slicenum = (int)(filesize / slicesize);
		if (filesize % slicesize != 0)
			slicenum++;
	}

	public static DocumentContent parseContent(String sjson) {
		DocumentContent file = new DocumentContent();
		try {
			JsonParser parser = new JsonParser();
			JsonElement jelement = parser.parse(sjson);
			JsonObject jobject = jelement.getAsJsonObject();
			
			if(jobject.has("fileid"))
				file.fileid =jobject.get("fileid").getAsString();

			if(jobject.has("filesize"))
				file.filesize = jobject.get("filesize").getAsLong();

			if(jobject.has("filename"))
				file.filename = jobject.get("filename").getAsString();

			if(jobject.has("slicesize"))
				file.slicesize = jobject.get("slicesize").getAsInt();

			// slicesize is read before this, so a derived count uses the parsed slice length.
			if(jobject.has("slicenum"))
				file.slicenum = jobject.get("slicenum").getAsInt();
			else 
				file.setDocumentSize(file.filesize);
		} catch(Exception e) {
			// Malformed JSON is only logged, and the partly filled object is still returned.
			e.printStackTrace();
		}
		return file;
	}

	public String toString() {
		JsonObject obj = new JsonObject();
		if (fileid != null)
			obj.addProperty("fileid", fileid);
		if (filesize != -1)
			obj.addProperty("filesize", filesize);
		if (filename != null)
			obj.addProperty("filename", filename);
		obj.addProperty("slicesize", slicesize);
		obj.addProperty("slicenum", slicenum);
		return obj.toString();
	}

}
