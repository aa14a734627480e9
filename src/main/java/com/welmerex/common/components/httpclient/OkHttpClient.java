/*
 * Keeps one lazily built Apache DefaultHttpClient for the process, with pooled connections and
 * schemes for http on port 80 and https on 443. When trust managers have been set, https sockets
 * come from a TLS context over them, and each connection's host name is checked with the
 * browser-compatible verifier. setTrustManager and release shut the pooled connections down and
 * drop the instance. The next getInstance then builds a fresh client that reads the current trust
 * managers.
 */
package com.welmerex.common.components.httpclient;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * The shared HTTP client over Apache httpclient. release() drops the connections; the trust
 * manager stays set, so https keeps working on the next call.
 */
public class OkHttpClient {
	private static OkHttpClient instance;
	/**
	 * Read only while a client is being built, so a new value takes effect once the current
	 * instance is dropped.
	 */
	private static TrustManager[] trustManagers;

	private HttpClient client;

	public static synchronized OkHttpClient getInstance() {
		if (instance == null) {
			instance = new OkHttpClient();
		}
		return instance;
	}

	public static synchronized void setTrustManager(TrustManager[] managers) {
		trustManagers = managers;
		// Drops the current client so the next call builds one with these managers.
		release();
	}

	public static synchronized void release() {
		if (instance != null && instance.client != null) {
			instance.client.getConnectionManager().shutdown();
		}
		instance = null;
	}

	public HttpCall newCall(Request request) {
		return new HttpCall(this, request);
	}

	/**
	 * Synchronized so callers racing on the first request share one client instead of building
	 * two.
	 */
	synchronized HttpClient getClient() {
		if (client == null) {
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			try {
				LayeredSocketFactory ssl = SSLSocketFactory.getSocketFactory();
				// With no managers set, the platform's default SSL socket factory is used.
				if (trustManagers != null) {
					SSLContext context = SSLContext.getInstance("TLS");
					context.init(null, trustManagers, new SecureRandom());
					ssl = new TrustingSocketFactory(context.getSocketFactory());
				}
				registry.register(new Scheme("https", ssl, 443));
			} catch (Exception e) {
				e.printStackTrace();
			}
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager(registry);
			// Allows up to 8 pooled connections to each route.
			manager.setDefaultMaxPerRoute(8);
			client = new DefaultHttpClient(manager);
		}
		return client;
	}

	/** Opens TLS sockets that trust the given trust managers. */
	private static class TrustingSocketFactory implements LayeredSocketFactory {
		private final javax.net.ssl.SSLSocketFactory factory;

		TrustingSocketFactory(javax.net.ssl.SSLSocketFactory factory) {
			this.factory = factory;
		}

		public Socket createSocket() throws IOException {
			return factory.createSocket();
		}

		public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
				HttpParams params) throws IOException {
			Socket socket = sock != null ? sock : createSocket();
			// Binds locally only when an address or port was asked for. A negative port becomes 0,
			// meaning any free port.
			if (localAddress != null || localPort > 0) {
				socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
			}
			// Both timeouts come from the request params, in milliseconds.
			socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
			socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			return verify(socket, host);
		}

		/**
		 * Every socket from this factory is TLS.
		 */
		public boolean isSecure(Socket sock) {
			return true;
		}

		/**
		 * Layers TLS over an already connected socket, such as a proxy tunnel, and checks the host
		 * the same way.
		 */
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			return verify(factory.createSocket(socket, host, port, autoClose), host);
		}

		private static Socket verify(Socket socket, String host) throws IOException {
			if (socket instanceof SSLSocket) {
				try {
					SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, (SSLSocket) socket);
				} catch (IOException e) {
					// Closes the socket before rethrowing, so a host mismatch leaves no open
					// connection behind.
					socket.close();
					throw e;
				}
			}
			return socket;
		}
	}
}
