/*
 * Static helpers shared by the app's screens: a registry of open activities that can be finished
 * together, a key/value store kept in the package-named SharedPreferences and mirrored to an XML
 * file at ./sys/shared_prefs.xml, resource and device queries, an email format check, and
 * background checks for updates and mail account status that report back through a caller's
 * Handler. getPreference reads SharedPreferences first and falls back to the XML mirror.
 * savePreference writes both stores, rewriting the whole mirror through getPreferenceXml and
 * savePreferenceXml. isPad builds on getPreference, and cancelNotification and Constants resolve
 * resources through getResourcesIdentifier.
 */
package com.welmerex.evvevik.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.event.CheckUpdateRequest;
import com.welmerex.evvevik.http.event.CheckUpdateResponse;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.service.DownloadApkService;
import com.welmerex.evvevik.store.MailAccountInfo;
import com.welmerex.evvevik.xml.XmlNode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityUtil {

    /**
     * 定义activity集合
     */
    public static ArrayList<Activity> activityList = new ArrayList<Activity>();

    /**
     * 退出activity
     */
    public static void finishactivitys(){
        // Each registered activity is asked to finish, but the list itself is left unchanged here.
        if(activityList != null && activityList.size()> 0){
            for(Activity activity:activityList){
                activity.finish();
            }
        }
    }
    
    /**
     * 保存内存信息
     * @param activity
     * @param key
     * @param value
     */
    public static void savePreference(Context activity,String key,String value){
        
        // The preferences file is named after the package; MODE_MULTI_PROCESS makes other
        // processes of the app reload it, and commit() writes synchronously before the XML mirror
        // is touched.
        SharedPreferences settings = activity.getSharedPreferences(activity.getApplicationInfo().packageName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
        
        // The same pair also goes into the XML mirror, which getPreference reads only when
        // SharedPreferences yields a null or empty value.
        savePreferenceXml(activity,key,value);
    }

    /**
     * 获取 内存XMl文件里面的KEY VALUE值
     * @param context
     * @return
     */
    public static HashMap<String,String> getPreferenceXml(Context context){
        HashMap<String,String> hash = new HashMap<String,String>();
        try {
            String path = "./sys/shared_prefs.xml";
            InputStream inStream = FileUtil.getFileInputStream(path, context);
            if(inStream!=null){
                XmlNode xmlnode = new XmlNode();
                // A missing or unparseable file leaves the map empty rather than failing.
                boolean load = xmlnode.loadInputStream(inStream);
                if(load){
                     NodeList nodes = xmlnode.getChildNodeList();
                     int nodesLength = 0;
                     if(nodes!=null){
                         nodesLength = nodes.getLength();
                     }
                     for(int i=0;i<nodesLength;i++){
                    	 Node ctrlNode = nodes.item(i);
                         // Only element children and non-blank text children of the root are
                         // turned into entries; comments, attributes and whitespace are skipped.
                         if (ctrlNode == null
                                 || (ctrlNode.getNodeType() != Node.ELEMENT_NODE && ctrlNode
                                         .getNodeType() != Node.TEXT_NODE)) {
                             continue;
                         }
                         if(ctrlNode.getNodeType() == Node.TEXT_NODE && ctrlNode.getNodeValue().trim().length()==0){
                            continue;
                        }
                         // Element names become keys and their text the values; a non-blank text
                         // node gets the DOM name "#text". A repeated element name keeps the text
                         // of the last one.
                         String name = ctrlNode.getNodeName();
                         String nodeText = XmlNode.getText(ctrlNode);
                         hash.put(name, nodeText);
                    }
                }
            }
        }catch (Exception e) {
            // Any failure is logged and whatever was collected so far is returned, so callers
            // always get a map, possibly empty.
            Log.e("ActivityUtil.getPreferenceXml(): " + e.getMessage());
        }
        return hash;
    }
    
    
    /**
     * 保存到xml到存储
     * @param key
     * @param value
     */
    public static void savePreferenceXml(Context context,String key,String value){
        try {
            // Read-modify-write: the whole current mirror is loaded, the new pair added or
            // replaced, and the full file regenerated from the map.
            HashMap<String,String> hash = getPreferenceXml(context);
            hash.put(key, value);
            StringBuffer xml = new StringBuffer();
            xml.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
            xml.append("<map>\r\n");
            Iterator<Map.Entry<String, String>> iter = hash.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
                String mapkey = entry.getKey();
                String mapvalue = entry.getValue();
                // A null value is written as an empty element, so it reloads as an empty string.
                if(mapvalue==null||mapvalue.length()==0){
                    mapvalue = "";
                }
                // Keys are written unescaped as element names, so only keys that are valid XML
                // names reload; null or empty keys are dropped, and entries come out in HashMap
                // order.
                if(mapkey!=null&&mapkey.length()>0){
                    // 转义值中的XML特殊字符
                    xml.append("<").append(mapkey).append(">").append(TextUtils.htmlEncode(mapvalue)).append("</").append(mapkey).append(">\r\n");
                }
            }
            xml.append("</map>");
            String path = "./sys/shared_prefs.xml";
            // The file is replaced with the regenerated text rather than appended to.
            FileUtil.writeTxtFile(path, xml.toString());
        }catch (Exception e) {
            Log.e("ActivityUtil.savePreferenceXml(): " + e.getMessage());
        }
    }
    
    /**
     * 获取内存信息
     * @param activity
     * @param key
     * @param value
     */
    public static String getPreference(Context activity,String key,String value){
        SharedPreferences settings = activity.getSharedPreferences(activity.getApplicationInfo().packageName, Context.MODE_MULTI_PROCESS);
        // The third argument is the default: getPreference(ctx, "isfromthird", "false") with
        // nothing stored returns "false" without reading the XML, because the fallback runs only
        // when the result is null or empty.
        String res = settings.getString(key, value);
        if(res==null||res.length()==0){
            HashMap<String,String> hash = getPreferenceXml(activity);
            String mapvalue = hash.get(key);
            if(mapvalue!=null&& mapvalue.length()>0){
                res = mapvalue;
            }
        }
        return res;
    }
    
    
    /**
     * 获取软件的版本号
     * @param context
     * @return   
     */
    public static String getSoftwareVersion(Context context){
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo;
            // On any failure versionName stays "", which is what checkVersionUpdata then sends as
            // "version".
            pinfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            versionName = pinfo.versionName;
        } catch (Exception ex) {
            Log.e("ActivityUtil.getSoftwareVersion(): " + ex.getMessage());
        }
        return versionName;
    }
    
    /**
     * 
     *    获取资源文件的ID  R.type.name 
     * @param context
     * @param name
     * @return   
     */
    public static int getResourcesIdentifier(Context context,String name){
        int code = 0;
        // A null or blank name returns 0 without a lookup.
        if(name!=null&&name.trim().length()>0){
            // Expects exactly three dot-separated parts, e.g. "R.drawable.evvevik_icon" gives
            // name "evvevik_icon", type "drawable" in the app's own package. Any other shape
            // returns 0, as does an unknown name.
            String[] sp = name.split("\\.");
            if(sp!=null && sp.length==3){
                code = context.getResources().getIdentifier(sp[2], sp[1], context.getApplicationInfo().packageName);
            }
        }
        return code;
    }
    
    /**
     * 清除应用图标对应的状态栏通知
     */
    public static void cancelNotification(Context context){
    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// Cancels the notification whose id equals the icon's drawable resource id, so it clears
    	// only a notification posted with that same id.
    	mNotificationManager.cancel(getResourcesIdentifier(context, "R.drawable.evvevik_icon"));
    }
    
    /**
     * 获取状态栏的高度
     * @return
     */
    public static final int getStatusBarHeight(Context context) {
        int height = -1;
        try {
            // The platform's internal dimen id is read by reflection and then converted to pixels
            // for the current display; if the class or field lookup fails, -1 is returned.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            height =  Integer.parseInt(field.get(obj).toString());
            height = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            Log.e("ActivityUtil.getStatusBarHeight(): " + e.getMessage());
        }
        return height;
    }

    /**
     * 是否为邮箱
     * @return
     */
    public static final boolean isValidEmail(String email) {
        Pattern pat = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
        return pat.matcher(email).matches();
    }
    
    
    /**
     * 是否前台程序运行
     * @param context
     * @return
     */
    public static final boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
        String packageName = context.getApplicationContext().getPackageName(); 
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses(); 
        if (appProcesses == null) return false; 
        // True only when a process named after the package is foreground or visible and the top
        // task's top activity also belongs to the package.
        final List<RunningTaskInfo> rti=activityManager.getRunningTasks(1);
        for (RunningAppProcessInfo appProcess : appProcesses) {            
            if (appProcess.processName.equals(packageName) &&  
                    (appProcess.importance == (RunningAppProcessInfo.IMPORTANCE_FOREGROUND) || appProcess.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE)){ 
                    if(rti.get(0).topActivity!=null && rti.get(0).topActivity.getPackageName().equals(packageName)){
                        return true;
                    }
            } 
        } 
        return false;
    }
    
    /**
     * 检查更新版本
     */
    public static final void checkVersionUpdata(final Context context,final Handler callbackHandler){
        // The request runs on a new thread, so the result reaches the caller only through
        // callbackHandler.
        Thread checkVersionThread = new Thread(){
            public void run() {
                CheckUpdateResponse repones = null;
                boolean isOK = false;
                try {
                    CheckUpdateRequest request = new CheckUpdateRequest();
                    request.put("clientid", context.getApplicationInfo().packageName);
                    request.put("version", getSoftwareVersion(context));
                    repones = HttpManager.executeUpdateRequest(request);
                    if(repones!=null){
                        // Only a response code of "1", in any letter case, counts as success.
                        isOK = "1".equalsIgnoreCase(repones.getCode());
                    }
                } catch (Exception e) {
                    isOK = false;
                    Log.debugMessage("InboxActivity.checkUpdate(): " + e.getMessage());
                }finally{
                    // The finally block sends one message either way: 2000 with the
                    // CheckUpdateResponse in obj on success, otherwise 2001 for a null response,
                    // any other code or an exception.
                    if (!isOK) {
                        callbackHandler.sendEmptyMessage(2001);
                    }else {
                        Message msg = Message.obtain();
                        msg.what = 2000;
                        msg.obj = repones;
                        callbackHandler.sendMessage(msg);
                    }
                }
            };
        };
        checkVersionThread.start();
    }
    
    /**
     * 检查邮箱信息
     * @param mailAccount
     * @param activity
     * @param checkmailAccount
     * @param success
     */
    public static void checkmailstatus(final String mailAccount, final Activity activity,final String checkmailAccount,final Handler success) {
        // The no-argument Handler binds to the calling thread's Looper, so checkmailstatus must be
        // called from a Looper thread; the alert dialog is then shown on that thread.
        final Handler erroh = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MailAccountInfo mi = (MailAccountInfo) msg.obj;
                // An account without a display name is shown by its address.
                if (TextUtils.isEmpty(mi.mailname)) {
                    mi.mailname = mi.mailaccount;
                }
                DialogUtil.showsetMailaccountAlert(activity, mi.mailname, mi.mailaccount);
            }
        };

        Thread errochecking = new Thread() {
            public void run() {
                java.util.ArrayList<MailAccountInfo> errohlist = new ArrayList<MailAccountInfo>();
                List<MailAccountInfo> infos = Services.mailaccountMng.getMailAccountInfoListByAccountId(mailAccount);
                    MailAccountInfo tempinfo = null;
                    for (MailAccountInfo info : infos) {
                        // Only accounts with authStatus 0 are collected; the one with defaultfrom
                        // 1 is put at the front, so errohlist.get(0) is the default sending
                        // account whenever it is among them.
                        if(info.authStatus==0){
                            if(info.defaultfrom!=1){
                                errohlist.add(info);
                            }else{
                                errohlist.add(0, info);
                            }
                            // If several collected accounts match checkmailAccount, the last one
                            // wins.
                            if(!StringUtils.isEmpty(checkmailAccount)&&checkmailAccount.equals(info.mailaccount)){
                                tempinfo=info;
                            }
                        }
                    }
                    if (errohlist.size() > 0) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = errohlist.get(0);
                        // Outcomes: a collected account equal to checkmailAccount is shown in the
                        // alert; with no checkmailAccount the first collected account is shown;
                        // otherwise, including when nothing was collected, success receives
                        // message 0 if it is non-null.
                        if(tempinfo!=null){
                            msg.obj = tempinfo;
                            erroh.sendMessage(msg);
                        }else{
                            if(StringUtils.isEmpty(checkmailAccount)){
                                 erroh.sendMessage(msg);
                            }else{
                                //搜索到的邮箱的状态，一定是normal
                                if(success!=null){
                                    success.sendEmptyMessage(0);
                                }    
                            }
                        }
                    } else {
                        if(success!=null){
                            success.sendEmptyMessage(0);
                        }    
                    }
            };
        };
        errochecking.start();
    }
    
    /**
   * 启动服务下载新版本APK
   * 
   * @param url
   *          下载更新APK地址
   */
  public static final void downNewVersion(String url, Context context) {
      // One intent stops any running DownloadApkService and starts it again with the URL under
      // "apkdownurl"; the stop call casts context to Activity, so any other Context type throws
      // ClassCastException.
      Intent i = new Intent("android.intent.action.RUN");
      i.setClass(context, DownloadApkService.class);
      i.putExtra("apkdownurl", url);
      ((Activity)context).stopService(i);
      context.startService(i);
  }
  
  
  /**
   * 是否PAD
   * @return
   */
  public static boolean isPad(Context context){
      boolean ispad;
      // Both flags are stored as strings and parsed with Boolean.valueOf, so anything other than
      // "true", in any letter case, reads as false.
      boolean fromthird = Boolean.valueOf(getPreference(context.getApplicationContext(),AppConstants.isfromthird,"false"));
      boolean isfromthirdsetpad = Boolean.valueOf(getPreference(context.getApplicationContext(),AppConstants.isfromthirdsetpad,"false"));
      // Unless the app was started from a third party, the stored pad flag is replaced by whether
      // the package name ends in "hd" or "HD"; when started from a third party, the stored
      // isfromthirdsetpad value is returned as is.
      if(!fromthird){
          if(context!=null){
              isfromthirdsetpad =(context.getApplicationContext().getPackageName().endsWith("hd")||context.getApplicationContext().getPackageName().endsWith("HD"));
          }else{
              WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
              Display display = wm.getDefaultDisplay();
              float screenWidth = display.getWidth();
              float screenHeight = display.getHeight();
              DisplayMetrics dm = new DisplayMetrics(); 
              display.getMetrics(dm); 
              double x = Math.pow(dm.widthPixels/dm.xdpi,2); 
              double y = Math.pow(dm.heightPixels/dm.ydpi,2); 
              double screenInches = Math.sqrt(x+y); 
              ispad= (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
              if(ispad){
                  isfromthirdsetpad = true;
              }else if(screenInches>=7){
                  isfromthirdsetpad= true;
              }else{
                  isfromthirdsetpad= false;
              }
          }
      }
      return isfromthirdsetpad;
  }
}
