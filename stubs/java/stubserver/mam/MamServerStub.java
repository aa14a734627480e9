/*
 * Stand-in for the enterprise server that app management (com.welmerex.exmobi.mam / .app) and
 * documents (com.welmerex.exmobi.mcm) talk to. The real server is outside this project; this small
 * replacement answers the client's commands from what it holds (seed folder stubs/mam-server/),
 * over https with the self-signed certificate stubs/mam-server/mam-stub.p12, on loopback only.
 *
 *   POST /client                JSON body, command in header "cmd", session in cookie "sessionid"
 *   POST /clientupload          resumable document upload (type: checkindex | document)
 *   GET  /clientdownload?<path> app packages, icons, screenshots, documents (Range resume)
 *   GET  /filepreview/<path>    document preview pages (one zip with index.html a page)
 *   GET  /mos/api?method=...    content ("MOS") API; /mos/files/<id>, /mos/imgd/<id> its images
 *   GET  /api/getAccessToken    token gateway of the app flavour; POST /api/app/<cmd>?access_token=
 *   POST /uaaup                 usage-analytics upload
 *   GET  /s/<id>, /p/<id>       share links (enterprise / personal); <link>/image the sharer's picture
 * Device management: the server answers plainly and commands nothing. A request without a valid
 * session gets resultcode "-100" (the client's own number for a lost session).
 * TLS: the certificate (CN localhost, IP 127.0.0.1) is self-signed; the client checks certificates
 * with the platform's trust store, so tests call trustThisServer() before their first request.
 *
 * Start: java -cp <classes>:<gson jar> stubserver.mam.MamServerStub [port|0] [seed folder]
 */
