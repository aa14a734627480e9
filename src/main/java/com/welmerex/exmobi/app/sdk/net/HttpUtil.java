/*
 * Builds the shared Apache HTTP client and prepares it for each request. createHttpClient makes
 * one client lazily. doHttps then re-registers its https scheme for the request's port and sets or
 * clears the default proxy from the current APN. getToastMsg turns internal error codes into user
 * messages, and unGzip decodes gzip response bodies into strings. The client, its scheme registry
 * and its proxy setting are shared state, so each doHttps call changes them for every later
 * request on that client.
 */
package com.welmerex.exmobi.app.sdk.net;

import android.content.Context;

import com.welmerex.exmobi.app.sdk.exception.CusHttpException;
import com.welmerex.exmobi.app.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.app.sdk.util.ApnManager;
import com.welmerex.exmobi.app.sdk.util.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtil {
	

	private static final String TAG = HttpUtil.class.getSimpleName();

	/**
	 * Connect timeout in seconds; createHttpClient multiplies it by 1000, so 30 becomes 30000 ms.
	 */
	private static int ConnectionTimeout = 30;

	/**
	 * Socket read timeout in seconds, converted to milliseconds the same way.
	 */
	private static int ReadTimeOut = 30;
	
	/**
	 * Cached client returned by createHttpClient; null until the first call.
	 */
	private static DefaultHttpClient httpClient = null;
	
	private static TrustAllSSLSocketFactory socketFactory = null;

	public static synchronized DefaultHttpClient createHttpClient(Context con) {
		// Synchronized lazy init: only the first caller builds the client, and later callers get
		// the same instance with the settings chosen here.
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setContentCharset(params, "utf-8");
			HttpProtocolParams.setHttpElementCharset(params, "utf-8");
			HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeout*1000);
			HttpConnectionParams.setSoTimeout(params, ReadTimeOut*1000);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// The thread-safe connection manager lets several threads send requests through the
			// one shared client at once.
			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			httpClient = new DefaultHttpClient(cm, params);
		}
		return httpClient;
	}
	
	
	/**
	 * Reads the whole gzip stream into memory and decodes it as UTF-8. Returns null if the data is
	 * not gzip or a read fails. The caller's stream is closed in every case.
	 */
	public static String unGzip(InputStream is){

		GZIPInputStream in = null;
		try {
			in = new GZIPInputStream(is);
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// read returns -1 at end of stream; each pass copies only len bytes, so a short last
			// read adds no stale buffer bytes.
			while (-1 != (len = in.read(buffer))) {
				arrayOutputStream.write(buffer, 0, len);
			}
			arrayOutputStream.close();
			return new String(arrayOutputStream.toByteArray(), "utf-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				// Also closes the caller's stream directly, which covers the case where the
				// GZIPInputStream constructor failed and in stayed null.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Reached only after a caught exception.
		return null;
	}


	public static ApnManager doHttps(Context context, String url, int port,
			DefaultHttpClient httpclient, TrustAllSSLSocketFactory socketFactory,
			HttpHost target, HttpHost httphost, ResponseMsg responseMsg)
			throws CusHttpException {
		
		// Only https URLs touch the scheme registry; it belongs to the client's connection
		// manager, so the new port applies to all later https requests on that client.
		if (url.startsWith("https://")) {
			try {
				Scheme sch = new Scheme("https", SSLSocketFactory.getSocketFactory(), port);
				SchemeRegistry schemeRegistry = httpclient.getConnectionManager()
						.getSchemeRegistry();
				// Unregister first so the scheme with this request's port replaces the one
				// registered earlier, such as the default for 443.
				schemeRegistry.unregister("https");
				schemeRegistry.register(sch);
				
			}catch (IllegalArgumentException e) {
				// Scheme rejects an invalid port, e.g. 0 or -1, with IllegalArgumentException;
				// that becomes error 1001, recorded on responseMsg when one is given, and then
				// thrown. Other exceptions are only printed and the request goes on.
				e.printStackTrace();
				if(responseMsg != null){
					responseMsg.setInteralErrorNo(1001);
					responseMsg.setResultmessage(getToastMsg(1001));
				}
				throw new CusHttpException(1001);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		ApnManager apnManager = new ApnManager(context);
		boolean mUseWap = apnManager.isWapNetwork();
		L.d(TAG, "mUseWap:" + mUseWap + ",APN NAME:"+apnManager.getApn());
		// On a WAP APN the APN proxy becomes the client's default proxy; otherwise any proxy left
		// by an earlier call is removed so it does not carry over to this request.
		if (mUseWap) {
			String mProxy = apnManager.getProxy();
			String mPort = apnManager.getProxyPort();

			if (httphost == null) {
				// Integer.valueOf throws NumberFormatException if the APN proxy port is not
				// numeric.
				httphost = new HttpHost(mProxy, Integer.valueOf(mPort));
			}
			if (target == null) {
				target = new HttpHost(mProxy, Integer.valueOf(mPort));
			}
			httpclient.getParams().setParameter("http.route.default-proxy",httphost);
		} else {
			httpclient.getParams().removeParameter("http.route.default-proxy");
		}
		// The ApnManager is returned so the caller can read the APN details already checked here.
		return apnManager;
	}


	/**
	 * 返回错误提示信息
	 * @return 错误提示信息
	 */
	public static String getToastMsg(int event){
		
		final String TOAST_NET = "请检查网络配置";
		final String TOAST_DISCONNECT = "已与服务端断开连接";
		final String TOAST_REDIRECT = "亲，还不支持 当前设置的 3GWAP 网络额,请把 接入点网络 修改为3GNET.有问题请咨询客服人员.";
		String toastStr = "";
		// Several codes share the disconnect text; e.g. 1001, thrown by doHttps, yields it. Codes
		// not listed return an empty string.
		if(event == 600){
			toastStr = TOAST_DISCONNECT;
		}
		else if(event == 1006){
			toastStr = TOAST_NET;
		}
		else if(event == 700){
			toastStr = TOAST_DISCONNECT;
		}
		//服务端流未知结尾错误，返回重定向url
		else if(event == 502){
			toastStr = TOAST_REDIRECT;
		}
		else if(event == 902){
			toastStr = TOAST_DISCONNECT;
		}
		else if(event == 901){
			toastStr = "请检查当前地址和端口是否填写正确。";
		}
		else if(event == 1001){
			toastStr = TOAST_DISCONNECT;
		}
		else if(event == 1002){
			toastStr = TOAST_DISCONNECT;
		}
		else if(event == 1007){
			toastStr = TOAST_DISCONNECT;
		}
		else if(event == 1003){
			toastStr = TOAST_DISCONNECT;
		}
		//请检查当前地址和端口
		else if(event == 1005){
			toastStr = "请检查当前地址和端口";
		}
		else if(event == 1008){
			toastStr = TOAST_DISCONNECT;
		}
		else if (event == -100) {
			toastStr = "连接会话失效";
		}
		
		return toastStr;
	}
}
