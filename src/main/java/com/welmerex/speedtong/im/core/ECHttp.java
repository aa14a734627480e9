/*
 * Executes one HTTP request through a DefaultHttpClient supplied by the caller and reports back to
 * the HttpReqInfo linked in pHttpReqInfo_. sendRequest first calls requestURL, which builds a POST
 * or GET with the stored headers and body and executes it. It then calls recvHttpHead, which
 * captures the status, the lower-cased headers and the body stream, and passes the raw status code
 * to the request info's recvData and recvDataComplete. Exceptions are mapped to HttpState failure
 * codes and reported through sendReqFail. The request info must be linked, and
 * setDefaultHttpClient called, before setTimeout or sendRequest.
 */
package com.welmerex.speedtong.im.core;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ECHttp {
	public static final int CONNECTION_TIMEOUT = 15;
	/**
	 * Static, so every instance holds the value from the last setTimeout call.
	 */
	private static int timeOut_ = 45 * 1000; // 默认45秒超时
	protected DefaultHttpClient mHttpClient = null;
	protected HttpPost postMethod = null;
	protected HttpGet   getMethod = null;
	public static final String  tag = "Http";
	public enum HttpMethod {
		POST, 
		GET
	};

	public static HttpParams params = new BasicHttpParams();
	static {
		// 设置 连接超时时间
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT
				* 1000);
	}

	/**
	 * 设置超时时间
	 * @param time
	 */
	public void setTimeout(int time) {
		// Needs setDefaultHttpClient first; the SO_TIMEOUT is stored in the client's params, so a
		// shared client applies it to every request it sends.
		timeOut_ = time;
		mHttpClient.getParams().setIntParameter(
				HttpConnectionParams.SO_TIMEOUT, timeOut_);
	}

	/**
	 * 设置mHttpclient实例（正常由ConnectManager传值）
	 * @param httpclient
	 */
	public void setDefaultHttpClient(DefaultHttpClient httpclient) {
		mHttpClient = httpclient;
	}
	
	// 先声明一个map来存放请求头
	public HashMap<String, String> sHeaders_ = new HashMap<String, String>();
	// 响应头
	private LinkeHashMap rHeaders_ = new LinkeHashMap();

	public byte[] lock = new byte[0];

	public int recvContentLength_;

	private boolean isPostMethod_ = true;

	/**
	 * Holds the request body until recvHttpHead replaces it with the response entity.
	 */
	private HttpEntity httpEntry_ = null;

	/**
	 * Holds the raw HTTP status code after recvHttpHead, or an HttpState code stored by
	 * setHttpStatus.
	 */
	private int httpState_;

	/**
	 * The response body stream; HttpReqInfo reads it, may wrap it for gzip, and closes and nulls
	 * it.
	 */
	public InputStream is = null;

	private HttpResponse response_ = null;

	public HttpReqInfo pHttpReqInfo_;
	public String downloadUrl;
	public boolean isCancel_;

	public String   url;
	public void sendRequest() {
		
		try {
			requestURL();// 发送请求
			int ret = 0;
			// Anything other than HTTPSTATE_SUCCESS means the headers could not be captured; a
			// non-200 server status still yields HTTPSTATE_SUCCESS here.
			ret = recvHttpHead(); // 获取响应参数集合，用来保存响应头
			// These branches only store the code in httpState_; no callback reaches the request
			// info on this path.
			if (ret != EventObj.HttpState.HTTPSTATE_SUCCESS) {
				if (ret == EventObj.HttpState.HTTPSTATE_Cancel) {
					setHttpStatus(EventObj.HttpState.HTTPSTATE_Cancel);
				} else if (ret == EventObj.HttpState.HTTPSTATE_GetContentLengthError) {
					setHttpStatus(EventObj.HttpState.HTTPSTATE_GetContentLengthError);
				}else {
					setHttpStatus(EventObj.HttpState.HTTPSTATE_GetHttpHeadersFail);
				}
			} else {
				// Passes the raw status on. A 404 reply, for example, still has its body read, and
				// recvDataComplete(404) then sends a failure event with resultcode_ 404.
				pHttpReqInfo_.recvData(httpState_); // 返回结果集
				pHttpReqInfo_.recvDataComplete(httpState_);//处理结果集
			}
		} catch (ConnectTimeoutException ce) {
			
			// A connect timeout is reported as HTTPSTATE_ConnectServerFail (11); every other
			// exception below becomes HTTPSTATE_SendBodyFail (13).
			sendReqFail(EventObj.HttpState.HTTPSTATE_ConnectServerFail);
			
		} catch (SocketTimeoutException se) {
			sendReqFail(EventObj.HttpState.HTTPSTATE_SendBodyFail);
			
		} catch (ClientProtocolException ioe) {
			sendReqFail(EventObj.HttpState.HTTPSTATE_SendBodyFail);	
		} catch (InterruptedIOException ioe) {
			sendReqFail(EventObj.HttpState.HTTPSTATE_SendBodyFail);	
		} catch (SocketException ioe) {
			sendReqFail(EventObj.HttpState.HTTPSTATE_SendBodyFail);	
		} catch (IllegalStateException ioe) {
			sendReqFail(EventObj.HttpState.HTTPSTATE_SendBodyFail);	
		}catch (Exception ioe) {
			// Also catches the IOException that recvData throws when a body read fails, and
			// anything thrown from the callbacks themselves.
			sendReqFail(EventObj.HttpState.HTTPSTATE_SendBodyFail);
		}
	}

	/**
	 * 读取响应头信息
	 * @param response
	 * @return
	 */
	public LinkeHashMap getHttpReponseHead(HttpResponse response) {

		LinkeHashMap hm = new LinkeHashMap();
		Header[] headers = response.getAllHeaders();
		int hsz = headers.length;
		for (int i = 0; i < hsz; i++) {
			// Names are lower-cased so that lookups such as content-encoding in
			// HttpReqInfo.recvData match whatever casing the server used.
			hm.put(headers[i].getName().toLowerCase(), headers[i].getValue());
		}
		return hm;
	}

	/**
	 * 填充对象HttpEntry和所需要使用的Header
	 * @return
	 */
	public int recvHttpHead() {
		int state = EventObj.HttpState.HTTPSTATE_GetHttpHeadersFail;
		// A cancel made before the headers are read takes precedence over a received response.
		if (isCancel_) {
			state = EventObj.HttpState.HTTPSTATE_Cancel;
		} else if (response_ != null) {
			
			// From here on, httpEntry_ refers to the response entity, not the request body.
			httpEntry_ = response_.getEntity();
			httpState_ = response_.getStatusLine().getStatusCode();
			rHeaders_ = getHttpReponseHead(response_);
			try {
				is = httpEntry_.getContent();
				// HttpEntity reports a negative length when the length is unknown; the long value
				// is cast to int.
				recvContentLength_ = (int) httpEntry_.getContentLength();
				// Reached only if getContent succeeded; an exception from it leaves the
				// header-failure state.
				state = EventObj.HttpState.HTTPSTATE_SUCCESS;
			} catch (java.lang.IllegalStateException ie) {
				
			} catch (IOException ioe) {
				
			} catch (Exception ex) {
				
			}
		} 
		return state;
	}

	/**
	 * Http访问失败
	 * @param state
	 */
	public void sendReqFail(int state) {
		Log.e("======== echttp ====","============== sendrequest fail===================");
		// Goes through recvDataComplete, which turns any state other than 200 into a failure
		// event.
		pHttpReqInfo_.recvDataComplete(state);
	}

	/** The response headers, names in lower case. */
	public LinkeHashMap getHeaders() {
		return rHeaders_;
	}

	public void setHttpStatus(int httpstatus) {
		httpState_ = httpstatus;
	}
	
	/**
	 * 控制发送HTTP GET或POST请求
	 * @return 成功时返回0，否则返回响应码
	 */
	public int requestURL() throws ClientProtocolException, SocketTimeoutException, InterruptedIOException, ConnectTimeoutException, Exception {
		// Cleared first so that a failed execute leaves null, which recvHttpHead reports as a
		// header failure rather than reusing an old reply.
		response_ = null;// 清空上一次的HTTP请求返回
		// 初始化postMethod的值
		int hstate = -2;
		
		if (isPostMethod_) {               //post方式
			postMethod = new HttpPost(pHttpReqInfo_.mUrl);
		} else {                           //get方式
			getMethod = new HttpGet(pHttpReqInfo_.mUrl);
		}
		
		// 用户图像用的是get请求方式，即isPostMethod_的值为false
		Iterator<Map.Entry<String, String>> iter = sHeaders_.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			if (isPostMethod_) {
				postMethod.addHeader(entry.getKey(), entry.getValue());
			} else {
				getMethod.addHeader(entry.getKey(), entry.getValue());
			}
		}
		
		// 设置httpEntry_，只有isPostMethod_为true的时候才设置，也就是在post请求的时候才会设置
		if (httpEntry_ != null) {
			// A GET must have no body here, since postMethod is built only for POST;
			// ECConnectManager clears the body for GET.
			postMethod.setEntity(httpEntry_);
		}
		try {
			if (isPostMethod_) {   //判断为post请求，发送post请求
				response_ = mHttpClient.execute(postMethod);
			} else {               //判断为get请求，发送get请求
				response_ = mHttpClient.execute(getMethod);
			}
			
			if (response_.getStatusLine().getStatusCode() != 200 ) {
				hstate = response_.getStatusLine().getStatusCode();
			}else {
				hstate = 0;
			}
		} catch (ClientProtocolException cp) {
			// SocketTimeoutException and ConnectTimeoutException both extend
			// InterruptedIOException, so they are rethrown before the broader catch below swallows
			// the rest; in that case hstate stays -2 and response_ stays null.
			throw cp;
		}catch (SocketTimeoutException cp) {
			throw cp;
		}catch (ConnectTimeoutException cp) {
			throw cp;
		}catch (InterruptedIOException  ex) {
			// 捕捉Http超时
		} catch (Exception exception) {
			throw exception;
		}

		// 0 for status 200, the status code otherwise, or -2 if a plain InterruptedIOException was
		// swallowed; sendRequest ignores this value.
		return hstate;
	}

	public void cancel() {
		try {
			// Set before closing, so a later recvHttpHead on this instance reports
			// HTTPSTATE_Cancel.
			isCancel_ = true;
			closeHttpConn();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	/*
	 * 关闭连接
	 */
	public void closeHttpConn()
	{
		try {
			if (mHttpClient != null) {                   //关闭HttpClient
				// Acts on the client's whole connection manager: connections idle longer than 10
				// seconds, and expired ones, are closed for every request that shares the client.
				mHttpClient.getConnectionManager().closeIdleConnections(10L, TimeUnit.SECONDS);
				mHttpClient.getConnectionManager().closeExpiredConnections();
				mHttpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}
			if (postMethod != null && (!postMethod.isAborted())) {  //关闭postMethod
				postMethod.abort();
				postMethod = null;
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}
	
	public void clearHttpHeadDatas() {
		recvContentLength_ = -1;
		// Replaces the map instead of calling clear(), so a header map shared with the request
		// event is left as it was.
		sHeaders_ = new HashMap<String, String>();
	}

	public void clearAllDatas() {

	}

	// 设置使用POST还是GET方法
	public void setReqMethod(HttpMethod method) {

		if (method == HttpMethod.GET) {
			isPostMethod_ = false;
		} else {
			isPostMethod_ = true;
		}
	}

	public void putHttpHead(String _name, String _value) {
		// Recreates the map if it was set to null, for example from a request event whose headers
		// are null.
		if (sHeaders_ == null)
			sHeaders_ = new HashMap<String, String>();
		sHeaders_.put(_name, _value);
	}

	public void setConnectManagerType(int type) {
	}

	public void setHttpBody(HttpEntity sendBodyData) {
		this.httpEntry_ = sendBodyData;
	}
}