package stubserver.mam;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The stand-in server. {@link #start(int, File)} starts it in this JVM (port 0 = any free port);
 * point the client's server setting at {@link #getHost()}:{@link #getPort()}. The client checks
 * the certificate with the platform's trust store: call {@link #trustThisServer()} first.
 */
public final class MamServerStub {

    /** The seed folder that ships beside the stand-in, relative to the project directory. */
    public static final String DEFAULT_SEED = "stubs/mam-server";
    /** The keystore (PKCS12) with the self-signed certificate, in the seed folder or the default one. */
    public static final String KEYSTORE = "mam-stub.p12";
    public static final String KEYSTORE_PASSWORD = "mamstub";

    private final HttpServer http;
    private final ExecutorService pool;
    final MamStore store;
    final AppCommands apps;
    final DocCommands docs;
    final ContentApi content;
    /** What the server was asked, oldest first: "<cmd header or method> <path and query>". */
    private final List<String> requests = new ArrayList<>();

    private MamServerStub(int port, File seed) throws Exception {
        if (seed == null) {
            seed = new File(DEFAULT_SEED);
        }
        store = new MamStore(seed);
        Runtime.getRuntime().addShutdownHook(new Thread(store::deleteFiles));
        apps = new AppCommands(this);
        docs = new DocCommands(this);
        content = new ContentApi(this);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mam-stub");
            t.setDaemon(true);
            return t;
        });
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext(keystoreFile(seed))));
        http = https;
        http.createContext("/", ex -> {
            try {
                String cmd = ex.getRequestHeaders().getFirst("cmd");
                synchronized (requests) {
                    requests.add((cmd != null ? cmd : ex.getRequestMethod()) + " " + ex.getRequestURI());
                }
                send(ex, route(new Request(ex, getBaseUrl())));
            } catch (Exception e) {
                fail(ex, e);
            }
        });
        http.setExecutor(pool);
        http.start();
    }

    private Reply route(Request r) throws Exception {
        String path = r.path;
        if (path.equals("/client")) {
            return apps.client(r);
        } else if (path.equals("/clientupload")) {
            return docs.upload(r);
        } else if (path.equals("/clientdownload")) {
            return docs.download(r);
        } else if (path.startsWith("/filepreview/")) {
            return docs.preview(path.substring("/filepreview/".length()));
        } else if (path.startsWith("/mos/")) {
            return content.handle(r, path.substring("/mos".length()));
        } else if (path.equals("/api/getAccessToken")) {
            return apps.accessToken(r);
        } else if (path.startsWith("/api/app/")) {
            return apps.gateway(r, path.substring("/api/app/".length()));
        } else if (path.equals("/uaaup")) {
            return Reply.json(store.uaaUpload(r.body()));
        } else if (path.startsWith("/s/") || path.startsWith("/p/")) {
            return docs.linkPage(r);
        }
        return Reply.notFound();
    }

    /** Starts the stand-in on loopback; port 0 takes any free port; seed null takes the shipped folder. */
    public static MamServerStub start(int port, File seedDirOrNull) throws Exception {
        return new MamServerStub(port, seedDirOrNull);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The loopback address the server listens on, as the client's "ip" setting takes it. */
    public String getHost() {
        return http.getAddress().getAddress().getHostAddress();
    }

    /** https://host:port, the base of every route above. */
    public String getBaseUrl() {
        return "https://" + getHost() + ":" + getPort();
    }

    /** The folder of the documents' files (a temporary copy of the seed's). */
    public File getFilesDir() {
        return store.root;
    }

    /** The usage-analytics uploads received on /uaaup, as a JSON array text, oldest first. */
    public String getUsageUploads() {
        synchronized (store) {
            return store.usageLogs.toString();
        }
    }

    /** The requests received so far (see {@link #requests}), oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        store.deleteFiles();
    }

    /**
     * Makes this JVM's default TLS trust (the trust store the client's "system" socket factory
     * uses, HttpsURLConnection's and SSLContext's defaults) accept the stand-in's certificate.
     * Only for tests and tries on this machine: it replaces the JDK's CA list.
     */
    public static void trustThisServer() throws Exception {
        File ks = keystoreFile(new File(DEFAULT_SEED));
        System.setProperty("javax.net.ssl.trustStore", ks.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore store = loadKeystore(ks);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        // Android's Apache client (the client's "system" socket factory) keeps the default factory it
        // found at its first use, which may come before this call: point that one at this trust too.
        try {
            Field holder = Class.forName("org.apache.http.conn.ssl.SSLSocketFactory$NoPreloadHolder")
                    .getDeclaredField("DEFAULT_FACTORY");
            holder.setAccessible(true);
            Object factory = holder.get(null);
            Field socketFactory = factory.getClass().getDeclaredField("socketfactory");
            socketFactory.setAccessible(true);
            socketFactory.set(factory, ctx.getSocketFactory());
        } catch (ReflectiveOperationException | LinkageError e) {
            // no Android Apache client in this JVM (the stand-in started on its own)
        }
    }

    private static File keystoreFile(File seed) {
        File ks = new File(seed, KEYSTORE);
        return ks.isFile() ? ks : new File(DEFAULT_SEED, KEYSTORE);
    }

    private static KeyStore loadKeystore(File file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        return ks;
    }

    private static SSLContext serverContext(File keystore) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(loadKeystore(keystore), KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** One request: its path (repeated slashes folded), query, headers, cookies and body. */
    static final class Request {
        final HttpExchange ex;
        final String path;
        final String query;
        /** https://host:port as the client addressed the server (its Host header). */
        final String base;
        private byte[] body;

        Request(HttpExchange ex, String ownBase) {
            this.ex = ex;
            java.net.URI uri = ex.getRequestURI();
            // A request line "//x/y" parses as authority "x": put it back into the path.
            String raw = uri.getScheme() == null && uri.getRawAuthority() != null
                    ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            this.path = raw.replaceAll("/{2,}", "/");
            this.query = ex.getRequestURI().getRawQuery();
            String host = ex.getRequestHeaders().getFirst("Host");
            this.base = host != null && !host.isEmpty() ? "https://" + host : ownBase;
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        String cookie(String name) {
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String part : line.split(";")) {
                        int eq = part.indexOf('=');
                        if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                            return part.substring(eq + 1).trim();
                        }
                    }
                }
            }
            return "";
        }

        /** A decoded query parameter, "" when absent. */
        String param(String name) {
            if (query != null) {
                for (String part : query.split("&")) {
                    int eq = part.indexOf('=');
                    String key = eq < 0 ? part : part.substring(0, eq);
                    if (key.equals(name)) {
                        return eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
                    }
                }
            }
            return "";
        }

        InputStream stream() throws IOException {
            InputStream in = ex.getRequestBody();
            return "gzip".equalsIgnoreCase(header("Content-Encoding")) ? new GZIPInputStream(in) : in;
        }

        byte[] body() throws IOException {
            if (body == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = stream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                body = out.toByteArray();
            }
            return body;
        }
    }

    /** What a route answers: JSON, other bytes with their type, a file (Range resume), or 404. */
    static final class Reply {
        int status = 200;
        String type;
        byte[] bytes;
        File file;

        static Reply json(Object json) {
            return bytes("application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] bytes) {
            Reply r = new Reply();
            r.type = type;
            r.bytes = bytes;
            return r;
        }

        static Reply file(File file) {
            if (file == null || !file.isFile()) {
                return notFound();
            }
            Reply r = new Reply();
            r.file = file;
            r.type = contentType(file.getName());
            return r;
        }

        static Reply notFound() {
            Reply r = bytes("text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            r.status = 404;
            return r;
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", reply.type);
        if (reply.file == null) {
            ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.bytes);
            }
            return;
        }
        File file = reply.file;
        long length = file.length();
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 6) {
            from = Math.min(MamStore.parseLong(range.substring(6, range.indexOf('-'))), length);
        }
        h.set("Accept-Ranges", "bytes");
        h.set("gettype", "0");
        if (from > 0) {
            h.set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        long count = length - from;
        ex.sendResponseHeaders(from > 0 ? 206 : 200, count == 0 ? -1 : count);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            raf.seek(from);
            byte[] buf = new byte[8192];
            int n;
            while ((n = raf.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".zip")) {
            return "application/zip";
        } else if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (n.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static void fail(HttpExchange ex, Exception e) {
        e.printStackTrace();
        try {
            ex.sendResponseHeaders(500, -1);
        } catch (IOException ignored) {
            // the reply had begun
        }
        ex.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File seed = args.length > 1 ? new File(args[1]) : null;
        MamServerStub stub = start(port, seed);
        System.out.println("mam stand-in listening on " + stub.getBaseUrl() + " (files in " + stub.getFilesDir() + ")");
        Thread.currentThread().join();
    }
}
