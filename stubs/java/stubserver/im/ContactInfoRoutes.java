/*
 * Stand-in for the app's contact-info server of the cloud-SDK chat (speedtong CCPAppManager,
 * IMSettingInfo.imDataUrl and imIconUrl): two routes added to the IM server stand-in. Names
 * come from the same users seed; a picture is a plain square in a colour made from the id.
 */
package stubserver.im;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class ContactInfoRoutes {

    public static final String USER_INFO = "/im/userinfo";
    public static final String USER_ICON = "/im/usericon";

    /** IM number to {token, name}. */
    private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();

    private ContactInfoRoutes(File seed) throws IOException {
        for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\\s+", 3);
            users.put(cols[0], new String[] { cols[1], cols.length > 2 ? cols[2] : cols[0] });
        }
    }

    /** Adds the routes to a started server; seed null takes the shipped users file. */
    public static void addTo(ImServer server, File seed) throws IOException {
        final ContactInfoRoutes r = new ContactInfoRoutes(seed != null ? seed : new File(ImServer.DEFAULT_USERS));
        server.route(USER_INFO, new ImServer.Route() {
            public ImServer.Reply handle(ImServer.Request request) throws Exception {
                return r.userInfo(form(new String(request.body, StandardCharsets.UTF_8)));
            }
        });
        server.route(USER_ICON, new ImServer.Route() {
            public ImServer.Reply handle(ImServer.Request request) throws Exception {
                String id = request.query.get("voipId");
                if (id == null || !r.users.containsKey(id)) {
                    return new ImServer.Reply(404, "text/plain", new byte[0]);
                }
                return new ImServer.Reply(200, "image/png", square(id.hashCode()));
            }
        });
    }

    /**
     * Body id=&token=&voipId=&voipToken=&reqVoipId=a,b, : the caller must be a known user with
     * its token; the reply lists the asked users that exist.
     */
    ImServer.Reply userInfo(Map<String, String> form) {
        String[] caller = users.get(form.get("voipId"));
        if (caller == null || !caller[0].equals(form.get("voipToken"))) {
            return new ImServer.Reply(403, "text/plain", new byte[0]);
        }
        JsonArray list = new JsonArray();
        String asked = form.get("reqVoipId");
        for (String id : (asked == null ? "" : asked).split(",")) {
            String[] user = users.get(id.trim());
            if (user != null) {
                JsonObject o = new JsonObject();
                o.addProperty("voipId", id.trim());
                o.addProperty("name", user[1]);
                o.add("infos", new JsonArray());
                list.add(o);
            }
        }
        return ImServer.Reply.json(list.toString());
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** A 48x48 PNG of one colour. */
    static byte[] square(int seed) throws IOException {
        int rgb = (seed * 0x9E3779B1) >>> 8;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 48; y++) {
            raw.write(0);
            for (int x = 0; x < 48; x++) {
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream dos = new DeflaterOutputStream(z, new Deflater(9));
        dos.write(raw.toByteArray());
        dos.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(48);
        h.writeInt(48);
        h.write(new byte[] { 8, 2, 0, 0, 0 });
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
