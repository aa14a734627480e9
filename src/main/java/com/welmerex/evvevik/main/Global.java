/*
 * Holds process-wide state for the app: device identifiers, screen metrics, storage paths, the
 * loaded Config and the current account's mail policy map. getGlobal() creates the single
 * instance, and its constructor records the external storage path. init(context) must then run to
 * fill the data paths, config_, display and telephony fields and the time-description arrays, and
 * to start the outbox and Current managers. The static URL and port getters build server addresses
 * from config_ and return empty strings until init has loaded it. The two delete methods act only
 * when IS_USE_CRYPTOSDK is set, and they do their file work on a background thread.
 */
package com.welmerex.evvevik.main;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.welmerex.evvevik.manage.OutboxManager;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.Constants;
import com.welmerex.evvevik.util.FileUtil;
import com.welmerex.evvevik.util.Utils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * 项目的全局配置信息.<BAR> 主要包含 手机设备信息，某些全局配置信息
 * 
 */
public class Global {

    public static final String PRIVATE_USER_PASSWORD = "private_user_password";

    public static String version;// 版本号
    public static String appid;// 客户端标识
    public static String platformid;// 设备型号

    /**
     * Replaced as a whole by setMailPolicy; its keys come from AppConstants (currentMail,
     * userpass, version).
     */
    public  HashMap<String,String> mailPolicy = new HashMap<String,String>();
    public  HashMap messages = new HashMap();//用户新收到的邮件消息列表，（用于持久化）
    public  HashMap deletemessages = new HashMap(); //从通知栏直接删除的邮件消息列表，（用于持久化）

    public float screenDensity_;// 屏幕密度
    /**
     * getDisplayInfo gives both of these the plain display density, the same value as
     * screenDensity_.
     */
    public float screenAnWidthNumber_;// 屏幕密度
    public float screenAnHeightNumber_;// 屏幕密度

    private int screenWidth_;// 宽
    private int screenHeight_;// 高
    public String imei_;// esn
    public String imsi_;// imsi
    public String phoneNum_;// 手机号

    public boolean isdebug;

    /**
     * Stays empty until the first getGlobal() call runs the constructor, which sets it to the
     * external storage root plus a trailing separator; delUnencryptedMailFile builds its path from
     * it.
     */
    public static  String mSdCardPath = "";
    
    /**
     * dataRootPath and fileRootPath_ are static but written by the instance method init;
     * fileRootPath_ ends with a separator so "sys/" can be appended directly.
     */
    public static String dataRootPath;// 应用数据目录
    public static String fileRootPath_;// sys的路径

    /**
     * delUnencryptedAttachFile keeps any attachment whose name ends with this suffix and deletes
     * the rest.
     */
    public static final String ENCRYPTED_FILE_SUFFIX = "#####"; // 加密文件后缀
    public static String encrykey = "";
    /**
     * While this is false, both delete methods return false and touch nothing.
     */
    public static boolean IS_USE_CRYPTOSDK = false; // 系统是否启用加密卡

    /**
     * Null until init loads it; until then every server URL and port getter returns an empty
     * string.
     */
    private static Config config_ = null;// 配置信息

    private Global() {
        mSdCardPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + System.getProperty("file.separator");
    }
    
    /**
     * 删除附件目录下未加密的文件
     * 
     * @return true 成功,false 失败
     */
    public static final boolean delUnencryptedAttachFile(Context context) {
        // Returns true as soon as the flag and context allow deletion, even if the directory is
        // missing. The files are removed later on a separate thread, so true does not mean they
        // are gone.
        boolean isNeedDel = false;
        if (context != null && Global.IS_USE_CRYPTOSDK) {
            isNeedDel = true;
        }
        if (isNeedDel) {
            String attachDir = Utils.getFileMode(context);
            final File dir = new File(attachDir);
            if (dir != null && dir.exists()) {
                new Thread() {
                    public void run() {
                        // 只筛选未加密的附件
                        File[] files = dir.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File file) {
                                if (!file.getName().endsWith(
                                        Global.ENCRYPTED_FILE_SUFFIX)) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        try {
                            if (files != null) {
                                for (File file : files) {
                                    // 删除附件
                                    if (file.delete()) {
                                        Log.d("Global.delUnencryptedAttachFile(): ",
                                                file.getName());
                                    }
                                }
                            }
                        }catch (Exception e) {
                            // Failures are only logged, because the caller has already received
                            // true.
                            com.welmerex.evvevik.util.Log
                                    .debugMessage("Global.delUnencryptedAttachFile(): "
                                            + e.getMessage());
                        }
                    }
                }.start();
            }
        } else {
            return false;
        }
        return true;
    }
    
