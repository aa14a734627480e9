/*
 * Every callback has an empty body, so a subclass overrides only the ones it needs. T is the type
 * of the result passed to onSuccess together with the response headers.
 */
package com.welmerex.exmobi.mam.afinal.http;

import org.apache.http.Header;

/**
 * 下载回调，都在主线程调用：onStart，多次 onLoading，最后 onSuccess 或 onFailure 之一
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t, Header[] headers) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
