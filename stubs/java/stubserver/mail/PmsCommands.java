/*
 * Stand-in for the mail server ("PMS") and push server ("PNS") that the mail client talks to;
 * not the real servers, see MailServerStub. This class answers the mail server's commands.
 */
package stubserver.mail;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The commands of the mail server, each named by the request's "cmd" header. Requests carry the
 * login account and its encrypted password; an unknown login or a password that does not decrypt
 * to the stored one gets resultcode 000000 ("log in again"), except ACCOUNTAUTH, which tells the
 * reasons apart.
 */
final class PmsCommands {

    private static final int TEXT_PAGE = 3000;

    /** Where the HTML page of an HTML attachment's preview is served (htmluri). */
    private static final String HTML_PAGES = "/pms/preview/";

    private final MailServerStub server;
    private final MailStore store;
    private final ClientCipher cipher;

    PmsCommands(MailServerStub server) {
        this.server = server;
        this.store = server.store;
        this.cipher = server.cipher;
    }

    /** One parsed request: the XML body's children, the headers and the matched key form. */
    private static final class Req {
        Element root;
        Headers headers;
        byte[] body;
        ClientCipher.Form form;

        String text(String name) {
            Element e = child(root, name);
            return e == null ? null : e.getTextContent().trim();
        }
    }

    Reply handle(String path, String query, Headers headers, byte[] body) {
        try {
            if (path.startsWith("/pms/api")) {
                return updateCheck(query);
            }
            if (path.startsWith("/pms/download/")) {
                return download(path.substring("/pms/download/".length()));
            }
            if (path.startsWith(HTML_PAGES)) {
                return htmlPage(path.substring(HTML_PAGES.length()));
            }
            String cmd = headers.getFirst("cmd");
            Req r = new Req();
            r.headers = headers;
            r.body = body;
            cmd = cmd == null ? "" : cmd.trim().toUpperCase(Locale.US);
            if (!cmd.equals("SETMAILATTCH") && !cmd.equals("NETWORKTEST")) {
                r.root = parse(body);
                if (r.root == null) {
                    return Reply.code("0001");
                }
            }
            synchronized (store) {
                return command(cmd, r);
            }
        } catch (Exception e) {
            return Reply.code("0001");
        }
    }

    private Reply command(String cmd, Req r) throws Exception {
        if (cmd.equals("NETWORKTEST")) {
            return Reply.pms(true, "<resultcode>0000</resultcode><policymd5/><maillistmd5/>"
                    + "<addresslistmd5/>");
        }
        if (cmd.equals("ACCOUNTAUTH")) {
            return accountAuth(r);
        }
        if (cmd.equals("SETMAILATTCH")) {
            return setMailAttch(r);
        }
        if (cmd.equals("ACCOUNTLOGOUT") || cmd.equals("BOMBUPLOAD")) {
            // these carry the account only
            MailStore.Device d = store.devices.get(esn(r));
            if (d != null && d.account != null && d.account.equals(r.text("account"))) {
                d.account = null;
            }
            return Reply.code("0000");
        }
        // a password change carries the new password in <password>: accountPwd checks the old one
        MailStore.User u = cmd.equals("ACCOUNTPWD") ? store.users.get(r.text("account")) : auth(r);
        if (u == null) {
            return cmd.equals("ACCOUNTPWD") ? Reply.code("0002") : Reply.code("000000");
        }
        switch (cmd) {
            case "ACCOUNTPWD": return accountPwd(r, u);
            case "GETMAILHEAD": return getMailHead(r, u);
            case "CLIENTCONFIRM": return Reply.code("0000");
            case "GETMAILBODY": return getMailBody(r, u);
            case "GETMAILATTCH": return getMailAttch(r, u);
            case "PREVIEWATTCH": return preview(r, u);
            case "SETMAILHEAD": return setMailHead(r, u);
            case "ADDMAILACCOUNT": return addMailAccount(r, u);
            case "DELMAILACCOUNT": return delMailAccount(r, u);
            case "SETMAILACCOUNT": return setMailAccount(r, u);
            case "GETMAILACCOUNT": return getMailAccount(u);
            case "GETPOLICYVALUE": return getPolicyValue(u);
            case "SETPOLICYVALUE": return setPolicyValue(r, u);
            case "GETCLIENTINFO": return getClientInfo();
            case "GETCLIENTUPDATE": return getClientUpdate();
            case "SYNCADDRESS": return syncAddress(r);
            case "GETMAILDOMAIN": return getMailDomain();
            case "DELMAILID": return delMailId(r, u);
            case "GETMAILEXT": return getMailExt(u);
            default: return Reply.code("0001");
        }
    }

