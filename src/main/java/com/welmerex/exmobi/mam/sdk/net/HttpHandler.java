/*
 * Sends one BaseRequest over a DefaultHttpClient from HttpUtil and hands a 200 reply to
 * ResponseMsg.init for parsing. sendMessage picks the URL (GET requests carry their own) and
 * resolves the port. It lets HttpUtil.doHttps work on the client for that url and port, then
 * builds a GET, or a POST with a file or UTF-8 string body. It copies the request headers and
 * executes. Every failure path goes through fail, which marks the same ResponseMsg as a network
 * error before the exception is thrown, so callers can read the error from the response as well as
 * from the exception.
 */
package com.welmerex.exmobi.mam.sdk.net;

import android.content.Context;

import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;
import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;
import com.welmerex.exmobi.mam.sdk.net.event.GetHttpRequest;
import com.welmerex.exmobi.mam.sdk.net.event.ModifyFaviconEvent;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.L;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 发送一个请求并把应答交给 ResponseMsg 解析。GetHttpRequest 用 GET，其余 POST 请求体。
 * 失败时在应答上记下错误并抛出 CusHttpException（错误号见 HttpUtil.getToastMsg）。
 */
public class HttpHandler {

	private static final String TAG = HttpHandler.class.getSimpleName();

	private final Context context;

	public HttpHandler(Context context) {
		this.context = context;
	}

	public void sendMessage(BaseRequest request, ResponseMsg response) throws Exception {
		String url = request instanceof GetHttpRequest ? ((GetHttpRequest) request).getGetHttpUrl()
				: request.getUrl();
		L.d(TAG, "url:" + url);
		DefaultHttpClient client = HttpUtil.createHttpClient(context);
		// A request without its own port (the app flavour's settings hold a whole url) uses the url's.
		int port = request.getPort();
		if (port <= 0) {
			int urlPort = java.net.URI.create(url).getPort();
			port = urlPort > 0 ? urlPort : 443;
		}
		// Runs before the method is built and executed, with the same client, url and resolved
		// port, and with the response it may write to.
		HttpUtil.doHttps(context, url, port, client, null, null, null, response);

		HttpRequestBase method;
		if (request instanceof GetHttpRequest) {
			method = new HttpGet(url);
		} else {
			HttpPost post = new HttpPost(url);
			if (request instanceof ModifyFaviconEvent) {
				post.setEntity(((ModifyFaviconEvent) request).getFileEntity());
			} else {
				String body = request.getHttpReqBody();
				if (body != null) {
					post.setEntity(new StringEntity(body, "UTF-8"));
				}
			}
			method = post;
		}
		ArrayList<Header> heads = request.getHttpReqHead();
		if (heads != null) {
			for (Header h : heads) {
				method.addHeader(h);
			}
		}

		HttpResponse httpResponse;
		try {
			httpResponse = client.execute(method);
		} catch (UnknownHostException e) {
			throw fail(response, 901, e);
		} catch (IOException e) {
			throw fail(response, 1005, e);
		}
		int status = httpResponse.getStatusLine().getStatusCode();
		if (status != 200) {
			// Draining the entity lets the client release the connection even though the body is
			// not parsed.
			EntityUtils.consumeQuietly(httpResponse.getEntity());
			// Stored before fail so the HTTP status, e.g. 404, stays in errCode as long as it
			// differs from DEFAULTERRCODE; 1002 then goes only to the internal error number and
			// the message.
			response.setErrCode(status);
			throw fail(response, 1002, null);
		}
		response.init(httpResponse);
	}

	/**
	 * Records exNo on the response as the network error flag, the internal error number and the
	 * message from HttpUtil.getToastMsg. errCode takes exNo only if nothing set it before. Returns
	 * the exception rather than throwing it, so callers write throw fail(...) and the compiler
	 * sees the branch end.
	 */
	private CusHttpException fail(ResponseMsg response, int exNo, Exception e) {
		L.e(TAG, "request failed " + exNo + (e != null ? ": " + e : ""));
		if (response != null) {
			response.setNetError(true);
			if (response.getErrCode() == ResponseMsg.DEFAULTERRCODE) {
				response.setErrCode(exNo);
			}
			response.setInteralErrorNo(exNo);
			response.setResultmessage(HttpUtil.getToastMsg(exNo));
		}
		return new CusHttpException(exNo);
	}
}
