/*
 * Receives MiPush SDK callbacks and passes each pass-through message, notification click and
 * notification arrival on to the host app as a broadcast limited to its own package. Each
 * broadcast carries a serialized PushMessage with a numeric event code (1, 2 or 3) and a source
 * string. Command results update the receiver's cached registration id, alias, account, topic and
 * accept-time fields and are logged. A registration result also chooses the transport: success
 * starts the push service as "XIAOMI", and failure starts it as "TCP". The cached fields live only
 * on this receiver instance, and nothing here stores them anywhere else.
 */
package com.welmerex.pushsdk.mipush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.pushsdk.PushManager;
import com.welmerex.pushsdk.PushMessage;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.pushsdk.utils.Utils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    /**
     * Last values reported by the SDK callbacks; apart from building log text, none of them is
     * read again here.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;
    private String mTopic;

    @Override
    public void onReceivePassThroughMessage(Context context,
                                            MiPushMessage message) {
        // Topic wins over alias: when a message has both, only mTopic is updated.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic=message.getTopic();
        }
        else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias=message.getAlias();
        }

        Message msg=Message.obtain();
        String pushmessage=message.getContent();
        msg.obj=pushmessage;

        // The info string is built as content, "##", message id, "##", type; for example, content
        // "hi" with id "m1" and type T becomes "hi##m1##T".
        String type=Utils.pasermessagetype(pushmessage);
        pushmessage=pushmessage+"##"+message.getMessageId()+ "##" +type;

        PushMessage pushMessage=new PushMessage();

        pushMessage.setMessageeven(1);
        pushMessage.setFrom("XIAOMIPASSTHROUGH");
        pushMessage.setMessageinfo(pushmessage);
        pushMessage.getCustomParams().putAll(message.getExtra());


        Intent intent=new Intent();
        // The action is the app's package name plus a fixed suffix, and setPackage limits delivery
        // to this app. FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even while
        // it is in the stopped state.
        intent.setAction(context.getApplicationContext().getPackageName()+".com.welmerex.sdk.push.message");
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The composed "##" string is sent twice: once as the "messagecontent" extra and once
        // inside the PushMessage under "pushmessageinfo".
        intent.putExtra("messagecontent", pushmessage);
        Bundle bundle=new Bundle();
        bundle.putSerializable("pushmessageinfo", pushMessage);
        intent.putExtras(bundle);
        intent.putExtra("pushtype", "XIAOMI");
        context.sendBroadcast(intent);


        // The preference is stored as a string defaulting to "false", and only the exact value
        // "true" sets the flag. Here the result is only logged.
        String needdefaultnotify = (String) Utils.getPreference(context, "userdefaultnotify",  "false");
        boolean needdefaultbool=false;
        if("true".equals(needdefaultnotify)){
            needdefaultbool=true;
        }
        Log.d("needdefaultnotify = " + needdefaultbool);
    }

    @Override
    public void onNotificationMessageClicked(Context context,
                                             MiPushMessage message) {

        String log="onNotificationMessageClicked is called. "+message
            .toString();
        Log.d(log);
        Log.e("onNotificationMessageClicked is called. " + message.getMessageId() + "/" + message.getNotifyId());

        PushMessage pushMessage=new PushMessage();

        // Click events use code 2, carry the notify id, and keep the raw content rather than the
        // "##" composite. They also attach the SDK's own message under "mipushmessage", which
        // pass-through events do not.
        pushMessage.setMessageeven(2);
        pushMessage.setFrom("XIOAMICLICK");
        pushMessage.setNotifyid(message.getNotifyId());
        pushMessage.setMessageinfo(message.getContent());
        pushMessage.getCustomParams().putAll(message.getExtra());

        Intent intent=new Intent();
        intent.setAction(context.getApplicationInfo().packageName+".com.welmerex.sdk.push.message");
        intent.setPackage(context.getApplicationInfo().packageName);
        Bundle bundle=new Bundle();
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        bundle.putSerializable("pushmessageinfo", pushMessage);
        bundle.putSerializable("mipushmessage",message);
        intent.putExtras(bundle);

        intent.putExtra("pushtype", "XIAOMI");
        context.sendBroadcast(intent);
    }

    @Override
    public void onNotificationMessageArrived(Context context,
                                             MiPushMessage message) {

        String log="onNotificationMessageArrived is called. "+message
            .toString();
        Log.d(log);
        Log.e("onNotificationMessageArrived is called. " + message.getMessageId() + "/" + message.getNotifyId());

        PushMessage pushMessage=new PushMessage();

        pushMessage.setMessageeven(3);
        pushMessage.setFrom("XIOAMIARRIVED");
        // Arrival events use code 3 and the same payload shape as clicks, with one addition: they
        // are marked as supporting notification arrival.
        pushMessage.setSupportNotificationArrived(true);
        pushMessage.setNotifyid(message.getNotifyId());
        pushMessage.setMessageinfo(message.getContent());
        pushMessage.getCustomParams().putAll(message.getExtra());

        Intent intent=new Intent();
        intent.setAction(context.getApplicationInfo().packageName+".com.welmerex.sdk.push.message");
        intent.setPackage(context.getApplicationInfo().packageName);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        Bundle bundle=new Bundle();
        bundle.putSerializable("pushmessageinfo",pushMessage);
        bundle.putSerializable("mipushmessage",message);
        intent.putExtras(bundle);

        intent.putExtra("pushtype", "XIAOMI");
        context.sendBroadcast(intent);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String log="onCommandResult is called. "+message.toString();

        Log.d(log);
        String command=message.getCommand();
        List<String> arguments=message.getCommandArguments();
        // A null or short argument list gives null instead of throwing. For example, accept-time
        // with only one argument leaves mEndTime null.
        String cmdArg1=((arguments!=null)&&(arguments.size()>0)
            ? arguments.get(0)
            : null);
        String cmdArg2=((arguments!=null)&&(arguments.size()>1)
            ? arguments.get(1)
            : null);
        if ("register".equals(command)) {
            // A result code of 0 means success. Any other code is logged with its reason, and the
            // cached field keeps its old value.
            if (message.getResultCode()==0L) {
                mRegId=cmdArg1;

                log="Register push success.";
            }
            else {
                log="Register push fail,"+message.getResultCode()+":"+message
                    .getReason();
            }
        }
        else if ("set-alias".equals(command)) {
            if (message.getResultCode()==0L) {
                mAlias=cmdArg1;
                log="Set alias "+mAlias+" success";
            }
            else {
                log="Set alias fail for ,"+message.getResultCode()
                    +":"
                    +message.getReason();
            }
        }
        else if ("unset-alias".equals(command)) {
            if (message.getResultCode()==0L) {
                // On a successful unset, the field takes the command's argument, so it holds the
                // alias just removed rather than being cleared. The same pattern is used for
                // unset-account and the topic commands.
                mAlias=cmdArg1;
                log="Unset alias "+mAlias+" success";
            }
            else {
                log="Unset alias fail for ,"+message.getResultCode()
                    +":"
                    +message.getReason();
            }
        }
        else if ("set-account".equals(command)) {
            if (message.getResultCode()==0L) {
                mAccount=cmdArg1;
                log="Set account "+mAccount+" success";
            }
            else {
                log="Set account fail for ,"+message.getResultCode()
                    +":"
                    +message.getReason();
            }
        }
        else if ("unset-account".equals(command)) {
            if (message.getResultCode()==0L) {
                mAccount=cmdArg1;
                log="Unset account "+mAccount+" success";
            }
            else {
                log="Unset account fail for ,"+message.getResultCode()
                    +":"
                    +message.getReason();
            }
        }
        else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode()==0L) {
                mTopic=cmdArg1;
                log=" Subscribe topic "+mTopic+" success.";
            }
            else {
                log=" Subscribe topic fail for ,"+message.getResultCode()
                    +":"
                    +message.getReason();
            }
        }
        else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode()==0L) {
                mTopic=cmdArg1;
                log=" Unsubscribe topic "+mTopic+" success.";
            }
            else {
                log=" Unsubscribe topic fail for ,"+message.getResultCode()
                    +":"
                    +message.getReason();
            }
        }

        else if ("accept-time".equals(command)) {
            if (message.getResultCode()==0L) {
                // Accept-time is the only command that reads two arguments, a start and an end,
                // which are logged as "start-end".
                mStartTime=cmdArg1;
                mEndTime=cmdArg2;
                log=" Set accept time "+mStartTime+"-"+mEndTime+" success.";
            }
            else {
                log=" Set accept time fail for ,"+message.getResultCode()
                    +":"
                    +message.getReason();
            }
        }
        else {
            // Any unmatched command logs only its result code and reason, and no field changes.
            log=message.getResultCode()+":"+message.getReason();
        }

        Message msg=Message.obtain();
        msg.obj=log;
        Log.e(log);
    }

    @Override
    public void onReceiveRegisterResult(Context context,
                                        MiPushCommandMessage message) {
        String log="onReceiveRegisterResult is called. "+message.toString();
        Log.d(log);

        String command=message.getCommand();
        List<String> arguments=message.getCommandArguments();
        String cmdArg1=((arguments!=null)&&(arguments.size()>0)
            ? arguments.get(0)
            : null);
        // Only the register command chooses a transport here; any other command just logs its
        // reason and starts no service.
        if ("register".equals(command)) {
            if (message.getResultCode()==0L) {
                mRegId=cmdArg1;

                log="Register push success.";

                Log.e(log);
                // The push service is started with the "XIAOMI" type, the receiver's context and a
                // null third argument.
                PushManager.getPushInstance().startPushService("XIAOMI", context, null);
            }
            else {
                log="Register push fail:"+message.getReason();
                Log.e(log);
                // fall back to TCP push
                PushManager.getPushInstance().startPushService("TCP", context, null);
            }
        }
        else {
            log=message.getReason();
            Log.e(log);
        }
        Message msg=Message.obtain();
        msg.obj=log;
    }
}
