/* Part of the stand-in for the app-management and documents server (see MamServerStub.java). */
package stubserver.mam;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.mam.MamServerStub.Reply;
import stubserver.mam.MamServerStub.Request;
import stubserver.mam.MamStore.App;
import stubserver.mam.MamStore.Category;
import stubserver.mam.MamStore.Comment;
import stubserver.mam.MamStore.Event;
import stubserver.mam.MamStore.Session;
import stubserver.mam.MamStore.User;
import stubserver.mam.MamStore.Version;

import static stubserver.mam.MamStore.arr;
import static stubserver.mam.MamStore.compareVersions;
import static stubserver.mam.MamStore.str;

/**
 * The /client commands (header "cmd", JSON body, cookie "sessionid"): login and sessions, the app
 * catalogue, reminders, messages, feedback, DATAAUTH and the SSO token (GETTOKEN); the document
 * commands are handed to {@link DocCommands}. Also the app flavour's token gateway:
 * GET /api/getAccessToken?accessinfo=... and POST /api/app/<command>?access_token=....
 * Replies carry "resultcode" ("0" = done) and "resultmessage".
 */
final class AppCommands {

    /** The code of a request without a valid session: the client's own number for "session lost". */
    static final String NO_SESSION = "-100";

    /**
     * The modulus of the RSA public key the client encrypts accessinfo with (utils/Constants). The
     * stand-in has no private key, so it cannot read accessinfo: it checks what it can, that the
     * value is ciphertext under this key (blocks of 64 bytes, each below the modulus; the client
     * encrypts a longer text block by block).
     */
    private static final BigInteger ACCESS_MODULUS = new BigInteger(
            "9991729081738904982560690477271615809816832471436521216269879207567195903996247254784609076212866825592590606717278463617650089066220965962129808955605471");
    private static final long ACCESS_TOKEN_SECONDS = 1800;

    /** Commands of the device-management side: answered plainly, nothing is commanded. */
    private static final String[] PLAIN = {"LOCATIONREPORT", "GETDEVICEINFO", "CLIENTUPDATEREPORT", "APPUPDATEREPORT",
        "APPUNINSTALLREPORT", "EXITAPP", "EXITCLIENT", "SETPUSHTIME", "GETPUSHPARAMS", "EXITPUSHPROCESS", "CHECKFIRST"};

    private final MamServerStub server;
    private final MamStore store;
    private final Map<String, Long> accessTokens = new HashMap<>();

    AppCommands(MamServerStub server) {
        this.server = server;
        this.store = server.store;
    }

    Reply client(Request r) throws Exception {
        String cmd = r.header("cmd").toUpperCase(Locale.ROOT);
        JsonObject body = parse(r.body());
        synchronized (store) {
            if (cmd.equals("LOGIN")) {
                return Reply.json(login(r, body));
            } else if (cmd.equals("GETTOKEN")) {
                return Reply.json(ssoToken(body));
            } else if (cmd.equals("GETAPPDOWNLOADURLFORPUSH")) {
                for (User u : store.users.values()) {
                    if (u.devices.contains(str(body, "esn")) && visibleApp(u, body) != null) {
                        return Reply.json(downloadUrl(u, body, r.base, false));
                    }
                }
                return Reply.json(result("-1", "no app of this device"));
            }
            Session session = store.sessions.get(r.cookie("sessionid"));
            if (session == null && cmd.equals("CHECKAPPINFO")) {
                // The app-management SDK agent asks with no session: the catalogue as everyone sees it.
                return Reply.json(checkApp(new User(), body));
            }
            if (session == null) {
                return Reply.json(result(NO_SESSION, "session invalid"));
            }
            JsonObject reply = command(cmd, session, body, r);
            if (reply == null) {
                reply = server.docs.command(cmd, session.user, body, r.base);
            }
            return Reply.json(reply != null ? reply : result("-1", "unknown command " + cmd));
        }
    }

