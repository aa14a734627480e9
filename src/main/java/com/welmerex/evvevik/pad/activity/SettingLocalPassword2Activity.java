/*
 * A four-digit keypad screen that sets, changes or removes a local password stored per account, or
 * only checks it. Digit, cancel and delete buttons drive setvalue, cleanvalue and deletelastvalue,
 * which share the pd slot array and the slot images. On the fourth digit, setvalue acts on
 * starttype and on checkpw, reading the current password that dataInit took from Global's
 * mailPolicy map. Every outcome leaves through exit, which returns a result intent and sends a
 * broadcast inside the app package with the same extras before finishing. In check mode, wrong
 * entries count down a stored counter, and when it runs out Utils.processBom is called.
 */
package com.welmerex.evvevik.pad.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.BaseActivity;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.Utils;

/**
 * Which flow runs is decided once, by the intent extras read in dataInit, and each flow keeps its
 * progress in the password fields below between key presses.
 */
public class SettingLocalPassword2Activity extends BaseActivity {
    
    // starttype取值：0表示设置密码，1表示重新设置，2表示关闭密码
    private static final int STARTSET = 0;
    private static final int RESET = 1;
    private static final int STOPSET = 2;
    /**
     * Result code given to setResult in exit, and the code onActivityResult watches for to clear
     * the background flag.
     */
    private static final int LOCALPASSWORD = 60;
    
    private TextView headTitle;
    private TextView messagetv;
    private Button pb0, pb1, pb2, pb3, pb4, pb5, pb6, pb7, pb8, pb9, pb_cancel;
    private ImageButton pb_del;
    private ImageView spw1img, spw2img, spw3img, spw4img;
    
    /**
     * password is the stored local password and may be null. A non-empty resetpassword means the
     * old password was accepted in the RESET flow. newpassword holds the first entry while it
     * waits for confirmation, and null or empty means no first entry yet.
     */
    private String password = "", resetpassword = "", newpassword = "";
    /**
     * Overwritten in dataInit by the starttype extra, which defaults to -1; -1 matches no case in
     * setvalue, so only the checkpw path can act on a full entry.
     */
    private int starttype = STARTSET;
    /**
     * Verify-only mode: the back text is hidden and the back key is swallowed, so the screen
     * closes only on a correct entry.
     */
    private boolean checkpw = false;
    private String account = null;
    private boolean isAutoLogin = false;// 是否打开本地保护模式
    
