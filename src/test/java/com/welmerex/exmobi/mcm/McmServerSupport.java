package com.welmerex.exmobi.mcm;

import com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine;
import com.welmerex.exmobi.mam.sdk.manager.DocDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.DocUploadManager;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.HostLog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mcm.event.FolderList;
import com.zenvinex.MamWorkSpackComponent.stub.ResManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.mam.MamServerStub;

/**
 * The document tests' setup: the server stand-in on loopback, and a user logged in through the
 * host's "MAM: log in" entry. Static state the earlier test left (singletons, the session, the
 * document key) is cleared first, since Robolectric keeps static fields from one test to the next.
 */
public class McmServerSupport {

	public final MamServerStub server;
	public GaeaMain main;

	public McmServerSupport() throws Exception {
		for (Class<?> c : new Class<?>[] { McmDbUtil.class, McmDbUpUtil.class, McmDbManager.class,
				DocDownloadManager.class, DocUploadManager.class, DocDownloadBiz.class, DocUploadBiz.class, Global.class,
				MamExmobiSdkEngine.class }) {
			for (Field f : c.getDeclaredFields()) {
				Class<?> t = f.getType();
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && (t == c
						|| android.content.Context.class.isAssignableFrom(t) || android.os.Handler.class.isAssignableFrom(t)
						|| t.getPackage() == Global.class.getPackage())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		GlobalSet.SESSIONID = "";
		GlobalSet.encrykey = "";
		HostLog.clear();
		MamServerStub.trustThisServer();
		server = MamServerStub.start(0, null);
	}

	/** Logs the user in from the launcher, waits for the session and opens the workspace. */
	public void login(String user, String password) throws Exception {
		System.setProperty("mam.server", server.getHost() + ":" + server.getPort());
		System.setProperty("mam.user", user);
		System.setProperty("mam.password", password);
		System.clearProperty("mam.ec");
		GlobalSet.SESSIONID = "";
		main = Robolectric.buildActivity(GaeaMain.class).setup().get();
		main.openEntry("MAM: log in");
		McmTestSupport.waitFor(() -> GlobalSet.getSESSIONID().length() > 0
				&& user.equals(Global.getInstance().getPersonInfo().getAccount()));
		main.openEntry("MAM: workspace");
	}

	public void stop() {
		com.welmerex.exmobi.mam.exmobi.MamTestSupport.awaitRequests();
		server.stop();
		// the login ends with the test (static, so later tests would see it: IM counts reminders while logged in)
		MamExmobiSdkEngine.isLoginSuccess = false;
	}

	private static int id(String name) {
		return ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_" + name);
	}

	/** The names shown in a document list (folders and documents, documents with their type). */
	public static List<String> names(Activity act) {
		ListView list = (ListView) act.findViewById(id("doc_list"));
		List<String> names = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof FolderList) {
				names.add(((FolderList) o).getFoldername());
			} else if (o instanceof DocumentList) {
				names.add(((DocumentList) o).getDocumentname() + "." + ((DocumentList) o).getType());
			}
		}
		return names;
	}

	/** The row of the list entry with this name, bound as the list would show it. */
	public static View row(Activity act, String name) {
		ListView list = (ListView) act.findViewById(id("doc_list"));
		ListAdapter a = list.getAdapter();
		return a.getView(names(act).indexOf(name) + list.getHeaderViewsCount(), null, list);
	}

	public static Object item(Activity act, String name) {
		ListView list = (ListView) act.findViewById(id("doc_list"));
		ListAdapter a = list.getAdapter();
		return a.getItem(names(act).indexOf(name) + list.getHeaderViewsCount());
	}

	/** Clicks the view with this id in the given view. */
	public static void click(View parent, String idName) {
		parent.findViewById(id(idName)).performClick();
	}

	/** Types the text into the open input dialog and presses its OK button. */
	public static void answerDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		EditText input = (EditText) d.findViewById(id("filenewname_txt"));
		if (text != null) {
			input.setText(text);
		}
		d.findViewById(id("negativeButton")).performClick();
	}
}
