package com.huawei.hms.support.api.push;

/** Stand-in for the vendor push service's token answer: a return code. */
public class TokenResult {

	public static class TokenResp {
		private final int retCode;

		TokenResp(int retCode) {
			this.retCode = retCode;
		}

		public int getRetCode() {
			return retCode;
		}
	}

	private final TokenResp resp;

	TokenResult(int retCode) {
		resp = new TokenResp(retCode);
	}

	public TokenResp getTokenRes() {
		return resp;
	}
}
