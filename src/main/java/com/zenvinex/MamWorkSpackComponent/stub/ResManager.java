/*
 * Shared singleton that maps app resources and path strings onto external storage. init stores the
 * context, app id and project name, which the instance methods use to build paths of the form
 * <external storage>/<project>/apps/<app id>/.... getResource loads drawables from there and
 * caches them. getFileFullPath turns the app's url strings into absolute file paths and passes
 * scheme-style urls through unchanged. Static helpers find an SD card root, convert dp to pixels,
 * and read styleable entries from a resource class by reflection.
 */
package com.zenvinex.MamWorkSpackComponent.stub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.welmerex.exmobi.mam.sdk.model.Global;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.util.HashMap;

public class ResManager {
	
	public final static String SYSTEM_DIRECTORY_APPS = "apps";

    private Context mContext;
    private  String projectName_="ExMobi";
    /**
     * Keyed "<appId>@<filename>". Nothing here is synchronized; only getInstance is.
     */
    private HashMap<String, Drawable> resources = new HashMap<String, Drawable>();
	public static final int ADDPHOTOS_RESULT = 0x0010;

    public static synchronized ResManager getInstance() {
		if(instance == null) {
			instance = new ResManager();
		}
		return instance;
	}
	
	private static ResManager instance = null; 
			
	private String appId = "";

    /**
     * Each call overwrites the earlier values, so the last caller decides the app id and folder
     * used by every later lookup.
     */
    public void init(Context context, String appid,String projectName) {
    	mContext =context;
    	appId =appid;
    	projectName_ = projectName;
    	Log.i("ResManager", "Init resourcemanager , by testactivity  appid="+appid+ "projectName = " +projectName);
    }
    
    public Drawable getResource(String filename) {
    	Log.d("ResManager", "Get resource , filename= " + filename+" projectName = "+ projectName_);
    	// The key uses the filename as given, so "res:x.png" and "x.png" are cached separately
    	// even though both load the same file.
    	String key = new StringBuilder(String.valueOf(appId)).append("@").append(filename).toString();

    	Drawable result = resources.get(key);
    	if (result == null) {
    		if (filename.startsWith("res:")) {
    			filename = filename.substring(4);
    		}
    		
    		// The app id and filename are joined with no separator. For example, app id "a1",
    		// project "P" and filename "res:/img/b.png" give <external
    		// storage>/P/apps/a1/img/b.png.
    		String filepath = String.format("%s/%s/apps/%s%s", Environment.getExternalStorageDirectory(), projectName_, appId, filename);
			File file = new File(filepath);
			// Missing files are not cached, so each later call checks the disk again. A null from
			// createFromPath is stored, but get then returns null, so the next call loads the file
			// again.
			if (file.exists()) {
				try {
					result = Drawable.createFromPath(filepath);
					resources.put(key, result);
				} catch (Throwable e) {
					Log.e("ResManager", "Can not load resource image " + filepath);
					result = null;
					e.printStackTrace();
				}
			} else {
				result = null;
			}
    	} 	
    	return result;
    }
	
	public int getResourcesIdentifier(String tag){
		int code = 0;
		try {
			if(tag!=null && tag.trim().length()>0){
				// The tag needs exactly three dot-separated parts: type second, name third.
				// Example: "R.drawable.icon" looks up name "icon" of type "drawable". It returns 0
				// when the tag has the wrong shape, there is no context (before init, Global's is
				// taken), or nothing is found.
				String[]  sp = tag.split("\\.");
				if(sp!=null && sp.length==3){
					if(mContext==null) mContext = Global.getInstance().getContext();
					if(mContext!=null){
						code =	mContext.getResources().getIdentifier(sp[2], sp[1], mContext.getApplicationInfo().packageName);
					}
				}
			}
		} catch (Exception e) {
			Log.e("========resManager========","============================= tag = "+tag);
			e.printStackTrace();
		}
		
		return code;
		
	}

