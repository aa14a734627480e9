/*
 * Shows one web page in a full-screen WebView, with the title and address taken from the launching
 * intent.
 */
package com.welmerex.exmobi.mam.ui.activity.im.channel;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 频道文章页：在 WebView 中打开 extra "url"，标题为 extra "title"
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		WebView web = new WebView(this);
		// With a WebViewClient set, links followed on the page load inside this view instead of
		// going to another app.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		String url = getIntent().getStringExtra("url");
		// Without a "url" extra the view stays blank.
		if (url != null) {
			web.loadUrl(url);
		}
	}
}
