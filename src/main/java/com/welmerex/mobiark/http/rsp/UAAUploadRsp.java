package com.welmerex.mobiark.http.rsp;

/** The reply to an analytics upload (msgno 1). */
public class UAAUploadRsp extends BaseResponse {

	public UAAUploadRsp() {
		msgno = 1;
	}
}
