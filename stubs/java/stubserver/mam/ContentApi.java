/* Part of the stand-in for the app-management and documents server (see MamServerStub.java). */
package stubserver.mam;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.mam.MamServerStub.Reply;
import stubserver.mam.MamServerStub.Request;
import stubserver.mam.MamStore.Channel;
import stubserver.mam.MamStore.Content;
import stubserver.mam.MamStore.User;

/**
 * The content ("MOS") API under {mossslurl} = https://host:port/mos:
 * GET /api?method=mapps.content.channel.get | mapps.content.get | mapps.content.channel.query |
 * mapps.contact.channel.attention (&username=account@ecid ...), success resultcode "1";
 * GET /files/logo/<code>.png (channel logos), /imgd/<content>.png (thumbnails), /content/<id>.html (articles).
 */
final class ContentApi {

    private final MamStore store;

    ContentApi(MamServerStub server) {
        this.store = server.store;
    }

    Reply handle(Request r, String path) {
        if (!path.equals("/api")) {
            return Reply.file(store.servedFile("mos" + path));
        }
        synchronized (store) {
            User user = store.contentUser(r.param("username"));
            if (user == null) {
                return Reply.json(result("0", "unknown user"));
            }
            switch (r.param("method")) {
                case "mapps.content.channel.get":
                    return Reply.json(channels(user, null));
                case "mapps.content.channel.query":
                    return Reply.json(channels(user, r.param("channel")));
                case "mapps.contact.channel.attention":
                    return Reply.json(attention(user, r.param("channelCode"), r.param("attention")));
                case "mapps.content.get":
                    return Reply.json(contents(user, r));
                default:
                    return Reply.json(result("0", "unknown method"));
            }
        }
    }

    /** The channels the user follows, or with a keyword every channel whose name or code has it. */
    private JsonObject channels(User user, String keyword) {
        JsonArray list = new JsonArray();
        for (Channel c : store.channels) {
            boolean follows = user.attention.contains(c.code);
            if (keyword == null ? !follows : !matches(c, keyword)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("channel_name", c.name);
            o.addProperty("channel_code", c.code);
            o.addProperty("channel_type", c.type);
            o.addProperty("logo_id", c.logo);
            o.addProperty("description", c.description);
            o.addProperty("summary", c.summary);
            if (keyword != null) {
                o.addProperty("is_attention", follows ? "1" : "0");
            }
            list.add(o);
        }
        JsonObject reply = result("1", "");
        reply.add("channels", list);
        return reply;
    }

    private static boolean matches(Channel c, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        return c.name.toLowerCase(Locale.ROOT).contains(k) || c.code.toLowerCase(Locale.ROOT).contains(k);
    }

    private JsonObject attention(User user, String code, String attention) {
        for (Channel c : store.channels) {
            if (c.code.equals(code)) {
                if ("1".equals(attention)) {
                    user.attention.add(code);
                } else {
                    user.attention.remove(code);
                }
                return result("1", "");
            }
        }
        return result("0", "unknown channel");
    }

    /**
     * Contents of the followed channels (or of channelCode) published after "timestamp" (ms); with
     * type=1 (history) those before it, newest first, at most "limit". Grouped by publish time.
     */
    private JsonObject contents(User user, Request r) {
        long stamp = MamStore.parseLong(r.param("timestamp"));
        boolean history = "1".equals(r.param("type"));
        String code = r.param("channelCode");
        long limit = r.param("limit").isEmpty() ? Long.MAX_VALUE : MamStore.parseLong(r.param("limit"));
        long newest = stamp;
        JsonArray channels = new JsonArray();
        for (Channel c : store.channels) {
            if (code.isEmpty() ? !user.attention.contains(c.code) : !code.equals(c.code)) {
                continue;
            }
            List<Content> picked = new ArrayList<>();
            for (Content t : c.contents) {
                if (history ? (stamp == 0 || t.publishStamp < stamp) : t.publishStamp > stamp) {
                    picked.add(t);
                }
            }
            picked.sort((a, b) -> Long.compare(b.publishStamp, a.publishStamp));
            if (picked.size() > limit) {
                picked = picked.subList(0, (int) limit);
            }
            Map<Long, JsonArray> groups = new LinkedHashMap<>();
            for (Content t : picked) {
                newest = Math.max(newest, t.publishStamp);
                JsonObject o = new JsonObject();
                o.addProperty("thumb_imageid", t.id + ".png");
                o.addProperty("content_title", t.title);
                o.addProperty("content_author", t.author);
                o.addProperty("summary", t.summary);
                o.addProperty("content_id", t.id);
                o.addProperty("content_url", "/content/" + t.id + ".html");
                groups.computeIfAbsent(t.publishStamp, k -> new JsonArray()).add(o);
            }
            JsonArray contentsList = new JsonArray();
            for (Map.Entry<Long, JsonArray> g : groups.entrySet()) {
                JsonObject group = new JsonObject();
                // the client joins the two with a space and reads "yyyy年MM月dd日 HH时mm分"
                group.addProperty("publish_time", new SimpleDateFormat("yyyy年MM月dd日").format(new Date(g.getKey())));
                group.addProperty("publish_stamp", new SimpleDateFormat("HH时mm分").format(new Date(g.getKey())));
                group.add("contents", g.getValue());
                contentsList.add(group);
            }
            JsonObject channel = new JsonObject();
            channel.addProperty("channel_code", c.code);
            channel.add("contents_list", contentsList);
            channels.add(channel);
        }
        JsonObject reply = result("1", "");
        reply.addProperty("timestamp", String.valueOf(history ? stamp : newest));
        reply.add("channels", channels);
        return reply;
    }

    private static JsonObject result(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("resultcode", code);
        o.addProperty("resultmessage", message);
        return o;
    }
}