    // ---- login ----

    private String esn(Req r) {
        String esn = r.headers.getFirst("esn");
        return esn == null ? "" : esn.trim();
    }

    private MailStore.User auth(Req r) {
        MailStore.User u = store.users.get(r.text("account"));
        if (u == null) {
            return null;
        }
        r.form = cipher.match(r.text("password"), u.password);
        return r.form == null ? null : u;
    }

    private Reply accountAuth(Req r) {
        String account = r.text("account");
        if (account == null || account.length() == 0) {
            return Reply.code("0001");
        }
        MailStore.User u = store.users.get(account);
        if (u == null) {
            return Reply.code("0004");
        }
        if (cipher.match(r.text("password"), u.password) == null) {
            return Reply.code("0002");
        }
        MailStore.Device d = device(esn(r));
        d.account = u.account;
        return Reply.pms(true, "<resultcode>0000</resultcode>"
                + el("policymd5", store.policyDigest(u, policies(u)))
                + el("maillistmd5", store.mailListDigest(u))
                + el("addresslistmd5", store.addressListDigest())
                + "<encrykey></encrykey>"
                + el("nossl_port", Integer.toString(server.getPort())));
    }

    MailStore.Device device(String esn) {
        MailStore.Device d = store.devices.get(esn);
        if (d == null) {
            d = new MailStore.Device();
            d.esn = esn;
            store.devices.put(esn, d);
        }
        return d;
    }

    private Reply accountPwd(Req r, MailStore.User u) {
        // the old password is checked like the login password; the new one is opened the same way
        ClientCipher.Form f = cipher.match(r.text("oldpassword"), u.password);
        if (f == null) {
            return Reply.code("0002");
        }
        String fresh = cipher.decrypt(f, r.text("password"));
        if (fresh == null || fresh.length() == 0) {
            return Reply.code("0001");
        }
        u.password = fresh;
        return Reply.code("0000");
    }

    // ---- policies ----

    Map<String, String> policies(MailStore.User u) {
        Map<String, String> p = store.policies(u);
        if (!p.containsKey("PNS_URL") || "auto".equals(p.get("PNS_URL"))) {
            p.put("PNS_URL", server.getPushUrl());
        }
        if (!p.containsKey("PNS_TCP") || "auto".equals(p.get("PNS_TCP"))) {
            p.put("PNS_TCP", server.getHost() + ":" + server.getPushTcpPort());
        }
        return p;
    }

    private Reply getPolicyValue(MailStore.User u) {
        StringBuilder sb = new StringBuilder("<resultcode>0000</resultcode><policylists>");
        for (Map.Entry<String, String> e : policies(u).entrySet()) {
            sb.append("<policylist policykey=\"").append(attr(e.getKey())).append("\">")
                    .append(cdata(e.getValue())).append("</policylist>");
        }
        return Reply.pms(true, sb.append("</policylists>").toString());
    }

    private Reply setPolicyValue(Req r, MailStore.User u) {
        Element lists = child(r.root, "policylists");
        if (lists != null) {
            for (Element p : children(lists, "policylist")) {
                String key = p.getAttribute("policykey");
                if (key.length() > 0) {
                    u.policies.put(key, p.getTextContent().trim());
                }
            }
        }
        return Reply.code("0000");
    }

    // ---- mail heads, bodies, marks ----

