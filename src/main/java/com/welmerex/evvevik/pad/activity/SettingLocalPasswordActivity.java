/*
 * Lets the user turn a local password for the current mail account on or off, and change it. On
 * creation, the account comes from preferences and the stored password comes from the global
 * mail-policy map, and the switch row's state follows whether that password is non-blank. Turning
 * the password on, resetting it or turning it off is handed to SettingLocalPassword2Activity
 * through startset. onActivityResult reads that screen's outcome to refresh the label, switch and
 * password layout, and deletes the stored password when it is turned off. Changing the password in
 * place goes through verifyPsw and then submitPassword, which writes both the persisted policy and
 * the in-memory map.
 */
package com.welmerex.evvevik.pad.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.evvevik.BaseActivity;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.pminterface.PMailObject;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.Utils;

/**
 * 修改密码
 */
public class SettingLocalPasswordActivity extends BaseActivity {
    /**
     * Operation codes sent as the "starttype" extra to SettingLocalPassword2Activity and matched
     * against the same extra in onActivityResult: 0 turns the password on, 1 resets it and 2 turns
     * it off.
     */
    private static final int STARTSET = 0;
    private static final int RESET = 1;
    private static final int STOPSET = 2;
    private TextView goBackText;
    private TextView settingbutton;
    private TextView headTitle;
    private TextView accountText;
    private EditText contropswEdit;
    private EditText changepswEdit;
    private EditText newpswagainEdit;
    /**
     * Local password as stored when the screen was created; verifyPsw compares the typed original
     * against it, and it is not reloaded after onActivityResult.
     */
    private String password = "";
    /**
     * True while the password layout is visible, as set by setpasswordlayout; only then does
     * verifyPsw require a correct original password.
     */
    private boolean isshowold;
    private CheckBox mAutoLoginCheck;
    /**
     * Whether a local password is currently active; setcontrollayout sets it from the policy map,
     * and the sub-screen's result updates it later.
     */
    private boolean isStartted = false;

