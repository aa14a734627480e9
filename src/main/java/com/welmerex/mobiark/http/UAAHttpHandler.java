package com.welmerex.mobiark.http;

import android.content.Context;

import com.welmerex.mobiark.http.event.BaseRequest;
import com.welmerex.mobiark.http.exceptions.CusHttpException;
import com.welmerex.mobiark.http.rsp.BaseResponse;
import com.welmerex.mobiark.sso_v2.http.SSOHttpHandler;

import org.json.JSONObject;

/** Sends an analytics request and fills the response from the JSON reply. */
public class UAAHttpHandler {

	public UAAHttpHandler(Context context) {
	}

	public void sendMessage(BaseRequest request, BaseResponse response) throws Exception {
		String reply;
		try {
			reply = SSOHttpHandler.post(request.getUrl(), null, request.getBody().toString());
		} catch (com.welmerex.mobileark.common.exception.CusHttpException e) {
			throw new CusHttpException(e.getExNo(), e.getMessage());
		}
		response.init(new JSONObject(reply));
	}
}
