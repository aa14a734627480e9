/*
 * Process-wide singleton that keeps an app id, project name and Context, set by init. It loads
 * image resources from external storage and caches them per app. It also maps URLs and relative
 * names to absolute file paths under the storage root. Static helpers cover dp conversion, digit
 * and letter checks, and reflective lookup of resource ids. getResource and getFileFullPath both
 * build paths from the same appId and projectName_ fields, so init should run before either.
 */
package com.zenvinex.ImComponent.stub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.speedtong.im.ui.manager.CCPAppManager;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Pattern;

public class ResManager
{
    /**
     * Keyed as appId + "@" + filename. Only files that exist on disk are stored, so each miss
     * checks the disk again.
     */
    private HashMap<String, Drawable> resources = new HashMap<String, Drawable>();
    private String appId = "";

    private static ResManager instance = null;
    private String             projectName_  = "ExMobi";
    private Context mContext;
    public static synchronized ResManager getInstance()
    {
        // Lazy creation guarded by the synchronized getter; the other members are not
        // synchronized.
        if (instance == null) {
            instance = new ResManager();
        }

        return instance;
    }

    public void init(Context context, String appId,String projectName)
    {
    	this.mContext = context;
        this.appId = appId;
        this.projectName_ = projectName;
        Log.i("ResManager", "Init resourcemanager , by testactivity  appid="+appId+"projectName = "+projectName);
    }

    public Drawable getResource(String filename)
    {
    	Log.d("ResManager", "Get resource , filename= "+filename+" projectName = "+projectName_);
        String key = appId + "@" + filename;
        Drawable result = resources.get(key);

        if (result == null)
        {
            String filepath = null;
            String s = null;

            // The "res:" prefix is stripped but the cache key keeps the original filename.
            if (filename.startsWith("res:"))
                s = filename.substring(4);
            else {
                s = filename;
            }
            // appId and s are joined with no separator. For example, appId "a1" and
            // "res:/img/x.png" give "<external>/ExMobi/apps/a1/img/x.png", so s must begin with a
            // slash.
            filepath = String.format("%s/%s/apps/%s%s",
            		Environment.getExternalStorageDirectory(),
            		projectName_,
                    appId, s);

            File file = new File(filepath);
            if (!file.exists()) {
                result = null;
            }else {
                try {
                    result = Drawable.createFromPath(filepath);
                    resources.put(key, result);
                } catch (Throwable e) {
                    Log.e("ResManager", "Can not load resource image " + filepath);
                    e.printStackTrace();
                    result = null;
                }
            }


        }
        return result;
    }


    public int getResourcesIdentifier(String tag){
		int code = 0;
		try{
			if (mContext == null) {
				// Falls back to CCPAppManager's context when init has not supplied one.
				mContext = CCPAppManager.getContext();
			}
			if(tag !=null && tag.trim().length() >0){
				// The tag needs exactly three dot-separated parts: the middle one is the resource
				// type and the last one is the name. For example, "R.drawable.icon" looks up
				// "icon" of type "drawable" in the app's package. Any other shape, or a missing
				// context, leaves the result at 0.
				String[] sp = tag.split("\\.");
				if(sp !=null && sp.length ==3 &&mContext !=null){
					code = mContext.getResources().getIdentifier(sp[2],sp[1] , mContext.getApplicationInfo().packageName);
				}
			}
		}catch(Exception ex){
			Log.e("========resManager========","============================= tag = "+tag);
			ex.printStackTrace();
		}
		return code;
	}

	public static final String SYSTEM_DIRECTORY_APPS    = "apps";

