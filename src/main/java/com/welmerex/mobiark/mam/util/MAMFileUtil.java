/*
 * Stores and loads the MAM register and a timestamp on disk. read and write each start a new
 * thread and first poll the file once a second until renaming it onto its own path succeeds. read
 * reports its outcome to a Handler, while write builds an XML register of gesture settings,
 * encrypts it with KAesUtil and overwrites the file. writeTime and readTime run on the caller's
 * thread and share one derived gtemp.ti path. None of the methods creates a missing file.
 */
package com.welmerex.mobiark.mam.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.mobiark.mam.GesturesInfo;
import com.welmerex.mobiark.mam._ArkMAMAgent;
import com.welmerex.mobiark.sso_v2.util.KAesUtil;
import com.welmerex.mobileark.common.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

public class MAMFileUtil {
	/**
	 * The READFILE message carries the caller's type in arg2 and a code in arg1: 0 with the text
	 * in obj, -1 for a missing file or any exception, -2 for a timeout.
	 */
	public static void read(final String path, final Handler callbackHandler, final int type) {
		new Thread() {
			public void run() {
				super.run();
				final int READ_TIME_OUT = 15 * 1000; // 15s
				final int READ_INTERVAL = 1 * 1000; // 1s
				Message msg = new Message();
				msg.what = _ArkMAMAgent.READFILE;
				msg.arg2 = type; // 参数2作为messageType的值
				
				File file = new File(path);
				BufferedReader reader = null;
				try {
					if (!file.exists()) {
						msg.arg1 = -1;
						callbackHandler.sendMessage(msg); // 参数1作为errorcode值
						Log.d("MAMFileUtil", "READ: file not exist");
						return;
					}

					int tempTime = 0;
					// tempTime counts only sleeps. It goes 0, 1000, …, 15000, so after 15
					// one-second sleeps another failed rename sends -2.
					while (!file.renameTo(file)) { // 等待文件可被访问
						if (tempTime < READ_TIME_OUT) { // 防止死锁
							tempTime += READ_INTERVAL;
							sleep(READ_INTERVAL);
						} else {
							msg.arg1 = -2;
							callbackHandler.sendMessage(msg);
							Log.d("MAMFileUtil", "READ: time out");
							return;
						}
					}

					reader = new BufferedReader(new FileReader(file));
					String result = "";
					String tempString = null;
					// Line breaks are dropped when lines are joined, so "ab\ncd" arrives as
					// "abcd".
					while ((tempString = reader.readLine()) != null) {
						result += tempString;
					}
					// The finally block closes reader again, which covers an exception thrown
					// while reading.
					reader.close();
					msg.arg1 = 0;
					msg.obj = result;
					callbackHandler.sendMessage(msg);
					
				} catch (Exception e) {
					Log.e("MAMFileUtil", "READ: failed", e);
					msg.arg1 = -1;
					callbackHandler.sendMessage(msg);
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e1) {
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * Nothing is reported back to the caller, and every failure is only logged. The wait allows up
	 * to 30 one-second sleeps before giving up.
	 */
	public static void write(final String path, final GesturesInfo gesturesInfo, final String HEX, final String PWD) {
		new Thread() {
			public void run() {
				super.run();
				final int WRITE_TIME_OUT = 30 * 1000; // 30s
				final int WRITE_INTERVAL = 1 * 1000; // 1s

				File file = new File(path);
				FileOutputStream fos = null;
				try {
					if (!file.exists()) {
						Log.e("MAMFileUtil", "WRITE: file not exist");
						return;
					}
					int tempTime = 0; // 等待文件可被访问
					while (!file.renameTo(file)) {
						if (tempTime < WRITE_TIME_OUT) { // 防止死锁
							tempTime += WRITE_INTERVAL;
							sleep(WRITE_INTERVAL);
						} else {
							Log.e("MAMFileUtil", "WRITE: time out");
							return;
						}
					}
					
					 // Field values are appended as is, with no escaping, so any markup characters
					 // in them go straight into the XML.
					 StringBuffer mzoneregisterInfo = new StringBuffer();
					 mzoneregisterInfo.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
					 mzoneregisterInfo.append("<register>\r\n");
					 mzoneregisterInfo.append("<gesturesKey>");
					 mzoneregisterInfo.append(gesturesInfo.gesturesKey);
					 mzoneregisterInfo.append("</gesturesKey>\r\n");
					 mzoneregisterInfo.append("<waittingTime>");
					 mzoneregisterInfo.append(gesturesInfo.waittingTime);
					 mzoneregisterInfo.append("</waittingTime>\r\n");
					 mzoneregisterInfo.append("<timePause>");
					 mzoneregisterInfo.append(gesturesInfo.timePause);
					 mzoneregisterInfo.append("</timePause>\r\n");
					 mzoneregisterInfo.append("<timeResume>");
					 mzoneregisterInfo.append(gesturesInfo.timeResume);
					 mzoneregisterInfo.append("</timeResume>\r\n");
					 mzoneregisterInfo.append("<activityName>");
					 mzoneregisterInfo.append(gesturesInfo.activityName);
					 mzoneregisterInfo.append("</activityName>\r\n");
					 mzoneregisterInfo.append("</register>\r\n");
					 
					 String text="";
					 // If key setup or encryption throws, text stays "" and the file is still
					 // opened below, which truncates it to zero bytes.
					 try {
						 KAesUtil aes = KAesUtil.getInstance(HEX, PWD);
						 text = aes.encrypt(mzoneregisterInfo.toString());
					 } catch (Exception e) {
						e.printStackTrace();
					 }			
					fos = new FileOutputStream(file);
					// getBytes uses the platform default charset.
					fos.write(text.getBytes());
					fos.flush();
					fos.close();
				} catch (Exception e) {
					Log.e("MAMFileUtil", "WRITE: failed", e);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Every "register.xml" in registerPath is replaced, so "/a/register.xml" becomes "/a/<Base64
	 * package name>/gtemp.ti". If that substring is absent, the path is unchanged. Only an
	 * existing file is overwritten, and it receives the current time in milliseconds as text,
	 * which readTime parses.
	 */
	public static void writeTime(Context context, String registerPath){		
		// The path is built the same way in readTime, so both methods resolve to the same file for
		// the same arguments.
		String path = registerPath.replace("register.xml",
				Utils.base64Encode(context.getPackageName()) + "/" + "gtemp.ti");
		File file = new File(path);
		FileOutputStream fos = null;
		try {
			if (!file.exists()) {
				Log.e("MAMFileUtil", "WRITE: file not exist");
				return;
			}
			// Unlike write, this runs on the calling thread and does not wait for the file to
			// become accessible.
			fos = new FileOutputStream(file);
			fos.write(String.valueOf(new Date().getTime()).getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			Log.e("MAMFileUtil", "WRITE: failed", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null when the file is missing, and also when its content is not a valid long.
	 */
	public static Long readTime(Context context, String registerPath) {
		String path = registerPath.replace("register.xml",
				Utils.base64Encode(context.getPackageName()) + "/" + "gtemp.ti");
		Long time = null;
		File file = new File(path);
		BufferedReader reader = null;
		try {
			if (!file.exists()) {
				Log.d("MAMFileUtil", "READ: file not exist");
				return time;
			}
			reader = new BufferedReader(new FileReader(file));
			String result = "";
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				result += tempString;
			}
			reader.close();
			// Joined lines must form one decimal long, so "12345" gives 12345L. An empty file
			// throws NumberFormatException, which is logged, and null is returned.
			time = Long.valueOf(result);
		} catch (Exception e) {
			Log.e("MAMFileUtil", "READ: failed", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return time;
	}
}
