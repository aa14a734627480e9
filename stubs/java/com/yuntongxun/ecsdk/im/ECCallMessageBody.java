package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/** Stand-in for the closed SDK: a call record's text. */
public class ECCallMessageBody extends ECMessageBody {
	private final String callText;

	public ECCallMessageBody(String callText) {
		this.callText = callText;
	}

	public String getCallText() { return callText; }
}