    /**
     * 
     * 删除存储邮件的目录
     * 
     * @return true 成功,false 失败
     */
    public static final boolean delUnencryptedMailFile(Context context) {
        // Follows the same gating and return rule as delUnencryptedAttachFile: true means the
        // background deletion was started or the folder was absent.
        boolean isNeedDel = false;
        if (context != null && Global.IS_USE_CRYPTOSDK) {
            isNeedDel = true;
        }
        if (isNeedDel) {
            // Depends on mSdCardPath, so getGlobal() must have run first; otherwise the path
            // starts with an empty prefix.
            String mailDir = Global.mSdCardPath + AppConstants.attachLocation + "/";
            final File dir = new File(mailDir);
            if (dir != null && dir.exists()) {
                new Thread() {
                    public void run() {
                        // 只筛选邮件目录
                        File[] files = dir.listFiles(new FileFilter() {

                            @Override
                            public boolean accept(File file) {
                                if (file.isDirectory()) {
                                    return true;
                                }

                                return false;
                            }
                        });
                        try {
                            if (files != null) {
                                for (File file : files) {
                                    // 删除邮件目录
                                    if (FileUtil.deleteFileRecursively(file)) {
                                        Log.d("Global.delUnencryptedMailFile(): ",
                                                file.getName());
                                    }
                                }
                            }
                        }catch (Exception e) {
                            com.welmerex.evvevik.util.Log
                                    .debugMessage("Global.delUnencryptedMailFile(): "
                                            + e.getMessage());
                        }
                    }
                }.start();
            }
        } else {
            return false;
        }
        return true;
    }
    
    /**
     * With a non-empty account, the map is replaced by the stored policy for that account and the
     * account is recorded under currentMail. With no account, the previous map is kept and only
     * userpass and version are overwritten. Example: setMailPolicy("", null) on the initial empty
     * map leaves currentMail unset, userpass "" and version "V1.0".
     */
    public  void setMailPolicy(String account,String password) {
        if (account != null && account.length() > 0) {
            mailPolicy = Services.mailPolicy
                    .getMailPolicyInfoListByAccountId(account);
            mailPolicy.put(AppConstants.currentMail, account);
        }

        if (mailPolicy == null) {
            mailPolicy = new HashMap<String,String>();
            mailPolicy.put(AppConstants.currentMail, "");
        }

        if (password != null && password.length() > 0) {
            mailPolicy.put(AppConstants.userpass, password);
        } else {
            mailPolicy.put(AppConstants.userpass, "");
        }

        mailPolicy.put(AppConstants.version, "V1.0");
    }

    private static Global gInstance_ = null;

    /**
     * Creates the single instance on first call. The constructor only sets mSdCardPath, so init
     * must still be called.
     */
    public static Global getGlobal() {
        if (gInstance_ == null) {
            gInstance_ = new Global();
        }
        return gInstance_;
    }

    /**
     * Both arrays are filled from string-array resources in init. generateTimeDescription reads
     * timeDesArray in its one-day-earlier branch, so that branch needs init to have run.
     */
    private static String[] timeDesArray;
    private static String[] weekDesArray;

    /**
     * Does nothing for a null context. Config is loaded before the display and telephony data, and
     * initManager runs last, after every other field here has been set.
     */
    public void init(Context context) {
        if (context != null) {

            dataRootPath = context.getApplicationInfo().dataDir;
            fileRootPath_ = context.getFilesDir()
                    + System.getProperty("file.separator");
            // Creates the sys folder under the app files directory when it is missing.
            File sysDir = new File(fileRootPath_ + "sys/");
            if (sysDir != null && !sysDir.exists()) {
                sysDir.mkdirs();
            }

            config_ = Config.loadSetting(context);
            getDisplayInfo(context);
            loadESN(context);
            loadIMSI(context);
            Constants.initConstants(context);
            platformid = Build.MODEL;
            
            // Resource ids are looked up by name through ActivityUtil rather than through
            // generated constants.
            timeDesArray = context.getResources().getStringArray(
					ActivityUtil.getResourcesIdentifier(context,
							"R.array.evvevik_timeDescription"));
            weekDesArray = context.getResources().getStringArray(
					ActivityUtil.getResourcesIdentifier(context,
							"R.array.evvevik_weekDescription"));
         
            appid = context.getPackageName();
            initManager(context);
        }
    }

    /**
     * 初始化配置管理器，方便用户实体获取使用
     * 
     * @param context
     *            .
     */
    private void initManager(Context context) {
        // 初始化草稿存取
        OutboxManager.getInstance()
                .initOutboxManager(context);

        com.welmerex.evvevik.main.Current.getInstance().init(context);
    }

    public static Config getConfig() {
        return config_;
    }

    public static String getFileRootPath() {
        return fileRootPath_;
    }

    /**
     * 获取手机设备的esn
     * 
     * @param context
     * @return
     */
    public  String loadESN(Context context) {
        // Stores the raw device id in imei_, which may stay null, but returns an empty string for
        // null.
        TelephonyManager tmManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        imei_ = tmManager.getDeviceId();

        return imei_ == null ? "" : imei_;
    }

