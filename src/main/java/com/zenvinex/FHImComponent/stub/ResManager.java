/*
 * Process-wide singleton that keeps the Android context, appId and project name passed in through
 * init. It uses them to load and cache images from external storage and to turn app-relative URLs
 * into absolute file paths under the project root. It also maps "x.type.name" tags to Android
 * resource ids. Static utilities convert dp to pixels, test strings and read styleable values from
 * an R class by reflection.
 */
package com.zenvinex.FHImComponent.stub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.fhim.SdkFHIMEngine;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Pattern;

public class ResManager {
	
	public static final String SYSTEM_DIRECTORY_APPS  = "apps";
	
	
	/**
	 * getInstance is synchronized, but init and the cache are not, so every caller shares these
	 * fields and the most recent init wins.
	 */
	private static ResManager instance = null;
	private String appId = ""; // 当前的appId
	/**
	 * Never cleared; a null Drawable stored after a failed decode looks like a miss, so that file
	 * is retried on each call.
	 */
	private HashMap<String,Drawable> resources = new HashMap<String, Drawable>();
	
	/**
	 * Used until init runs; init overwrites it even when given null.
	 */
	private String projectName_="ExMobi";
	
	public static synchronized ResManager getInstance () {
		if(instance == null){
			instance = new ResManager();
		}
		return instance;
	}
	
	private Context mContext = null;
	/**
	 * 设置上下文、appId 和工程名
	 * 
	 * @param context
	 * @param appId
	 * @param projectName
	 */
	public void init(Context context,String appId,String projectName){
		this.mContext = context;
		this.appId = appId;
		projectName_ = projectName;
		
		Log.i("ResManager", "Init resourcemanager , by testactivity  appid=" + appId
				+"projectName = " + projectName);
	}
	
	/**
	 * 获取到对应的路径的图片
	 * @param filename 相对于appdir的图片名称
	 * @return
	 */
	public Drawable getResource(String filename)
	{
		Log.d("ResManager", "Get resource , filename= " + filename
				+" projectName = " + projectName_);
		// The key uses the filename before "res:" is stripped, e.g. appId "a1" and "res:/x.png"
		// give key "a1@res:/x.png".
		String key = appId + "@" + filename;
		Drawable result = resources.get(key);
		if(result==null)
		{
			if(filename.startsWith("res:"))
				filename = filename.substring(4);
			// No separator is added between appId and filename, so the filename supplies its own
			// slash, e.g. root "/sdcard", project "ExMobi", appId "a1", "/img/x.png" give
			// "/sdcard/ExMobi/apps/a1/img/x.png".
			String filepath = String.format("%s/%s/apps/%s%s",
									Environment.getExternalStorageDirectory(),projectName_,appId,filename);
			File file = new File(filepath);
			// Missing files are not cached, so a file created later is picked up on the next call.
			if(!file.exists()){
				return null;
			}
			try
			{
				result = Drawable.createFromPath(filepath);
				resources.put(key, result);
			}
			catch(Throwable t)
			{
				Log.e("ResManager","Can not load resource image " + filepath);
				t.printStackTrace();
			}
		}
		return result;
	}
	
	public int getResourcesIdentifier(String tag){
		// Stays 0 when the tag is blank, does not have exactly three dot-separated parts, no
		// context is available or the lookup throws; getIdentifier itself also returns 0 for an
		// unknown name.
		int code = 0;
		try {
			// Falls back to the engine's static context when init has not supplied one.
			if(mContext==null)
				mContext=SdkFHIMEngine.mContext;
			if(tag!=null && tag.trim().length()>0 ){
				// For example "R.drawable.icon" splits into type "drawable" and name "icon",
				// looked up in the app's own package.
				String[] sp = tag.split("\\.");
				if(sp!=null && sp.length==3 && mContext!=null)
					code=mContext.getResources().getIdentifier(
							sp[2], sp[1], mContext.getApplicationInfo().packageName);
			}
		} catch (Exception ex) {
			Log.e("========resManager========", "============================= tag = "+tag);
			ex.printStackTrace();
		}
		return code;
	}

	/**
	 * Starts from the external storage directory; if that is empty or unreadable, it scans that
	 * directory's siblings whose names contain "sd" in any case and takes the first readable one,
	 * otherwise keeping the original path.
	 */
	public static String getmSdCardPath() {
		String mSdCardPath_ = "";
		if (null == mSdCardPath_ || mSdCardPath_.length() <= 0) {
				mSdCardPath_ = Environment.getExternalStorageDirectory().getAbsolutePath();
				if (TextUtils.isEmpty(mSdCardPath_) || !new File(mSdCardPath_).canRead()) {
					File sdCardFile = new File(mSdCardPath_);
					File parentFile = sdCardFile.getParentFile();
					File[] files = parentFile == null ? null : parentFile.listFiles(new FilenameFilter() {
						public boolean accept(File dir, String filename) {
							if (filename.toLowerCase().indexOf("sd") >= 0) {
								return true;
							}
							return false;
						}
					});
					// 在同级目录中查找第一个可读的 SD 卡目录
					if (files != null) {
						// File.listFiles gives no guaranteed order, so with several readable
						// candidates the chosen one is not fixed.
						for (File f : files) {
							String sdPath = f.getAbsolutePath();

							if (null != sdPath && !TextUtils.isEmpty(sdPath) && f.canRead()) {
								mSdCardPath_ = sdPath;
								break;
							}
						}
					}
				}
		}

		return mSdCardPath_;
	}
	
