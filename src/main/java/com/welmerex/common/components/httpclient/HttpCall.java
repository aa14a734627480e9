/*
 * Sends a Request as an HTTP POST through the Apache client taken from the wrapper and reads the
 * whole response body into memory. The upload entity and the download stream are kept in fields so
 * that closeStream can close them while a call runs or afterwards. Listeners receive running byte
 * counts for each direction.
 */
package com.welmerex.common.components.httpclient;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.ByteArrayBuffer;

public class HttpCall {
	Request req;
	OkHttpClient okHttpClient;
	HttpClient client;
	ByteArrayEntity mUplinkStream;
	InputStream mDownlinkStream;
	
	private final static int NOTIFY_MIN_BYTES = 100*1024; 
	
	HttpCall(OkHttpClient okHttpClient, Request req) {
		this.okHttpClient = okHttpClient;
		this.req = req;
	}
	
	/**
	 * Each close has its own try block, and every exception is ignored, including those from
	 * fields that were never set. It can therefore be called before execute or twice.
	 */
	public void closeStream() {
		try {
			mUplinkStream.close();
		} catch (Exception e) {
			
		}
		mUplinkStream = null;
		
		try {
			mDownlinkStream.close();
		} catch (Exception e) {
			
		}
		mDownlinkStream = null;
	}

	public Response execute() throws IOException {
		return execute(null, null);
	}
	
	public Response execute(TransferProcessListener uplinkListener, TransferProcessListener downlinkListener) throws IOException {
		client = this.okHttpClient.getClient();		
		// The request's timeouts are multiplied by 1000, which treats them as seconds and converts
		// them to milliseconds.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, req.connectTimeout*1000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, req.readTimeout*1000);
        HttpPost request = new HttpPost(req.url);  
        // Turns off Expect: 100-continue, so the body is sent without waiting for an interim
        // reply.
        request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
        mUplinkStream = new ByteArrayEntity(req.body.content, uplinkListener);
        
        // A non-empty mime sends the request body as application/octet-stream
        if (req.body.mime != null && req.body.mime.length() > 0)
        	mUplinkStream.setContentType("application/octet-stream");
        request.setEntity(mUplinkStream);
        HttpResponse response = client.execute(request); 
        Response rsp = new Response();
        rsp.httpcode = response.getStatusLine().getStatusCode();
        rsp.httpmsg = response.getStatusLine().getReasonPhrase();
        rsp.body = new ResponseBody();
        HttpEntity entity = response.getEntity();
        // A response without an entity yields an empty array. toByteArray can still return null if
        // the entity has no content stream.
        rsp.body.content = entity == null ? new byte[0] : toByteArray(entity, downlinkListener);

        return rsp;
	}

    private byte[] toByteArray(HttpEntity entity, TransferProcessListener listener) throws IOException {
        InputStream instream = entity.getContent();
        mDownlinkStream = instream;
        if (instream == null) {
            return null;
        }
        try {
            // The content length only sizes the buffer to start with. An unknown length, reported
            // as -1, falls back to 4096.
            int i = (int)entity.getContentLength();
            if (i < 0) {
                i = 4096;
            }
            ByteArrayBuffer buffer = new ByteArrayBuffer(i);
            byte[] tmp = new byte[4096];
            int l;
            int transfered = 0, last_notify = 0;
            while ((l = instream.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
                transfered += l;
                // Notifies the listener only after more than 100 KiB since the last notice. With
                // 4096-byte reads, the first notice comes at 106496 bytes, after 26 reads. The
                // final remainder is not reported.
                if (listener != null && transfered - last_notify > NOTIFY_MIN_BYTES) {
                	listener.onTransferd(transfered);
                	last_notify = transfered;
                }
            }
            return buffer.toByteArray();
        } finally {
        	// The stream is closed even when a read fails, and the exception still propagates.
        	instream.close();
        }
    }
    


}