    private JsonObject command(String cmd, Session session, JsonObject body, Request r) throws Exception {
        User user = session.user;
        switch (cmd) {
            case "LOGOUT":
                store.sessions.remove(session.id);
                return ok();
            case "UNBINDING":
                user.devices.remove(session.esn);
                store.sessions.remove(session.id);
                return ok();
            case "GETAPPUPDATELIST":
                return updateList(user, body);
            case "GETAPPLIST":
                return appList(user, body, null, null);
            case "GETAPPLISTBYCATEGORY":
                return appList(user, body, str(body, "appcategory"), null);
            case "GETAPPLISTFORKEYWORD":
                return appList(user, body, null, str(body, "keyword"));
            case "GETAPPCATEGORYLIST":
                return categoryList(user);
            case "GETAPPDETAILS":
                return details(user, body, r.base);
            case "CHECKAPPINFO":
                return checkApp(user, body);
            case "GETAPPEVALUATION":
                return evaluations(user, body);
            case "APPEVALUATION":
                return evaluate(user, body);
            case "GETAPPDOWNLOADURL":
                return downloadUrl(user, body, r.base, true);
            case "GETEVENTLIST":
                return eventList(user, body);
            case "CHECKEVENTS":
                return checkEvents(user);
            case "CHECKEVENTINFO":
                return checkEvent(user, body);
            case "DATAAUTH":
                return dataAuth(body);
            case "GETMESSAGELIST":
                JsonObject messages = ok();
                messages.add("messages", store.messages.deepCopy());
                return messages;
            case "MODIFYFAVICON":
                return modifyFavicon(user, r.body());
            case "MODIFYPASSWD":
                return modifyPassword(user, body);
            case "PROPOSALREPORT":
                return proposalReport(user, body);
            case "GETPROPOSALLIST":
            case "GETPROPOSAL":
                return proposals(user, body);
            case "DELPROPOSAL":
                return deleteProposal(user, body);
            default:
                for (String plain : PLAIN) {
                    if (plain.equals(cmd)) {
                        return ok();
                    }
                }
                return null;
        }
    }

    // ---- login, tokens ----

    private JsonObject login(Request r, JsonObject body) {
        String ecid = str(body, "ecid");
        if (!ecid.isEmpty() && !store.ecid.isEmpty() && !ecid.equals(store.ecid)) {
            return result("12", "unknown enterprise " + ecid);
        }
        User user = store.authenticate(str(body, "loginname"), str(body, "password"), null);
        if (user == null) {
            return result("-1", "wrong login name or password");
        }
        String esn = str(body, "esn");
        user.devices.add(esn);
        Session session = store.newSession(user, esn);
        JsonObject reply = ok();
        reply.addProperty("sessionid", session.id);
        reply.addProperty("ecid", store.ecid);
        reply.add("pageparams", store.pageparams.deepCopy());
        reply.add("abilitylist", store.abilitylist.deepCopy());
        reply.addProperty("defaultpage", store.defaultpage);
        JsonObject policies = new JsonObject();
        String[][] values = {{"rememberpasswd", "2"}, {"isupdateclient", "2"}, {"updateurl", ""}, {"mdmstatus", "0"},
            {"mobileconfigmd5", ""}, {"mobileconfigurl", ""}, {"locationflag", "0"}, {"locationstart", ""},
            {"locationdate", ""}, {"frequency", "0"}, {"immediatelylocation", "0"}, {"locationend", ""},
            {"pwdinterval", "0"}, {"issetgesturepwd", "0"}};
        for (String[] v : values) {
            policies.addProperty(v[0], v[1]);
        }
        reply.add("policies", policies);
        reply.addProperty("secrettoken", store.newToken(user));
        reply.addProperty("tokentimeout", String.valueOf(store.tokenTimeoutSeconds));
        JsonObject addresses = new JsonObject();
        addresses.addProperty("bcsurl", r.base);
        addresses.addProperty("bcssslurl", r.base);
        addresses.addProperty("mossslurl", r.base + "/mos");
        addresses.addProperty("mosurl", r.base + "/mos");
        reply.add("serveraddress", addresses);
        reply.addProperty("ismodifypwd", "1");
        reply.addProperty("username", user.username);
        reply.addProperty("faviconurl", "faces/" + user.loginname + ".png");
        reply.addProperty("department", user.department);
        return reply;
    }

