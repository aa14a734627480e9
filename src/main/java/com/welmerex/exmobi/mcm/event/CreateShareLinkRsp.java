/*
 * Reads the server's reply to the share-link request: after the base class parses the response
 * into jso and decides isOK, a successful reply yields the sharelink string.
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * 创建分享链接响应
 *
 */
public class CreateShareLinkRsp extends BaseJsonResponseMsg {

	private String sharelink;

	public String getSharelink() {
		return sharelink;
	}

	public CreateShareLinkRsp() {
		this.setMsgno(CMD_CreateShareLink);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			try {
				// A missing or JSON-null sharelink leaves the field null.
				if (!jso.isNull("sharelink")) {
					sharelink = jso.getString("sharelink");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