	/**
	 * 取SD卡的路径,注意本方法会判断SD卡是否可正常访问,如不可访问,会遍历所有可能的路径进行判断。本方法会耗时,尽量少用。
	 */
	public static String getmSdCardPath() {
		// Recomputed on each call. The fallback runs only when the primary external storage path
		// is empty or unreadable.
		String mSdCardPath_ = "";
		if (mSdCardPath_ == null || mSdCardPath_.length() <= 0) {
			mSdCardPath_ = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

			if (TextUtils.isEmpty(mSdCardPath_) || !new File(mSdCardPath_).canRead()) {
				File sdCardFile = new File(mSdCardPath_);
				File parentFile = sdCardFile.getParentFile();
				if (parentFile == null)
					return mSdCardPath_;
				// Candidates are siblings of the primary path whose names contain "sd" in any
				// case. The first readable one in listFiles order wins; if none is readable, the
				// primary path is returned anyway.
				File[] sdCards = parentFile.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						if(filename.toLowerCase().indexOf("sd")>=0)
							return true;
						else 
							return false;
					}
				});
				if (sdCards == null)
					return mSdCardPath_;
				for(File card : sdCards) {
					File tempFile = card;
					String sdCardPath = tempFile.getAbsolutePath();
					if(sdCardPath == null ||TextUtils.isEmpty(sdCardPath))
						continue;
					if(tempFile.canRead())
						return sdCardPath;
				}
			}
		}
		return mSdCardPath_;
	}
	
	public String getString(int resId) {
		return mContext.getResources().getString(resId);
	}

	/**
	 * 文件的根路径   形如:/sdcard/ExMobi/
	 */
	public String getFileRootPath() {
		// For project P this gives <sd>/P/. It also creates that directory, without checking
		// whether mkdirs succeeds.
		String fileRootPath_ = getmSdCardPath()
                + System.getProperty("file.separator") + projectName_+"/";
        fileRootPath_ = fileRootPath_.replace("\\", "/");
        File dc = new File(fileRootPath_);
        if (!dc.exists()) {
            dc.mkdirs();
        }
		return fileRootPath_;
	}
	
	/**
	 * 返回APP的系统目录路径,即文件的根路径
	 * 
	 * @return 返回 系统目录路径;
	 */
	public String getAppSysPath() {
		StringBuffer path = new StringBuffer();
		String filepath = getFileRootPath();
		path.append(filepath);
		return path.toString();
	}
		
	public String getFileFullPath(String url) {
		if (url == null || url.length() == 0) {
			return "";
		}
		// Urls with these prefixes are not local file paths and are returned unchanged.
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("script:")
				|| url.startsWith("sendsms:") || url.startsWith("tel:") || url.startsWith("cache@")
				|| url.startsWith("imgdata:") || url.startsWith("browser:") || url.startsWith("download@")
				|| url.startsWith("disk:") || url.startsWith("ftp://") || url.startsWith("sftp://")
				|| url.startsWith("scp:")|| url.startsWith("datasource://") || url.startsWith("exe:")
				|| url.startsWith("preview:")|| url.startsWith("download:")|| url.startsWith("openfile:")
				|| url.startsWith("signature:")|| url.startsWith("signpreview:")) {
			return url;
		}
		
		String mSdCardPath = ResManager.getmSdCardPath();
		// Paths already under the root or the SD path are returned unchanged. The getFileRootPath
		// call here can create the root directory.
		if (url.startsWith(getFileRootPath()) || url.startsWith(mSdCardPath)) {
			return url;
		}

		if(url.startsWith("file:SD")){
			// "file:SD" is 7 characters long. "file:SD/docs/a.txt" creates <sd>/docs and returns
			// <sd>/docs/a.txt.
			String filePath = url.substring(7);
            
            String directoryPath = filePath.substring(0, Math.max(0, filePath.lastIndexOf("/")));
            directoryPath = ResManager.getmSdCardPath() + directoryPath;
            File tempFile = new File(directoryPath);
            
            if((tempFile.isFile()== false) && (tempFile.exists() == false)) {
                tempFile.mkdirs();
            }

			url = getmSdCardPath() + filePath;
		}
		else if (url.startsWith("file:")) {
			url = url.substring(5);
		}
		else {
			String apppath = getAppSysPath();
			StringBuffer appid_ = new StringBuffer("");
			// An app id of "home", in any case, counts as no app id, so paths resolve against the
			// root rather than an apps/<id> folder.
			if (appId != null&&!appId.equalsIgnoreCase("home")) {
				appid_.append(appId);
			}
			StringBuffer filepath_ = new StringBuffer();
			if (url != null) {
				filepath_.append(url);
			}

			if (appid_.length() <= 0 && filepath_.length() <= 0) {

				url = apppath;

			} else {

				StringBuffer path = new StringBuffer();

				if (filepath_.toString().length() >= 0
						&& appid_.toString().length() <= 0) {

					// With no app id, "sys:a/b.xml" becomes <root>a/b.xml, because substring(4)
					// drops the first four characters. A url containing both { and } leaves path
					// empty, so the method returns "".
					if (filepath_.indexOf("sys:") >= 0) {

						path.append(apppath);
						path.append(filepath_.substring(4));

					} else if(filepath_.indexOf("{")>=0&&filepath_.indexOf("}")>0){
						//过滤系统变量无需进行路径转换
					}else {
						path.append(apppath);
						
						if(filepath_.indexOf(path.toString()) >= 0){
							path.delete(0, path.toString().length());
							path.append(filepath_);
						}else{
							path.append(filepath_);
						}
					}

				} else if (filepath_.toString().length() >= 0
						&& appid_.toString().length() > 0) {

					path.append(apppath);

					// 增加sys:支持
					if (filepath_.toString().indexOf("sys:") >= 0) {

						path.append(filepath_.substring(4));

					} else if (filepath_.toString().indexOf("res:") >= 0) {

						// With app id a1, "res:img/x.png" becomes <root>apps/a1/img/x.png.
						path.append(SYSTEM_DIRECTORY_APPS);
						path.append("/").append(appid_).append("/")
								.append(filepath_.substring(4));
						
					} else if ((("/" + filepath_.toString().replace("\\", "/")).indexOf("/" + SYSTEM_DIRECTORY_APPS + "/" + appid_ + "/") >= 0)
							&& (filepath_.toString().indexOf(path.toString()) < 0)) {

						// Reached when the url already holds /apps/<id>/ but not the root. For
						// example, "apps/a1/x.png" becomes <root>apps/a1/x.png.
						path.append(filepath_);
					} else if ((filepath_.toString().indexOf(appid_.toString()) >= 0)
							&& (filepath_.toString().indexOf(path.toString()) >= 0)) {

						path.setLength(0);
						path.append(filepath_);
					} else if ((("/" + filepath_.toString().replace("\\", "/")).indexOf("/" + SYSTEM_DIRECTORY_APPS + "/" + appid_ + "/") < 0)
							&& (filepath_.toString().indexOf(path.toString()) < 0)) {
						// Plain relative urls land here: "x.png" gives <root>/apps/a1/x.png, and
						// the doubled slash is collapsed below.
						path.append("/").append(SYSTEM_DIRECTORY_APPS);
						path.append("/").append(appid_).append("/")
								.append(filepath_);
					}

				}
				String fpath = path.toString();
				// Removes each "./" at the start or right after a slash, so "a/./b" becomes "a/b".
				// "../" stays, because its "./" follows a dot.
				fpath = fpath.replaceAll("(?<![^/])\\./", "");
				fpath = fpath.replace("\\", "/");
				fpath = fpath.replace("//", "/");
				if(fpath.startsWith("http:/")){
					String serverFilePath = fpath.replace("http:/","http://");
					fpath = serverFilePath;
				}
				if(fpath.startsWith("https:/")){
					String serverFilePath = fpath.replace("https:/","https://");
					fpath = serverFilePath;
				}
				url = fpath;
			}
		}
		return url;
	}
		
	private static Object getResourceId(Context context, String name,String type)
	{
		try {
			String className = "com.welmerex.gaea.client.R";

			// Finds the nested class whose simple name equals type, then returns the static value
			// of its public field named name. It returns null when nothing matches or reflection
			// throws.
			Class<?> dclass = Class.forName(className);
			Class<?>[] classes = dclass.getClasses();
			for (Class<?> clss : classes) {
				String clssName = clss.getSimpleName();

				if (clssName.equals(type)) {
					Field[] fields = clss.getFields();
					for (Field field : fields) {
						String fieldName = field.getName();
						if (fieldName.equals(name)) {
							System.out.println(fieldName);
							return field.get(null);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * dp转pix
	 * 
	 * @param dpVal
	 * @param context
	 * @return
	 */
	public static int dp2px(int dpVal, Context context) {
		// applyDimension returns a float, and the cast truncates it. For example, 3 dp at density
		// 1.5 gives 4.5, returned as 4.
		int pxVal = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources()
						.getDisplayMetrics());
		return pxVal;
	}

	public static int getStyleable(Context context, String name)
	{

		// Unboxing throws NullPointerException when no field matched, and the cast throws
		// ClassCastException if the field holds an int[].
		return (Integer) ResManager.getResourceId(context, name, "styleable");
	}

	public static int[] getStyleableArray(Context context, String name)
	{

		// Returns null when nothing matched. The same lookup serves both int and int[] entries;
		// the caller's cast picks which.
		return (int[]) ResManager.getResourceId(context, name, "styleable");
	}

}
