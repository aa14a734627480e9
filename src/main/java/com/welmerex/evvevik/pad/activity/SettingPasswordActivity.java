/*
 * Lets the signed-in user change the account password from a settings screen. onCreate loads the
 * current account and its stored password in dataInit, then builds the views in init, so the
 * account label and the later checks already have data. Tapping the confirm text runs verifyPsw on
 * the three entries. If they pass, submitPassword sends the encrypted old and new values through
 * an HttpThread, whose Handler reads the server's result code. On success the shared account
 * record, the account store and the global mail policy all receive the new password, while onStop
 * and onRestart together show an offline login alert after the app comes back from the background.
 */
package com.welmerex.evvevik.pad.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.BaseActivity;
import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.ReqAccountPwdEvt;
import com.welmerex.evvevik.http.event.RspAccountPwdEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;

public class SettingPasswordActivity extends BaseActivity {
    private EditText originpswEdit;
    private EditText newpswEdit;
    private EditText newpswagainEdit;
    private TextView sureText;
    /**
     * Stored plain password of the current account. verifyPsw compares the typed original against
     * it and submitPassword encrypts it as the old credential, so it must follow every successful
     * change.
     */
    private String password = "";
    /**
     * Account id read from preferences in dataInit, or an empty string if none is saved; it is
     * shown in accountText and sent as the user name.
     */
    private String account = null;
    private TextView goBackText;
    private TextView headTitle;
    private TextView accountText;
    private AccountInfo info;
    /**
     * Set by onStop only when the whole app has left the foreground, and consumed once by
     * onRestart.
     */
    private boolean isbackground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(ActivityUtil.getResourcesIdentifier(this,
                "R.layout.evvevik_layout_setting_password"));
        // dataInit runs before init because init writes account into accountText; reversed, the
        // label would get the initial null.
        dataInit();
        init();
    };

    /**
     * method name: init function: UI初始化
     */
    private void init() {
        goBackText = (TextView) this.findViewById(ActivityUtil
                .getResourcesIdentifier(getApplicationContext(),
                        "R.id.setting_text_left"));
        goBackText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });
        headTitle = (TextView) this.findViewById(ActivityUtil
                .getResourcesIdentifier(this, "R.id.setting_text"));
        headTitle.setText(ActivityUtil.getResourcesIdentifier(this,
                "R.string.evvevik_setting_account_modifypassword"));

        accountText = (TextView) this.findViewById(ActivityUtil
                .getResourcesIdentifier(this,
                        "R.id.setting_current_account_content_text"));
        accountText.setText(account);

        originpswEdit = (EditText) this.findViewById(ActivityUtil
                .getResourcesIdentifier(this, "R.id.setting_old_psw_edit"));

        newpswEdit = (EditText) this.findViewById(ActivityUtil
                .getResourcesIdentifier(this, "R.id.setting_new_psw_edit"));

        newpswagainEdit = (EditText) this.findViewById(ActivityUtil
                .getResourcesIdentifier(this,
                        "R.id.setting_new_psw_again_edit"));

        sureText = (TextView) this.findViewById(ActivityUtil
                .getResourcesIdentifier(this, "R.id.setting_text_right"));
        sureText.setText(ActivityUtil.getResourcesIdentifier(this,
                "R.string.evvevik_ok"));
        sureText.setVisibility(View.VISIBLE);

        sureText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String originpsw = originpswEdit.getText().toString();

                String newpsw = newpswEdit.getText().toString();

                String newpswagain = newpswagainEdit.getText().toString();

                // verifyPsw has already shown the reason in a toast when it returns false, so
                // nothing else is needed here.
                if (verifyPsw(originpsw, newpsw, newpswagain)) {
                    submitPassword(newpsw);

                }

            }
        });

    }

    /**
     * method name: dataInit() function: 数据初始化
     */
    private void dataInit() {
        account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
        // info is kept as a field because the success path updates and re-saves this same object.
        info = Services.accountMng.getAccountInfoListByAccountId(account);
        password = info.password;

    }

    /**
     * method name: verifyPsw function:验证密码
     */
    private boolean verifyPsw(String originpsw, String newpsw,
            String newpswagain) {
        boolean flag = false;

        // Checks run in a fixed order and only the first failing one shows a toast: original
        // matches stored, new is not empty, new equals the confirmation, new differs from the
        // original. Example: stored "abc", typed original "abc", new "abc" twice passes the first
        // three and fails the last with the unmodified message.
        if (originpsw.equals(password)) {

            if (!newpsw.equals("")) {

                if (newpsw.equals(newpswagain)) {

                    if (!newpsw.equals(originpsw)) {

                        flag = true;
                    } else {
                        Utils.showToast(
                                getString(ActivityUtil.getResourcesIdentifier(
                                        this,
                                        "R.string.evvevik_psw_unmodified")),
                                this, Toast.LENGTH_SHORT);

                    }

                } else {
                    Utils.showToast(
                            getString(ActivityUtil.getResourcesIdentifier(this,
                                    "R.string.evvevik_new_psw_not_same")),
                            this, Toast.LENGTH_SHORT);

                }

            } else {
                Utils.showToast(
                        getString(ActivityUtil.getResourcesIdentifier(this,
                                "R.string.evvevik_new_psw_not_null")), this,
                        Toast.LENGTH_SHORT);
            }

        } else {
            Utils.showToast(
                    getString(ActivityUtil.getResourcesIdentifier(this,
                            "R.string.evvevik_ori_psw_error")), this,
                    Toast.LENGTH_SHORT);
        }

        return flag;
    }

    /**
     * method name: submitPassword function: 提交修改密码
     */
    protected void submitPassword(final String newpassword) {

        // Receives the HttpThread result on the main thread, where toasts and field updates are
        // allowed.
        Handler modifyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // Only what == 2 is handled; any other message falls through untouched.
                case 2: {
                    RspAccountPwdEvt pwdEvt = (RspAccountPwdEvt) msg.obj;
                    if (pwdEvt != null) {
                        // The request id is always removed from the queue, but a request marked
                        // cancelled is then dropped without any toast.
                        boolean cancel = HttpManager
                                .getCancelHttpQueueById(pwdEvt.id_);
                        HttpManager.removeHttpQueueById(pwdEvt.id_);
                        if (cancel) {
                            break;
                        }
                    }
                    if (pwdEvt != null && pwdEvt.isValidResult()) {

                        String result_code = pwdEvt.getResultCode();
                        Log.e("pwdEvt.getResultCode()=" + result_code);
                        // Outcome depends only on the code's suffix. A code whose suffix matches
                        // none of the branches, such as one ending in "0006", shows nothing.
                        if (result_code != null && result_code.endsWith("0000")) {

                            // Nested inside the "0000" branch because any code ending in "000000"
                            // also ends in "0000". Example: "100000" is a success, while "1000000"
                            // is treated as expired authentication and returns before any password
                            // is saved.
                            if (result_code.endsWith("000000")) {
                                Utils.showToast("认证失效，请重新认证！",
                                        getApplicationContext());

                                Config config = Global.getConfig();
                                if (config.startsso) {
                                    Utils.checkSSOLogin(
                                            getApplicationContext(), null,
                                            true, false);
                                    return;
                                }
                                return;
                            }

                            // Updating the field lets a second change on the same screen verify
                            // against, and send, the new password.
                            password = newpassword;
                            // The new password is what the later requests and logins must send.
                            info.password = newpassword;
                            // Re-saves the modified record so the new password survives beyond
                            // this screen.
                            Services.accountMng.addAccount(info);
                            // The global mail policy copy is also kept in step with the stored
                            // record.
                            Global.getGlobal().mailPolicy.put(AppConstants.userpass, newpassword);
                            Utils.showToast(
                                    getString(ActivityUtil
                                            .getResourcesIdentifier(
                                                    getApplicationContext(),
                                                    "R.string.evvevik_modify_success1")),
                                    SettingPasswordActivity.this);

                        } else if (result_code != null
                                && result_code.endsWith("0001")) {
                            // Suffixes "0001" and "0004" show the same failure string.
                            Utils.showToast(
                                    getString(ActivityUtil
                                            .getResourcesIdentifier(
                                                    getApplicationContext(),
                                                    "R.string.evvevik_modify_failed")),
                                    SettingPasswordActivity.this);

                        } else if (result_code != null
                                && result_code.endsWith("0002")) {
                            Utils.showToast(
                                    getString(ActivityUtil
                                            .getResourcesIdentifier(
                                                    getApplicationContext(),
                                                    "R.string.evvevik_modify_autherror")),
                                    SettingPasswordActivity.this);

                        } else if (result_code != null
                                && result_code.endsWith("0003")) {
                            Utils.showToast(
                                    getString(ActivityUtil
                                            .getResourcesIdentifier(
                                                    getApplicationContext(),
                                                    "R.string.evvevik_modify_authnoactive")),
                                    SettingPasswordActivity.this);

                        } else if (result_code != null
                                && result_code.endsWith("0004")) {
                            Utils.showToast(
                                    getString(ActivityUtil
                                            .getResourcesIdentifier(
                                                    getApplicationContext(),
                                                    "R.string.evvevik_modify_failed")),
                                    SettingPasswordActivity.this);

                        } else if (result_code != null
                                && result_code.endsWith("0005")) {
                            Utils.showToast(
                                    getString(ActivityUtil
                                            .getResourcesIdentifier(
                                                    getApplicationContext(),
                                                    "R.string.evvevik_modify_paramldaperror")),
                                    SettingPasswordActivity.this);

                        }
                    } else {

                        // An invalid or missing response shows the server's detail text if it has
                        // any, otherwise a generic response error string.
                        if (pwdEvt != null && pwdEvt.detail != null
                                && pwdEvt.detail.length() > 0) {
                            Utils.showToast(pwdEvt.detail,
                                    SettingPasswordActivity.this);
                        } else {
                            Utils.showToast(
                                    getString(ActivityUtil
                                            .getResourcesIdentifier(
                                                    getApplicationContext(),
                                                    "R.string.evvevik_reponsexml_error")),
                                    SettingPasswordActivity.this);
                        }
                    }
                }
                    break;

                }
            };
        };
        try {
            // Both the current and the new password are encrypted with KAesUtil under the same key
            // string before being sent.
            String oldmd5 = KAesUtil.encrypt("AES_KEY_16_BYTES", password);
            String md5 = KAesUtil.encrypt("AES_KEY_16_BYTES", newpassword);
            String uuser = account;
            Config config = Global.getConfig();
            // In SSO mode the old credential becomes the encrypted saved token instead of the old
            // password, and the user name gets the saved eid appended. Example: account "user1"
            // with eid "e01" is sent as "user1@e01".
            if (config != null && config.startsso) {
                String token = ActivityUtil.getPreference(this, AppConstants.token, "");
                String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
                oldmd5 = KAesUtil.encrypt("AES_KEY_16_BYTES", token);
                uuser = account + "@" + eid;
            }

            ReqAccountPwdEvt reqAuth = new ReqAccountPwdEvt("", uuser, oldmd5, md5);
            // The request runs on a background thread and its reply comes back to modifyHandler.
            HttpThread autoThread = new HttpThread(modifyHandler, reqAuth);
            // Hands the thread the dialog field inherited from BaseActivity.
            autoThread.dialog = dialog;
            autoThread.start();
        } catch (Exception e) {
            // A failure while encrypting or starting the thread is only printed; the user sees no
            // message and no request is sent.
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (isbackground) {
            // Cleared before the alert so it shows once per return from the background, not on
            // every restart.
            isbackground = false;

            // The click listener does nothing, so any button just closes the alert; the trailing 3
            // is passed as it stands.
            DialogUtil.showofflineLoginAlert(this,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            return;
                        }
                    }, 3);

        }

    }

    @Override
    protected void onStop() {
        // Checked before super.onStop, so only a stop caused by leaving the app marks the flag;
        // moving to another activity of the app does not.
        if (!ActivityUtil.isAppOnForeground(this)) {
            isbackground = true;
        }
        super.onStop();
    }

    /*
     * function: 退出
     */
    private void exit() {
        // Finishes without setting a result, so the calling screen gets no result from here.
        finish();
    }
}
