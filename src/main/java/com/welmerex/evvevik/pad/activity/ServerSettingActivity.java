/*
 * Lets the user edit the server address and port, encryption, single sign-on and VPN settings held
 * in the shared Config from Global.getConfig(), test the connection, and save. onCreate builds the
 * result handler, the header buttons and then the form; init fills the fields from Config before
 * it attaches the checkbox listeners. The OK button checks the fields, then saveServerSetting
 * writes them into Config, persists them and broadcasts a stop-server intent. The test button
 * copies the form into Config's backup_* fields and starts an HttpThread whose reply returns to
 * checkHandler_ as message 0. The back key also saves, without the field checks.
 */
package com.welmerex.evvevik.pad.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.BaseActivity;
import com.welmerex.evvevik.LoginInActivity;
import com.welmerex.evvevik.EvvevikActivity;
import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.ReqCheckIPEvt;
import com.welmerex.evvevik.http.event.RspCheckIpEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.view.CustomDialog;

/**
 * 服务器设置
 */
public class ServerSettingActivity extends BaseActivity {
    /**
     * IP地址是否存在 false，不存在，跳转到登录界面
     */
    private boolean ipexisted = true;
    /**
     * 加密
     */
    private CheckBox checkencrypt = null;
    /**
     * 单点登录
     */
    private CheckBox checksso = null;
    /**
     * VPN
     */
    private CheckBox checkvpn = null;
    /**
     * 服务器检测
     */
    private TextView testServer = null;
    /**
     * 服务器地址
     */
    private EditText editaddress = null;
    /**
     * 服务器端口
     */
    private EditText editport = null;
    /**
     * VPN服务器地址
     */
    private EditText vpneditaddress = null;
    /**
     * VPN服务器端口
     */
    private EditText vpneditport = null;
    /**
     * VPN用户名
     */
    private EditText vpneditname = null;
    /**
     * VPN密码
     */
    private EditText vpneditpassword = null;
    /**
     * checkIP回调
     */
    private Handler checkHandler_ = null;
    /**
     * 提示对话框
     */
    private CustomDialog cDialog = null;

    /**
     * vpn 控制layout
     */
    private RelativeLayout vpncontrolayout = null;

