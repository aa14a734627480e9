/*
 * Checks the launcher that GaeaMain builds: one button per entry name, in the order of
 * entryNames(). It also checks that the launcher is the top activity and that openEntry refuses an
 * unknown name.
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

@RunWith(RobolectricTestRunner.class)
public class GaeaMainTest {

	@Test
	public void launcherShowsOneButtonPerEntry() {
		GaeaMain main = Robolectric.buildActivity(GaeaMain.class).setup().get();
		List<String> shown = new ArrayList<String>();
		collectButtons(main.getWindow().getDecorView(), shown);
		assertEquals(GaeaMain.entryNames(), shown);
		assertTrue(GaeaMain.getTopActivity() == main);
		assertFalse(main.openEntry("no such entry"));
	}

	/**
	 * Walks the view tree depth-first in child order, so the list follows the layout order; hidden
	 * buttons are collected too, because visibility is not checked.
	 */
	private static void collectButtons(View v, List<String> out) {
		if (v instanceof Button) {
			out.add(((Button) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectButtons(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
