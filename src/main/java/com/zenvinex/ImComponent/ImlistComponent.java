/*
 * Connects a script-driven host to the native conversation list. The host stores callback function
 * names through set, then asks for the view through getView or getNativeView. The first of those
 * calls builds one ImlistComponentRelativeLayout and publishes this instance in the static
 * imlistcom. Lifecycle, menu and connection calls are forwarded to that layout only once it
 * exists, so calls made before the view is requested do nothing. Taps in the list come back
 * through onNotifyCallBack, which packs the session id and name into JSON and calls the script
 * function whose name was stored. release tears down the layout and the database, then clears
 * imlistcom.
 */
package com.zenvinex.ImComponent;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.zenvinex.ImComponent.stub.Component;
import com.welmerex.speedtong.im.SdkIMEngine;
import com.welmerex.speedtong.im.common.dialog.ECProgressDialog;
import com.welmerex.speedtong.im.common.utils.ECPreferenceSettings;
import com.welmerex.speedtong.im.common.utils.ECPreferences;
import com.welmerex.speedtong.im.core.ClientUser;
import com.welmerex.speedtong.im.storage.AbstractSQLManager;
import com.welmerex.speedtong.im.storage.ContactSqlManager;
import com.welmerex.speedtong.im.ui.contact.ECContacts;
import com.welmerex.speedtong.im.ui.manager.CCPAppManager;