    private Reply getMailHead(Req r, MailStore.User u) {
        String only = r.text("mailaccount");
        List<String> addresses = new ArrayList<String>();
        if (only != null && only.length() > 0) {
            MailStore.Mailbox b = store.mailbox(only);
            if (b == null || !u.account.equals(b.owner)) {
                return Reply.code("0003");
            }
            addresses.add(b.address);
        } else {
            addresses.addAll(u.addresses);
        }
        int budget = store.pageSize;
        StringBuilder sb = new StringBuilder("<resultcode>0000</resultcode>");
        for (String address : addresses) {
            String cursorKey = u.account + "|" + esn(r) + "|" + MailStore.key(address);
            Long cursor = store.cursors.get(cursorKey);
            List<MailStore.Mail> pending = store.inboxAfter(address, cursor == null ? 0 : cursor);
            int take = Math.min(budget, pending.size());
            budget -= take;
            sb.append("<maillists mailcount=\"").append(take).append("\" ismore=\"")
                    .append(take < pending.size() ? "Y" : "N").append("\" mailaccount=\"")
                    .append(attr(address)).append("\">");
            for (int i = 0; i < take; i++) {
                MailStore.Mail m = pending.get(i);
                sb.append(head(m));
                store.cursors.put(cursorKey, m.seq);
            }
            sb.append("</maillists>");
        }
        return Reply.pms(true, sb.toString());
    }

    private String head(MailStore.Mail m) {
        StringBuilder sb = new StringBuilder("<mails>");
        sb.append(el("mailsize", Long.toString(store.size(m))));
        sb.append(el("mailuid", m.uid));
        sb.append(el("time", m.time));
        sb.append("<subject>").append(cdata(m.subject)).append("</subject>");
        sb.append("<from>").append(cdata(m.from)).append("</from>");
        sb.append("<to>").append(cdata(String.join(",", m.to))).append("</to>");
        sb.append("<cc>").append(cdata(String.join(",", m.cc))).append("</cc>");
        sb.append(el("priority", m.priority));
        sb.append(el("readreply", m.readreply ? "1" : "0"));
        sb.append(el("read", Integer.toString(m.state)));
        sb.append("<messageid>").append(cdata(m.messageid)).append("</messageid>");
        sb.append(el("recvtype", "all"));
        sb.append("<attchments>");
        for (String id : m.attachments) {
            MailStore.Attachment a = store.attachments.get(id);
            if (a != null) {
                sb.append("<attchment attchid=\"").append(attr(a.id)).append("\" filesize=\"")
                        .append(a.data.length).append("\" filename=\"").append(attr(a.filename))
                        .append("\" preview=\"").append(previewable(a.filename) ? "1" : "0")
                        .append("\"/>");
            }
        }
        sb.append("</attchments>");
        if (m.limittime.length() > 0) {
            sb.append("<mailext>").append(limit(m)).append("</mailext>");
        }
        return sb.append("</mails>").toString();
    }

    private static String limit(MailStore.Mail m) {
        return "<limitmail limittime=\"" + attr(m.limittime) + "\" replytime=\""
                + attr(m.replytime) + "\"/>";
    }

    /** A mail of one of the user's mailboxes, inbox or sent. */
    private MailStore.Mail ownMail(MailStore.User u, String uid) {
        MailStore.Mail m = uid == null ? null : store.mails.get(uid.trim());
        if (m == null) {
            return null;
        }
        MailStore.Mailbox b = store.mailbox(m.mailbox);
        return b != null && u.account.equals(b.owner) ? m : null;
    }

    private Reply getMailBody(Req r, MailStore.User u) {
        MailStore.Mail m = ownMail(u, r.text("mailuid"));
        if (m == null || m.state == 3) {
            return Reply.code("0002");
        }
        return new Reply().header("pms-exception", "0")
                .text(m.body, "text/plain; charset=UTF-8");
    }

    private Reply delMailId(Req r, MailStore.User u) {
        Element mails = child(r.root, "mails");
        if (mails == null) {
            return Reply.code("0001");
        }
        for (Element e : children(mails, "mailuid")) {
            String[] parts = e.getTextContent().trim().split("\\|");
            MailStore.Mail m = ownMail(u, parts[0]);
            int status = parts.length > 1 ? parseInt(parts[1].trim(), 4) : 4;
            if (m == null || m.sent) {
                continue;
            }
            if (status == 0 || status == 1 || status == 2) {
                m.state = status;
            } else if (status == 3 || status == 4) {
                m.state = 3;
            } else {
                continue;
            }
            store.touch(m);
        }
        return Reply.code("0000");
    }

