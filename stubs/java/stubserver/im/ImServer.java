/*
 * Stand-in for the IM server that the chat components talk to (the real one is outside this
 * project). One loopback port serves both the HTTP API (POST /msg/*, /group/*, /status/*,
 * /media/*, /doc/*) and the websocket /websocket?user=&sec=&dev=, as the client expects one
 * address for both. Users come from the seed file stubs/im-server/users.txt.
 *
 * Start: java -cp <classes>:<gson jar> stubserver.im.ImServer [port|0] [users.txt]
 */
package stubserver.im;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The transport of the stand-in: a small HTTP/1.1 server with websocket upgrade. The API itself
 * is {@link ImApi}; its routes sit in the route table, where other stand-ins may add theirs.
 */
public final class ImServer {

    /** The seed file that ships beside the stand-in, relative to the project directory. */
    public static final String DEFAULT_USERS = "stubs/im-server/users.txt";
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    /** One HTTP request as a route sees it. */
    public static final class Request {
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;

        Request(String path, Map<String, String> query, byte[] body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    /** One HTTP reply. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String text) {
            return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers the requests of one path. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    /** The stand-in started last in this JVM, while it runs: the cloud SDK stand-in's server when im.server is unset. */
    private static volatile ImServer latest;

    private final ServerSocket serverSocket;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    final ImApi api;
    private volatile boolean running = true;

    private ImServer(int port, File users) throws IOException {
        api = new ImApi(this);
        if (users == null) {
            File def = new File(DEFAULT_USERS);
            users = def.isFile() ? def : null;
        }
        if (users != null) {
            api.loadUsers(users);
        }
        api.addRoutes();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "im-stub-accept");
        accept.setDaemon(true);
        accept.start();
        latest = this;
    }

    /** Starts the stand-in on loopback; port 0 takes any free port; users null takes the shipped seed. */
    public static ImServer start(int port, File usersOrNull) throws IOException {
        return new ImServer(port, usersOrNull);
    }

    /** host:port of the stand-in started last in this JVM and still running, or null. */
    public static String latestAddress() {
        ImServer s = latest;
        return s == null ? null : s.getHost() + ":" + s.getPort();
    }

    public String getHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Adds or replaces the route of a path such as "/msg/SendMsg". */
    public synchronized void route(String path, Route route) {
        routes.put(path, route);
    }

    public void stop() {
        running = false;
        if (latest == this) {
            latest = null;
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        api.closeAll();
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }, "im-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String head = readHead(in);
            if (head == null) {
                socket.close();
                return;
            }
            String[] lines = head.split("\r\n");
            String[] requestLine = lines[0].split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.US), lines[i].substring(colon + 1).trim());
                }
            }
            String target = requestLine[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                upgrade(socket, path, query, headers.get("sec-websocket-key"));
                return;
            }
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
            byte[] body = readFully(in, length);
            Reply reply;
            Route route;
            synchronized (this) {
                route = routes.get(path);
            }
            if (route == null) {
                reply = new Reply(404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
            } else {
                try {
                    reply = route.handle(new Request(path, query, body));
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status + " " + (reply.status == 200 ? "OK" : "Status") + "\r\nContent-Type: "
                    + reply.contentType + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body);
            out.flush();
            socket.close();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException e2) {
                // gone
            }
        }
    }

    private void upgrade(Socket socket, String path, Map<String, String> query, String key) throws Exception {
        if (!"/websocket".equals(path) || key == null) {
            socket.close();
            return;
        }
        String accept = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest((key + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        WsConn conn = new WsConn(socket);
        api.onOpen(conn, query.get("user"), query.get("sec"), query.get("dev"));
        try {
            String text;
            while ((text = conn.readText()) != null) {
                api.onFrame(conn, text);
            }
        } finally {
            conn.close();
            api.onClose(conn);
        }
    }

    /** One websocket connection: text frames in and out. */
    static final class WsConn {
        final Socket socket;
        private final InputStream in;
        private final OutputStream out;
        int user;
        String dev;

        WsConn(Socket socket) throws IOException {
            this.socket = socket;
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        /** The next text message, answering pings; null once the peer closes. */
        String readText() throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.read();
                int b1 = in.read();
                if (b0 < 0 || b1 < 0) {
                    return null;
                }
                int opcode = b0 & 0x0f;
                long len = b1 & 0x7f;
                if (len == 126) {
                    len = ((long) readByte() << 8) | readByte();
                } else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) {
                        len = (len << 8) | readByte();
                    }
                }
                byte[] mask = (b1 & 0x80) != 0 ? readFully(in, 4) : null;
                byte[] payload = readFully(in, (int) len);
                if (mask != null) {
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                }
                if (opcode == 8) {
                    send(8, new byte[0]);
                    return null;
                } else if (opcode == 9) {
                    send(10, payload);
                } else if (opcode == 0 || opcode == 1) {
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        return new String(message.toByteArray(), StandardCharsets.UTF_8);
                    }
                }
            }
        }

        private int readByte() throws IOException {
            int b = in.read();
            if (b < 0) {
                throw new IOException("closed");
            }
            return b;
        }

        void sendText(String text) {
            try {
                send(1, text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                close();
            }
        }

        private synchronized void send(int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 10);
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xff);
            } else {
                frame.write(127);
                for (int i = 7; i >= 0; i--) {
                    frame.write((int) (((long) payload.length >> (8 * i)) & 0xff));
                }
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // gone
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            matched = (b == '\r' || b == '\n') ? matched + 1 : 0;
            if (matched == 4) {
                return new String(head.toByteArray(), StandardCharsets.ISO_8859_1).trim();
            }
        }
        return null;
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                throw new IOException("short body");
            }
            read += n;
        }
        return data;
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ImServer server = start(port, args.length > 1 ? new File(args[1]) : null);
        System.out.println("IM server stand-in on " + server.getHost() + ":" + server.getPort());
        Thread.currentThread().join();
    }
}
