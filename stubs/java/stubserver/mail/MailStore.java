/*
 * Stand-in for the mail server ("PMS") and push server ("PNS") that the mail client talks to;
 * not the real servers, see MailServerStub. This class holds the data the stand-in serves.
 */
package stubserver.mail;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * In-memory data of the stand-in: user accounts, mailboxes (addresses, bound to a user or not),
 * mails with attachments, policies, the address book and the push devices. Every method is called
 * under the store's lock (the callers synchronize on it).
 */
final class MailStore {

    // ---- seed file form (read with gson) ----

    static final class Seed {
        String about;
        List<String> clientKeys;
        Integer pageSize;
        Integer heartbeatSeconds;
        Map<String, String> policies;
        List<SeedDomain> domains;
        List<SeedUser> users;
        List<SeedMailbox> mailboxes;
        List<SeedMail> mails;
        List<SeedContact> contacts;
        SeedClient client;
    }

    static final class SeedDomain {
        String name;
        String smtpauth;
        String fullauth;
        String emailisaccount;
    }

    static final class SeedUser {
        String account;
        String password;
        Map<String, String> policies;
        List<SeedMailbox> addresses;
    }

    static final class SeedMailbox {
        String address;
        String password;
        String name;
        String mailname;
        String sign;
        Boolean defaultfrom;
        String dept;
    }

    static final class SeedMail {
        String from;
        List<String> to;
        List<String> cc;
        String subject;
        String body;
        String time;
        String priority;
        Boolean read;
        List<SeedAttachment> attachments;
    }

    static final class SeedAttachment {
        String filename;
        String text;
        String file;
    }

    static final class SeedContact {
        String name;
        String email;
        String dept;
        String pinyin;
    }

    /** The client version on offer; apkFile is relative to the seed file's folder. */
    static final class SeedClient {
        String version;
        String changelog;
        Boolean force;
        String apkFile;
    }

    // ---- data ----

    static final class User {
        String account;
        String password;
        final Map<String, String> policies = new LinkedHashMap<String, String>();
        final List<String> addresses = new ArrayList<String>();
    }

    static final class Mailbox {
        String address;
        String password;
        String owner;
        String name = "";
        String mailname = "";
        String sign = "";
        String recvaccount = "";
        String smtpaccount = "";
        String smtppassword = "";
        String dept = "";
        boolean defaultfrom;
    }

    static final class Attachment {
        String id;
        String filename;
        byte[] data;
        String uploader;
    }

    static final class Mail {
        String uid;
        String mailbox;
        boolean sent;
        String from;
        List<String> to = new ArrayList<String>();
        List<String> cc = new ArrayList<String>();
        List<String> bcc = new ArrayList<String>();
        String subject = "";
        String body = "";
        String time;
        String priority = "N";
        boolean readreply;
        String messageid;
        String referenceid = "";
        int sendtype = 1;
        /** 0 new, 1 read, 2 deleted, 3 purged: the client's "read" values. */
        int state;
        long seq;
        String limittime = "";
        String replytime = "";
        final List<String> attachments = new ArrayList<String>();
    }

    static final class Contact {
        String name;
        String email;
        String dept = "";
        String pinyin = "";
        int status = 1;
        long changed;
    }

    static final class Device {
        String esn;
        String account;
        boolean registered;
        String pushtype = "";
    }

    static final class Push {
        long id;
        String esn;
        String address;
        String subject;
        boolean acked;
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Mailbox> mailboxes = new LinkedHashMap<String, Mailbox>();
    final Map<String, Mail> mails = new LinkedHashMap<String, Mail>();
    final Map<String, Attachment> attachments = new LinkedHashMap<String, Attachment>();
    final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
    final Map<String, SeedDomain> domains = new LinkedHashMap<String, SeedDomain>();
    final Map<String, String> defaultPolicies = new LinkedHashMap<String, String>();
    final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    final List<Push> pushes = new ArrayList<Push>();
    /** Delivery cursors: account|esn|address to the last mail seq sent to that device. */
    final Map<String, Long> cursors = new LinkedHashMap<String, Long>();
    final List<String> clientKeys = new ArrayList<String>();
    SeedClient client;
    int pageSize = 20;
    int heartbeatSeconds = 120;
    private long seq;
    private long idCounter;
    private long pushCounter;
    long contactsChanged = 1;

    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    static String now() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    long nextSeq() {
        return ++seq;
    }

    String newId(String prefix) {
        idCounter++;
        return prefix + Long.toString(System.currentTimeMillis(), 36) + idCounter;
    }

    long nextPushId() {
        return ++pushCounter;
    }

    // ---- seed ----

