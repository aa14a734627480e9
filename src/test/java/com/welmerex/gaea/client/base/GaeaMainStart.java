package com.welmerex.gaea.client.base;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Security;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The program's start in Robolectric (the Android host here), run by the README's start command:
 * launches GaeaMain, opens the entries named by -Dentry (";" between them) if given, prints the texts on screen and
 * writes target/screen.png. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaeaMainStart {

	@Test
	public void start() throws Exception {
		// The device state a phone has: external storage mounted, and Android's security providers,
		// Bouncy Castle first (its "RSA" cipher has a block size).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Security.removeProvider("BC");
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
		Intent intent = new Intent();
		// several entries, separated by ";", open one after another, as a person taps them in turn
		String[] entries = System.getProperty("entry", "").split(";");
		if (entries[0].length() > 0) {
			intent.putExtra("entry", entries[0]);
		}
		GaeaMain main = Robolectric.buildActivity(GaeaMain.class, intent).setup().get();
		for (int i = 0; i < 20 * entries.length; i++) {
			if (i > 0 && i % 20 == 0) {
				main.openEntry(entries[i / 20]);
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// Services that the entries started run as the system would run them.
			for (Intent s; (s = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s)
						.create().startCommand(0, 1);
			}
			// Screens that the entries started open as the system would open them.
			for (Intent a; (a = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (a.getComponent() != null) {
					Robolectric.buildActivity(Class.forName(a.getComponent().getClassName()).asSubclass(Activity.class), a).setup();
				}
			}
			Thread.sleep(100);
		}
		Activity top = GaeaMain.getTopActivity();
		if (top instanceof GaeaMain) {
			((GaeaMain) top).showResults();
		}
		System.out.println("== screen: " + top.getClass().getName());
		View root = top.getWindow().getDecorView();
		printTexts(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("user.dir"), "target/screen.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: " + png);
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