import java.io.InvalidClassException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImlistComponent extends Component
{

    private ImlistComponentRelativeLayout layout;
    private ClientUser accountBean;
    private ArrayList<ECContacts> contacts;
    /** 正在登录loading */
    private ECProgressDialog mPostingdialog;
    /**
     * Set each time a view is built and cleared in release. A component built later overwrites the
     * handle.
     */
    public static ImlistComponent imlistcom = null;
    /**
     * Script function names filled by set. notifyOnmessage skips calling while onmessage is empty.
     */
    public String onnotifyclick="";
    public String onmemberclick="";
    public String ongroupclick="";
    public String onmessage="";
    

    @Override
    public String call(String functionName, String param1, String param2, String param3,
            String param4, String param5, String param6, String param7)
    {
        // No function names are handled; every call returns null.
        return null;
    }

    @Override
    public void release()
    {
        if (layout != null) {
            layout.release();
        }
        // The database is released even when no layout was ever built.
        AbstractSQLManager.releaseDb();
        imlistcom=null;
    }

    public void setNativeValue(String value)
    {
        
        super.helper_setValue(value);
    }

    public void getNativeValue()
    {
    }

    @Override
    public View getNativeView(View view)
    {
        // Only the first call builds the layout. Later calls return the same instance and ignore
        // the passed header, so a header must be given on the first call.
        if (layout == null)
        {
            initComponentView(view);
        }
        return layout;
    }

    @Override
    public View getView()
    {
        // Same lazy build as getNativeView, but with no list header.
        if (layout == null)
        {
            initComponentView();
        }
        return layout;
    }

    public void notifyOnmessage(String json) {
        // Forwards only when both a callback name and a non-empty payload exist.
        if(onmessage!=null&&onmessage.length()>0&&json!=null&&json.length()>0){
            super.helper_callJsFunctionScript(onmessage,json);
        }
    }
    
    public void notifyMamItemsChange(Boolean show){
        if(layout!=null){
            // Does nothing before the view is built.
            layout.notifyMamItemsChange(show);
        }
    }
    
    
    private void initComponentView()
    {
        // The static handle is published before the layout is created, so it is already set while
        // onCreate runs.
        imlistcom = this;
        layout = new ImlistComponentRelativeLayout(super.helper_getAndroidContext());
        // initView must come before onCreate, because onCreate's view building uses the activity
        // and header stored by initView.
        layout.initView(this, null);
        onCreate();
    }

    private void initComponentView(View headerView)
    {
        imlistcom = this;
        layout = new ImlistComponentRelativeLayout(super.helper_getAndroidContext());
        layout.initView(this, headerView);
        onCreate();
    }
    
    public void onCreate()
    {
        if (layout != null) {
            layout.onCreate();
        }
    }

    /***************************************************************
     *  
     *                      广播handle
     *  
     **************************************************************/
    @Override
    public void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        
        // Only the broadcast whose action is the package name followed by ".inited" is handled;
        // any other intent stops after the base class.
        String pkgName = super.helper_getAndroidContext().getPackageName() + ".inited";
        if (pkgName.equals(intent.getAction())) {
            try {
                // 保存登录成功的账号(Token || VoIP)
                accountBean = CCPAppManager.getClientUser();
                // Joins app key, token, user id, password and user name with commas, in that
                // order, into one string saved for automatic registration. A field that itself
                // contains a comma shifts every field after it.
                StringBuilder builder = new StringBuilder(accountBean.getAppKey()).append(",");
                                builder.append(accountBean.getAppToken()).append(",");
                                builder.append(accountBean.getUserId()).append(",");
                                builder.append(accountBean.getPassword()).append(",");
                                builder.append(accountBean.getUserName());
                
                ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_REGIST_AUTO, builder.toString(), true);
                
                ContactSqlManager.insertContacts(contacts);
                dismissPostingDialog();

            } catch (InvalidClassException e) {
                e.printStackTrace();
            }
        }
    }
  
    // 移除已经存在的提示框 
    private void dismissPostingDialog() {
        // Nulling the field after dismissal means the next dialog is created fresh.
        if(mPostingdialog != null && mPostingdialog.isShowing()) {
            mPostingdialog.dismiss();
            mPostingdialog = null;
        }
    }

    public boolean onMenuOpened(int featureId, Menu menu)
    {
        
        controlPlusSubMenu();

        // Toggles the overflow drop-down, then always returns false.
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event)
    {
        
        // Returns false for every key event; the back-key handling lives in the layout's own
        // dispatchKeyEvent.
        return false;
    }

    

    @Override
    public void setVisibility(Integer visibility)
    {
        if(layout!=null){
            layout.setVisibility(visibility);
        }
    }

    @Override
    public void onResume() {
        if (layout != null) {
            layout.onResume();
        }
        // The unread-count refresh runs even when no view exists yet.
        SdkIMEngine.notifyUnReadNumChange();
    }


    public void controlPlusSubMenu()
    {
        if(layout!=null){
        layout.controlPlusSubMenu();
        }
    }

    @Override
    public void onPause() {
        if (layout != null) {
            layout.onPause();
        }
 
    }

    public void doTaskToBackEvent() {
        if (layout != null) {
            layout.doTaskToBackEvent();
        }
    }

    public void updateConnectState()
    {
        if (layout != null) {
            layout.updateConnectState();
        }
    }


    
    public void onClick(View v)
    {
    
    }

    
    public void onNewIntent(Intent intent)
    {
        
        
        if (layout != null) {
            layout.onNewIntent(intent);
        }
    }

    @Override
    public String get(String name)
    {
        
        return null;
    }

    @Override
    public void set(String name, String value)
    {
        
        // Each known name replaces its stored function name; unknown names are ignored, and a
        // repeated name simply overwrites the earlier value.
        if("onnotifyclick".equals(name)){
            onnotifyclick=value;
        }
        if("onmemberclick".equals(name)){
            onmemberclick=value;
        }
        if("ongroupclick".equals(name)){
            ongroupclick=value;
        }
        if("onmessage".equals(name)){
            onmessage=value;
        }

    }
    
    /****
     *  
     * 回调函数
     * 
     * 
     */
    public void onNotifyCallBack(String functionname,String voipid,String name){
        // Builds the callback payload. Example: id "G12" with name "Team" gives
        // {"groupId":"G12","name":"Team"}, and id "u7" with no name gives
        // {"voipId":"u7","name":"u7"}.
        JSONObject json=new JSONObject();
        if(voipid!=null&&voipid.length()>0){
            try {
                String temp=voipid.toLowerCase();
                // Ids starting with g in either case count as groups, the same test the list's tap
                // handler uses to choose the group callback.
                if(temp.startsWith("g")){
                    json.put("groupId", voipid);
                }else{
                    json.put("voipId", voipid);
                }
                
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if(name!=null&&name.length()>0){
            try {
                json.put("name", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                // Falls back to the id as the name. The notify row passes two empty strings, which
                // skips the id branch and yields {"name":""}.
                json.put("name", voipid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The JSON text goes to the script helper together with whatever function name the caller
        // passed.
        super.helper_callJsFunctionScript(functionname,json.toString());
        
    }

}
