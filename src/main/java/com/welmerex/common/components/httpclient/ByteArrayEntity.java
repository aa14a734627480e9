/*
 * Request entity over a fixed byte array. writeTo sends the array in chunks of up to 100 KiB,
 * flushing after each chunk and reporting the running byte count to an optional listener. It keeps
 * the output stream so that close can later shut it.
 */
package com.welmerex.common.components.httpclient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

public class ByteArrayEntity extends AbstractHttpEntity implements Cloneable {
	private OutputStream mStream;
	
	private TransferProcessListener mListener;

    protected final byte[] mBuf;

    public ByteArrayEntity(final byte[] buf, TransferProcessListener listener) {
        super();
        mBuf = buf;
        mListener = listener;
    }


    /**
     * The array is never consumed, so the same body can be written again.
     */
    public boolean isRepeatable() {
        return true;
    }

    public long getContentLength() {
        return mBuf.length;
    }

    public InputStream getContent() {
        return new ByteArrayInputStream(mBuf, 0, mBuf.length);
    }

    public void writeTo(final OutputStream outstream) throws IOException
    {
        // A 250 KiB body is written as 100, 100 and 50 KiB, and the listener receives 102400,
        // 204800 and 256000. An empty array writes nothing and sends no notification.
        int MIN_NOTNIFY_ONCE = 100 * 1024;

    	int sent = 0;
    	mStream = outstream;
    	
        while (sent < mBuf.length) {
        	int left = mBuf.length - sent;
        	int size = Math.min(MIN_NOTNIFY_ONCE, left);
        	outstream.write(mBuf, sent, size);
	        outstream.flush();
	        sent += size;
	        if (mListener != null) {
	        	mListener.onTransferd(sent);
	        }
        }
    }

    public boolean isStreaming() {
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * Before writeTo, mStream is null. The resulting exception, like any failure on close, is
     * ignored.
     */
    public void close() {
    	try {
	    	mStream.close();
    	} catch (Exception e) {
    		
    	}
    }

}
