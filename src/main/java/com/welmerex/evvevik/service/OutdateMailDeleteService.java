/*
 * On each start, a new background thread deletes preview data and mail extension data through the
 * shared Services managers and then stops the service. The class also holds helpers that trim an
 * account's messages beyond a policy count, test a date against an age limit, and import contacts
 * from vCards into the contact table.
 */
package com.welmerex.evvevik.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welmerex.evvevik.contact.VcardAdapter;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.ContactMng;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.store.ContactInfo;
import com.welmerex.evvevik.store.MessageInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OutdateMailDeleteService extends Service {

	public OutdateMailDeleteService() {
	}

	public void onCreate() {
		Log.i("OutdateMailDeleteService------onCreate()-------");
		super.onCreate();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onStart(Intent intent, int startId) {
		Log.i("OutdateMailDeleteService------onStart()-------");
		super.onStart(intent, startId);
		// Every start spawns its own worker thread, so overlapping starts run deletions
		// concurrently.
		todelete();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result;
		result = super.onStartCommand(intent, flags, startId);
		return result;
	}
	
	void todelete() {
		new Thread(){
			public void run() {
				Services.previewmng.deletePreViewByCount();
				Services.mailExt.deleteMailExt();
				// stopSelf is called from the worker only after both deletions return.
				stopSelf();
			}
		}.start();
	}
	private void deleteoldmails() {
		String userid=ActivityUtil.getPreference(this,AppConstants.currentMail,"");
		Log.i("OutdateMailDeleteService------todelete()-------"+userid);
		if (userid!=null) {
			List<MessageInfo> list = Services.messageMng.getMessageInfoListByAccountId(
					0, -1, 0, userid, 1, 0);
			// A missing filter policy reads as 0 and a missing max count as 150; the switch has
			// only a default branch, so every filter value trims the same way.
			String fvalue=Global.getGlobal().mailPolicy.get(AppConstants.filtrateOldmail);
			String maxmailvalue=Global.getGlobal().mailPolicy.get(AppConstants.maxmail);
			int setvalue=Utils.parseToInt(fvalue, 0);
			int maxmailcount=Utils.parseToInt(maxmailvalue, 150);
			switch (setvalue) {
			default:
				for (int i = 0;list!=null&& i < list.size(); i++) {
					MessageInfo mess= list.get(i);
					// Messages at index maxmailcount and beyond go, e.g. 160 messages with a max
					// of 150 removes indexes 150 to 159, along with their attachment rows and
					// attachment folder.
					if (i>=maxmailcount) {
						Services.messageMng.deleteMessage(mess.mailuid);
						Services.messageMng.deleteAttchmentbyMailId(mess.mailuid);
						File file = new File(Global.mSdCardPath + AppConstants.attachLocation + "/" + mess.mailuid);
						if (file.exists()) {
							Utils.deleteFolder(file);
							}	
					}
				}
				break;
			}
		}
	}
	/**
	 * time is yyyy-MM-dd and delay is in milliseconds, with -1 meaning never delete.
	 */
	boolean isdelete(String time,double delay) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		boolean isdelete = false;
		if (delay == -1) {
			isdelete = false;
		}else{
				try {
					Date date = sdf.parse(time);
					Date nowdate = new Date();
					nowdate = Calendar.getInstance().getTime();
					// Formatting and reparsing today cuts it to midnight, so a date three days
					// back gives 259200000 ms, which beats a two-day delay of 172800000.
					long now = sdf.parse(sdf.format(nowdate)).getTime();
					long old = date.getTime();
					if (now - old - delay > 0) {
						isdelete = true;
					}
				} catch (ParseException e) {
					// An unparsable date is logged and treated as not to delete.
					Log.e(e.getMessage(), e);
					isdelete = false;
				}
		 }
		return isdelete;
	}
	@SuppressWarnings("unused")
	private void readContacts() {
		ContactMng contactMng=new ContactMng();
		contactMng.createContactTable();
		ArrayList<VcardAdapter.Vcard> conts = VcardAdapter.getVcards(this);
		for (int i = 0; i < conts.size(); i++) {
			VcardAdapter.Vcard vc = conts.get(i);
			if (vc != null&&vc.name_!=null&&vc.name_.length()>0) {
				StringBuffer sb = new StringBuffer();
				if (vc.homeEmail0_!=null&&vc.homeEmail0_.length() > 0) {
					sb.append(vc.homeEmail0_).append(";");
				}
				if (vc.homeEmail_!=null&&vc.homeEmail_.length() > 0) {
					sb.append(vc.homeEmail_).append(";");
				}
				if (vc.workEmail_ !=null&&vc.workEmail_.length() > 0) {
					sb.append(vc.workEmail_).append(";");
				}
				if (vc.otherEmail_ !=null&&vc.otherEmail_.length() > 0) {
					sb.append(vc.otherEmail_);
				}
				String email=sb.toString();
				// Each email field that is set is joined with ";", and the trailing separator is
				// removed, so home and work addresses give "home;work"; contacts with no name or
				// no email are skipped.
				if (email!=null&&email.endsWith(";")) {
					email=email.substring(0, email.length()-1);
				}
				if (email!=null) {
					if (email.length()>0) {
						ContactInfo item=new ContactInfo();
						item.mailname=vc.name_;
						item.mailaddress=email;
						contactMng.addContact(item);
					}
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