    private String account = null;
   private AccountInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ActivityUtil
                .getResourcesIdentifier(SettingLocalPasswordActivity.this,
                        "R.layout.evvevik_layout_setting_localpassword_set"));
        // dataInit must run first so that account is already set when init writes it into
        // accountText.
        dataInit();
        init();
    }

    /**
     * 初始化控件
     */
    private void init() {
        // setcontrollayout runs before the edit fields are looked up because it sets isStartted,
        // which then decides the label of contropswEdit and the visibility of the password layout.
        setcontrollayout();
        goBackText=(TextView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.setting_text_left"));
        settingbutton = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.setting_text_button"));
        settingbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String originpsw = contropswEdit.getText().toString();
                String newpsw = changepswEdit.getText().toString();
                String newpswagain = newpswagainEdit.getText().toString();
                // The new password is saved only when all three inputs pass verifyPsw; on a
                // rejection, verifyPsw has already shown a toast giving the reason.
                boolean ismatch = verifyPsw(originpsw, newpsw, newpswagain);
                if (ismatch)
                    submitPassword(newpsw);
            }
        });
        
        goBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        headTitle = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(SettingLocalPasswordActivity.this,
                        "R.id.setting_text"));

        headTitle.setText(ActivityUtil.getResourcesIdentifier(SettingLocalPasswordActivity.this,
                        "R.string.evvevik_localpassword_text"));
        accountText = (TextView) findViewById(ActivityUtil
                .getResourcesIdentifier(SettingLocalPasswordActivity.this,
                        "R.id.setting_current_account_content_text"));

        accountText.setText(account);

        contropswEdit = (EditText) findViewById(ActivityUtil
                .getResourcesIdentifier(SettingLocalPasswordActivity.this,
                        "R.id.setting_old_psw_edit"));
        contropswEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the first field opens the sub-screen: with no active password it starts
                // setup (0), otherwise it starts removal (2).
                if(!isStartted)startset(0);//设置密码
                else startset(2);//取消
            }
        });
        changepswEdit = (EditText) findViewById(ActivityUtil
                .getResourcesIdentifier(SettingLocalPasswordActivity.this,
                        "R.id.setting_new_psw_edit"));
        changepswEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startset(1);//修改密码
            }
        });
        // The field label offers the opposite of the current state: stop when a password is
        // active, start when none is.
        if(isStartted)contropswEdit.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_stoplocalpassword_text"));
        else contropswEdit.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_startlocalpassword_text"));

        setpasswordlayout(isStartted);
        newpswagainEdit = (EditText) findViewById(ActivityUtil
                .getResourcesIdentifier(SettingLocalPasswordActivity.this,
                        "R.id.setting_new_psw_again_edit"));
    }

    /**
     * 初始化数据
     */
    private void dataInit() {
        // The account falls back to an empty string when no current mail is stored; password is
        // null if the policy map has no local-password entry.
        account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
        password = Global.getGlobal().mailPolicy.get(AppConstants.localpassword);
    }
    
    /**
     * Opens the second password screen with the operation code; its reply comes back in
     * onActivityResult with LOCALPASSWORD as the result code.
     */
    private void startset(int starttype){
        Intent intent = new Intent(SettingLocalPasswordActivity.this, SettingLocalPassword2Activity.class);
        intent.putExtra("starttype", starttype);
        startActivityForResult(intent,LOCALPASSWORD);
    }

    /**
     * 建立控制图层
     */
    private void setcontrollayout(){
        RelativeLayout autoLogin = (RelativeLayout) findViewById(ActivityUtil
                .getResourcesIdentifier(SettingLocalPasswordActivity.this,
                        "R.id.setting_local_login"));
        TextView autoText = (TextView) autoLogin.findViewById(ActivityUtil
                .getResourcesIdentifier(SettingLocalPasswordActivity.this,
                        "R.id.evvevik_setting_switch_text"));
        autoText.setText(this.getString(ActivityUtil.getResourcesIdentifier(SettingLocalPasswordActivity.this,
                "R.string.evvevik_startlocalpassword_text")));

        mAutoLoginCheck = (CheckBox) autoLogin
                .findViewById(ActivityUtil.getResourcesIdentifier(
                        SettingLocalPasswordActivity.this,
                        "R.id.evvevik_setting_switch_checkbox"));
           String localPassword = Global.getGlobal().mailPolicy.get(AppConstants.localpassword);
        // A password made only of whitespace counts as absent, so a stored value of "  " leaves
        // the switch off.
        boolean haslocalpassword = localPassword != null && localPassword.trim().length() > 0 ? true
                : false;
        isStartted =haslocalpassword;
        mAutoLoginCheck.setChecked(isStartted);
        // When the screen is opened from a third-party entry, the switch row is hidden unless a
        // password is already active.
        if(PMailObject.isfromthird){
            autoLogin.setVisibility(mAutoLoginCheck.isChecked() ? View.VISIBLE
                    : View.GONE);
        }
        autoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isStartted)startset(0);//设置密码
                else startset(2);//取消
            }
        });
    }
    
    /**
     * 设置密码相关布局
     * 
     * @param isinit
     */
    private void setpasswordlayout(boolean isinit) {
        LinearLayout localLoginlayout = (LinearLayout) findViewById(ActivityUtil
                .getResourcesIdentifier(SettingLocalPasswordActivity.this,
                        "R.id.setting_local_login_layout"));
        localLoginlayout.setVisibility(View.VISIBLE);
        RelativeLayout pswlayout = (RelativeLayout) findViewById(ActivityUtil
                .getResourcesIdentifier(SettingLocalPasswordActivity.this,
                        "R.id.setting_psw_layout"));

        // INVISIBLE rather than GONE keeps the space of the hidden password layout in the screen.
        pswlayout.setVisibility((isinit ? View.VISIBLE : View.INVISIBLE));
        isshowold = isinit;
    }
    
    /**
     * 密码校验
     * 
     * @param originpsw
     * @param newpsw
     * @param newpswagain
     * @return
     */
    private boolean verifyPsw(String originpsw, String newpsw,
            String newpswagain) {
        boolean istrue = false;
        // The original password is checked only while the password layout is shown; then a
        // mismatch, including against a null stored password, rejects the input before the new
        // values are examined.
        if (isshowold && !originpsw.equals(password)) {
          Utils.showToast(
                            getString(ActivityUtil
                                    .getResourcesIdentifier(
                                            SettingLocalPasswordActivity.this,
                                            "R.string.evvevik_ori_psw_error")),
                            SettingLocalPasswordActivity.this, 0);
        } else {
            // The checks run in order: the new password is non-empty, the confirmation is
            // identical, then the new one differs from the original. For example, old "abc" with
            // new "xyz" and again "xyz" passes, while new "abc" and again "abc" fails with the
            // unmodified message.
            if (!newpsw.equals("")) {
                if (newpsw.equals(newpswagain)) {
                    if (!newpsw.equals(originpsw)) {
                        istrue = true;
                    } else {
                        Utils.showToast(
                                        getString(ActivityUtil
                                                .getResourcesIdentifier(
                                                        SettingLocalPasswordActivity.this,
                                                        "R.string.evvevik_psw_unmodified")),
                                        SettingLocalPasswordActivity.this, 0);
                    }
                } else {
                    Utils.showToast(
                                    getString(ActivityUtil
                                            .getResourcesIdentifier(
                                                    SettingLocalPasswordActivity.this,
                                                    "R.string.evvevik_new_psw_not_same")),
                                    SettingLocalPasswordActivity.this, 0);
                }
            } else {
                Utils.showToast(
                                getString(ActivityUtil
                                        .getResourcesIdentifier(
                                                SettingLocalPasswordActivity.this,
                                                "R.string.evvevik_new_psw_not_null")),
                                SettingLocalPasswordActivity.this, 0);
            }
        }
        return istrue;
    }

    /**
     * 保存新的本地密码
     * 
     * @param newpassword
     */
    protected void submitPassword(final String newpassword){
        // The policy store is updated first and then the global map, so later reads through
        // Global.getGlobal().mailPolicy see the new value without reloading.
        Services.mailPolicy.addMailPolicy(account,AppConstants.localpassword, newpassword);
        Global.getGlobal().mailPolicy.put(AppConstants.localpassword, newpassword);
        Utils.showToast("本地密码修改成功！", SettingLocalPasswordActivity.this, 0);
        exit();
    }

    private void exit() {
        Intent data = new Intent();
        // The result code is LOCALPASSWORD rather than RESULT_OK, and the intent is empty, so the
        // caller learns only that this screen closed.
        setResult(LOCALPASSWORD, data);
        this.finish();
    }

  

    /**
     * onStop sets this when the app is reported as not in the foreground, and onRestart clears it
     * after showing the offline login alert once.
     */
    private boolean isbackground = false;

    protected void onRestart() {
        super.onRestart();
        if (isbackground) {
            isbackground = false;
            // The alert's button listener does nothing; the alert appears once per return from the
            // background.
            DialogUtil.showofflineLoginAlert(this,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                        }
                    }, 3);
        }
    }

    protected void onStop() {
        // The alert is armed only when ActivityUtil reports that the app is not in the foreground.
        if (!ActivityUtil.isAppOnForeground(this)) {
            isbackground = true;
        }
        super.onStop();
    }

  

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = null;
        if(data!=null)extras=data.getExtras();
        // The reply is matched by result code, not by request code, so the sub-screen must return
        // LOCALPASSWORD and attach extras for anything to change.
        switch (resultCode) {
        case LOCALPASSWORD:
           if (extras != null) {
              int starttype=data.getIntExtra("starttype", -1);
              boolean isok=data.getBooleanExtra("optionresultcode", false);
              // Only a successful operation changes the state. An unknown starttype, such as the
              // default -1, keeps isStartted as it was but still refreshes the label, layout and
              // switch.
              if(isok){
                  switch(starttype){
                  case STARTSET:isStartted=true;break;
                  case RESET:isStartted=true;break;
                  case STOPSET:isStartted=false;break;
                  }
                  if(isStartted)contropswEdit.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_stoplocalpassword_text"));
                  else contropswEdit.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_startlocalpassword_text"));

                  setpasswordlayout(isStartted);
                  mAutoLoginCheck.setChecked(isStartted);
                  // Turning the password off removes it from both the persisted policy and the
                  // in-memory map, so later reads of either find no local password.
                  if (!isStartted){
                      Services.mailPolicy.deleteMailPolicyByKey(account,
                              AppConstants.localpassword);
                      Global.getGlobal().mailPolicy
                              .remove(AppConstants.localpassword);
                  }
              }
           }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Used both as the request code in startset and as the result code in exit and
     * onActivityResult.
     */
    private static final int LOCALPASSWORD = 60;
    
}