    /**
     * The activity registers itself in the shared ActivityUtil.activityList here, and onDestroy
     * removes it. initHandler runs before init because the test-button listener hands
     * checkHandler_ to each HttpThread it starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.layout.evvevik_serversetting_layout"));
        if (ActivityUtil.activityList != null) {
            ActivityUtil.activityList.add(this);
        }

        initHandler();
        initHeader();
        init();
    }

    /**
     * Wires the header. The left text only finishes the activity. The right text is the OK button,
     * which checks the fields, saves, and may open the next screen.
     */
    private void initHeader() {
        TextView goBackText = (TextView) findViewById(
                ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_left"));
        goBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // 标题
        TextView headTitle = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text"));
        headTitle.setText(
                ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_setting_server_text"));

        // OK
        TextView headSave = (TextView) findViewById(
                ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_right"));
        headSave.setVisibility(View.VISIBLE);
        headSave.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_ok"));
        headSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before the length check, so an address or port made only of
                // spaces counts as empty. The first empty field shows its toast and stops the
                // save.
                if (editaddress.getText().toString().trim().length() <= 0) {
                    Toast.makeText(ServerSettingActivity.this, "服务器地址不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (editport.getText().toString().trim().length() <= 0) {
                    Toast.makeText(ServerSettingActivity.this, "服务器端口不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // The four VPN fields are required only while the VPN box is ticked. With it
                // unticked, whatever they hold is still saved unchecked.
                if (checkvpn.isChecked()) {
                    if (vpneditaddress.getText().toString().trim().length() <= 0) {
                        Toast.makeText(ServerSettingActivity.this, "VPN服务器地址不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (vpneditport.getText().toString().trim().length() <= 0) {
                        Toast.makeText(ServerSettingActivity.this, "VPN服务器端口不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (vpneditname.getText().toString().trim().length() <= 0) {
                        Toast.makeText(ServerSettingActivity.this, "VPN用户名不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (vpneditpassword.getText().toString().trim().length() <= 0) {
                        Toast.makeText(ServerSettingActivity.this, "VPN密码不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Saving fails only on an empty address, which the check above already rules out.
                // The next screen opens only when the caller passed ipexisted=false:
                // EvvevikActivity with single sign-on, LoginInActivity without.
                if (saveServerSetting()) {
                    // finish() does not stop this handler, so the next activity below is still
                    // started after the call.
                    exit();
                    if (!ipexisted) {
                        if (checksso.isChecked()) {
                            startWelcomeActivity();
                        } else {
                            startLoginInActivity();
                        }
                    }
                }
            }
        });
    }

    /**
     * Leaves the screen without saving, apart from the header's OK path, which saves first.
     */
    private void exit() {
        finish();
    }

    /**
     * 初始化窗口控件资源
     */
    private void init() {
        // 是否已存在IP地址
        Intent intent = getIntent();
        // The extra defaults to true, so only a caller that passes ipexisted=false gets the
        // follow-up login or welcome screen after saving.
        if (intent != null) {
            ipexisted = intent.getBooleanExtra("ipexisted", true);
        }

        // Each view is looked up by its resource name through ActivityUtil instead of a generated
        // R constant.
        vpneditaddress = (EditText) findViewById(
                ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.vpneditaddress"));
        vpneditport = (EditText) findViewById(
                ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.vpneditport"));
        vpneditname = (EditText) findViewById(
                ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.vpneditname"));
        vpneditpassword = (EditText) findViewById(
                ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.vpneditpassword"));

        editaddress = (EditText) findViewById(
                ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.editaddress"));
        editport = (EditText) findViewById(
                ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.editport"));
        checkencrypt = (CheckBox) findViewById(
                ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.checkencrypt"));
        checksso = (CheckBox) findViewById(
                ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.checksso"));
        checkvpn = (CheckBox) findViewById(
                ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.checkvpn"));
        testServer = (TextView) findViewById(
                ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.buttonserver"));
        vpncontrolayout = (RelativeLayout) findViewById(
                ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.vpncontrolayout"));

        // The form is filled before any listener is attached, so the setChecked calls inside
        // setServerSetting do not fire the handlers below.
        setServerSetting();

        if (checkencrypt != null) {
            // Toggling encryption replaces the typed port with the stored one for the new mode.
            // For example, with Config.port "80" and encryptport "443", ticking the box shows
            // "443" and unticking it shows "80", and any unsaved edit is lost.
            checkencrypt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Config config = Global.getConfig();
                    if (isChecked) {
                        if (config != null) {
                            setEditport("加密端口", config.encryptport);
                        }
                    } else {
                        if (config != null) {
                            setEditport("端口", config.port);
                        }
                    }
                }
            });
        }

        if (checksso != null) {
            // Single sign-on forces encryption on and locks its checkbox. setChecked(true) also
            // fires the encryption listener above when the box was unticked, which sets the same
            // encrypted port. Unticking single sign-on only unlocks encryption and leaves it
            // ticked.
            checksso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Config config = Global.getConfig();
                    if (isChecked) {
                        checkencrypt.setChecked(true);
                        checkencrypt.setClickable(false);
                        setEditport("加密端口", config.encryptport);
                    } else {
                        checkencrypt.setClickable(true);
                    }
                }
            });
        }

        if (checkvpn != null) {
            // The VPN box shows or hides the VPN panel and hides the test button while VPN is on.
            // INVISIBLE keeps the button's space in the layout, while GONE removes the panel's.
            checkvpn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Global.getConfig();
                    if (isChecked) {
                        vpncontrolayout.setVisibility(View.VISIBLE);
                        testServer.setVisibility(View.INVISIBLE);
                    } else {
                        vpncontrolayout.setVisibility(View.GONE);
                        testServer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        if (testServer != null) {
            testServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same empty-field rules as the OK button, without the VPN checks, since the
                    // test button is hidden in VPN mode.
                    if (editaddress.getText().toString().trim().length() <= 0) {
                        Toast.makeText(ServerSettingActivity.this, "服务器地址不能为空",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (editport.getText().toString().trim().length() <= 0) {
                        Toast.makeText(ServerSettingActivity.this, "服务器端口不能为空",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The progress dialog is stored in cDialog and handed to the HttpThread. The
                    // handler dismisses it when the reply arrives.
                    onLoading("正在检测网络状态...");
                    Config config = Global.getConfig();
                    // The test writes only the backup_* fields, so the main ip and port fields in
                    // Config stay as they were until a real save. The port goes to backup_enport
                    // or backup_port depending on the encryption box.
                    if (config != null) {
                        if (editaddress != null) {
                            config.backup_ip = editaddress.getText().toString().trim();
                        }
                        if (checkencrypt != null) {
                            config.backup_startencrypt = checkencrypt.isChecked();
                        }
                        if (editport != null) {
                            if (config.backup_startencrypt) {
                                config.backup_enport = editport.getText().toString().trim();
                            } else {
                                config.backup_port = editport.getText().toString().trim();
                            }
                        }
                    }
                    ReqCheckIPEvt reqAuth = new ReqCheckIPEvt("", "", "");
                    // The thread reports back through checkHandler_, and its reply is handled in
                    // initHandler under message code 0.
                    HttpThread autoThread = new HttpThread(checkHandler_, reqAuth);
                    autoThread.dialog = cDialog;
                    autoThread.start();
                }
            });
        }
    }

    /**
     * Copies Config into the form. Nothing happens if Config is null. VPN fields are filled only
     * when startvpn is set; otherwise they keep the layout's contents.
     */
    private void setServerSetting() {
        Config config = Global.getConfig();
        if (config != null) {
            if (editaddress != null) {
                editaddress.setText(config.ip);
                // Moves the cursor to the end of the loaded address.
                editaddress.setSelection(config.ip.length());
            }
            if (checkencrypt != null) {
                checkencrypt.setChecked(config.startencrypt);
            }
            if (checksso != null) {
                checksso.setChecked(config.startsso);
                if (checksso.isChecked()) {
                    checkencrypt.setChecked(true);
                    checkencrypt.setClickable(false);
                    setEditport("加密端口", config.encryptport);
                }
            }
            // Single sign-on forces encryption, so it shows the encrypted port too.
            if (config.startencrypt || config.startsso) {
                setEditport("加密端口", config.encryptport);
            } else {
                setEditport("端口", config.port);
            }

            // The VPN fields, checkbox and panel are used here without the null checks applied to
            // the other views.
            if (config.startvpn) {
                vpncontrolayout.setVisibility(View.VISIBLE);
                checkvpn.setChecked(true);
                vpneditport.setText(config.vpnport);
                vpneditaddress.setText(config.vpnip);
                vpneditname.setText(config.vpnusername);
                vpneditpassword.setText(config.vpnpassword);
                testServer.setVisibility(View.INVISIBLE);
            } else {
                vpncontrolayout.setVisibility(View.GONE);
                testServer.setVisibility(View.VISIBLE);
                checkvpn.setChecked(false);
            }
        }
    }

    /**
     * Sets the port hint and text and moves the cursor to the end. The port string must not be
     * null, because its length is read.
     */
    private void setEditport(String hint, String port) {
        if (editport != null) {
            editport.setHint(hint);
            editport.setText(port);
            editport.setSelection(port.length());
        }
    }

    /**
     * Returns true after a save attempt and false only when the trimmed address is empty. In that
     * case neither Config nor the broadcast is touched. A view that is missing leaves its value at
     * "" or false.
     */
    private boolean saveServerSetting() {
        Config config = Global.getConfig();
        String iptext = "";
        String porttext = "";
        String vpniptext = "";
        String vpnporttext = "";
        String vpnname = "";
        String vpnp = "";
        boolean encrypytext = false;
        boolean startsso = false;

        if (editaddress != null) {
            iptext = editaddress.getText().toString().trim();
        }
        if (checkencrypt != null) {
            encrypytext = checkencrypt.isChecked();
        }
        if (editport != null) {
            porttext = editport.getText().toString().trim();
        }
        if (checksso != null) {
            startsso = checksso.isChecked();
        }

        if (vpneditaddress != null) {
            vpniptext = vpneditaddress.getText().toString().trim();
        }
        if (vpneditport != null) {
            vpnporttext = vpneditport.getText().toString().trim();
        }
        if (vpneditname != null) {
            vpnname = vpneditname.getText().toString().trim();
        }
        if (vpneditpassword != null) {
            vpnp = vpneditpassword.getText().toString().trim();
        }

        if ((iptext == null) || (iptext.length() == 0)) {
            return false;
        }
        // When Config is null nothing is stored, yet the broadcast is still sent and true is
        // returned.
        if (config != null) {
            config.ip = iptext;
            config.startencrypt = encrypytext;
            // Only the port for the current mode is overwritten. For example, with encryption
            // ticked and "8443" typed, encryptport becomes "8443" and port keeps its old value.
            if (config.startencrypt) {
                config.encryptport = porttext;
            } else {
                config.port = porttext;
            }
            config.startsso = startsso;

            // The VPN address, port, name and password are stored even when VPN is off, taking
            // whatever the hidden fields contain.
            config.startvpn = checkvpn.isChecked();
            config.vpnip = vpniptext;
            config.vpnport = vpnporttext;
            config.vpnusername = vpnname;
            config.vpnpassword = vpnp;

            // The changes are applied to the in-memory Config first, then persisted through
            // saveSetting.
            config.saveSetting();
        }

        // 发送停止服务广播
        Intent i = new Intent(this.getApplicationContext().getPackageName() + ".stopserver");
        // The action is the app's package name followed by ".stopserver". It is sent after every
        // save that gets past the address check.
        sendBroadcast(i);

        return true;
    }

    private void saveSuccessed() {
        // Shows a save-confirmation dialog. Its OK button sets result code 30 and then finishes.
        new AlertDialog.Builder(this).setTitle(getString(
                ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                        "R.string.evvevik_tip")))
                .setMessage(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                        "R.string.evvevik_serversetting_savesuc")))
                .setPositiveButton(getString(
                        ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                                "R.string.evvevik_ok")),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setResult(30);
                                finish();
                            }
                        })
                .show();
    }

    // 显示进度dialog
    private void onLoading(String msg) {
        // Any earlier progress dialog is dismissed first, so at most one is held in cDialog.
        dismissDialog();
        cDialog = new CustomDialog(this, 0);
        cDialog.isBottom = true;
        cDialog.setMessage(msg);
        cDialog.show();
    }

    // 消失进度dialog
    @Override
    public void dismissDialog() {
        // The field is cleared after dismissing, so a second call does nothing.
        if (cDialog != null) {
            cDialog.dismiss();
            cDialog = null;
        }
    }

    /***** 网络连接返回******* */
    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it. That is the
        // UI thread in onCreate, so the toasts and dialog calls here run on the UI thread.
        checkHandler_ = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int type = msg.what;
                switch (type) {
                    case 0:// 服务器检测结果
                        RspCheckIpEvt accountEvt = (RspCheckIpEvt) msg.obj;
                        if (accountEvt != null) {
                            // The cancel flag is read before the request's queue entry is removed
                            // by id. A cancelled check returns silently and leaves the progress
                            // dialog alone.
                            boolean isCancel = HttpManager.getCancelHttpQueueById(accountEvt.id_);
                            HttpManager.removeHttpQueueById(accountEvt.id_);

                            if (isCancel) {
                                return;
                            }
                        }

                        dismissDialog();
                        // Only HTTP status 200 counts as success. A null reply or any other status
                        // shows the failure toast.
                        if (accountEvt != null && accountEvt.statuscode == 200) {
                            Toast.makeText(ServerSettingActivity.this, "网络连接成功",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ServerSettingActivity.this, "网络连接失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Any exception from startActivity is swallowed, so a failed launch leaves no screen and no
     * message.
     */
    private void startLoginInActivity() {
        try {
            Intent intent = new Intent(this, LoginInActivity.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Opens EvvevikActivity, used when single sign-on is on. Launch failures are swallowed the
     * same way.
     */
    private void startWelcomeActivity() {
        try {
            Intent intent = new Intent(this, EvvevikActivity.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back saves without the empty-field checks, so a blank port or VPN field is
                // stored as "". Only a blank address skips the save, and no follow-up screen is
                // opened here whatever ipexisted is.
                saveServerSetting();
                if (!ipexisted && checksso.isChecked()) {
                }
                // The activity is finished here, and the key event is still passed on to the
                // superclass afterwards.
                exit();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that onCreate added to the shared list.
        if (ActivityUtil.activityList != null) {
            ActivityUtil.activityList.remove(this);
        }
    }
}