    private boolean isshowold;// 是否显示“老密码输入框”
    private TextView goBackText;
    private TextView settingbutton;
    /**
     * Slots fill left to right, and an empty string marks a free slot; setvalue, cleanvalue and
     * deletelastvalue all rely on this.
     */
    private String[] pd = new String[] {"", "", "", ""};// 分别对应四个数字
    /**
     * Set in onStop when the app went to the background, and read once by the delayed handler in
     * onRestart.
     */
    private boolean isbackground;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ActivityUtil.getResourcesIdentifier(this, "R.layout.evvevik_layout_setting_localpassword"));
        // dataInit must come first because init reads checkpw and starttype to set up the title
        // bar and the prompt.
        dataInit();
        init();
    }
    
    private void init() {
        goBackText = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.setting_text_left"));
        settingbutton = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.setting_text_right"));
        if (checkpw) {
            goBackText.setVisibility(View.INVISIBLE);
        }
        settingbutton.setText("忘记密码");
        settingbutton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Utils.showToast("请重新登录鉴权，将为您清除本地密码！", SettingLocalPassword2Activity.this, Toast.LENGTH_SHORT);
                Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        
                    }
                };
                handler.sendEmptyMessageDelayed(0, 500);
            }
        });
        goBackText.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                exit(false);
            }
        });
        headTitle = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text"));
        messagetv = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pw_niti_message"));
        headTitle.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_localpassword_text"));
        switch (starttype) {
            case STARTSET:
                messagetv.setText("请设置新密码");
                break;
            case RESET:
                messagetv.setText("请输入旧密码");
                break;
            case STOPSET:
                break;
            default:
                break;
        }
        
        pb0 = (Button) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pb0"));
        pb1 = (Button) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pb1"));
        pb2 = (Button) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pb2"));
        pb3 = (Button) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pb3"));
        pb4 = (Button) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pb4"));
        pb5 = (Button) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pb5"));
        pb6 = (Button) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pb6"));
        pb7 = (Button) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pb7"));
        pb8 = (Button) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pb8"));
        pb9 = (Button) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pb9"));
        pb_cancel = (Button) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pb_cancel"));
        pb_del = (ImageButton) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pb_del"));
        spw1img = (ImageView) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.spw1img"));
        spw2img = (ImageView) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.spw2img"));
        spw3img = (ImageView) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.spw3img"));
        spw4img = (ImageView) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.spw4img"));
        
        // Each digit button passes its own digit to setvalue; cancel clears every slot and delete
        // removes only the last filled one.
        pb0.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setvalue(0);
            }
        });
        pb1.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setvalue(1);
            }
        });
        pb2.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setvalue(2);
            }
        });
        pb3.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setvalue(3);
            }
        });
        pb4.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setvalue(4);
            }
        });
        pb5.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setvalue(5);
            }
        });
        pb6.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setvalue(6);
            }
        });
        pb7.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setvalue(7);
            }
        });
        pb8.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setvalue(8);
            }
        });
        pb9.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setvalue(9);
            }
        });
        pb_cancel.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                cleanvalue();
            }
        });
        pb_del.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                deletelastvalue();
            }
        });
    }
    
    /**
     * 输入一个数字；输满四位时按starttype处理密码
     * 
     * @param index 输入的数字
     */
    private void setvalue(int index) {
        // pw collects the digits already in the filled slots plus the new one. For example, with
        // pd {"3","7","",""}, pressing 5 appends 3 and 7 at the bottom of the loop, then fills
        // pd[2] and gives pw "375". When all four slots are full, the loop finds no free slot and
        // the press is ignored.
        String pw = "";
        for (int i = 0; i < 4; i++) {
            // 把未赋值的字段赋值，并赋值完成
            if (pd[i] == null || "".equals(pd[i])) {
                pd[i] = String.valueOf(index);
                pw = pw + pd[i];
                switch (i) {
                    case 0:
                        spw1img.setImageResource(ActivityUtil.getResourcesIdentifier(this, "R.drawable.evvevik_pwchar"));
                        break;
                    case 1:
                        spw2img.setImageResource(ActivityUtil.getResourcesIdentifier(this, "R.drawable.evvevik_pwchar"));
                        break;
                    case 2:
                        spw3img.setImageResource(ActivityUtil.getResourcesIdentifier(this, "R.drawable.evvevik_pwchar"));
                        break;
                    case 3:
                        spw4img.setImageResource(ActivityUtil.getResourcesIdentifier(this, "R.drawable.evvevik_pwchar"));
                        // Only the fourth slot gets here, so pw now holds the whole four-digit
                        // entry.
                        switch (starttype) {
                            case STARTSET:// 设置密码
                                // Two-step set: the first full entry is kept and the pad is
                                // cleared for a repeat. A matching repeat is saved. A mismatch
                                // sets newpassword back to null, so the next entry starts the pair
                                // over.
                                if (newpassword == null || newpassword.length() == 0) {
                                    newpassword = pw;
                                    Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_new_psw_again")), this,
                                            Toast.LENGTH_SHORT);
                                    cleanvalue();
                                } else {
                                    if (newpassword.equals(pw)) {
                                        submitPassword(pw);
                                    } else {
                                       
                                        cleanvalue();
                                        Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_new_psw_not_same")), this,
                                                Toast.LENGTH_SHORT);
                                        newpassword = null;
                                    }
                                }
                                break;
                            case RESET:// 修改密码
                                // Three steps: the old password must match first, and until it
                                // does resetpassword stays empty and every entry is treated as the
                                // old one. If password is null, equals always fails, so this step
                                // can't be passed.
                                if (resetpassword == null || resetpassword.length() <= 0) {
                                    if (pw.equals(password)) {// 原密码属性
                                        resetpassword = password;
                                        messagetv.setText("请设置新密码");
                                        Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_new_psw")), this,
                                                Toast.LENGTH_SHORT);
                                    } else {
                                        Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_ori_psw_error")), this,
                                                Toast.LENGTH_SHORT);
                                    }
                                    cleanvalue();
                                } else {
                                    // After the old password is accepted, this is the same
                                    // confirm-twice logic as the STARTSET branch.
                                    if (newpassword == null || newpassword.length() == 0) {
                                        newpassword = pw;
                                        cleanvalue();
                                        Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_new_psw_again")), this,
                                                Toast.LENGTH_SHORT);
                                    } else {
                                        if (newpassword.equals(pw)) {
                                            submitPassword(pw);
                                        } else {
                                            cleanvalue();
                                            Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_new_psw_not_same")),
                                                    this, Toast.LENGTH_SHORT);
                                            newpassword = null;
                                        }
                                    }
                                }
                                break;
                            case STOPSET://取消密码
                                // One entry only. A match removes the key from both the store and
                                // the global map and exits with success. A mismatch exits at once
                                // with failure rather than allowing a retry.
                                if (pw.equals(password)) {// 原来
                                    // 模板删掉密码一栏
                                    Services.mailPolicy.deleteMailPolicyByKey(account, AppConstants.localpassword);
                                    Global.getGlobal().mailPolicy.remove(AppConstants.localpassword);
                                    exit(true);
                                } else {
                                    Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_ori_psw_error")), this,
                                            Toast.LENGTH_SHORT);
                                    exit(false);
                                }
                                break;
                            
                            default:
                                break;
                        }
                        break;
                }
                
                // Runs after the starttype branch, on the same fourth digit, so in check mode both
                // can act on one entry. A match resets the attempt counter to five.
                if ((i == (pd.length - 1)) && checkpw) {
                    if (pw.equals(password)) {
                        ActivityUtil.savePreference(this, AppConstants.Localpasswordtimes, "5");
                        exit(true);
                    } else {
                        // The counter is kept as a string in preferences, and a non-numeric value
                        // would make parseInt throw. For example, from "5" each wrong entry saves
                        // 4, 3, 2 and then 1, and the next wrong entry, with "1" stored, takes the
                        // else branch, so the fifth straight failure triggers the wipe.
                        String localpasswordtimes = ActivityUtil.getPreference(this, AppConstants.Localpasswordtimes, "5");
                        if (localpasswordtimes == null)
                            localpasswordtimes = "5";
                        int time = Integer.parseInt(localpasswordtimes);
                        if (time > 1) {
                            time--;
                            Toast.makeText(this, "密码有误，请重新输入," + "还可以尝试" + time + "次 ！", Toast.LENGTH_LONG).show();
                            localpasswordtimes = Integer.toString(time);
                            ActivityUtil.savePreference(this, AppConstants.Localpasswordtimes, localpasswordtimes);
                            cleanvalue();
                        } else {
                            // The counter is restored to five before the wipe so the next check
                            // starts with a full count. The pad is not cleared here, so later
                            // presses are ignored.
                            ActivityUtil.savePreference(this, AppConstants.Localpasswordtimes, "5");
                            Toast.makeText(this, "尝试次数超过限制，将立即自动删除本地数据！", Toast.LENGTH_LONG).show();
                            // The one-second sleep lets the toast show before processBom runs, and
                            // the finally block runs it even if the sleep is interrupted.
                            Thread t = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } finally {
                                        Utils.processBom(getApplicationContext());
                                    }
                                }
                            };
                            t.start();
                        }
                    }
                }
                // Returning here means each press fills exactly one slot.
                return;
            }
            // Filled slots before the first free one are appended, so pw matches the digits
            // entered so far.
            pw = pw + pd[i];
        }
    }
    
    /**
     * 数据初始化
     */
    private void dataInit() {
        // The current account name, with "" if none is saved; it is the key used when writing or
        // deleting the password in Services.mailPolicy.
        account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
        // Null when the map has no local password entry; then no four-digit entry can equal it.
        password = Global.getGlobal().mailPolicy.get(AppConstants.localpassword);
        // -1 when the caller sent no starttype; onStop also checks for -1 and then never sets the
        // background flag.
        starttype = this.getIntent().getIntExtra("starttype", -1);
        checkpw = getIntent().getBooleanExtra("checkpw", false);
        if ((this.password != null) && (pd.length == 4)) {
            
        }
    }
    
    /**
     * 清空已输入的所有数字
     */
    private void cleanvalue() {
        for (int i = 0; i < 4; i++) {
            pd[i] = "";
            // A null bitmap clears the dot image, so the slot shows as empty again.
            Bitmap bitmap = null; // 此处使用空
            switch (i) {
                case 0:
                    spw1img.setImageBitmap(bitmap);
                    break;
                case 1:
                    spw2img.setImageBitmap(bitmap);
                    break;
                case 2:
                    spw3img.setImageBitmap(bitmap);
                    break;
                case 3:
                    spw4img.setImageBitmap(bitmap);
                    break;
                
                default:
                    break;
            }
        }
    }
    
    /**
     * 删除当前输入的最后一个数字
     */
    private void deletelastvalue() {
        // Scans from the end and clears only the highest filled slot, then breaks; on an empty pad
        // nothing changes.
        for (int i = pd.length - 1; i >= 0; i--) {
            if (pd[i] != null && !"".equals(pd[i])) {
                pd[i] = "";
                Bitmap bitmap = null; // 此处使用空
                switch (i) {
                    case 0:
                        spw1img.setImageBitmap(bitmap);
                        break;
                    case 1:
                        spw2img.setImageBitmap(bitmap);
                        break;
                    case 2:
                        spw3img.setImageBitmap(bitmap);
                        break;
                    case 3:
                        spw4img.setImageBitmap(bitmap);
                        break;
                    
                    default:
                        break;
                }
                break;
            }
        }
    }
    
    /**
     * 初始化界面控件（判断是否显示旧密码填写项）
     * 
     * @param isinit 是否显示“旧密码填写项”
     */
    private void setpasswordlayout(boolean isinit) {
        // Only when isAutoLogin is true is the local login layout shown and the old-password row
        // toggled. Otherwise the layout is made INVISIBLE, which still takes up space, and
        // isshowold is forced to false.
        if (isAutoLogin) {
            LinearLayout localLoginlayout = (LinearLayout) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_local_login_layout"));
            localLoginlayout.setVisibility(View.VISIBLE);
            RelativeLayout oldpswlayout = (RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_old_psw_layout"));
            oldpswlayout.setVisibility(isinit ? View.VISIBLE : View.GONE);
            isshowold = isinit;
        } else {
            isshowold = false;
            LinearLayout ll = (LinearLayout) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_local_login_layout"));
            ll.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 设置完成点击事件（判断信息填写是否完善，两次新密码输入是否一致）
     * 
     * @param originpsw
     * @param newpsw
     * @param newpswagain
     * @return true-合法，false-不合法
     */
    private boolean verifyPsw(String originpsw, String newpsw, String newpswagain) {
        // The checks run in order, and the first one that fails shows its toast and returns false.
        // For example, with isshowold true, password "1234" and all three arguments "1234", the
        // first three checks pass and the last one rejects the entry as unchanged.
        boolean verifval = false;
        // The old password is compared only when its row is shown, that is, when isshowold is
        // true.
        if (isshowold && !originpsw.equals(password)) {
            Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_ori_psw_error")), this, Toast.LENGTH_SHORT);
        } else if (newpsw.equals("")) {
            Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_new_psw_not_null")), this, Toast.LENGTH_SHORT);
        } else if (!newpsw.equals(newpswagain)) {
            Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_new_psw_not_same")), this, Toast.LENGTH_SHORT);
        } else if (newpsw.equals(originpsw)) {
            Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_psw_unmodified")), this, Toast.LENGTH_SHORT);
        } else {
            verifval = true;
        }
        
        return verifval;
    }
    
    /**
     * 保存安全密码配置的公共方法
     * 
     * @param newpassword 待设置的密码
     */
    protected void submitPassword(String newpassword) {
        // 模板表保存新密码
        Services.mailPolicy.addMailPolicy(account, AppConstants.localpassword, newpassword);
        Global.getGlobal().mailPolicy.put(AppConstants.localpassword, newpassword);
        Utils.showToast("本地密码修改成功！", this, Toast.LENGTH_SHORT);
        exit(true);
    }
    
    private void exit(boolean isok) {

        // The caller gets the flow type and a success flag under result code LOCALPASSWORD.
        Intent data = new Intent();
        data.putExtra("starttype", starttype);
        data.putExtra("optionresultcode", isok);
        setResult(LOCALPASSWORD, data);
        // 通知其他activity
        Intent datacope = new Intent();
        // The action is the package name plus ".localcheck", and setPackage limits delivery to
        // receivers in this app.
        datacope.setAction(getApplicationContext().getPackageName()+".localcheck");
        datacope.setPackage(getApplicationContext().getPackageName());
        datacope.putExtra("starttype", starttype);
        datacope.putExtra("optionresultcode", isok);
        sendBroadcast(datacope);
        finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen returning LOCALPASSWORD clears the flag so the delayed check in onRestart
        // shows no dialog.
        if (resultCode == LOCALPASSWORD) {
            isbackground = false;
        }
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println(getClass().getName() + "====onRestart()====isbackground==" + isbackground);
        // The 800 ms delay means the flag is read after onActivityResult, which the platform calls
        // before onResume, has had a chance to clear it.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (isbackground) {
                    // The flag is cleared before the dialog opens, so one trip to the background
                    // shows it only once.
                    isbackground = false;
                    DialogUtil.showofflineLoginAlert(SettingLocalPassword2Activity.this, null, 3);
                }
            }
        };
        handler.sendEmptyMessageDelayed(0, 800);
    }
    
    @Override
    protected void onStop() {
        // The flag is set only when the whole app has left the foreground and a starttype extra
        // was supplied; stopping for any other reason clears it.
        if (!ActivityUtil.isAppOnForeground(this) && starttype != -1) {
            // 说明当前程序转入后台
            isbackground = true;
        } else {
            isbackground = false;
        }
        super.onStop();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In check mode the back key is consumed, so the user can't skip verification.
        if (keyCode == KeyEvent.KEYCODE_BACK && checkpw) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
