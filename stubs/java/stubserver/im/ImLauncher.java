/*
 * Part of the IM server stand-in, see ImServer: what the host's pages do for the IM entries of the
 * launcher (GaeaMain). It starts IM through the start engine com.welmerex.fhim.SdkFHIMEngine
 * (reached by name, as the host does) and shows the recent dialogs or a chat.
 * Settings (system properties): im.server=<host>:<port> of the IM server (when absent, a stand-in
 * is started in this JVM), im.user (default 1001), im.token (default "tok" + user), im.peer
 * (default 1002), im.group (default 1).
 */
package stubserver.im;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.HostLog;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ImLauncher {
    private static final String PACKAGE = "com.zenvinex.FHImComponent";
    private static ImServer localServer;

    /** Logs the configured user in at the configured server through the engine. */
    static void login(Context context) throws Exception {
        String server = System.getProperty("im.server");
        if (server == null) {
            if (localServer == null) {
                localServer = ImServer.start(0, null);
                // Group 1 of the group chat entry, made by the seed user 1001 with 1002 and 1003.
                localServer.api.createGroup(1001, "team", java.util.Arrays.asList(1002, 1003));
            }
            server = localServer.getHost() + ":" + localServer.getPort();
        }
        String user = System.getProperty("im.user", "1001");
        // The host logs in with the user's name: the seed's, when the stand-in runs here.
        ImApi.User seed = System.getProperty("im.server") == null ? localServer.api.users.get(Integer.valueOf(user)) : null;
        int colon = server.lastIndexOf(':');
        String host = server.substring(0, colon);
        int port = Integer.parseInt(server.substring(colon + 1));
        Class.forName("com.welmerex.fhim.SdkFHIMEngine").getMethod("login", Context.class, String.class, String.class,
                Integer.class, Integer.class, Boolean.class, Integer.class, String.class, String.class, String.class)
                .invoke(null, context, "im", host, port, port, false, Integer.valueOf(user),
                        System.getProperty("im.token", "tok" + user), seed != null ? seed.name : "user " + user, "");
        HostLog.add("im", "login " + user + " at " + server);
    }

    /** The recent dialogs; a tap calls the page's openChat / openGroupChat. */
    public static void showDialogs(GaeaMain main) {
        try {
            login(main);
            Map<String, String> props = new LinkedHashMap<String, String>();
            props.put("onmemberclick", "openChat");
            props.put("ongroupclick", "openGroupChat");
            main.showComponent(PACKAGE, "FHImlistComponent", "im", props);
        } catch (Exception e) {
            HostLog.add("im", "dialogs failed: " + e);
        }
    }

    /** The chat with im.peer, or with group im.group. */
    public static void showChat(GaeaMain main, boolean group) {
        try {
            login(main);
            String id = group ? System.getProperty("im.group", "1") : System.getProperty("im.peer", "1002");
            Map<String, String> props = new LinkedHashMap<String, String>();
            props.put("onmessagesendclick", "forwardMessage");
            Object chat = main.showComponent(PACKAGE, group ? "FHImGroupChatComponent" : "FHImChatComponent", "im", props);
            chat.getClass().getMethod("call", String.class, String.class, String.class, String.class, String.class,
                    String.class, String.class, String.class).invoke(chat, "setConfig", id,
                    (group ? "group " : "user ") + id, null, null, null, null, null);
        } catch (Exception e) {
            HostLog.add("im", "chat failed: " + e);
        }
    }
}
