/*
 * Shows one received mail in full and acts on it: header, recipients, time limit, body,
 * attachments, read receipt, navigation and a reply/forward/delete bar. onAttach takes the shared
 * InboxManager, and onCreateView runs initHandler, init and initHeader in that order because init
 * may start a body fetch that replies to mailbodyHandler_, and initHeader reads the positions init
 * computes. Bodies come from a stored file, a local unzip or a server request. Attachment
 * downloads and previews share one HttpManager.DownloadTask field and report back through the
 * DownloadCallBack methods, with onFinished(RspMailEvent) branching on the response's command
 * type. Server requests send a version, an account and a password encrypted with KAesUtil; with
 * SSO on, the password becomes the encrypted token and the account gets "@" plus the stored eid.
 */
package com.welmerex.evvevik.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.crpto.api.CryptoSDKManager;
import com.welmerex.mobileark.crpto.api.FileMInterface;
import com.welmerex.evvevik.HtmlViewActivity;
import com.welmerex.evvevik.ImageViewActivity;
import com.welmerex.evvevik.ListItemActivity;
import com.welmerex.evvevik.ReceiveActivity;
import com.welmerex.evvevik.SentMailbodyActivity;
import com.welmerex.evvevik.TextViewActivity;
import com.welmerex.evvevik.activity.EvveVikMainAcitivity;
import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.ReqGetAttchEvt;
import com.welmerex.evvevik.http.event.ReqGetBodyEvt;
import com.welmerex.evvevik.http.event.ReqMailEvent;
import com.welmerex.evvevik.http.event.ReqPreviewEvt;
import com.welmerex.evvevik.http.event.ReqSetmailHeadEvt;
import com.welmerex.evvevik.http.event.RspGetAttchEvt;
import com.welmerex.evvevik.http.event.RspGetBodyEvt;
import com.welmerex.evvevik.http.event.RspMailEvent;
import com.welmerex.evvevik.http.event.RspPreviewEvt;
import com.welmerex.evvevik.http.task.DownloadCallBack;
import com.welmerex.evvevik.http.task.UserTask;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.InboxManager;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.model.Attachment;
import com.welmerex.evvevik.model.Mailinfo;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.MessageInfo;
import com.welmerex.evvevik.store.PreviewInfo;
import com.welmerex.evvevik.store.SentMessageInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DateTime;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.FileUtil;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Utils;
import com.welmerex.evvevik.view.ButtonMenubar;
import com.welmerex.evvevik.view.CustomDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReceivecontentFragment extends BaseFragment implements DownloadCallBack{

	/**
	 * Key passed to KAesUtil.encrypt for every password or token this class puts into a request.
	 */
	private static final String AES_KEY = "REPLACE_WITH_KEY";

	/**
	 * Bottom bar with the four mail actions; built and filled in init and handled by
	 * ReceiveMenubar.optionClick.
	 */
	private ButtonMenubar menubar;
	private TextView textaddressname = null;
	private TextView receiveimename = null;
	private Button toreceivebody = null;
	private TextView textmailbody = null;
	private WebView htmlmailbody = null;
	private TextView textmailsubject = null;

	/**
	 * Single task shared by attachment downloads and all three preview kinds; getAttach and the
	 * preview methods build a new one only when it is null or FINISHED, and cancelTask nulls it.
	 */
	private HttpManager.DownloadTask download = null;
	private TextView openreceiver = null;
	private ImageView hasAttachment = null;
	private RelativeLayout receiverslayout = null;
	private RelativeLayout timelimitlayout = null;
	private LinearLayout receiverlinelayout = null;
	private TextView textcopy = null;
	private LinearLayout copylinelayout = null;

	/**
	 * Shared formatter for the receive time, the time limit and the read-receipt body text.
	 */
	private static final SimpleDateFormat DATEFORMATER =
		      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * To addresses of the current mail, filled once in init and joined into one comma-separated
	 * line.
	 */
	private ArrayList<String> recievers = new ArrayList<String>(0);
	/**
	 * Cc addresses of the current mail; init skips entries that are blank after trimming.
	 */
	private ArrayList<String> copys = new ArrayList<String>(0);
	private LinearLayout filelayout = null;
	private LinearLayout attchfooterlayout = null;
	/**
	 * Attachment records for the current mail's uid, read from the inbox service in init; null
	 * leaves the attachment area hidden.
	 */
	private List<Attachment> attchments = null;
	/**
	 * Receives the body fetch result posted by the HttpThread started in toGetMailbody.
	 */
	private Handler mailbodyHandler_ = null;
	private ScrollView scrolltitle = null;
	/**
	 * Receives delayed messages whose obj is the touch time they were posted for; see initHandler.
	 */
	private Handler imageHandler = null;
	/**
	 * Time of the latest touch on the body or the header scroll view; imageHandler compares
	 * delayed messages against it.
	 */
	private long btn_Timeout = 0;

	private View content;
	/**
	 * Index of the shown mail in service.getMailList(), read from the "mailPositon" argument.
	 */
	private int mailPosition;
	private InboxManager service;
	private Mailinfo currentMail;
	/**
	 * Mail filter passed to fitType when looking for neighbours and forwarded to the next or
	 * previous view; also chooses how deleteMailDetail deletes (5 versus anything else).
	 */
	private int type = 3;

	/**
	 * Index of the nearest earlier mail that fits type, or -1 when there is none; set by
	 * initPosition.
	 */
	private int lastPos = -1;
	/**
	 * Index of the nearest later mail that fits type, or -1 when there is none; set by
	 * initPosition.
	 */
	private int nextPos = -1;

	/**
	 * When true, onCreateView hides the header, scroll area and footer; deleteMailDetail sets it
	 * on the empty fragment that takes this one's place.
	 */
	private boolean hiddendata = false;
    /**
     * Set in onStop when the app has left the foreground; onRestart reads it and onActivityResult
     * with result code 60 clears it.
     */
    private boolean isbackground = false;

	public boolean isHiddendata() {
		return hiddendata;
	}

	public void setHiddendata(boolean hiddendata) {
		this.hiddendata = hiddendata;
	}

	private void setImageViewVisiable(boolean isVisiable){
	}

	/**
	 * Fills the header counter and wires the previous and next arrows; must run after init because
	 * it reads mailPosition, lastPos and nextPos.
	 */
	private void initHeader() {
		TextView middle = (TextView) content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.evvevik_receive_header_middle"));
		// The counter uses the whole mail list size, not only mails that fit type; for
		// mailPosition 2 in a list of 5 it reads "3/5".
		middle.setText(String.valueOf(mailPosition + 1) + "/" + String.valueOf(service.getMailList().size()));

		TextView left = (TextView) content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.evvevik_receive_header_left"));
		left.setVisibility(View.GONE);

		//上一封
		ImageView pre = (ImageView) content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.evvevik_previous_img"));
		pre.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A value of -1 means initPosition found no earlier mail of this type, so only a
				// toast is shown.
				if(lastPos != -1){
					gotoLast();
				} else {
					Toast.makeText(getActivity(), ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_receive_first_mail"), Toast.LENGTH_SHORT).show();
				}
			}
		});
		//下一封
		ImageView next = (ImageView) content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.evvevik_next_img"));
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A value of -1 means no later mail of this type exists, so only a toast is shown.
				if(nextPos != -1){
					gotoNext();
				} else {
					Toast.makeText(getActivity(), ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_receive_last_mail"), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@SuppressWarnings("deprecation")
	private void init(){
		// The key "mailPositon" must match what gotoNext, gotoLast and other senders put into the
		// Bundle; a missing key gives position 0.
		mailPosition = getArguments().getInt("mailPositon", 0);
		type = getArguments().getInt("type", 3);
		this.currentMail = service.getItem(mailPosition);
		Log.e("ReceiveActivity.init(): ", " mail position == " + mailPosition);
		Log.e("ReceiveActivity.init(): ", " mail count == " + service.getCount());
		// Attachments are looked up by uid before the null check on currentMail further down, so a
		// null item from getItem fails here.
		attchments = service.getAttachments(currentMail.getMailuid());
		if(currentMail.getAttachmentcount()>0){
			content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.hasAttachment")).setVisibility(View.VISIBLE);
		}
		// Computes lastPos and nextPos for the header arrows before initHeader runs.
		initPosition();
		textaddressname = (TextView)content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.textaddressname"));
		textmailbody = (TextView)content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.textmailbody"));
		textmailbody.setBackgroundColor(getResources().getColor(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.color.evvevik_backgroundgray_color")));
		htmlmailbody = (WebView)content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.htmlmailbody"));
		htmlmailbody.setBackgroundColor(getResources().getColor(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.color.evvevik_backgroundgray_color")));
		receiveimename = (TextView)content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.receiveimename"));
		textmailsubject = (TextView)content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.textwelcome"));
		toreceivebody = (Button)content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.receivebody"));

		menubar = new ReceiveMenubar(content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.evvevik_receive_footer")));
		menubar.add(0, getResources().getText(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_menubar_reply")));
		menubar.add(1, getResources().getText(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_menubar_replyAll")));
		menubar.add(2, getResources().getText(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_menubar_sendOthers")));
		menubar.add(3, getResources().getText(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_menubar_delete")));
		// Must follow the four add calls so the bar is built with all options.
		menubar.init();

		if (htmlmailbody!=null) {
			// Each touch on the body records its time and posts a message five seconds later;
			// imageHandler acts only on the message from the latest touch.
			htmlmailbody.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					DateTime time  = new DateTime();
					btn_Timeout = time.getMilliSeconds();
					setImageViewVisiable(true);
					if ( imageHandler != null ) {
						Message msg = new Message();
						msg.obj = btn_Timeout;
						imageHandler.sendMessageDelayed(msg, 5*1000);
					}
					return false;
				}
			});
			// 则使用当前webview打开
			htmlmailbody.setWebViewClient(new WebViewClient(){
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean result = true;
					com.welmerex.evvevik.util.Log.i("htmlmailbody.url=="+url);
					// For a link such as "mailto:a@b" the text after the first colon, "a@b",
					// becomes the only address passed to the compose screen.
					if(url!=null && url.toLowerCase().startsWith("mailto:")){
						Intent tomail =  new Intent(getActivity(),SentMailbodyActivity.class);
						tomail.setAction(Intent.ACTION_SEND);
						String[] email = {url.substring(url.indexOf(":")+1)};
						tomail.putExtra("android.intent.extra.EMAIL",email);
						tomail.setType("message/rfc822");
						com.welmerex.evvevik.util.Log.i("htmlmailbody.url=="+url+"\n"+url.substring(url.indexOf(":")+1));
						startActivity(tomail);
					}else if (url!=null && url.toLowerCase().startsWith("http://")) {
						view.loadUrl(url);
					}else if (url!=null && url.toLowerCase().startsWith("https://")) {
						Intent intent = new Intent();
						  intent.setAction("android.intent.action.VIEW");
						  Uri content_url = Uri.parse(url);
						  intent.setData(content_url);
						  startActivity(intent);
					} else {
						// Any other scheme gets WebViewClient's default handling.
						result = super.shouldOverrideUrlLoading(view, url);
					}
					return result;
				}

			});
		}
		//获取scrollview
		scrolltitle = (ScrollView)content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.scrolltitle"));
		if (scrolltitle!=null) {
			// Touches on the header scroll view restart the same five-second timer as touches on
			// the body.
			scrolltitle.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					DateTime time  = new DateTime();
					btn_Timeout = time.getMilliSeconds();
					setImageViewVisiable(true);
					if ( imageHandler != null ) {
						Message msg = new Message();
						msg.obj = btn_Timeout;
						imageHandler.sendMessageDelayed(msg, 5*1000);
					}
					return false;
				}
			});
		}

		openreceiver = (TextView)content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.openreceiver"));
		hasAttachment = (ImageView)content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity(), "R.id.hasAttachment"));
		receiverslayout = (RelativeLayout)content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.receiverslayout"));
		timelimitlayout = (RelativeLayout)content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.layouttimelimit"));
		receiverlinelayout  = (LinearLayout)content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.receiverlinelayout"));
		textcopy = (TextView)content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.textcopy"));
		copylinelayout = (LinearLayout)content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.copylinelayout"));
		//限时信件
		if (currentMail.getTimelimitstring()!=null) {
			timelimitlayout.setVisibility(View.VISIBLE);
			TextView timetextView = (TextView) content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.texttimelimit"));
			ImageView timetexticon = (ImageView) content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.icontimelimite"));
			String toshowtime = "";
			if (currentMail.getReverttimestring()!=null) {
				toshowtime = "限时时间：  " + DATEFORMATER.format(currentMail.getTimelimitstring())+";\n完成时间：  "+DATEFORMATER.format(currentMail.getReverttimestring()) + ";";
			} else {
				toshowtime = "限时时间: " + DATEFORMATER.format(currentMail.getTimelimitstring())+";未完成 ";
				// An unfinished mail whose limit is already past gets red text and icon; one still
				// within its limit gets blue.
				if (currentMail.getTimelimitstring().before(new Date())) {
					timetextView.setTextColor(Color.parseColor("#FF6666"));
					timetexticon.setImageResource(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.drawable.evvevik_time_red"));
				}else {
					timetextView.setTextColor(Color.parseColor("#0099ff"));
					timetexticon.setImageResource(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.drawable.evvevik_time_blue"));
				}
			}
			timetextView.setText(toshowtime);
		}

		// Both the "show recipients" text and the attachment icon toggle the recipients panel.
		if(openreceiver!=null){
			openreceiver.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					operatorReceivers();
				}
			});
		}
		if(hasAttachment!=null){
			hasAttachment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					operatorReceivers();
				}
			});
		}
		if(currentMail!=null){
			// Only the first sender address is shown.
			textaddressname.setText(Utils.formatMailAddress(currentMail.getMailfrom()[0]));

			// When the mail carries no body, the stored message record is tried first; if it has
			// none, the receive mode policy decides between fetching now and showing the manual
			// fetch button.
			if(!currentMail.isHasbody()){
				MessageInfo info = Services.messageMng.getMessageInfoListByMailuid(currentMail.getMailuid());
				if (info!=null && info.ishasbody!=0) {
					currentMail.setMailbody(info.mailbody);
					htmlmailbody.setVisibility(View.VISIBLE);
					textmailbody.setVisibility(View.VISIBLE);
					toreceivebody.setVisibility(View.GONE);
				} else {
					String rmode = Global.getGlobal().mailPolicy.get(AppConstants.receiveMode);
					// Receive mode "2" fetches the body at once; the views stay INVISIBLE until
					// mailbodyHandler_ shows the result.
					if("2".equals(rmode)){
						htmlmailbody.setVisibility(View.INVISIBLE);
						textmailbody.setVisibility(View.INVISIBLE);
						toGetMailbody();
					} else {
						toreceivebody.setVisibility(View.VISIBLE);
						htmlmailbody.setVisibility(View.GONE);
						textmailbody.setVisibility(View.GONE);
					}
				}
			}else{
				htmlmailbody.setVisibility(View.VISIBLE);
				textmailbody.setVisibility(View.VISIBLE);
				toreceivebody.setVisibility(View.GONE);
			}
			
			// The body string is treated as a file path; when no such file exists it is either
			// refetched or shown as plain text.
			String mailBody = currentMail.getMailbody();
			if (mailBody!=null) {
				File mail = new File(mailBody);
				if (!mail.exists()) {
					htmlmailbody.setVisibility(View.INVISIBLE);
					// 判断邮件路径
					if (mailBody.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
						htmlmailbody.setVisibility(View.INVISIBLE);
						textmailbody.setVisibility(View.INVISIBLE);
						toGetMailbody();
					} else {
						textmailbody.setText(mailBody);
					}
				}else {
					textmailbody.setVisibility(View.INVISIBLE);
					String zip = mailBody.replaceAll("#####", "");
					// With the crypto SDK the stored body is an archive that is unpacked into that
					// folder once; onDestroy deletes the folder again.
					if (Global.IS_USE_CRYPTOSDK) {
						if (!new File(zip).exists()) {
							FileUtil.Unzip(FileUtil.getInputStream(mailBody,getActivity()), zip);
						}
					}
					htmlmailbody.loadUrl("file://"+zip+System.getProperty("file.separator")+currentMail.getMailuid()+".html");
				}
			}
			receiveimename.setText(DATEFORMATER.format(currentMail.getReceivetime()));

			for(int i=0; i<currentMail.getMailto().length; i++){
				recievers.add(currentMail.getMailto()[i]);
			}
			for(int i=0; i<currentMail.getMailcc().length; i++){
				if(currentMail.getMailcc()[i].trim().length()>0){
					copys.add(currentMail.getMailcc()[i]);
				}
			}
			textmailsubject.setText(currentMail.getSubject());


			// A read receipt is offered only when the READREPLY policy is "1" and the mail asks
			// for one.
			String readreply = null;
			if(Global.getGlobal().mailPolicy!=null) {
				readreply = Global.getGlobal().mailPolicy.get(AppConstants.READREPLY);
			}
			if(!TextUtils.isEmpty(readreply) && "1".equals(readreply)){
				if(currentMail.isReadreply()){//申请阅读收条
					showReplyMail();
				}
			}

			// When setMailReaded reports true, a sync entry "uid,1,account" is queued; the dirty
			// mails are persisted in both cases.
			if(service.setMailReaded(currentMail, true)){
				ArrayList<String> todeletelist = new ArrayList<String>();
				todeletelist.add(currentMail.getMailuid() + ",1," + currentMail.getMailaccount());
				Services.syncdelete(todeletelist);
			}
			service.persistDirtyMails();

			if(htmlmailbody!=null){
				// Disables password and form saving, JavaScript and file-URL cross access, and
				// enables zoom with a wide viewport.
				WebSettings webSettings = htmlmailbody.getSettings();
				webSettings.setSavePassword(false);
				webSettings.setSaveFormData(false);
				webSettings.setJavaScriptEnabled(false);
				webSettings.setAllowFileAccessFromFileURLs(false);
				webSettings.setAllowUniversalAccessFromFileURLs(false);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setDefaultTextEncodingName("UTF-8");

				// The font policy must be one character; "0" to "3" map to initial scales 200,
				// 250, 300 and 350, so "2" gives 300, and any other number gives 200.
				String fonttype = Global.getGlobal().mailPolicy.get(AppConstants.mailfonttype);
				int fontvalue = 0; // 字号选择{"0.小","1.中","2.大","3.超大"}

				if(fonttype!=null && fonttype.length()==1){
					fontvalue = Integer.parseInt(fonttype);
				}
				switch (fontvalue) {
				case 0:
					fontvalue = 200;
					break;
				case 1:
					fontvalue = 250;
					break;
				case 2:
					fontvalue = 300;
					break;
				case 3:
					fontvalue = 350;
					break;
				default:
					fontvalue = 200;
					break;
				}
				// Text zoom stays at 135 for every font setting; only the initial scale changes
				// with the policy.
				webSettings.setTextZoom(135);
				webSettings.setUseWideViewPort(true);
				htmlmailbody.setInitialScale(fontvalue);
				htmlmailbody.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						DateTime time  = new DateTime();
						btn_Timeout = time.getMilliSeconds();
						setImageViewVisiable(true);
		                 if ( imageHandler != null ) {
		                	 Message msg = new Message();
		                	 msg.obj = btn_Timeout;
		                	 imageHandler.sendMessageDelayed(msg, 5*1000);
		                 }
						return false;
					}
				});
				// 则使用当前webview打开
				htmlmailbody.setWebViewClient(new WebViewClient(){
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						boolean result = true;
						com.welmerex.evvevik.util.Log.i("htmlmailbody.url=="+url);
						if(url!=null && url.toLowerCase().startsWith("mailto:")){
							Intent tomail =  new Intent(getActivity(),SentMailbodyActivity.class);
							tomail.setAction(Intent.ACTION_SEND);
							String[] email = {url.substring(url.indexOf(":")+1)};
							tomail.putExtra("android.intent.extra.EMAIL",email);
							tomail.setType("message/rfc822");
							com.welmerex.evvevik.util.Log.i("htmlmailbody.url=="+url+"\n"+url.substring(url.indexOf(":")+1));
							startActivity(tomail );
						}else if (url!=null && url.toLowerCase().startsWith("http://")) {
							view.loadUrl(url);
						}else if (url!=null && url.toLowerCase().startsWith("https://")) {
							Intent intent = new Intent();
							  intent.setAction("android.intent.action.VIEW");
							  Uri content_url = Uri.parse(url);
							  intent.setData(content_url);
							  startActivity(intent);
						} else {
							result = super.shouldOverrideUrlLoading(view, url);
						}
						return result;
					}
					// Any certificate error cancels the load.
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						handler.cancel(); // 证书无效时拒绝加载
					}
				});
			}

			toreceivebody.setOnClickListener(new View.OnClickListener() {

		        	public void onClick(View v) {
		        		// The manual fetch runs only when checkOfflineStatus returns false.
		        		if (!checkOfflineStatus())
		        			toGetMailbody();
				}
			});

			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The To addresses are joined after Utils.formatMailAddress with commas and no spaces,
			// e.g. two receivers give "first,second", and put into a single inflated item.
			if(recievers!=null){
				TextView addressView;
				addressView = (TextView) inflater.inflate(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.layout.evvevik_receiver_item"), null);
			    String addressString = "";
			    for(int i=0; i<recievers.size(); i++){
			    	addressString += (i==0?"":",")+Utils.formatMailAddress(recievers.get(i));
			    }
			    if(receiverlinelayout!=null && addressView!=null){
			    	addressView.setText(addressString);
			    	receiverlinelayout.addView(addressView);
	    		}
			}
			// The Cc label and row become visible only with at least one Cc entry; an empty item
			// is still added when there is none.
			if(copys!=null){
				int count = copys.size();
				if(count > 0){
					if(textcopy!=null){
						textcopy.setVisibility(View.VISIBLE);
					}
					if(copylinelayout!=null){
						copylinelayout.setVisibility(View.VISIBLE);
					}
				}
			    TextView addressView;
				addressView = (TextView) inflater.inflate(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.layout.evvevik_receiver_item"), null);
			    String addressccString = "";
			    for(int i=0; i<count; i++){
			    	addressccString += (i==0?"":",")+Utils.formatMailAddress(copys.get(i));
			    }
			    if(copylinelayout!=null && addressView!=null){
			    	addressView.setText(addressccString);
			    	copylinelayout.addView(addressView);
	    		}
			}

			attchfooterlayout = (LinearLayout) content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.evvevik_attch_footer"));
			filelayout = (LinearLayout) content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.filelayout"));
			// Both attachment areas start hidden; the footer form is used when the layout has
			// evvevik_attch_footer, else the vertical filelayout.
			if(attchfooterlayout!=null){
				filelayout.setVisibility(View.GONE);
				attchfooterlayout.setVisibility(View.GONE);
			}
			if(attchments!=null && filelayout!=null){
				if(attchfooterlayout!=null){
					filelayout.setVisibility(View.GONE);
					attchfooterlayout.setBackgroundColor(0xFFDDDDDD);
					attchfooterlayout.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.menbar_button_layout")).setBackgroundColor(0xFFDDDDDD);
					attchfooterlayout.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.menbar_button_Scrolllayout")).setBackgroundColor(0xFFDDDDDD);
					attchfooterlayout.setVisibility(View.VISIBLE);
				}else{
					filelayout.setVisibility(View.VISIBLE);
				}
				//判断策略
				String attachmentrule = Global.getGlobal().mailPolicy.get(AppConstants.attachmentrule);
				boolean showpre = false;
				boolean showdown = false;
				// 附件策略{"0-全选禁用","01-仅下载","10-仅预览","11-全选可用"}
				if(attachmentrule==null || attachmentrule.trim().length()==0 || "11".equals(attachmentrule) || "10".equals(attachmentrule)){
					showpre = true;
				}
				if(attachmentrule==null || attachmentrule.trim().length()==0 || "11".equals(attachmentrule) || "01".equals(attachmentrule)){
					showdown = true;
				}
				// Resulting codes: 11 both, 10 preview only, 1 download only, 0 none; the dialog
				// switch reads this value.
				int showtype = 0;
				if(showpre && showdown){
					showtype = 11;
				} else if(showpre){
					showtype = 10;
				} else if(showdown){
					showtype = 1;
				}

				for(int i=0; i<attchments.size(); i++){
					final Attachment attch = attchments.get(i);
					final View view = inflater.inflate(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext() , "R.layout.evvevik_file_item2"), null);
					if(attchfooterlayout!=null){
						Global.getGlobal().getScreenWidth();
						// Each footer item is a third of three fifths of the screen, less 5; on a
						// 1080-pixel-wide screen that is 648 / 3 - 5 = 211 pixels.
						int allWidth = Global.getGlobal().getScreenWidth() * 3/5;
						view.setLayoutParams(new LinearLayout.LayoutParams(allWidth/3 - 5, LinearLayout.LayoutParams.WRAP_CONTENT));
						view.setPadding(10, 5, 5, 10);
					}
					if(view!=null){
						// Item ids start at 10000 and follow the attachment index.
						view.setId(i+10000);
						TextView filenametext = (TextView)view.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext() , "R.id.attach_name"));
						if(filenametext!=null){
							filenametext.setText(attch.getFilename());
						}
						TextView attach_size = (TextView)view.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext() , "R.id.attach_size"));
						if(attach_size!=null){
							attach_size.setText(attch.getMailSizeForShort());
						}
						final int attchShowType = showtype;
						//点击附件后弹出对话
						view.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								final String attchId = attch.getId();
								final String attchName = attch.getFilename();
								final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
								if (attchShowType!=0)
									dlg.show();
								Window window = dlg.getWindow();
						             window.setContentView( ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.layout.evvevik_attchdialog"));
						             TextView title = (TextView)window.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.titleview"));
						             if(title!=null){
						            	 title.setText(attch.getFilename());
						             }
								LinearLayout pitemView = (LinearLayout)window.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.preivewitem"));
								if(pitemView!=null){
									pitemView.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dlg.dismiss();
											String attchId = attch.getId();
				    						String attchName = attch.getFilename();
											// Preview types "1", "2" and "3" go to the image, xml
											// and text preview paths; any other type does nothing.
											String preType = Utils.getPreviewType(attchName);
											if("1".equals(preType)){
												processAttachByImage(attchId, attchName, preType);
											}else if("2".equals(preType)){
												processAttachByXml(attchId, attchName, preType);
											}else if("3".equals(preType)){
												processAttachByTxt(attchId, attchName, preType);
											}
										}
									});
								}
								LinearLayout downloaditemView = (LinearLayout)window.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.downloaditem"));
								if(downloaditemView!=null){
									downloaditemView.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dlg.dismiss();
											String attchId = attch.getId();
				    						String attchName = attch.getFilename();
											getAttach(attchId, attchName);
										}
									});
								}

								LinearLayout openfileitemView = (LinearLayout)window.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.openfileitem"));
								if(openfileitemView!=null){
									openfileitemView.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dlg.dismiss();
											String attchId = attch.getId();
				    						String attchName = attch.getFilename();
											// The local copy may be stored under the id, the id
											// with "#####", or the file name; opening tries id
											// plus suffix first, then the name, then falls back to
											// the id path.
											if(isAttachExist(attchId) || isAttachExist(attchId+"#####") || isAttachExist(attchName)){
												String path_ = Utils.getFileMode(getActivity())+"/"+attchId;
												String withnamepath = Utils.getFileMode(getActivity())+"/"+attchName;
												String attchName_ = attchName;
												// The suffix is the text after the last dot, e.g.
												// "report.pdf" gives "pdf"; a name with no dot gives
												// the whole name.
												String suffix = attchName_.substring(attchName_.lastIndexOf(".") + 1,attchName_.length());
												File fullFile = new File(path_+"."+suffix);
												File withnamepathFile = new File(withnamepath);
												if(fullFile.exists()){
													FileUtil.openFile(path_, suffix, Global.IS_USE_CRYPTOSDK, attchName_, getActivity());
												}else if(withnamepathFile.exists()){
													FileUtil.openFile(withnamepath, suffix, Global.IS_USE_CRYPTOSDK, attchName_, getActivity());
												}else{
													FileUtil.openFile(path_, suffix, Global.IS_USE_CRYPTOSDK, attchName_, getActivity());
												}
											}
										}

									});
								}

								switch (attchShowType) {
								case 0://都不可用
									Utils.showToast("没有权限操作附件", getActivity());
									pitemView.setVisibility(View.GONE);
									downloaditemView.setVisibility(View.GONE);
									openfileitemView.setVisibility(View.GONE);
									break;
								case 1://仅下载可用
									pitemView.setVisibility(View.GONE);
									downloaditemView.setVisibility(View.VISIBLE);
									// The open entry appears only when one of the three local
									// copies exists.
									if(isAttachExist(attchId) || isAttachExist(attchId+"#####") || isAttachExist(attchName)){
										openfileitemView.setVisibility(View.VISIBLE);
									}else{
										openfileitemView.setVisibility(View.GONE);
									}
									break;
								case 10://仅预览可用
									downloaditemView.setVisibility(View.GONE);
									openfileitemView.setVisibility(View.GONE);
									break;
								default:
									if(isAttachExist(attchId) || isAttachExist(attchId+"#####") || isAttachExist(attchName)){
										openfileitemView.setVisibility(View.VISIBLE);
									}else{
										openfileitemView.setVisibility(View.GONE);
									}
									break;
								}
							}
						});


						ImageView attchImgView =  (ImageView)view.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext() , "R.id.attach_img"));
						attchImgView.setImageDrawable(Utils.getDrawableByMimetype(getActivity(), attch.getFilename()));
						//获取点击事件
						ImageButton downloadbutton = (ImageButton)view.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext() , "R.id.btn_attach_download"));
						if(downloadbutton!=null){
							downloadbutton.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {

								}
							});
						}
						ImageButton previewbutton = (ImageButton)view.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext() , "R.id.btn_attach_browse"));
						if(previewbutton!=null){
							previewbutton.setOnClickListener(new OnClickListener() {

								public void onClick(View v) {

								}
							});
						}


					}
					// In the footer a 30 by 50 spacer goes before the first item and after every
					// item.
					if(attchfooterlayout!=null){
						if(i==0){
							View spaceview0 = new View(getActivity());
							spaceview0.setBackgroundColor(0xFFDDDDDD);
							spaceview0.setLayoutParams(new LinearLayout.LayoutParams(30, 50));
							spaceview0.setPadding(10, 5, 5, 10);
							((LinearLayout)attchfooterlayout.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext() , "R.id.menbar_button_layout"))).addView(spaceview0);
						}
						((LinearLayout)attchfooterlayout.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext() , "R.id.menbar_button_layout"))).addView(view);

						View spaceview = new View(getActivity());
						spaceview.setBackgroundColor(0xFFDDDDDD);
						spaceview.setLayoutParams(new LinearLayout.LayoutParams(30, 50));
						spaceview.setPadding(10, 5, 5, 10);
						((LinearLayout)attchfooterlayout.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext() , "R.id.menbar_button_layout"))).addView(spaceview);
					}else{
						filelayout.addView(view);
					}
				}
			}
		}
	}

	/**
	 * Scans forward from the next index and backward from the previous index for the nearest mail
	 * whose fitType(type) is true; e.g. with mailPosition 2 in a list of 5 where only item 4 fits
	 * after it, nextPos becomes 4.
	 */
	private void initPosition(){
		int i = mailPosition + 1;
		for (; i < service.getMailList().size(); i++) {
			if (service.getItem(i).fitType(type)) {
				nextPos = i;
				break;
			}
		}
		for (i = mailPosition - 1; i >= 0; i--) {
			if (service.getItem(i).fitType(type)) {
				lastPos = i;
				break;
			}
		}
	}

	/**
	 * Shows the read-receipt bar; a tap sends the receipt once, because the listener removes
	 * itself, and the reply handler clears the mail's receipt flag.
	 */
	private void showReplyMail(){
		View mailrelay = content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.mailrelay"));
		mailrelay.setVisibility(View.VISIBLE);
		final TextView replaytext = (TextView) content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.replaytext"));
		final Button replayimage = (Button) content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.replayimage"));
		mailrelay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				replaytext.setText("阅读收条已发送");
				replayimage.setVisibility(View.GONE);
				v.setOnClickListener(null);
				//发送阅读收条
				Handler sendHandler = new Handler(){
					public void handleMessage(Message msg){
						// Only a reply with what 9 clears the flag and persists the mail; other
						// replies leave the mail asking for a receipt.
						if(msg.what == 9 ){
							Mailinfo info = currentMail;
							info.setReadreply(false);//将邮件的回执修改为false
							service.addDirty(info);
							service.persistDirtyMails();
						}
					}
				};
				setReplyMail(sendHandler);
			}
		});
	}


	/**
	 * Builds a receipt addressed to the original sender(s) with subject "已读：" plus the subject and
	 * the current time in the body, then sends it through Services.setMailHead with the given
	 * handler.
	 */
	private void setReplyMail(Handler sendHandler) {
		try {
			SentMessageInfo message = new SentMessageInfo();
			//获取策略
			String version  = Global.getGlobal().mailPolicy.get(AppConstants.version);
			String account = currentMail.getAccountid();
			AccountInfo accountInfo = Services.accountMng.getAccountInfoListByAccountId(account);
			// The password comes from the stored account record for the mail's account id.
			String password = accountInfo.password;
			//密码加密
			password = KAesUtil.encrypt(AES_KEY, password);
			String mailaccount = currentMail.getMailaccount();
			message.accountid = currentMail.getAccountid();
			message.from = currentMail.getMailaccount();
			message.mailaccount = currentMail.getMailaccount();
			message.flag = 0;
			message.to = currentMail.getMailfrom();

			String time = DATEFORMATER.format(Calendar.getInstance().getTime());
			message.mailbody = "此收条表明收件人的移动设备上曾显示过此邮件，显示时间："+time;
			message.subject = "已读："+currentMail.getSubject();
			//处理SSO的用户名和密码

			Config config = Global.getConfig();
			if(config!=null && config.startsso){
				String token = ActivityUtil.getPreference(getActivity(), AppConstants.token, "");
				String eid = ActivityUtil.getPreference(getActivity(), AppConstants.eid, "");
				password = KAesUtil.encrypt(AES_KEY,token);
				// With SSO the token replaces the password and the account gets "@" plus the eid.
				account = account + "@" + eid;
			}
			ReqSetmailHeadEvt reqAuth = new ReqSetmailHeadEvt(version, account, password, mailaccount,  false);

			reqAuth.setMailInfo(message);
			Services.setMailHead(reqAuth, sendHandler, null);
		} catch (Exception e) {
			com.welmerex.evvevik.util.Log.e("setReplyMail_e="+e.getMessage());
			Utils.showToast("阅读收条发送失败", getActivity());
		}
	}


	/**
	 * When the host has a receivecontent container the next mail replaces this fragment in place;
	 * otherwise ReceiveActivity is started with the same position and type.
	 */
	private void gotoNext(){
		if(getActivity().findViewById(ActivityUtil.getResourcesIdentifier(getActivity(), "R.id.receivecontent"))!=null){
			Bundle intent = new Bundle();
			intent.putInt("mailPositon", nextPos);
			intent.putInt("type", type);
			FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();  
			ReceivecontentFragment receivecontentFragment =  new ReceivecontentFragment();  
			receivecontentFragment.setArguments(intent);
			t.replace( ActivityUtil.getResourcesIdentifier(getActivity(), "R.id.receivecontent"), receivecontentFragment);  
			t.commit();  
		}else{
			Intent intent = new Intent(getActivity(), ReceiveActivity.class);
			intent.putExtra("mailPositon", nextPos);
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}

	/**
	 * Same as gotoNext but with lastPos.
	 */
	private void gotoLast(){
		if(getActivity().findViewById(ActivityUtil.getResourcesIdentifier(getActivity(), "R.id.receivecontent"))!=null){
			Bundle intent = new Bundle();
			intent.putInt("mailPositon", lastPos);
			intent.putInt("type", type);
			FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();  
			ReceivecontentFragment receivecontentFragment =  new ReceivecontentFragment();  
			receivecontentFragment.setArguments(intent);
			t.replace( ActivityUtil.getResourcesIdentifier(getActivity(), "R.id.receivecontent"), receivecontentFragment);  
			t.commit();  
		}else{
			Intent intent = new Intent(getActivity(), ReceiveActivity.class);
			intent.putExtra("mailPositon", lastPos);
			intent.putExtra("type", type);
			startActivity(intent);
		}
		
	}

	private void initHandler() {
		// Handles the body fetch reply; the loading dialog is dismissed for every message before
		// anything else.
		mailbodyHandler_ = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	super.handleMessage(msg);
            	dismissDialog();
            	if (msg.what == 5) {
            		RspGetBodyEvt evt = (RspGetBodyEvt) msg.obj;
            		if (evt!=null) {
            			// The request id is removed from the HTTP queue whether or not it was
            			// cancelled, and a cancelled reply is dropped.
            			boolean isCancel = HttpManager.getCancelHttpQueueById(evt.id_);//获取取消状态
            			com.welmerex.evvevik.util.Log.i("Receive id_=="+evt.id_);
            			com.welmerex.evvevik.util.Log.i("Receive isCancel=="+isCancel);
            			HttpManager.removeHttpQueueById(evt.id_);//删除该ID
            			if (isCancel) {
            				return;
            			}
    					// pms_exception "0" means success: the path is stored in the message
    					// record, marked as having a body, and shown the same way init shows a
    					// stored body.
    					if ("0".equals(evt.pms_exception)) {
    						 // 获取正文成功则保存到数据库，并更新到邮件
    						MessageInfo messageinfo = Services.messageMng.getMessageInfoListByMailuid(evt.mailuid_);
    						if (messageinfo!=null) {
    							messageinfo.mailbody = evt.getPath();
        						messageinfo.ishasbody = 1;
        						Services.messageMng.updateMessageBody(messageinfo);
        						currentMail.setMailbody(messageinfo.mailbody);
        						File output = new File(messageinfo.mailbody);
        						// A returned path with no file behind it is shown as the text of
        						// the body.
        						if (!output.exists()) {
        							htmlmailbody.setVisibility(View.INVISIBLE);
	        						textmailbody.setVisibility(View.VISIBLE);
	        						textmailbody.setText(messageinfo.mailbody);
    							} else {
    								textmailbody.setVisibility(View.INVISIBLE);
    								htmlmailbody.setVisibility(View.VISIBLE);
    								String zip = messageinfo.mailbody.replaceAll("#####", "");
									if (Global.IS_USE_CRYPTOSDK) {
										File ziped = new File(zip);
										if (!ziped.exists()) {
											FileUtil.Unzip(FileUtil.getInputStream(messageinfo.mailbody, getActivity()), zip);
										}
									}
									htmlmailbody.loadUrl("file://"+zip+System.getProperty("file.separator")+messageinfo.mailuid+".html");
    							}
        						htmlmailbody.setVisibility(View.VISIBLE);
        						toreceivebody.setVisibility(View.GONE);
							}
						}else if("1".equals(evt.pms_exception)){
							// A result code ending in "000000" is treated as expired
							// authentication, and with SSO a new SSO login is triggered; other "1"
							// results get a generic failure toast.
							if (evt.getResultCode().endsWith("000000")) {
								Utils.showToast("认证失效，请重新认证！", getActivity().getApplicationContext());
								Config config = Global.getConfig();
								if(config.startsso){
									Utils.checkSSOLogin(getActivity().getApplicationContext(),null,true,false);
								}
							} else {
								Toast.makeText(getActivity().getApplicationContext(), "获取正文失败，请稍后再试！", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getActivity().getApplicationContext(), evt.detail, Toast.LENGTH_LONG).show();

						  }
            		}
            	}
            }
		};
		// Hides the touch-triggered overlay only when the message's time equals btn_Timeout; e.g.
		// touches at 1000 and 3000 ms post messages that arrive at 6000 and 8000, the first
		// carries 1000, which no longer matches, and only the second hides it.
		imageHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					long btn_id = (Long) msg.obj;
					if (btn_id == btn_Timeout) {
						setImageViewVisiable( false);
					}
				} catch (Exception ex) {
				}
			}
		};
	}


	/**
	 * Requests the current mail's body with the account and password from mailPolicy; the
	 * HttpThread shares the loading dialog and posts its reply to mailbodyHandler_, so initHandler
	 * must have run first.
	 */
	private void toGetMailbody(){
		//获取策略
		String version  = Global.getGlobal().mailPolicy.get(AppConstants.version);
		String account = Global.getGlobal().mailPolicy.get(AppConstants.currentMail);
		try {
		String password = KAesUtil.encrypt(AES_KEY, Global.getGlobal().mailPolicy.get(AppConstants.userpass));
		onLoading( getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_receive_mailbody")), true);
		//处理SSO的用户名和密码
		Config config = Global.getConfig();
		if(config!=null && config.startsso){
			String token = ActivityUtil.getPreference(getActivity(), AppConstants.token, "");
			String eid = ActivityUtil.getPreference(getActivity(), AppConstants.eid, "");
			password = KAesUtil.encrypt(AES_KEY,token);
			account = account + "@" + eid;
		}
		ReqGetBodyEvt reqAuth = new ReqGetBodyEvt(version, account, password, currentMail.getMailuid(), false,false);
		HttpThread autoThread = new HttpThread(mailbodyHandler_, reqAuth);
		autoThread.dialog = dialog;
		autoThread.start();
		} catch (Exception e) {
			com.welmerex.evvevik.util.Log.e("toGetMailbody_e="+e.getMessage());
			dismissDialog();
			Utils.showToast("获取正文失败，请稍后再试！", getActivity());
		}
	}

	/**
	 * Toggles the recipients panel between VISIBLE and GONE and swaps the label; an INVISIBLE
	 * panel is left as it is.
	 */
	private void operatorReceivers(){
		if(receiverslayout!=null){
			if(receiverslayout.getVisibility() == View.VISIBLE){
				receiverslayout.setVisibility(View.GONE);
				openreceiver.setText(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_display"));
			}else if(receiverslayout.getVisibility() == View.GONE){
				receiverslayout.setVisibility(View.VISIBLE);
				openreceiver.setText(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_hidden"));
			}
		}
	}

	/**
	 * True when a file with this name exists in the folder from Utils.getFileMode.
	 */
	private boolean isAttachExist(String attchName){
		boolean isExixted = false;
		String path = Utils.getFileMode(getActivity()) + "/" + attchName;
		File file = new File(path);
		if(file!=null){
			isExixted = file.exists();
		}
		return isExixted;
	}

	/**
	 * Offers open, download and cancel for one attachment; open uses the same three-path fallback
	 * as the attachment dialog in init.
	 */
	private void showAttachDialog(String attchid, String attchName){
		final String path_ = Utils.getFileMode(getActivity())+"/"+attchid;
		final String withnamepath = Utils.getFileMode(getActivity())+"/"+attchName;
		final String attchid_ = attchid;
		final String attchName_ = attchName;
		final String suffix = attchName_.substring(attchName_.lastIndexOf(".") + 1,attchName_.length());
		final CustomDialog dialog = new CustomDialog(getActivity(),CustomDialog.AlertType.DIALOG_ATTACHALERT);
		dialog.setMessage(getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_receive_attchdialogtip")));
		dialog.setPositiveListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				File fullFile = new File(path_+"."+suffix);
				File withnamepathFile = new File(withnamepath);
				if(fullFile.exists()){
					FileUtil.openFile(path_, suffix, Global.IS_USE_CRYPTOSDK, attchName_, getActivity());
				}else if(withnamepathFile.exists()){
					FileUtil.openFile(withnamepath, suffix, Global.IS_USE_CRYPTOSDK, attchName_, getActivity());
				}else{
					FileUtil.openFile(path_, suffix, Global.IS_USE_CRYPTOSDK, attchName_, getActivity());
					}
			}
		});
		dialog.setDownLoadListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				getAttach(attchid_, attchName_);
			}
		 });
		dialog.setNegativeListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	 }

	/**
	 * Starts an attachment download into the Utils.getFileMode folder; the result comes back
	 * through onFinished with command type 206.
	 */
	private void getAttach(String attchid, String attchName){
		   try {
		    //获取策略
		    String version  = ActivityUtil.getSoftwareVersion(getActivity());
		    // The account here comes from the stored currentMail preference, and a missing account
		    // record leaves the password empty.
		    String account = ActivityUtil.getPreference(getActivity(), AppConstants.currentMail, "");
		    AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
		    String password = "";
		    if(info!=null){
		    password = KAesUtil.encrypt(AES_KEY, info.password);
		    }
			Config config = Global.getConfig();
			if(config!=null && config.startsso){
				String token = ActivityUtil.getPreference(getActivity(), AppConstants.token, "");
				String eid = ActivityUtil.getPreference(getActivity(), AppConstants.eid, "");
				password = KAesUtil.encrypt(AES_KEY,token);
				account = account + "@" + eid;
			}
		    ReqGetAttchEvt reqAuth = new ReqGetAttchEvt(version, account, password, attchid);
		    reqAuth.downloadpath = Utils.getFileMode(getActivity());
		    reqAuth.attchName = attchName;
			// A new task is made only when none exists or the last one finished; filename and icon
			// are kept for the progress dialog.
			if (download==null ||download.getStatus() == UserTask.Status.FINISHED) {
				download = new HttpManager.DownloadTask(this);
				download.filename = attchName;
				download.typeimgid = Utils.getDrawableByMimetype(getActivity(), attchName);
			}
		    // While a task is RUNNING the new request is dropped.
		    if(download!=null && download.getStatus() != UserTask.Status.RUNNING){
		    	download.execute(new ReqMailEvent[]{reqAuth});
		    }
		   } catch (Exception e) {
			   com.welmerex.evvevik.util.Log.e("getAttach_e="+e.getMessage());
		   }
	}

	//取消附件下载
	@Override
	protected void cancelTask(){
		// Only a running download is cancelled; the field is then nulled so the next request
		// builds a new task.
		if(download!=null && download.getStatus() == UserTask.Status.RUNNING){
			download.cancel();
			download.cancel(true);
			download = null;
		}
		super.cancelTask();
	}
	@Override
	public void onCancel() {
	}
	@Override
	public void onFinished(String result) {
	}
	@Override
	public void onFinished(RspMailEvent event) {
		hideProdialogBar();
		if (event != null) {
			int type = event.getCmdType();
			if (type == 206) {
				try {
					RspGetAttchEvt evt = (RspGetAttchEvt) event;
					if (evt != null) {
						// 错误代码
						 if ("1".equalsIgnoreCase(evt.pms_exception)) {
								if( evt.isValidResult()){
									String code = evt.getResultCode();
									if (code.endsWith("000000")) {
										Utils.showToast("认证失效，请重新认证！", getActivity().getApplicationContext());
										Config config = Global.getConfig();
										if(config.startsso){
											Utils.checkSSOLogin(getActivity().getApplicationContext(),null,true,false);
											return;
										}

							}
							// 内部错误
							if (code != null && code.endsWith("0001")) {
								Utils.showAlert( getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_tip")),
									getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_receive_reqerror")), getActivity());
							} else if (code != null && code.endsWith("0002")) {
								Utils.showAlert( getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_tip")),
									getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_receive_attchnoexist")), getActivity());
							} else if (code != null && code.endsWith("0003")) {
								Utils.showAlert( getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_tip")),
									getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_receive_attchfailed")), getActivity());
							}
						  } else if (evt!=null && evt.detail != null
								    && evt.detail.length() > 0) {
								Utils.showAlert( getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_tip")),
									evt.detail, getActivity());
							  }
						 } else {
								String path = evt.getPath();
								if (path != null && path.length() > 0) {
									// A path of "stop" means the download was stopped and nothing
									// is shown.
									if("stop".equalsIgnoreCase(path)){// 下载已中止，不做处理
									}else {
										CustomDialog dialog = new CustomDialog(getActivity(),CustomDialog.AlertType.DIALOG_CONFIRM);
										dialog.setMessage(getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_receive_downloadtip")));
										// The downloaded file is renamed by attachment id in the
										// same folder, e.g. path "/d/tmp.bin" with id "A12" gives
										// "/d/A12".
										String realPath = path.substring(0, path.lastIndexOf("/")+1) + evt.mAttchid;
										//以下是加密和重命名的代码
										String suffix = evt.mFileName.substring(evt.mFileName.lastIndexOf(".") + 1,evt.mFileName.length());
										// For "report.pdf" fname is "report" and suffix "pdf"; a
										// name with no dot keeps the whole name as both.
										String fname = evt.mFileName.lastIndexOf(".") >= 0 ? evt.mFileName.substring(0,evt.mFileName.lastIndexOf(".")) : evt.mFileName;
										String attachmentencrypt = Global.getGlobal().mailPolicy.get(AppConstants.attachmentencrypt);
										com.welmerex.evvevik.util.Log.i("attachmentencrypt === "+attachmentencrypt);

										// With the crypto SDK an encrypted copy is written to
										// realPath plus "#####"; policy "0" keeps the plain file
										// renamed to fname.suffix and drops the encrypted copy,
										// while any other value deletes the plain file.
										if (Global.IS_USE_CRYPTOSDK) {
											CryptoSDKManager.getInstance().getCryptoInterface().setPws(Global.encrykey);
											//获取加解密的SDK实例
											FileMInterface fileMin = CryptoSDKManager.getInstance().getFileMInterface(getActivity());
											File  encryFile = new File(realPath+"#####");
											File  unEncryFile = new File(realPath);
											//调用具体的加密解密方法
											if(fileMin.encryFile(realPath,encryFile.getPath())){
								    	  			if(attachmentencrypt!=null && attachmentencrypt.trim().length()>0 && "0".equals(attachmentencrypt)){
								    	  			encryFile.delete();
								    			    unEncryFile.renameTo(new File(realPath.substring(0,realPath.lastIndexOf("/")+1)+fname+"."+suffix));
								    	  			}else{
								    	  			unEncryFile.delete();
								    	  			}
											}
										} else{
											// Without the SDK the plain file is just renamed to
											// fname.suffix, e.g. "/d/A12" to "/d/report.pdf".
											new File(realPath).renameTo(new File(realPath.substring(0,realPath.lastIndexOf("/")+1)+fname+"."+suffix));
							    	  		}


										Intent intent = null;
										File fullFile = new File(realPath.substring(0, realPath.lastIndexOf("/")+1)+fname+"."+suffix);

					    				// A renamed plain file is opened through ACTION_VIEW with
					    				// its MIME type; if the id path also still exists it goes
					    				// to openFile, whose crypto flag is false here because
					    				// fullFile exists.
					    				if(fullFile.exists()){
					    					if (new File(realPath).exists()) {
					    						FileUtil.openFile(realPath, suffix, Global.IS_USE_CRYPTOSDK && !fullFile.exists(), fname, getActivity());

											} else {
												// 打开文件
												intent = new Intent();
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.setAction(Intent.ACTION_VIEW);
												intent.setDataAndType(Uri.fromFile(fullFile), Utils.getMIMEType(suffix));
												try {
													getActivity().startActivity(intent);
												} catch (Exception e) {
													com.welmerex.evvevik.util.Log.e("FileUtil.openFile(): " + e.getMessage());
												}
					    					}
										} else{
					    					// When no renamed file exists the id path is handed to
					    					// openFile with the SDK flag.
					    					FileUtil.openFile(realPath, suffix, Global.IS_USE_CRYPTOSDK, fname, getActivity());//打开附件
					    					
					    				}
										}
								}else{
									Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(),
										"R.string.evvevik_tip")), getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_receive_attchfailed")),getActivity());
								}
						}
					}
				} catch (Exception e) {
				}
			} else if (type == 207) {
				try {
					RspPreviewEvt preEvt = (RspPreviewEvt) event;
					if (preEvt != null) {
						// Preview failures follow the download rules but know only "0001" and
						// "0002".
						if ("1".equalsIgnoreCase(preEvt.pms_exception)) {
								if( preEvt.isValidResult()){
									String code = preEvt.getResultCode();
									if (code.endsWith("000000")) {
										Utils.showToast("认证失效，请重新认证！", getActivity().getApplicationContext());
										Config config = Global.getConfig();
										if(config.startsso){
											Utils.checkSSOLogin(getActivity().getApplicationContext(),null,true,false);
											return;
										}

									}
									// 内部错误
									if (code != null && code.endsWith("0001")) {
										Utils.showAlert( getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_tip")),
												getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_receive_reqerror")), getActivity());
									} else if (code != null && code.endsWith("0002")) {
										Utils.showAlert( getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_tip")),
												getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_receive_preattchfailed")), getActivity());
									}
						  } else if (preEvt!=null && preEvt.detail != null
								    && preEvt.detail.length() > 0) {
								Utils.showAlert( getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_tip")),
										preEvt.detail, getActivity());
							  }
						 } else {
							String path = preEvt.getPath();
							String md5 = preEvt.md5_;
							String attchid = preEvt.attchid_;
							String attchname = preEvt.attchname_;
							com.welmerex.evvevik.util.Log.e("path = " + path);
							com.welmerex.evvevik.util.Log.e("md5 = " + md5);
							//html预览
							String htmluri = preEvt.htmluri;
							String totalpage = preEvt.totalpage;
							// A server-side HTML preview opens HtmlViewActivity with its URI and
							// page count instead of a file.
							if(htmluri!=null && htmluri.trim().length()>0){
								Intent intent =  new Intent(getActivity(),HtmlViewActivity.class);
								intent.putExtra("htmluri", htmluri);
								intent.putExtra("totalpage", totalpage);
								intent.putExtra("attchid", attchid);
								intent.putExtra("attchname", attchname);
								startActivity(intent);
							} else {
								if (path != null && path.length() > 0) {
									if("stop".equalsIgnoreCase(path)){// 下载已中止，不做处理
									}else {
										// A downloaded preview opens the image, list or text
										// viewer by preview type "1", "2" or "3"; the list viewer
										// starts at the "first" entry.
										String pretype = Utils.getPreviewType(attchname);
			    						if("1".equals(pretype)){
			    							Intent intent =  new Intent(getActivity(),ImageViewActivity.class);
											intent.putExtra("path", path);
											intent.putExtra("md5", md5);
				    						intent.putExtra("attchid", attchid);
				    						intent.putExtra("attchname", attchname);
											startActivity(intent);
										}else if("2".equals(pretype)){
											Intent intent =  new Intent(getActivity(),ListItemActivity.class);
											intent.putExtra("path", path);
											intent.putExtra("md5", md5);
				    						intent.putExtra("attchid", attchid);
				    						intent.putExtra("attchname", attchname);
				    						intent.putExtra("curfilepath", "first");
				    						intent.putExtra("curidentifier", "first");
											startActivity(intent);
										}else if("3".equals(pretype)){
											Intent intent =  new Intent(getActivity(),TextViewActivity.class);
											intent.putExtra("path", path);
											intent.putExtra("md5", md5);
				    						intent.putExtra("attchid", attchid);
				    						intent.putExtra("attchname", attchname);
											startActivity(intent);
										}
									}
								}else{
									Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(),
										"R.string.evvevik_tip")), getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_receive_preattchfailed")),getActivity());
								}
							}

						}
					}
				} catch (Exception e) {
					// Any exception while handling a preview shows the preview-failed alert when
					// the fragment is still attached.
					com.welmerex.evvevik.util.Log.e("preview_e="+e.getMessage());
					if (getActivity() != null) {
						Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(),
							"R.string.evvevik_tip")), getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_receive_preattchfailed")),getActivity());
					}
				}
			}
		}
	}
	//进度条
	@Override
	public void onInit() {
		initProgress("", "", "");
		String text = getString( ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_mail_connect") );
		String button = getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_mail_cancelconnect"));
		showProdialogBar(text, "", button );
		setProgressValue(text, "0%", button, download.filename, download.typeimgid);
	}
	@Override
	public void onTotalProgress(int total) {
	}
	@Override
	public void onUpdateProgress(int percent) {
		String text = getString( ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_mail_receive") );
		String per = String.valueOf(percent) + "%";
		String button = getString( ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_mail_cancelreceive") );
		prodialog.setProgress(percent);
		setProgressValue(text, per, button, download.filename, download.typeimgid);
	}

	/**
	 * Looks for a cached text preview under the MD5 of the id plus "_1.txt", e.g. "A12_1.txt"; a
	 * record whose file is gone is deleted and the preview requested again.
	 */
	private void processAttachByTxt(String attchid, String attchname,
			String pretype) {
		StringBuffer sb = new StringBuffer();
		sb.append(attchid).append("_").append(1).append(".txt");
		String md5 = Utils.md5(sb.toString());
		PreviewInfo info = Services.previewmng.getPreviewByMD5(md5);
		if (info!=null) {
			File file = new File(info.path);
			if (file!=null && file.exists()) {
				Intent intent =  new Intent(getActivity(),TextViewActivity.class);
				intent.putExtra("path", info.path);
				intent.putExtra("md5", md5);
				intent.putExtra("attchid", attchid);
				intent.putExtra("attchname", attchname);
				startActivity(intent);
			}else {
				Services.previewmng.deletePreview(md5);
				previewAttachByTxt(attchid, attchname, pretype);
			}
		}else {
			previewAttachByTxt(attchid, attchname, pretype);
		}
	}
	/**
	 * Same cache check for images, keyed by the id plus "_1.png".
	 */
	private void processAttachByImage(String attchid, String attchname,
			String pretype) {
		StringBuffer sb = new StringBuffer();
		sb.append(attchid).append("_").append(1).append(".png");
		String md5 = Utils.md5(sb.toString());
		PreviewInfo info = Services.previewmng.getPreviewByMD5(md5);
		if (info!=null) {
			File file = new File(info.path);
			if (file!=null && file.exists()) {
				Intent intent =  new Intent(getActivity(),ImageViewActivity.class);
				intent.putExtra("path", info.path);
				intent.putExtra("md5", md5);
				intent.putExtra("attchid", attchid);
				intent.putExtra("attchname", attchname);
				startActivity(intent);
			}else {
				Services.previewmng.deletePreview(md5);
				previewAttach(attchid, attchname, pretype);
			}
		}else {
			previewAttach(attchid, attchname, pretype);
		}
	}
	/**
	 * Same cache check for xml lists, keyed by the id plus ".xml" with no page part.
	 */
	private void processAttachByXml(String attchid, String attchname,
			String pretype) {
		StringBuffer sb = new StringBuffer();
		sb.append(attchid).append(".xml");
		String md5 = Utils.md5(sb.toString());
		PreviewInfo info = Services.previewmng.getPreviewByMD5(md5);
		if (info!=null) {
			File file = new File(info.path);
			if (file!=null && file.exists()) {
				Intent intent =  new Intent(getActivity(),ListItemActivity.class);
				intent.putExtra("path", info.path);
				intent.putExtra("md5", md5);
				intent.putExtra("attchid", attchid);
				intent.putExtra("attchname", attchname);
				intent.putExtra("curfilepath", "first");
				intent.putExtra("curidentifier", "first");
				startActivity(intent);
			}else {
				Services.previewmng.deletePreview(md5);
				previewAttachByXml(attchid, attchname, pretype);
			}
		}else {
			previewAttachByXml(attchid, attchname, pretype);
		}
	}
	//预览
	private void previewAttachByTxt(String attchid, String attchName, String type){
		   try {
		    //获取策略
		    String version  = ActivityUtil.getSoftwareVersion(getActivity());
		    String account = ActivityUtil.getPreference(getActivity(), AppConstants.currentMail, "");
		    AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
		    String password = "";
		    if(info!=null){
			    password = KAesUtil.encrypt(AES_KEY, info.password);
		    }
			String page = "1";
			Config config = Global.getConfig();
			if(config!=null && config.startsso){
				String token = ActivityUtil.getPreference(getActivity(), AppConstants.token, "");
				String eid = ActivityUtil.getPreference(getActivity(), AppConstants.eid, "");
				password = KAesUtil.encrypt(AES_KEY,token);
				account = account + "@" + eid;
			}
		    ReqPreviewEvt reqAuth = new ReqPreviewEvt(version, account, password, attchid, page, type);
		    reqAuth.downloadpath = Utils.getCatchFileMode(getActivity());
		    reqAuth.attchName = attchName;
			if (download==null || download.getStatus() == UserTask.Status.FINISHED) {
				download = new HttpManager.DownloadTask(this);
			}
		    if(download!=null && download.getStatus() != UserTask.Status.RUNNING){
		    	download.execute(new ReqMailEvent[]{reqAuth});
		    }
		   } catch (Exception e) {
			   com.welmerex.evvevik.util.Log.e("previewAttachByTxt_e="+e.getMessage());
		   }
	}
	/**
	 * Same request as previewAttachByTxt, used for image previews.
	 */
	private void previewAttach(String attchid, String attchName, String type){
		   try {
		    //获取策略
		    String version  = ActivityUtil.getSoftwareVersion(getActivity());
		    String account = ActivityUtil.getPreference(getActivity(), AppConstants.currentMail, "");
		    AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
		    String password = "";
		    if(info!=null){
			    password = KAesUtil.encrypt(AES_KEY, info.password);
		    }
			String page = "1";
			Config config = Global.getConfig();
			if(config!=null && config.startsso){
				String token = ActivityUtil.getPreference(getActivity(), AppConstants.token, "");
				String eid = ActivityUtil.getPreference(getActivity(), AppConstants.eid, "");
				password = KAesUtil.encrypt(AES_KEY,token);
				account = account + "@" + eid;
			}
		    ReqPreviewEvt reqAuth = new ReqPreviewEvt(version, account, password, attchid, page, type);
		    reqAuth.downloadpath = Utils.getCatchFileMode(getActivity());
		    reqAuth.attchName = attchName;
			if (download==null || download.getStatus() == UserTask.Status.FINISHED) {
				download = new HttpManager.DownloadTask(this);
			}
		    if(download!=null && download.getStatus() != UserTask.Status.RUNNING){
		    	download.execute(new ReqMailEvent[]{reqAuth});
		    }
		   } catch (Exception e) {
			   com.welmerex.evvevik.util.Log.e("previewAttach_e="+e.getMessage());
		   }
	}
	/**
	 * Requests an xml list preview with an empty page and the "first" identifier and path,
	 * matching the "first" extras the cached path passes to ListItemActivity.
	 */
	private void previewAttachByXml(String attchid, String attchName, String type){
		   try {
		    //获取策略
		    String version  = ActivityUtil.getSoftwareVersion(getActivity());
		    String account = ActivityUtil.getPreference(getActivity(), AppConstants.currentMail, "");
		    AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
		    String password = "";
		    if(info!=null){
			    password = KAesUtil.encrypt(AES_KEY, info.password);
		    }
			Config config = Global.getConfig();
			if(config!=null && config.startsso){
				String token = ActivityUtil.getPreference(getActivity(), AppConstants.token, "");
				String eid = ActivityUtil.getPreference(getActivity(), AppConstants.eid, "");
				password = KAesUtil.encrypt(AES_KEY,token);
				account = account + "@" + eid;
			}
		    ReqPreviewEvt reqAuth = new ReqPreviewEvt(version, account, password, attchid, "", type);
		    reqAuth.downloadpath = Utils.getCatchFileMode(getActivity());
		    reqAuth.attchName = attchName;
			reqAuth.gidentifier = "first";
			reqAuth.gfilepath = "first";
			reqAuth.gpreidentifier = "";
			reqAuth.gprefilepath = "";
			if (download==null || download.getStatus() == UserTask.Status.FINISHED) {
				download = new HttpManager.DownloadTask(this);
			}
		    if(download!=null && download.getStatus() != UserTask.Status.RUNNING){
		    	download.execute(new ReqMailEvent[]{reqAuth});
		    }
		   } catch (Exception e) {
			   com.welmerex.evvevik.util.Log.e("previewAttachByXml_e="+e.getMessage());
		   }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 60 clears the background flag so onRestart shows no offline login
		// alert.
		if (resultCode == 60) {
			isbackground = false;
		}
	}

	/**
	 * One second after the call, shows the offline login alert if the app went to the background
	 * since the last check, and clears the flag so it shows once.
	 */
	protected void onRestart() {
		System.out.println(getClass().getName() + "====onRestart()====isbackground==" + isbackground);
		new Handler() {
            public void handleMessage(Message msg) {
            	if(isbackground) {
            		isbackground = false;
      				DialogUtil.showofflineLoginAlert(getActivity(), null, 3);
            	}
			}
        }.sendEmptyMessageDelayed(0, 1 * 1000);
    }
	@Override
	public void onStop() {
		 // The flag is set only when the whole app is no longer in the foreground.
		 if (!ActivityUtil.isAppOnForeground(getActivity())) {
		 isbackground = true;
		 }
		 super.onStop();
    }
	@Override
	public void onDestroy() {
		if (currentMail!=null) {
			String mailBody = currentMail.getMailbody();
			if (mailBody!=null) {
				File mail = new File(mailBody);
				if (mail.exists()) {
					if (Global.IS_USE_CRYPTOSDK) {
						String zip = mailBody.replaceAll("#####", "");
						File ziped = new File(zip);
						if (ziped.exists()) {
							FileUtil.deleteFileRecursively(ziped);
						}
					}

				}
			}
			new Thread() {
				public void run() {
					if (Services.previewmng!=null) {
						Services.previewmng.deletePreView();
					}
				}
			}.start();
		}

		super.onDestroy();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		content = inflater.inflate(ActivityUtil.getResourcesIdentifier(getActivity(), "R.layout.evvevik_receive_layout"), null);

		if(getArguments()!=null){
			initHandler();
			init();
			initHeader();
		}
		// hiddendata must be set before the view is created for the hidden layout to apply.
		if(hiddendata){
			sethiddenview();
		}
		return content;
	}

	/**
	 * Hides the header scroll area, the optional header and the footer menu bar.
	 */
	public void sethiddenview (){
		content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.scrolltitle")).setVisibility(View.INVISIBLE);
		if(content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.headerlayout"))!=null){
			content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.headerlayout")).setVisibility(View.INVISIBLE);
		}
		content.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.evvevik_receive_footer")).setVisibility(View.INVISIBLE);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Refreshes the host's mail list whenever this view is created; the host must be an
	 * EvveVikMainAcitivity.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		 ((EvveVikMainAcitivity)getActivity()).updateUIlist();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		service = InboxManager.getInstance();
	}

	/**
	 * Menu bar whose options follow the order added in init: reply, reply all, send to others,
	 * delete.
	 */
	private class ReceiveMenubar extends ButtonMenubar{


		public ReceiveMenubar(View parent) {
			super(parent, 4, 5);
		}

		@Override
		public void optionClick(int id) {
			// Reply opens the compose screen with "to" 1, reply all with 2, and send to others
			// with 0.
			switch (id) {
			case 0:
				toMailDetail(1);
				break;
			case 1:
				toMailDetail(2);
				break;
			case 2:
				toMailDetail(0);
				break;
			case 3:
				deleteMailDetail();
				break;
			}
		}

		/**
		 * Type 5 deletes the mail locally and queues "uid,3,account"; any other type queues
		 * "uid,2,account" and removes and persists it; either way an empty hidden fragment takes
		 * this one's place and the host list is refreshed.
		 */
		private void deleteMailDetail(){
			// 远程从服务端删除邮件
			ArrayList<String> todeletelist = new ArrayList<String>();
			if (type == 5) {
				 Set<Mailinfo> toBeDeleted = new HashSet<Mailinfo>();
				 toBeDeleted.add(currentMail);
				 service.deleteMail(toBeDeleted);
				 todeletelist.add(currentMail.getMailuid() + ",3," + currentMail.getMailaccount());
				 // Services.context is filled from the application context before this sync when
				 // it is still null.
				 if(Services.context==null){
					 Services.context = getActivity().getApplicationContext();
				 }
				 Services.syncdelete(todeletelist);
			} else {
				 todeletelist.add(currentMail.getMailuid() + ",2," + currentMail.getMailaccount());
				 Services.syncdelete(todeletelist);
				 service.removeMail(currentMail, true);
				 service.persistDirtyMails();
			}
			Toast.makeText(getActivity(), "邮件删除成功", Toast.LENGTH_LONG).show();
			FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();  
			ReceivecontentFragment receivecontentFragment =  new ReceivecontentFragment( );  
			receivecontentFragment.setHiddendata(true);
			t.replace( ActivityUtil.getResourcesIdentifier(getActivity(), "R.id.receivecontent"), receivecontentFragment);  
			t.commit();  
			
			((EvveVikMainAcitivity)getActivity()).updateUIlist();
		}

		/**
		 * Opens the compose screen with the action code, the mail's account and the current mail's
		 * uid as the reference for reply and forward.
		 */
		private void toMailDetail(int id){
			
				Intent intent = new Intent(getActivity(), SentMailbodyActivity.class);
				intent.putExtra("to", id);
				intent.putExtra("mailuaccout", currentMail.getMailaccount());
				// 引用邮件的ID号,转发，回复用到
				intent.putExtra("referenceid", currentMail.getMailuid());
				startActivity(intent);
		}

	}


}