    void load(File seedFile) throws Exception {
        Seed seed;
        try (Reader r = new InputStreamReader(Files.newInputStream(seedFile.toPath()),
                StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        if (seed == null) {
            return;
        }
        File base = seedFile.getAbsoluteFile().getParentFile();
        if (seed.clientKeys != null) {
            clientKeys.addAll(seed.clientKeys);
        }
        if (seed.pageSize != null && seed.pageSize > 0) {
            pageSize = seed.pageSize;
        }
        if (seed.heartbeatSeconds != null && seed.heartbeatSeconds > 0) {
            heartbeatSeconds = seed.heartbeatSeconds;
        }
        if (seed.policies != null) {
            defaultPolicies.putAll(seed.policies);
        }
        if (seed.domains != null) {
            for (SeedDomain d : seed.domains) {
                domains.put(d.name.toLowerCase(Locale.US), d);
            }
        }
        client = seed.client;
        if (client != null && client.apkFile != null && !new File(client.apkFile).isAbsolute()) {
            client.apkFile = new File(base, client.apkFile).getPath();
        }
        if (seed.mailboxes != null) {
            for (SeedMailbox sm : seed.mailboxes) {
                addSeedMailbox(sm, null);
            }
        }
        if (seed.users != null) {
            for (SeedUser su : seed.users) {
                User u = new User();
                u.account = su.account;
                u.password = su.password;
                if (su.policies != null) {
                    u.policies.putAll(su.policies);
                }
                users.put(u.account, u);
                if (su.addresses != null) {
                    for (SeedMailbox sm : su.addresses) {
                        addSeedMailbox(sm, u);
                    }
                }
            }
        }
        if (seed.contacts != null) {
            for (SeedContact sc : seed.contacts) {
                putContact(sc.email, sc.name, sc.dept, sc.pinyin);
            }
        }
        if (seed.mails != null) {
            for (SeedMail sm : seed.mails) {
                Mail m = new Mail();
                m.from = sm.from;
                if (sm.to != null) {
                    m.to.addAll(sm.to);
                }
                if (sm.cc != null) {
                    m.cc.addAll(sm.cc);
                }
                m.subject = sm.subject == null ? "" : sm.subject;
                m.body = sm.body == null ? "" : sm.body;
                m.priority = sm.priority == null ? "N" : sm.priority;
                if (sm.attachments != null) {
                    for (SeedAttachment sa : sm.attachments) {
                        Attachment a = new Attachment();
                        a.id = newId("a");
                        a.filename = sa.filename;
                        a.data = sa.file != null
                                ? Files.readAllBytes(new File(base, sa.file).toPath())
                                : (sa.text == null ? "" : sa.text).getBytes(StandardCharsets.UTF_8);
                        attachments.put(a.id, a);
                        m.attachments.add(a.id);
                    }
                }
                List<Mail> copies = deliver(m, sm.time == null ? now() : sm.time);
                if (Boolean.TRUE.equals(sm.read)) {
                    for (Mail c : copies) {
                        c.state = 1;
                    }
                }
            }
        }
    }

    private void addSeedMailbox(SeedMailbox sm, User owner) {
        Mailbox b = new Mailbox();
        b.address = sm.address;
        b.password = sm.password == null ? "" : sm.password;
        b.name = sm.name == null ? "" : sm.name;
        b.mailname = sm.mailname == null ? b.name : sm.mailname;
        b.sign = sm.sign == null ? "" : sm.sign;
        b.dept = sm.dept == null ? "" : sm.dept;
        b.defaultfrom = Boolean.TRUE.equals(sm.defaultfrom);
        mailboxes.put(key(b.address), b);
        if (owner != null) {
            bind(b, owner);
        }
    }

    // ---- mailboxes and contacts ----

    static String key(String address) {
        return address == null ? "" : address.trim().toLowerCase(Locale.US);
    }

    /** The bare address of "Name <a@b>" or "a@b". */
    static String bare(String address) {
        if (address == null) {
            return "";
        }
        String a = address.trim();
        int l = a.indexOf('<');
        int r = a.indexOf('>', l + 1);
        if (l >= 0 && r > l) {
            a = a.substring(l + 1, r).trim();
        }
        return a;
    }

    Mailbox mailbox(String address) {
        return mailboxes.get(key(bare(address)));
    }

    boolean servesDomain(String address) {
        String a = key(bare(address));
        int at = a.lastIndexOf('@');
        return at > 0 && domains.containsKey(a.substring(at + 1));
    }

    void bind(Mailbox b, User owner) {
        b.owner = owner.account;
        if (!owner.addresses.contains(b.address)) {
            owner.addresses.add(b.address);
        }
        boolean hasDefault = false;
        for (String a : owner.addresses) {
            hasDefault |= mailbox(a).defaultfrom;
        }
        if (!hasDefault) {
            b.defaultfrom = true;
        }
        putContact(b.address, b.name.length() > 0 ? b.name : b.mailname, b.dept, null);
    }

    void unbind(Mailbox b, User owner) {
        owner.addresses.remove(b.address);
        b.owner = null;
        Contact c = contacts.get(key(b.address));
        if (c != null) {
            c.status = 0;
            c.changed = ++contactsChanged;
        }
        if (b.defaultfrom && !owner.addresses.isEmpty()) {
            b.defaultfrom = false;
            mailbox(owner.addresses.get(0)).defaultfrom = true;
        }
    }

    void putContact(String email, String name, String dept, String pinyin) {
        Contact c = contacts.get(key(email));
        if (c == null) {
            c = new Contact();
            contacts.put(key(email), c);
        }
        c.email = email;
        c.name = name == null || name.length() == 0 ? email.substring(0, Math.max(0, email.indexOf('@'))) : name;
        if (dept != null) {
            c.dept = dept;
        }
        c.pinyin = pinyin == null ? c.name.toLowerCase(Locale.US) : pinyin;
        c.status = 1;
        c.changed = ++contactsChanged;
    }

    // ---- mail ----

    /**
     * Files a mail: a sent copy in the sender's mailbox when the sender has one here, and an inbox
     * copy in every mailbox of a recipient that this server holds or whose domain it serves.
     * Returns the inbox copies; the sent copy, if any, is the template itself.
     */
    List<Mail> deliver(Mail template, String time) {
        template.time = time;
        if (template.messageid == null || template.messageid.length() == 0) {
            template.messageid = "<" + newId("m") + "@stub>";
        }
        Mailbox sender = mailbox(template.from);
        if (sender != null) {
            template.uid = newId("s");
            template.mailbox = sender.address;
            template.sent = true;
            template.state = 1;
            template.seq = nextSeq();
            mails.put(template.uid, template);
        }
        List<Mail> copies = new ArrayList<Mail>();
        List<String> done = new ArrayList<String>();
        List<String> all = new ArrayList<String>(template.to);
        all.addAll(template.cc);
        all.addAll(template.bcc);
        for (String rcpt : all) {
            String k = key(bare(rcpt));
            if (k.length() == 0 || done.contains(k)) {
                continue;
            }
            done.add(k);
            Mailbox box = mailboxes.get(k);
            if (box == null && servesDomain(k)) {
                box = new Mailbox();
                box.address = bare(rcpt);
                box.password = "";
                mailboxes.put(k, box);
            }
            if (box == null) {
                continue;
            }
            Mail c = new Mail();
            c.uid = newId("r");
            c.mailbox = box.address;
            c.from = template.from;
            c.to = template.to;
            c.cc = template.cc;
            c.subject = template.subject;
            c.body = template.body;
            c.time = time;
            c.priority = template.priority;
            c.readreply = template.readreply;
            c.messageid = template.messageid;
            c.referenceid = template.referenceid;
            c.sendtype = template.sendtype;
            c.limittime = template.limittime;
            // each stored copy has its own attachment records, as a server keeps them
            for (String id : template.attachments) {
                Attachment a = new Attachment();
                a.id = newId("a");
                a.filename = attachments.get(id).filename;
                a.data = attachments.get(id).data;
                attachments.put(a.id, a);
                c.attachments.add(a.id);
            }
            c.state = 0;
            c.seq = nextSeq();
            mails.put(c.uid, c);
            copies.add(c);
        }
        return copies;
    }

    long size(Mail m) {
        long n = m.body.getBytes(StandardCharsets.UTF_8).length;
        for (String id : m.attachments) {
            Attachment a = attachments.get(id);
            if (a != null) {
                n += a.data.length;
            }
        }
        return n;
    }

    /** Inbox mails of one mailbox newer than the cursor, in the order they changed. */
    List<Mail> inboxAfter(String address, long cursor) {
        TreeMap<Long, Mail> sorted = new TreeMap<Long, Mail>();
        for (Mail m : mails.values()) {
            if (!m.sent && key(m.mailbox).equals(key(address)) && m.seq > cursor) {
                sorted.put(m.seq, m);
            }
        }
        return new ArrayList<Mail>(sorted.values());
    }

    /** Marks a change of a mail so that every device fetches it again. */
    void touch(Mail m) {
        m.seq = nextSeq();
    }

    // ---- policies and digests ----

    Map<String, String> policies(User u) {
        Map<String, String> p = new LinkedHashMap<String, String>(defaultPolicies);
        p.putAll(u.policies);
        return p;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String policyDigest(User u, Map<String, String> p) {
        return md5(new TreeMap<String, String>(p).toString());
    }

    String mailListDigest(User u) {
        StringBuilder sb = new StringBuilder();
        for (String a : u.addresses) {
            Mailbox b = mailbox(a);
            sb.append(b.address).append('|').append(b.name).append('|').append(b.mailname)
                    .append('|').append(b.sign).append('|').append(b.defaultfrom).append('|')
                    .append(b.recvaccount).append(';');
        }
        return md5(sb.toString());
    }

    String addressListDigest() {
        return md5(Long.toString(contactsChanged));
    }
}