    /** The SSO token request (mobiark sso_v2): a new secret token for a valid account. */
    private JsonObject ssoToken(JsonObject body) {
        String ecid = str(body, "ecid");
        if (!ecid.isEmpty() && !store.ecid.isEmpty() && !ecid.equals(store.ecid)) {
            return result("12", "unknown enterprise " + ecid);
        }
        User user = store.authenticate(str(body, "loginname"), str(body, "password"), null);
        if (user == null) {
            return result("-1", "wrong login name or password");
        }
        JsonObject reply = ok();
        reply.addProperty("secrettoken", store.newToken(user));
        reply.addProperty("tokentimeout", String.valueOf(store.tokenTimeoutSeconds));
        return reply;
    }

    /** The document key of the user, handed out once the account (password or secret token) checks. */
    private JsonObject dataAuth(JsonObject body) {
        User user = store.authenticate(str(body, "username"), str(body, "password"), str(body, "secrettoken"));
        if (user == null) {
            return result("-1", "authentication failed");
        }
        if (user.encrykey == null) {
            user.encrykey = store.randomHex(16);
        }
        JsonObject reply = ok();
        reply.addProperty("encrykey", user.encrykey);
        return reply;
    }

    private JsonObject modifyPassword(User user, JsonObject body) {
        if (!user.password.equals(str(body, "passwd"))) {
            return result("-1", "wrong password");
        }
        String newPassword = str(body, "newpasswd");
        if (newPassword.isEmpty()) {
            return result("-1", "empty password");
        }
        user.password = newPassword;
        return ok();
    }

    private JsonObject modifyFavicon(User user, byte[] picture) throws Exception {
        if (picture.length == 0) {
            return result("-1", "no picture");
        }
        MamStore.writeFile(new java.io.File(store.served, "faces/" + user.loginname + ".png"), picture);
        JsonObject reply = ok();
        reply.addProperty("faviconurl", "faces/" + user.loginname + ".png");
        return reply;
    }

    // ---- catalogue ----

    /** The installed apps a request lists ("applications"), by appid to version. */
    private static Map<String, String> installed(JsonObject body) {
        Map<String, String> map = new HashMap<>();
        for (JsonElement e : arr(body, "applications")) {
            JsonObject o = e.getAsJsonObject();
            map.put(str(o, "applicationid"), str(o, "applicationversion"));
        }
        return map;
    }

    /** "2" when the installed version is missing or current, else the latest version's flag (0 optional, 1 forced). */
    private static String updateFlag(App app, String installedVersion) {
        if (installedVersion == null || installedVersion.isEmpty()
                || compareVersions(installedVersion, app.latest().version) >= 0) {
            return "2";
        }
        return app.latest().updateflag;
    }

    private JsonObject updateList(User user, JsonObject body) {
        Map<String, String> installed = installed(body);
        JsonArray upgrade = new JsonArray();
        JsonArray uninstall = new JsonArray();
        JsonArray must = new JsonArray();
        JsonArray modules = new JsonArray();
        for (App app : store.apps.values()) {
            if (app.moduleurl != null && app.visibleTo(user)) {
                JsonObject o = new JsonObject();
                o.addProperty("applicationid", app.appid);
                o.addProperty("apptype", app.apptype);
                o.addProperty("modulemd5", app.modulemd5);
                o.addProperty("appversion", app.latest().version);
                o.addProperty("appmoduleurl", app.moduleurl);
                modules.add(o);
            }
            String version = installed.get(app.appid);
            Version latest = app.latest();
            if (version != null && !app.visibleTo(user)) {
                JsonObject o = new JsonObject();
                o.addProperty("applicationid", app.appid);
                o.addProperty("applicationname", app.appname);
                o.addProperty("appversion", version);
                o.addProperty("artworkurl", app.icon);
                o.addProperty("downloadurl", "");
                o.addProperty("apptype", app.apptype);
                uninstall.add(o);
            } else if (version != null && !"2".equals(updateFlag(app, version))) {
                JsonObject o = new JsonObject();
                o.addProperty("applicationid", app.appid);
                o.addProperty("applicationname", app.appname);
                o.addProperty("latestversion", latest.version);
                o.addProperty("filesize", String.valueOf(latest.pkg.length()));
                o.addProperty("updatescription", latest.updatelog);
                o.addProperty("downloadurl", latest.downloadurl);
                o.addProperty("updateflag", latest.updateflag);
                o.addProperty("apptype", app.apptype);
                upgrade.add(o);
            } else if (version == null && app.mustinstall && app.visibleTo(user)) {
                JsonObject o = new JsonObject();
                o.addProperty("applicationid", app.appid);
                o.addProperty("applicationname", app.appname);
                o.addProperty("appversion", latest.version);
                o.addProperty("artworkurl", app.icon);
                o.addProperty("downloadurl", latest.downloadurl);
                o.addProperty("apptype", app.apptype);
                must.add(o);
            }
        }
        JsonObject reply = ok();
        reply.add("upgradeapps", upgrade);
        reply.add("installapps", new JsonArray());
        reply.add("uninstallapps", uninstall);
        reply.add("mustinstallapps", must);
        reply.add("params", new JsonArray());
        reply.add("appmodules", modules);
        return reply;
    }

