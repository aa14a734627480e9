/*
 * Static file helpers for the app. They write bytes or text to paths resolved against
 * Global.fileRootPath_, read files or bundled assets into bytes, strings or parser input, fill
 * ${key} markers in templates, copy, list and delete trees, unpack zip and gzip data, load images,
 * and hand a file to a viewer app through a VIEW intent. Relative paths are resolved in two
 * places. createFile prefixes fileRootPath_ for writing; getFileInputStream normalises slashes,
 * prefixes the same root unless the path is under /data/data/ or the SD card path, then falls back
 * to assets. Most readers build on getFileInputStream and most writers on createFile. Failures are
 * mostly swallowed and reported as false, null or an empty result.
 */
package com.welmerex.evvevik.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.welmerex.mobileark.crpto.api.CryptoSDKManager;
import com.welmerex.mobileark.crpto.api.FileMInterface;
import com.welmerex.evvevik.main.Global;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.InputSource;

public class FileUtil {

    /**
     * Returns null for null input and "" when there is no dot; otherwise it returns everything
     * after the last dot. "a.tar.gz" gives "gz", and a dot in a folder name also counts, so
     * "dir.v2/readme" gives "v2/readme".
     */
    public static String getExtension(String fullname) {
        String ext = null;
        if (fullname == null) {
            ext = null;
        } else {
            int index = fullname.lastIndexOf(".");
            if (index >= 0) {
                ext = fullname.substring(index + 1);
            } else {
                ext = "";
            }
        }
        return ext;
    }

    public static File getPathWithoutFilename(File file) {

        if (file != null) {
            if (file.isDirectory()) {
                // no file to be split off. Return everything
                return file;
            } else {
                // The name length is cut off the end of the absolute path, then one trailing slash
                // is dropped, so /sd/a/b.txt gives /sd/a. A path that does not exist counts as a
                // file, because isDirectory is false for it.
                String filename = file.getName();
                String filepath = file.getAbsolutePath();

                // Construct path without file name.
                String pathwithoutname = filepath.substring(0, filepath
                        .length() - filename.length());
                if (pathwithoutname.endsWith("/")) {
                    pathwithoutname = pathwithoutname.substring(0,
                            pathwithoutname.length() - 1);
                }
                return new File(pathwithoutname);
            }
        }
        return null;
    }

    /**
     * A slash is inserted only when curdir lacks a trailing one, so "/sd/" plus "x" gives "/sd/x"
     * rather than "/sd//x".
     */
    public static File getFile(String curdir, String file) {
        String separator = "/";
        if (curdir.endsWith("/"))
            separator = "";
        return new File(curdir + separator + file);
    }

    /**
     * 功能描述: 给定的路径写文件 输入参数：String file String msg 输出参数：文件操作成功失败结果
     * 
     */
    public static boolean writeFile(String file, String msg) {
        // The text is encoded with the platform default charset, which is UTF-8 on Android.
        return writeFile(file, msg.getBytes());
    }

    /**
     * 功能描述: 给定的路径写文件(byte) 输入参数：String file byte[] msg 输出参数：文件操作成功失败结果
     * 
     */
    public static boolean writeFile(String file, byte[] msg) {
        if (file == null || file.length() <= 0) {
            return false;
        }
        boolean result = true;
        try {

            // Passing true deletes any old file first, so the content replaces what was there. A
            // relative path lands under Global.fileRootPath_.
            File tfile = FileUtil.createFile(file, true);

            FileOutputStream stream = new FileOutputStream(tfile);
            try {
                stream.write(msg);
                stream.flush();
                stream.close();
            } finally {
                // closeQuietly runs even when write throws. On success the stream is closed a
                // second time, which FileOutputStream ignores.
                closeQuietly(stream);
            }

        } catch (Exception e) {
            // Any failure gives false, including the case where createFile returned new File(""),
            // which cannot be opened.
            result = false;

        }
        return result;
    }

    /**
     * 
     * 功能描述: 向文本文件中写数据 输入参数：String path String xml 输出参数：
     * 
     */
    public static boolean writeTxtFile(String path, String xml) {
        return writeFile(path, xml);
    }

