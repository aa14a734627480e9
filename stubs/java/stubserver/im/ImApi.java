/*
 * Part of the IM server stand-in, see ImServer. This class does the server's work: users, message
 * ids and delivery, offline messages, read marks, groups, online and input status, and the media
 * and document slices, all in memory. The cloud chat's SDK stand-in (com.yuntongxun.ecsdk) uses it
 * too, with its group invitations.
 */
package stubserver.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class ImApi {
    static final int OK = 200;
    static final int SECURITY_ERROR = 5001;
    static final int INVALID_REQUEST = 5003;
    static final int USER_NOT_EXIST = 5005;
    static final int GROUP_NOT_EXISTS = 5007;
    static final int USER_NOT_IN_GROUP = 5008;
    /** HTTP status of a slice whose upload the sender canceled. */
    static final int UPLOAD_CANCELED = 5010;

    /** Frame types of the websocket, as the client's WebsocketImpl reads them. */
    static final int WS_LOGIN = 1, WS_HEARTBEAT = 2, WS_MSG = 3, WS_READED = 4, WS_GROUP_CHANGED = 5,
            WS_ONLINE_STATUS = 6, WS_INPUT_STATUS = 7, WS_KICKOFF = 8;
    /** Frame of a group invitation, which only the cloud chat's SDK stand-in reads. */
    static final int WS_GROUP_NOTICE = 9;

    /** Block status of a member who gets no group messages. */
    static final int BLOCK_DO_NOT_RECEIVE = 2;

    static final class User {
        int id;
        String token;
        String name;
    }

    static final class Group {
        long id;
        String name;
        int creator;
        final List<Integer> members = new ArrayList<Integer>();
        final Map<Integer, Integer> block = new HashMap<Integer, Integer>();
        int lastupdate;
    }

    static final class Message {
        long msgid;
        JsonObject json;
        final Set<Integer> readers = new HashSet<Integer>();
    }

    private static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final ImServer server;
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final TreeMap<Long, Message> messages = new TreeMap<Long, Message>();
    private final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    private final Map<Integer, List<ImServer.WsConn>> online = new HashMap<Integer, List<ImServer.WsConn>>();
    private final Map<String, byte[]> media = new HashMap<String, byte[]>();
    private final Map<String, Map<Integer, byte[]>> docs = new HashMap<String, Map<Integer, byte[]>>();
    private final Set<String> canceledDocs = new HashSet<String>();
    /** Group invitations for users who were away, sent at their next login. */
    private final Map<Integer, List<JsonObject>> keptNotices = new HashMap<Integer, List<JsonObject>>();
    private long lastMsgId;
    private long lastGroupId;

    ImApi(ImServer server) {
        this.server = server;
    }

    /** Reads "id token name" lines; '#' starts a comment. */
    void loadUsers(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] cols = line.split("\\s+", 3);
                User user = new User();
                user.id = Integer.parseInt(cols[0]);
                user.token = cols[1];
                user.name = cols.length > 2 ? cols[2] : cols[0];
                users.put(user.id, user);
            }
        } finally {
            reader.close();
        }
    }

    // ------------------------------------------------------------------ routes

    void addRoutes() {
        server.route("/msg/SendMsg", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) throws ApiError {
                rsp.addProperty("msgid", sendMsg(req, user));
            }
        }));
        server.route("/msg/GetOfflineMsgs", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) {
                getOfflineMsgs(user, req.get("max_msgid").getAsLong(), rsp);
            }
        }));
        server.route("/msg/SetMsgReaded", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) {
                setMsgReaded(user, req.getAsJsonArray("msgids"));
            }
        }));
        server.route("/group/CreateGroup", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) throws ApiError {
                rsp.addProperty("groupId", createGroup(user, req.get("name").getAsString(), ints(req.getAsJsonArray("members"))));
            }
        }));
        server.route("/group/InviteJoinGroup", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) throws ApiError {
                inviteJoinGroup(req.get("groupId").getAsLong(), req.get("name").getAsString(), req.get("admin").getAsInt(),
                        req.get("declared").getAsString(), ints(req.getAsJsonArray("members")));
            }
        }));
        server.route("/group/DeleteGroup", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) throws ApiError {
                deleteGroup(user, req.get("groupId").getAsLong());
            }
        }));
        server.route("/group/SetGroupName", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) throws ApiError {
                setGroupName(user, req.get("groupId").getAsLong(), req.get("name").getAsString());
            }
        }));
        server.route("/group/AddGroupMember", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) throws ApiError {
                addGroupMembers(user, req.get("groupId").getAsLong(), ints(req.getAsJsonArray("members")));
            }
        }));
        server.route("/group/RemoveGroupMember", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) throws ApiError {
                removeGroupMembers(user, req.get("groupId").getAsLong(), ints(req.getAsJsonArray("members")));
            }
        }));
        server.route("/group/SetGroupBlockStatus", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) throws ApiError {
                member(req.get("groupId").getAsLong(), user).block.put(user, req.get("block_status").getAsInt());
            }
        }));
        server.route("/group/GetGroupInfo", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) throws ApiError {
                groupInfo(member(req.get("groupId").getAsLong(), user), rsp);
            }
        }));
        server.route("/group/GroupExists", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) {
                rsp.addProperty("exists", groups.containsKey(req.get("groupId").getAsLong()) ? 1 : 0);
            }
        }));
        server.route("/group/GetGroups", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) {
                JsonArray ids = new JsonArray();
                JsonArray updates = new JsonArray();
                for (Group g : groups.values()) {
                    if (g.members.contains(user)) {
                        ids.add(g.id);
                        updates.add(g.lastupdate);
                    }
                }
                rsp.add("groups", ids);
                rsp.add("lastupdates", updates);
            }
        }));
        server.route("/status/GetOnlineStatus", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) {
                JsonArray status = new JsonArray();
                for (int id : ints(req.getAsJsonArray("ids"))) {
                    status.add(online.containsKey(id) ? 1 : 0);
                }
                rsp.add("status", status);
            }
        }));
        server.route("/status/InputStatus", api(new Call() {
            public void run(JsonObject req, int user, JsonObject rsp) {
                JsonObject frame = frame(WS_INPUT_STATUS);
                frame.addProperty("userId", user);
                frame.addProperty("status", req.get("status").getAsInt());
                push(req.get("receiver").getAsInt(), frame);
            }
        }));
        server.route("/media/store", new ImServer.Route() {
            public ImServer.Reply handle(ImServer.Request r) throws Exception {
                return storeMedia(r);
            }
        });
        server.route("/media/get", new ImServer.Route() {
            public ImServer.Reply handle(ImServer.Request r) {
                return getMedia(r);
            }
        });
        server.route("/doc/uploadSlice", new ImServer.Route() {
            public ImServer.Reply handle(ImServer.Request r) {
                return uploadSlice(r);
            }
        });
        server.route("/doc/cancelUpload", new ImServer.Route() {
            public ImServer.Reply handle(ImServer.Request r) {
                return cancelUpload(r);
            }
        });
        server.route("/doc/downloadSlice", new ImServer.Route() {
            public ImServer.Reply handle(ImServer.Request r) {
                return downloadSlice(r);
            }
        });
    }

    private interface Call {
        void run(JsonObject req, int user, JsonObject rsp) throws ApiError;
    }

    /** A JSON API route: the lenient request body, checked user, and {result,msg,...} reply. */
    private ImServer.Route api(final Call call) {
        return new ImServer.Route() {
            public ImServer.Reply handle(ImServer.Request r) {
                JsonObject rsp = new JsonObject();
                try {
                    JsonObject req = parse(new String(r.body, StandardCharsets.UTF_8));
                    int user = auth(req.get("userId").getAsInt(), req.get("sec").getAsString());
                    synchronized (ImApi.this) {
                        call.run(req, user, rsp);
                    }
                    rsp.addProperty("result", OK);
                    rsp.addProperty("msg", "ok");
                } catch (ApiError e) {
                    rsp = new JsonObject();
                    rsp.addProperty("result", e.code);
                    rsp.addProperty("msg", e.getMessage());
                } catch (RuntimeException e) {
                    rsp = new JsonObject();
                    rsp.addProperty("result", INVALID_REQUEST);
                    rsp.addProperty("msg", "bad request: " + e);
                }
                return ImServer.Reply.json(rsp.toString());
            }
        };
    }

    /** The client writes keys and its token unquoted, so the body is read leniently. */
    static JsonObject parse(String text) {
        JsonReader reader = new JsonReader(new StringReader(text));
        reader.setLenient(true);
        return JsonParser.parseReader(reader).getAsJsonObject();
    }

    private int auth(int userId, String sec) throws ApiError {
        User user = users.get(userId);
        if (user == null || !user.token.equals(sec)) {
            throw new ApiError(SECURITY_ERROR, "bad user or token");
        }
        return userId;
    }

    // ------------------------------------------------------------------ messages

    /** Stores the message under a new id and delivers it; returns the id. */
    long sendMsg(JsonObject req, int user) throws ApiError {
        if (req.get("sender").getAsInt() != user) {
            throw new ApiError(SECURITY_ERROR, "sender is not the caller");
        }
        String mime = req.has("mime") ? req.get("mime").getAsString() : "";
        String content = req.has("content") && !req.get("content").isJsonNull() ? req.get("content").getAsString() : "";
        if (mime.length() == 0 || content.trim().length() == 0) {
            throw new ApiError(INVALID_REQUEST, "empty message");
        }
        long group = req.has("group") ? req.get("group").getAsLong() : 0;
        int receiver = req.has("receiver") ? req.get("receiver").getAsInt() : 0;
        JsonObject msg = new JsonObject();
        if (group != 0) {
            Group g = member(group, user);
            msg.addProperty("group", group);
            msg.addProperty("groupName", g.name);
            msg.addProperty("receiver", "");
        } else {
            if (!users.containsKey(receiver)) {
                throw new ApiError(USER_NOT_EXIST, "no such receiver");
            }
            msg.addProperty("receiver", receiver);
            msg.addProperty("receiverName", users.get(receiver).name);
        }
        long msgid = Math.max(System.currentTimeMillis() * 1000, lastMsgId + 1);
        lastMsgId = msgid;
        msg.addProperty("msgid", msgid);
        msg.addProperty("sender", user);
        msg.addProperty("senderName", req.has("senderName") ? req.get("senderName").getAsString() : users.get(user).name);
        msg.addProperty("time", req.has("time") ? req.get("time").getAsLong() : System.currentTimeMillis() / 1000);
        msg.addProperty("mime", mime);
        msg.addProperty("content", content);
        if (req.has("userdata") && !req.get("userdata").isJsonNull()) {
            msg.addProperty("userdata", req.get("userdata").getAsString());
        }
        Message m = new Message();
        m.msgid = msgid;
        m.json = msg;
        m.readers.add(user);
        messages.put(msgid, m);

        JsonObject frame = msg.deepCopy();
        frame.addProperty("type", WS_MSG);
        for (int to : recipients(msg)) {
            if (to != user) {
                push(to, frame);
            }
        }
        JsonObject echo = frame.deepCopy();
        if (req.has("localseq")) {
            echo.addProperty("localseq", req.get("localseq").getAsLong());
        }
        push(user, echo);
        return msgid;
    }

    /** Who may see a message: both sides of a chat, or the group's members that receive. */
    private List<Integer> recipients(JsonObject msg) {
        List<Integer> to = new ArrayList<Integer>();
        long group = msg.has("group") ? msg.get("group").getAsLong() : 0;
        int sender = msg.get("sender").getAsInt();
        if (group != 0) {
            Group g = groups.get(group);
            if (g != null) {
                for (int member : g.members) {
                    Integer block = g.block.get(member);
                    if (member == sender || block == null || block != BLOCK_DO_NOT_RECEIVE) {
                        to.add(member);
                    }
                }
            }
        } else {
            to.add(sender);
            to.add(msg.get("receiver").getAsInt());
        }
        return to;
    }

    private void getOfflineMsgs(int user, long maxMsgid, JsonObject rsp) {
        JsonArray list = new JsonArray();
        JsonArray readed = new JsonArray();
        for (Message m : messages.tailMap(maxMsgid, false).values()) {
            if (recipients(m.json).contains(user)) {
                list.add(m.json);
                readed.add(m.readers.contains(user));
            }
        }
        rsp.add("offline_msgs", list);
        rsp.add("readed", readed);
    }

    /** Marks the messages read by the user and tells each sender which of theirs were read. */
    private void setMsgReaded(int user, JsonArray ids) {
        Map<Integer, JsonArray> receipts = new HashMap<Integer, JsonArray>();
        for (JsonElement e : ids) {
            Message m = messages.get(e.getAsLong());
            if (m != null && recipients(m.json).contains(user) && m.readers.add(user)) {
                int sender = m.json.get("sender").getAsInt();
                if (!receipts.containsKey(sender)) {
                    receipts.put(sender, new JsonArray());
                }
                receipts.get(sender).add(m.msgid);
            }
        }
        for (Map.Entry<Integer, JsonArray> r : receipts.entrySet()) {
            JsonObject frame = frame(WS_READED);
            frame.add("msgids", r.getValue());
            push(r.getKey(), frame);
        }
    }

    // ------------------------------------------------------------------ groups

    private Group member(long groupId, int user) throws ApiError {
        Group g = groups.get(groupId);
        if (g == null) {
            throw new ApiError(GROUP_NOT_EXISTS, "no such group");
        }
        if (!g.members.contains(user)) {
            throw new ApiError(USER_NOT_IN_GROUP, "not a member");
        }
        return g;
    }

    private void changed(Group g, List<Integer> alsoTell) {
        g.lastupdate = Math.max((int) (System.currentTimeMillis() / 1000), g.lastupdate + 1);
        Set<Integer> tell = new HashSet<Integer>(g.members);
        tell.addAll(alsoTell);
        JsonObject frame = frame(WS_GROUP_CHANGED);
        frame.addProperty("groupId", g.id);
        for (int id : tell) {
            push(id, frame);
        }
    }

    long createGroup(int user, String name, List<Integer> members) throws ApiError {
        Group g = new Group();
        g.id = ++lastGroupId;
        g.name = name;
        g.creator = user;
        g.members.add(user);
        addMembers(g, members);
        groups.put(g.id, g);
        changed(g, new ArrayList<Integer>());
        return g.id;
    }

    private void addMembers(Group g, List<Integer> members) throws ApiError {
        for (int id : members) {
            if (!users.containsKey(id)) {
                throw new ApiError(USER_NOT_EXIST, "no such user " + id);
            }
        }
        for (int id : members) {
            if (!g.members.contains(id)) {
                g.members.add(id);
            }
        }
    }

    /**
     * A cloud-chat group invitation, which the caller makes for the admin: the group takes the
     * given id (made by the admin when new), the invited become members and are told, one who is
     * away at the next login; one who refuses leaves it through RemoveGroupMember.
     */
    private void inviteJoinGroup(long groupId, String name, int admin, String declared, List<Integer> members) throws ApiError {
        Group g = groups.get(groupId);
        if (g == null) {
            g = new Group();
            g.id = groupId;
            g.name = name;
            g.creator = admin;
            g.members.add(admin);
            groups.put(groupId, g);
            lastGroupId = Math.max(lastGroupId, groupId);
        }
        addMembers(g, members);
        JsonObject frame = frame(WS_GROUP_NOTICE);
        frame.addProperty("groupId", groupId);
        frame.addProperty("groupName", g.name);
        frame.addProperty("admin", admin);
        frame.addProperty("declared", declared);
        for (int id : members) {
            frame.addProperty("member", id);
            if (online.containsKey(id)) {
                push(id, frame);
            } else {
                if (!keptNotices.containsKey(id)) {
                    keptNotices.put(id, new ArrayList<JsonObject>());
                }
                keptNotices.get(id).add(frame.deepCopy());
            }
        }
    }

    private void deleteGroup(int user, long groupId) throws ApiError {
        Group g = member(groupId, user);
        if (g.creator != user) {
            throw new ApiError(SECURITY_ERROR, "only the creator deletes a group");
        }
        groups.remove(groupId);
        changed(g, new ArrayList<Integer>());
    }

    private void setGroupName(int user, long groupId, String name) throws ApiError {
        Group g = member(groupId, user);
        g.name = name;
        changed(g, new ArrayList<Integer>());
    }

    private void addGroupMembers(int user, long groupId, List<Integer> members) throws ApiError {
        Group g = member(groupId, user);
        addMembers(g, members);
        changed(g, new ArrayList<Integer>());
    }

    /** The creator removes anyone; a member removes only himself (leaves). */
    private void removeGroupMembers(int user, long groupId, List<Integer> members) throws ApiError {
        Group g = member(groupId, user);
        for (int id : members) {
            if (g.creator != user && id != user) {
                throw new ApiError(SECURITY_ERROR, "only the creator removes others");
            }
        }
        g.members.removeAll(members);
        for (int id : members) {
            g.block.remove(id);
        }
        changed(g, members);
    }

    private void groupInfo(Group g, JsonObject rsp) {
        rsp.addProperty("name", g.name);
        JsonArray members = new JsonArray();
        JsonArray block = new JsonArray();
        for (int id : g.members) {
            members.add(id);
            Integer status = g.block.get(id);
            block.add(status == null ? 0 : status);
        }
        rsp.add("members", members);
        rsp.add("block_status", block);
        rsp.addProperty("creator", g.creator);
        rsp.addProperty("lastupdate", g.lastupdate);
    }

    // ------------------------------------------------------------------ slices

    private boolean authQuery(ImServer.Request r) {
        try {
            auth(Integer.parseInt(r.query.get("user")), r.query.get("sec"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static ImServer.Reply status(int status) {
        return new ImServer.Reply(status, "application/json", ("{\"result\":" + status + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** A media slice is kept under the MD5 of its bytes, which the client names as its id. */
    private ImServer.Reply storeMedia(ImServer.Request r) throws Exception {
        if (!authQuery(r)) {
            return status(403);
        }
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(r.body)));
        if (!md5.equalsIgnoreCase(r.query.get("id"))) {
            return status(400);
        }
        synchronized (this) {
            media.put(md5, r.body);
        }
        return status(OK);
    }

    private synchronized ImServer.Reply getMedia(ImServer.Request r) {
        byte[] data = authQuery(r) ? media.get(String.valueOf(r.query.get("id")).toLowerCase()) : null;
        return data == null ? status(404) : new ImServer.Reply(OK, "application/octet-stream", data);
    }

    private synchronized ImServer.Reply uploadSlice(ImServer.Request r) {
        if (!authQuery(r)) {
            return status(403);
        }
        String fileid = r.query.get("fileid");
        canceledDocs.remove(fileid);
        if (!docs.containsKey(fileid)) {
            docs.put(fileid, new HashMap<Integer, byte[]>());
        }
        docs.get(fileid).put(Integer.parseInt(r.query.get("sliceindex")), r.body);
        return status(OK);
    }

    private synchronized ImServer.Reply cancelUpload(ImServer.Request r) {
        if (!authQuery(r)) {
            return status(403);
        }
        docs.remove(r.query.get("fileid"));
        canceledDocs.add(r.query.get("fileid"));
        return status(OK);
    }

    private synchronized ImServer.Reply downloadSlice(ImServer.Request r) {
        if (!authQuery(r)) {
            return status(403);
        }
        String fileid = r.query.get("fileid");
        if (canceledDocs.contains(fileid)) {
            return status(UPLOAD_CANCELED);
        }
        Map<Integer, byte[]> slices = docs.get(fileid);
        byte[] data = slices == null ? null : slices.get(Integer.parseInt(r.query.get("sliceindex")));
        return data == null ? status(404) : new ImServer.Reply(OK, "application/octet-stream", data);
    }

    // ------------------------------------------------------------------ websocket

    static JsonObject frame(int type) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        return frame;
    }

    private synchronized void push(int user, JsonObject frame) {
        List<ImServer.WsConn> conns = online.get(user);
        if (conns != null) {
            String text = frame.toString();
            for (ImServer.WsConn conn : conns) {
                conn.sendText(text);
            }
        }
    }

    /** Logs the connection in; a second connection of the same user and device kicks the first off. */
    synchronized void onOpen(ImServer.WsConn conn, String user, String sec, String dev) {
        JsonObject login = frame(WS_LOGIN);
        try {
            conn.user = auth(Integer.parseInt(user), sec);
        } catch (Exception e) {
            login.addProperty("result", SECURITY_ERROR);
            login.addProperty("msg", "bad user or token");
            conn.sendText(login.toString());
            conn.close();
            return;
        }
        conn.dev = dev;
        List<ImServer.WsConn> conns = online.get(conn.user);
        if (conns == null) {
            conns = new ArrayList<ImServer.WsConn>();
            online.put(conn.user, conns);
        }
        for (ImServer.WsConn old : new ArrayList<ImServer.WsConn>(conns)) {
            if (String.valueOf(dev).equals(old.dev)) {
                old.sendText(frame(WS_KICKOFF).toString());
                old.close();
                conns.remove(old);
            }
        }
        conns.add(conn);
        login.addProperty("result", OK);
        login.addProperty("msg", "ok");
        conn.sendText(login.toString());
        List<JsonObject> kept = keptNotices.remove(conn.user);
        if (kept != null) {
            for (JsonObject notice : kept) {
                conn.sendText(notice.toString());
            }
        }
        tellOnlineChange(conn.user);
    }

    void onFrame(ImServer.WsConn conn, String text) {
        JsonObject obj;
        try {
            obj = parse(text);
        } catch (RuntimeException e) {
            return;
        }
        if (obj.has("type") && obj.get("type").getAsInt() == WS_HEARTBEAT) {
            conn.sendText(frame(WS_HEARTBEAT).toString());
        }
    }

    synchronized void onClose(ImServer.WsConn conn) {
        List<ImServer.WsConn> conns = online.get(conn.user);
        if (conns != null && conns.remove(conn)) {
            if (conns.isEmpty()) {
                online.remove(conn.user);
            }
            tellOnlineChange(conn.user);
        }
    }

    private void tellOnlineChange(int user) {
        for (int other : new ArrayList<Integer>(online.keySet())) {
            if (other != user) {
                push(other, frame(WS_ONLINE_STATUS));
            }
        }
    }

    synchronized void closeAll() {
        for (List<ImServer.WsConn> conns : online.values()) {
            for (ImServer.WsConn conn : conns) {
                conn.close();
            }
        }
        online.clear();
    }

    private static List<Integer> ints(JsonArray array) {
        List<Integer> list = new ArrayList<Integer>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsInt());
            }
        }
        return list;
    }
}
