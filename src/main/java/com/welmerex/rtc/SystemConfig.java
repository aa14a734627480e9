/*
 * Keeps app settings in a private SharedPreferences file behind a lazily created singleton, keyed
 * either by SysCfgItems enum names or by free string keys. init(Context) must run before any
 * getter or setter, because sharedPreferences stays null until then. Each setter writes with
 * commit(), so it blocks until the value is stored.
 */
package com.welmerex.rtc;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemConfig {
    public static final  int GROUP_BLOCK_ReceiveAndNotify = 0;
    public static final int GROUP_BLOCK_OnlyReceive = 1;
    public static final int GROUP_BLOCK_DoNotReceive = 2;

    public enum SysCfgItems {
        USERNAME,
        LOGINSERVER,
        LOGIN_ACCOUNT,
        LOGIN_PASSWORD,
        NOTIFY_SOUND,
        NOTIFY_VIBERATE,
        IP,
        PORT,
        SSLPORT,
        ISSSL,
        ICONURL,
    }

    private SystemConfig(){

    }
    private static SystemConfig systemConfigSp = null;
    public static SystemConfig instance() {
        // The first call creates the instance, and later calls return that same object.
        if(null == systemConfigSp ) {
            synchronized (SystemConfig.class) {
                systemConfigSp = new SystemConfig();
            }
        }
        return systemConfigSp;
    }

    private final String fileName = "systemconfig.ini";
    SharedPreferences sharedPreferences;

    public void init(Context ctx){
        sharedPreferences = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getStrConfig(SysCfgItems dimension ){
        // A missing string key returns an empty string, not null.
        return sharedPreferences.getString(dimension.name(), "");
    }

    public void setStrConfig(SysCfgItems dimension, String value){

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(dimension.name(), value);
        editor.commit();
    }


    public int getIntConfig(SysCfgItems dimension, int defValue ){
        return sharedPreferences.getInt(dimension.name(), defValue);
    }

    public void setIntConfig(SysCfgItems dimension, int value){

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(dimension.name(), value);
        editor.commit();
    }

    /**
     * The string-keyed overloads use the same file as the enum keys, so a key such as "PORT" reads
     * the same entry as SysCfgItems.PORT.
     */
    public int getIntConfig(String key, int defValue ){
        return sharedPreferences.getInt(key, defValue);
    }

    public void setIntConfig(String key, int value){

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

}
