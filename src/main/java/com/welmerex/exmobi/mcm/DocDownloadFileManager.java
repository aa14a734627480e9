/*
 * Runs one document download on its own thread. It registers the downloader under its URL, resumes
 * from the length of any partial file, writes the body into that file and posts progress and the
 * result to the main thread. The stopped flag from the base class is checked in the read loop and
 * in each posted step, so a stopped download writes no more and reports nothing. The request is
 * kept in a volatile field so abort can cut a blocking read from another thread.
 */
package com.welmerex.exmobi.mcm;

import android.os.Handler;
import android.os.Looper;

import com.welmerex.exmobi.mam.sdk.net.HttpFileUploadPost;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads one document on a worker thread, resuming a partial file with an HTTP Range request.
 * The callback runs on the main thread. Each download has its own HTTP client, so a long transfer
 * holds no connection of the pool the requests share.
 */
public class DocDownloadFileManager extends BaseDownloadManager {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile HttpGet request;

	public void startDownloadFileByUrl(String url, final String path, final DocDownloadCallback callBack) {
		this.url = url;
		// Registered before the thread starts, so the download can be found and stopped at once.
		DocDownloadBiz.getInstance().add(this);
		new Thread(new Runnable() {
			public void run() {
				download(path, callBack);
			}
		}, "doc-download").start();
	}

	private void download(String path, final DocDownloadCallback callBack) {
		DefaultHttpClient client = HttpFileUploadPost.createTransferClient();
		try {
			File file = new File(path);
			// Example: a partial file of 1000 bytes sends "Range: bytes=1000-".
			long start = file.exists() ? file.length() : 0;
			HttpGet get = new HttpGet(url);
			if (start > 0) {
				get.addHeader("Range", "bytes=" + start + "-");
			}
			request = get;
			HttpResponse rsp = client.execute(get);
			int status = rsp.getStatusLine().getStatusCode();
			HttpEntity entity = rsp.getEntity();
			// A 200 means the server ignored the range and sends the whole file, so writing
			// restarts at 0 and setLength below truncates the old bytes. A 206 keeps the offset,
			// and any other status fails the download.
			if (status == 200) {
				start = 0;
			} else if (status != 206) {
				entity.consumeContent();
				throw new Exception("http status " + status);
			}
			long length = entity.getContentLength();
			// Example: offset 1000 and a 206 body of 4000 bytes give a total of 5000. An unknown
			// length gives 0, which onLoading ignores.
			final long total = length < 0 ? 0 : start + length;
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			InputStream in = entity.getContent();
			try {
				out.setLength(start);
				out.seek(start);
				byte[] buf = new byte[8192];
				long current = start;
				long last = 0;
				int len;
				while (!stopped && (len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					current += len;
					long now = System.currentTimeMillis();
					// Posts progress at most about every 200 ms, plus the chunk that reaches the
					// total. last starts at 0, so the first chunk always posts.
					if (now - last > 200 || current == total) {
						last = now;
						// A final copy of the count at this moment, since current keeps changing
						// while the post waits.
						final long done = current;
						handler.post(new Runnable() {
							public void run() {
								if (!stopped) {
									callBack.onLoading(total, done);
								}
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			finish(file, null, callBack);
		} catch (Exception e) {
			finish(null, e, callBack);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Also reached after a stop, when the loop ends or the aborted read throws, so the stopped
	 * check in the posted step is what drops the result.
	 */
	private void finish(final File file, final Exception e, final DocDownloadCallback callBack) {
		handler.post(new Runnable() {
			public void run() {
				if (stopped) {
					return;
				}
				// Leaves the registry before the callback runs, and the callback starts the next
				// queued download.
				DocDownloadBiz.getInstance().remove(DocDownloadFileManager.this);
				if (e == null) {
					callBack.onSuccess(file);
				} else {
					callBack.onFailure(e, e.getMessage());
				}
			}
		});
	}

	@Override
	protected void abort() {
		// Reads the volatile field once. Before the request exists there is nothing to abort, and
		// the read loop's stopped check ends the transfer instead.
		HttpGet get = request;
		if (get != null) {
			get.abort();
		}
	}
}
