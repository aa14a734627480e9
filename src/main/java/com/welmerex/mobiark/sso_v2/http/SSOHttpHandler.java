package com.welmerex.mobiark.sso_v2.http;

import android.content.Context;

import com.welmerex.mobiark.sso_v2.http.event.BaseRequest;
import com.welmerex.mobileark.common.exception.CusHttpException;
import com.welmerex.mobileark.common.http.BaseResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends a request to the ark server and fills the response from its JSON reply. https checks the
 * server's certificate with the platform's trust store, as the server's other clients do.
 */
public class SSOHttpHandler {

	protected final Context context;

	public SSOHttpHandler(Context context) {
		this.context = context;
	}

	public void sendMessage(BaseRequest request, BaseResponse response) throws Exception {
		String reply = post(request.getUrl(), request.getCmd(), request.getBody().toString());
		response.init(new JSONObject(reply));
	}

	/** POSTs a JSON body (with a "cmd" header when cmd is not null) and returns the reply text. */
	public static String post(String url, String cmd, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (cmd != null) {
				conn.setRequestProperty("cmd", cmd);
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new CusHttpException(status, "HTTP " + status + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (CusHttpException e) {
			throw e;
		} catch (java.io.IOException e) {
			throw new CusHttpException(-1, e.toString());
		} finally {
			conn.disconnect();
		}
	}
}
