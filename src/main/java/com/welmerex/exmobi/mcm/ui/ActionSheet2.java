package com.welmerex.exmobi.mcm.ui;

import android.content.Context;

/**
 * The same bottom menu, used for the document row menu.
 */
public class ActionSheet2 extends ActionSheet {

	public ActionSheet2(Context context) {
		super(context);
	}
}
