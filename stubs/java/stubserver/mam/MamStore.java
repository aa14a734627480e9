/* Part of the stand-in for the app-management and documents server (see MamServerStub.java). */
package stubserver.mam;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the stand-in holds: the enterprise (ecid, home page settings), users and their sessions and
 * tokens, the app catalogue with its generated packages and pictures, channels and their contents,
 * reminders (events), messages and the usage-analytics uploads. Read from seed.json of the seed
 * folder; the files it serves are written into a temporary folder at start.
 */
final class MamStore {

    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    final File seedDir;
    final File root;
    final File served;
    final String ecid;
    final String enterpriseName;
    final long tokenTimeoutSeconds;
    final JsonArray pageparams;
    final JsonArray abilitylist;
    final String defaultpage;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final List<Category> categories = new ArrayList<>();
    final Map<String, App> apps = new LinkedHashMap<>();
    final List<Channel> channels = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final JsonArray messages;
    final List<JsonObject> proposals = new ArrayList<>();
    final List<JsonObject> usageLogs = new ArrayList<>();
    final SecureRandom random = new SecureRandom();

    static final class User {
        String loginname;
        String password;
        String username;
        String department;
        String useruuid;
        String colour;
        boolean docadmin;
        String encrykey;
        String secrettoken;
        long tokenExpiry;
        final Set<String> devices = new HashSet<>();
        final Set<String> attention = new HashSet<>();
        final Set<String> readEvents = new HashSet<>();
    }

    static final class Session {
        String id;
        User user;
        String esn;
    }

    static final class Category {
        String name;
        String icon;
    }

    static final class Version {
        String version;
        String releasedate;
        String updatelog;
        String updateflag;
        File pkg;
        String downloadurl;
    }

    static final class Comment {
        String loginid;
        String starnumber;
        String commentinfo;
        String commenttime;
    }

    static final class App {
        String appid;
        String appname;
        String apptype;
        String category;
        String author;
        String brief;
        String apppackage;
        String appactivity;
        String icon;
        String html5path;
        String moduleurl;
        String modulemd5;
        boolean mustinstall;
        int installedcount;
        Set<String> users;
        final List<String> screenshots = new ArrayList<>();
        final List<Version> versions = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();

        Version latest() {
            return versions.get(versions.size() - 1);
        }

        Version version(String v) {
            for (Version ver : versions) {
                if (ver.version.equals(v)) {
                    return ver;
                }
            }
            return null;
        }

        boolean visibleTo(User u) {
            return users == null || users.contains(u.loginname);
        }

        /** The mean of the comments' stars, rounded; "0" without comments. */
        String stars() {
            if (comments.isEmpty()) {
                return "0";
            }
            float sum = 0;
            for (Comment c : comments) {
                sum += parseFloat(c.starnumber);
            }
            return String.valueOf(Math.round(sum / comments.size()));
        }
    }

    static final class Content {
        String id;
        String title;
        String author;
        String summary;
        long publishStamp;
    }

    static final class Channel {
        String code;
        String name;
        String type;
        String description;
        String summary;
        String logo;
        final List<Content> contents = new ArrayList<>();
    }

    static final class Event {
        String eventid;
        String title;
        String summary;
        String appid;
        String appname;
        String apptype;
        String appversion;
        long stamp;
        Set<String> users;
    }

