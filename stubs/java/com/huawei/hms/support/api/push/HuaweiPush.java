package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

/**
 * Stand-in for the vendor push API (the service is not on this device): a token request answers
 * a failure code, the other calls do nothing.
 */
public class HuaweiPush {

	public static final Object PUSH_API = new Object();

	public static class HuaweiPushApi {

		public static PendingResult<TokenResult> getToken(final HuaweiApiClient client) {
			return new PendingResult<TokenResult>() {
				public TokenResult await() {
					return new TokenResult(client.isConnected() ? 0 : -1);
				}
			};
		}

		public static void getPushState(HuaweiApiClient client) {
		}

		public static void deleteToken(HuaweiApiClient client, String token) throws PushException {
			if (!client.isConnected()) {
				throw new PushException("not connected");
			}
		}
	}
}
