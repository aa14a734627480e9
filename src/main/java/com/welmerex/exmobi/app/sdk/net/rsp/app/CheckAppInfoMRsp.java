/*
 * Parses the app-check reply exactly as its parent, but constructs with message number 196624.
 */
package com.welmerex.exmobi.app.sdk.net.rsp.app;

public class CheckAppInfoMRsp extends CheckAppInfoRsp {
	
	public CheckAppInfoMRsp() {
		setMsgno(196624);
	}
}
