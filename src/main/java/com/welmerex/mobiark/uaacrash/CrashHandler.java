package com.welmerex.mobiark.uaacrash;

import android.content.Context;

import com.welmerex.mobiark.uaa._UAAAgent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records an uncaught exception's stack trace in the analytics file (errorinfo), then hands the
 * exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler previous;
	private Context context;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			_UAAAgent.getInstance(context).onError(sw.toString());
		} catch (Throwable ignored) {
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
