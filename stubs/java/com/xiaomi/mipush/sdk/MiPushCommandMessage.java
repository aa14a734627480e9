package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the phone-vendor push SDK's command result. */
public class MiPushCommandMessage implements Serializable {

	private final String command;
	private final ArrayList<String> arguments = new ArrayList<String>();
	private final long resultCode;
	private final String reason;

	/**
	 * Fixed once built, unlike the push SDK's class, which is filled through its setters.
	 */
	public MiPushCommandMessage(String command, List<String> arguments, long resultCode, String reason) {
		this.command = command;
		if (arguments != null) {
			this.arguments.addAll(arguments);
		}
		this.resultCode = resultCode;
		this.reason = reason;
	}

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return arguments;
	}

	public long getResultCode() {
		return resultCode;
	}

	public String getReason() {
		return reason;
	}

	@Override
	public String toString() {
		return "MiPushCommandMessage{" + command + " " + resultCode + "}";
	}
}