    /** One page ("appindex" from 1, "size") of the visible apps, of one category or matching a keyword. */
    private JsonObject appList(User user, JsonObject body, String category, String keyword) {
        Map<String, String> installed = installed(body);
        List<App> found = new ArrayList<>();
        for (App app : store.apps.values()) {
            if (!app.visibleTo(user) || (category != null && !category.equals(app.category))) {
                continue;
            }
            if (keyword != null) {
                String k = keyword.toLowerCase(Locale.ROOT);
                if (!app.appname.toLowerCase(Locale.ROOT).contains(k) && !app.brief.toLowerCase(Locale.ROOT).contains(k)) {
                    continue;
                }
            }
            found.add(app);
        }
        int size = (int) Math.max(1, MamStore.parseLong(str(body, "size")));
        int index = (int) Math.max(1, MamStore.parseLong(str(body, "appindex")));
        int from = Math.min(found.size(), (index - 1) * size);
        int to = Math.min(found.size(), from + size);
        JsonArray infos = new JsonArray();
        for (App app : found.subList(from, to)) {
            Version v = app.latest();
            JsonObject o = new JsonObject();
            o.addProperty("appid", app.appid);
            o.addProperty("appname", app.appname);
            o.addProperty("version", v.version);
            o.addProperty("filesize", String.valueOf(v.pkg.length()));
            o.addProperty("downloadurl", v.downloadurl);
            o.addProperty("artworkurl", app.icon);
            o.addProperty("updateflag", updateFlag(app, installed.get(app.appid)));
            o.addProperty("apptype", app.apptype);
            o.addProperty("starnumber", app.stars());
            o.addProperty("briefdescription", app.brief);
            o.addProperty("author", app.author);
            o.addProperty("updatelog", v.updatelog);
            JsonArray shots = new JsonArray();
            app.screenshots.forEach(shots::add);
            o.addProperty("screenshoturls", shots.toString());
            o.addProperty("releasedate", v.releasedate);
            o.addProperty("apppackage", app.apppackage);
            o.addProperty("appactivity", app.appactivity);
            o.addProperty("iscomponent", "0");
            o.addProperty("comments", String.valueOf(app.comments.size()));
            infos.add(o);
        }
        JsonObject reply = ok();
        reply.addProperty("hasmore", to < found.size() ? "1" : "0");
        reply.add("applicationinfos", infos);
        return reply;
    }

