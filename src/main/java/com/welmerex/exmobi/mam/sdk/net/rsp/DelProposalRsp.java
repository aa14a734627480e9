/*
 * Response to a delete-proposal request; unlike the channel responses, it treats resultcode "0" as
 * success, and init only logs the raw body after base parsing.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp;

import android.util.Log;

import org.apache.http.HttpResponse;

public class DelProposalRsp extends BaseJsonResponseMsg {
	@Override
	public boolean isOK() {
		return "0".equals(resultcode);
	}

	public DelProposalRsp() {
		setMsgno(ResponseMsg.Command_Emp_DelProposal);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("DelProposalRsp", strResult);
		if (isOK()) {
			
		}
	}
}