    private Reply getMailExt(MailStore.User u) {
        StringBuilder ext = new StringBuilder("<maillists>");
        StringBuilder unread = new StringBuilder("<unreadlists>");
        for (MailStore.Mail m : store.mails.values()) {
            MailStore.Mailbox b = store.mailbox(m.mailbox);
            if (m.sent || b == null || !u.account.equals(b.owner) || m.state == 3) {
                continue;
            }
            if (m.limittime.length() > 0) {
                ext.append("<mailext mailuid=\"").append(attr(m.uid)).append("\">")
                        .append(limit(m)).append("</mailext>");
            }
            if (m.state == 0) {
                unread.append(el("mailuid", m.uid));
            }
        }
        return Reply.pms(true, "<resultcode>0000</resultcode>" + ext + "</maillists>" + unread
                + "</unreadlists>");
    }

    // ---- attachments ----

    /** An attachment that the user uploaded or that is in one of the user's mails. */
    private MailStore.Attachment ownAttachment(MailStore.User u, String id) {
        MailStore.Attachment a = id == null ? null : store.attachments.get(id.trim());
        if (a == null) {
            return null;
        }
        if (u.account.equals(a.uploader)) {
            return a;
        }
        for (MailStore.Mail m : store.mails.values()) {
            if (m.attachments.contains(a.id) && ownMail(u, m.uid) != null) {
                return a;
            }
        }
        return null;
    }

    private Reply getMailAttch(Req r, MailStore.User u) {
        MailStore.Attachment a = ownAttachment(u, r.text("attchid"));
        if (a == null) {
            return Reply.code("0002");
        }
        int from = 0;
        String range = r.headers.getFirst("Range");
        if (range != null && range.trim().startsWith("bytes=")) {
            String start = range.trim().substring(6);
            from = parseInt(start.substring(0, start.indexOf('-') < 0 ? start.length()
                    : start.indexOf('-')), 0);
            from = Math.max(0, Math.min(from, a.data.length));
        }
        return new Reply().header("pms-exception", "0").body(
                Arrays.copyOfRange(a.data, from, a.data.length), "application/octet-stream");
    }

    private Reply setMailAttch(Req r) {
        String account = fromBase64(r.headers.getFirst("account"));
        MailStore.User u = store.users.get(account);
        if (u == null || cipher.match(r.headers.getFirst("password"), u.password) == null) {
            return Reply.code("000000");
        }
        String filename = fromBase64(r.headers.getFirst("filename"));
        if (filename == null || filename.length() == 0) {
            return Reply.code("0001");
        }
        MailStore.Attachment a = new MailStore.Attachment();
        a.id = store.newId("a");
        a.filename = filename;
        a.data = r.body;
        a.uploader = u.account;
        store.attachments.put(a.id, a);
        return Reply.pms(true, "<resultcode>0000</resultcode>" + el("attchid", a.id));
    }

    private static boolean previewable(String filename) {
        String t = type(filename);
        return t.startsWith("text/") || t.startsWith("image/") || filename.toLowerCase(Locale.US)
                .endsWith(".zip");
    }

    private static String type(String filename) {
        String t = URLConnection.guessContentTypeFromName(filename == null ? "" : filename);
        if (t == null && filename != null && filename.toLowerCase(Locale.US).matches(
                ".*\\.(txt|log|csv|java|xml|json|md)")) {
            t = "text/plain";
        }
        return t == null ? "application/octet-stream" : t;
    }

