/*
 * Reuses all check-app-info parsing and checks, differing only in the message number it registers.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp.app;

import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;

/**
 * 检查app包信息响应消息
 */
public class CheckAppInfoMRsp extends CheckAppInfoRsp {

	public CheckAppInfoMRsp() {
		//set msgno
		setMsgno(ResponseMsg.CMD_CHECKAPPINFO_M);
	}
}