	    public static String getmSdCardPath(){
	        String mSdCardPath_ = "";
	        // The local starts empty, so the external-storage lookup runs on every call rather
	        // than being remembered.
	        if (mSdCardPath_ == null || mSdCardPath_.length() <= 0){
				mSdCardPath_ =   Environment.getExternalStorageDirectory().getAbsolutePath();
				// When the storage path is empty or unreadable, it scans the entries next to it
				// whose names contain "sd" in any case. It takes the first readable one, or keeps
				// the original path if none qualifies.
				if ( TextUtils.isEmpty(mSdCardPath_) || (!(new File(mSdCardPath_).canRead()))){
					File sdCardFile = new File(mSdCardPath_);
					File parentFile = sdCardFile.getParentFile();
					File[] files = parentFile.listFiles(new FilenameFilter(){
						public boolean accept(File dir, String filename) {
							return (filename.toLowerCase().indexOf("sd") >= 0);
				               }

				           });
				        if (files != null) {
				        for(File f:files){
							String sdPath =f.getAbsolutePath();
							if(sdPath != null  &&  !TextUtils.isEmpty(sdPath) && f.canRead()){
								mSdCardPath_ = sdPath;
								break;
								//将sd卡内可读的第一个目录作为SD卡目录.
							}
						}
				        }
					}
				}
			return mSdCardPath_;
	    }

    public String getFileRootPath(){
		// For example, "/storage/emulated/0" with project "ExMobi" gives
		// "/storage/emulated/0/ExMobi/". The directory is created if it is missing.
		String fileRootPath_ = getmSdCardPath() + System.getProperty("file.separator") + projectName_+ "/";
		fileRootPath_ = fileRootPath_.replace("\\", "/");
		File dc = new File(fileRootPath_);
		if(!dc.exists()){
			dc.mkdirs();
		}
		return fileRootPath_;

	}

	public String getAppSysPath(){
		StringBuffer path = new StringBuffer();
		String filepath = getFileRootPath();
		path.append(filepath);
		return path.toString();
	}

    public String getFileFullPath(String url){

		// Null or empty input yields "". URLs with any of the listed schemes, or ones already
		// under the root or storage path, are returned unchanged.
		if (url == null || url.length() == 0){
			  url = "";
		}

		else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("script:") || url.startsWith("sendsms:") || url.startsWith("tel:")
				|| url.startsWith("cache@") || url.startsWith("imgdata:") || url.startsWith("browser:") || url.startsWith("download@") || url.startsWith("disk:")
				|| url.startsWith("ftp://") || url.startsWith("sftp://") ||url.startsWith("scp:")
				|| url.startsWith("datasource://")|| url.startsWith("exe:") || url.startsWith("preview:") || url.startsWith("download:")
				|| url.startsWith("openfile:")||url.startsWith("signature:")||url.startsWith("signpreview:")){
			;
		}

		else if ( url.startsWith(getFileRootPath()) || url.startsWith(getmSdCardPath())  ){
			 ;
		}

		else if ( url.startsWith("file:SD") ){
			// "file:SD" is seven characters, so "file:SD/a/b.txt" gives "/a/b.txt". The code
			// creates "<sd>/a" and returns "<sd>/a/b.txt".
			String filePath = url.substring(7);
		    String directoryPath = filePath.substring(0, Math.max(0, filePath.lastIndexOf("/")));
		    directoryPath =  getmSdCardPath() + directoryPath;
		    File tempFile = new File(directoryPath);
		    if (!tempFile.isFile() && !tempFile.exists()) tempFile.mkdirs();
			url = getmSdCardPath() + filePath;
		}

