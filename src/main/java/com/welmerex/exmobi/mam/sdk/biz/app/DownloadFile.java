/*
 * Downloads one url to a file. start sets the state to START, registers the instance with
 * DownloadBiz, posts onStart and launches a worker thread; download builds a fresh client, applies
 * the HTTPS setup, sends the GET, writes the body through RAFileEntityHandler while posting
 * onLoading, and ends by removing the url from DownloadBiz and posting onSuccess or onFailure.
 * stopDownload may run on any thread: it sets the handler's stop flag and aborts the request, and
 * the failure path then keeps the suspend state.
 */
package com.welmerex.exmobi.mam.sdk.biz.app;

import android.os.Handler;
import android.os.Looper;

import com.welmerex.exmobi.mam.afinal.http.AjaxCallBack;
import com.welmerex.exmobi.mam.afinal.http.entityhandler.EntityCallBack;
import com.welmerex.exmobi.mam.afinal.http.entityhandler.RAFileEntityHandler;
import com.welmerex.exmobi.mam.sdk.biz.download.DownloadBiz;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.Constant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.net.HttpFileUploadPost;
import com.welmerex.exmobi.mam.sdk.net.HttpUtil;
import com.welmerex.exmobi.mam.sdk.util.L;

import java.io.File;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 一个文件下载：在后台线程 GET url 写入 path；path 已有内容时带 Range 续传。下载期间登记在
 * DownloadBiz（按 url），回调在主线程。每个下载用自己的 HTTP 客户端，不占请求共用的连接池。
 */
public class DownloadFile {

	private static final String TAG = DownloadFile.class.getSimpleName();
	/**
	 * One handler on the main looper for all instances; every AjaxCallBack call goes through it.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final RAFileEntityHandler handler = new RAFileEntityHandler();
	/**
	 * volatile so stopDownload on another thread sees the request the worker created.
	 */
	private volatile HttpGet request;
	private String url;
	private long timeOfDownload;
	private int downloadStatus = Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_NONE;

	public void startDownloadFileByUrl(String url, String path, AjaxCallBack<File> callBack) {
		start(url, null, path, callBack);
	}

	/** ExMobi 应用升级：differencePath 非空时以请求头 differencepath 告知服务端，可回差分包 */
	public void startDownloadExmobiAppByUrl(String url, String differencePath, String path, AjaxCallBack<File> callBack) {
		start(url, differencePath, path, callBack);
	}

	private void start(final String url, final String differencePath, final String path,
			final AjaxCallBack<File> callBack) {
		this.url = url;
		timeOfDownload = System.currentTimeMillis();
		// State and DownloadBiz registration happen on the caller's thread before the worker
		// starts, so a lookup right after start finds this download.
		downloadStatus = Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_START;
		DownloadBiz.getInstance().addDownload(this);
		MAIN.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				download(url, differencePath, path, callBack);
			}
		}, "download").start();
	}

	private void download(String url, String differencePath, String path, final AjaxCallBack<File> callBack) {
		DefaultHttpClient client = HttpFileUploadPost.createTransferClient();
		try {
			URI uri = URI.create(url);
			// getPort() is -1 when the url names no port, and then 443 is passed.
			HttpUtil.doHttps(Global.getInstance().getContext(), url, uri.getPort() > 0 ? uri.getPort() : 443,
					client, null, null, null, null);
			request = new HttpGet(url);
			File file = new File(path);
			// The bytes already on disk decide the resume point; e.g. a 4096-byte file sends
			// Range: bytes=4096-.
			long have = file.exists() ? file.length() : 0;
			if (have > 0) {
				request.addHeader("Range", "bytes=" + have + "-");
			}
			if (StringUtils.isNotEmpty(differencePath)) {
				request.addHeader("differencepath", differencePath);
			}
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// Any status other than 200 or 206 drains the body and goes to the failure path
			// through the catch block.
			if (status != 200 && status != 206) {
				EntityUtils.consumeQuietly(response.getEntity());
				throw new java.io.IOException("http status " + status);
			}
			// Only 206 continues at the existing length; a 200 means the server sent the whole
			// file, so the range is 0 and resume is passed as false.
			boolean resume = status == 206;
			handler.setRange(resume ? have : 0);
			downloadStatus = Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_DOWNLOADING;
			final File result = (File) handler.handleEntity(response.getEntity(), new EntityCallBack() {
				// Called on the worker thread; each progress step is reposted to the main thread.
				public void callBack(final long total, final long loaded, boolean done) {
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onLoading(total, loaded);
						}
					});
				}
			}, path, resume);
			final Header[] headers = response.getAllHeaders();
			downloadStatus = Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_SUCCESS;
			DownloadBiz.getInstance().removeDownload(url);
			MAIN.post(new Runnable() {
				public void run() {
					callBack.onSuccess(result, headers);
				}
			});
		} catch (final Throwable t) {
			L.e(TAG, "download " + url + " failed: " + t);
			// An exception after stopDownload keeps the suspend state instead of fail; onFailure
			// is still posted.
			if (downloadStatus != Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND) {
				downloadStatus = Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL;
			}
			DownloadBiz.getInstance().removeDownload(url);
			MAIN.post(new Runnable() {
				public void run() {
					callBack.onFailure(t, String.valueOf(t.getMessage()));
				}
			});
		} finally {
			// Runs on every path and closes the connections of this download's own client.
			client.getConnectionManager().shutdown();
		}
	}

	/** 停止下载（已写入的部分保留，可续传） */
	public void stopDownload() {
		// If the worker has not built the request yet, only the flag and the state change here.
		handler.setStop(true);
		downloadStatus = Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND;
		HttpGet r = request;
		if (r != null) {
			r.abort();
		}
	}

	public String getUrl() {
		return url;
	}

	public long getTimeOfDownload() {
		return timeOfDownload;
	}

	public void setTimeOfDownload(long timeOfDownload) {
		this.timeOfDownload = timeOfDownload;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
}
