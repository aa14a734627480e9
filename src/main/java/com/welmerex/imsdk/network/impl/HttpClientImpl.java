/*
 * Posts a text/json body to a path under the IM server API URL from IMCommService and wraps the
 * outcome in an ApiResponse. Failures map to fixed codes: 501 when the call or body read throws,
 * 404 for any non-successful HTTP status, and 502 when a non-empty body is not a JSON object.
 * Otherwise result and msg are copied from the body's top-level fields when present.
 */
package com.welmerex.imsdk.network.impl;

import android.util.Log;

import com.welmerex.common.components.httpclient.MediaType;
import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.common.components.httpclient.Request;
import com.welmerex.common.components.httpclient.RequestBody;
import com.welmerex.common.components.httpclient.Response;
import com.welmerex.imsdk.network.IMCommService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class HttpClientImpl {
	
	public HttpClientImpl(){
	}
	
	public ApiResponse sendApiRequest(String url, String reqBody) {
		ApiResponse rsp = new ApiResponse();
		
		// No separator is inserted, so the caller's url is concatenated directly onto the base.
		String apiUrl = IMCommService.instance.getIMServerApiUrl() + url;
		
		MediaType JSON = MediaType.parse("text/json;charset=utf-8");
		RequestBody body = RequestBody.create(JSON, reqBody);
		
		Request request = new Request.Builder()
				.url(apiUrl)
				.post(body)
				.build();
		
		Response response = null;
		String rspText = "";
		try{
			request.setConnectTimeout(20);
			request.setReadTimeout(20);
			
			response = OkHttpClient.getInstance().newCall(request).execute();
			// The body is read inside the try, so a failure while reading it is also reported as
			// 501.
			rspText = response.body().string();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e("IMCommService", "request fail, " + apiUrl);
			rsp.result = 501;
			rsp.msg = "连接服务器失败";
			return rsp;
		}
		
		if(response.isSuccessful()  == false){
			rsp.result = 404;
			rsp.msg = "服务器返回错误代码 " + response.code();
			return rsp;
		}
		
		rsp.rspBody = rspText;
		System.out.println("response:" + rspText);
		
		// An empty body skips parsing, and result and msg stay as ApiResponse initialised them.
		if(rsp.rspBody.length() > 0)
		{
			try{
				JsonParser parser = new JsonParser();
				JsonElement jelement = parser.parse( rspText );
				JsonObject jobject = jelement.getAsJsonObject();
				rsp.rspJson = jobject;
				
				// A missing field leaves its default untouched, while a field of the wrong type
				// throws and takes the 502 path.
				if(jobject.has("result"))
					rsp.result = jobject.get("result").getAsInt();
				if(jobject.has("msg"))
					rsp.msg = jobject.get("msg").getAsString();
			}
			catch(Exception e){
				Log.e("IMCommService", "parse result fail", e);
				rsp.result = 502;
				rsp.msg = "解析服务器返回的应答失败";
				return rsp;
			}
		}
		
		return rsp;
	}
	
}
