/*
 * Processes the server's reply to a send-mail request on the handler's thread. It decides whether
 * the send succeeded, then records the outcome in one of two ways: as a new sent message, or as an
 * update to an existing outbox entry. It then shows a toast and broadcasts the outcome. If the
 * reply signals expired authentication, it warns the user and, when single sign-on is enabled,
 * starts a login check. Callers set the public context and uid fields before replies arrive.
 */
package com.welmerex.evvevik.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.evvevik.http.event.ReqMailEvent;
import com.welmerex.evvevik.http.event.RspSetmailHeadEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Current;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.OutboxManager;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.model.OutMailinfo;
import com.welmerex.evvevik.store.SentMessageInfo;
import com.welmerex.evvevik.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SaveHandler  extends Handler {
	/**
	 * Read only in the expired-authentication branch, so it must be non-null before such a reply
	 * is handled.
	 */
	public Context context;
	/**
	 * When non-blank, the trimmed value selects the message whose reply time is updated after a
	 * successful send.
	 */
	public  String uid="";
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == ReqMailEvent.SETMAILHEAD_EVENT) {
			RspSetmailHeadEvt evt = (RspSetmailHeadEvt) msg.obj;
			
			if (evt != null) {
				SentMessageInfo saveinfo = evt.messageInfo;
				String prompt = "发送邮件失败！";
				
				// 1 marks failure and 0 success; the same value is stored on the record and sent
				// in the broadcast.
				int senttype = 1;
				String mailuid= evt.getMailUid();
				// Success needs both pms_exception equal to "0" and a non-empty mail uid; for
				// example, "0" with an empty uid still counts as a failure.
				if("0".equals(evt.pms_exception)  && mailuid != null && mailuid.length()>0) {
					senttype = 0;
					prompt = "发送邮件成功！";
					if(uid!=null && uid.trim().length()>0)
					  Services.messageMng.updateMessageReplytime(uid.trim(),evt.getReverttimestring());
				}
				// A sentid of -1 means the mail has no outbox entry, so a new sent-message record
				// is added; any other id updates the matching outbox mail instead.
				if (saveinfo.sentid == -1) {
					saveinfo.issented = senttype;
					// A non-null mail uid is kept even when the send failed.
					if(mailuid != null){
						saveinfo.mailuid = mailuid;
					}
					Services.messageMng.addSentMessage(saveinfo);
				}
				else {
					OutMailinfo mail = OutboxManager
					.getInstance().getMailBySendId(saveinfo.sentid);
					mail.setSenttype(senttype);
					if(mailuid != null){
						mail.setMailuid(mailuid);
					}
					// updateMails takes a list, so the single mail is wrapped in one.
					List<OutMailinfo> deleteList = new ArrayList<OutMailinfo>();
					deleteList.add(mail);
					OutboxManager.getInstance().updateMails(deleteList);
				}
				
					Toast toast = Toast.makeText(Current.getInstance()
							.getApplicationContext(), prompt, Toast.LENGTH_LONG);
					toast.show();
				
                // Listeners get the sent id and the 0/1 outcome so they can refresh the matching
                // entry.
                Intent intent = new Intent("com.welmerex.evvevik.sendmailmessage")
				.putExtra("sentId", saveinfo.sentid)
				.putExtra("senttype", senttype); 
				Current.getInstance().getApplicationContext().sendBroadcast(intent);
				// This runs after the send result is already reported, so the user sees both
				// toasts; a result code ending in "000000" is treated the same as pms_exception
				// "1".
				if("1".equals(evt.pms_exception) || evt.getResultcode().endsWith("000000")){
					Utils.showToast("认证失效，请重新认证！",
							this.context.getApplicationContext());
					Config config = Global.getConfig();
					if (config.startsso) {
						Utils.checkSSOLogin(context.getApplicationContext(), null, true,false);
					}
				}
			}
		}
	}
}
