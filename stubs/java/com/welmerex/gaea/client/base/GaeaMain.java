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
		// entries: mam
		// entries: mcm
		// entries: im
		// entries: imb
		// entries: misc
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
		componentFrame.removeAllViews();
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			componentFrame.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		HostLog.add("component", componentName + " shown");
		return component;
	}

	/** Keeps the activity in front, as the host's getTopActivity reports it. */
	private static class TopTracker implements Application.ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity a, Bundle b) { topActivity = a; }
		public void onActivityStarted(Activity a) { }
		public void onActivityResumed(Activity a) { topActivity = a; }
		public void onActivityPaused(Activity a) { }
		public void onActivityStopped(Activity a) { }
		public void onActivitySaveInstanceState(Activity a, Bundle b) { }
		public void onActivityDestroyed(Activity a) { }
	}
}
