/*
 * Presents the Attachment held in the inherited provider as string fields, converting file size
 * and the preview flag to and from text through the base class's parse helpers.
 */
package com.welmerex.evvevik.model.db;

import com.welmerex.evvevik.model.Attachment;

public class AttachmentDBProxy extends BaseDBProxy{

	
	public Attachment getAttachment(){
		return (Attachment)provider;
	}
	
	public String getFilesize() {
		return parseLongToString(getAttachment().getFilesize());
	}

	public void setFilesize(String filesize) {
		getAttachment().setFilesize(parseLong(filesize));
	}

	public String isPreview() {
		return parseBooleanToString(getAttachment().isPreview());
	}

	public void setPreview(String preview) {
		getAttachment().setPreview(parseStringToBoolean(preview));
	}
}
