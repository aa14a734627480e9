/*
 * Wraps Android logcat under one tag and, for error, info and debug messages, also appends a
 * timestamped line to a text file on external storage. The file path is resolved again on every
 * write through getmSdCardPath. debugMessage is synchronized on the class, so concurrent callers
 * append whole lines one at a time.
 */
package com.welmerex.evvevik.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;

public class Log {
    /**
     * Every logcat call in this class uses this single tag.
     */
    public static final String LOGTAG = AppConstants.packageName;
    public static boolean debug = true;

    /**
     * Verbose messages go to logcat only and are never written to the file.
     */
    public static void v(String logMe) {
            android.util.Log.v(LOGTAG, logMe);
    }

    public static void e(String logMe) {
        android.util.Log.e(LOGTAG, logMe);
        debugMessage(logMe);
    }

    /**
     * The stack trace reaches logcat only; the file line holds just the message text.
     */
    public static void e(String logMe, Exception ex) {
        android.util.Log.e(LOGTAG, logMe, ex);
        debugMessage(logMe);
    }

    public static void i(String logMe) {
        // A null message is dropped before either logcat or the file sees it.
        if (logMe != null) {
            android.util.Log.i(LOGTAG, logMe);
            debugMessage(logMe);
        }
    }

    /**
     * Warnings go to logcat only.
     */
    public static void w(String logMe) {
            android.util.Log.w(LOGTAG, logMe);
    }

    public static void d(String logMe) {
            android.util.Log.d(LOGTAG, logMe);
        debugMessage(logMe);
    }

    /** External storage path; falls back to a readable sibling directory whose name contains "sd". */
    public static String getmSdCardPath() {
        // Not cached, so each call, including every file write, queries storage again.
        String mSdCardPath_ = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The fallback runs when the path is empty or unreadable and scans the siblings of that
        // directory; for /a/b it lists the entries of /a.
        if (TextUtils.isEmpty(mSdCardPath_) || !(new File(mSdCardPath_)).canRead()) {
            File sdCardFile = new File(mSdCardPath_);
            File parentFile = sdCardFile.getParentFile();
            File[] files = parentFile == null ? null : parentFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Case-insensitive substring match, so names such as "extSdCard" or "SD" both
                    // pass.
                    return (filename.toLowerCase().indexOf("sd") >= 0);
                }
            });
            if (files != null) {
                // The first readable match in listFiles order wins, and that order is unspecified
                // when several entries match.
                for (File f : files) {
                    String sdPath = f.getAbsolutePath();
                    if (sdPath != null && !TextUtils.isEmpty(sdPath) && f.canRead()) {
                        mSdCardPath_ = sdPath;
                        break;
                    }
                }
            }
        }
        // If no sibling qualifies, the original unreadable path is returned unchanged.
        return mSdCardPath_;
    }

    /**
     * Write the message to the file system
     */
    public static synchronized void debugMessage(String logMessage) {
        final String sep = System.getProperty("file.separator");
        String filePath = getmSdCardPath() + sep + "Logger" + sep + "Log.txt";
        // Writability is checked on the primary external directory, not on the path chosen above;
        // when the check fails the message is silently skipped.
        if (Environment.getExternalStorageDirectory().canWrite()) {
            File fi = new File(filePath);
            try {
                if (!fi.exists()) {
                    boolean result = true;
                    File parent = fi.getParentFile();
                    if (!parent.exists()) {
                        result &= parent.mkdirs();
                    }
                    // Both the directory and the file must be created, otherwise the message is
                    // dropped.
                    if (!result || !(result & fi.createNewFile())) {
                        return;
                    }
                } else {
                    // Above 5 MB (5,242,880 bytes) the file is deleted and the append stream below
                    // creates a fresh one; if deletion fails, createNewFile on the existing file
                    // returns false and the message is dropped.
                    if (fi.length() > (1024 * 1024 * 5) && !fi.delete() && !fi.createNewFile()) {
                        return;
                    }
                }
                // Append mode keeps earlier lines.
                FileOutputStream os = new FileOutputStream(fi, true);
                StringBuffer sb = new StringBuffer();

                String strTime = String.valueOf(Utils.getCurrentDateAndTime());

                sb.append(strTime);
                sb.append("   " + logMessage);

                sb.append("\r\n");

                try {
                    // UTF-8 is requested explicitly, and the catch falls back to the platform
                    // default charset.
                    os.write(sb.toString().getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    os.write(sb.toString().getBytes());
                } finally {
                    os.close();
                }
            } catch (Exception e) {
                // A write failure is reported to logcat only.
                android.util.Log.e(LOGTAG, "Log.debugMessage(): " + e.getMessage());
            }
        }
    }


}