    /**
     * A preview page: type 3 a text page, type 1 the picture itself, type 2 the listing of a zip
     * archive (or, with returntype 1 or 3, one entry of it as picture or text page).
     */
    private Reply preview(Req r, MailStore.User u) throws Exception {
        MailStore.Attachment a = ownAttachment(u, r.text("attchid"));
        if (a == null) {
            return Reply.code("0002");
        }
        String kind = nz(r.text("type"));
        int page = Math.max(1, parseInt(r.text("pagenum"), 1));
        if (type(a.filename).equals("text/html")) {
            // A page the viewer loads from the server: its address goes back as an HTML answer's
            // body and in the htmluri header (the client reads one or the other).
            return new Reply().header("pms-exception", "0").header("totalpage", "1")
                    .header("htmluri", HTML_PAGES + a.id).text(HTML_PAGES + a.id, "text/html; charset=UTF-8");
        }
        if (kind.equals("2")) {
            String path = nz(r.text("filepath"));
            String returntype = nz(r.text("returntype"));
            if (returntype.equals("1") || returntype.equals("3")) {
                byte[] entry = zipEntry(a.data, path);
                if (entry == null) {
                    return Reply.code("0003");
                }
                return returntype.equals("1") ? picture(path, entry) : textPage(entry, page);
            }
            return zipListing(a, path);
        }
        if (kind.equals("1")) {
            return picture(a.filename, a.data);
        }
        return textPage(a.data, page);
    }

    private Reply htmlPage(String attchid) {
        MailStore.Attachment a;
        synchronized (store) {
            a = store.attachments.get(attchid);
        }
        if (a == null || !type(a.filename).equals("text/html")) {
            Reply r = new Reply().text("not found", "text/plain");
            r.status = 404;
            return r;
        }
        return new Reply().body(a.data, "text/html; charset=UTF-8");
    }

    private static Reply picture(String name, byte[] data) {
        String t = type(name);
        if (!t.startsWith("image/")) {
            return Reply.code("0003");
        }
        return new Reply().header("pms-exception", "0").header("totalpage", "1").body(data, t);
    }

    private static Reply textPage(byte[] data, int page) {
        String all = new String(data, StandardCharsets.UTF_8);
        int pages = Math.max(1, (all.length() + TEXT_PAGE - 1) / TEXT_PAGE);
        if (page > pages) {
            return Reply.code("0003");
        }
        String part = all.substring((page - 1) * TEXT_PAGE, Math.min(all.length(), page * TEXT_PAGE));
        return new Reply().header("pms-exception", "0").header("totalpage", Integer.toString(pages))
                .text(part, "text/plain; charset=UTF-8");
    }

