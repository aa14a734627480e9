/*
 * Holds the result of the save-shared-files request; beyond the base parsing, it only reports
 * whether the result code is "2".
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

public class SaveShareFilesRsp extends BaseJsonResponseMsg {
	public SaveShareFilesRsp() {
		super();
		setMsgno(CMD_SaveShareFiles);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (!isOK()) {
		}
	}

	public boolean isInvalid() {
		return "2".equals(resultcode);
	}
}
