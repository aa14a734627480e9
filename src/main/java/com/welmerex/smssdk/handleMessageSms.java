/*
 * Receives SMSSDK events posted by mobSdkEngine's Handler and reports errCode 0 for the listed
 * success events or -1 for failure through mobSdkEngine.onRsp.
 */
package com.welmerex.smssdk;

import android.os.Handler;
import android.os.Message;

import cn.smssdk.SMSSDK;

public class handleMessageSms implements Handler.Callback {
	@Override
    public boolean handleMessage(Message msg)
    {
        int event = msg.arg1;
        int result = msg.arg2;
        Object data = msg.obj;
        if (result == -1)
        {            // 操作成功
            if (event == 3)
            {// 提交验证码成功
            	mobSdkEngine.onRsp(0);
            }else if (event == 2) {//服务器成功返回请求发送验证码的状态值	
            	mobSdkEngine.onRsp(0);
            } else if (event == 8) {// 语音验证码已发送
            	mobSdkEngine.onRsp(0);
			}
		} else {
			if (result == 0) {// 操作失败
				mobSdkEngine.onRsp(-1);
			}
		}
		// This runs after every message, so a later request needs register to be called again.
		SMSSDK.unregisterEventHandler(mobSdkEngine.eventHandler);
		return false;
	}
}
