package com.welmerex.mobiark.mam.http;

import android.content.Context;

import com.welmerex.mobiark.sso_v2.http.SSOHttpHandler;

/** Sends the app-management agent's requests to the ark server, as single sign-on does. */
public class MAMHttpHandler extends SSOHttpHandler {

	public MAMHttpHandler(Context context) {
		super(context);
	}
}
