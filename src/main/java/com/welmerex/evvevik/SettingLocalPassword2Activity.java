/*
 * Shows a four-digit keypad for setting, changing, removing or checking a local password that is
 * stored as a mail policy for the current account. dataInit reads the account, the stored password
 * and the mode from the launching Intent. init then wires the keypad so that each key press goes
 * through setvalue. setvalue fills the digit slots and, once all four are filled, acts on the mode
 * held in starttype. Outcomes end in exit, which returns result code 60 and also broadcasts the
 * same extras, while onStop and onRestart share the isbackground flag to raise an offline login
 * alert when the app comes back from the background.
 */
package com.welmerex.evvevik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.Utils;

public class SettingLocalPassword2Activity extends BaseActivity
{
    /**
     * Result code passed to setResult in exit and matched in onActivityResult.
     */
    private static final int LOCALPASSWORD = 60;
    /**
     * Mode values read from the "starttype" extra: 0 sets a new password, 1 changes it after
     * checking the old one, 2 removes it after checking it; any other value, such as the default
     * -1, matches no case in setvalue.
     */
    private static final int STOPSET = 2;
    private static final int STARTSET = 0;
    private static final int RESET = 1;
    private TextView headTitle;
    private TextView settingbutton;
    private int starttype = STARTSET;
    /**
     * Currently stored password, taken from the global policy map in dataInit; every comparison in
     * setvalue is made against it.
     */
    private String password = "";
    /**
     * Becomes non-empty once the old password has been confirmed in RESET mode, which moves later
     * entries to the new-password stage.
     */
    private String resetpassword ="";
    /**
     * First entry of a new password, kept until a second entry confirms it; it is set to null on a
     * mismatch so the next entry starts over.
     */
    private String newpassword ="";
    private TextView messagetv;
    private TextView goBackText;
    /**
     * When true the screen acts as an unlock check: the back key and the left button are disabled,
     * and every full entry is checked against the stored password.
     */
    private boolean checkpw = false;
    private String account = null;
    private boolean isAutoLogin = false;
    private boolean isshowold;
    /**
     * One slot per entered digit; an empty string marks an unfilled slot, and slots are filled
     * from left to right.
     */
    private String[] pd = {"","","","",};
    private Button pb0;
    private Button pb1;
    private Button pb2;
    private Button pb3;
    private Button pb4;
    private Button pb5;
    private Button pb6;
    private Button pb7;
    private Button pb8;
    private Button pb9;
    private Button pb_cancel;
    private ImageButton pb_del;
    /**
     * Dots for the four slots; each shows the pwchar drawable while its slot in pd holds a digit.
     */
    private ImageView  spw1img;
    private ImageView  spw2img;
    private ImageView  spw3img;
    private ImageView  spw4img;
    /** 是否退到后台 **/
    private boolean isbackground = false;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ActivityUtil.getResourcesIdentifier(this,
                "R.layout.evvevik_layout_setting_localpassword"));
        // dataInit must run before init, because init reads checkpw and starttype to pick the
        // visible controls and the prompt.
        dataInit();
        init();
    }

    private void init()
    {
        // back、right button
        goBackText = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(
                    getApplicationContext(), "R.id.setting_text_left"));
        settingbutton = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(
                    getApplicationContext(), "R.id.setting_text_right"));
        // In check mode the user cannot leave through the left button.
        if(checkpw)
        {
            goBackText.setVisibility(View.INVISIBLE);
        }
        settingbutton.setText("忘记密码");
        // The right button is labelled for forgotten passwords and shows a toast telling the user
        // to log in again to clear the local password.
        settingbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.showToast("请重新登录鉴权，将为您清除本地密码！", SettingLocalPassword2Activity.this, Toast.LENGTH_SHORT);
                new Handler(){
                    public void handleMessage(android.os.Message msg) {
                    };
                }.sendEmptyMessageDelayed(STARTSET, 500);
            }
        });

        goBackText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving by the left button reports failure to the caller.
                exit(false);
            }
        });

        // title
        headTitle =
                (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.setting_text"));
        messagetv = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this,
            "R.id.pw_niti_message"));

        headTitle.setText(ActivityUtil.getResourcesIdentifier(this,
                        "R.string.evvevik_localpassword_text"));
        // STOPSET and any unknown mode keep the prompt text from the layout.
        switch(starttype)
        {
            case STARTSET:
                 messagetv.setText("请设置新密码");
                break;
            case STOPSET:
                break;
            case RESET:
                 messagetv.setText("请输入旧密码");
                 break;
        }
        pb0 = (Button)findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.pb0"));
        pb1 = (Button)findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.pb1"));
        pb2 = (Button)findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.pb2"));
        pb3 = (Button)findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.pb3"));
        pb4 = (Button)findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.pb4"));
        pb5 = (Button)findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.pb5"));
        pb6 = (Button)findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.pb6"));
        pb7 = (Button)findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.pb7"));
        pb8 = (Button)findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.pb8"));
        pb9 = (Button)findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.pb9"));
        pb_cancel = (Button)findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.pb_cancel"));
        pb_del = (ImageButton)findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.pb_del"));
        spw1img =(ImageView) findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.spw1img"));
        spw2img =(ImageView) findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.spw2img"));
        spw3img =(ImageView) findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.spw3img"));
        spw4img =(ImageView) findViewById(ActivityUtil.getResourcesIdentifier(this,
                        "R.id.spw4img"));

        // Each digit key passes its own value to setvalue.
        pb0.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                setvalue(0);
            }

        });
        pb1.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                setvalue(1);
            }

        });
        pb2.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                setvalue(2);
            }

        });
        pb3.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                setvalue(3);
            }

        });
        pb4.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                setvalue(4);
            }

        });

        pb5.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                setvalue(5);
            }

        });

        pb6.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                setvalue(6);
            }

        });

        pb7.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                setvalue(7);
            }

        });

        pb8.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                setvalue(8);
            }

        });

        pb9.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                setvalue(9);
            }

        });

        // The cancel key clears all four slots, while the delete key removes only the last filled
        // one.
        pb_cancel.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                cleanvalue();;
            }

        });

        pb_del.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                deletelastvalue();
            }

        });
    }

    /**
     * Places digit v in the first empty slot and builds pw from slots 0 to i, so pw holds every
     * entered digit; for example, with slots 1,2,_,_ a press of 7 gives pw "127". Nothing else
     * happens until slot 3 is filled, when the mode logic runs and then the check-mode logic. Once
     * all slots are full, further presses pass through the loop without effect.
     */
    private void setvalue(int v) {
        String pw = "";
        for (int i = 0 ;i < 4 ;i++) {
            // Slots before the first empty one take the else branch, which appends them to pw
            // first.
            if(pd[i] == null || "".equals(pd[i])){
                pd[i] =String.valueOf(v);
                pw += pd[i];
                switch(i){
                case 0:
                    spw1img.setImageResource(ActivityUtil.getResourcesIdentifier(this,
                            "R.drawable.evvevik_pwchar"));
                    break;
                case 1:
                    spw2img.setImageResource(ActivityUtil.getResourcesIdentifier(this,
                            "R.drawable.evvevik_pwchar"));
                    break;
                case 2:
                    spw3img.setImageResource(ActivityUtil.getResourcesIdentifier(this,
                            "R.drawable.evvevik_pwchar"));
                    break;
                case 3:
                    spw4img.setImageResource(ActivityUtil.getResourcesIdentifier(this,
                            "R.drawable.evvevik_pwchar"));
                    // Only the fourth digit completes an entry, so the mode logic sits under case
                    // 3.
                    switch (starttype) {
                    case STARTSET:
                           // First pass of a new password: remember it, then ask for it again with
                           // the slots cleared.
                           if(newpassword == null || newpassword.length() == 0){
                               newpassword = pw;
                               Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this,
                                               "R.string.evvevik_new_psw_again")),this,
                                       Toast.LENGTH_SHORT);
                               cleanvalue();
                               break;
                           }
                           // Second pass: save only when both passes match; otherwise drop the
                           // first pass. For example, 1234 then 1234 submits, while 1234 then 1243
                           // clears newpassword and the next entry counts as a new first pass.
                           if(newpassword.equals(pw)){
                               submitPassword(pw);
                           }else{
                               cleanvalue();
                               Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this,
                                               "R.string.evvevik_new_psw_not_same")),this,
                                       Toast.LENGTH_SHORT);
                               newpassword = null;
                           }
                           break;
                    case STOPSET:
                        // Removal needs the stored password. A match deletes the policy from
                        // storage and from the global map, then exits with success; a miss exits
                        // with failure instead of allowing a retry.
                        if (pw.equals(password))
                        {
                            Services.mailPolicy.deleteMailPolicyByKey(account,
                                                                      AppConstants.localpassword);
                            Global.getGlobal().mailPolicy.remove(AppConstants.localpassword);
                            exit(true);
                        }
                        else
                        {
                            Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this,
                                            "R.string.evvevik_ori_psw_error")),this,
                                    Toast.LENGTH_SHORT);
                            exit(false);
                        }
                        break;
                    case RESET:
                        // After the old password has been confirmed, RESET handles the two new
                        // entries the same way STARTSET does.
                        if (resetpassword != null && resetpassword.length() > 0){
                            if(newpassword == null || newpassword.length() == 0){
                                newpassword = pw;
                                cleanvalue();
                                Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this,
                                                "R.string.evvevik_new_psw_again")),this,
                                        Toast.LENGTH_SHORT);
                                break;
                            }
                            if(newpassword.equals(pw)){
                                submitPassword(pw);
                            }else{
                                cleanvalue();
                                Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this,
                                                "R.string.evvevik_new_psw_not_same")),this,
                                        Toast.LENGTH_SHORT);
                                newpassword = null;
                            }
                        break;
                       }

                        // First stage of RESET: a correct old password sets resetpassword, so the
                        // next four digits count as the new password. A wrong one keeps the user
                        // in this stage, and the slots are cleared either way.
                        if(pw.equals(password)){
                              resetpassword = password;
                              messagetv.setText("请设置新密码");
                              Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this,
                                              "R.string.evvevik_new_psw")),this,Toast.LENGTH_SHORT);
                            }else{
                                Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this,
                                                "R.string.evvevik_ori_psw_error")),this,Toast.LENGTH_SHORT);
                            }
                            cleanvalue();

                    }
                    break;
                }

                // In check mode the entry is also compared with the stored password, in addition
                // to any mode logic above.
                if(i == 3 && checkpw){
                    if (pw.equals(password))
                    {
                        // A correct entry restores the attempt counter to 5.
                        ActivityUtil.savePreference(this, AppConstants.Localpasswordtimes, "5");
                        exit(true);
                    }
                   else
                   {
                        // The counter is kept as a string preference that defaults to 5. Each miss
                        // lowers it by one while it is above 1, and the miss that finds it at 1
                        // resets it and wipes. Starting at 5, misses leave 4, 3, 2 and 1, and the
                        // fifth miss triggers the wipe.
                        String localpasswordtimes_stri =  ActivityUtil.getPreference(this, AppConstants.Localpasswordtimes, "5");
                        if(localpasswordtimes_stri == null)
                            localpasswordtimes_stri ="5";
                        int localpasswordtimes = Integer.parseInt(localpasswordtimes_stri);
                         if(localpasswordtimes > 1)
                         {
                             localpasswordtimes--;
                             Toast.makeText(SettingLocalPassword2Activity.this, "密码有误，请重新输入,还可以尝试"+ localpasswordtimes +"次 ！", Toast.LENGTH_LONG).show();
                             ActivityUtil.savePreference(this, AppConstants.Localpasswordtimes, Integer.toString(localpasswordtimes));
                             cleanvalue();
                         }
                         else
                         {
                             ActivityUtil.savePreference(this, AppConstants.Localpasswordtimes, "5");
                             Toast.makeText(SettingLocalPassword2Activity.this, "尝试次数超过限制，将立即自动删除本地数据！", Toast.LENGTH_LONG).show();
                             // Utils.processBom runs on a new thread after a one-second pause; it
                             // sits in a finally block, so it still runs if the sleep is
                             // interrupted.
                             new Thread()
                             {
                                 @Override
                                 public void run()
                                 {
                                     try {
                                         Thread.sleep(1000);
                                     } catch (InterruptedException e) {
                                         e.printStackTrace();
                                     }finally{
                                         Utils.processBom(getApplicationContext());
                                   }
                                 }
                             }.start();

                         }
                     }
                }
                // Stop after the first empty slot has been handled, so one key press fills exactly
                // one slot.
                break;

            }
            else
            {
                pw += pd[i];
            }
        }
    }

    /**
     * Loads the current mail account from preferences and the stored password from the global
     * policy map, then the mode and the check flag from the launching Intent; starttype falls back
     * to -1 when the extra is missing.
     */
    private void dataInit()
    {
        account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
        password =
                Global.getGlobal().mailPolicy.get(AppConstants.localpassword);
        starttype = getIntent().getIntExtra("starttype", -1);
        checkpw = getIntent().getBooleanExtra("checkpw",false);
        if( password != null &&  pd.length ==4){
        }
    }
    /**
     * Empties all four slots and their dots; it is called after each full entry and by the cancel
     * key.
     */
    private void cleanvalue() {
        for(int i=0;i<4;i++){
            pd[i] ="";
            switch(i){
                case 0:
                    spw1img.setImageBitmap(null);;
                    break;
                case 1:
                    spw2img.setImageBitmap(null);
            break;
                case 2:
                    spw3img.setImageBitmap(null);
        break;
                case 3:
                    spw4img.setImageBitmap(null);
            break;
        }
        }
    }
    /**
     * Scans back from the last slot and clears the first filled one it finds, so with 1,2,3,_ it
     * clears slot 2. It changes nothing when all slots are empty.
     */
    private void deletelastvalue() {
        for(int i=3;i >= 0;i--){
           if(pd[i] != null && !"".equals(pd[i])){
               pd[i] ="";
               switch(i){
                   case 0:
                       spw1img.setImageBitmap(null);;
                       break;
                   case 1:
                       spw2img.setImageBitmap(null);;
                       break;
                   case 2:
                       spw3img.setImageBitmap(null);;
                       break;
                   case 3:
                       spw4img.setImageBitmap(null);;
                       break;
               }
               return;
           }

        }
    }

    /**
     * When isAutoLogin is true, shows the offline login layout, with the old-password row visible
     * only when isinit is true, and records that visibility in isshowold for verifyPsw. Otherwise
     * it hides the layout and sets isshowold to false.
     */
    private void setpasswordlayout(boolean isinit)
    {

        if(isAutoLogin)
        {
            // 离线登陆布局
            LinearLayout localLoginlayout =
                    (LinearLayout)findViewById(ActivityUtil.getResourcesIdentifier(this,
                            "R.id.setting_local_login_layout"));
            localLoginlayout.setVisibility(View.VISIBLE);
            RelativeLayout originalPassword = (RelativeLayout)findViewById(ActivityUtil.getResourcesIdentifier(this,
                                "R.id.setting_old_psw_layout"));
            originalPassword.setVisibility(isinit ? View.VISIBLE : View.GONE);
            isshowold = isinit;
        }
        else
        {
                isshowold = false;
            // 离线登陆布局
            LinearLayout localLoginlayout =
                    (LinearLayout)findViewById(ActivityUtil.getResourcesIdentifier(this,
                            "R.id.setting_local_login_layout"));
            localLoginlayout.setVisibility(View.INVISIBLE);

        }


    }

    /**
     * Checks, in this order, the old password (only when isshowold is true), a non-empty new
     * password, equal new entries, and a new password that differs from the old one. The first
     * failing check shows its toast and returns false; for example, old "1111" with new "1111"
     * entered twice returns false with the unmodified toast.
     */
    private boolean verifyPsw(String originpsw, String newpsw, String newpswagain)
    {
        boolean isOK = false;

        // 原始密码匹配
        if(isshowold && !originpsw.equals(password))
        {
            Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this,
                            "R.string.evvevik_ori_psw_error")),this,Toast.LENGTH_SHORT);
            return isOK;
        }

        // 密码为空
        if(newpsw.equals("") )
        {
            Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this,
                    "R.string.evvevik_new_psw_not_null")),this,Toast.LENGTH_SHORT);
            return isOK;
        }

        // 两次输入密码不同
        if(!newpsw.equals(newpswagain))
        {
            Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this,
                    "R.string.evvevik_new_psw_not_same")),this,Toast.LENGTH_SHORT);
            return isOK;
        }
        else
        {
            // 与原密码相同
            if(!newpsw.equals(originpsw))
            {
                isOK = true;
            }
            else
            {
                Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this,
                        "R.string.evvevik_psw_unmodified")),this,Toast.LENGTH_SHORT);
                return isOK;
            }
            return isOK;
        }
    }

    /**
     * Stores the password both in the persistent mail policy for the account and in the global
     * map, so later reads of the map see it without reloading, then exits with success.
     */
    protected void submitPassword(String psw)
    {
        Services.mailPolicy.addMailPolicy(account, AppConstants.localpassword, psw);
        Global.getGlobal().mailPolicy.put(AppConstants.localpassword, psw);
        Utils.showToast("本地密码修改成功！", this, Toast.LENGTH_SHORT);
        exit(true);
    }

    /**
     * Reports the result twice with the same extras: as result code 60 for a caller waiting on
     * this activity, and as a broadcast with action packageName + ".localcheck" for receivers that
     * did not start it for a result.
     */
    private void exit(boolean isok)
    {
        Intent data = new Intent();

        data.putExtra("starttype", starttype);
        data.putExtra("optionresultcode", isok);
        setResult(LOCALPASSWORD, data);

        // 从广播中获取离线鉴权结果
        Intent datacope = new Intent();
        datacope.setAction(getApplicationContext().getPackageName() + ".localcheck");
        datacope.putExtra("starttype", starttype);
        datacope.putExtra("optionresultcode", isok);

        // The broadcast is sent before finish, so receivers learn the outcome even when no caller
        // reads the result.
        sendBroadcast(datacope);

        finish();
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 60 from a launched activity clears isbackground, so the delayed check
        // posted in onRestart shows no alert.
        if (resultCode == LOCALPASSWORD)
        {
             isbackground = false;
        }
    };
    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println(SettingLocalPassword2Activity.this.getClass().getName() + "====onRestart()====isbackground==" + isbackground);

        // 延后 0.8s 执行，避免本地密码提醒频繁弹出
        new Handler(){
            public void handleMessage(android.os.Message msg) {
                if (isbackground) {
                    isbackground = false;
                       DialogUtil.showofflineLoginAlert(SettingLocalPassword2Activity.this, null, 3);
                }
            };
        }.sendEmptyMessageDelayed(0, 800);
    }


    @Override
    protected void onStop() {
        // 判断应用是否退到后台
        if (!ActivityUtil.isAppOnForeground(this) && starttype != -1) {// 离线鉴权 Activity退出不需判断是退出后台
            isbackground  = true;
        } else {
            isbackground  = false;
        }

        super.onStop();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In check mode the back key is consumed, so the check cannot be dismissed; other keys,
        // and other modes, use default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){ //如果返回键按下
            if(checkpw)
            {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
    }

}
