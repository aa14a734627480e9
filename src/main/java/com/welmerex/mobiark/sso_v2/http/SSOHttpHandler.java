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
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * Sends a request to the ark server and fills the response from its JSON reply. The ark server's
 * certificate is its own (not from a public authority), so https accepts it as the server's other
 * clients do.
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
		if (conn instanceof HttpsURLConnection) {
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] c, String a) {
				}

				public void checkServerTrusted(X509Certificate[] c, String a) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
			((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String h, SSLSession s) {
					return true;
				}
			});
		}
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