    /**
     * 获取手机设备的imsi
     * 
     * @param context
     * @return
     */
    public  String loadIMSI(Context context) {
        TelephonyManager tmManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Same null handling as loadESN: imsi_ keeps null, and the return value becomes empty.
        imsi_ = tmManager.getSubscriberId();
        return imsi_ == null ? "" : imsi_;
    }

    /**
     * 获取手机屏幕的相关信息
     * 
     * @param context
     */
    private void getDisplayInfo(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        screenWidth_ = dm.widthPixels;
        screenHeight_ = dm.heightPixels;
        screenAnWidthNumber_ = dm.density;
        screenAnHeightNumber_ = dm.density;
        screenDensity_ = dm.density;
    }

    public int getScreenWidth() {
        return screenWidth_;
    }

    public int getScreenHeight() {
        return screenHeight_;
    }

    /**
     * 获取手机设备的相关元素信息
     * 
     * @param context
     */
    private void getDeviceInfo(Context context) {
        // Unlike loadESN and loadIMSI, this also reads the line number into phoneNum_ and returns
        // nothing, so null values are stored as they are.
        TelephonyManager tmManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        imei_ = tmManager.getDeviceId();
        phoneNum_ = tmManager.getLine1Number();
        imsi_ = tmManager.getSubscriberId();
    }

    public static String getServerUrl() {
        String url = "";

        // config_.startencrypt picks the scheme and port: https with encryptport when set, http
        // with port otherwise, then "/pms" is appended. getServerUrlpre, getUpdateUrl and getPort
        // make the same choice and give the bare address, the "/pms/api" form and the bare port.
        if (config_ != null) {
            if (config_.startencrypt) {
                url = "https://" + config_.ip + ":" + config_.encryptport
                        + "/pms";
            } else {
                url = "http://" + config_.ip + ":" + config_.port + "/pms";
            }
        }
        return url;
    }

    public static String getServerUrlpre() {
        String url = "";

        if (config_ != null) {
            if (config_.startencrypt) {
                url = "https://" + config_.ip + ":" + config_.encryptport;
            } else {
                url = "http://" + config_.ip + ":" + config_.port;
            }
        }
        return url;
    }

    public static final String getUpdateUrl() {
        String url = "";

        if (config_ != null) {
            if (config_.startencrypt) {
                url = "https://" + config_.ip + ":" + config_.encryptport
                        + "/pms/api";
            } else {
                url = "http://" + config_.ip + ":" + config_.port + "/pms/api";
            }
        }
        return url;
    }

    public static String getPort() {
        String port_ = "";
        if (config_ != null) {
            if (config_.startencrypt) {
                port_ = config_.encryptport;
            } else {
                port_ = config_.port;
            }
        }
        return port_;
    }

    /**
     * 得到备份地址。
     * 
     * @return
     */
    public static String getBackupServerUrl() {
        String url = "";
        // The backup server has its own encryption flag, so the main and backup servers can use
        // different schemes and ports.
        if (config_ != null) {
            if (config_.backup_startencrypt) {
                url = "https://" + config_.backup_ip + ":"
                        + config_.backup_enport + "/pms";
            } else {
                url = "http://" + config_.backup_ip + ":"
                        + config_.backup_port + "/pms";
            }
        }
        return url;
    }

    /**
     * 得到端口。
     * 
     * @return
     */
    public static String getBackupPort() {
        String port_ = "";
        if (config_ != null) {
            if (config_.backup_startencrypt) {
                port_ = config_.backup_enport;
            } else {
                port_ = config_.backup_port;
            }
        }
        return port_;
    }

    /**
     * A time that is not earlier than now is shown as HH:mm. An earlier time in another year gives
     * yyyy-MM. In the same year it gives MM-dd, except when the time also falls in the same month
     * and the same Monday-first WEEK_OF_MONTH: then the same weekday gives HH:mm and the previous
     * weekday gives timeDesArray[0].
     */
    public static String generateTimeDescription(Date time) {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        today.setFirstDayOfWeek(Calendar.MONDAY);

        Calendar someDay = Calendar.getInstance();
        someDay.setTime(time);
        someDay.setFirstDayOfWeek(Calendar.MONDAY);

        if (someDay.before(today)) {
            if (someDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                if (someDay.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                    int cweek = someDay.get(Calendar.WEEK_OF_MONTH);
                    int tweek = today.get(Calendar.WEEK_OF_MONTH);
                    int cday = someDay.get(Calendar.DAY_OF_WEEK);
                    int tday = today.get(Calendar.DAY_OF_WEEK);
                    if (cweek == tweek) {
                        if (cday == tday) {
                            return (new SimpleDateFormat("HH:mm")).format(time);
                        } else if (tday - cday == 1 || tday - cday == -6) {
                            return timeDesArray[0];
                        }
                    }
                }
                return (new SimpleDateFormat("MM-dd")).format(time);
            } else {
                return (new SimpleDateFormat("yyyy-MM")).format(time);
            }
        } else {
            return (new SimpleDateFormat("HH:mm")).format(time);
        }
    }

}
