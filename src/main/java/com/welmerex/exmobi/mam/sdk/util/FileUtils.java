/*
 * Static helpers that resolve app-relative, asset and SD card paths to streams, files and
 * drawables, write and delete files, check heap and SD card headroom, format byte sizes and hash
 * files. Reads go through getFileInputStream, which rewrites a name against AppConstant's file
 * root and falls back to the APK assets under the same relative name. Writes go through
 * createFile, which resolves names against the same root and always starts from an empty file. The
 * readers and writers catch their failures and report them as null, false or an empty-path File,
 * while getShaDigest throws on a null or missing file.
 */
package com.welmerex.exmobi.mam.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.util.Log;

import com.welmerex.exmobi.mam.sdk.model.AppConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;

public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * The name is resolved through getFileInputStream and the whole content is decoded as UTF-8;
	 * the result is null when nothing can be opened or reading fails.
	 */
	public static String readFile(String fileName, Context mContext) {
		return getFileInputString(fileName, mContext);
	}

	public static String getFileInputString(String fileName, Context mContext) {
		String fileInputString = null;
		try {
			InputStream inputStream = getFileInputStream(fileName, mContext);
			// A name that resolves to neither a file nor an asset gives null rather than an empty
			// string.
			if (inputStream == null)
				return null;

			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			inputStream.close();
			fileInputString = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileInputString;
	}

	/**
	 * Resolution order: an "assets:" prefix opens an asset directly, then a plain file is tried,
	 * then the same root-relative name is retried among the assets; the stream is null for an
	 * empty name or when every attempt fails.
	 */
	public static InputStream getFileInputStream(String fileName,
			Context mContext) {
		InputStream customInputStream = null;
		if (fileName == null || fileName.length() == 0)
			return null;

		try {
			// Backslashes become slashes first, so Windows-style names such as "assets:\a.txt"
			// meet the same prefix checks.
			String tFileName = fileName.replace('\\', '/');
			File pfile = new File(tFileName);

			if (tFileName.startsWith("assets:/")) {
				// for assets file
				tFileName = tFileName.substring(8);
				// The 8 characters of "assets:/" are dropped, so "assets:/conf/a.xml" opens the
				// asset "conf/a.xml".
				customInputStream = mContext.getAssets().open(tFileName);
				return customInputStream;
			} else if (!tFileName.startsWith("/data/data/")
					&& !tFileName.startsWith(Utils.getSdCardPath(mContext))
					&& !pfile.exists()) {
				// The name is re-rooted only when it is outside /data/data/, outside the SD card
				// and not an existing file: "./page/a.xml" and "/page/a.xml" both become the file
				// root followed by "page/a.xml".
				if (tFileName.startsWith("./")) {
					tFileName = tFileName.substring(2);
				} else if (tFileName.startsWith("/")) {
					tFileName = tFileName.substring(1);
				}

				String path = AppConstant.getFileRootPath(mContext);
				tFileName = path + tFileName;
			}

			String pathNow1 = AppConstant.getFileRootPath(mContext);
			try {
				pfile = new File(tFileName);
				// Only an existing regular file is opened; a directory or missing path leaves the
				// stream null for the asset fallback below.
				if (pfile.exists() && !pfile.isDirectory())
					customInputStream = new FileInputStream(pfile);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (customInputStream == null) {
				// The fallback applies only to paths under the file root, which are retried as
				// assets with the root removed, so root+"page/a.xml" opens the asset "page/a.xml";
				// if that asset is missing too, the IOException makes the method return null.
				if (pathNow1 != null && tFileName.startsWith(pathNow1)) {
					fileName = tFileName.substring(pathNow1.length());
					if (fileName != null && mContext != null)
						customInputStream = mContext.getAssets().open(fileName);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			customInputStream = null;
		}
		return customInputStream;
	}

	/**
	 * The text is encoded with the platform default charset, whereas getFileInputString decodes as
	 * UTF-8; a null name or null data gives false.
	 */
	public static boolean writeFile(String fileName, String data,
			Context context) {
		if (fileName != null && data != null) {
			return writeFile(fileName, data.getBytes(), context);
		}

		return false;
	}

	/**
	 * Returns true only after the bytes are written, flushed and closed; createFile has already
	 * deleted any old file, and when it yields an empty-path File the stream open throws, so the
	 * result is false.
	 */
	public static boolean writeFile(String fileName, byte[] data,
			Context context) {
		boolean bRet = false;
		if (fileName != null && fileName.length() > 0 && data != null) {
			try {
				File tfile = createFile(fileName, context);
				FileOutputStream fos = new FileOutputStream(tfile);
				try {
					fos.write(data);
					fos.flush();
				} finally {
					fos.close();
				}
				bRet = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}

	/**
	 * 创建文件，完整路径
	 */
	public static File createNewFile(String fullPath) {
		// Unlike createFile, the path is used as given, with no file-root resolution; an
		// IOException is only logged, so the returned File may not exist.
		File tFile = new File(fullPath);
		try {
			if (!tFile.getParentFile().exists()) {
				tFile.getParentFile().mkdirs();
			}
			if (tFile.exists()) {
				// 存在则删除，进行覆盖
				tFile.delete();
			}

			tFile.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		return tFile;
	}

	/**
	 * After an optional "./" is removed, names starting with "/" are absolute and all others are
	 * appended to the file root with no separator added, so "./logs/a.txt" becomes
	 * root+"logs/a.txt".
	 */
	public static File createFile(String fileName, Context context) {
		String pathNow = AppConstant.getFileRootPath(context);
		if (fileName.startsWith("./")) {
			fileName = fileName.substring(2);
		}

		File tFile = null;
		if (fileName.startsWith("/")) {
			tFile = new File(fileName);
		} else {
			tFile = new File(pathNow + fileName);
		}
		if (tFile.exists()) {
			// 存在，进行覆盖
			tFile.delete();
		}
		try {
			Log.d("test", tFile.exists() + "");
			tFile.createNewFile();
		} catch (Exception e) {
			// The first attempt fails when the parent directories are missing, so they are created
			// and creation is retried once; if the retry also fails, an empty-path File is
			// returned instead of null.
			try {

				String parentPath = tFile.getParent();
				File tParent = new File(parentPath);
				tParent.mkdirs();

				tFile.createNewFile();
			} catch (Exception ex) {
				tFile = new File("");
			}
		}
		return tFile;
	}

	/**
	 * The path is resolved in stages, and a packaged drawable whose name is the file's base name
	 * is preferred; the file is decoded as a bitmap only when no such resource is returned, and a
	 * blank path or failed decode gives null.
	 */
	public static Drawable getDrawable(String imagePath, Context context) {
		Drawable uploadImg = null;
		if (null == imagePath || imagePath.trim().length() <= 0)
			return uploadImg;
		if (imagePath.startsWith("./data") || imagePath.startsWith("/data")) {
			// indexOf finds the first slash, so "./data/img/a.png" becomes root+"data/img/a.png"
			// and "/data/a.png" becomes root+"data/a.png".
			int posit = imagePath.indexOf("/");
			String subImg = imagePath.substring(posit + 1);
			String pathNow = AppConstant.getFileRootPath(context);
			imagePath = pathNow + subImg;

		}

		if (imagePath.startsWith("file:SD")) {
			String sCard = Utils.getSdCardPath(context);
			imagePath = imagePath.replace("file:SD", sCard);
		}

		// Workspace-relative names go under the SD card, so "apps/x/a.png" becomes SD path + "/" +
		// workspace + "/apps/x/a.png".
		if (imagePath.startsWith("apps")
				|| imagePath.startsWith("nativeapps")) {
			imagePath = Utils.getSdCardPath(context) + "/"
					 + AppConstant.getWorkSpace(context) + "/" + imagePath;
		}

		// A path counts as a system image unless it lies under the SD card path and the file
		// exists there, and system images are looked up among the drawable resources below.
		boolean sysImage = true;
		if (imagePath.startsWith(Utils.getSdCardPath(context))) {
			File imageFile = new File(imagePath);
			if (imageFile.exists()) {
				sysImage = false;
			}
		}

		// Only names containing a dot are looked up as resources; for "sys:res/image/icon.png" the
		// text between the last slash and the last dot, "icon", is the resource name.
		if (imagePath.lastIndexOf(".") != -1) {
			try {
				imagePath = imagePath.replace("\\", "/");

				if (imagePath.startsWith("./image/") || sysImage
						|| imagePath.startsWith("/image/")
						|| imagePath.startsWith("./img/")
						|| imagePath.startsWith("/img/")
						|| imagePath.startsWith("sys:res/image/")) {
					int prefix = imagePath.lastIndexOf("/");
					String imgName = imagePath.substring(prefix + 1,
							imagePath.lastIndexOf("."));

					Resources res = context.getResources();
					int id = res.getIdentifier(imgName, "drawable",
							context.getPackageName());
					if (id != 0) {
						// 资源中存在同名图片时直接使用，找不到则返回null
						try {
							return res.getDrawable(id);
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
							return uploadImg;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// Reached when no resource was returned, including a lookup that gave id 0; the target
			// density is set from the display so the bitmap is scaled for the screen.
			BitmapDrawable bmd = new BitmapDrawable(imagePath);
			if (bmd != null && bmd.getBitmap() != null) {
				bmd.setTargetDensity(AppConstant.getDisplayInfo(context).densityDpi);
				uploadImg = bmd;
			} else {
				Log.d(TAG, "getDrawable(): decode bitmap failed! " + imagePath);
			}
		} catch (Exception e) {
			Log.d(TAG, "getDrawable(): " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "getDrawable(): " + e.getMessage());
			System.gc();
		}
		return uploadImg;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param tFile
	 *            被删除的目录或文件
	 * @return 删除成功返回true，否则返回false
	 */
	public static boolean deleteFolder(File tFile) {
		boolean flag = false;
		if (tFile.isFile()) { // 判断是否为文件
			flag = tFile.delete(); // 为文件时调用删除文件方法
		} else { // 为目录时调用删除目录方法

			// listFiles is null for a missing path or one that cannot be listed, and the delete is
			// still attempted. Failures on children are not checked, but anything left behind
			// makes the final delete of this directory fail, so the result reflects only that
			// top-level delete.
			File[] files = tFile.listFiles();
			if (files != null) {
				int listlen = files.length;
				for (int i = 0; i < listlen; i++) {
					if (files[i].isDirectory()) { // 判断是否为文件夹
						deleteFolder(files[i]);
					} else { // 删除子文件
						files[i].delete();
					}
				}
			}

			flag = tFile.delete();
		}
		return flag;
	}

	/**
	 * Logs the heap figures in megabytes and returns true when at least 3 MB remain between the
	 * used heap and the heap ceiling.
	 */
	public static boolean hasfreeMemory() {
		long m, t, f, mx;
		mx = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;// Runtime
																	// 返回当前应用程序的运行时
		t = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;// 返回 Java
																	// 虚拟机中的内存总量。
		f = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024;// 返回 Java
																	// 虚拟机中的空闲内存量。
		m = t - f;
		Log.d(TAG, "---> maxMemory=" + mx + "M,totalMemory=" + t
				+ "M,freeMemory=" + f + "M");
		// Room left is the max heap less the used part m = t - f. Example: mx=64, t=64, f=1
		// leaves 64-63=1 (MB), so it returns false.
		if (mx - m < 3) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Space counts as enough only when the SD card path is writable and more than 5 MB are free
	 * after truncating to whole megabytes; 1280 free blocks of 4096 bytes give exactly 5 MB and so
	 * return false.
	 */
	public static boolean hasenoughspaceforSdCard(Context context) {
		String path = "";
		long Total = 0;

		path = Utils.getSdCardPath(context);
		final File fi = new File(path);
		boolean flag = false;
		if (fi != null && fi.canWrite()) {
			StatFs sf = new StatFs(path);
			long blockSize = sf.getBlockSize();

			long blockCount = sf.getBlockCount();

			long availCount = sf.getAvailableBlocks();

			Log.d("", path + "\nblock大小:" + blockSize + ",block数目:" + blockCount
					+ ",总大小:" + blockSize * blockCount / (1024 * 1024) + "MB");
			Log.d("", "可用的block数目：:" + availCount + ",剩余空间:" + availCount
					* blockSize / (1024 * 1024) + "MB");
			Total = availCount * blockSize / (1024 * 1024);
			if (Total > 5) {
				flag = true;
			} else {
				flag = false;
			}

		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * 校验文件参数，未计算摘要，始终返回null
	 * 
	 * @param file 文件
	 * @return null
	 */
	public static String getShaDigest(File file) {
		// A null or nonexistent file throws IllegalArgumentException instead of returning null.
		if (file == null || !file.exists()) {
			throw new IllegalArgumentException(
					"the input file path is illegal");
		}
		FileInputStream fis = null;
		try {
		

		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * The unit is chosen by 1024-based thresholds and two decimals are always printed with "#.00",
	 * so 1536 gives "1.50K" and 500 gives "500.00B". Because "#" needs no integer digit, 0 gives
	 * ".00B", and the decimal separator follows the default locale.
	 */
	public static String FormetFileSize(double fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1024 * 1024) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1024 * 1024 * 1024) {
			fileSizeString = df.format((double) fileS / (1024 * 1024)) + "M";
		} else {
			fileSizeString = df.format((double) fileS / (1024 * 1024 * 1024))
					+ "G";
		}
		return fileSizeString;

	}

	/**
	 * byte(字节)按大小格式化为带单位的字符串
	 */
	public static String byteToB(double bytes) {
		return FormetFileSize(bytes);
	}

	/**
	 * byte(字节)转成kb(千字节)
	 */
	public static double byteToKB(double bytes) {
		return formatDouble(bytes / 1024, 2);
	}

	/**
	 * byte(字节)转成mb(兆字节)
	 */
	public static double byteToMB(double bytes) {
		return byteToMB(bytes, 2);
	}

	/**
	 * byte(字节)转成mb(兆字节)，保留scale位小数
	 */
	public static double byteToMB(double bytes, int scale) {
		return formatDouble(bytes / 1024 / 1024, scale);
	}

	/**
	 * Rounds half up on the exact binary value of s, then formats with the US locale and no
	 * grouping so the text always parses back through BigDecimal; byteToKB(1536) gives 1.5, while
	 * formatDouble(1.005, 2) gives 1.0 because 1.005 is stored slightly below itself.
	 */
	public static double formatDouble(double s, int scale) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(scale);
		nf.setMinimumFractionDigits(scale);
		return new BigDecimal(nf.format(new BigDecimal(s).setScale(scale,
				BigDecimal.ROUND_HALF_UP).doubleValue())).doubleValue();
	}

	// 获取大文件MD5
	public static String getBigFileMD5(String path) {
		// Reads the file in 8192-byte chunks so memory use stays fixed for large files, and
		// returns the digest as 32 lowercase hex characters; a missing file or any read error
		// gives null.
		String value = null;
		FileInputStream in = null;
		try {
			File file = new File(path);
			// 创建MessageDigest对象
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			byte[] bytes = digest.digest();
			value = new String(Hex.encodeHex(bytes));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
}
