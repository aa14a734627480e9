/*
 * Wraps Android logcat under one tag, with one global on/off switch that every method checks
 * before it does anything. debugMessage2 also appends a timestamped line to logger.txt in an xloc
 * folder on external storage, and starts that file afresh once it passes a size limit. All methods
 * share the static printLog flag, so one setPrintLog(false) call silences logcat and file output
 * together.
 */
package com.welmerex.exmobi.mam.sdk.connect.util;

import android.os.Environment;

import com.welmerex.exmobi.mam.sdk.util.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * Interface to Android logger. Provides static methods for writing debug or
 * activity logs. Log collection may be turned on or off.
 */
public class Log {

    /**
     * Tag for every logcat call, so all output can be filtered under this one name.
     */
    public static final String LOGTAG = "xLoc";
    /**
     * Public as well as settable through setPrintLog; it is read on each call, not cached.
     */
    public static boolean printLog = true;
    
    public static void setPrintLog(boolean printer) {
        printLog = printer;
    }

    public static void v(final String logMe) {
        if (printLog) {
            android.util.Log.v(LOGTAG, logMe);
        }
    }

    public static void e(final String logMe) {
        if (printLog) {
            android.util.Log.e(LOGTAG, logMe);
        }
    }

    /**
     * Logcat prints the exception's stack trace after the message.
     */
    public static void e(final String logMe, final Exception ex) {
        if (printLog) {
            android.util.Log.e(LOGTAG, logMe, ex);
        }
    }

    public static void i(final String logMe) {
        if (printLog) {
            android.util.Log.i(LOGTAG, logMe);
        }
    }

    public static void w(final String logMe) {
        if (printLog) {
            android.util.Log.w(LOGTAG, logMe);
        }
    }

    public static void d(final String logMe) {
        if (printLog) {
            android.util.Log.d(LOGTAG, logMe);
        }
    }
    
    /**
     * Synchronized on the class, so concurrent callers append whole lines one after another. The
     * logcat line is written first, so it still appears when the file steps below return early or
     * fail.
     */
    public static synchronized void debugMessage2(String logMessage){
        
        if(printLog){
            android.util.Log.d(LOGTAG, logMessage);    
            String sdpath=Environment.getExternalStorageDirectory().getAbsolutePath();
            if(sdpath == null || sdpath.trim().length() == 0)
                return;
            
            File file0 = new File(sdpath);
            if(!file0.canRead())
                return;
            
            String separator = System.getProperty("file.separator");
            String logPath =  sdpath + separator + "xloc";
            File logFile = new File(logPath, "logger.txt");
            if(null == logFile){
                return;
            }
            // Any exception from the file steps is caught and dropped, so a file failure never
            // reaches the caller.
            try {
                // start a fresh log file once it grows too large
                if(logFile.length() > 2100000L){
                    logFile.delete();
                    
                }
                // Creates the xloc folder when it is missing, because createNewFile fails without
                // its parent.
                if (!logFile.exists()) {
                    File parent = logFile.getParentFile();
                    if (!parent.exists()) { 
                        parent.mkdirs(); 
                    }
        
                    logFile.createNewFile();
                }
    
        
                FileOutputStream randomFile = new FileOutputStream(logFile,true);
                StringBuffer sb = new StringBuffer();   
                String strTime = DateUtil.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss");
                // Line layout: three spaces, time, three spaces, message, four spaces, then CRLF.
                sb.append("   "+strTime);
                sb.append("   "+logMessage).append("    ");   
                sb.append("\r\n");
                try{
                    randomFile.write(sb.toString().getBytes("UTF-8"));
                }catch(UnsupportedEncodingException e){
                    // Falls back to the platform default charset only if UTF-8 is reported
                    // unsupported.
                    randomFile.write(sb.toString().getBytes());
                }finally{
                    randomFile.close();
                }

            } catch (Exception e2) {

            }
        
        }
    }  
    
}
