/*
 * Builds one shared Apache DefaultHttpClient for http and https, then doHttps changes a given
 * client for each request by rebinding the https scheme to the request's port and setting or
 * clearing the WAP proxy from ApnManager. Call createHttpClient first to get the pooled client
 * that these calls change. The changes stay on that client and carry into later requests. unGzip
 * turns a gzip response into a UTF-8 string, and getToastMsg maps numeric error codes, including
 * the 1001 that doHttps reports, to user-facing messages.
 */
package com.welmerex.exmobi.mam.sdk.net;

import android.content.Context;

import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.ApnManager;
import com.welmerex.exmobi.mam.sdk.util.L;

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

/**
 * Http网络请求工具类，可用于 http/https 传输
 */
public class HttpUtil {
	private static final String TAG = HttpUtil.class.getSimpleName();
	/**
	 * Timeouts are in seconds; createHttpClient multiplies them by 1000, so 30 becomes 30000 ms.
	 */
	private static int ConnectionTimeout = 30;
	private static int ReadTimeOut = 30 ;

	private static DefaultHttpClient httpClient = null;// 连接池
	private static TrustAllSSLSocketFactory socketFactory = null;

	/**
	 * Synchronized so that concurrent first callers build only one client; later calls return the
	 * same instance, and the thread-safe connection manager lets threads share it.
	 */
	public static synchronized DefaultHttpClient createHttpClient(Context context) {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setContentCharset(params, "utf-8");
			HttpProtocolParams.setHttpElementCharset(params, "utf-8");

			HttpConnectionParams.setConnectionTimeout(params, 1 * 1000 * ConnectionTimeout);// (连接超时)单次请求
			HttpConnectionParams.setSoTimeout(params, 1 * 1000 * ReadTimeOut);// (某次读取或写入超时)单次像对端读取数据的间隔

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// 使用系统默认的SSLSocketFactory，校验服务端证书
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
			httpClient = new DefaultHttpClient(manager, params);
		}
		return httpClient;
	}

	/**
	 * Reads the gzip stream in 1024-byte chunks into memory and decodes the whole result as UTF-8;
	 * the input stream is closed on success, and null is returned on any I/O or decoding error.
	 */
	public static String unGzip(InputStream is) {
		try {
			int BUFFER = 1024;
			GZIPInputStream in = new GZIPInputStream(is);
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			int len;
			byte[] buf = new byte[BUFFER];

			while ((len = in.read(buf)) != -1) {
				arrayOutputStream.write(buf, 0, len);
			}

			in.close();
			arrayOutputStream.close();
			is.close();
			byte[] bytes = arrayOutputStream.toByteArray();
			return new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Changes the passed client in place and returns the ApnManager it created, so the caller can
	 * inspect the network it detected.
	 */
	public static ApnManager doHttps(Context context, String url, int port, DefaultHttpClient httpclient,
			TrustAllSSLSocketFactory socketFactory, HttpHost target, HttpHost proxy, ResponseMsg response)
			throws CusHttpException {

		if (url.startsWith("https://")) {
			try {
				// Scheme rejects invalid arguments with IllegalArgumentException, which becomes
				// error 1001 on the response and is thrown; any other exception is only printed,
				// and the previous https registration stays.
				Scheme sch = new Scheme("https", SSLSocketFactory.getSocketFactory(), port);
				SchemeRegistry SCHEME_REGISTRY = httpclient.getConnectionManager().getSchemeRegistry();
				// This changes the client's own registry, so the new port applies to all later
				// https requests made through it. register replaces the old scheme in one step.
				SCHEME_REGISTRY.register(sch);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				if (null != response) {
					// 适配https
					response.setInteralErrorNo(1001);
					response.setResultmessage(getToastMsg(1001));
				}
				// 传入网络错误号，抛出异常
				throw new CusHttpException(1001);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// wap 网络
		ApnManager apnManager = new ApnManager(context);
		boolean mUseWap = apnManager.isWapNetwork();
		L.d(TAG, "mUseWap:" + mUseWap + ",APN NAME:" + apnManager.getApn());
		if (mUseWap) {
			// Integer.valueOf throws NumberFormatException if the APN proxy port is not numeric,
			// and nothing here catches it.
			String mProxy = apnManager.getProxy();
			String mPort = apnManager.getProxyPort();
			// A proxy passed in by the caller takes precedence over the APN proxy; only a null one
			// is replaced.
			if (null == proxy) {
				proxy = new HttpHost(mProxy, Integer.valueOf(mPort));
			}

			if (null == target) {
				target = new HttpHost(mProxy, Integer.valueOf(mPort));
			}
			// The default proxy stays set on the client until a call on a non-WAP network.
			httpclient.getParams().setParameter("http.route.default-proxy", proxy);
		} else {
			// Clearing is needed because the client is shared: without it, a proxy set during an
			// earlier WAP call would still route this request.
			httpclient.getParams().removeParameter("http.route.default-proxy");
		}

		return apnManager;

	}

	/**
	 * 获取Toast提示内容
	 */
	public static String getToastMsg(int exNo) {
		// Unknown codes fall through to the empty string, so callers get "" rather than null;
		// several codes share the same disconnection message, while 901 and 1005 ask the user to
		// check address and port.
		String str = "";
		if (exNo == 600) {
			str = "已与服务端断开连接";
		} else if (exNo == 1006) {
			str = "请检查网络配置";
		} else if (exNo == 700) {
			str = "已与服务端断开连接";
		} else if (exNo == 502) {
			str = "亲，还不支持 当前设置的 3GWAP 网络额,请把 接入点网络 修改为3GNET.有问题请咨询客服人员.";
		} else if (exNo == 902) {
			str = "已与服务端断开连接";
		} else if (exNo == 901) {
			str = "请检查当前地址和端口是否填写正确。";
		} else if (exNo == 1001) {
			str = "已与服务端断开连接";
		} else if (exNo == 1002) {
			str = "已与服务端断开连接";
		} else if (exNo == 1007) {
			str = "已与服务端断开连接";
		} else if (exNo == 1003) {
			str = "已与服务端断开连接";
		} else if (exNo == 1005) {
			str = "请检查当前地址和端口";
		} else if (exNo == 1008) {
			str = "已与服务端断开连接";
		} else if (exNo == -100) {
			str = "连接会话失效";
		}
		return str;

	}

}
