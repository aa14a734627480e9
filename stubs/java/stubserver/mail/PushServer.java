/*
 * Stand-in for the mail server ("PMS") and push server ("PNS") that the mail client talks to;
 * not the real servers, see MailServerStub. This class is the push server: its HTTP side
 * (register, poll, unRegister, notify, an app push) and its TCP channel.
 */
package stubserver.mail;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Devices are known by their "esn" header (the IMEI, also the first field of the TCP login frame);
 * the mail server ties a device to the account that logged in from it. When a mailbox gets new
 * mail, every registered device of its owner gets a push: by poll (GET /poll with maxdocid; md5
 * of the mailbox address) and, when connected, as a TCP "P" frame "{"title":subject}##id" that
 * the client acknowledges with "C" "$id".
 */
final class PushServer {

    private final MailServerStub server;
    private final MailStore store;
    private final ServerSocket tcp;
    private final ScheduledExecutorService timer;
    private final Map<String, Conn> conns = new LinkedHashMap<String, Conn>();
    private volatile boolean running = true;

    /** One TCP connection of a device, with the key form its login frame showed. */
    private final class Conn {
        final Socket socket;
        String esn;
        ClientCipher.Form form;

        Conn(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(char cmd, byte[] payload) throws IOException {
            int len = payload.length + 3;
            byte[] frame = new byte[len];
            frame[0] = (byte) (len >> 8);
            frame[1] = (byte) len;
            frame[2] = (byte) cmd;
            System.arraycopy(payload, 0, frame, 3, payload.length);
            OutputStream os = socket.getOutputStream();
            os.write(frame);
            os.flush();
        }

        void sendEncrypted(char cmd, String text) throws Exception {
            send(cmd, form.encrypt(text.getBytes(StandardCharsets.UTF_8)));
        }

        void heartbeat() {
            try {
                // "A" frames are plain; the client skips the first character and reads seconds
                send('A', ("=" + store.heartbeatSeconds).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                close(this);
            }
        }
    }

    PushServer(MailServerStub server, InetAddress loopback) throws IOException {
        this.server = server;
        this.store = server.store;
        this.tcp = new ServerSocket(0, 50, loopback);
        this.timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "mail-stub-push-timer");
            t.setDaemon(true);
            return t;
        });
    }

    int getTcpPort() {
        return tcp.getLocalPort();
    }

    void start() {
        Thread accept = new Thread(() -> {
            while (running) {
                try {
                    final Socket s = tcp.accept();
                    Thread t = new Thread(() -> serve(new Conn(s)), "mail-stub-push-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed on stop
                }
            }
        }, "mail-stub-push-accept");
        accept.setDaemon(true);
        accept.start();
        timer.scheduleAtFixedRate(() -> {
            List<Conn> all;
            synchronized (conns) {
                all = new ArrayList<Conn>(conns.values());
            }
            for (Conn c : all) {
                c.heartbeat();
            }
        }, store.heartbeatSeconds, store.heartbeatSeconds, TimeUnit.SECONDS);
    }

    void stop() {
        running = false;
        timer.shutdownNow();
        try {
            tcp.close();
        } catch (IOException e) {
            // already closed
        }
        List<Conn> all;
        synchronized (conns) {
            all = new ArrayList<Conn>(conns.values());
        }
        for (Conn c : all) {
            close(c);
        }
    }

    // ---- TCP ----

    private void serve(Conn c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            while (running) {
                int len = in.readUnsignedShort();
                if (len < 3) {
                    break;
                }
                char cmd = (char) in.readUnsignedByte();
                byte[] payload = new byte[len - 3];
                in.readFully(payload);
                if (cmd == 'F') {
                    login(c, payload);
                } else if (cmd == 'C' && c.form != null) {
                    String ack = new String(c.form.decrypt(payload), StandardCharsets.UTF_8);
                    ack(c.esn, PmsCommands.parseLong(ack.replace("$", ""), -1));
                }
            }
        } catch (Exception e) {
            // connection ended
        }
        close(c);
    }

    /** "F" + IMEI|IMSI|phone|package|wifi|cmcc: ties the connection to the device. */
    private void login(Conn c, byte[] payload) throws Exception {
        c.form = server.cipher.findForm(payload, "|");
        if (c.form == null) {
            throw new IOException("login frame does not open");
        }
        String id = new String(c.form.decrypt(payload), StandardCharsets.UTF_8);
        c.esn = id.substring(0, id.indexOf('|')).trim();
        Conn old;
        synchronized (conns) {
            old = conns.put(c.esn, c);
        }
        if (old != null && old != c) {
            close(old);
        }
        c.heartbeat();
        List<MailStore.Push> pending = new ArrayList<MailStore.Push>();
        synchronized (store) {
            for (MailStore.Push p : store.pushes) {
                if (p.esn.equals(c.esn) && !p.acked) {
                    pending.add(p);
                }
            }
        }
        for (MailStore.Push p : pending) {
            c.sendEncrypted('P', tcpContent(p) + "##" + p.id);
        }
    }

    private void close(Conn c) {
        synchronized (conns) {
            if (c.esn != null && conns.get(c.esn) == c) {
                conns.remove(c.esn);
            }
        }
        try {
            c.socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The poll's push text: md5 of the mailbox address, which the client matches. */
    private static String content(MailStore.Push p) {
        return MailStore.md5(p.address);
    }

    /**
     * The TCP push text: JSON whose "title" is the new mail's subject, as the client's background
     * fetch reads it ("##" separates the frame's fields, so it may not occur inside).
     */
    private static String tcpContent(MailStore.Push p) {
        Map<String, String> o = new LinkedHashMap<String, String>();
        o.put("title", p.subject == null ? "" : p.subject.replace("##", "# #"));
        return new Gson().toJson(o);
    }

    private void ack(String esn, long id) {
        synchronized (store) {
            for (MailStore.Push p : store.pushes) {
                if (p.id == id && p.esn.equals(esn)) {
                    p.acked = true;
                }
            }
        }
    }

    // ---- new mail ----

    /** Queues a push for every registered device of the mailbox's owner and sends it over TCP. */
    void newMail(MailStore.Mail m) {
        List<MailStore.Push> made = new ArrayList<MailStore.Push>();
        synchronized (store) {
            MailStore.Mailbox b = store.mailbox(m.mailbox);
            if (b == null || b.owner == null) {
                return;
            }
            for (MailStore.Device d : store.devices.values()) {
                if (d.registered && b.owner.equals(d.account)) {
                    MailStore.Push p = new MailStore.Push();
                    p.id = store.nextPushId();
                    p.esn = d.esn;
                    p.address = b.address;
                    p.subject = m.subject;
                    store.pushes.add(p);
                    made.add(p);
                }
            }
        }
        for (MailStore.Push p : made) {
            Conn c;
            synchronized (conns) {
                c = conns.get(p.esn);
            }
            if (c != null) {
                try {
                    c.sendEncrypted('P', tcpContent(p) + "##" + p.id);
                } catch (Exception e) {
                    close(c);
                }
            }
        }
    }

    // ---- HTTP side (PNS_URL) ----

    Reply handleHttp(String path, Headers headers, byte[] body) {
        String sub = path.startsWith("/pns") ? path.substring(4) : path;
        String esn = headers.getFirst("esn");
        esn = esn == null ? "" : esn.trim();
        if (sub.equals("/push")) {
            return appPush(new String(body, StandardCharsets.UTF_8));
        }
        synchronized (store) {
            if (sub.equals("/services/register")) {
                return register(esn, body);
            }
            if (sub.equals("/poll")) {
                return poll(esn, PmsCommands.parseLong(headers.getFirst("maxdocid"), 0));
            }
            if (sub.equals("/services/unRegister")) {
                MailStore.Device d = store.devices.get(esn);
                if (d != null) {
                    d.registered = false;
                }
                return answer("0", "unregistered", "");
            }
            if (sub.startsWith("/services/")) {
                // the client's delivery notice for a polled message: the id as an <id> element,
                // an "id" header or the last path segment
                org.w3c.dom.Element root = PmsCommands.parse(body);
                org.w3c.dom.NodeList ids = root == null ? null : root.getOwnerDocument()
                        .getElementsByTagName("id");
                String id = ids != null && ids.getLength() > 0 ? ids.item(0).getTextContent()
                        : headers.getFirst("id");
                if (id == null) {
                    id = sub.substring(sub.lastIndexOf('/') + 1);
                }
                long n = PmsCommands.parseLong(id, -1);
                if (n < 0) {
                    return answer("1", "no message id", "");
                }
                for (MailStore.Push p : store.pushes) {
                    if (p.id == n && p.esn.equals(esn)) {
                        p.acked = true;
                    }
                }
                return answer("0", "ok", "");
            }
        }
        return answer("1", "unknown service", "");
    }

    /**
     * POST /pns/push: an app push. The body (the message, JSON such as {"titlehead":..,"title":..,
     * "app":..,"page":..,"param":["k=v"],"immediately":"0"}) goes as a TCP "P" frame "body##id" to
     * every connected client; resultcode 1 when none is connected.
     */
    private Reply appPush(String text) {
        List<Conn> all;
        synchronized (conns) {
            all = new ArrayList<Conn>(conns.values());
        }
        long id;
        synchronized (store) {
            id = store.nextPushId();
        }
        int sent = 0;
        for (Conn c : all) {
            try {
                c.sendEncrypted('P', text.replace("##", "# #") + "##" + id);
                sent++;
            } catch (Exception e) {
                close(c);
            }
        }
        return sent == 0 ? answer("1", "no client connected", "") : answer("0", "sent to " + sent, "");
    }

    private Reply register(String esn, byte[] body) {
        org.w3c.dom.Element reg = PmsCommands.parse(body);
        String type = reg == null ? "" : reg.getAttribute("pushtype");
        if (!type.equals("TCP") && !type.equals("POLL")) {
            return answer("1", "push type " + type + " is not offered", "");
        }
        MailStore.Device d = store.devices.get(esn);
        if (d == null) {
            d = new MailStore.Device();
            d.esn = esn;
            store.devices.put(esn, d);
        }
        d.registered = true;
        d.pushtype = type;
        return answer("0", "registered", "<pushtype default=\"TCP\"><type>TCP</type>"
                + "<type>POLL</type></pushtype>");
    }

    /** The first message after maxdocid for this device; empty content when there is none. */
    private Reply poll(String esn, long maxdocid) {
        MailStore.Device d = store.devices.get(esn);
        if (d == null || !d.registered) {
            return answer("1", "device not registered", "");
        }
        for (MailStore.Push p : store.pushes) {
            if (p.esn.equals(esn) && p.id > maxdocid && !p.acked) {
                return answer("0", "", PmsCommands.el("msgcontent", content(p))
                        + PmsCommands.el("id", Long.toString(p.id)));
            }
        }
        return answer("0", "", "<msgcontent></msgcontent><id></id>");
    }

    private static Reply answer(String code, String msg, String more) {
        return new Reply().text("<?xml version=\"1.0\" encoding=\"UTF-8\"?><pns>"
                + PmsCommands.el("resultcode", code) + PmsCommands.el("msg", msg) + more + "</pns>",
                "text/xml; charset=UTF-8");
    }
}
