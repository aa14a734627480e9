/*
 * Connects this SDK to a host runtime class that it reaches only through reflection: each call
 * loads the class by name and invokes one of its static methods, and catches any exception, so
 * callers get null, false or no action instead of a throw. Query and open paths first ask the host
 * whether it is initialized; if not, they call init with the BCS URLs and the current account,
 * then retry the request. Install and update requests add an AppDownloadCallback to a shared
 * static list, and the on* notification methods search that list by app id, notify the match and
 * drop it. It also keeps a synchronized in-memory table of per-module message counts and rewrites
 * scheme strings by filling user placeholders and Base64-encoding their values. It handles package
 * install and removal broadcasts by updating AppManager state, files and database rows.
 */
package com.welmerex.exmobi.mam.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.exmobi.mam.exmobi.ExmobiDB;
import com.welmerex.exmobi.mam.exmobi.Module;
import com.welmerex.exmobi.mam.sdk.biz.app.AppDownloadCallback;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.AppDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ExmobiUtil {
	private final static String TAG = ExmobiUtil.class.getSimpleName();
	/**
	 * Each entry is a Module that carries its own message-count string. In this file it is read
	 * and written only by the two synchronized methods below, which lock on the class.
	 */
	public static ArrayList<Module> msgNums = new ArrayList<Module>();
	// 应用下载监听列表
	static ArrayList<AppDownloadCallback> appDownloadCallbackList = new ArrayList<AppDownloadCallback>();

	public static String[] formatUrl(String imSrc) {
		if (StringUtils.isNotEmpty(imSrc)) {
			String[] strs = imSrc.split(":");
			if (strs != null && strs.length == 3) {
				String ip = strs[1].replace("/", "");
				String port = strs[2];
				// Cuts any path after the port at its first "/".
				if (port.contains("/")) {
					port = strs[2].substring(0, strs[2].indexOf("/"));
				}
				Log.d(TAG, ip + "---" + port);
				String[] result = { ip, port };
				return result;
			} else if (strs != null && strs.length == 2) {
				String ip = strs[0].replace("/", "");
				String port = strs[1].replace("/", "");
				Log.d(TAG, ip + ":" + port);
				String[] result = { ip, port };
				return result;
			}
		}
		return null;
	}

	public static boolean isExmobiRunning() {
		return true;
	}

	public static synchronized void addModuleMsgNum(Module mod, HashMap<String, String> hashMap) {
	}

	/**
	 * Insert or update keyed on module name, app id and app type together. If a matching entry
	 * exists, only its count is replaced. Otherwise the passed Module object itself is stored
	 * after its count is set, so later changes to that object show up in the table. Null mod is
	 * ignored. Every stored entry must have non-null name, id and type, because equals is called
	 * on them.
	 */
	public static synchronized void addModuleMsgNum(Module mod, String hashMap) {
		if (mod != null) {
			boolean find = false;
			for (Module moduleTemp : msgNums) {
				if (moduleTemp.getModulename().equals(mod.getModulename())) {
					if (moduleTemp.getAppid().equals(mod.getAppid())) {
						if (moduleTemp.getAppType().equals(mod.getAppType())) {
							moduleTemp.setMsgNum(hashMap);
							find = true;
							break;
						}
					}
				}
			}
			if (!find) {
				mod.setMsgNum(hashMap);
				msgNums.add(mod);
			}
		}
	}

	/**
	 * Uses the same three-field match as addModuleMsgNum. Returns null for a null module or when
	 * nothing matches.
	 */
	public static synchronized String getModuleMsgNum(Module mod) {
		if (mod != null) {
			for (Module moduleTemp : msgNums) {
				if (moduleTemp.getModulename().equals(mod.getModulename())) {
					if (moduleTemp.getAppid().equals(mod.getAppid())) {
						if (moduleTemp.getAppType().equals(mod.getAppType())) {
							return moduleTemp.getMsgNum();
						}
					}
				}
			}

		}
		return null;
	}

	/**
	 * 判断应用包是否包含壳类型应用
	 */
	public static AppDataInfo getExmobiModuleApp(String appId) {
		// Linear search of AppUtils.getExmobiApp() for the first entry whose appid_ equals appId.
		// Returns that entry, or null for an empty id or no match.
		if (!StringUtils.isEmpty(appId)) {
			ArrayList<AppDataInfo> appInfos = AppUtils.getExmobiApp();
			for (AppDataInfo appInfo : appInfos) {
				if (appId.equals(appInfo.appid_)) {
					return appInfo;
				}
			}
		}
		return null;

	}
	
	/**
	 * Rewrites every "key=value" piece so that its value is Base64-encoded, and keeps the "&"
	 * separators. "a=1&b=2" becomes "a=" + enc("1") + "&b=" + enc("2"). Trailing empty pieces are
	 * dropped by split, so "a=1&" yields just the first piece.
	 */
	private static String parseStr(String scheme) {
		StringBuffer sb = new StringBuffer();
		String[] splites = scheme.split("&");
		if(splites != null){
			for(int i = 0,length = splites.length;i < length;i++){
				String splite = splites[i];
				String str = parseSp(splite);
				sb.append(str);
				if(i != length -1 ){
					sb.append("&");
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Splits at the first "=" and keeps the "=" in the key part. "k=x=y" encodes "x=y" as a single
	 * value. A piece with no "=" gives index 0, so the whole piece is encoded and no key remains.
	 */
	private static String parseSp(String str){
		int index = str.indexOf("=") + 1;
		String keyPart = str.substring(0, index);
		String valuePart = str.substring(index,str.length());
		return keyPart + Utils.base64Encode(valuePart);
	}

	/**
	 * 用BCS地址中的ip和端口替换模块地址中的${ip}和${port}
	 */
	public static String getModuleUrl(String url) {
		String[] strs = ExmobiUtil.formatUrl(GlobalSet.BCS_URL);
		if (strs != null) {
			String ip = strs[0];
			String port = strs[1];
			return url.replace("${ip}", ip).replace("${port}", port);
		}
		return null;
	}

	/**
	 * Replaces user and session placeholders with values from Global and GlobalSet. String.replace
	 * throws NullPointerException on a null replacement. So the account, password, token, ecid and
	 * token timeout must all be non-null, even when the text has no such placeholder.
	 */
	public static String replaceValue(String param) {
		if (StringUtils.isEmpty(param)) {
			return "";
		} else {
			PersonInfo personInfo = Global.getInstance().getPersonInfo();
			String username = personInfo.getAccount();
			String password = personInfo.getPassword();
			OaSetInfo oaInfo = Global.getInstance().getSettinfo();
			param = param.replace("${username}", username);
			param = param.replace("${password}", password);
			param = param.replace("${token}", GlobalSet.secrettoken);
			param = param.replace("${ecid}", oaInfo.getEcid());
			param = param.replace("${tokentimeout}", GlobalSet.tokentimeout);
			return param;
		}

	}

	/**
	 * Same substitution as replaceValue, but returns null instead of "" for empty input, and
	 * leaves values unencoded, unlike openAppByScheme.
	 */
	public static String getModuleParam(String appScheme) {
		if (StringUtils.isNotEmpty(appScheme)) {
			return replaceValue(appScheme);
		} else {
			return null;
		}
	}

	/**
	 * 把由&和=组成的字符串分离成key、value值
	 * 
	 * @param scheme
	 * @return
	 */
	public static HashMap<String, String> splitScheme(String scheme,
			boolean isEncode) {
		// Pieces without "=" are skipped. split with limit -1 keeps empty values, so "a=" maps a
		// to "". In "a=b=c" only "b" is kept as the value. A repeated key keeps its last value.
		// Empty input gives null rather than an empty map.
		HashMap<String, String> map = null;
		if (StringUtils.isNotEmpty(scheme)) {
			map = new HashMap<String, String>();
			String[] sysStr = scheme.split("&");
			if (sysStr != null) {
				for (int i = 0; i < sysStr.length; i++) {
					String asysStr = sysStr[i];
					if (asysStr.contains("=")) {
						String[] asysSysStr = asysStr.split("=", -1);
						if (isEncode) {
							map.put(asysSysStr[0],
									Utils.base64Encode(asysSysStr[1]));
						} else {
							map.put(asysSysStr[0], asysSysStr[1]);
						}
					}
				}
			}
		}
		return map;
	}
	
	/**
	 * 获取差异包文件路径
	 * @param context
	 * @param appId
	 * @return
	 */
    public static  String getDifferencePath(Context context, String appId){
        // Needs an initialized host. If it is not initialized, init runs first with the BCS URLs,
        // and the lookup is then tried whatever init achieved. Returns null on any failure.
        String differencePath = null;
    	
	    boolean isInited = isExmobiInit();
	    if(isInited){
	    	differencePath = getExmobiDifferencePath(context, appId);
	    
	    }else {
	    	// init and the host lookup catch their own exceptions, so this catch sees only what
	    	// escapes them, such as a failure while the init arguments are evaluated.
	    	try {
	            init(context,GlobalSet.BCS_URL,GlobalSet.BCSSSL_URL,ActivityUtil.isPad(context));
	            differencePath = getExmobiDifferencePath(context, appId);
	            
	        } catch (Exception e) {
	            L.d("Exmobi init", e.getMessage());
	        }
	    } 
	
	    return  differencePath;
    }
    
	/**
	 * The existence check can itself initialize the host. An unknown app only shows a short toast.
	 */
	public static void openApp(Module module,Context context){
		String appId = module.getAppid();
		String scheme = module.getScheme();
		boolean isExist = isAppExist(context, appId);
		if(isExist){
			openAppByScheme(context,appId,scheme);
		}else{
			Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	public static void openApp(Context context,String appId,String scheme){
		boolean isExist = isAppExist(context, appId);
		if(isExist){
			openAppByScheme(context,appId,scheme);
		}else{
			Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();
		}
		
	}
    
    /**
     * Placeholders are filled before the values are encoded. Encoding first would hide
     * "${username}" and the other placeholders inside Base64. With an empty scheme, params stays
     * null and is passed to the host as null.
     */
    private static void openAppByScheme(Context context, String appId, String scheme){
    	String params = null;
    	
		if(StringUtils.isNotEmpty(scheme)){
			params = parseStr(replaceValue(scheme));
		}
    	
    	boolean isInited = isExmobiInit();
    	if(isInited){
    		openExmobiApp(context, appId, params);
    	}else {
    		try {
                init(context,GlobalSet.BCS_URL,GlobalSet.BCSSSL_URL,ActivityUtil.isPad(context));
                openExmobiApp(context, appId, params);
            } catch (Exception e) {
                L.d("Exmobi init", e.getMessage());
            }
    	}
	
    }
    
    /**
     * Shows the reflective call pattern used throughout. For a static method the target passed to
     * invoke is ignored. A missing class or method, an exception inside the host, or a non-String
     * result each give null.
     */
    private static String getExmobiDifferencePath(Context context, String appId){
        String differencePath = null;
        
        try {
            Class hostClass = Class.forName("com.welmerex.gaea.export.mam.ExmobiUtil");
                Method method = hostClass.getMethod("getDifferencePath" ,
                        new Class[]{Context.class,String.class});
                
                method.setAccessible(true);
                Object result = method.invoke(hostClass, new Object[]{context,appId});
                if(result != null && result instanceof String){
                	differencePath =  (String)result;
                	
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return differencePath;
    }
    
    
	/**
	 * Fire and forget: the host returns nothing here, and failures are only printed.
	 */
	private static void openExmobiApp(Context context,String _appid,String params){
        
        try {
            Class hostClass = Class.forName("com.welmerex.gaea.export.mam.ExmobiUtil");
            Method method = hostClass.getMethod("openApp" , new Class[]{Context.class,String.class,String.class});
            method.setAccessible(true);
            method.invoke(hostClass, new Object[]{context,_appid,params});
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * 获取exmobi当前激活的html5应用参数
	 * @return
	 */
    public static HashMap<String, String> getActivityAppParams(){
    
        // The cast is unchecked. The host map is returned as-is when it is a HashMap, and null is
        // returned for any other result or on failure.
        try {
            Class hostClass = Class.forName("com.welmerex.gaea.export.mam.ExmobiUtil");
            Method method = hostClass.getMethod("getActivityAppParams");
            method.setAccessible(true);
            Object result = method.invoke(hostClass);
            if(result != null && result instanceof HashMap){
            	return (HashMap<String, String>) result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 启动exmobi app html5应用
     * @param context
     * @param appId
     * @param url
     */
    public static void openHtml5App(Context context, String appId, String url, Integer hiddenBackButton,
            Integer hiddenMenuButton, Integer hiddenCloseButton, Integer homeTypeButton, Integer isBridge, Boolean isPostMamParams){
        
        // getMethod matches declared parameter types exactly, so the host must declare these boxed
        // Integer and Boolean types. A host method with int or boolean parameters would not be
        // found, and the call would fail silently.
        try {
            Class hostClass = Class.forName("com.welmerex.gaea.export.mam.ExmobiUtil");
            Method method = hostClass.getMethod("openHtml5App" , new Class[]{Context.class,String.class,String.class,
                    Integer.class,Integer.class,Integer.class, Integer.class,Integer.class, Boolean.class});
            
            method.setAccessible(true);
            method.invoke(hostClass, new Object[]{context,appId, url, hiddenBackButton,
            		hiddenMenuButton,hiddenCloseButton,homeTypeButton,isBridge, isPostMamParams});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 判断exmobi sdk是否初始化
	 * @return true:初始化，false:未初始化
	 */
	public static boolean isExmobiInit(){
		// False means the host is missing, failed, or returned a non-Boolean. The lazy-init
		// callers treat every such false as a reason to call init.
		boolean isInited = false;
		
	    try {
            Class hostClass = Class.forName("com.welmerex.gaea.export.mam.ExmobiUtil");
            Method method = hostClass.getMethod("isInit");
            method.setAccessible(true);
            Object result = method.invoke(hostClass);
            if(result != null && result instanceof Boolean){
            	isInited =  (Boolean)result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInited;
	}
	
	/**
	 * 判断应用是否存在
	 * @param context
	 * @param appId
	 * @return true:存在，false:不存在
	 */
	private static boolean isExmobiAppExit(Context context,String appId){
		// Checks only against the host. Callers reach it through isAppExist, which initializes the
		// host first when needed.
		boolean isExit = false;
		
	    try {
            Class hostClass = Class.forName("com.welmerex.gaea.export.mam.ExmobiUtil");
            Method method = hostClass.getMethod("isAppExist", new Class[]{Context.class, String.class});
            method.setAccessible(true);
            Object result = method.invoke(hostClass, new Object[]{context,appId});
            if(result != null && result instanceof Boolean){
            	isExit =  (Boolean)result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExit;
	}
	
	/**
	 * Same lazy-init-then-query sequence as isAppExist and getDifferencePath. Returns null when
	 * the host has no data for the app.
	 */
	public static ExMobiAppInfo getAppById(Context context,String appId){
		
		ExMobiAppInfo appInfo = null;
		boolean isInited = isExmobiInit();
		if(isInited){
			appInfo = getExmobiAppInfo(context,appId);
		}else{
		    try {
                init(context, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL,ActivityUtil.isPad(context));
                appInfo = getExmobiAppInfo(context,appId);
            } catch (Exception e) {
                L.d("Exmobi init", e.getMessage());
            }
		}
		
		return appInfo;
	}

	
	/**
	 * Copies the host's string map into an ExMobiAppInfo. An empty map gives null. A key missing
	 * from a non-empty map sets that field to null, which overrides its "" default.
	 */
	public static ExMobiAppInfo getExmobiAppInfo(Context context,String appId){
		
		ExMobiAppInfo appInfo = null;
		try {
			Class hostClass = Class.forName("com.welmerex.gaea.export.mam.ExmobiUtil");
			Method method = hostClass.getMethod("getAppInfo" , new Class[]{Context.class,String.class});
			method.setAccessible(true);
			Object result = method.invoke(hostClass, new Object[]{context,appId});
			if(result != null && result instanceof HashMap){
				HashMap<String, String> map =  (HashMap<String, String>)result;
				if(map != null && map.size() > 0){
					appInfo = new ExMobiAppInfo();
					appInfo.appId = map.get("appId");
					appInfo.appName = map.get("appName");
					appInfo.description = map.get("description");
					appInfo.version = map.get("version");
					appInfo.date = map.get("date");
					appInfo.homePageSrc = map.get("homePageSrc");
					appInfo.iconMain = map.get("iconMain");
					appInfo.iconLogo = map.get("iconLogo");
					appInfo.iconSelectedLogo = map.get("iconSelectedLogo");
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfo;
		
	}
	
	/**
	 * Each call makes at least one reflective host call, and two when init is needed.
	 * getDisplayModule runs this once per module.
	 */
	public static boolean isAppExist(Context context, String appId){
		boolean isAppExist = false;
		boolean isInited = isExmobiInit();
		if(isInited){
			isAppExist = isExmobiAppExit(context,appId);
		}else{	
		    try {
		        init(context, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL,ActivityUtil.isPad(context));
		        isAppExist = isExmobiAppExit(context,appId);
            } catch (Exception e) {
                L.d("Exmobi init", e.getMessage());
            }
		}
		
		return isAppExist;
	}
	
	/**
	 * 初始化exmobi sdk
	 * @param context
	 */
	public static void init(Context context,String normalUrl,String sslUrl,boolean isPad){
		// Skips only when both URLs are empty; one of them is enough to proceed.
		if(StringUtils.isEmpty(normalUrl) && StringUtils.isEmpty(sslUrl)){
			return;
		}
	    try {
            Class hostClass = Class.forName("com.welmerex.gaea.export.mam.ExmobiUtil");
            // isPad is autoboxed to Boolean to match the Boolean.class lookup. Reading the ecid or
            // account from missing Global data throws inside this try, so the failure is only
            // printed.
            Method method = hostClass.getMethod("init" , new Class[]{Context.class,String.class,String.class,Boolean.class,String.class,String.class});
            method.setAccessible(true);
            method.invoke(hostClass, new Object[]{context,normalUrl,sslUrl, isPad, 
                    Global.getInstance().getSettinfo().getEcid(),Global.getInstance().getPersonInfo().getAccount()});
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	 /**
	  * Plain holder for the host's app data. Fields start as "" but can end up null, as described
	  * in getExmobiAppInfo.
	  */
	 public static class ExMobiAppInfo{
			public String appId = "";
			public String appName = "";
			public String description = "";
			public String version = "";
			public String date = "";
			public String homePageSrc = "";
			public String iconMain = "";
			public String iconLogo = "";
			public String iconSelectedLogo = "";
	 }

	/**
	 * 返回已经下载mam的模块数据 应该从db中得到数据
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<Module> getDisplayModule(Context context) {
		// Loads stored modules for the current account and ecid, with both extra filters null. It
		// keeps only those whose app the host reports as present, in query order.
		ArrayList<Module> modules = ExmobiDB.getInstance().queryModules(Global.getInstance().getPersonInfo().getAccount(),
				Global.getInstance().getSettinfo().getEcid(),null,null);
		ArrayList<Module> ms = new ArrayList<Module>();
		if (modules != null) {
			for (Module m : modules) { // 判断模块应用对应的壳应用是否存在
				boolean isExist = isAppExist(context, m.getAppid());
				if (isExist) {
					ms.add(m);
				}
			}
		}
		return ms;
	}

    /**
     * No result is returned; reflective failures are only printed.
     */
    public static void removeApp(Context context,String appId){
    	
		try {
			Class hostClass = Class.forName("com.welmerex.gaea.export.mam.ExmobiUtil");
			Method method = hostClass.getMethod("removeApp" , new Class[]{Context.class,String.class});
			method.setAccessible(true);
			method.invoke(hostClass, new Object[]{context,appId});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Forwards removal outcomes to AppUtils unchanged.
	 */
	public static void onRemoveAppSuccess(Integer operationType) {

		AppUtils.onRemoveAppSuccess(operationType);
	}

	public static void onRemoveAppError(Integer operationType, Integer errorCode) {

		AppUtils.onRemoveAppError(operationType, errorCode);
	}
	
	
	/**
	 * Each callback whose downItem app id equals appId is notified. The matched callback is
	 * removed after the loop, because calling remove on the ArrayList while its iterator is still
	 * walking it would throw ConcurrentModificationException.
	 */
	public static void onSetupAppSuccess(Integer operationType, String appId){
		
		AppDownloadCallback removeAppDownloadCallback = null;
        if (appDownloadCallbackList != null && appDownloadCallbackList.size() > 0) {
            Iterator<AppDownloadCallback> iterator = appDownloadCallbackList.iterator();
            while (iterator.hasNext()) {
                AppDownloadCallback appDownloadCallback = iterator.next();
                if(appDownloadCallback != null && appDownloadCallback.downItem != null 
                		&& appDownloadCallback.downItem.getAppid_().equals(appId)){
                	appDownloadCallback.onSetupAppSuccess(operationType);
                	removeAppDownloadCallback = appDownloadCallback;
                }
            }
         
            if (removeAppDownloadCallback != null) {
                appDownloadCallbackList.remove(removeAppDownloadCallback);
            }
        }
		
	}
	
	/**
	 * Same matching and removal as onSetupAppSuccess, forwarding the operation type and error
	 * code.
	 */
	public static void onSetupAppError(Integer operationType, Integer errorCode, String appId){
		AppDownloadCallback removeAppDownloadCallback = null;
        if (appDownloadCallbackList != null && appDownloadCallbackList.size() > 0) {
            Iterator<AppDownloadCallback> iterator = appDownloadCallbackList.iterator();
            while (iterator.hasNext()) {
                AppDownloadCallback appDownloadCallback = iterator.next();
                if(appDownloadCallback != null && appDownloadCallback.downItem != null
                		&& appDownloadCallback.downItem.getAppid_().equals(appId)){
                	appDownloadCallback.onSetupAppError(operationType, errorCode);
                	removeAppDownloadCallback = appDownloadCallback;
                }
            }
         
            if (removeAppDownloadCallback != null) {
                appDownloadCallbackList.remove(removeAppDownloadCallback);
            }
        }
	}
	
	/**
	 * 普通方式安装exmobi app
	 * @param context
	 * @param _appid
	 * @param sdcardPath
	 */
	public static void setupApp(Context context, String _appid,String sdcardPath,AppDownloadCallback appDownloadCallback){
		// The callback is registered before the host call so it is already listed when a
		// notification for this app id arrives. If the reflective call throws, it is unregistered
		// and given onSetupAppError(-1, -1), so a failed call still reports an error.
		appDownloadCallbackList.add(appDownloadCallback);
		try {
			Class hostClass = Class.forName("com.welmerex.gaea.export.mam.ExmobiUtil");
			Method method = hostClass.getMethod("setupApp" , new Class[]{Context.class,String.class,String.class});
			method.setAccessible(true);
			method.invoke(hostClass, new Object[]{context,_appid,sdcardPath});
			
		} catch (Exception e) {
			e.printStackTrace();
			appDownloadCallbackList.remove(appDownloadCallback);
			appDownloadCallback.onSetupAppError(-1, -1);
		} 
	}
	
	/**
	 * Same register-then-call sequence as setupApp. updateState is autoboxed to Integer to match
	 * the Integer.class lookup, and a failed call reports onUpadateAppError(-1, -1).
	 */
	public static void upadateApp(Context context,String appId,int updateState,String fileAbsPath, AppDownloadCallback callback){
		appDownloadCallbackList.add(callback);
		try {
			Class hostClass = Class.forName("com.welmerex.gaea.export.mam.ExmobiUtil");
			Method method = hostClass.getMethod("upadateApp" , new Class[]{Context.class,String.class,Integer.class,String.class});
			method.setAccessible(true);
			method.invoke(hostClass, new Object[]{context,appId,updateState,fileAbsPath});
			
		} catch (Exception e) {
			e.printStackTrace();
			appDownloadCallbackList.remove(callback);
			callback.onUpadateAppError(-1, -1);
		} 
	}
	
	/**
	 * Same matching and removal as onSetupAppSuccess, but calls onUpadateAppSuccess.
	 */
	public static void onUpadateAppSuccess(Integer operationType, String appId){
		
		AppDownloadCallback removeAppDownloadCallback = null;
        if (appDownloadCallbackList != null && appDownloadCallbackList.size() > 0) {
            Iterator<AppDownloadCallback> iterator = appDownloadCallbackList.iterator();
            while (iterator.hasNext()) {
                AppDownloadCallback appDownloadCallback = iterator.next();
                if(appDownloadCallback != null && appDownloadCallback.downItem != null && 
                		appDownloadCallback.downItem.getAppid_().equals(appId)){
                	appDownloadCallback.onUpadateAppSuccess(operationType);
                	removeAppDownloadCallback = appDownloadCallback;
                }
            }
         
            if (removeAppDownloadCallback != null) {
                appDownloadCallbackList.remove(removeAppDownloadCallback);
            }
        }
		
	}
	
	
	/**
	 * Same matching and removal, forwarding the error code to onUpadateAppError.
	 */
	public static void onUpadateAppError(Integer operationType, Integer errorCode, String appId){
		
		AppDownloadCallback removeAppDownloadCallback = null;
        if (appDownloadCallbackList != null && appDownloadCallbackList.size() > 0) {
            Iterator<AppDownloadCallback> iterator = appDownloadCallbackList.iterator();
            while (iterator.hasNext()) {
                AppDownloadCallback appDownloadCallback = iterator.next();
                if(appDownloadCallback != null && appDownloadCallback.downItem != null 
                		&& appDownloadCallback.downItem.getAppid_().equals(appId)){
                	appDownloadCallback.onUpadateAppError(operationType, errorCode);
                	removeAppDownloadCallback = appDownloadCallback;
                }
            }
         
            if (removeAppDownloadCallback != null) {
                appDownloadCallbackList.remove(removeAppDownloadCallback);
            }
        }
		
	}
	
	/**
	 * 处理应用安装广播
	 * @param context
	 * @param intent
	 */
	public static void processAppInstallBroadCastReceiver(Context context,
			Intent intent) {
		// Strips the "package:" prefix from the data string, so "package:com.example.app" becomes
		// "com.example.app". Only the first installed widget that is waiting for install and has
		// this package is handled.
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)
				|| action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			String packageName = intent.getDataString().replace("package:", "")
					.trim();

			L.d(TAG, "packageName:" + packageName + ",action:" + action);

			ArrayList<AppDataInfo> modelList = AppManager.getInstance()
					.getInstalledWidgets();
			for (AppDataInfo moduleInfo : modelList) {
				if (moduleInfo.waitInstall
						&& moduleInfo.apppackage.equals(packageName)) {
					// The flag is cleared first, so a repeated broadcast for the same package
					// finds nothing to do.
					moduleInfo.waitInstall = false;
					try {
						// Deletes the downloaded application.apk from the app's directory. A
						// failed delete returns false, which is ignored; exceptions are only
						// printed.
						String appPackagePath = Utils
								.getAppDirectory(moduleInfo.appid_)
								+ "application.apk";
						new File(appPackagePath).delete();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 通知应用管理界面更新
					AppManager.getInstance().notifyObservers();
					// 通知应用下载界面更新
					AppDownloadManager.getInstance().notifyObservers();
					break;
				}
			}
		}
	};
	
	/**
	 * 处理应用卸载广播
	 * @param context
	 * @param intent
	 */
	public static void processAppUninstallBroadCastReceiver(Context context,
			Intent intent) {
		// If the package is not in the installed widget list, isReplace stays false, so module
		// folders and database rows are still deleted for that package.
		String action = intent.getAction();

		if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			boolean isReplace = false;
			String packageName = intent.getDataString().replace("package:", "")
					.trim();
			if (StringUtils.isNotEmpty(packageName)) {

				L.d(TAG, "packageName:" + packageName + ",action:" + action);

				ArrayList<AppDataInfo> widgetList = AppManager.getInstance()
						.getInstalledWidgets();
				for (AppDataInfo wm : widgetList) {
					if (wm.apppackage.equals(packageName)) {
						isReplace = AppUtils.appIsInstalled(packageName,
								context);
						if (!isReplace) {
							// The loop breaks right after this removal, so changing the list
							// inside the for-each does not reach another iterator step.
							AppManager.getInstance().getInstalledWidgets()
									.remove(wm);
							AppManager.getInstance().searchInstalledWidget();
						}
						break;
					}
				}

				// 应用被替换安装时，此状态下为删除事件。添加标识，不需删除模块
				if (!isReplace) {
					L.d(TAG, "packageName:" + packageName + ",uninstall:"
							+ action);

					// 模块所属应用已删除，删除模块
					Utils.delAppFolder(packageName);
					AppManager.delModuleFolder(packageName, "2");
					// delete app module & db
					ExmobiDB.getInstance().deleteAppModlueByAppId(packageName,
							"2");
					ExmobiDB.getInstance().deleteModluesByAppId(packageName,
							"2");
				} else {
					L.d(TAG, "packageName:" + packageName + ",update:" + action);
				}
			}

		}
	}

}
