package com.welmerex.mobiark;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Test server on loopback and a free port for the ark server's routes: POST /client (the command
 * in the "cmd" header) and POST /uaaup. It answers each command with the reply set for it and
 * keeps every request (cmd or path, body).
 */
public class ArkTestServer implements HttpHandler {

	public final List<String[]> requests = new ArrayList<String[]>();
	private final Map<String, String> replies = new HashMap<String, String>();
	private final HttpServer server;

	public ArkTestServer(boolean https) throws Exception {
		InetSocketAddress at = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
		if (https) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = getClass().getResourceAsStream("test-server.p12");
			ks.load(in, "testpass".toCharArray());
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "testpass".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer s = HttpsServer.create(at, 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server = s;
		} else {
			server = HttpServer.create(at, 0);
		}
		server.createContext("/", this);
		server.start();
	}

	/** host:port of the server. */
	public String address() {
		return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public String host() {
		return server.getAddress().getAddress().getHostAddress();
	}

	public String port() {
		return String.valueOf(server.getAddress().getPort());
	}

	/** The reply to a command (or to a path such as "/uaaup"). */
	public void reply(String cmdOrPath, String json) {
		replies.put(cmdOrPath, json);
	}

	public synchronized List<String[]> requests() {
		return new ArrayList<String[]>(requests);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			String cmd = ex.getRequestHeaders().getFirst("cmd");
			String key = cmd != null ? cmd : ex.getRequestURI().getPath();
			synchronized (this) {
				requests.add(new String[] { key, buf.toString("UTF-8") });
			}
			String reply = replies.get(key);
			byte[] out = (reply == null ? "" : reply).getBytes("UTF-8");
			ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			ex.close();
		}
	}
}
