/* Part of the stand-in for the app-management and documents server (see MamServerStub.java). */
package stubserver.mam;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubserver.mam.MamServerStub.Reply;
import stubserver.mam.MamServerStub.Request;
import stubserver.mam.MamStore.User;

import static stubserver.mam.AppCommands.ok;
import static stubserver.mam.AppCommands.result;
import static stubserver.mam.MamStore.arr;
import static stubserver.mam.MamStore.html;
import static stubserver.mam.MamStore.str;

/**
 * The documents: the enterprise tree (type "1", managed by docadmin users), each user's personal
 * tree (type "2"), what is shared with or by the user (type "3") and share links (type "4"). Files
 * are real files in the stand-in's temporary folder (one file a document, named by its id); the
 * trees begin as a copy of the seed's documents/enterprise/ and documents/personal/<loginname>/.
 * Serves the document commands of /client, the resumable /clientupload, downloads and preview
 * pages (zips with index.html) through one-time tickets, and the share-link pages /s/<id>, /p/<id>.
 */
final class DocCommands {

    static final String ROOT = "-1";
    static final String ENTERPRISE = "1";
    static final String PERSONAL = "2";
    static final String SHARED = "3";
    static final String LINK = "4";
    private static final int PREVIEW_LINES = 40;
    private static final String[] TEXT = {"txt", "csv", "log", "md", "xml", "json", "java", "ini", "properties"};
    private static final String[] IMAGE = {"png", "jpg", "jpeg", "gif", "bmp"};

    static final class Node {
        String id;
        String parent = ROOT;
        String name;
        String ext = "";
        boolean folder;
        boolean department;
        String space;
        String owner;
        String creator;
        long created;
        File file;
        String md5 = "";
        final Set<String> sharedWith = new LinkedHashSet<>();

        String fullName() {
            return ext.isEmpty() ? name : name + "." + ext;
        }
    }

    static final class Link {
        String id;
        String owner;
        String passwd;
        long expires;
        final List<String> items = new ArrayList<>();
    }

    static final class Upload {
        File part;
        long length;
    }

    private final MamStore store;
    private final File files;
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final Map<String, Link> links = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private int nextId = 1;

    DocCommands(MamServerStub server) throws IOException {
        this.store = server.store;
        files = new File(store.root, "docs");
        files.mkdirs();
        String admin = "";
        for (User u : store.users.values()) {
            if (u.docadmin && admin.isEmpty()) {
                admin = u.loginname;
            }
        }
        File seedDocs = new File(store.seedDir, "documents");
        seed(new File(seedDocs, "enterprise"), ROOT, ENTERPRISE, "", admin);
        for (User u : store.users.values()) {
            seed(new File(new File(seedDocs, "personal"), u.loginname), ROOT, PERSONAL, u.loginname, u.loginname);
        }
    }