		else if ( url.startsWith("file:") ){
			// A plain "file:" prefix is just removed, leaving the rest as the path.
			url = url.substring(5);
		}
		else{
			String apppath = getAppSysPath();
			StringBuffer appid_ = new StringBuffer("");
            // An app id of "home" (in any case) or null is treated as no app id, so paths resolve
            // directly under the root.
            if (appId != null &&!appId.equalsIgnoreCase("home")){
            	appid_.append(appId);
            }
			StringBuffer filepath_ = new StringBuffer();
			if (url != null){
				filepath_.append(url);
			}
			if (appid_.length()<=0 && filepath_.length()<=0){
				url = apppath;
			}
			else {
				 StringBuffer path = new StringBuffer();
				if (filepath_.toString().length() >= 0 && appid_.toString().length() <= 0)
				{

					// Any "sys:" match drops the first four characters, so "sys:a/b" becomes root
					// + "a/b".
					if (filepath_.indexOf("sys:") >= 0)
					{
						path.append(apppath);
						path.append(filepath_.substring(4));
					}
					else if (filepath_.indexOf("{") >= 0 && filepath_.indexOf("}") > 0)
					{
						// A name containing both braces leaves path empty, so the resulting url is
						// "".
						;
					}
					else
					{
						path.append(apppath);

						//判断是否属于系统路径。
						if (filepath_.indexOf(path.toString()) >= 0){
							path.delete(0, path.toString().length());
							path.append(filepath_);
						}
						else{
							path.append(filepath_);
						}
					}
				}
				else if (filepath_.toString().length() >= 0 && appid_.toString().length() > 0)
				{
					path.append(apppath);
					if (filepath_.toString().indexOf("sys:")>= 0){
						path.append(filepath_.substring(4));
					}
					else if (filepath_.toString().indexOf("res:") >= 0)
					{
						path.append(SYSTEM_DIRECTORY_APPS);
						path.append("/").append(appid_).append("/").append(filepath_.substring(4));
					}
					else if (("/" + filepath_.toString().replace("\\", "/")).indexOf("/" + SYSTEM_DIRECTORY_APPS + "/" + appid_ + "/") >= 0 && filepath_.toString().indexOf(path.toString()) < 0){
						path.append(filepath_);
					}
					else if (filepath_.toString().indexOf(appid_.toString()) >= 0 && filepath_.toString().indexOf(path.toString()) >= 0){
						 path.setLength(0);
						 path.append(filepath_);
					}
					else if (("/" + filepath_.toString().replace("\\", "/")).indexOf("/" + SYSTEM_DIRECTORY_APPS + "/" + appid_ + "/") < 0 && filepath_.toString().indexOf(path.toString()) < 0){
						path.append("/").append(SYSTEM_DIRECTORY_APPS);
						path.append("/").append(appid_).append("/").append(filepath_);
					}
				}

				// Removes "./" segments (leaving "../" intact), turns backslashes into "/" and collapses "//". The scheme's double
				// slash is then restored for http and https.
				String fpath = path.toString().replaceAll("(?<![^/])\\./", "");
    			fpath = fpath.replace("\\", "/").replace("//", "/");
				// 以 http:/ 或 https:/ 开头时，把一个 / 恢复为两个 /
				if (fpath.startsWith("http:/"))
					fpath = fpath.replace("http:/", "http://");
				if (fpath.startsWith("https:/"))
					fpath = fpath.replace("https:/", "https://");
				url = fpath;
			}
		}

		return url;
	}
    
	// 是否是手机号
	public final static String thePhoneRegEx = "(([0-9]{11})|(([0-9]{7,8})|10086|10010|10000|95566|95533|95599|95588|([0-9]{4}|[0-9]{3})-([0-9]{7,8})|([0-9]{4}|[0-9]{3})-([0-9]{7,8})-([0-9]{4}|[0-9]{3}|[0-9]{2}|[0-9]{1})|([0-9]{7,8})-([0-9]{4}|[0-9]{3}|[0-9]{2}|[0-9]{1})))";

	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds non-negative results to the nearest pixel: density
		// 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1, which becomes 21.
		return (int) (dpValue * scale + 0.5f);
	}

    /** 判断是否只由数字组成 */
    public static boolean isNumeric(String str) {
        // The star also matches an empty string, so "" counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}


    /**
     * 判断是否为英文字母（包括大小写）
     */
    public static boolean isEnglish(String charaString) {
        // Only ASCII letters match, and the empty string returns true.
        return charaString.matches("^[a-zA-Z]*");
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static Object getResourceId(Context context, String name, String type){
        try {
            String className = "com.welmerex.gaea.client.R";
            Class cls = Class.forName(className);
            for (Class childClass : cls.getClasses()) {
                String simple = childClass.getSimpleName();
                if (simple.equals(type)) {
                    for (Field field : childClass.getFields()) {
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

    public static int getStyleable(Context context, String name)
    {
        // Unboxes the Integer found for a single styleable attribute id.
        return (Integer) getResourceId(context, name, "styleable");
    }

    public static int[] getStyleableArray(Context context, String name)
    {
        // Styleable groups are stored as int arrays, hence this separate cast.
        return (int[]) getResourceId(context, name, "styleable");
    }

}
