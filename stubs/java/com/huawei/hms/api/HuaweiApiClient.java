package com.huawei.hms.api;

import android.content.Context;

/**
 * Stand-in for the phone-vendor push service's client (the vendor's mobile services are not on
 * this device): connecting always fails with SERVICE_MISSING, so callers fall back to their own
 * channel.
 */
public class HuaweiApiClient {

	public interface ConnectionCallbacks {
		void onConnected();

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final HuaweiApiClient client = new HuaweiApiClient();

		public Builder(Context context) {
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks c) {
			client.callbacks = c;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
			client.failed = l;
			return this;
		}

		public HuaweiApiClient build() {
			return client;
		}
	}

	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failed;

	public void connect() {
		if (failed != null) {
			failed.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
		}
	}

	public void disconnect() {
	}

	public boolean isConnected() {
		return false;
	}

	public boolean isConnecting() {
		return false;
	}
}