    private void seed(File dir, String parent, String space, String owner, String creator) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File f : children) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            Node n = newNode(parent, space, owner, creator, f.isDirectory(), f.getName());
            if (f.isDirectory()) {
                n.department = new File(f, ".department").exists();
                seed(f, n.id, space, owner, creator);
            } else {
                Files.copy(f.toPath(), n.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                n.md5 = md5(n.file);
            }
        }
    }

    private Node newNode(String parent, String space, String owner, String creator, boolean folder, String fullName) {
        Node n = new Node();
        n.id = (folder ? "f" : "d") + (nextId++);
        n.parent = parent;
        n.folder = folder;
        n.space = space;
        n.owner = owner;
        n.creator = creator;
        n.created = System.currentTimeMillis();
        int dot = fullName.lastIndexOf('.');
        if (!folder && dot > 0) {
            n.name = fullName.substring(0, dot);
            n.ext = fullName.substring(dot + 1);
        } else {
            n.name = fullName;
        }
        if (!folder) {
            n.file = new File(files, n.id);
        }
        nodes.put(n.id, n);
        return n;
    }

    // ---- rights ----

    /** The space ("1"/"2") a user sees: the enterprise tree, or the user's own personal tree. */
    private static boolean inSpace(Node n, User u, String space) {
        return n.space.equals(space) && (ENTERPRISE.equals(space) || u.loginname.equals(n.owner));
    }

    /** Whether x itself is shared with the user, or is the user's own and shared with others. */
    private static boolean inShare(Node x, User u) {
        return x.sharedWith.contains(u.useruuid) || !x.sharedWith.isEmpty() && inSpace(x, u, PERSONAL);
    }

    /** Whether n lies in a share of the user's: shared with the user, or by the user. */
    private boolean sharedWith(Node n, User u) {
        for (Node x = n; x != null; x = nodes.get(x.parent)) {
            if (inShare(x, u)) {
                return true;
            }
        }
        return false;
    }

    private boolean canSee(Node n, User u) {
        return inSpace(n, u, ENTERPRISE) || inSpace(n, u, PERSONAL) || sharedWith(n, u) || inLiveLink(n);
    }

    private static boolean canManage(Node n, User u) {
        return ENTERPRISE.equals(n.space) ? u.docadmin : u.loginname.equals(n.owner);
    }

    private boolean inLiveLink(Node n) {
        for (Link l : links.values()) {
            if (l.expires >= System.currentTimeMillis() && within(n, l.items)) {
                return true;
            }
        }
        return false;
    }

    /** Whether n is one of the items or lies below one of them. */
    private boolean within(Node n, List<String> items) {
        for (Node x = n; x != null; x = nodes.get(x.parent)) {
            if (items.contains(x.id)) {
                return true;
            }
        }
        return false;
    }

    private List<Node> children(String parent) {
        List<Node> list = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (n.parent.equals(parent)) {
                list.add(n);
            }
        }
        return list;
    }

    private String rootName(String space) {
        return ENTERPRISE.equals(space) ? (store.enterpriseName.isEmpty() ? "Enterprise" : store.enterpriseName) + " documents"
                : "My documents";
    }

    private String path(Node folder) {
        StringBuilder sb = new StringBuilder();
        for (Node x = folder; x != null; x = nodes.get(x.parent)) {
            sb.insert(0, "/" + x.name);
        }
        return rootName(folder == null ? ENTERPRISE : folder.space) + sb;
    }

    private boolean isShared(Node n) {
        if (!n.sharedWith.isEmpty()) {
            return true;
        }
        for (Link l : links.values()) {
            if (l.items.contains(n.id)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject folderJson(Node n, User u, String view) {
        JsonObject o = new JsonObject();
        o.addProperty("folderid", n.id);
        o.addProperty("folderparentid", n.parent);
        o.addProperty("foldername", n.name);
        o.addProperty("createtime", MamStore.formatTime(n.created));
        o.addProperty("foldertype", n.department ? "0" : "1");
        boolean topOfShare = SHARED.equals(view) && n.sharedWith.contains(u.useruuid);
        o.addProperty("folderrole", canManage(n, u) && !LINK.equals(view) ? "1" : topOfShare ? "0" : "2");
        o.addProperty("isshare", isShared(n) ? "1" : "0");
        return o;
    }

    private JsonObject documentJson(Node n, User u, String view) {
        Node folder = nodes.get(n.parent);
        JsonObject o = new JsonObject();
        o.addProperty("documentid", n.id);
        o.addProperty("documentname", n.name);
        o.addProperty("documentdesc", "");
        o.addProperty("foldername", folder == null ? rootName(n.space) : folder.name);
        o.addProperty("type", n.ext);
        o.addProperty("folderid", n.parent);
        o.addProperty("documenturl", "");
        o.addProperty("downloadflag", "1");
        o.addProperty("preview", "1");
        o.addProperty("createtime", MamStore.formatTime(n.created));
        o.addProperty("size", String.valueOf(n.file.length()));
        o.addProperty("documentrole", canManage(n, u) && !LINK.equals(view) ? "1" : "2");
        User creator = store.users.get(n.creator);
        o.addProperty("documentcreater", creator == null ? n.creator : creator.username);
        o.addProperty("isshare", isShared(n) ? "1" : "0");
        o.addProperty("fullpathfoldername", folder == null ? rootName(n.space) : path(folder));
        o.add("previewurl", new JsonArray());
        return o;
    }

    // ---- /client commands ----

    /** Answers a document command, or null when cmd is none of them. */
    JsonObject command(String cmd, User u, JsonObject body, String base) throws IOException {
        switch (cmd) {
            case "GETDOCUMENTLIST":
                return list(u, body);
            case "DOCUMENTSEARCH":
                return search(u, body);
            case "GETFOLDERLIST":
                return folderList(u, body);
            case "DOCUMENTSOPERATOR":
                return operate(u, body);
            case "GETDOCDOWNLOADURLORPREVIEWURL":
                return urls(u, body, base);
            case "DOCUMENTSSHARE":
                return share(u, body);
            case "GETSHAREDFILEDETAIL":
                return shareDetail(u, body);
            case "VISIBLEUSERSEARCH":
                return userSearch(u, body);
            case "CREATESHARELINK":
                return createLink(u, body, base);
            case "SAVESHAREFILES":
                return saveShared(u, body);
            default:
                return null;
        }
    }

    private static String type(JsonObject body) {
        String t = str(body, "type");
        return t.isEmpty() ? ENTERPRISE : t;
    }

    /** The live link of "shareid" whose password matches, or null. */
    private Link link(JsonObject body) {
        Link l = links.get(str(body, "shareid"));
        if (l == null || l.expires < System.currentTimeMillis()) {
            return null;
        }
        return l.passwd.isEmpty() || l.passwd.equals(str(body, "passwd")) ? l : null;
    }

    /** The nodes a view shows in folderid, or null when the folder is not the user's to see there. */
    private List<Node> listing(User u, String view, String folderid, Link link) {
        List<Node> list = new ArrayList<>();
        if (ROOT.equals(folderid) || folderid.isEmpty()) {
            for (Node n : nodes.values()) {
                if (LINK.equals(view) ? link.items.contains(n.id)
                        : SHARED.equals(view) ? inShare(n, u)
                        : n.parent.equals(ROOT) && inSpace(n, u, view)) {
                    list.add(n);
                }
            }
            return list;
        }
        Node folder = nodes.get(folderid);
        if (folder == null || !folder.folder) {
            return null;
        }
        boolean allowed = LINK.equals(view) ? within(folder, link.items)
                : SHARED.equals(view) ? sharedWith(folder, u) : inSpace(folder, u, view);
        return allowed ? children(folder.id) : null;
    }

    private JsonObject list(User u, JsonObject body) {
        String view = type(body);
        Link link = null;
        if (LINK.equals(view)) {
            link = link(body);
            if (link == null) {
                return result("2", "the share link is not valid or the password is wrong");
            }
        }
        List<Node> list = listing(u, view, str(body, "folderid"), link);
        if (list == null) {
            return result("-1", "folder not found");
        }
        String order = str(body, "order");
        Comparator<Node> by = "0".equals(order) ? Comparator.comparingLong(n -> n.folder ? 0 : n.file.length())
                : "1".equals(order) ? Comparator.comparingLong((Node n) -> n.created).reversed()
                : Comparator.comparing((Node n) -> n.fullName().toLowerCase(Locale.ROOT));
        list.sort(by);
        JsonArray folders = new JsonArray();
        JsonArray documents = new JsonArray();
        for (Node n : list) {
            if (n.folder) {
                folders.add(folderJson(n, u, view));
            } else {
                documents.add(documentJson(n, u, view));
            }
        }
        JsonObject reply = ok();
        reply.add("folderlist", folders);
        reply.add("documentlist", documents);
        return reply;
    }

    private JsonObject search(User u, JsonObject body) {
        String view = type(body);
        String keyword = str(body, "keyword").toLowerCase(Locale.ROOT);
        String folderid = str(body, "folderid");
        Node top = nodes.get(folderid);
        JsonArray documents = new JsonArray();
        for (Node n : nodes.values()) {
            if (n.folder || !n.fullName().toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            boolean inView = SHARED.equals(view) ? sharedWith(n, u) : inSpace(n, u, view);
            if (inView && (top == null || within(n, java.util.Collections.singletonList(top.id)))) {
                documents.add(documentJson(n, u, view));
            }
        }
        JsonObject reply = ok();
        reply.add("documentlist", documents);
        return reply;
    }

    /** Every folder of the space the user may put things in, less the folders being moved. */
    private JsonObject folderList(User u, JsonObject body) {
        String view = type(body);
        if (!ENTERPRISE.equals(view)) {
            view = PERSONAL;
        }
        List<String> moving = ids(body, "folderids");
        JsonArray folders = new JsonArray();
        for (Node n : nodes.values()) {
            if (n.folder && inSpace(n, u, view) && !within(n, moving)) {
                folders.add(folderJson(n, u, view));
            }
        }
        JsonObject reply = ok();
        reply.addProperty("folderrootid", ROOT);
        reply.addProperty("folderrootname", rootName(view));
        reply.add("folderlist", folders);
        return reply;
    }

    private static List<String> ids(JsonObject body, String key) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : arr(body, key)) {
            list.add(e.getAsString());
        }
        return list;
    }

    private List<Node> items(JsonObject body) {
        List<Node> list = new ArrayList<>();
        for (String id : ids(body, "folderids")) {
            list.add(nodes.get(id));
        }
        for (String id : ids(body, "documentids")) {
            list.add(nodes.get(id));
        }
        return list;
    }

    /** The folder id a destination names in the space, ROOT for none; null when it is not there. */
    private String destination(User u, String destId, String space) {
        if (destId.isEmpty() || ROOT.equals(destId)) {
            return ROOT;
        }
        Node dest = nodes.get(destId);
        return dest != null && dest.folder && inSpace(dest, u, space) ? dest.id : null;
    }

    private JsonObject operate(User u, JsonObject body) throws IOException {
        String op = str(body, "operatortype");
        String space = PERSONAL.equals(type(body)) ? PERSONAL : ENTERPRISE;
        List<Node> items = items(body);
        for (Node n : items) {
            boolean allowed = n != null && ("2".equals(op) ? canSee(n, u) : inSpace(n, u, n.space) && canManage(n, u));
            if (!allowed) {
                return result("-1", "no permission");
            }
        }
        String newName = str(body, "newname").trim();
        switch (op) {
            case "0":
                for (Node n : items) {
                    delete(n);
                }
                return ok();
            case "1":
            case "2": {
                if (items.isEmpty()) {
                    return result("-1", "nothing selected");
                }
                String dest = destination(u, str(body, "destfolderid"), space);
                if (dest == null || (ENTERPRISE.equals(space) && !u.docadmin)) {
                    return result("-1", "no permission on the destination folder");
                }
                for (Node n : items) {
                    if (n.folder && within(nodes.getOrDefault(dest, n), java.util.Collections.singletonList(n.id))
                            && !ROOT.equals(dest)) {
                        return result("-1", "a folder cannot go into itself");
                    }
                }
                for (Node n : items) {
                    if ("1".equals(op)) {
                        n.parent = dest;
                        reown(n, space, ENTERPRISE.equals(space) ? "" : u.loginname);
                    } else {
                        copy(n, dest, space, ENTERPRISE.equals(space) ? "" : u.loginname, u.loginname);
                    }
                }
                return ok();
            }
            case "3": {
                String parent = destination(u, str(body, "destfolderid"), space);
                if (parent == null || (ENTERPRISE.equals(space) && !u.docadmin)) {
                    return result("-1", "no permission");
                }
                if (newName.isEmpty() || newName.contains("/")) {
                    return result("-1", "the folder name is not valid");
                }
                for (Node c : children(parent)) {
                    if (c.folder && c.name.equals(newName) && inSpace(c, u, space)) {
                        return result("-1", "a folder of that name exists");
                    }
                }
                newNode(parent, space, ENTERPRISE.equals(space) ? "" : u.loginname, u.loginname, true, newName);
                return ok();
            }
            case "4": {
                if (items.size() != 1 || newName.isEmpty() || newName.contains("/")) {
                    return result("-1", "give one item and a valid name");
                }
                items.get(0).name = newName;
                return ok();
            }
            default:
                return result("-1", "unknown operation " + op);
        }
    }

    private void reown(Node n, String space, String owner) {
        n.space = space;
        n.owner = owner;
        for (Node c : children(n.id)) {
            reown(c, space, owner);
        }
    }

    private void delete(Node n) {
        for (Node c : children(n.id)) {
            delete(c);
        }
        nodes.remove(n.id);
        if (n.file != null) {
            n.file.delete();
        }
    }

    private Node copy(Node n, String parent, String space, String owner, String creator) throws IOException {
        Node c = newNode(parent, space, owner, creator, n.folder, n.fullName());
        c.department = n.department;
        if (n.folder) {
            for (Node child : children(n.id)) {
                copy(child, c.id, space, owner, creator);
            }
        } else {
            Files.copy(n.file.toPath(), c.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            c.md5 = n.md5;
        }
        return c;
    }

    /** A download URL or the preview pages of a document, through a ticket handed out now. */
    private JsonObject urls(User u, JsonObject body, String base) throws IOException {
        Node n = nodes.get(str(body, "documentid"));
        if (n == null || n.folder || !canSee(n, u)) {
            return result("-1", "document not found");
        }
        String ticket = store.randomHex(16);
        tickets.put(ticket, n.id);
        JsonObject reply = ok();
        if ("2".equals(str(body, "operatortype"))) {
            JsonArray pages = new JsonArray();
            for (int i = 1; i <= pageCount(n); i++) {
                pages.add(base + "/filepreview/" + ticket + "/" + i + ".zip");
            }
            reply.add("previewurl", pages);
        } else {
            reply.addProperty("documenturl", base + "/clientdownload?ticket=" + ticket);
        }
        return reply;
    }

    private JsonObject share(User u, JsonObject body) {
        List<User> to = new ArrayList<>();
        for (String uuid : ids(body, "useruuids")) {
            User t = store.userByUuid(uuid);
            if (t == null) {
                return result("-1", "unknown user " + uuid);
            }
            to.add(t);
        }
        List<Node> items = items(body);
        for (Node n : items) {
            if (n == null || !inSpace(n, u, PERSONAL)) {
                return result("-1", "only your own documents can be shared");
            }
        }
        for (Node n : items) {
            if ("0".equals(str(body, "type"))) {
                n.sharedWith.clear();
            }
            for (User t : to) {
                if (t != u) {
                    n.sharedWith.add(t.useruuid);
                }
            }
        }
        return ok();
    }

    private JsonObject shareDetail(User u, JsonObject body) {
        Node n = nodes.get(str(body, "fileid"));
        if (n == null || !canSee(n, u)) {
            return result("-1", "not found");
        }
        JsonArray list = new JsonArray();
        for (String uuid : n.sharedWith) {
            list.add(userJson(store.userByUuid(uuid)));
        }
        JsonObject reply = ok();
        reply.add("sharedetails", list);
        return reply;
    }

    private static JsonObject userJson(User t) {
        JsonObject o = new JsonObject();
        o.addProperty("useruuid", t.useruuid);
        o.addProperty("username", t.username);
        o.addProperty("loginid", t.loginname);
        return o;
    }

    private JsonObject userSearch(User u, JsonObject body) {
        String k = str(body, "username").toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (User t : store.users.values()) {
            if (t != u && (t.loginname.toLowerCase(Locale.ROOT).contains(k) || t.username.toLowerCase(Locale.ROOT).contains(k))) {
                list.add(userJson(t));
            }
        }
        JsonObject reply = ok();
        reply.add("users", list);
        return reply;
    }

    private JsonObject createLink(User u, JsonObject body, String base) {
        List<Node> items = items(body);
        if (items.isEmpty()) {
            return result("-1", "nothing selected");
        }
        boolean personal = true;
        for (Node n : items) {
            if (n == null || !(inSpace(n, u, PERSONAL) || inSpace(n, u, ENTERPRISE))) {
                return result("-1", "no permission");
            }
            personal &= PERSONAL.equals(n.space);
        }
        long expires;
        try {
            expires = new SimpleDateFormat("yyyy-MM-dd").parse(str(body, "expiretime")).getTime() + 24L * 3600 * 1000 - 1;
        } catch (ParseException e) {
            return result("-1", "expiretime must be yyyy-MM-dd");
        }
        Link l = new Link();
        l.id = store.randomHex(8);
        l.owner = u.loginname;
        l.passwd = str(body, "passwd");
        l.expires = expires;
        for (Node n : items) {
            l.items.add(n.id);
        }
        links.put(l.id, l);
        JsonObject reply = ok();
        reply.addProperty("sharelink", base + (personal ? "/p/" : "/s/") + l.id);
        return reply;
    }

    private JsonObject saveShared(User u, JsonObject body) throws IOException {
        Link l = link(body);
        if (l == null) {
            return result("2", "the share link is not valid or the password is wrong");
        }
        String dest = destination(u, str(body, "destfolderid"), PERSONAL);
        if (dest == null) {
            return result("-1", "destination folder not found");
        }
        List<Node> items = items(body);
        for (Node n : items) {
            if (n == null || !within(n, l.items)) {
                return result("-1", "not in the share");
            }
        }
        for (Node n : items) {
            copy(n, dest, PERSONAL, u.loginname, u.loginname);
        }
        return ok();
    }

    // ---- upload, download, preview, link pages ----

    /**
     * POST /clientupload: headers fileid (MD5), length, index, fileName (Base64), type
     * (checkindex | document), param (Base64 JSON with the account and the folder). checkindex
     * answers "1" with the bytes already held; document appends from index and answers "0" with
     * an empty index when the file is whole, "1" with the index when bytes are still missing,
     * "2" the same file is there, "-2" MD5 differs (start again), "-3" no permission.
     */
    Reply upload(Request r) throws Exception {
        JsonObject param;
        String name;
        try {
            param = AppCommands.parse(Base64.getMimeDecoder().decode(r.header("param")));
            name = new String(Base64.getMimeDecoder().decode(r.header("fileName")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return Reply.json(result("-1", "bad upload headers"));
        }
        JsonObject p = param.has("param") && param.get("param").isJsonObject() ? param.getAsJsonObject("param") : new JsonObject();
        String fileid = r.header("fileid").toLowerCase(Locale.ROOT);
        long length = MamStore.parseLong(r.header("length"));
        Upload up;
        String key;
        String folder;
        String space;
        User u;
        synchronized (store) {
            u = store.authenticate(str(p, "loginid"), str(p, "password"), str(p, "token"));
            space = ENTERPRISE.equals(str(p, "foldertype")) ? ENTERPRISE : PERSONAL;
            folder = u == null ? null : destination(u, SHARED.equals(str(p, "foldertype")) ? ROOT : str(p, "folderid"), space);
            if (u == null || folder == null || (ENTERPRISE.equals(space) && !u.docadmin)) {
                return Reply.json(result("-3", "no permission to upload here"));
            }
            if (name.isEmpty() || name.contains("/") || fileid.isEmpty()) {
                return Reply.json(result("-1", "bad upload headers"));
            }
            Node same = sibling(u, folder, space, name);
            if (same != null && same.md5.equals(fileid)) {
                return Reply.json(result("2", name + " is already there"));
            }
            key = u.loginname + "|" + space + "|" + folder + "|" + fileid + "|" + name;
            up = uploads.get(key);
            if (up == null) {
                up = new Upload();
                up.part = new File(files, "part-" + store.randomHex(8));
                up.length = length;
                uploads.put(key, up);
            }
        }
        if ("checkindex".equals(r.header("type"))) {
            JsonObject reply = result("1", "");
            reply.addProperty("index", String.valueOf(up.part.length()));
            return Reply.json(reply);
        }
        synchronized (up) {
            long index = MamStore.parseLong(r.header("index"));
            if (index > up.part.length()) {
                JsonObject reply = result("1", "upload from " + up.part.length());
                reply.addProperty("index", String.valueOf(up.part.length()));
                return Reply.json(reply);
            }
            try (RandomAccessFile raf = new RandomAccessFile(up.part, "rw")) {
                raf.setLength(index);
                raf.seek(index);
                InputStream in = r.stream();
                byte[] buf = new byte[8192];
                int n;
                try {
                    while ((n = in.read(buf)) > 0) {
                        raf.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    return Reply.json(result("1", "upload broken off"));
                }
            }
            long held = up.part.length();
            if (held < length) {
                JsonObject reply = result("1", "upload from " + held);
                reply.addProperty("index", String.valueOf(held));
                return Reply.json(reply);
            }
            synchronized (store) {
                uploads.remove(key);
                String md5 = md5(up.part);
                if (held > length || !md5.equals(fileid)) {
                    up.part.delete();
                    return Reply.json(result("-2", "the file differs from its MD5, upload it again"));
                }
                Node old = sibling(u, folder, space, name);
                if (old != null) {
                    delete(old);
                }
                Node n = newNode(folder, space, ENTERPRISE.equals(space) ? "" : u.loginname, u.loginname, false, name);
                Files.move(up.part.toPath(), n.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                n.md5 = md5;
                JsonObject reply = ok();
                reply.addProperty("index", "");
                reply.addProperty("documentid", n.id);
                return Reply.json(reply);
            }
        }
    }

    private Node sibling(User u, String folder, String space, String fullName) {
        for (Node c : children(folder)) {
            if (!c.folder && c.fullName().equals(fullName) && inSpace(c, u, space)) {
                return c;
            }
        }
        return null;
    }

    /** GET /clientdownload?ticket=<t> (a document) or ?<path> (packages and pictures). */
    Reply download(Request r) {
        if (r.query != null && r.query.startsWith("ticket=")) {
            synchronized (store) {
                Node n = nodes.get(tickets.get(r.param("ticket")));
                return Reply.file(n == null ? null : n.file);
            }
        }
        return Reply.file(store.servedFile(r.query));
    }

    /** GET /filepreview/<ticket>/<page>.zip: a zip with index.html (and the picture for images). */
    Reply preview(String path) throws IOException {
        int slash = path.indexOf('/');
        if (slash < 0 || !path.endsWith(".zip")) {
            return Reply.notFound();
        }
        Node n;
        synchronized (store) {
            n = nodes.get(tickets.get(path.substring(0, slash)));
        }
        int page = (int) MamStore.parseLong(path.substring(slash + 1, path.length() - 4));
        if (n == null || page < 1 || page > pageCount(n)) {
            return Reply.notFound();
        }
        String title = html(n.fullName());
        String ext = n.ext.toLowerCase(Locale.ROOT);
        StringBuilder indexHtml = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h3>").append(title).append("</h3>");
        if (is(ext, IMAGE)) {
            indexHtml.append("<img src=\"page.").append(ext).append("\" style=\"max-width:100%\"/></body></html>");
            return Reply.bytes("application/zip", MamStore.zip(new String[] {"index.html", "page." + ext},
                    new byte[][] {indexHtml.toString().getBytes(StandardCharsets.UTF_8), Files.readAllBytes(n.file.toPath())}));
        }
        if (is(ext, TEXT)) {
            List<String> lines = Files.readAllLines(n.file.toPath(), StandardCharsets.UTF_8);
            int from = (page - 1) * PREVIEW_LINES;
            indexHtml.append("<pre>");
            for (String line : lines.subList(from, Math.min(lines.size(), from + PREVIEW_LINES))) {
                indexHtml.append(html(line)).append('\n');
            }
            indexHtml.append("</pre><p>").append(page).append(" / ").append(pageCount(n)).append("</p>");
        } else {
            indexHtml.append("<p>").append(n.file.length()).append(" bytes. This type of file is shown after download.</p>");
        }
        indexHtml.append("</body></html>");
        return Reply.bytes("application/zip", MamStore.zip(new String[] {"index.html"},
                new byte[][] {indexHtml.toString().getBytes(StandardCharsets.UTF_8)}));
    }

    private int pageCount(Node n) throws IOException {
        if (!is(n.ext.toLowerCase(Locale.ROOT), TEXT)) {
            return 1;
        }
        int lines = Files.readAllLines(n.file.toPath(), StandardCharsets.UTF_8).size();
        return Math.max(1, (lines + PREVIEW_LINES - 1) / PREVIEW_LINES);
    }

    private static boolean is(String ext, String[] kinds) {
        for (String k : kinds) {
            if (k.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** GET /s/<id> or /p/<id>: a page naming the shared items; <link>/image: the sharer's picture. */
    Reply linkPage(Request r) {
        String[] parts = r.path.split("/");
        synchronized (store) {
            Link l = parts.length > 2 ? links.get(parts[2]) : null;
            if (l == null || l.expires < System.currentTimeMillis()) {
                return Reply.notFound();
            }
            if (parts.length > 3 && parts[3].equals("image")) {
                return Reply.file(store.servedFile("faces/" + l.owner + ".png"));
            }
            User owner = store.users.get(l.owner);
            StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Shared files</title></head><body><h3>")
                    .append(html(owner == null ? l.owner : owner.username)).append(" shared:</h3><ul>");
            for (String id : l.items) {
                Node n = nodes.get(id);
                if (n != null) {
                    sb.append("<li>").append(html(n.fullName())).append(n.folder ? "/" : "").append("</li>");
                }
            }
            sb.append("</ul></body></html>");
            return Reply.bytes("text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static String md5(File f) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            try (InputStream in = Files.newInputStream(f.toPath())) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md.update(buf, 0, n);
                }
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
