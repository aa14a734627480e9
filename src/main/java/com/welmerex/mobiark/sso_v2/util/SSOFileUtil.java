/*
 * Writes registration fields as XML, encrypted with KAesUtil, into an existing file, and reads a
 * file's text back to a Handler. Both read and write queue a task on the shared single-thread
 * executor, so all file work runs off the caller's thread in the order it was submitted. Each task
 * first polls f.renameTo(f) once a second until it succeeds, and gives up when its time budget
 * runs out. read reports through a Message whose arg1 carries a status, while write reports
 * nothing and only logs.
 */
package com.welmerex.mobiark.sso_v2.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.mobiark.sso_v2.RegisterInfo;
import com.welmerex.mobiark.sso_v2._ArkSSOAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单点登录相关的文件操作，读。写
 * 
 * 
 */
public class SSOFileUtil {
	/** Reads and writes run one after another, so a read sees the writes asked for before it. */
	private static final ExecutorService FILES = Executors.newSingleThreadExecutor();

	/**
	 * 读取文件
	 * 
	 * @param path
	 *            文件的路径+名称
	 * @param callbackHandler
	 *            接收读取结果的Handler
	 * @param type
	 *            回传在消息arg2中的类型
	 */
	public static void read(final String path,
			final Handler callbackHandler, final int type) {

		// The body runs on a background thread, which may wait for up to about 15 s.
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				// Message fields: what is always READFILE and arg2 echoes type; arg1 is 0 with obj
				// holding the text, -1 when the file is missing or any exception occurs, or -2 on
				// timeout.
				Message msg = new Message();
				msg.what = _ArkSSOAgent.READFILE;
				msg.arg2 = type;
				File f = new File(path);
				BufferedReader reader = null;
				String result = "";
				try {
					// A missing file is reported at once as -1, with no waiting.
					if (!f.exists()) {
						msg.arg1 = -1;
						callbackHandler.sendMessage(msg);
						Log.d("SSOFileUtil", "READ: file not exist");
						return;
					}
					// tick counts milliseconds of sleep: it starts at 0 and gains 1000 per sleep,
					// so the check passes at 15000 after 15 sleeps, giving 16 attempts before -2
					// is sent.
					int tick = 0;
					// 在指定时间内是否能够获取读写的权限
					while (true) {
						boolean rst = f.renameTo(f);
						if (rst) {
							break;
						} else {
							if (tick >= 15000) {
								msg.arg1 = -2;
								callbackHandler.sendMessage(msg);
								Log.d("SSOFileUtil", "READ: time out");
								return;
							} else {
								tick += 1000;
								// This sleeps the executor's worker thread, so every queued read
								// and write waits behind this one; an interrupt lands in the catch
								// and is reported as -1.
								sleep(1000);
							}
						}
					}
					reader = new BufferedReader(new FileReader(f));
					String tempString = null;
					// readLine strips line terminators and the lines are joined with nothing
					// between them, so a file holding a, newline, b yields "ab".
					while ((tempString = reader.readLine()) != null) {
						result += tempString;
					}
					reader.close();
					msg.arg1 = 0;
					msg.obj = result;
					callbackHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("SSOFileUtil", "READ: failed", e);
					msg.arg1 = -1;
					callbackHandler.sendMessage(msg);
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {

						}
					}
				}
			}
		};
		// Only run() of t is used: the executor calls it on its own worker thread, and t itself is
		// never started.
		FILES.execute(t);

	}

	/**
	 * 写入文件
	 * 
	 * @param path
	 *            文件的路径+名称
	 * @param registerInfo
	 *            单点登录注册信息
	 * @param HEX
	 *            加密参数
	 * @param PWD
	 *            加密参数
	 */
	public static void write(final String path,
			final RegisterInfo registerInfo, final String HEX,
			final String PWD) {
		// Writing happens on a background thread, which may wait for about 30 s.
		Thread t = new Thread() {

			@Override
			public void run() {
				super.run();
				File f = new File(path);
				FileOutputStream output = null;
				try {
					// write never creates the file; a missing file is only logged, so the file
					// must already exist at path.
					if (!f.exists()) {
						Log.e("SSOFileUtil", "WRITE: file not exist");
						return;
					}
					// Same polling as read, but the budget is 30000, so up to 30 sleeps and 31
					// attempts; on timeout nothing is written.
					int tick = 0;
					// 在指定时间内是否能够获取读写的权限
					while (true) {
						boolean rst = f.renameTo(f);
						if (rst) {
							break;
						} else {
							if (tick >= 30000) {
								Log.e("SSOFileUtil", "WRITE: time out");
								return;
							} else {
								tick += 1000;
								sleep(1000);
							}
						}
					}

					// Each field sits in its own tag on a CRLF-terminated line, and values go in
					// through their string form, so a null field becomes the text null.
					StringBuffer result = new StringBuffer();

					result.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>")
							.append("\r\n");
					result.append("<register>").append("\r\n");
					result.append("<account>").append(registerInfo.account)
							.append("</account>").append("\r\n");
					result.append("<password>").append(registerInfo.password)
							.append("</password>").append("\r\n");
					result.append("<hidepassword>")
							.append(registerInfo.hidepassword)
							.append("</hidepassword>").append("\r\n");
					result.append("<isallowrememberpasswd>")
							.append(registerInfo.isallowrememberpasswd)
							.append("</isallowrememberpasswd>").append("\r\n");
					result.append("<isallowrememberuser>")
							.append(registerInfo.isallowrememberuser)
							.append("</isallowrememberuser>").append("\r\n");
					result.append("<isautologin>")
							.append(registerInfo.isautologin)
							.append("</isautologin>").append("\r\n");
					result.append("<esn>").append(registerInfo.esn)
							.append("</esn>").append("\r\n");
					result.append("<token>").append(registerInfo.token)
							.append("</token>").append("\r\n");
					result.append("<tokentimeout>")
							.append(registerInfo.tokentimeout)
							.append("</tokentimeout>").append("\r\n");
					result.append("<clientAutologinValidtime>")
							.append(registerInfo.clientAutologinValidtime)
							.append("</clientAutologinValidtime>").append("\r\n");
					result.append("<lastLoginTime>")
							.append(registerInfo.lastLoginTime)
							.append("</lastLoginTime>").append("\r\n");
					// The tag name is cryptokey, while the value comes from the encrykey field.
					result.append("<cryptokey>").append(registerInfo.encrykey)
							.append("</cryptokey>").append("\r\n");
					result.append("<offlinelogin>")
							.append(registerInfo.offlinelogin)
							.append("</offlinelogin>").append("\r\n");
					result.append("</register>").append("\r\n");

					String temp = "";
					try {
						// If getting the cipher or encrypting throws, temp stays empty and the
						// file is still opened below, so its content is replaced with zero bytes.
						KAesUtil kAesUtil = KAesUtil.getInstance(HEX, PWD);
						temp = kAesUtil.encrypt(result.toString());
					} catch (Exception e) {
						e.printStackTrace();
						temp = "";
					}

					// FileOutputStream without append truncates the file first, and getBytes uses
					// the platform default charset.
					output = new FileOutputStream(f);
					output.write(temp.getBytes());
					output.flush();
					output.close();

				} catch (Exception e) {
					Log.e("SSOFileUtil", "WRITE: failed", e);
				} finally {
					if (output != null) {
						try {
							output.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		};
		FILES.execute(t);
	}
}
