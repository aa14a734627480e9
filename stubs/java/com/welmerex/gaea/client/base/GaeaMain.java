package com.welmerex.gaea.client.base;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the host engine's main activity (the engine that loads these modules is not here).
 * It is the launcher: one button a module start that the host's pages call, and the last results
 * that the host's export classes received from the modules (see {@link HostLog}).
 * A component entry builds the component through its package's ComponentFactory, hands it a
 * ComponentContext whose peer is a {@link ComponentPeer}, and shows its view.
 */
public class GaeaMain extends Activity {

	public static Context context_;
	private static Activity topActivity;
	private static GaeaMain main;

	/** Entry name to what the host's page does for it, in launcher order. */
	public static final Map<String, Runnable> entries = new LinkedHashMap<String, Runnable>();

	private LinearLayout list;
	private TextView results;
	private LinearLayout componentFrame;

	public static Activity getTopActivity() {
		return topActivity;
	}

	public static Activity getGaeaAndroidActivity() {
		return main;
	}

	public static Context getContext() {
		return context_;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = this;
		topActivity = this;
		context_ = getApplicationContext();
		getApplication().registerActivityLifecycleCallbacks(new TopTracker());
		entries.clear();
		addEntries();

		ScrollView scroll = new ScrollView(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(root);
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		root.addView(list);
		for (final String name : entries.keySet()) {
			Button b = new Button(this);
			b.setText(name);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openEntry(name);
				}
			});
			list.addView(b);
		}
		results = new TextView(this);
		root.addView(results);
		componentFrame = new LinearLayout(this);
		componentFrame.setOrientation(LinearLayout.VERTICAL);
		root.addView(componentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1600));
		setContentView(scroll);

		String entry = getIntent().getStringExtra("entry");
		if (entry != null) {
			openEntry(entry);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showResults();
		tellComponent("onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		tellComponent("onPause");
	}

	/** Hands the page's onResume / onPause on to the component shown, as the host does. */
	private void tellComponent(String event) {
		try {
			if (shownComponent != null) {
				shownComponent.getClass().getMethod(event).invoke(shownComponent);
			}
		} catch (Exception e) {
			HostLog.add("launcher", event + " not handed on: " + e);
		}
	}

	/** Runs the entry as the host's page would; false when there is no such entry. */
	public boolean openEntry(String name) {
		Runnable r = entries.get(name);
		if (r == null) {
			return false;
		}
		try {
			r.run();
		} catch (Throwable e) {
			HostLog.add("launcher", name + " failed: " + e);
		}
		showResults();
		return true;
	}

	public void showResults() {
		if (results != null) {
			results.setText("Results:\n" + HostLog.text());
		}
	}

	public static List<String> entryNames() {
		return new ArrayList<String>(entries.keySet());
	}

	/** The module starts the host's pages call, one entry each. */
	private void addEntries() {
		// entries: mail
		// The mail program's own start: its first screen, the welcome screen, which asks for the server and the
		// login when none is set. (After initEvveVik the module runs for the host, which sets both itself: there
		// the welcome screen quits when they are missing.)
		entry("Mail", new Runnable() {
			public void run() {
				startActivity(new android.content.Intent(GaeaMain.this, com.welmerex.evvevik.EvvevikActivity.class));
			}
		});
		entry("Mail: open (host)", new Runnable() {
			public void run() {
				com.evvevik.welmerex.ExMobiEngineSDKEvvevik.initEvveVik(GaeaMain.this, false);
				com.evvevik.welmerex.ExMobiEngineSDKEvvevik.startMainView(GaeaMain.this);
			}
		});
		// Settings (system properties): mail.server=<host>:<port> of the mail server (unset: its stand-in, started
		// on loopback), mail.user, mail.password. The host's page initialises the module, saves the server and logs in.
		final stubserver.mail.MailServerStub[] mailStub = new stubserver.mail.MailServerStub[1];
		entry("Mail: log in", new Runnable() {
			public void run() {
				com.evvevik.welmerex.ExMobiEngineSDKEvvevik.initEvveVik(GaeaMain.this, false);
				String server = System.getProperty("mail.server");
				if (server == null) {
					try {
						if (mailStub[0] == null) {
							mailStub[0] = stubserver.mail.MailServerStub.start(0, null);
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					server = mailStub[0].getHost() + ":" + mailStub[0].getPort();
				}
				int colon = server.lastIndexOf(':');
				com.evvevik.welmerex.ExMobiEngineSDKEvvevik.setPMSServer(server.substring(0, colon), server.substring(colon + 1));
				com.evvevik.welmerex.ExMobiEngineSDKEvvevik.setUserAccount(System.getProperty("mail.user", "bob"),
						System.getProperty("mail.password", "bob123"));
				HostLog.add("Mail", "log in: " + com.evvevik.welmerex.ExMobiEngineSDKEvvevik.startSyncStatus(GaeaMain.this));
			}
		});
		entry("Mail: fetch mail", new Runnable() {
			public void run() {
				for (Object address : (Object[]) com.evvevik.welmerex.ExMobiEngineSDKEvvevik.getAllMailAddress()) {
					HostLog.add("Mail", "fetch " + address + ": "
							+ com.evvevik.welmerex.ExMobiEngineSDKEvvevik.startSyncMail(GaeaMain.this, (String) address));
				}
			}
		});
		entry("Mail: counts", new Runnable() {
			public void run() {
				for (Object address : (Object[]) com.evvevik.welmerex.ExMobiEngineSDKEvvevik.getAllMailAddress()) {
					HostLog.add("Mail", address + ": " + com.evvevik.welmerex.ExMobiEngineSDKEvvevik.getAllMailCount((String) address)
							+ " mails, " + com.evvevik.welmerex.ExMobiEngineSDKEvvevik.getUnReadedMailCount((String) address) + " unread");
				}
			}
		});
		// entries: mam
		// Settings (system properties): mam.server=<host>:<port> of the app-management server (unset: its
		// stand-in, started on loopback), mam.ec, mam.user, mam.password (default: the stand-in's seed user).
		// The host's page initialises the engine, saves the server and logs in.
		final stubserver.mam.MamServerStub[] mamStub = new stubserver.mam.MamServerStub[1];
		final boolean[] mamLoggedIn = new boolean[1];
		entry("MAM: log in", new Runnable() {
			public void run() {
				mamLoggedIn[0] = true;
				try {
					if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
						com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
								com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(GaeaMain.this));
					}
					Class<?> engine = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
					engine.getMethod("initMam", Context.class).invoke(null, GaeaMain.this);
					String server = System.getProperty("mam.server");
					if (server == null) {
						if (mamStub[0] == null) {
							stubserver.mam.MamServerStub.trustThisServer();
							mamStub[0] = stubserver.mam.MamServerStub.start(0, null);
						}
						server = mamStub[0].getHost() + ":" + mamStub[0].getPort();
					}
					int colon = server.lastIndexOf(':');
					org.json.JSONObject set = new org.json.JSONObject().put("ip", server.substring(0, colon))
							.put("port", Integer.parseInt(server.substring(colon + 1))).put("ec", System.getProperty("mam.ec", ""));
					engine.getMethod("setSettingInfo", Context.class, String.class).invoke(null, GaeaMain.this, set.toString());
					org.json.JSONObject login = new org.json.JSONObject().put("userId", System.getProperty("mam.user", "alice"))
							.put("password", System.getProperty("mam.password", "alice123"));
					engine.getMethod("loginMam", String.class, Context.class).invoke(null, login.toString(), GaeaMain.this);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		for (final String[] mam : new String[][] { { "MAM: workspace", "MamWorkSpackComponent" },
				{ "MAM: message centre", "MamImComponent" }, { "MAM: reminders", "RemindUndoComponent" } }) {
			entry(mam[0], new Runnable() {
				int waits;

				public void run() {
					try {
						// The host's page shows the components once logged in: log in first when nobody has,
						// and show the component when the login has answered (or after 10 s).
						if (!mamLoggedIn[0]) {
							entries.get("MAM: log in").run();
							waits = 100;
						}
						if (waits > 0 && !Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine")
								.getField("isLoginSuccess").getBoolean(null)) {
							waits--;
							new android.os.Handler(getMainLooper()).postDelayed(this, 100);
							return;
						}
						waits = 0;
						Object c = showComponent("com.zenvinex.MamWorkSpackComponent", mam[1], "mam", null);
						c.getClass().getMethod("onResume").invoke(c);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
		// entries: im
		entry("IM: dialogs", new Runnable() { public void run() { stubserver.im.ImLauncher.showDialogs(GaeaMain.this); } });
		entry("IM: chat", new Runnable() { public void run() { stubserver.im.ImLauncher.showChat(GaeaMain.this, false); } });
		entry("IM: group chat", new Runnable() { public void run() { stubserver.im.ImLauncher.showChat(GaeaMain.this, true); } });
		// entries: imb
		final Object[] imbStarted = new Object[1];
		class ImbEntry implements Runnable {
			final String component;
			final String receiver;
			final String receiverName;

			ImbEntry(String component, String receiver, String receiverName) {
				this.component = component;
				this.receiver = receiver;
				this.receiverName = receiverName;
			}

			public void run() {
				try {
					if (imbStarted[0] == null) {
						// The host logs the seed user 1001 in; contact names and icons come from the IM server stand-in.
						stubserver.im.ImServer server = stubserver.im.ImServer.start(0, null);
						stubserver.im.ContactInfoRoutes.addTo(server, null);
						String base = "http://" + server.getHost() + ":" + server.getPort();
						Class.forName("com.welmerex.speedtong.im.SdkIMEngine").getMethod("start", Context.class, String.class,
								String.class, String.class, String.class).invoke(null, GaeaMain.this, "imb",
								"imb,imbtoken,1001,tok1001,Alice", base + stubserver.im.ContactInfoRoutes.USER_INFO,
								base + stubserver.im.ContactInfoRoutes.USER_ICON);
						imbStarted[0] = server;
						// Another user (1002) invites this one into a group, through the SDK stand-in.
						com.yuntongxun.ecsdk.ECDevice.getECGroupManager().inviteJoinGroup("g100", "Project", "1002", "",
								new String[] { "1001" });
					}
					// The page names the script functions a tap in the conversation list calls.
					Map<String, String> props = new LinkedHashMap<String, String>();
					props.put("onmemberclick", "openChat");
					props.put("ongroupclick", "openGroupChat");
					props.put("onnotifyclick", "openNotices");
					Object c = showComponent("com.zenvinex.ImComponent", component, "imb",
							component.equals("ImlistComponent") ? props : null);
					if (receiver != null) {
						c.getClass().getMethod("call", String.class, String.class, String.class, String.class, String.class,
								String.class, String.class, String.class).invoke(c, "setConfig", receiver, receiverName,
								null, null, null, null, null);
					}
					c.getClass().getMethod("onResume").invoke(c);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		entry("Cloud IM: conversation list", new ImbEntry("ImlistComponent", null, null));
		entry("Cloud IM: chat with Bob", new ImbEntry("ImChatComponent", "1002", "Bob"));
		entry("Cloud IM: group chat", new ImbEntry("ImGroupChatComponent", "g100", "Project"));
		entry("Cloud IM: group notices", new ImbEntry("ImGroupNoticeComponent", null, null));
		// entries: misc
		// The SDK facades that the host's pages call (static methods, reached by name); their callbacks
		// show in the results. Setting (system property): mam.server=<host>:<port> of the app-management
		// server, which also takes the usage analytics (unset: its stand-in, started on loopback).
		class MiscCall {
			Object call(String cls, String method, Class<?>[] types, Object... args) {
				try {
					return Class.forName(cls).getMethod(method, types).invoke(null, args);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		final MiscCall misc = new MiscCall();
		final Class<?>[] oneString = { String.class };
		// What the user does next (read the text, tap the notification) runs after the module's own messages.
		class Later {
			void run(long delayMillis, Runnable r) {
				new android.os.Handler(getMainLooper()).postDelayed(r, delayMillis);
			}

			android.app.Notification newest() {
				android.service.notification.StatusBarNotification newest = null;
				for (android.service.notification.StatusBarNotification n : ((android.app.NotificationManager) getSystemService(
						NOTIFICATION_SERVICE)).getActiveNotifications()) {
					newest = newest == null || n.getPostTime() >= newest.getPostTime() ? n : newest;
				}
				return newest == null ? null : newest.getNotification();
			}
		}
		final Later later = new Later();
		entry("SDK: SMS code", new Runnable() {
			public void run() {
				final Class<?>[] register = { Context.class, String.class, String.class };
				misc.call("com.welmerex.smssdk.mobSdkEngine", "register", register, GaeaMain.this, "demo-key", "demo-secret");
				misc.call("com.welmerex.smssdk.mobSdkEngine", "sendSms", oneString, "13800000000");
				// The user reads the code in the text (a notification here) and enters it.
				later.run(0, new Runnable() {
					public void run() {
						android.app.Notification n = later.newest();
						String text = n == null ? "" : n.extras.getString(android.app.Notification.EXTRA_TEXT);
						String code = text.substring(Math.max(0, text.length() - 4));
						HostLog.add("SMS", "code entered: " + code);
						misc.call("com.welmerex.smssdk.mobSdkEngine", "register", register, GaeaMain.this, null, null);
						misc.call("com.welmerex.smssdk.mobSdkEngine", "verifyCode", new Class<?>[] { String.class, String.class },
								"13800000000", code);
					}
				});
			}
		});
		entry("SDK: usage analytics", new Runnable() {
			public void run() {
				String server = System.getProperty("mam.server", "");
				if (server.length() == 0) {
					// No server set: the app-management server stand-in, on loopback.
					try {
						stubserver.mam.MamServerStub.trustThisServer();
						final stubserver.mam.MamServerStub stub = stubserver.mam.MamServerStub.start(0, null);
						server = stub.getHost() + ":" + stub.getPort();
						later.run(1500, new Runnable() {
							public void run() {
								HostLog.add("analytics", "the server received " + stub.getUsageUploads());
							}
						});
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
				int colon = server.lastIndexOf(':');
				String c = "com.welmerex.sdk.mobileArkUaaSdk";
				// https; a session ends when the next page starts later than the session time (0 s) after the last one.
				misc.call(c, "init", new Class<?>[] { String.class, String.class, String.class, int.class, int.class, Context.class,
						String.class, String.class, String.class }, server.substring(0, colon), server.substring(colon + 1), "ec", 1, 0,
						GaeaMain.this, "gaea", "1.0", "1");
				misc.call(c, "onPageStart", oneString, "home");
				misc.call(c, "onPageEnd", new Class<?>[] { String.class, String.class }, "home", "Home");
				android.os.SystemClock.sleep(5);
				misc.call(c, "onPageStart", oneString, "list");
				HostLog.add("analytics", "page recorded, session uploads to " + server);
			}
		});
		entry("SDK: push message", new Runnable() {
			public void run() {
				android.content.Intent i = new android.content.Intent("com.xiaomi.mipush.sdk.MESSAGE").setPackage(getPackageName()).putExtra("kind", "passthrough");
				i.putExtra("message", new com.xiaomi.mipush.sdk.MiPushMessage("1", "{\"titlehead\":\"Notice\",\"title\":\"Hello\","
						+ "\"app\":\"demo\",\"page\":\"index.xhtml\",\"param\":[\"a=1\"],\"immediately\":\"0\"}", null, null, 1, null));
				// The host shows a page, and the pushed app "demo" is installed with its page.
				com.welmerex.gaea.client.core.view.WinManagerModule.Window w = ((com.welmerex.gaea.client.core.view.WinManagerModule)
						com.welmerex.gaea.client.core.event.EventManager.getInstance().getModule(0)).getActiveWindow();
				w.page = w.page != null ? w.page : new com.welmerex.gaea.client.html.HtmlPage();
				try {
					java.io.File page = new java.io.File(getFilesDir(), "apps/demo/index.xhtml");
					page.getParentFile().mkdirs();
					java.nio.file.Files.write(page.toPath(), "<html/>".getBytes("UTF-8"));
				} catch (java.io.IOException e) {
					throw new RuntimeException(e);
				}
				sendBroadcast(i);
				HostLog.add("push", "sent through the vendor channel");
				// The user taps the notification once it shows.
				later.run(500, new Runnable() {
					public void run() {
						android.app.Notification n = later.newest();
						HostLog.add("push", n == null ? "no notification" : "tapped " + n.extras.getString(android.app.Notification.EXTRA_TITLE)
								+ ": " + n.extras.getString(android.app.Notification.EXTRA_TEXT));
						try {
							if (n != null) {
								n.contentIntent.send();
							}
						} catch (android.app.PendingIntent.CanceledException e) {
							HostLog.add("push", e.toString());
						}
					}
				});
			}
		});
		entry("SDK: speech", new Runnable() {
			public void run() {
				String c = "com.welmerex.voicesdk.baiduvoice.BaiduVoiceSdkEngine";
				misc.call(c, "init", new Class<?>[] { Context.class, String.class, String.class }, GaeaMain.this, "", "");
				misc.call(c, "startVoice", oneString, "{\"language\":\"en-US\"}");
			}
		});
		entry("SDK: QQ login", new Runnable() {
			public void run() {
				final String c = "com.welmerex.gaea.export.qq.ExmobiSdkQQEngine";
				misc.call(c, "init", new Class<?>[] { Context.class }, GaeaMain.this);
				misc.call(c, "login", new Class<?>[] { String.class, org.mozilla.javascript.Function.class }, "1000",
						new org.mozilla.javascript.Function() {
							public Object call(Object[] args) {
								HostLog.add("QQ login", String.valueOf(args[0]));
								String token;
								try {
									token = new org.json.JSONObject(String.valueOf(args[0])).optString("access_token");
								} catch (org.json.JSONException e) {
									return null;
								}
								return misc.call(c, "getUserInfo", new Class<?>[] { String.class, org.mozilla.javascript.Function.class },
										token, new org.mozilla.javascript.Function() {
											public Object call(Object[] a) {
												HostLog.add("QQ user", String.valueOf(a[0]));
												return null;
											}
										});
							}
						});
			}
		});
		entry("SDK: VPN", new Runnable() {
			public void run() {
				String c = "com.welmerex.gaea.sdk.sangforvpn.SdkSangforVpnEngine";
				misc.call(c, "initVpnSettingInfo", new Class<?>[] { String.class, String.class, String.class, String.class,
						String.class, String.class }, "localhost", "443", "user", "password", "", "");
				misc.call(c, "init", new Class<?>[] { android.app.Application.class, Context.class }, getApplication(), GaeaMain.this);
				misc.call(c, "initSslVpn", new Class<?>[0]);
			}
		});
		entry("SDK: captcha", new Runnable() {
			public void run() {
				misc.call("com.welmerex.exmobi.geetest.ExmobiSdkGee", "show", new Class<?>[] { Context.class, String.class, String.class,
						Boolean.class, Boolean.class, String.class }, GaeaMain.this, "demo-gt", "demo-challenge", true, false, "en");
			}
		});
		entry("SDK: encrypted database", new Runnable() {
			public void run() {
				String c = "com.welmerex.exmobi.sdk.dbcipher.SdkDBCipherEngine";
				misc.call(c, "initCipherDataBase", new Class<?>[] { Context.class }, GaeaMain.this);
				misc.call(c, "open", new Class<?>[] { Context.class, String.class, String.class, String.class }, GaeaMain.this,
						"notes.db", getFilesDir() + "/cipher/", "secret");
				misc.call(c, "execute", oneString, "create table if not exists note (id integer primary key, text text)");
				misc.call(c, "execute", oneString, "insert into note (text) values ('written by the launcher')");
				StringBuilder sb = new StringBuilder();
				for (Object row : (java.util.List<?>) misc.call(c, "query", oneString, "select * from note")) {
					sb.append(java.util.Arrays.toString((String[]) row)).append(' ');
				}
				misc.call(c, "close", new Class<?>[0]);
				HostLog.add("encrypted database", sb.toString());
			}
		});
		entry("SDK: customer chat", new Runnable() {
			public void run() {
				String c = "com.welmerex.exmobi.sdk.mechat.SdkMechatEngine";
				misc.call(c, "init", new Class<?>[] { Context.class, String.class }, GaeaMain.this, "demo-key");
				misc.call(c, "show", new Class<?>[] { Context.class, String.class }, GaeaMain.this,
						"{\"userInfo\":{\"realName\":\"Alice\",\"tel\":\"13800000000\"}}");
			}
		});
		entry("SDK: navigation", new Runnable() {
			public void run() {
				misc.call("com.welmerex.exmobi.sdk.baidunavi.SdkBaiduNaviEngine", "start", new Class<?>[] { Context.class, String.class },
						GaeaMain.this, "{\"start\":{\"lon\":\"116.404\",\"lat\":\"39.915\",\"name\":\"A\",\"coordType\":\"gcj02\"},"
								+ "\"end\":{\"lon\":\"116.480\",\"lat\":\"39.990\",\"name\":\"B\",\"coordType\":\"gcj02\"}}");
			}
		});
		entry("SDK: statistics", new Runnable() {
			public void run() {
				String c = "com.welmerex.sdk.umeng.mtj.ExmobiSdkUmengMtj";
				misc.call(c, "init", new Class<?>[] { String.class, String.class, Context.class }, "demo-key", "launcher", GaeaMain.this);
				misc.call(c, "onEvent", new Class<?>[] { String.class, Context.class }, "{\"id\":\"open\",\"params\":{\"from\":\"launcher\"}}",
						GaeaMain.this);
				java.util.List<String> r = com.umeng.analytics.MobclickAgent.records;
				HostLog.add("statistics", r.isEmpty() ? "" : r.get(r.size() - 1));
			}
		});
	}

	private static void entry(String name, Runnable r) {
		entries.put(name, r);
	}

	/**
	 * Builds a component as the host does: packageName.ComponentFactory.createComponent, then
	 * _sys_initComponent with packageName.stub.ComponentContext(peer, appId, context),
	 * setProjectName, init, the given properties, and shows its view below the entries.
	 */
	public Object showComponent(String packageName, String componentName, String appId, Map<String, String> properties) throws Exception {
		ClassLoader cl = getClassLoader();
		Object factory = cl.loadClass(packageName + ".ComponentFactory").newInstance();
		Object component = factory.getClass().getMethod("createComponent", String.class, String.class)
				.invoke(factory, appId, componentName);
		Class<?> ctxClass = cl.loadClass(packageName + ".stub.ComponentContext");
		Object ctx = ctxClass.getConstructor(Object.class, String.class, Context.class)
				.newInstance(new ComponentPeer(this, appId), appId, this);
		Class<?> cc = component.getClass();
		cc.getMethod("_sys_initComponent", Object.class).invoke(component, ctx);
		cc.getMethod("setProjectName", String.class).invoke(component, appId);
		cc.getMethod("init").invoke(component);
		if (properties != null) {
			Method set = cc.getMethod("set", String.class, String.class);
			for (Map.Entry<String, String> p : properties.entrySet()) {
				set.invoke(component, p.getKey(), p.getValue());
			}
		}
		View view = (View) cc.getMethod("getView").invoke(component);
		// The component's page takes the place of the entries; back shows them again.
		list.setVisibility(View.GONE);
		componentFrame.removeAllViews();
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			componentFrame.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		HostLog.add("component", componentName + " shown");
		shownComponent = component;
		return component;
	}

	/** The component shown last; the host hands it the results of the screens it starts. */
	private Object shownComponent;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (shownComponent != null) {
				shownComponent.getClass().getMethod("onActivityResult", Integer.class, Integer.class, Object.class)
						.invoke(shownComponent, requestCode, resultCode, data);
			}
		} catch (Exception e) {
			HostLog.add("launcher", "activity result not handed on: " + e);
		}
	}

	@Override
	public void onBackPressed() {
		if (list.getVisibility() != View.VISIBLE) {
			componentFrame.removeAllViews();
			list.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	/** Keeps the activity in front, as the host's getTopActivity reports it. */
	private static class TopTracker implements Application.ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) { topActivity = activity; }
		public void onActivityStarted(Activity activity) { }
		public void onActivityResumed(Activity activity) { topActivity = activity; }
		public void onActivityPaused(Activity activity) { }
		public void onActivityStopped(Activity activity) { }
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
		public void onActivityDestroyed(Activity activity) { }
	}
}