    private JsonObject categoryList(User user) {
        JsonArray list = new JsonArray();
        for (Category c : store.categories) {
            int count = 0;
            for (App app : store.apps.values()) {
                if (app.visibleTo(user) && c.name.equals(app.category)) {
                    count++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("appcategory", c.name);
            o.addProperty("appnumber", count);
            o.addProperty("artworkrul", c.icon);
            list.add(o);
        }
        JsonObject reply = ok();
        reply.add("applicationcategory", list);
        return reply;
    }

    private App visibleApp(User user, JsonObject body) {
        App app = store.apps.get(str(body, "appid"));
        return app != null && (user == null || app.visibleTo(user)) ? app : null;
    }

    private String html5url(App app, String base) {
        return app.html5path == null ? "" : base + "/clientdownload?" + app.html5path;
    }

    private JsonObject details(User user, JsonObject body, String base) {
        App app = visibleApp(user, body);
        if (app == null) {
            return result("-1", "app not found");
        }
        Version v = app.latest();
        JsonObject reply = ok();
        reply.addProperty("appcategory", app.category);
        reply.addProperty("appcategoryuuid", "c-" + app.category);
        reply.addProperty("appid", app.appid);
        reply.addProperty("appname", app.appname);
        reply.addProperty("apptype", app.apptype);
        reply.addProperty("artworkurl", app.icon);
        reply.addProperty("author", app.author);
        reply.addProperty("html5opentype", "1");
        reply.addProperty("html5url", html5url(app, base));
        reply.addProperty("thirdhttpurl", "");
        reply.addProperty("updateflag", updateFlag(app, str(body, "appversion")));
        reply.addProperty("version", v.version);
        reply.addProperty("briefdescription", app.brief);
        reply.addProperty("releasedate", v.releasedate);
        reply.addProperty("filesize", String.valueOf(v.pkg.length()));
        JsonArray shots = new JsonArray();
        app.screenshots.forEach(shots::add);
        reply.add("screenshoturls", shots);
        reply.addProperty("updatelog", v.updatelog);
        reply.addProperty("comments", String.valueOf(app.comments.size()));
        reply.addProperty("starnumber", app.stars());
        reply.addProperty("downloadurl", v.downloadurl);
        reply.add("commentinfos", comments(app, 0, app.comments.size()));
        reply.addProperty("installedcount", String.valueOf(app.installedcount));
        return reply;
    }

    /** Whether the app may be installed ("0") or is unknown ("-1"), and what its latest version is. */
    private JsonObject checkApp(User user, JsonObject body) {
        App app = visibleApp(user, body);
        if (app == null) {
            return result("-1", "app not found");
        }
        Version v = app.latest();
        JsonObject reply = ok();
        reply.add("modules", new JsonArray());
        reply.addProperty("latestversion", v.version);
        reply.addProperty("downloadurl", v.downloadurl);
        reply.addProperty("updatescription", v.updatelog);
        reply.addProperty("apptype", app.apptype);
        reply.addProperty("updateflag", updateFlag(app, str(body, "appversion")));
        reply.addProperty("artworkurl", app.icon);
        reply.addProperty("filesize", String.valueOf(v.pkg.length()));
        reply.addProperty("scheme", "");
        return reply;
    }

    /** Newest comments first. */
    private static JsonArray comments(App app, int from, int to) {
        JsonArray list = new JsonArray();
        for (int i = app.comments.size() - 1 - from; i >= 0 && i > app.comments.size() - 1 - to; i--) {
            Comment c = app.comments.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("loginid", c.loginid);
            o.addProperty("starnumber", c.starnumber);
            o.addProperty("commentinfo", c.commentinfo);
            o.addProperty("commenttime", c.commenttime);
            list.add(o);
        }
        return list;
    }

    private JsonObject evaluations(User user, JsonObject body) {
        App app = visibleApp(user, body);
        if (app == null) {
            return result("-1", "app not found");
        }
        int size = (int) Math.max(1, MamStore.parseLong(str(body, "size")));
        int index = (int) Math.max(1, MamStore.parseLong(str(body, "appindex")));
        int from = (index - 1) * size;
        JsonObject reply = ok();
        reply.addProperty("hasmore", from + size < app.comments.size() ? "1" : "0");
        reply.add("commentinfos", comments(app, from, from + size));
        return reply;
    }

    private JsonObject evaluate(User user, JsonObject body) {
        App app = visibleApp(user, body);
        if (app == null) {
            return result("-1", "app not found");
        }
        long stars = MamStore.parseLong(str(body, "starnumber"));
        if (stars < 1 || stars > 5) {
            return result("-1", "star number must be 1 to 5");
        }
        Comment c = new Comment();
        c.loginid = user.loginname;
        c.starnumber = String.valueOf(stars);
        c.commentinfo = str(body, "message");
        c.commenttime = MamStore.formatTime(System.currentTimeMillis());
        app.comments.add(c);
        return ok();
    }

    /** The package of the latest version; counted as an installation when the user asks (not a push). */
    private JsonObject downloadUrl(User user, JsonObject body, String base, boolean withName) {
        App app = visibleApp(user, body);
        if (app == null) {
            return result("-1", "app not found");
        }
        Version v = app.latest();
        if (withName) {
            app.installedcount++;
        }
        JsonObject reply = ok();
        reply.addProperty("downloadurl", v.downloadurl);
        reply.addProperty("artworkurl", app.icon);
        reply.addProperty("apptype", app.apptype);
        reply.addProperty("filesize", String.valueOf(v.pkg.length()));
        reply.addProperty("html5url", html5url(app, base));
        reply.addProperty("html5opentype", "1");
        if (withName) {
            reply.addProperty("appname", app.appname);
        }
        return reply;
    }

    // ---- reminders ----

    private boolean eventFor(Event e, User user) {
        return e.users == null || e.users.contains(user.loginname);
    }

    /** The user's events newer than "timestamp" (ms); "timestamp" of the reply is the newest one. */
    private JsonObject eventList(User user, JsonObject body) {
        long since = MamStore.parseLong(str(body, "timestamp"));
        long newest = since;
        JsonArray list = new JsonArray();
        for (Event e : store.events) {
            if (!eventFor(e, user) || e.stamp <= since) {
                continue;
            }
            newest = Math.max(newest, e.stamp);
            JsonObject o = new JsonObject();
            o.addProperty("eventid", e.eventid);
            o.addProperty("timestamp", MamStore.formatTime(e.stamp));
            o.addProperty("title", e.title);
            o.addProperty("summary", e.summary);
            o.addProperty("appid", e.appid);
            o.addProperty("appname", e.appname);
            o.addProperty("eventtype", user.readEvents.contains(e.eventid) ? "1" : "0");
            o.addProperty("apptype", e.apptype);
            list.add(o);
        }
        JsonObject reply = ok();
        reply.addProperty("timestamp", String.valueOf(newest));
        reply.add("events", list);
        return reply;
    }

    /** "Mark all read": every reminder of the user is read, as opening each one would make it. */
    private JsonObject checkEvents(User user) {
        for (Event e : store.events) {
            if (eventFor(e, user)) {
                user.readEvents.add(e.eventid);
            }
        }
        return ok();
    }

    /**
     * Opening a reminder: "0" the app may be opened, "2" it must be installed first (with its
     * package), "4" the installed version is older than the reminder needs; "-1" unknown.
     */
    private JsonObject checkEvent(User user, JsonObject body) {
        Event event = null;
        for (Event e : store.events) {
            if (e.eventid.equals(str(body, "eventid")) && eventFor(e, user)) {
                event = e;
            }
        }
        if (event == null) {
            return result("-1", "reminder not found");
        }
        user.readEvents.add(event.eventid);
        App app = store.apps.get(event.appid);
        if (app == null || !app.visibleTo(user)) {
            return ok();
        }
        String needed = event.appversion.isEmpty() ? app.latest().version : event.appversion;
        String version = str(body, "appversion");
        JsonObject reply;
        if (version.isEmpty()) {
            reply = result("2", app.appname + " is not installed");
            reply.addProperty("downloadurl", app.latest().downloadurl);
            reply.addProperty("apptype", app.apptype);
            reply.addProperty("filesize", String.valueOf(app.latest().pkg.length()));
        } else if (compareVersions(version, needed) < 0) {
            reply = result("4", app.appname + " " + needed + " is needed");
        } else {
            reply = ok();
        }
        reply.addProperty("appversion", needed);
        return reply;
    }

    // ---- feedback ----

    private JsonObject proposalReport(User user, JsonObject body) {
        String message = str(body, "message");
        if (message.isEmpty()) {
            return result("-1", "empty message");
        }
        JsonObject p = new JsonObject();
        p.addProperty("porposalid", str(body, "porposalid").isEmpty() ? store.randomHex(6) : str(body, "porposalid"));
        p.addProperty("loginid", user.loginname);
        p.addProperty("contactinfo", str(body, "contactinfo"));
        p.addProperty("message", message);
        p.addProperty("createtime", MamStore.formatTime(System.currentTimeMillis()));
        store.proposals.add(p);
        JsonObject reply = ok();
        reply.addProperty("porposalid", str(p, "porposalid"));
        return reply;
    }

    private JsonObject proposals(User user, JsonObject body) {
        String id = str(body, "porposalid");
        JsonArray list = new JsonArray();
        for (JsonObject p : store.proposals) {
            if (str(p, "loginid").equals(user.loginname) && (id.isEmpty() || id.equals(str(p, "porposalid")))) {
                list.add(p.deepCopy());
            }
        }
        JsonObject reply = ok();
        reply.add("proposals", list);
        return reply;
    }

    private JsonObject deleteProposal(User user, JsonObject body) {
        Iterator<JsonObject> it = store.proposals.iterator();
        while (it.hasNext()) {
            JsonObject p = it.next();
            if (str(p, "loginid").equals(user.loginname) && str(p, "porposalid").equals(str(body, "porposalid"))) {
                it.remove();
                return ok();
            }
        }
        return result("-1", "feedback not found");
    }

    // ---- app flavour token gateway ----

    /** GET api/getAccessToken?accessinfo=...: a token for a well-formed accessinfo (see ACCESS_MODULUS). */
    Reply accessToken(Request r) {
        String info = r.param("accessinfo");
        JsonObject reply = new JsonObject();
        byte[] cipher = null;
        try {
            cipher = Base64.getMimeDecoder().decode(info.replace('_', '+').replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            cipher = null;
        }
        boolean valid = cipher != null && cipher.length > 0 && cipher.length % 64 == 0;
        for (int i = 0; valid && i < cipher.length; i += 64) {
            valid = new BigInteger(1, Arrays.copyOfRange(cipher, i, i + 64)).compareTo(ACCESS_MODULUS) < 0;
        }
        if (!valid) {
            reply.addProperty("code", -1);
            reply.addProperty("message", "accessinfo is not valid");
            return Reply.json(reply.toString());
        }
        String token = store.randomHex(20);
        synchronized (accessTokens) {
            accessTokens.put(token, System.currentTimeMillis() + ACCESS_TOKEN_SECONDS * 1000);
        }
        reply.addProperty("code", 0);
        reply.addProperty("access_token", token);
        reply.addProperty("message", "ok");
        reply.addProperty("expiresIn", String.valueOf(ACCESS_TOKEN_SECONDS));
        return Reply.json(reply.toString());
    }

    /**
     * POST api/app/<command>?access_token=...: the app commands of /client for a live token. The
     * user is the one of the request's session cookie; without one, the catalogue as everyone sees
     * it (no per-user apps, comments under "guest").
     */
    Reply gateway(Request r, String command) throws Exception {
        Long expiry;
        synchronized (accessTokens) {
            expiry = accessTokens.get(r.param("access_token"));
        }
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return Reply.json(result("-1", "access_token is not valid").toString());
        }
        String cmd = command.toUpperCase(Locale.ROOT);
        if (!cmd.startsWith("GETAPP") && !cmd.equals("CHECKAPPINFO") && !cmd.equals("APPEVALUATION")) {
            return Reply.notFound();
        }
        JsonObject body = parse(r.body());
        synchronized (store) {
            Session session = store.sessions.get(r.cookie("sessionid"));
            if (session == null) {
                session = new Session();
                session.user = new User();
                session.user.loginname = "guest";
            }
            JsonObject reply = command(cmd, session, body, r);
            return Reply.json((reply != null ? reply : result("-1", "unknown command")).toString());
        }
    }

    // ---- helpers ----

    static JsonObject parse(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static JsonObject ok() {
        return result("0", "");
    }

    static JsonObject result(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("resultcode", code);
        o.addProperty("resultmessage", message);
        return o;
    }
}
