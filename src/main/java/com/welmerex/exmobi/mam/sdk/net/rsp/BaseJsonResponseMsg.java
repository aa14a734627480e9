/*
 * Turns an HTTP reply into text and JSON for ResponseMsg subclasses. init reads the body,
 * inflating it with HttpUtil.unGzip when Content-Encoding mentions gzip, then parses it and copies
 * resultcode and resultmessage into the inherited fields. Subclasses can read further keys from
 * jso.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp;

import com.welmerex.exmobi.mam.sdk.net.HttpUtil;
import com.welmerex.exmobi.mam.sdk.util.L;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 应答基类：读出应答正文（gzip 时先解压），解析为 JSON，取 resultcode 与 resultmessage。
 * 成功码为 "0"。
 */
public class BaseJsonResponseMsg extends ResponseMsg {

	private static final String TAG = BaseJsonResponseMsg.class.getSimpleName();

	/** 应答正文 */
	public String strResult;

	/** 应答正文的 JSON：没有收到应答时为 null，正文不是 JSON 时为空对象 */
	protected JSONObject jso;

	public BaseJsonResponseMsg() {
	}

	@Override
	public void init(HttpResponse response) {
		if (response == null) {
			return;
		}
		// Set before reading, so from here on jso is never null: a missing entity, a read error or
		// a non-JSON body all leave this empty object in place.
		jso = new JSONObject();
		try {
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return;
			}
			Header encoding = response.getFirstHeader("Content-Encoding");
			if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
				InputStream is = entity.getContent();
				strResult = HttpUtil.unGzip(is);
			} else {
				strResult = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (IOException e) {
			L.e(TAG, "read response: " + e);
			// The read failure is only flagged, not thrown; strResult keeps whatever value it had.
			setNetError(true);
			return;
		}
		if (strResult == null) {
			return;
		}
		try {
			jso = new JSONObject(strResult);
			// optString returns "" for a missing key, so a JSON body without resultcode makes isOK
			// false.
			resultcode = jso.optString("resultcode");
			resultmessage = jso.optString("resultmessage");
		} catch (JSONException e) {
			L.e(TAG, "not json: " + strResult);
		}
	}

	@Override
	public boolean isOK() {
		return "0".equals(resultcode);
	}

	public String getStrResult() {
		return strResult;
	}
}
