/*
 * Reads the reply to the download-or-preview request. When the base class reports success, it
 * takes documenturl as a string and previewurl as a JSON array copied into a String[]. Each field
 * is read in its own try, so a failure on one does not stop the other. A field that is absent or
 * JSON null stays null.
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取下载或预览地址响应
 *
 */
public class GetDocDownloadUrlOrPreviewUrlRsp extends BaseJsonResponseMsg {

    private String documenturl;
    private String[] previewurl;

    public GetDocDownloadUrlOrPreviewUrlRsp() {
        this.setMsgno(CMD_GetDocDownloadUrlOrPreviewUrl);
    }

    @Override
    public void init(HttpResponse httpresponse) {
        super.init(httpresponse);
        if (isOK()) {
        	try {
				if (!jso.isNull("documenturl")) {
					this.documenturl = jso.getString("documenturl");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	try {
        		if (!jso.isNull("previewurl")) {
        			try {
        				JSONArray filepreviewurl = jso.getJSONArray("previewurl");
        				// The array is sized from the JSON length; for example, three preview
        				// entries give a String[3] filled in order.
        				String[] filepreviewurls = new String[filepreviewurl.length()];
        				for (int k = 0; k < filepreviewurl.length(); k++) {
        					filepreviewurls[k] = filepreviewurl.getString(k);
        				}
        				// The field is assigned only after every entry is copied, so a failure
        				// partway through leaves previewurl null rather than partly filled.
        				this.previewurl = filepreviewurls;
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}

        }
    }

	public String getDocumenturl() {
		return documenturl;
	}

	/**
	 * Returns the stored array itself, or null when the reply had no preview list.
	 */
	public String[] getPreviewurl() {
		return previewurl;
	}

}