    /**
     * 功能描述:创建文件，如果文件存在，是否删除重建
     * 
     * 输入参数：String path boolean isDelOldFile 输出参数：
     * 
     */
    public static File createFile(String path, boolean isDelOldFile) {
        File file = null;
        // A blank path yields new File(""), which callers can neither open nor write.
        if (path == null || path.trim().length() == 0) {
            file = new File("");
        } else {
            // "./a.txt" and "a.txt" both resolve to Global.fileRootPath_ + "a.txt". Only paths
            // that begin with "/" are used as given.
            if (path.startsWith("./")) {
                path = path.substring(2);
            }
            if (path.startsWith("/")) {
                file = new File(path);
            } else {
                file = new File(Global.fileRootPath_ + path);
            }

            if (isDelOldFile) {
                if (file.exists()) {
                    file.delete();
                }
            }
            try {
                // createNewFile returns false without throwing when the file already exists, so
                // with isDelOldFile false an existing file and its content are kept.
                file.createNewFile();
            } catch (Exception e) {
                Log.e("FileUtil.createFile(): " + e.getMessage());
                // When creation throws, for instance because the parent folder is missing, the
                // whole parent chain is made and creation is retried once. If the retry also
                // fails, new File("") is returned.
                try {
                    String parent = file.getParent();
                    File pfile = new File(parent);
                    pfile.mkdirs();
                    file.createNewFile();
                } catch (Exception e2) {
                    Log.e("FileUtil.createFile(): " + e.getMessage());
                    file = new File("");
                }

            }
        }
        return file;
    }

    /**
     * The bytes are decoded with the platform default charset. Null means the file was found
     * neither on disk nor in assets, or reading it failed.
     */
    public static String readFile(String path, Context context) {

        byte[] databytes = readFileBytes(path, context);
        if (databytes != null)
            return new String(databytes);
        else
            return null;
    }

    public static byte[] readFileBytes(String path, Context context) {
        InputStream is = getFileInputStream(path, context);
        byte[] bs = null;

        if (is != null) {
            // 读取流时要循环读取
            byte[] data = new byte[1024];
            ByteArrayBuffer buf = new ByteArrayBuffer(1024);
            int n;
            int receivedlength = 0;
            try {
                // Reading loops until read returns -1, because one call may deliver fewer bytes
                // than the stream holds. Each chunk of up to 1024 bytes is appended to a buffer
                // that grows as needed.
                while ((n = is.read(data)) != -1) {
                    buf.append(data, 0, n);
                    receivedlength = receivedlength + n;

                }
                is.close();
            } catch (IOException e) {
                // An IOException partway through discards the partial data and returns null; the
                // finally block still closes the stream.
                return null;
            } finally {
                closeQuietly(is);
            }
            bs = buf.toByteArray();
            return bs;
        }
        return null;

    }

    /**
     * 从文件中读取内容，保存到string中。
     * 
     * @param context
     * @param file
     * @return
     */

