/*
 * Response to a channel-attention request: it sets its message number when constructed, logs the
 * raw body after base parsing, and counts as OK only when resultcode is "1".
 */
package com.welmerex.exmobi.mam.sdk.net.rsp;

import android.util.Log;

import org.apache.http.HttpResponse;

public class ChannelAttantionRsp extends BaseJsonResponseMsg {
	@Override
	public boolean isOK() {
		return "1".equals(resultcode);
	}

	public ChannelAttantionRsp() {
		setMsgno(ResponseMsg.Command_Emp_ChannelAttention);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("QueryChannelRsp", strResult);
		if (isOK()) {

		}
	}
}