	/**
	 * Builds the project root, e.g. "/sdcard" and "ExMobi" give "/sdcard/ExMobi/". Backslashes are
	 * turned into "/", and the directory is created if it is missing.
	 */
	public String getFileRootPath() {
		
		String fileRootPath_ = getmSdCardPath() 
						+ System.getProperty("file.separator")
						+ projectName_ 
						+ "/";
		fileRootPath_ = fileRootPath_.replace("\\", "/");
		
		File dc = new File(fileRootPath_);
		if(!dc.exists()){
			dc.mkdirs();
		}
		return fileRootPath_;
	}
	
	/**
	 * 获取应用包中文件所在路径
	 * 
	 * @return
	 */
	public String getAppSysPath() {
		StringBuffer path = new StringBuffer();
		String filepath = getFileRootPath();
		path.append(filepath);
		
		return path.toString();
	}
	
	/**
	 * Leaves URLs with any listed scheme prefix unchanged, and also paths already under the
	 * project root or SD path. "file:SD" is resolved against the SD path and "file:" is stripped.
	 * Anything else is resolved against the project root, under apps/<appId> when an appId
	 * applies. Null or empty input gives "".
	 */
	public String getFileFullPath(String url){

		if(null != url && 0 != url.length()){
			if(url.startsWith("http://")||url.startsWith("https://")||url.startsWith("script:")
					||url.startsWith("sendsms:")||url.startsWith("tel:")||url.startsWith("cache@")
					||url.startsWith("imgdata:")||url.startsWith("browser:")||url.startsWith("download@")
					||url.startsWith("disk:")||url.startsWith("ftp://")||url.startsWith("sftp://")
					||url.startsWith("scp:")||url.startsWith("datasource://")||url.startsWith("exe:")
					||url.startsWith("preview:")||url.startsWith("download:")||url.startsWith("openfile:")
					||url.startsWith("signature:")||url.startsWith("signpreview:")){
				//不需要处理
			}else{
				String mSdCardPath = getmSdCardPath();
				if(url.startsWith(getFileRootPath())||url.startsWith(mSdCardPath)){
					//文件路径为绝对路径，不做变更
				}else{
					if(url.startsWith("file:SD")){
						//  file:SD直接根据SD卡根目录拼接当前路径
						String filePath = url.substring(7);
						// For example "file:SD/docs/a.txt" gives filePath "/docs/a.txt" and
						// directory "/docs"; Math.max keeps the end index at 0 when there is no
						// slash.
						String directoryPath = filePath.substring(0, Math.max(0, filePath.lastIndexOf("/")));

						directoryPath  = getmSdCardPath() + directoryPath;

						File tempFile = new File(directoryPath);

						if(!tempFile.isFile()&&!tempFile.exists()){

							tempFile.mkdirs();
						}
						url = getmSdCardPath() + filePath;
					}else if(url.startsWith("file:")){
						url = url.substring(5);
					}else{
						String apppath 		= getAppSysPath();
						StringBuffer appid_ 	= new StringBuffer("");
						
						// An appId of "home", in any case, is treated like no appId, so paths
						// resolve against the project root instead of apps/<appId>.
						if(null != appId && !appId.equalsIgnoreCase("home")){
							appid_.append(appId);
						}
						
						StringBuffer filepath_ = new StringBuffer();
						
						if(null != url){
							filepath_.append(url);
						}
						
						if(appid_.length() <= 0 && filepath_.length() <= 0){
							url = apppath;
						}else{
							StringBuffer path = new StringBuffer();
							
							// Without an appId, "sys:" paths are appended after the root with the
							// prefix dropped. Paths containing "{" and a later "}" leave path
							// empty, so the result is "".
							if(filepath_.toString().length() >= 0 && appid_.toString().length() <= 0 ){
								if(filepath_.indexOf("sys:") >= 0){
									path.append(apppath);
									path.append(filepath_.substring(4));
								}else if(filepath_.indexOf("{") >= 0  && filepath_.indexOf("}") > 0){
									// 含有 {} 的路径不拼接
								}else{
									path.append(apppath);
									// A url that already contains the root is used as it is, so
									// the root is not prefixed twice.
									if(filepath_.indexOf(path.toString()) >= 0){
										path.delete(0, path.toString().length());
										path.append(filepath_);
									}else{
										path.append(filepath_);
									}
								}
							}else if(filepath_.toString().length() >= 0 && appid_.toString().length() > 0){
								// With appId "a1" and root R: "sys:x.png" gives R+"x.png",
								// "res:img/x.png" gives R+"apps/a1/img/x.png", and plain
								// "img/x.png" falls to the last branch, giving
								// R+"/apps/a1/img/x.png".
								path.append(apppath);
								
								if(filepath_.toString().indexOf("sys:") >= 0){
									path.append(filepath_.substring(4));
								}else if(filepath_.toString().indexOf("res:") >= 0){
									path.append(SYSTEM_DIRECTORY_APPS);
									path.append("/").append(appid_).append("/").append(filepath_.substring(4));
								}else if(("/" + filepath_.toString().replace("\\", "/")).indexOf("/" + SYSTEM_DIRECTORY_APPS + "/" + appid_ + "/") >= 0 &&
										filepath_.toString().indexOf(path.toString()) < 0){
									path.append(filepath_);
								}else if(filepath_.toString().indexOf(appid_.toString()) >= 0 &&
										filepath_.toString().indexOf(path.toString()) >= 0){
									path.setLength(0);
									path.append(filepath_);
								}else if(("/" + filepath_.toString().replace("\\", "/")).indexOf("/" + SYSTEM_DIRECTORY_APPS + "/" + appid_ + "/") < 0
										&& filepath_.toString().indexOf(path.toString()) < 0){
									path.append("/").append(SYSTEM_DIRECTORY_APPS);
									path.append("/").append(appid_).append("/").append(filepath_);
								}
							}
							
							// Drops "./" segments at the start or after a slash, converts
							// backslashes and collapses "//" pairs, e.g. "/sd/ExMobi//./a.png"
							// becomes "/sd/ExMobi/a.png".
							String fpath = path.toString().replaceAll("(?<![^/])\\./", "").replace("\\", "/").replace("//", "/");
							
							if(fpath.startsWith("http:/")){
								fpath = fpath.replace("http:/", "http://");
							}
							
							if(fpath.startsWith("https:/")){
								fpath = fpath.replace("https:/", "https://");
							}
							
							url = fpath;
						}
					}
				}
			}
		}else{
			url = "";
		}
		
		return url;
	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds non-negative results to nearest, e.g. 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public static boolean isNumeric(String str){ 
		// The "*" quantifier accepts the empty string, so isNumeric("") is true; signs and decimal
		// points are rejected.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		return pattern.matcher(str).matches();   
	} 
	
	public static boolean isEnglish(String charaString){
	    // Likewise true for "" and false for any non-ASCII letter.
	    return charaString.matches("^[a-zA-Z]*");
	}
	
	/**
	 * Alternatives cover 11-digit numbers, 7–8 digit numbers, a set of fixed short numbers, and a
	 * 3–4 digit area code plus hyphen with an optional 1–4 digit extension; the pattern is not
	 * anchored, so find and matches behave differently.
	 */
	public final static String thePhoneRegEx = "(([0-9]{11})|(([0-9]{7,8})|10086|10010|10000|95566|95533|95599|95588|([0-9]{4}|[0-9]{3})-([0-9]{7,8})|([0-9]{4}|[0-9]{3})-([0-9]{7,8})-([0-9]{4}|[0-9]{3}|[0-9]{2}|[0-9]{1})|([0-9]{7,8})-([0-9]{4}|[0-9]{3}|[0-9]{2}|[0-9]{1})))";
	
	/**
	 * Loads the named R class, looks for a nested class whose simple name equals type, and returns
	 * the static field named name. It returns null when the class, nested class or field is not
	 * found or reflection throws.
	 */
	private static Object getResourceId(Context context, String name,
			String type) {
		try {
			String Package_CONTEXT = "com.welmerex.gaea.client.R";
			Class R_Class = Class.forName(Package_CONTEXT);
			Class[] chil = R_Class.getClasses();
			Field[] f;
			for (Class classChild : chil) {
				String simple = classChild.getSimpleName();
				if (simple.equals(type)) {
					f = classChild.getFields();
					for (Field field2 : f) {
						String fieldName = field2.getName();
						if (fieldName.equals(name)) {
							System.out.println(fieldName);
							return field2.get(null);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static int getStyleable(Context context, String name){
		int arr = 0;
		// Expects the field to hold an int; getStyleableArray expects an int[] from the same
		// lookup.
		arr = (Integer) getResourceId(context, name, "styleable");
		return arr;
	}
	
	public static int[] getStyleableArray(Context context, String name){
		int[] arr = null;
		arr = (int[]) getResourceId(context, name, "styleable");
		return arr;
	}
}