    MamStore(File seedDir) throws IOException {
        this.seedDir = seedDir;
        root = Files.createTempDirectory("mam-stub").toFile();
        served = new File(root, "served");
        File seedFile = new File(seedDir, "seed.json");
        JsonObject seed = new JsonObject();
        if (seedFile.isFile()) {
            try (Reader r = new InputStreamReader(Files.newInputStream(seedFile.toPath()), StandardCharsets.UTF_8)) {
                seed = JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        ecid = str(seed, "ecid");
        enterpriseName = str(seed, "enterprisename");
        tokenTimeoutSeconds = seed.has("tokentimeout") ? seed.get("tokentimeout").getAsLong() : 86400;
        pageparams = seed.has("pageparams") ? seed.getAsJsonArray("pageparams") : new JsonArray();
        abilitylist = seed.has("abilitylist") ? seed.getAsJsonArray("abilitylist") : new JsonArray();
        defaultpage = str(seed, "defaultpage");
        messages = seed.has("messages") ? seed.getAsJsonArray("messages") : new JsonArray();
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.loginname = str(o, "loginname");
            u.password = str(o, "password");
            u.username = str(o, "username");
            u.department = str(o, "department");
            u.useruuid = o.has("useruuid") ? str(o, "useruuid") : "u-" + u.loginname;
            u.colour = o.has("colour") ? str(o, "colour") : "#888888";
            u.docadmin = o.has("docadmin") && o.get("docadmin").getAsBoolean();
            users.put(u.loginname, u);
            writeFile(new File(served, "faces/" + u.loginname + ".png"), png(96, 96, u.colour));
        }
        int n = 0;
        for (JsonElement e : arr(seed, "categories")) {
            JsonObject o = e.getAsJsonObject();
            Category c = new Category();
            c.name = str(o, "name");
            c.icon = "categories/" + (n++) + ".png";
            writeFile(new File(served, c.icon), png(72, 72, str(o, "colour")));
            categories.add(c);
        }
        for (JsonElement e : arr(seed, "apps")) {
            loadApp(e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "channels")) {
            loadChannel(e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "events")) {
            JsonObject o = e.getAsJsonObject();
            Event ev = new Event();
            ev.eventid = str(o, "eventid");
            ev.title = str(o, "title");
            ev.summary = str(o, "summary");
            ev.appid = str(o, "appid");
            ev.appname = str(o, "appname");
            ev.apptype = str(o, "apptype");
            ev.appversion = str(o, "appversion");
            ev.stamp = parseTime(str(o, "time"));
            ev.users = o.has("users") ? strings(o.getAsJsonArray("users")) : null;
            for (String reader : strings(arr(o, "readby"))) {
                if (users.containsKey(reader)) {
                    users.get(reader).readEvents.add(ev.eventid);
                }
            }
            events.add(ev);
        }
    }

    private void loadApp(JsonObject o) throws IOException {
        App a = new App();
        a.appid = str(o, "appid");
        a.appname = str(o, "appname");
        a.apptype = str(o, "apptype");
        a.category = str(o, "category");
        a.author = str(o, "author");
        a.brief = str(o, "briefdescription");
        a.apppackage = str(o, "apppackage");
        a.appactivity = str(o, "appactivity");
        a.mustinstall = o.has("mustinstall") && o.get("mustinstall").getAsBoolean();
        a.installedcount = o.has("installedcount") ? o.get("installedcount").getAsInt() : 0;
        a.users = o.has("users") ? strings(o.getAsJsonArray("users")) : null;
        String colour = o.has("colour") ? str(o, "colour") : "#888888";
        String dir = "apps/" + a.appid + "/";
        a.icon = dir + "icon.png";
        writeFile(new File(served, a.icon), png(96, 96, colour));
        int shots = o.has("screenshots") ? o.get("screenshots").getAsInt() : 0;
        for (int i = 1; i <= shots; i++) {
            String shot = dir + "shot" + i + ".png";
            writeFile(new File(served, shot), png(240, 400, shade(colour, i)));
            a.screenshots.add(shot);
        }
        if ("4".equals(a.apptype)) {
            a.html5path = dir + "web/index.html";
            writeFile(new File(served, a.html5path), ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + html(a.appname) + "</title></head><body><h1>" + html(a.appname) + "</h1><p>" + html(a.brief)
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        for (JsonElement ve : arr(o, "versions")) {
            JsonObject vo = ve.getAsJsonObject();
            Version v = new Version();
            v.version = str(vo, "version");
            v.releasedate = str(vo, "releasedate");
            v.updatelog = str(vo, "updatelog");
            v.updateflag = vo.has("updateflag") ? str(vo, "updateflag") : "0";
            v.downloadurl = dir + v.version + "/" + a.appid + ".zip";
            v.pkg = new File(served, v.downloadurl);
            buildPackage(a, v);
            a.versions.add(v);
        }
        for (JsonElement ce : arr(o, "comments")) {
            JsonObject co = ce.getAsJsonObject();
            Comment c = new Comment();
            c.loginid = str(co, "loginid");
            c.starnumber = str(co, "starnumber");
            c.commentinfo = str(co, "commentinfo");
            c.commenttime = str(co, "commenttime");
            a.comments.add(c);
        }
        if (o.has("modules") && !a.versions.isEmpty()) {
            buildModules(a, o.getAsJsonArray("modules"));
        }
        if (!a.versions.isEmpty()) {
            apps.put(a.appid, a);
        }
    }

    /**
     * The app's workspace modules: a zip that unpacks into the client's modules folder as
     * <appid>&&<apptype>/modules/modules.xml with one picture a module.
     */
    private void buildModules(App a, JsonArray modules) throws IOException {
        String dir = a.appid + "&&" + a.apptype + "/modules/";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<modules>\n");
        List<String> names = new ArrayList<>();
        List<byte[]> datas = new ArrayList<>();
        int i = 0;
        for (JsonElement e : modules) {
            JsonObject m = e.getAsJsonObject();
            String img = (++i) + ".png";
            xml.append("  <module><modulename>").append(html(str(m, "modulename"))).append("</modulename><moduleimg>")
                    .append(img).append("</moduleimg><scheme>").append(html(str(m, "scheme"))).append("</scheme><url>")
                    .append(html(str(m, "url"))).append("</url><param>").append(html(str(m, "param")))
                    .append("</param><defaultflag>").append(m.has("defaultflag") ? html(str(m, "defaultflag")) : "1")
                    .append("</defaultflag></module>\n");
            names.add(dir + img);
            datas.add(png(64, 64, str(m, "colour")));
        }
        names.add(0, dir + "modules.xml");
        datas.add(0, xml.append("</modules>\n").toString().getBytes(StandardCharsets.UTF_8));
        byte[] zip = zip(names.toArray(new String[0]), datas.toArray(new byte[0][]));
        a.moduleurl = "apps/" + a.appid + "/modules.zip";
        writeFile(new File(served, a.moduleurl), zip);
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(zip)) {
                md5.append(String.format("%02x", b & 0xff));
            }
            a.modulemd5 = md5.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * The package the client downloads: a zip with config.xml (what AppUtils.getAppDataInfo reads),
     * application.apk for Android apps, and the files of the seed's apps/<appid>/ folder if any.
     * The apk is a stand-in archive (this server cannot build a real Android package) unless the
     * seed folder ships one.
     */
    private void buildPackage(App a, Version v) throws IOException {
        File own = new File(seedDir, "apps/" + a.appid);
        byte[] apk = null;
        if ("2".equals(a.apptype)) {
            File shipped = new File(own, "application.apk");
            apk = shipped.isFile() ? Files.readAllBytes(shipped.toPath())
                    : zip(new String[] {"stand-in.txt"}, new byte[][] {("Stand-in package of " + a.appid + " "
                            + v.version + " (" + a.apppackage + ")\n").getBytes(StandardCharsets.UTF_8)});
        }
        String config = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n"
                + "  <appid>" + html(a.appid) + "</appid>\n"
                + "  <appname>" + html(a.appname) + "</appname>\n"
                + "  <version>" + html(v.version) + "</version>\n"
                + "  <date>" + html(v.releasedate) + "</date>\n"
                + "  <description>" + html(a.brief) + "</description>\n"
                + "  <vendor email=\"\" url=\"\">" + html(a.author) + "</vendor>\n"
                + "  <homepage src=\"" + ("4".equals(a.apptype) ? "web/index.html" : "") + "\" defaultsrc=\"\"/>\n"
                + "  <icon logo=\"" + html(a.icon) + "\"/>\n"
                + "  <apptype>" + html(a.apptype) + "</apptype>\n"
                + "  <filesize>" + (apk == null ? 0 : apk.length) + "</filesize>\n"
                + ("2".equals(a.apptype) ? "  <packageAndroid>" + html(a.apppackage) + "</packageAndroid>\n"
                        + "  <activity>" + html(a.appactivity) + "</activity>\n" : "")
                + "</config>\n";
        List<String> names = new ArrayList<>();
        List<byte[]> datas = new ArrayList<>();
        names.add("config.xml");
        datas.add(config.getBytes(StandardCharsets.UTF_8));
        if (apk != null) {
            names.add("application.apk");
            datas.add(apk);
        }
        if (a.html5path != null) {
            names.add("web/index.html");
            datas.add(Files.readAllBytes(new File(served, a.html5path).toPath()));
        }
        File[] extra = own.listFiles();
        if (extra != null) {
            for (File f : extra) {
                if (f.isFile() && !names.contains(f.getName())) {
                    names.add(f.getName());
                    datas.add(Files.readAllBytes(f.toPath()));
                }
            }
        }
        writeFile(v.pkg, zip(names.toArray(new String[0]), datas.toArray(new byte[0][])));
    }

    private void loadChannel(JsonObject o) throws IOException {
        Channel c = new Channel();
        c.code = str(o, "channel_code");
        c.name = str(o, "channel_name");
        c.type = str(o, "channel_type");
        c.description = str(o, "description");
        c.summary = str(o, "summary");
        c.logo = "/logo/" + c.code + ".png";
        writeFile(new File(served, "mos/files" + c.logo), png(72, 72, str(o, "colour")));
        for (JsonElement ce : arr(o, "contents")) {
            JsonObject co = ce.getAsJsonObject();
            Content t = new Content();
            t.id = str(co, "content_id");
            t.title = str(co, "content_title");
            t.author = str(co, "content_author");
            t.summary = str(co, "summary");
            t.publishStamp = parseTime(str(co, "publish_time"));
            writeFile(new File(served, "mos/imgd/" + t.id + ".png"), png(160, 120, str(co, "colour")));
            writeFile(new File(served, "mos/content/" + t.id + ".html"), ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + html(t.title) + "</title></head><body><h1>" + html(t.title) + "</h1><p>" + html(t.author) + ", "
                    + formatTime(t.publishStamp) + "</p><p>" + html(str(co, "body")) + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            c.contents.add(t);
        }
        if (o.has("attention") && o.get("attention").getAsBoolean()) {
            for (User u : users.values()) {
                u.attention.add(c.code);
            }
        }
        channels.add(c);
    }

    /** The user of a valid session, or null. */
    User sessionUser(String sessionId) {
        Session s = sessionId == null ? null : sessions.get(sessionId);
        return s == null ? null : s.user;
    }

    Session newSession(User u, String esn) {
        Session s = new Session();
        s.id = randomHex(16);
        s.user = u;
        s.esn = esn;
        sessions.put(s.id, s);
        return s;
    }

    /** A new secret token of the user (the one LOGIN and GETTOKEN hand out). */
    String newToken(User u) {
        u.secrettoken = randomHex(16);
        u.tokenExpiry = System.currentTimeMillis() + tokenTimeoutSeconds * 1000;
        return u.secrettoken;
    }

    boolean tokenValid(User u, String token) {
        return u.secrettoken != null && u.secrettoken.equals(token) && System.currentTimeMillis() < u.tokenExpiry;
    }

    /** The user whose loginname and password (or live secret token) these are, or null. */
    User authenticate(String loginname, String password, String token) {
        User u = users.get(loginname);
        if (u == null) {
            return null;
        }
        if (password != null && !password.isEmpty() && u.password.equals(password)) {
            return u;
        }
        return token != null && !token.isEmpty() && tokenValid(u, token) ? u : null;
    }

    /** The user of "account@ecid" (the content API's username), or null. */
    User contentUser(String username) {
        if (username == null) {
            return null;
        }
        int at = username.lastIndexOf('@');
        if (at >= 0 && !ecid.isEmpty() && !username.substring(at + 1).equals(ecid)) {
            return null;
        }
        return users.get(at >= 0 ? username.substring(0, at) : username);
    }

    User userByUuid(String uuid) {
        for (User u : users.values()) {
            if (u.useruuid.equals(uuid)) {
                return u;
            }
        }
        return null;
    }

    /** A file of the served tree named by a /clientdownload query (a relative path), or null. */
    File servedFile(String rawQuery) {
        if (rawQuery == null) {
            return null;
        }
        String path;
        try {
            path = URLDecoder.decode(rawQuery, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.isEmpty() || path.contains("..")) {
            return null;
        }
        File f = new File(served, path);
        return f.isFile() ? f : null;
    }

    /** Usage-analytics upload: keeps a well-formed upload (clientinfo with its logs), refuses others. */
    synchronized String uaaUpload(byte[] body) {
        JsonObject reply = new JsonObject();
        JsonObject upload;
        try {
            upload = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            upload = null;
        }
        if (upload == null || !upload.has("clientinfo") || !upload.get("clientinfo").isJsonObject()) {
            reply.addProperty("resultcode", "-1");
            reply.addProperty("resultmessage", "no clientinfo");
            return reply.toString();
        }
        usageLogs.add(upload);
        int count = 0;
        for (String key : new String[] {"normallog", "customlog", "errorinfo"}) {
            count += arr(upload, key).size();
        }
        reply.addProperty("resultcode", "0");
        reply.addProperty("resultmessage", "");
        reply.addProperty("count", String.valueOf(count));
        return reply.toString();
    }

    void deleteFiles() {
        delete(root);
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---- small helpers shared by the command classes ----

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static Set<String> strings(JsonArray a) {
        Set<String> set = new HashSet<>();
        for (JsonElement e : a) {
            set.add(e.getAsString());
        }
        return set;
    }

    static float parseFloat(String s) {
        try {
            return Float.parseFloat(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Compares dotted version numbers part by part ("1.10" is newer than "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseLong(x[i]) : 0;
            long q = i < y.length ? parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static long parseTime(String s) {
        try {
            return new SimpleDateFormat(TIME_FORMAT).parse(s).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    static String formatTime(long ms) {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date(ms));
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void writeFile(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    static byte[] zip(String[] names, byte[][] datas) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(datas[i]);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A lighter or darker variant of a colour, to tell pictures of one app apart. */
    static String shade(String colour, int step) {
        int rgb = rgb(colour);
        int d = (step % 2 == 0 ? 1 : -1) * 24 * ((step + 1) / 2);
        int r = Math.max(0, Math.min(255, ((rgb >> 16) & 0xff) + d));
        int g = Math.max(0, Math.min(255, ((rgb >> 8) & 0xff) + d));
        int b = Math.max(0, Math.min(255, (rgb & 0xff) + d));
        return String.format("#%02x%02x%02x", r, g, b);
    }

    static int rgb(String colour) {
        try {
            return Integer.parseInt(colour.replace("#", ""), 16);
        } catch (RuntimeException e) {
            return 0x888888;
        }
    }

    /** A plain PNG picture of one colour (RGB, 8 bits a channel). */
    static byte[] png(int w, int h, String colour) throws IOException {
        int rgb = rgb(colour);
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            int o = y * (w * 3 + 1);
            for (int x = 0; x < w; x++) {
                raw[o + 1 + x * 3] = (byte) (rgb >> 16);
                raw[o + 2 + x * 3] = (byte) (rgb >> 8);
                raw[o + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[] {8, 2, 0, 0, 0});
        chunk(data, "IHDR", ihdr.toByteArray());
        chunk(data, "IDAT", idat.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(body.length);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}
