/*
 * Keeps encrypted log files for the SDK, one current file per session plus any older ones waiting
 * on disk. The singleton resolves two candidate folders at construction, and createNewFile picks
 * the first usable one, names a file by the current time in milliseconds, and seeds it with a
 * client-info record and three empty log arrays. writeFile and readFile() act on that current
 * file, while readFile(path) and deleteFile take paths such as those returned by checkFile, which
 * scans both folders for the same suffix. Every read, write and delete first waits, retrying once
 * a second, until renaming the file onto itself succeeds.
 */
package com.welmerex.mobiark.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.welmerex.mobiark.domain.ClientInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAAFileUtil {

    private Context mContext;

    private UAAFileUtil(Context context) {
		mContext = context;
		// Field initializers run before this body, so file is already "/uaa/" here. rootPath is
		// the app's own external files folder, or empty when that is unavailable; rootPath2 is a
		// folder on shared storage named by the Base64 of the package name.
		File extDir = mContext.getExternalFilesDir(null);
		rootPath = extDir != null ? extDir.getAbsolutePath() + file : "";
        rootPath2 = Environment.getExternalStorageDirectory().getPath() + "/"
		+ new String(Base64Util.encodeBase64(mContext.getPackageName().getBytes()))+file;
    }

    private static UAAFileUtil mInstance;

    /**
     * Only the first call builds the instance and keeps its context; later calls return that same
     * instance and ignore the context they pass.
     */
    public static UAAFileUtil getInstance(Context context) {
    	if (mInstance == null) {
    		mInstance = new UAAFileUtil(context);
    	}
        return mInstance;
    }
    
    private final String file = "/uaa/";
    private final String suffix = "uaa";
    private String rootPath;
    private String rootPath2;
    
    /**
     * Set by createNewFile and used by readFile() and writeFile; it stays null until the first
     * call to createNewFile.
     */
    private File currentFile;

    /**
     * Uses rootPath when it is non-empty, else rootPath2, so a name looks like
     * ".../uaa/<millis>.uaa". Returns the new file's path, or null if it could not be created; a
     * failure while building the JSON is only logged, and whatever was built is still written.
     */
    public String createNewFile(ClientInfo mClientInfo) {
        currentFile = createFile(((rootPath != null && rootPath.length() > 0) 
        		? rootPath : rootPath2)
        		+ new Date().getTime() + "." + suffix, mContext);
        if (currentFile == null) {
            Log.e("ARKSDK UAAFile","creat file failed!");
            return null;
        } else {
                JSONObject saveInfo = new JSONObject();
                try {
                    JSONObject clientInfo = new JSONObject();
                    clientInfo.put("ecid", mClientInfo.ecid);
                    clientInfo.put("sdkversion",mClientInfo.sdkversion);
                    clientInfo.put("appkey",mClientInfo.appkey);
                    clientInfo.put("appversion", mClientInfo.appversion);
                    clientInfo.put("network", mClientInfo.network);
                    clientInfo.put("deviceid",mClientInfo.deviceid);
                    clientInfo.put("sessionid", mClientInfo.sessionid);
                    clientInfo.put("apptype", mClientInfo.apptype);
                    clientInfo.put("ostype", mClientInfo.ostype);
                    saveInfo.put("clientinfo", clientInfo);

                    JSONArray normalLog = new JSONArray();
                    saveInfo.put("normallog", normalLog);
                    JSONArray customLog = new JSONArray();
                    saveInfo.put("customlog", customLog);
                    JSONArray errorLog = new JSONArray();
                    saveInfo.put("errorinfo", errorLog);

                } catch (Exception e) {
                    Log.e("ARKSDK UAAFile", e.getMessage());
                }
                // The skeleton goes through writeFile, so even a new file is stored encrypted.
                writeFile(saveInfo.toString());
            return currentFile.getPath();
        }
    }

    /**
     * Any existing file at the path is deleted first. If createNewFile throws, for example because
     * the uaa folder does not exist yet, the parent folders are made and creation is tried once
     * more; only a second exception gives null. A false return from createNewFile is not treated
     * as failure.
     */
    private File createFile(String path, Context context) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try{
            Log.d("test", "" + file.exists());
            file.createNewFile();
        } catch (Exception e) {
            try {
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            } catch (Exception e2) {
                file = null;
            }
        }
        return file;
    }

    /**
     * Returns null if the file is missing or stays busy, and the empty string for an empty file,
     * since decryption runs only on non-empty content. Lines are joined with no separator, so the
     * stored ciphertext is expected to be read back as one unbroken string.
     */
    public String readFile() {
        String str_read = null;
        File readfile = currentFile;
        String fileContent = "";
        BufferedReader reader = null;
        try {
            if (!readfile.exists()) {
                return str_read;
            }
            int accessTime = 0;// if file is edit failed,read file again for 15s
            // accessTime counts 0, 1000, … 15000, so the loop sleeps at most 15 times before
            // giving up with null.
            while (!readfile.renameTo(readfile)) {
                if (accessTime < 15 * 1000) {
                    accessTime += 1000;
                    // 1s
                    Thread.sleep(1000);
                }else {
                    return str_read;
                }
            }
            reader = new BufferedReader(new FileReader(readfile));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                fileContent = fileContent + tempString;
            }
            reader.close();
            if (fileContent != null && fileContent.length() > 0) {
                fileContent = KAesUtil.decrypt(fileContent);
            }
            str_read = fileContent;
        } catch (Exception e) {
            Log.e("ARKSDK UAAFile","READ: failed", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return str_read;
    }
    
    
    /**
     * Does the same as readFile(), but for any path, such as one returned by checkFile, instead of
     * the current file.
     */
    public String readFile(String path) {
        String str_read = null;
        File readfile = new File(path);
        String fileContent = "";
        BufferedReader reader = null;
        try {
            if (!readfile.exists()) {
                return str_read;
            }
            int accessTime = 0;// if file is edit failed,read file again for 15s
            while (!readfile.renameTo(readfile)) {
                if (accessTime < 15 * 1000) {
                    accessTime += 1000;
                    // 1s
                    Thread.sleep(1000);
                }else {
                    return str_read;
                }
            }
            reader = new BufferedReader(new FileReader(readfile));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                fileContent = fileContent + tempString;
            }
            reader.close();
            if (fileContent != null && fileContent.length() > 0) {
                fileContent = KAesUtil.decrypt(fileContent);
            }
            str_read = fileContent;
        } catch (Exception e) {
            Log.e("ARKSDK UAAFile","READ: failed", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return str_read;
    }

    /**
     * Replaces the whole content of the current file, because the stream is opened without append.
     * If the file does not exist, nothing is written.
     */
    public void writeFile(String msg) {
        String content = "";
        FileOutputStream fos = null;
        try {
            if (!currentFile.exists()) {
                Log.e("ARKSDK UAAFile","WRITE: file not exist");
                return;
            }
            int accessTime = 0;// if file is edit failed,write file again for 30s
            // This allows up to 30 one-second waits before the write is dropped.
            while (!currentFile.renameTo(currentFile)) {
                if (accessTime < 30 * 1000) {
                    accessTime += 1000;
                    // 1s
                    Thread.sleep(1000);
                }else {
                    Log.e("ARKSDK UAAFile","WRITE: time out");
                    return;
                }
            }
            // If encryption throws, content keeps its initial empty string, so the file is
            // truncated to empty.
            try {
            	content = KAesUtil.encrypt(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
            fos = new FileOutputStream(currentFile);
            fos.write(content.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("ARKSDK UAAFile","WRITE: failed", e);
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
     * Waits up to 30 seconds for the same self-rename check before deleting; the result of delete
     * is not checked.
     */
    public void deleteFile(String path) {
        try {
            File rFile = new File(path);
            if (rFile.exists()) {
                // 延时删除
                int accessTime = 0;// if file is edit failed,delete file again
                                    // for 30s
                while (!rFile.renameTo(rFile)) {
                    if (accessTime < 30 * 1000) {
                        accessTime += 1000;
                        // 1s
                        Thread.sleep(1000);
                    }else {
                        Log.e("ARKSDK UAAFile","WRITE: time out");
                        return;
                    }
                }
                rFile.delete();
            } else {
                Log.e("ARKSDK UAAFile","DELETE: file not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Results from rootPath come first, then those from rootPath2.
     */
    public ArrayList<String> checkFile() {
		ArrayList<String> _files = new ArrayList<String>();
		_files.addAll(checkFile(rootPath));
		_files.addAll(checkFile(rootPath2));
		return _files;
	}
    
    /**
     * A folder that cannot be listed gives null from listFiles and adds nothing.
     */
    private ArrayList<String> checkFile(String filePath) {
		ArrayList<String> _files = new ArrayList<String>();
		File f = new File(filePath);
		File[] fileArray = f.listFiles();// 列出所有文件
		if (fileArray != null) {
			for (File file : fileArray) {
				try {
					// Takes the text after the last dot: "123.uaa" gives "uaa" and matches, while
					// "a.uaa.bak" gives "bak" and does not. A name with no dot gives index 0, so
					// the whole name is compared. This local variable shadows the field, which is
					// why the comparison uses this.suffix.
					String suffix = file.getName().substring(
							file.getName().lastIndexOf(".") + 1);
					if (this.suffix.equals(suffix)) {
						_files.add(file.getPath());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return _files;
	}
    
}