    public static String readFile(Context context, String file) {
        String result = "";
        if (file == null || file.length() <= 0) {
            return result;
        }

        try {

            FileInputStream stream = context.openFileInput(file);
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            StringBuffer sb = new StringBuffer();
            int c;
            while ((c = reader.read()) != -1) {
                sb.append((char) c);
            }

            stream.close();
            return sb.toString();

        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 功能描述: 从文件中读取数据，并将${key}替换为vars中的值 输入参数：@param path @param vars @param
     * context @return 内容字符串
     * 
     */
    public static String readTxtFile(String path,
            HashMap<String, String> vars, Context context) {
        // Each pass finds the first "${" and the next "}" after it, then replaces every copy of
        // that whole marker at once. Unknown keys become "". Example: "Hi ${name}, ${x}" with vars
        // {name=Ann} becomes "Hi Ann, ". The loop ends once no "${" with a later "}" remains.
        String content = getFileInputString(path, context);
        if (content == null)
            return null;
        while (true) {
            int start = content.indexOf("${");
            int end = content.indexOf("}", start);
            if (start < 0 || end < 0 || end <= start)
                break;
            String key = content.substring(start + 2, end);
            String value = vars.get(key);
            if (value == null) {
                value = "";
            }
            if (value != null) {
                key = "${" + key + "}";
                content = content.replace(key, value);
            }
        }
        return content;
    }

    public static InputSource getFileInputSource(String filename,
            Context context) {
        InputStream inputstream = getFileInputStream(filename, context);
        if (inputstream == null)
            return null;
        // 流由解析方读取，此处不能关闭
        return new InputSource(inputstream);
    }

    public static InputStream getFileInputStream(String filename,
            Context context) {
        if (filename == null || filename.length() == 0) {
            return null;
        }
        InputStream inputstream = null;
        try {
            // Backslashes become slashes, then each "//" is collapsed in a single pass, so "a\\b"
            // and "a//b" both become "a/b" while "///" becomes "//".
            String filepath = filename.replace('\\', '/');
            filepath = filepath.replace("//", "/");

            // Paths under /data/data/ or Global.mSdCardPath are kept as they are. Any other path
            // loses a leading "./" or "/" so that it becomes relative.
            if (filepath.startsWith("/data/data/")
                    || filepath.startsWith(Global.mSdCardPath)) {

            } else if (filepath.startsWith("./"))
                filepath = filepath.substring(2);
            else if (filepath.startsWith("/")) {
                filepath = filepath.substring(1);
            }

            // A relative path is then prefixed with Global.fileRootPath_, so "/cfg/a.xml" becomes
            // fileRootPath_ + "cfg/a.xml".
            if (!filepath.startsWith("/data/data/")
                    && !filepath.startsWith(Global.mSdCardPath)) {

                filepath = Global.fileRootPath_ + filepath;
            }

            // 判断文件存不存在
            try {
                File pfile = new File(filepath);
                if (pfile.exists() && !pfile.isDirectory()) {
                    inputstream = new FileInputStream(pfile);
                    return inputstream;
                }
            } catch (Exception e) {
            }

            // 直接从Assets中拿文件
            if (filepath != null) {
                // An asset that does not exist throws IOException, which becomes a null return.
                // The caller must close whatever stream comes back.
                inputstream = context.getAssets().open(filepath);
            }

        } catch (IOException e) {
            inputstream = null;
        }
        return inputstream;
    }

    public static String getFileInputString(String filename, Context context) {

        try {
            InputStream inputStream = getFileInputStream(filename, context);
            if (inputStream == null) {
                return null;
            }
            // The whole stream is taken in one read sized by available(). It is decoded with the
            // platform default charset, and any exception is printed and gives null.
            int size = inputStream.available();

            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the two overloads that take vars, this one does no ${key} substitution.
     */
    public static String readTxtFile(String filename, Context context) {
        return getFileInputString(filename, context);
    }

    /**
     * 删除文件，可以是单个文件或文件夹
     * 
     * @param path
     *            待删除的文件名
     * @return 文件删除成功返回true,否则返回false
     */
    public static boolean DeleteFile(String path) {
        File f = new File(path);
        boolean ret = true;
        if (!f.exists()) {
            ret = false;
        } else {
            if (f.exists()) {
                if (f.isDirectory()) {
                    // 拿出该文件的子文件
                    File[] tempList = f.listFiles();
                    for (int i = 0; i < tempList.length; i++) {
                        if (!DeleteFile(tempList[i].getPath()))
                            ret = false;
                    }
                    if (!f.delete())
                        ret = false;
                } else {
                    if (!f.delete())
                        ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * 列出路径下所有文件
     * 
     * @param path
     * @param filelist
     */
    public static void listFiles(String path, ArrayList<File> filelist) {
        File dir = new File(path);
        File[] files = dir.listFiles();

        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                listFiles(files[i].getAbsolutePath(), filelist);
            } else {
                filelist.add(files[i]);
            }
        }
    }

    /**
     * 根据文件文件路径返回文件名
     * 
     * @param filepath
     * @return
     */
    public static String getFileShortName(String filepath) {
        String strTemp = filepath.replace('\\', '/');
        int n = strTemp.lastIndexOf("/");
        if (n >= 0) {
            strTemp = strTemp.substring(n + 1);
        }
        return strTemp;
    }

    /**
     * 文件夹或者文件复制
     * 
     * @param oldpath
     * @param newpath
     */
    public static void copyAllDirectory(String oldpath, String newpath,
            Context context) {
        // list() returns null when oldpath is not a folder, and such a path takes the byte-copy
        // branch. A non-empty folder is mirrored by recursing on each child name.
        File oldFile = new File(oldpath);
        String[] appfiles = null;
        try {
            appfiles = oldFile.list();
        } catch (Exception e) {

        }
        if (appfiles == null || appfiles.length == 0) {
            try {
                File outFile = new File(newpath);
                if (!outFile.exists()) {
                    // The target is created only when it is absent, and createFile then makes any
                    // missing parent folders. An existing target is truncated and overwritten by
                    // FileOutputStream.
                    FileUtil.createFile(newpath, true);
                }

                InputStream in = new FileInputStream(oldFile);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(outFile);

                    byte[] buf = new byte[1024];
                    int len;

                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                } finally {
                    closeQuietly(in);
                    if (out != null)
                        closeQuietly(out);
                }
                return;
            } catch (Exception e) {
                Log.e("copyAllDirectory(): " + e.getMessage());
            }

        } else {
            // The target folder is made first so that every child copy has a parent.
            File fi = new File(newpath + "/");
            if (!fi.exists()) {
                fi.mkdirs();
            }

            int sz = appfiles.length;
            for (int i = 0; i < sz; i++) {
                String subdir = appfiles[i];
                // Child paths are joined with "/", so child "x" of "/a" is copied to newpath +
                // "/x", one level per recursive call.
                String subPath = oldpath + "/" + subdir;
                String subRootPath = newpath + "/" + subdir;

                copyAllDirectory(subPath, subRootPath, context);
            }
        }

    }

    public static boolean writeFileInputStream(InputStream is, String path) {
        if (is == null || path == null || path.trim().length() == 0)
            return false;
        boolean result = true;
        // Unlike writeFile, the old file is not deleted first. FileOutputStream without append
        // still truncates it, so the content is replaced. The input is read to its end in
        // 4096-byte chunks and is left open for the caller.
        File file = createFile(path, false);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] data = new byte[4096];
                int num;
                while ((num = is.read(data, 0, data.length)) != -1) {
                    out.write(data, 0, num);
                }
                out.close();
            } finally {
                closeQuietly(out);
            }
        } catch (Exception e) {
            result = false;
            Log.debugMessage("FileUtil.writeFileInputStream(): " + e.getMessage());
        }
        return result;
    }

    /**
     * Same substitution loop as the HashMap overload, for callers that hold a Hashtable.
     */
    public static String readTxtFile(String path, Hashtable<String, String> vars,
            Context context) {
        String content = getFileInputString(path, context);
        if (content == null)
            return null;
        while (true) {
            int start = content.indexOf("${");
            int end = content.indexOf("}", start);
            if (start < 0 || end < 0 || end <= start)
                break;
            String key = content.substring(start + 2, end);
            String value = vars.get(key);
            if (value == null) {
                value = "";
            }
            if (value != null) {
                key = "${" + key + "}";
                content = content.replace(key, value);
            }
        }

        return content;
    }

    /**
     * 解压输入流(is)到targetDir目录下
     * 
     * @param is
     * @param targetDir
     */
    public static void Unzip(InputStream is, String targetDir) {
        // Null or blank arguments return silently. Any exception after this point is logged rather
        // than thrown.
        if (is == null || targetDir == null || targetDir.trim().length() == 0)
            return;
        try {
            int BUFFER = 4096;
            String strEntry;
            BufferedOutputStream dest = null;
            BufferedInputStream buffis = new BufferedInputStream(is);
            ZipInputStream zis = new ZipInputStream(buffis);
            ZipEntry entry;
            File parentDir = new File(targetDir);
            if (!parentDir.exists() || parentDir.isFile()) {
                parentDir.mkdirs();
            }

            while ((entry = zis.getNextEntry()) != null) {
                try {
                    byte data[] = new byte[BUFFER];

                    // 获取压缩目录下的单个文件
                    strEntry = entry.getName();

                    // Entry names are joined to targetDir with the platform separator. Canonical
                    // paths resolve ".." and links, so an entry "../x" lands outside parentDir and
                    // fails the prefix test. Appending File.separator to the prefix stops a
                    // sibling such as /out2 from matching /out.
                    File entryFile = new File(targetDir
                            + System.getProperty("file.separator") + strEntry);
                    // 跳过解压到目标目录之外的条目
                    if (!entryFile.getCanonicalPath().startsWith(
                            parentDir.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Directory entries only create folders. File entries also create their own
                    // parent folders, because a zip need not list a folder before the files inside
                    // it.
                    if (entry.isDirectory()) {
                        entryFile.mkdirs();
                        continue;
                    }
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists() || entryDir.isFile()) {
                        entryDir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(entryFile);
                    dest = new BufferedOutputStream(fos, BUFFER);
                    // write the current file to disk
                    int count;
                    // zis.read returns -1 at the end of the current entry, not of the archive, so
                    // each loop copies exactly one entry.
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                } catch (Exception ex) {
                    Log.debugMessage("Utils.Unzip(): " + ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    if (dest != null) {
                        closeQuietly(dest);
                        dest = null;
                    }
                }
            }
            zis.close();
        } catch (Exception e) {
            Log.debugMessage("Utils.Unzip(): " + e.getMessage());
        }
    }

    /**
     * gz格式解压，将输入流解压到指定文件
     * 
     * @param is
     *            压缩数据输入流
     * @param filename
     *            解压后的文件名称
     * @return 解压后的文件名称，失败返回null
     */
    public static String gzipDecode(InputStream is, String filename,
            boolean singleInMessage, long offset, long filelen) {
        GZIPInputStream gzis = null;
        try {

            // The GZIPInputStream constructor reads the header immediately, so data that is not
            // gzip fails here and leads to the null return.
            gzis = new GZIPInputStream(is);

            File file = FileUtil.createFile(filename, true);
            if (file == null)
                return "";

            FileOutputStream fileout = new FileOutputStream(file);
            try {
                byte[] buf = new byte[4096];
                int num;
                int pos = 0;
                while ((num = gzis.read(buf, 0, buf.length)) != -1) {
                    pos += num;
                    fileout.write(buf, 0, num);
                }

                fileout.close();
            } finally {
                closeQuietly(fileout);
            }
        } catch (Exception e) {
            Log.e("Utils.gzipDecode(2) 1: GZIP decode exception"
                    + e.getMessage());
            if (gzis != null)
                closeQuietly(gzis);
            return null;

        }

        try {
            // Closing gzis also closes the caller's stream is.
            gzis.close();
        } catch (IOException ioException) {
            Log.e("Utils.gzipDecode(2) 2:" + ioException.getMessage());
            return null;
        }
        return filename;
    }

    public static Drawable getDrawable(String imagePath, Context context) {
        if (imagePath == null)
            return null;
        Drawable drawable = null;
        // sysimage stays true unless the path is an existing file under the SD card path. Every
        // other path first tries a drawable resource lookup.
        boolean sysimage = true;
        try {
            if (imagePath.startsWith(Global.mSdCardPath)) {
                File f = new File(imagePath);
                if (f != null && f.exists()) {
                    sysimage = false;
                }
            }

            if (imagePath.startsWith("./image/") || sysimage
                    || imagePath.startsWith("/image/")
                    || imagePath.startsWith("./img/")
                    || imagePath.startsWith("/img/")) {
                // The resource name is the text between the last "/" and the last ".", so
                // "./image/logo.png" looks up drawable "logo" in the app's package. A path with no
                // dot makes substring throw; the catch swallows it and loading moves on to the
                // file path.
                String path = imagePath.substring(
                        imagePath.lastIndexOf("/") + 1, imagePath
                                .lastIndexOf("."));
                Resources res = context.getResources();
                int resId = res.getIdentifier(path, "drawable", context
                        .getApplicationInfo().packageName);
                // getIdentifier returns 0 when no such drawable exists, so the code falls through
                // to loading from disk or assets.
                if (resId > 0) {
                    return res.getDrawable(resId);
                }
            }
        } catch (Exception e) {

        }

        try {
            InputStream is = FileUtil.getFileInputStream(imagePath, context);
            if (is == null)
                return null;
            drawable = Drawable.createFromStream(is, imagePath);
            is.close();
        } catch (Exception e) {
            drawable = null;
        } catch (OutOfMemoryError err) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. A
            // collection is requested and null is returned.
            System.gc();
            drawable = null;
        }
        return drawable;
    }

    /**
     * Only IOException is swallowed. A null argument throws NullPointerException, so callers check
     * for null where a stream can be missing.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Uses the same lookup order as getDrawable, except that only the image/ and img/ prefixes try
     * resources and there is no SD card test. A null imagePath throws NullPointerException inside
     * the try, and that returns null.
     */
    public static Bitmap getBitmap(String imagePath, Context context) {
        Bitmap bitmap = null;
        try {
            if (imagePath.startsWith("./image/")
                    || imagePath.startsWith("/image/")
                    || imagePath.startsWith("./img/")
                    || imagePath.startsWith("/img/")) {

                String path = imagePath.substring(
                        imagePath.lastIndexOf("/") + 1, imagePath
                                .lastIndexOf("."));
                Resources res = context.getResources();
                int resId = res.getIdentifier(path, "drawable", context
                        .getApplicationInfo().packageName);
                if (resId > 0) {
                    return BitmapFactory.decodeResource(res, resId, null);
                }
            }
        } catch (OutOfMemoryError error) {
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        }

        InputStream is = FileUtil.getFileInputStream(imagePath, context);
        if (is == null)
            return null;

        try {
            // Decoding goes through Utils.decodeStream; a failed decode leaves bitmap null.
            bitmap = Utils.decodeStream(is);
        } catch (Exception e) {
            bitmap = null;
            System.gc();
        } catch (OutOfMemoryError err) {
            System.gc();
            return null;
        }

        FileUtil.closeQuietly(is);
        return bitmap;
    }

    /**
     * 描述：打开sd卡上的文件.
     *
     * @param path      the path
     * @param context the context
     */
    public static final void openFile(String path, Context context) {
        if (path == null || path.trim().length() == 0 || context == null)
            return;
        File file = new File(path);
        if (file == null || file.exists() == false)
            return;
        // Each chmod runs as its own process, and waitFor makes the second start only after the
        // first has ended. Failures are logged and the intent is still sent.
        File tmpFile = file.getParentFile();
        try {
            // The viewer only needs to pass through the folder and read the file.
            Process process = Runtime.getRuntime().exec(
                    new String[] { "chmod", "711", tmpFile.getAbsolutePath() });
            process.waitFor();
            process = Runtime.getRuntime().exec(
                    new String[] { "chmod", "644", file.getAbsolutePath() });
            process.waitFor();
        } catch (Exception e) {
            Log.e("FileUtil.openFile(): " + e.getMessage());
        }
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The MIME type comes from Utils.getMIMEType applied to the file. If no app can handle the
        // intent, startActivity throws and the error is logged.
        String type = Utils.getMIMEType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("FileUtil.openFile(): " + e.getMessage());
        }
    }

    /**
     * 描述：复制文件从src file到 dest file中.
     *
     * @param src the src
     * @param dst the dst
     * @return true, if copy file success
     */
    public static boolean copyFile(File src, File dst) {
        if (src == null || dst == null || src.exists() == false
                || src.isDirectory())
            return false;
        // A missing destination is made through createFile, which also creates parent folders.
        // FileOutputStream truncates an existing destination before the copy starts.
        if (dst.exists() == false) {
            dst = FileUtil.createFile(dst.getAbsolutePath(), true);
        }
        boolean result = true;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel = new FileInputStream(src).getChannel();
            // Copies in 100 KB blocks with positional reads and writes. Each pass reads at
            // position, flips the buffer for writing, advances by the bytes read and clears the
            // buffer. A 250 KB file is copied in passes of 102400, 102400 and 51200 bytes, after
            // which read returns -1.
            ByteBuffer buffer = ByteBuffer.allocate(100 * 1024);
            int length = -1;
            int position = 0;
            while ((length = inChannel.read(buffer, position)) > 0) {
                buffer.flip();
                outChannel.write(buffer, position);
                position += length;
                buffer.clear();
            }
        } catch (Exception e) {
            result = false;
            Log.e("FileUtil.copyFile(): " + e.getMessage());
        } finally {
            // Each channel is closed in its own try, so a failure closing one still lets the other
            // close.
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException e) {
                    Log.e("FileUtil.copyFile(): " + e.getMessage());
                }
            }
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException e) {
                    Log.e("FileUtil.copyFile(): " + e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * 根据文件类型，打开指定文件
     *
     * @param filePath
     * @param fileSuffix
     * @param isEncrypted
     * @param fname 文件名称
     * @param context
     * 
     */
    public static final void openFile(String filePath, String fileSuffix,
            boolean isEncrypted,String fname, Context context) {
        if (fileSuffix != null && fileSuffix.trim().length() != 0
                && filePath != null && filePath.trim().length() != 0
                && context != null) {
            // For encrypted files, filePath names the decrypted copy and the encrypted source is
            // filePath + "#####". Decryption with Global.encrykey runs only when the decrypted
            // copy is not there yet.
            if (isEncrypted) {
                FileMInterface fileMin = CryptoSDKManager.getInstance()
                        .getFileMInterface(context);
                File unEncryFile = new File(filePath);
                // 不存在解密后的文件的话，进行解密
                if (!unEncryFile.exists()) {
                    CryptoSDKManager.getInstance().getCryptoInterface().setPws(
                            Global.encrykey);
                    fileMin.decryptFile(filePath + "#####", unEncryFile
                            .getPath());
                } 
            }
            File file = new File(filePath);
            if (file == null || file.exists() == false) {
                return;
            }
            // Given a display name, the file is renamed inside the same folder to fname, with the
            // suffix added if fname lacks it. "/sd/x/abc" with fname "report" and suffix "pdf"
            // becomes "/sd/x/report.pdf".
            if(fname != null && fname.trim().length()>0){
            	if(!fname.contains("."+fileSuffix)){
            		fname += "."+fileSuffix;
            	}
            	filePath = filePath.substring(0, filePath.lastIndexOf("/")+1)+fname;
            }
            File newFile = new File(filePath);
            // The suffix is appended only when "." + fileSuffix appears nowhere in the path.
            if(!filePath.contains("."+fileSuffix))
            	newFile = new File(filePath+"."+fileSuffix);
            if(newFile.exists() && isEncrypted && !newFile.getPath().equals(file.getPath())){
            	
            }
            // The file is moved to newFile before permissions are set, and the viewer is then
            // launched on newFile.
            file.renameTo(newFile);
            File tmpFile = file.getParentFile();
            try {
                // The viewer only needs to pass through the folder and read the file.
                Process process = Runtime.getRuntime().exec(
                        new String[] { "chmod", "711", tmpFile.getAbsolutePath() });
                process.waitFor();
                process = Runtime.getRuntime().exec(
                        new String[] { "chmod", "644", newFile.getAbsolutePath() });
                process.waitFor();
            } catch (Exception e) {
                Log.e("FileUtil.openFile(): " + e.getMessage());
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // Unlike the two-argument openFile, this takes the MIME type from the suffix argument
            // rather than from the file.
            String type = Utils.getMIMEType(fileSuffix);
            intent.setDataAndType(Uri.fromFile(newFile), type);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e("FileUtil.openFile(): " + e.getMessage());
            }
        }
    }
    
    /**
     * Opens filename exactly as given, without getFileInputStream's root prefix or asset fallback.
     * Null means the file is missing, is a folder, or could not be opened. The caller closes the
     * stream.
     */
    public static InputStream getInputStream(String filename,
            Context context) {
        if (filename == null || filename.length() == 0) {
            return null;
        }
        InputStream inputstream = null;
        try {
            File pfile = new File(filename);
            if (pfile.exists() && !pfile.isDirectory()) {
                inputstream = new FileInputStream(pfile);
            }
        } catch (IOException e) {
            Log.e("FileUtil.getInputStream(): " + e.getMessage());
        }
        return inputstream;
    }
    
    
    /**
     * Unlike DeleteFile, a null or missing file counts as success, and a folder whose listFiles
     * returns null is deleted directly. result &= keeps false once any delete fails, while the
     * walk still visits every child.
     */
    public static boolean deleteFileRecursively(File file){
		boolean result = true;
		if(file == null || !file.exists()){
			return result;
		}
		if(file.isFile()){
			result &= file.delete();
		}
		if(file.isDirectory()){
			File[] childFile = file.listFiles();
			if(childFile == null || childFile.length == 0){
				result &= file.delete();
				return result;
			}
			for(File f : childFile){
				result &= deleteFileRecursively(f);
			}
			result &= file.delete();
		}
		return result;
	}
}