    private static byte[] zipEntry(byte[] zip, String path) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.isDirectory() && e.getName().equals(path)) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        bos.write(buf, 0, n);
                    }
                    return bos.toByteArray();
                }
            }
        }
        return null;
    }

    /** The directories and files directly below one folder of a zip attachment. */
    private static Reply zipListing(MailStore.Attachment a, String folder) throws Exception {
        if (!a.filename.toLowerCase(Locale.US).endsWith(".zip")) {
            return Reply.code("0003");
        }
        String prefix = folder.length() == 0 || folder.equalsIgnoreCase("first") ? ""
                : (folder.endsWith("/") ? folder : folder + "/");
        TreeSet<String> dirs = new TreeSet<String>();
        TreeSet<String> files = new TreeSet<String>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(a.data))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName();
                if (!name.startsWith(prefix) || name.equals(prefix)) {
                    continue;
                }
                String rest = name.substring(prefix.length());
                int slash = rest.indexOf('/');
                if (slash >= 0) {
                    dirs.add(prefix + rest.substring(0, slash));
                } else {
                    files.add(name);
                }
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>");
        sb.append(el("identifier", a.id));
        for (String d : dirs) {
            sb.append("<directory filename=\"").append(attr(d.substring(d.lastIndexOf('/') + 1)))
                    .append("\" filepath=\"").append(attr(d)).append("\" preview=\"1\"/>");
        }
        for (String f : files) {
            String n = f.substring(f.lastIndexOf('/') + 1);
            sb.append("<file filename=\"").append(attr(n)).append("\" filepath=\"").append(attr(f))
                    .append("\" preview=\"").append(previewable(n) ? "1" : "0").append("\"/>");
        }
        return new Reply().header("pms-exception", "0").header("totalpage", "1")
                .text(sb.append("</list>").toString(), "text/xml; charset=UTF-8");
    }

    // ---- sending ----

    private Reply setMailHead(Req r, MailStore.User u) {
        MailStore.Mailbox sender = store.mailbox(r.text("mailaccount"));
        if (sender == null || !u.account.equals(sender.owner)) {
            return Reply.code("0003");
        }
        MailStore.Mail m = new MailStore.Mail();
        String from = nz(r.text("from"));
        m.from = MailStore.key(MailStore.bare(from)).equals(MailStore.key(sender.address))
                ? from : sender.address;
        m.to = addresses(r.text("to"));
        m.cc = addresses(r.text("cc"));
        m.bcc = addresses(r.text("bcc"));
        if (m.to.isEmpty() && m.cc.isEmpty() && m.bcc.isEmpty()) {
            return Reply.code("0001");
        }
        m.subject = nz(r.text("subject"));
        m.body = body(nz(r.text("mailbody")));
        String p = nz(r.text("priority"));
        m.priority = p.equals("2") || p.equalsIgnoreCase("H") ? "H"
                : p.equals("1") || p.equalsIgnoreCase("L") ? "L" : "N";
        String rr = nz(r.text("readreply"));
        m.readreply = rr.equals("1") || rr.equalsIgnoreCase("y") || rr.equalsIgnoreCase("true");
        String mid = nz(r.text("messageid"));
        m.messageid = mid.equals("null") ? "" : mid;
        String ref = nz(r.text("referenceid"));
        m.referenceid = ref.equals("null") ? "" : ref;
        m.sendtype = parseInt(r.text("sendtype"), 1);
        Element attchments = child(r.root, "attchments");
        if (attchments != null) {
            for (Element e : children(attchments, "attchment")) {
                MailStore.Attachment a = ownAttachment(u, e.getAttribute("attchid"));
                if (a != null && !m.attachments.contains(a.id)) {
                    m.attachments.add(a.id);
                }
            }
        }
        // forwarding with the original mail: its attachments go along
        MailStore.Mail original = ownMail(u, r.text("mailuid"));
        if (original != null) {
            for (String id : original.attachments) {
                if (!m.attachments.contains(id)) {
                    m.attachments.add(id);
                }
            }
        }
        Element ext = child(r.root, "mailext");
        Element lim = ext == null ? null : child(ext, "limitmail");
        if (lim != null) {
            m.limittime = lim.getAttribute("limittime");
        }
        String now = MailStore.now();
        List<MailStore.Mail> copies = store.deliver(m, now);
        String answerExt = m.limittime.length() > 0 ? limit(m) : "";
        MailStore.Mail replied = ownMail(u, m.referenceid);
        if (replied != null && !replied.sent && replied.limittime.length() > 0) {
            // a reply finishes a time-limited mail, for the replier and for its sender
            for (MailStore.Mail same : store.mails.values()) {
                if (same.messageid.equals(replied.messageid) && same.replytime.length() == 0
                        && (same == replied || same.sent)) {
                    same.replytime = now;
                    store.touch(same);
                }
            }
            answerExt = limit(replied);
        }
        for (MailStore.Mail c : copies) {
            server.newMail(c);
        }
        return Reply.pms(true, "<resultcode>0000</resultcode>" + el("mailuid", m.uid)
                + (answerExt.length() > 0 ? "<mailext>" + answerExt + "</mailext>" : ""));
    }

    private static List<String> addresses(String joined) {
        List<String> out = new ArrayList<String>();
        if (joined != null) {
            for (String s : joined.split("[,;]")) {
                if (s.trim().length() > 0 && !s.trim().equals("null")) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** The client sends the body as Base64 of its UTF-8 text. */
    private static String body(String b64) {
        try {
            return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return b64;
        }
    }

    // ---- mail accounts ----

    private Reply addMailAccount(Req r, MailStore.User u) {
        String address = nz(r.text("mailaccount"));
        if (!address.matches("[^@\\s<>,;]+@[^@\\s<>,;]+\\.[^@\\s<>,;]+")) {
            return Reply.code("0001");
        }
        if (u.addresses.size() >= 10) {
            return Reply.code("0006");
        }
        MailStore.Mailbox b = store.mailbox(address);
        if (b != null && b.owner != null) {
            return Reply.code("0004");
        }
        if (b == null && !store.servesDomain(address)) {
            return Reply.code("0003");
        }
        String mailpw = nz(cipher.decrypt(r.form, r.text("mailpassword")));
        if (b != null && b.password.length() > 0 && !b.password.equals(mailpw)) {
            return Reply.code("0002");
        }
        if (b == null) {
            b = new MailStore.Mailbox();
            b.address = address;
            store.mailboxes.put(MailStore.key(address), b);
        }
        if (b.password.length() == 0) {
            b.password = mailpw;
        }
        b.recvaccount = nz(r.text("recvaccount"));
        b.smtpaccount = nz(r.text("smtpaccount"));
        b.smtppassword = nz(cipher.decrypt(r.form, r.text("smtppassword")));
        store.bind(b, u);
        return Reply.code("0000");
    }

    private Reply delMailAccount(Req r, MailStore.User u) {
        MailStore.Mailbox b = store.mailbox(r.text("mailaccount"));
        if (b == null || !u.account.equals(b.owner)) {
            return Reply.code("0003");
        }
        store.unbind(b, u);
        return Reply.code("0000");
    }

    private Reply setMailAccount(Req r, MailStore.User u) {
        MailStore.Mailbox b = store.mailbox(r.text("mailaccount"));
        if (b == null || !u.account.equals(b.owner)) {
            return Reply.code("0003");
        }
        if (r.text("mailname") != null) {
            b.mailname = r.text("mailname");
        }
        if (r.text("name") != null) {
            b.name = r.text("name");
        }
        if (r.text("mailpassword") != null) {
            String pw = cipher.decrypt(r.form, r.text("mailpassword"));
            if (pw == null) {
                return Reply.code("0003");
            }
            b.password = pw;
        }
        if ("1".equals(r.text("defaultfrom"))) {
            for (String a : u.addresses) {
                store.mailbox(a).defaultfrom = false;
            }
            b.defaultfrom = true;
        }
        if (r.text("sign") != null) {
            b.sign = r.text("sign");
        }
        if (r.text("recvaccount") != null) {
            b.recvaccount = r.text("recvaccount");
        }
        if (r.text("smtpaccount") != null) {
            b.smtpaccount = r.text("smtpaccount");
        }
        if (r.text("smtppassword") != null) {
            b.smtppassword = nz(cipher.decrypt(r.form, r.text("smtppassword")));
        }
        store.putContact(b.address, b.name.length() > 0 ? b.name : b.mailname, null, null);
        return Reply.code("0000");
    }

    private Reply getMailAccount(MailStore.User u) {
        StringBuilder sb = new StringBuilder("<resultcode>0000</resultcode>");
        for (String a : u.addresses) {
            MailStore.Mailbox b = store.mailbox(a);
            sb.append("<mails>")
                    .append("<mailname>").append(cdata(b.mailname)).append("</mailname>")
                    .append("<name>").append(cdata(b.name)).append("</name>")
                    .append("<mailaccount>").append(cdata(b.address)).append("</mailaccount>")
                    .append(el("defaultfrom", b.defaultfrom ? "1" : "0"))
                    .append(el("authstatus", "1"))
                    .append("<sign>").append(cdata(b.sign)).append("</sign>")
                    .append("<recvaccount>").append(cdata(b.recvaccount)).append("</recvaccount>")
                    .append("<smtpaccount>").append(cdata(b.smtpaccount)).append("</smtpaccount>")
                    .append("</mails>");
        }
        return Reply.pms(true, sb.toString());
    }

    private Reply getMailDomain() {
        StringBuilder sb = new StringBuilder("<resultcode>0000</resultcode>");
        for (MailStore.SeedDomain d : store.domains.values()) {
            sb.append("<domain smtpauth=\"").append(attr(nz(d.smtpauth))).append("\" fullauth=\"")
                    .append(attr(nz(d.fullauth))).append("\" emailisaccount=\"")
                    .append(attr(nz(d.emailisaccount))).append("\">").append(esc(d.name))
                    .append("</domain>");
        }
        return Reply.pms(true, sb.toString());
    }

    /**
     * The address book as JSON. A timestamp from an earlier answer gives only the changes since
     * (isincrement 1), else the whole book (isincrement 0).
     */
    private Reply syncAddress(Req r) {
        long since = parseLong(r.headers.getFirst("timestamp"), -1);
        boolean increment = since > 0 && since <= store.contactsChanged;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (MailStore.Contact c : store.contacts.values()) {
            if ((increment && c.changed <= since) || (!increment && c.status == 0)) {
                continue;
            }
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            o.put("name", c.name);
            o.put("email", c.email);
            o.put("domain", c.email.substring(c.email.indexOf('@') + 1));
            o.put("deptname", c.dept);
            o.put("addresstype", "1");
            o.put("type", "1");
            o.put("status", Integer.toString(c.status));
            o.put("pinyin", c.pinyin);
            list.add(o);
        }
        return new Reply().header("pms-exception", "0")
                .header("timestamp", Long.toString(store.contactsChanged))
                .header("isincrement", increment ? "1" : "0")
                .text(new Gson().toJson(list), "text/json; charset=UTF-8");
    }

    // ---- client version and update ----

    private Reply getClientInfo() {
        MailStore.SeedClient c = store.client;
        if (c == null || c.version == null) {
            return Reply.code("0001");
        }
        return Reply.pms(true, "<resultcode>0000</resultcode>" + el("version", c.version)
                + el("clientIdentified", apkName(c)));
    }

    private static String apkName(MailStore.SeedClient c) {
        return c.apkFile == null ? "" : new File(c.apkFile).getName();
    }

    private byte[] apk() throws Exception {
        MailStore.SeedClient c = store.client;
        if (c == null || c.apkFile == null || !new File(c.apkFile).isFile()) {
            return null;
        }
        return Files.readAllBytes(new File(c.apkFile).toPath());
    }

    private Reply getClientUpdate() throws Exception {
        byte[] apk = apk();
        if (apk == null) {
            return Reply.code("0001");
        }
        return new Reply().header("pms-exception", "0")
                .body(apk, "application/vnd.android.package-archive");
    }

    private Reply download(String name) throws Exception {
        byte[] apk = apk();
        if (apk == null || !name.equals(apkName(store.client))) {
            Reply r = new Reply().text("not found", "text/plain");
            r.status = 404;
            return r;
        }
        return new Reply().body(apk, "application/vnd.android.package-archive");
    }

    /** method=mapps.client.updatecheck&clientid=..&version=..: newer version or none. */
    private Reply updateCheck(String query) throws Exception {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (query != null) {
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
        }
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        MailStore.SeedClient c = store.client;
        if (!"mapps.client.updatecheck".equals(q.get("method")) || q.get("version") == null) {
            o.put("code", "0");
            o.put("message", "bad request");
        } else {
            o.put("code", "1");
            boolean newer = c != null && c.version != null
                    && compareVersions(c.version, q.get("version")) > 0;
            o.put("changed", newer);
            if (newer) {
                o.put("version", c.version);
                o.put("changelog", nz(c.changelog));
                o.put("force", Boolean.TRUE.equals(c.force));
                if (apk() != null) {
                    o.put("url", "http://" + server.getHost() + ":" + server.getPort()
                            + "/pms/download/" + apkName(c));
                }
            }
        }
        return new Reply().text(new Gson().toJson(o), "application/json; charset=UTF-8");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long xi = i < x.length ? parseLong(x[i], 0) : 0;
            long yi = i < y.length ? parseLong(y[i], 0) : 0;
            if (xi != yi) {
                return xi < yi ? -1 : 1;
            }
        }
        return 0;
    }

    // ---- small helpers ----

    static Element parse(byte[] body) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    static Element child(Element parent, String name) {
        List<Element> l = children(parent, name);
        return l.isEmpty() ? null : l.get(0);
    }

    static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<Element>();
        if (parent == null) {
            return out;
        }
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n instanceof Element && n.getNodeName().equals(name)) {
                out.add((Element) n);
            }
        }
        return out;
    }

    private static String fromBase64(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String esc(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String attr(String s) {
        return esc(s).replace("\"", "&quot;");
    }

    static String cdata(String s) {
        return "<![CDATA[" + nz(s).replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    static String el(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
