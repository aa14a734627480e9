package com.welmerex.exmobi.mam.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mcm.DocUploadItem;
import com.welmerex.exmobi.mcm.event.DocUploadEvent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends one document upload request (DocUploadEvent) and hands the reply to its CallBack on the
 * main thread. A "checkindex" request carries no body; a "document" request carries the file
 * bytes from the index on, and reports progress in percent of the whole file. Each upload has its
 * own HTTP client, so a long transfer holds no connection of the pool the requests share.
 */
public class HttpFileUploadPost extends AsyncTask<HttpResponse, Integer, HttpResponse> {

	private static final String TAG = HttpFileUploadPost.class.getSimpleName();

	public interface CallBack {
		void onSuccess(HttpResponse response, String strResult);

		void update(Integer progress);

		void onFailure();

		void onAbort();
	}

	private final Context context;
	private DocUploadEvent req;
	private DocUploadItem item;
	private CallBack callBack;
	private volatile HttpPost post;
	private volatile boolean aborted = false;
	private String strResult;

	public HttpFileUploadPost(Context context) {
		this.context = context;
	}

	public void setReq(DocUploadEvent req) {
		this.req = req;
	}

	public void setItem(DocUploadItem item) {
		this.item = item;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public void abort() {
		aborted = true;
		HttpPost p = post;
		if (p != null) {
			p.abort();
		}
	}

	@Override
	protected HttpResponse doInBackground(HttpResponse... params) {
		DefaultHttpClient client = createTransferClient();
		try {
			String url = req.getUrl();
			HttpUtil.doHttps(context, url, req.getPort(), client, null, null, null, null);
			HttpPost p = new HttpPost(url);
			ArrayList<Header> heads = req.getHttpReqHead();
			for (Header h : heads) {
				p.addHeader(h);
			}
			if ("document".equals(req.getType())) {
				p.setEntity(new FileEntity(parseIndex()));
			}
			post = p;
			if (aborted) {
				return null;
			}
			HttpResponse rsp = client.execute(p);
			if (rsp.getStatusLine().getStatusCode() != 200) {
				rsp.getEntity().consumeContent();
				L.e(TAG, "upload http status " + rsp.getStatusLine().getStatusCode());
				return null;
			}
			Header encoding = rsp.getFirstHeader("Content-Encoding");
			if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
				strResult = HttpUtil.unGzip(rsp.getEntity().getContent());
				rsp.removeHeaders("Content-Encoding");
			} else {
				strResult = EntityUtils.toString(rsp.getEntity(), "UTF-8");
			}
			// The reply body is read here; the response keeps a copy so it can be parsed again.
			rsp.setEntity(new StringEntity(strResult == null ? "" : strResult, "UTF-8"));
			return rsp;
		} catch (Exception e) {
			L.e(TAG, "upload failed: " + e);
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * A client of its own for one file transfer, set up as HttpUtil sets up the shared one.
	 */
	public static DefaultHttpClient createTransferClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	private long parseIndex() {
		try {
			return Long.parseLong(req.getIndex());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (!aborted && callBack != null) {
			callBack.update(values[0]);
		}
	}

	@Override
	protected void onPostExecute(HttpResponse result) {
		if (callBack == null) {
			return;
		}
		if (aborted) {
			callBack.onAbort();
		} else if (result == null) {
			callBack.onFailure();
		} else {
			callBack.onSuccess(result, strResult);
		}
	}

	/**
	 * The file from the given offset, reporting each new percent of the whole file.
	 */
	private class FileEntity extends AbstractHttpEntity {
		private final long index;

		FileEntity(long index) {
			this.index = index;
			setContentType("application/octet-stream");
		}

		public boolean isRepeatable() {
			return true;
		}

		public long getContentLength() {
			return Math.max(0, req.getLength() - index);
		}

		public InputStream getContent() throws IOException {
			InputStream in = new FileInputStream(req.getFilePath());
			in.skip(index);
			return in;
		}

		public void writeTo(OutputStream out) throws IOException {
			InputStream in = getContent();
			try {
				long sent = index;
				int last = -1;
				byte[] buf = new byte[8192];
				int len;
				while (!aborted && (len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					sent += len;
					int percent = req.getLength() > 0 ? (int) (sent * 100 / req.getLength()) : 100;
					if (percent != last) {
						last = percent;
						publishProgress(percent);
					}
				}
				out.flush();
			} finally {
				in.close();
			}
		}

		public boolean isStreaming() {
			return false;
		}
	}
}
