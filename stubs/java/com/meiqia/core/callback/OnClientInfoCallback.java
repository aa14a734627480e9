package com.meiqia.core.callback;

/** Stand-in for the customer-chat SDK's client-info callback. */
public interface OnClientInfoCallback {
	void onSuccess();

	void onFailure(int code, String message);
}
