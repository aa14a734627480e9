/*
 * Shows one received mail picked from InboxManager's list by the Intent's position, with sender,
 * recipients, time limit, body and attachment rows, and lets the user move to neighbouring mails,
 * reply, forward or delete. onCreate reads the filter type, then initHandler must run before init,
 * because init may call toGetMailbody, whose HttpThread reports back to mailbodyHandler_.
 * initHeader runs last because it reads mailPosition and the lastPos/nextPos values that init
 * computes. Attachment downloads and previews all go through one shared DownloadTask, whose
 * callbacks (onInit, onUpdateProgress, onFinished) drive the progress dialog and then open the
 * file or a viewer activity. onDestroy removes the unpacked body directory and clears cached
 * previews on a background thread.
 */
package com.welmerex.evvevik;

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
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.HttpManager.DownloadTask;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.ReqGetAttchEvt;
import com.welmerex.evvevik.http.event.ReqGetBodyEvt;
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
import com.welmerex.evvevik.view.ActionSheetDialog;
import com.welmerex.evvevik.view.ButtonMenubar;
import com.welmerex.evvevik.view.CustomDialog;
import com.welmerex.evvevik.view.CustomDialog.AlertType;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReceiveActivity extends BaseActivity implements DownloadCallBack {
	/**
	 * Shared formatter for the time limit, the completion time, the receive time and the
	 * read-receipt timestamp. SimpleDateFormat is not thread-safe, so it must only be used from
	 * one thread at a time.
	 */
	private static final SimpleDateFormat DATEFORMATER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Seed given to KAesUtil.encrypt each time a stored password or SSO token is encrypted before
	 * it is placed in a request built in this class.
	 */
	private static final String ENCRYSEED = "YOUR-16-BYTE-KEY";
	private TextView textaddressname = null;
	private TextView receiveimename = null;
	private Button toreceivebody = null;
	private TextView textmailbody = null;
	private WebView htmlmailbody = null;
	private TextView textmailsubject = null;
	/**
	 * Mail on screen, taken from the service at mailPosition in init. The body handler, the
	 * menubar actions, the read-receipt code and onDestroy all read it.
	 */
	private Mailinfo currentMail;
	private ButtonMenubar menubar;
	private InboxManager service;
	/**
	 * Single task shared by the attachment download and all three preview requests. A new task is
	 * created only when none exists or the previous one has FINISHED, and execute is skipped while
	 * one is RUNNING, so a request made during a running transfer is dropped.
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
	 * Filled in init with every "to" address of the mail; later joined into the receivers line.
	 */
	private ArrayList<String> recievers = new ArrayList<>(0);
	/**
	 * Filled in init with the "cc" addresses that are not blank after trimming.
	 */
	private ArrayList<String> copys = new ArrayList<>(0);
	private LinearLayout filelayout = null;
	/**
	 * Attachment list for the mail's uid. Only a non-null list (together with a found layout)
	 * makes the attachment rows appear.
	 */
	private List<Attachment> attchments = null;
	/**
	 * Runs on the main thread and receives the result of the HttpThread started in toGetMailbody.
	 */
	private Handler mailbodyHandler_ = null;
	/**
	 * Index into service.getMailList(), read from the Intent extra "mailPositon" in init.
	 */
	private int mailPosition;
	private ScrollView scrolltitle = null;
	/**
	 * Gets delayed messages that carry a touch timestamp; it acts only when the timestamp still
	 * equals btn_Timeout, so only the latest touch counts.
	 */
	private Handler imageHandler;
	/**
	 * Milliseconds of the most recent touch on the body WebView or the title ScrollView.
	 */
	private long btn_Timeout = 0;

	/**
	 * Filter passed to Mailinfo.fitType when looking for neighbouring mails, and forwarded to the
	 * next or previous screen. The value 5 also switches deletion to service.deleteMail.
	 */
	private int type = 3;

	/**
	 * A value of -1 means no mail matching type exists in that direction; the header arrows then
	 * show a toast instead of navigating.
	 */
	private int lastPos = -1, nextPos = -1;

	/**
	 * Set in onStop when the app has left the foreground. onRestart consumes it to show the
	 * offline login alert, and a result code of 60 in onActivityResult clears it.
	 */
	private boolean isbackground = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The default of 3 applies when the caller passes no "type" extra.
		type = getIntent().getIntExtra("type", 3);
		super.onCreate(savedInstanceState);
		// Layouts, ids, strings and colours in this class are looked up by name through
		// ActivityUtil.getResourcesIdentifier rather than through generated R constants.
		setContentView(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.layout.evvevik_receive_layout"));
		service = InboxManager.getInstance();
		// Handlers must exist before init, because init can start a body request immediately when
		// receiveMode is "2".
		initHandler();
		init();
		// Needs mailPosition and the neighbour positions that init has just computed.
		initHeader();

	}

	private void setImageViewVisiable(boolean isVisiable) {

	}

	/**
	 * R.id.evvevik_previous_img 上一页
	 * R.id.evvevik_next_img 下一页
	 * 
	 */
	private void initHeader() {
		TextView middle = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.evvevik_receive_header_middle"));
		// Shows the one-based position over the size of the whole list, not of the type-filtered
		// subset. For example, mailPosition 2 in a list of 10 gives "3/10".
		middle.setText(String.valueOf(mailPosition + 1) + "/"
				+ String.valueOf(service.getMailList().size()));
		TextView left = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.evvevik_receive_header_left"));
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 上一封
		ImageView pre = (ImageView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.evvevik_previous_img"));
		pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// lastPos is -1 when initPosition found no earlier mail matching type, so the user
				// gets the "first mail" toast instead.
				if (lastPos != -1) {
					gotoLast();
				} else {
					// A duration of 0 equals Toast.LENGTH_SHORT; the text comes from a string
					// resource id.
					Toast.makeText(
							ReceiveActivity.this,
							ActivityUtil.getResourcesIdentifier(
									getApplicationContext(),
									"R.string.evvevik_receive_first_mail"), 0)
							.show();
				}
			}
		});

		// 下一封
		ImageView next = (ImageView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.evvevik_next_img"));
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// nextPos stays -1 when no later mail fits type; the toast then tells the user
				// this is the last mail.
				if (nextPos != -1) {
					gotoNext();
				} else {
					Toast.makeText(
							ReceiveActivity.this,
							ActivityUtil.getResourcesIdentifier(
									getApplicationContext(),
									"R.string.evvevik_receive_last_mail"), 0)
							.show();
				}
			}
		});
	}

	private void init() {
		// The extra key is spelled "mailPositon". Callers, gotoNext and gotoLast must use exactly
		// this spelling, or the index falls back to 0.
		mailPosition = getIntent()
				.getIntExtra("mailPositon", 0);
		currentMail = service.getItem(mailPosition);

		Log.e("ReceiveActivity.init(): ", " mail position == " + mailPosition);
		Log.e("ReceiveActivity.init(): ", " mail count == "
				+ service.getCount());

		// Loaded before the views so the attachment section further down can be built from it.
		attchments = service.getAttachments(currentMail.getMailuid());

		// Only the icon's visibility depends on the count; its click listener, set later, toggles
		// the receivers panel.
		if (currentMail.getAttachmentcount() > 0) {
			this.findViewById(
					ActivityUtil.getResourcesIdentifier(getApplicationContext(),
							"R.id.hasAttachment")).setVisibility(View.VISIBLE);
		}
		// Computes lastPos and nextPos while mailPosition is known; initHeader depends on these
		// values.
		initPosition();
		textaddressname = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.textaddressname"));
		textmailbody = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.textmailbody"));
		textmailbody.setBackgroundColor(getResources().getColor(
				ActivityUtil.getResourcesIdentifier(getApplicationContext(),
						"R.color.evvevik_backgroundgray_color")));

		htmlmailbody = (WebView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.htmlmailbody"));
		htmlmailbody.setBackgroundColor(getResources().getColor(
				ActivityUtil.getResourcesIdentifier(getApplicationContext(),
						"R.color.evvevik_backgroundgray_color")));
		receiveimename = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.receiveimename"));
		textmailsubject = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.textwelcome"));
		toreceivebody = (Button) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.receivebody"));
		// 工具栏

		menubar = new ReceiveMenubar(
				findViewById(ActivityUtil.getResourcesIdentifier(
						getApplicationContext(), "R.id.evvevik_receive_footer")));
		// The ids 0 to 3 given here are the ones ReceiveMenubar.optionClick switches on: reply,
		// reply all, forward and delete.
		menubar.add(0,
				getResources().getText(
						ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.string.evvevik_menubar_reply")));
		menubar.add(1,
				getResources().getText(
						ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.string.evvevik_menubar_replyAll")));
		menubar.add(2,
				getResources().getText(
						ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.string.evvevik_menubar_sendOthers")));
		menubar.add(3,
				getResources().getText(
						ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.string.evvevik_menubar_delete")));
		menubar.init();
		if (htmlmailbody != null) {
			// JavaScript, saved passwords, saved form data and file-URL cross access are all
			// turned off; zoom, wide viewport and overview mode are on, so wide HTML mail fits the
			// screen.
			WebSettings webSettings = htmlmailbody.getSettings();
/** 不保存密码 **/
			webSettings.setSavePassword(false);
/** 不保存FormData **/
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(false);
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setDefaultTextEncodingName("UTF-8");
			// The font policy is a single digit mapped to the WebView's initial scale. "0" gives
			// 200, "1" gives 250, "2" gives 300, "3" gives 350. A null value, a longer string or
			// any other digit leaves 200.
			String fonttype = Global.getGlobal().mailPolicy
					.get(AppConstants.mailfonttype);
			int fontvalue = 0;
			if (fonttype != null && fonttype.length() == 1) {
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
			// Text zoom is fixed at 135 whatever the policy says; the policy only changes the
			// initial scale set below.
			webSettings.setTextZoom(135);
			webSettings.setUseWideViewPort(true);
			htmlmailbody.setInitialScale(fontvalue);

			// Each touch stores its time and posts a message five seconds later with that time, so
			// imageHandler acts only for the last touch. Returning false lets the WebView still
			// handle scrolling and zooming.
			htmlmailbody.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setImageViewVisiable(true);
					DateTime time = new DateTime();
					btn_Timeout = time.getMilliSeconds();
					if (imageHandler != null) {
						Message msg = new Message();
						msg.obj = btn_Timeout;
						imageHandler.sendMessageDelayed(msg, 5 * 1000);
					}
					return false;
				}
			});
			htmlmailbody.setWebViewClient(new WebViewClient() {

				// mailto links open an action sheet to compose or copy the address, and true is
				// returned. http links load inside this WebView. https links go to another app
				// through ACTION_VIEW. Null and any other scheme fall back to WebViewClient's
				// default result.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					com.welmerex.evvevik.util.Log.i("htmlmailbody.url==" + url);
					boolean isLoaded = true;
					if (url != null && url.toLowerCase().startsWith("mailto:")) {
						final ActionSheetDialog actionDialog = new ActionSheetDialog(
								ReceiveActivity.this);
						final String urlto = url;
						actionDialog.addButton("发邮件", new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent tomail = new Intent(ReceiveActivity.this,
										SentMailbodyActivity.class);
								tomail.setAction(Intent.ACTION_SEND);
								tomail.putExtra(Intent.EXTRA_EMAIL,
										new String[] { urlto.substring(urlto
												.indexOf(":") + 1) });
								tomail.setType("message/rfc822");
								com.welmerex.evvevik.util.Log.i("htmlmailbody.url==" + urlto + "\n"
										+ urlto.substring(urlto.indexOf(":") + 1));
								ReceiveActivity.this.startActivity(tomail);
								actionDialog.dismiss();
							}
						});
						actionDialog.addButton("复制", new OnClickListener() {
							@Override
							public void onClick(View v) {
								ClipboardManager copy = (ClipboardManager) ReceiveActivity.this
										.getSystemService(Context.CLIPBOARD_SERVICE);
								// Uses the older android.text.ClipboardManager API, with the same
								// text after the colon as the compose action.
								copy.setText(urlto.substring(urlto.indexOf(":") + 1));
								actionDialog.dismiss();
							}
						});
						actionDialog.showAtLocation(view, Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);

					} else if (url != null && url.toLowerCase().startsWith("http://")) {
						view.loadUrl(url);

					} else if (url != null && url.toLowerCase().startsWith("https://")) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						ReceiveActivity.this.startActivity(intent);
					} else {
						isLoaded = super.shouldOverrideUrlLoading(view, url);
					}
					return isLoaded;
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler,
						SslError error) {
					// Any SSL error cancels the load instead of proceeding with the page.
					handler.cancel();
				}
			});
		}
		scrolltitle = (ScrollView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.scrolltitle"));

		if (scrolltitle != null) {
			scrolltitle.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setImageViewVisiable(true);
					DateTime time = new DateTime();
					btn_Timeout = time.getMilliSeconds();
					if (imageHandler != null) {
						Message msg = new Message();
						msg.obj = btn_Timeout;
						imageHandler.sendMessageDelayed(msg, 5 * 1000);
					}
					return false;
				}
			});
		}
		openreceiver = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.openreceiver"));
		hasAttachment = (ImageView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.hasAttachment"));
		receiverslayout = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.receiverslayout"));
		timelimitlayout = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.layouttimelimit"));

		receiverlinelayout = (LinearLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.receiverlinelayout"));
		textcopy = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.textcopy"));
		copylinelayout = (LinearLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.copylinelayout"));

		// The time-limit row appears only when the mail has a limit. With a completion time, both
		// times are shown. Without one, "not finished" is appended and the text turns red once the
		// limit lies before now, and blue otherwise.
		if (currentMail.getTimelimitstring() != null) {
			timelimitlayout.setVisibility(View.VISIBLE);
			TextView timetextView = (TextView) findViewById(ActivityUtil
					.getResourcesIdentifier(getApplicationContext(),
							"R.id.texttimelimit"));
			ImageView timetexticon = (ImageView) findViewById(ActivityUtil
					.getResourcesIdentifier(getApplicationContext(),
							"R.id.icontimelimite"));
			String toshowtime = "";
			if (currentMail.getReverttimestring() != null) {
				toshowtime = "限时时间：  "
						+ ReceiveActivity.DATEFORMATER.format(currentMail
								.getTimelimitstring()) + ";\n完成时间：  "
						+ ReceiveActivity.DATEFORMATER.format(currentMail
								.getReverttimestring()) + ";";
			} else {
				toshowtime = "限时时间: "
						+ ReceiveActivity.DATEFORMATER.format(currentMail
								.getTimelimitstring()) + ";" + "未完成 ";
				if (currentMail.getTimelimitstring().before(new Date())) {
					timetextView.setTextColor(Color.parseColor("#FF6666"));
					timetexticon.setImageResource(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.drawable.evvevik_time_red"));
				} else {
					timetextView.setTextColor(Color.parseColor("#0099ff"));
					timetexticon.setImageResource(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.drawable.evvevik_time_blue"));
				}

			}
			timetextView.setText(toshowtime);
		}
		// The "open receivers" link and the attachment icon both toggle the same receivers panel.
		if (openreceiver != null) {
			openreceiver.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					operatorReceivers();
				}
			});
		}
		if (hasAttachment != null) {
			hasAttachment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					operatorReceivers();
				}
			});
		}

		if (currentMail != null) {
			// Only the first sender address is shown, so the mail is expected to carry at least
			// one.
			textaddressname.setText(Utils.formatMailAddress(currentMail
					.getMailfrom()[0]));
			// When the mail is not flagged as having a body, the stored MessageInfo is checked
			// first. If that record already has one, its path is copied in. Otherwise a
			// receiveMode policy of "2" fetches the body at once, and any other value shows the
			// manual fetch button.
			if (!currentMail.isHasbody()) {
				MessageInfo info = Services.messageMng
						.getMessageInfoListByMailuid(currentMail.getMailuid());
				if (info != null && info.ishasbody != 0) {
					currentMail.setMailbody(info.mailbody);
					htmlmailbody.setVisibility(View.VISIBLE);
					textmailbody.setVisibility(View.VISIBLE);
					toreceivebody.setVisibility(View.GONE);
				} else {
					if ("2"
							.equals(Global.getGlobal().mailPolicy
									.get(AppConstants.receiveMode))) {
						htmlmailbody.setVisibility(View.INVISIBLE);
						textmailbody.setVisibility(View.INVISIBLE);
						toGetMailbody();
					} else {
						toreceivebody.setVisibility(View.VISIBLE);
						htmlmailbody.setVisibility(View.GONE);
						textmailbody.setVisibility(View.GONE);
					}
				}
			} else {
				htmlmailbody.setVisibility(View.VISIBLE);
				textmailbody.setVisibility(View.VISIBLE);
				toreceivebody.setVisibility(View.GONE);

			}
			String mailBody = currentMail.getMailbody();
			if (mailBody != null) {
				File mail = new File(mailBody);
				if (!mail.exists()) {
					htmlmailbody.setVisibility(View.INVISIBLE);
					if (mailBody.startsWith(Environment
							.getExternalStorageDirectory().getAbsolutePath())) {
						htmlmailbody.setVisibility(View.INVISIBLE);
						textmailbody.setVisibility(View.INVISIBLE);
						toGetMailbody();
					} else {
						textmailbody.setText(mailBody);
					}
				} else {
					textmailbody.setVisibility(View.INVISIBLE);
					String zip = mailBody.replaceAll("#####",
							"");
					if (Global.IS_USE_CRYPTOSDK) {
						File ziped = new File(zip);
						if (!ziped.exists()) {
							InputStream in = FileUtil.getInputStream(mailBody,
									ReceiveActivity.this);
							FileUtil.Unzip(in, zip);
						}
					}
					htmlmailbody.loadUrl("file://" + zip
							+ System.getProperty("file.separator")
							+ currentMail.getMailuid() + ".html");
				}
			}

			receiveimename.setText(ReceiveActivity.DATEFORMATER.format(currentMail
					.getReceivetime()));
			// Every "to" address is kept; cc entries are kept only if they are not blank after
			// trimming.
			for (int i = 0; i < currentMail.getMailto().length; i++) {
				recievers.add(currentMail.getMailto()[i]);
			}
			for (int i = 0; i < currentMail.getMailcc().length; i++) {
				if (currentMail.getMailcc()[i].trim().length() > 0) {
					copys.add(currentMail.getMailcc()[i]);
				}
			}
			textmailsubject.setText(currentMail.getSubject());

			// The policy map may be null here, so readreply stays null and no receipt bar is
			// shown.
			String readreply = null;
			if (Global.getGlobal().mailPolicy!=null)
			{
				readreply = Global.getGlobal().mailPolicy
						.get(AppConstants.READREPLY);	
			}
	
			// The receipt bar appears only when the READREPLY policy is "1" and the mail itself
			// asks for a read reply.
			if (!TextUtils.isEmpty(readreply)
					&& "1".equals(readreply)) {
				if (currentMail.isReadreply()) {
					showReplyMail();
				}
			}
			// When marking the mail read returns true, a sync entry in the form "uid,1,account" is
			// queued through Services.syncdelete. The delete paths use the same format with 2 or
			// 3.
			if (service.setMailReaded(currentMail, true)) {
				ArrayList<String> todeletelist = new ArrayList<>();
				todeletelist.add(currentMail.getMailuid() + "," + 1 + ","
						+ currentMail.getMailaccount());
				Services.syncdelete(todeletelist);
			}
			// Writes out whatever mails the service has marked dirty, including any read-state
			// change made just above.
			service.persistDirtyMails();
			toreceivebody.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The manual fetch runs only when checkOfflineStatus reports false.
					if (!checkOfflineStatus()) {
						toGetMailbody();
					}
				}
			});
			// 显示收件人
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// recievers is created when the activity is created, so this block always runs. It
			// adds a single row with all addresses formatted and joined by commas, for example
			// "A,B" for two receivers.
			if (recievers != null) {
				TextView view = (TextView) inflater
						.inflate(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.layout.evvevik_receiver_item"), null);
				String addressString = "";
				for (int i = 0; i < recievers.size(); i++) {
					addressString += (i == 0 ? "" : ",")
							+ Utils.formatMailAddress(recievers.get(i));
				}
				if (receiverlinelayout != null && view != null) {
					view.setText(addressString);
					receiverlinelayout.addView(view);
				}
			}

			// 显示抄送
			if (copys != null) {
				// The cc label and line become visible only when at least one cc address exists;
				// the joined row is still added when the list is empty.
				int copyCount = copys.size();

				if (copyCount > 0) {
					if (textcopy != null) {
						textcopy.setVisibility(View.VISIBLE);
					}
					if (copylinelayout != null) {
						copylinelayout.setVisibility(View.VISIBLE);
					}
				}
				TextView view = (TextView) inflater.inflate(
						(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.layout.evvevik_receiver_item")), null);
				String addressccString = "";
				for (int i = 0; i < copyCount; i++) {
					addressccString += (i == 0 ? "" : ",")
							+ Utils.formatMailAddress(copys.get(i));
				}
				if (copylinelayout != null && view != null) {
					view.setText(addressccString);
					copylinelayout.addView(view);
				}
			}
			filelayout = (LinearLayout) findViewById(ActivityUtil
					.getResourcesIdentifier(getApplicationContext(),
							"R.id.filelayout"));

			// The attachment rule has two characters: preview rights, then download rights. A null
			// value, a blank value or "11" allows both, "10" allows only preview, "01" only
			// download, and any other value allows neither. This is encoded as attachMode 11, 10,
			// 1 or 0.
			if (attchments != null && filelayout != null) {
				filelayout.setVisibility(View.VISIBLE);
				String attachmentrule = Global.getGlobal().mailPolicy
						.get(AppConstants.attachmentrule);
				boolean showpre = false;
				if (attachmentrule == null || attachmentrule.trim().length() == 0
						|| "11"
								.equals(attachmentrule)
						|| "10"
								.equals(attachmentrule)) {
					showpre = true;
				}
				boolean showdown = false;
				if (attachmentrule == null || attachmentrule.trim().length() == 0
						|| "11"
								.equals(attachmentrule)
						|| "01"
								.equals(attachmentrule)) {
					showdown = true;
				}
				int attachMode = 0;
				if (showpre && showdown) {
					attachMode = 11;
				} else if (showpre) {
					attachMode = 10;
				} else if (showdown) {
					attachMode = 1;
				} else {
					attachMode = 0;
				}
				for (int i = 0; i < attchments.size(); i++) {
					final Attachment attch = attchments.get(i);
					View view = inflater.inflate(
							(ActivityUtil.getResourcesIdentifier(
									getApplicationContext(),
									"R.layout.evvevik_file_item2")), null);
					if (view != null) {
						// Each row gets a generated id of 10000 plus its index, for example 10002
						// for the third attachment.
						view.setId(10000 + i);
						TextView filenametext = (TextView) view
								.findViewById(ActivityUtil.getResourcesIdentifier(
										getApplicationContext(),
										"R.id.attach_name"));
						if (filenametext != null) {
							filenametext.setText(attch.getFilename());
						}
						TextView attach_size = (TextView) view
								.findViewById(ActivityUtil.getResourcesIdentifier(
										getApplicationContext(),
										"R.id.attach_size"));
						if (attach_size != null) {
							attach_size.setText(attch.getMailSizeForShort());
						}
						// Each row's listener captures the mode as it was computed once for the
						// whole list.
						final int showtype = attachMode;
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								final String attchId = attch.getId();
								final String attchName = attch.getFilename();
								final AlertDialog dlg = new AlertDialog.Builder(
										ReceiveActivity.this).create();
								// The dialog is shown only when some action is allowed. For mode
								// 0, its window is still configured and the "no permission" toast
								// is shown.
								if (showtype != 0) {
									dlg.show();
								}
								Window window = dlg.getWindow();
								window.setContentView(ActivityUtil
										.getResourcesIdentifier(
												getApplicationContext(),
												"R.layout.evvevik_attchdialog"));
								TextView title = (TextView) window
										.findViewById(ActivityUtil
												.getResourcesIdentifier(
														getApplicationContext(),
														"R.id.titleview"));
								if (title != null) {
									title.setText(attch.getFilename());
								}
								LinearLayout pitem = (LinearLayout) window
										.findViewById(ActivityUtil
												.getResourcesIdentifier(
														getApplicationContext(),
														"R.id.preivewitem"));
								if (pitem != null) {
									pitem.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dlg.dismiss();
											String attchId = attch.getId();
											String attchName = attch.getFilename();
											// The preview type from the file name picks the path:
											// "1" uses the image flow, "2" the XML list flow and
											// "3" the text flow. Any other value does nothing
											// after the dialog closes.
											String preType = Utils
													.getPreviewType(attchName);
											if ("1"
													.equals(preType)) {
												processAttachByImage(attchId,
														attchName, preType);
											} else if ("2"
													.equals(preType)) {
												processAttachByXml(attchId,
														attchName, preType);
											} else if ("3"
													.equals(preType)) {
												processAttachByTxt(attchId,
														attchName, preType);
											}
										}
									});
								}

								LinearLayout ditem = (LinearLayout) window
										.findViewById(ActivityUtil
												.getResourcesIdentifier(
														getApplicationContext(),
														"R.id.downloaditem"));

								if (ditem != null) {
									ditem.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dlg.dismiss();
											String attchId = attch.getId();
											String attchName = attch.getFilename();
											getAttach(attchId, attchName);
										}
									});
								}
								LinearLayout oitem = (LinearLayout) window
										.findViewById(ActivityUtil
												.getResourcesIdentifier(
														getApplicationContext(),
														"R.id.openfileitem"));

								if (oitem != null) {
									oitem.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dlg.dismiss();
											String attchId = attch.getId();
											String attchName = attch.getFilename();

											// A local copy counts as present if a file exists in
											// the getFileMode directory named by the id, by the id
											// plus "#####", or by the file name.
											if (isAttachExist(attchId)
													|| isAttachExist(attchId
															+ "#####")
													|| isAttachExist(attchName)) {
												String path_ = Utils
														.getFileMode(ReceiveActivity.this)
														+ "/" + attchId;

												String withnamepath = Utils
														.getFileMode(ReceiveActivity.this)
														+ "/" + attchName;
												String attchName_ = attchName;
												// The suffix is the text after the last dot, so
												// "report.pdf" gives "pdf". A name without a dot
												// gives the whole name, because lastIndexOf returns
												// -1 and the substring starts at 0.
												String suffix = attchName_
														.substring(attchName_
																.lastIndexOf(".") + 1,
																attchName_.length());

												File fullFile = new File(path_ + "."
														+ suffix);
												File withnamepathFile = new File(
														withnamepath);
												// Files are tried in this order: "<id>.<suffix>",
												// then "<name>". If neither exists, the bare id path
												// is passed to FileUtil.openFile.
												if (fullFile.exists()) {
													FileUtil.openFile(
															path_,
															suffix,
															Global.IS_USE_CRYPTOSDK,
															attchName_,
															ReceiveActivity.this);
												} else {
													if (withnamepathFile.exists()) {
														FileUtil.openFile(
																withnamepath,
																suffix,
																Global.IS_USE_CRYPTOSDK,
																attchName_,
																ReceiveActivity.this);
													} else {
														FileUtil.openFile(
																path_,
																suffix,
																Global.IS_USE_CRYPTOSDK,
																attchName_,
																ReceiveActivity.this);
													}
												}
											}
										}
									});
								}
								// Mode 0 hides every action. Mode 1 hides preview, shows download,
								// and shows open only when a local copy exists. Mode 10 hides
								// download and open. Mode 11, handled by default, keeps preview
								// and download and shows open only when a local copy exists.
								switch (showtype) {
								case 0:
									Utils.showToast("没有权限操作附件", ReceiveActivity.this);
									pitem.setVisibility(View.GONE);
									ditem.setVisibility(View.GONE);
									oitem.setVisibility(View.GONE);
									break;
								case 1:
									pitem.setVisibility(View.GONE);
									ditem.setVisibility(View.VISIBLE);
									if (isAttachExist(attchId)
											|| isAttachExist(attchId
													+ "#####")
											|| isAttachExist(attchName)) {
										oitem.setVisibility(View.VISIBLE);
									} else {
										oitem.setVisibility(View.GONE);
									}

									break;
								case 10:
									ditem.setVisibility(View.GONE);
									oitem.setVisibility(View.GONE);
									break;
								default:
									if (isAttachExist(attchId)
											|| isAttachExist(attchId
													+ "#####")
											|| isAttachExist(attchName)) {
										oitem.setVisibility(View.VISIBLE);
									} else {
										oitem.setVisibility(View.GONE);
									}
									break;
								}
							}
						});

						ImageView attachmentImage = (ImageView) view
								.findViewById(ActivityUtil.getResourcesIdentifier(
										getApplicationContext(),
										"R.id.attach_img"));
						// The row icon is chosen by the file name's MIME type; the same drawable
						// is stored on a new DownloadTask in getAttach.
						attachmentImage.setImageDrawable(Utils.getDrawableByMimetype(
								ReceiveActivity.this, attch.getFilename()));

						ImageButton downloadbutton = (ImageButton) view
								.findViewById(ActivityUtil.getResourcesIdentifier(
										getApplicationContext(),
										"R.id.btn_attach_download"));
						if (downloadbutton != null) {
							downloadbutton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
						}
						ImageButton previewbutton = (ImageButton) view
								.findViewById(ActivityUtil.getResourcesIdentifier(
										getApplicationContext(),
										"R.id.btn_attach_browse"));
						if (previewbutton != null) {
							previewbutton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
						}
					}
					filelayout.addView(view);
				}
			}
		}
	}

	/**
	 * Shows the read-receipt bar. A tap updates the text, hides the button and removes its own
	 * listener, so the receipt is sent at most once per screen. The handler clears the mail's
	 * readreply flag and persists it only when the response message has what == 9.
	 */
	private void showReplyMail() {
		View mailrelay = this.findViewById(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.id.mailrelay"));
		mailrelay.setVisibility(View.VISIBLE);
		final TextView replaytext = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.replaytext"));
		final Button replayimage = (Button) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.replayimage"));
		mailrelay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				replaytext.setText("阅读收条已发送");
				replayimage.setVisibility(View.GONE);
				v.setOnClickListener(null);
				Handler sendHandler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						if (msg.what == 9) {
							Mailinfo info = currentMail;
							info.setReadreply(false);
							service.addDirty(info);
							service.persistDirtyMails();
						}
					};
				};
				setReplyMail(sendHandler);
			}
		});

	}

	private void setReplyMail(Handler sendHandler) {
		// 设置已发邮件
		try {
			SentMessageInfo message = new SentMessageInfo();
			String version = Global.getGlobal().mailPolicy
					.get(AppConstants.version);
			String account = currentMail.getAccountid();
			String password = Services.accountMng
					.getAccountInfoListByAccountId(account).password;
			password = KAesUtil.encrypt(ENCRYSEED, password);
			String mailaccount = currentMail.getMailaccount();
			message.accountid = currentMail.getAccountid();
			message.from = currentMail.getMailaccount();
			message.mailaccount = currentMail.getMailaccount();
			message.flag = 0;
			message.to = currentMail.getMailfrom();
			// Uses the shared formatter, so the body carries a time such as "2000-01-31 08:05:09".
			String time = DATEFORMATER.format(Calendar.getInstance().getTime());
			message.mailbody = "此收条表明收件人的移动设备上曾显示过此邮件，显示时间："
					+ time;
			message.subject = "已读：" + currentMail.getSubject();
			Config config = Global.getConfig();
			if (config != null && config.startsso) {
				String token = ActivityUtil.getPreference(this,
						AppConstants.token, "");
				String eid = ActivityUtil
						.getPreference(this, AppConstants.eid, "");
				password = KAesUtil.encrypt(ENCRYSEED, token);
				account = account + "@" + eid;
			}
			ReqSetmailHeadEvt reqAuth = new ReqSetmailHeadEvt(version, account,
					password, mailaccount, false);
			reqAuth.setMailInfo(message);
			Services.setMailHead(reqAuth, sendHandler, null);
		} catch (Exception e) {
			com.welmerex.evvevik.util.Log.e("setReplyMail_e=" + e.getMessage());
			Utils.showToast("阅读收条发送失败", getApplicationContext());
		}
	}

	/**
	 * Scans outward from mailPosition for the nearest mail on each side that fits type. For
	 * example, at position 4, if items 5 and 6 do not fit and 7 does, nextPos becomes 7. A side
	 * with no match keeps -1.
	 */
	private void initPosition() {
		for (int i = mailPosition + 1; i < service.getMailList().size(); i++) {
			if (service.getItem(i).fitType(type)) {
				nextPos = i;
				break;
			}
		}
		for (int i = mailPosition - 1; i >= 0; i--) {
			if (service.getItem(i).fitType(type)) {
				lastPos = i;
				break;
			}
		}
	}

	/**
	 * Opens a new instance of this screen on nextPos with the same type and no transition
	 * animation. It then finishes this one, so moving through mails does not grow the back stack.
	 */
	private void gotoNext() {
		Intent intent = new Intent(this, ReceiveActivity.class);
		intent.putExtra("mailPositon", nextPos);
		intent.putExtra("type", type);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Mirrors gotoNext using lastPos.
	 */
	private void gotoLast() {
		Intent intent = new Intent(this, ReceiveActivity.class);
		intent.putExtra("mailPositon", lastPos);
		intent.putExtra("type", type);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	private void initHandler() {
		// Every message first dismisses the loading dialog; only what == 5 is then handled.
		mailbodyHandler_ = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				dismissDialog();
				if (msg.what == 5) {
					RspGetBodyEvt evt = (RspGetBodyEvt) msg.obj;
					if (evt != null) {
						// The cancel flag is read for the request id and the queue entry is
						// removed either way. A cancelled request leaves the screen unchanged.
						boolean isCancel = HttpManager
								.getCancelHttpQueueById(evt.id_);
						com.welmerex.evvevik.util.Log.i("Receive id_=="
								+ evt.id_);
						com.welmerex.evvevik.util.Log.i("Receive isCancel=="
								+ isCancel);
						HttpManager.removeHttpQueueById(evt.id_);
						if (!isCancel) {
							// For pms_exception "0", the stored MessageInfo gets the new path and
							// ishasbody = 1, and the body is shown the same way init does it. For
							// "1", a result code ending in "000000" means authentication expired,
							// which triggers an SSO re-check when SSO is on; other codes show a
							// generic failure. Any other value shows evt.detail.
							if ("0"
									.equals(evt.pms_exception)) {
								MessageInfo messageinfo = Services.messageMng
										.getMessageInfoListByMailuid(evt.mailuid_);
								if (messageinfo != null) {
									messageinfo.mailbody = evt
											.getPath();
									messageinfo.ishasbody = 1;
									Services.messageMng
											.updateMessageBody(messageinfo);
									currentMail.setMailbody(messageinfo.mailbody);
									File mail = new File(messageinfo.mailbody);
									if (!mail.exists()) {
										htmlmailbody.setVisibility(View.INVISIBLE);
										textmailbody.setVisibility(View.VISIBLE);
										textmailbody
												.setText(messageinfo.mailbody);
									} else {
										textmailbody.setVisibility(View.INVISIBLE);
										htmlmailbody.setVisibility(View.VISIBLE);
										String zip = messageinfo.mailbody
												.replaceAll(
														"#####",
														"");
										if (Global.IS_USE_CRYPTOSDK) {
											File ziped = new File(zip);
											if (!ziped.exists()) {
												InputStream in = FileUtil
														.getInputStream(
																messageinfo.mailbody,
																ReceiveActivity.this);
												FileUtil.Unzip(in, zip);
											}
										}
										htmlmailbody
												.loadUrl("file://"
														+ zip
														+ System.getProperty("file.separator")
														+ messageinfo.mailuid
														+ ".html");
									}
									htmlmailbody.setVisibility(View.VISIBLE);
									toreceivebody.setVisibility(View.GONE);
								}
							} else if ("1"
									.equals(evt.pms_exception)) {
								if (evt.getResultCode().endsWith(
										"000000")) {
									Utils.showToast("认证失效，请重新认证！",
											getApplicationContext());
									Config config = Global.getConfig();
									if (config.startsso) {
										Utils.checkSSOLogin(
												getApplicationContext(), null,
												true, false);
									}
								} else {
									Toast.makeText(getApplicationContext(),
											"获取正文失败，请稍后再试！", Toast.LENGTH_LONG)
											.show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										evt.detail, Toast.LENGTH_LONG)
										.show();
							}
						}
					}
				}
			}
		};
		// Acts only on the message whose timestamp equals the latest touch. Touches at t=1000 and
		// t=3000 post messages due at 6000 and 8000, and only the second one matches. Cast errors
		// from other payloads are ignored.
		imageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					long btn_id = (Long) msg.obj;
					if (btn_id == btn_Timeout) {
						setImageViewVisiable(false);
					}
				} catch (Exception e) {
				}
			}
		};

	}

	/**
	 * The account comes from the policy map. If it is empty, it is read from preferences and the
	 * whole policy map is reloaded for that account before version and userpass are read from it.
	 * The loading dialog is handed to the HttpThread, and the result arrives at mailbodyHandler_.
	 */
	private void toGetMailbody() {
		String account = Global.getGlobal().mailPolicy
				.get(AppConstants.currentMail);
		if (TextUtils.isEmpty(account)) {
			account = ActivityUtil.getPreference(this, AppConstants.currentMail,
					"");
			Global.getGlobal().mailPolicy = Services.mailPolicy
					.getMailPolicyInfoListByAccountId(account);
		}
		String version = Global.getGlobal().mailPolicy
				.get(AppConstants.version);
		try {
			String password = KAesUtil.encrypt(ENCRYSEED,
					Global.getGlobal().mailPolicy
							.get(AppConstants.userpass));
			onLoading(
					getString(ActivityUtil.getResourcesIdentifier(
							getApplicationContext(),
							"R.string.evvevik_receive_mailbody")), true);
			Config config = Global.getConfig();
			if (config != null && config.startsso) {
				String token = ActivityUtil.getPreference(this,
						AppConstants.token, "");
				String eid = ActivityUtil
						.getPreference(this, AppConstants.eid, "");
				password = KAesUtil.encrypt(ENCRYSEED, token);
				account = account + "@" + eid;
			}
			// The request is keyed by the mail uid; the response's mailuid_ is later used to find
			// the MessageInfo to update.
			ReqGetBodyEvt reqAuth = new ReqGetBodyEvt(version, account, password,
					currentMail.getMailuid(), false, false);
			HttpThread autoThread = new HttpThread(mailbodyHandler_, reqAuth);
			autoThread.dialog = super.dialog;
			autoThread.start();
		} catch (Exception e) {
			com.welmerex.evvevik.util.Log.e("toGetMailbody_e=" + e.getMessage());
			dismissDialog();
			Utils.showToast("获取正文失败，请稍后再试！", getApplicationContext());
		}
	}

	/**
	 * Switches the receivers panel between VISIBLE and GONE and swaps the link text to match. A
	 * panel that is INVISIBLE is left unchanged.
	 */
	private void operatorReceivers() {
		if (receiverslayout != null) {
			if (receiverslayout.getVisibility() == View.VISIBLE) {
				receiverslayout.setVisibility(View.GONE);
				openreceiver
						.setText(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.string.evvevik_display"));
			} else if (receiverslayout.getVisibility() == View.GONE) {
				receiverslayout.setVisibility(View.VISIBLE);
				openreceiver
						.setText(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(), "R.string.evvevik_hidden"));
			}
		}
	}

	// 1.判断附件是否已经存在
	private boolean isAttachExist(String attchName) {
		boolean isExixted = false;
		String path = Utils.getFileMode(this) + "/" + attchName;
		File file = new File(path);
		if (file != null) {
			isExixted = file.exists();
		}
		return isExixted;
	}

	// 2.提示是否下载或直接打开文件查看
	private void showAttachDialog(String attchid, String attchName) {

		// Positive opens the local file using the same lookup order as the row dialog's open
		// action, download calls getAttach, and negative only closes the dialog.
		final String path_ = Utils.getFileMode(this) + "/" + attchid;
		final String withnamepath = Utils.getFileMode(this) + "/" + attchName;
		final String attchid_ = attchid;
		final String attchName_ = attchName;
		final String suffix = attchName_.substring(
				attchName_.lastIndexOf(".") + 1, attchName_.length());

		final CustomDialog dialog = new CustomDialog(this,
				AlertType.DIALOG_ATTACHALERT);
		dialog.setMessage(getString(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(),
				"R.string.evvevik_receive_attachdialogtip")));
		dialog.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				File fullFile = new File(path_ + "." + suffix);
				File withnamepathFile = new File(withnamepath);
				if (fullFile.exists()) {
					FileUtil.openFile(path_, suffix, Global.IS_USE_CRYPTOSDK,
							attchName_, ReceiveActivity.this);
				} else {
					if (withnamepathFile.exists()) {
						FileUtil.openFile(withnamepath, suffix, Global.IS_USE_CRYPTOSDK,
								attchName_, ReceiveActivity.this);
					} else {
						FileUtil.openFile(path_, suffix, Global.IS_USE_CRYPTOSDK,
								attchName_, ReceiveActivity.this);
					}
				}
			}
		});
		dialog.setDownLoadListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getAttach(attchid_, attchName_);
			}
		});
		dialog.setNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Unlike toGetMailbody, the version is the app's software version and the account comes from
	 * preferences. The password stays empty when no account record is found, unless SSO replaces
	 * it with the token. The file name and icon are stored only when a new task is created, and
	 * the progress callbacks display them.
	 */
	private void getAttach(String attchid, String attchName) {
		try {
			String version = ActivityUtil
					.getSoftwareVersion(ReceiveActivity.this);
			String account = ActivityUtil.getPreference(this,
					AppConstants.currentMail, "");
			AccountInfo info = Services.accountMng
					.getAccountInfoListByAccountId(account);
			String password = "";
			if (info != null) {
				password = KAesUtil.encrypt(ENCRYSEED, info.password);
			}
			Config config = Global.getConfig();
			if (config != null && config.startsso) {
				String token = ActivityUtil.getPreference(this,
						AppConstants.token, "");
				String eid = ActivityUtil
						.getPreference(this, AppConstants.eid, "");
				password = KAesUtil.encrypt(ENCRYSEED, token);
				account = account + "@" + eid;
			}
			ReqGetAttchEvt reqAuth = new ReqGetAttchEvt(version, account,
					password, attchid);
			reqAuth.downloadpath = Utils.getFileMode(this);
			reqAuth.attchName = attchName;
			if (download == null
					|| download.getStatus() == UserTask.Status.FINISHED) {
				download = new DownloadTask(this);
				download.filename=attchName;
				download.typeimgid=Utils.getDrawableByMimetype(this, attchName);
			}
			if (download != null
					&& download.getStatus() != UserTask.Status.RUNNING) {
				download.execute(reqAuth);
			}
		} catch (Exception e) {
			com.welmerex.evvevik.util.Log.e("getAttach_e=" + e.getMessage());
		}

	}

	/**
	 * Stops a running transfer through both the task's own cancel and cancel(true), then drops the
	 * reference so the next request builds a fresh task.
	 */
	@Override
	protected void cancelTask() {
		if (this.download != null
				&& this.download.getStatus() == UserTask.Status.RUNNING) {
			this.download.cancel();
			this.download.cancel(true);
			this.download = null;
		}
		super.cancelTask();
	};

	public void onCancel() {
	}

	public void onFinished(String result) {
	}

	/**
	 * Command type 206 is the attachment download and 207 is a preview. The progress dialog is
	 * hidden before either is handled.
	 */
	@Override
	public void onFinished(RspMailEvent event) {
		hideProdialogBar();
		if (event != null) {
			int type = event.getCmdType();
			if (type == 206) {
				try {
					RspGetAttchEvt evt = (RspGetAttchEvt) event;
					if (evt != null) {
						if ("1"
								.equalsIgnoreCase(evt.pms_exception)) {
							if (evt.isValidResult()) {
								String code = evt.getResultCode();
								// A code ending in "000000" means authentication expired. Under
								// SSO the method returns after the login check; without SSO it
								// falls through to the other code checks, which show alerts for
								// codes ending in 0001, 0002 or 0003.
								if (code.endsWith("000000")) {
									Utils.showToast("认证失效，请重新认证！",
											getApplicationContext());
									Config config = Global.getConfig();
									if (config.startsso) {
										Utils.checkSSOLogin(
												getApplicationContext(), null,
												true, false);
										return;
									}
								}
								if (code != null
										&& code.endsWith("0001")) {
									Utils.showAlert(
											getString(ActivityUtil
													.getResourcesIdentifier(
															getApplicationContext(),
															"R.string.evvevik_tip")),
											getString(ActivityUtil
													.getResourcesIdentifier(
															getApplicationContext(),
															"R.string.evvevik_receive_reqerror")),
											this);
								} else if (code != null
										&& code.endsWith("0002")) {
									Utils.showAlert(
											getString(ActivityUtil
													.getResourcesIdentifier(
															getApplicationContext(),
															"R.string.evvevik_tip")),
											getString(ActivityUtil
													.getResourcesIdentifier(
															getApplicationContext(),
															"R.string.evvevik_receive_attchnoexist")),
											this);
								} else if (code != null
										&& code.endsWith("0003")) {
									Utils.showAlert(
											getString(ActivityUtil
													.getResourcesIdentifier(
															getApplicationContext(),
															"R.string.evvevik_tip")),
											getString(ActivityUtil
													.getResourcesIdentifier(
															getApplicationContext(),
															"R.string.evvevik_receive_attchfailed")),
											this);
								}
							} else if ((evt != null)
									&& (evt.detail != null)
									&& (evt.detail.length() > 0)) {
								Utils.showAlert(
										getString(ActivityUtil
												.getResourcesIdentifier(
														getApplicationContext(),
														"R.string.evvevik_tip")),
										evt.detail, this);
							}
						} else {
							// An empty path shows the failure alert, and "stop" means the transfer
							// was cancelled, so nothing happens.
							String path = evt.getPath();
							if (path != null && path.length() > 0) {
								if (!"stop"
										.equalsIgnoreCase(path)) {
									CustomDialog dialog = new CustomDialog(
											this, AlertType.DIALOG_CONFIRM);
									dialog.setMessage(getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_receive_downloadtip")));

									// The downloaded file is renamed to the attachment id in the
									// same folder. For example, path "/d/tmp.bin" with id "A1"
									// gives "/d/A1".
									String realPath = path.substring(0,
											path.lastIndexOf("/") + 1)
											+ evt.mAttchid;

									// For "report.pdf", suffix is "pdf" and fname is "report".
									// Without a dot, fname is the whole name.
									String suffix = evt.mFileName
											.substring(
													evt.mFileName
															.lastIndexOf(".") + 1,
													evt.mFileName
															.length());

									String fname = evt.mFileName.lastIndexOf(".") >= 0 ? evt.mFileName
											.substring(
													0,
													evt.mFileName
															.lastIndexOf(".")) : evt.mFileName;
									String attachmentencrypt = Global
											.getGlobal().mailPolicy
											.get(AppConstants.attachmentencrypt);
									com.welmerex.evvevik.util.Log
											.i("attachmentencrypt === "
													+ attachmentencrypt);
									// With the crypto SDK, the file is encrypted into
									// "<realPath>#####". After a successful encryption, an
									// attachmentencrypt policy of "0" deletes the encrypted copy
									// and renames the plain file to "<fname>.<suffix>"; any other
									// value deletes the plain file. If encryption fails, both are
									// left as they are.
									if (Global.IS_USE_CRYPTOSDK) {
										CryptoSDKManager
												.getInstance()
												.getCryptoInterface()
												.setPws(Global.encrykey);
										FileMInterface fileMin = CryptoSDKManager
												.getInstance()
												.getFileMInterface(this);
										File encryFile = new File(
												realPath
														+ "#####");
										File unEncryFile = new File(realPath);
										if (fileMin.encryFile(realPath,
												encryFile.getPath())) {
											if (attachmentencrypt != null
													&& attachmentencrypt.trim()
															.length() > 0
													&& "0".equals(attachmentencrypt)) {
												encryFile.delete();
												unEncryFile
														.renameTo(new File(
																realPath.substring(
																		0,
																		realPath.lastIndexOf("/") + 1)
																		+ fname
																		+ "."
																		+ suffix));
											} else {
												unEncryFile.delete();
											}
										}
									} else {
										File unEncryFile = new File(realPath);
										unEncryFile.renameTo(new File(
												realPath.substring(0,
														realPath.lastIndexOf("/") + 1)
														+ fname + "." + suffix));
									}
									// The open step prefers "<dir>/<fname>.<suffix>", for example
									// "/d/report.pdf". Inside that branch isSecurity is always
									// false because the file exists; otherwise realPath is opened
									// with the SDK flag.
									File fullFile = new File(realPath.substring(0,
											realPath.lastIndexOf("/") + 1) + fname + "."
											+ suffix);
									if (fullFile.exists()) {
										boolean isSecurity = (Global.IS_USE_CRYPTOSDK && !fullFile
												.exists());
										FileUtil.openFile(fullFile.getPath(), suffix,
												isSecurity, fname,
												ReceiveActivity.this);
									} else {
										FileUtil.openFile(realPath, suffix,
												Global.IS_USE_CRYPTOSDK, fname,
												ReceiveActivity.this);
									}
								}
							} else {
								Utils.showAlert(
										getString(ActivityUtil
												.getResourcesIdentifier(
														getApplicationContext(),
														"R.string.evvevik_tip")),
										getString(ActivityUtil
												.getResourcesIdentifier(
														getApplicationContext(),
														"R.string.evvevik_receive_attchfailed")),
										this);
							}
						}
					}
				} catch (Exception e) {
					com.welmerex.evvevik.util.Log.e("getAttach_finish_e=" + e.getMessage());
					Utils.showAlert(
							getString(ActivityUtil.getResourcesIdentifier(
									getApplicationContext(), "R.string.evvevik_tip")),
							getString(ActivityUtil.getResourcesIdentifier(
									getApplicationContext(),
									"R.string.evvevik_receive_attchfailed")),
							this);
				}

			} else if (type == 207) {
				try {
					// Errors are handled as for downloads, with a different failure message. On
					// success, a non-blank htmluri opens HtmlViewActivity with the page count.
					// Otherwise the preview type picks the image, list or text viewer. Exceptions
					// in this branch are ignored.
					RspPreviewEvt preEvt = (RspPreviewEvt) event;
					if (preEvt != null) {
						if ("1"
								.equalsIgnoreCase(preEvt.pms_exception)) {
							if (preEvt.isValidResult()) {
								String code = preEvt.getResultCode();
								if (code.endsWith("000000")) {
									Utils.showToast("认证失效，请重新认证！",
											getApplicationContext());
									Config config = Global.getConfig();
									if (config.startsso) {
										Utils.checkSSOLogin(
												getApplicationContext(), null,
												true, false);
										return;
									}
								}
								if (code != null
										&& code.endsWith("0001")) {
									Utils.showAlert(
											getString(ActivityUtil
													.getResourcesIdentifier(
															getApplicationContext(),
															"R.string.evvevik_tip")),
											getString(ActivityUtil
													.getResourcesIdentifier(
															getApplicationContext(),
															"R.string.evvevik_receive_reqerror")),
											this);
								} else if (code != null
										&& code.endsWith("0002")) {
									Utils.showAlert(
											getString(ActivityUtil
													.getResourcesIdentifier(
															getApplicationContext(),
															"R.string.evvevik_tip")),
											getString(ActivityUtil
													.getResourcesIdentifier(
															getApplicationContext(),
															"R.string.evvevik_receive_preattchfailed")),
											this);
								}
							} else if ((preEvt != null) && (preEvt.detail != null)
									&& (preEvt.detail.length() > 0)) {
								Utils.showAlert(
										getString(ActivityUtil
												.getResourcesIdentifier(
														getApplicationContext(),
														"R.string.evvevik_tip")),
										preEvt.detail, this);
							}
						} else {
							String path = preEvt.getPath();
							String md5 = preEvt.md5_;
							String attchid = preEvt.attchid_;
							String attchname = preEvt.attchname_;
							com.welmerex.evvevik.util.Log.e("path = " + path);
							com.welmerex.evvevik.util.Log.e("md5 = " + md5);
							String htmluri = preEvt.htmluri;
							String totalpage = preEvt.totalpage;
							if (htmluri != null && htmluri.trim().length() > 0) {
								Intent intent = new Intent(this,
										HtmlViewActivity.class);
								intent.putExtra("htmluri", htmluri);
								intent.putExtra("totalpage", totalpage);
								intent.putExtra("attchid", attchid);
								intent.putExtra("attchname", attchname);
								startActivity(intent);
							} else if (path != null && path.length() > 0) {
								if (!"stop"
										.equalsIgnoreCase(path)) {
									String pretype = Utils
											.getPreviewType(attchname);
									if ("1"
											.equals(pretype)) {
										Intent intent = new Intent(this,
												ImageViewActivity.class);
										intent.putExtra("path", path);
										intent.putExtra("md5", md5);
										intent.putExtra("attchid", attchid);
										intent.putExtra("attchname", attchname);
										startActivity(intent);
									} else if ("2"
											.equals(pretype)) {
										Intent intent = new Intent(this,
												ListItemActivity.class);
										intent.putExtra("path", path);
										intent.putExtra("md5", md5);
										intent.putExtra("attchid", attchid);
										intent.putExtra("attchname", attchname);
										intent.putExtra("curfilepath",
												"first");
										intent.putExtra("curidentifier",
												"first");
										startActivity(intent);
									} else if ("3"
											.equals(pretype)) {
										Intent intent = new Intent(this,
												TextViewActivity.class);
										intent.putExtra("path", path);
										intent.putExtra("md5", md5);
										intent.putExtra("attchid", attchid);
										intent.putExtra("attchname", attchname);
										startActivity(intent);
									}
								}
							} else {
								Utils.showAlert(
										getString(ActivityUtil
												.getResourcesIdentifier(
														getApplicationContext(),
														"R.string.evvevik_tip")),
										getString(ActivityUtil
												.getResourcesIdentifier(
														getApplicationContext(),
														"R.string.evvevik_receive_preattchfailed")),
										this);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Sets up the progress dialog at "0%" with the connect and cancel texts. For preview requests
	 * the task's filename and icon were never set, so the dialog gets null for both.
	 */
	@Override
	public void onInit() {
		initProgress("", "", "");
		String text = getString(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.string.evvevik_mail_connect"));
		String button = getString(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.string.evvevik_mail_cancelconnect"));
		showProdialogBar(text, "", button);
		setProgressValue(text, "0%", button, download.filename, download.typeimgid);
	}

	@Override
	public void onTotalProgress(int total) {
	}

	/**
	 * Converts the callback's percent into the label, for example 42 becomes "42%", and moves the
	 * progress bar to the same value.
	 */
	@Override
	public void onUpdateProgress(int percent) {
		String text = getString(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.string.evvevik_mail_receive"));
		String per = String.valueOf(percent) + "%";
		String button = getString(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.string.evvevik_mail_cancelreceive"));
		this.prodialog.setProgress(percent);
		setProgressValue(text, per, button, download.filename, download.typeimgid);
	}

	/**
	 * Footer bar whose option ids match the four entries added in init.
	 */
	private class ReceiveMenubar extends ButtonMenubar {
		public ReceiveMenubar(View parent) {
			super(parent, 4, 5);
		}

		/**
		 * Reply passes "to" = 1, reply all passes 2 and forward passes 0 to the compose screen; id
		 * 3 deletes. Unknown ids do nothing.
		 */
		public void optionClick(int id) {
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
			default:
				break;
			}
		}

		/**
		 * For type 5, the mail is removed with deleteMail and synced with flag 3, after making
		 * sure Services has a context. Otherwise it is synced with flag 2, removed with removeMail
		 * and the dirty mails are persisted. The success toast and finish() follow in both cases.
		 */
		private void deleteMailDetail() {
			ArrayList<String> todeletelist = new ArrayList<>();
			if (type == 5) {
				Set<Mailinfo> toBeDeleted = new HashSet<Mailinfo>();
				toBeDeleted.add(currentMail);
				service.deleteMail(toBeDeleted);
				todeletelist.add(currentMail.getMailuid() + "," + 3 + ","
						+ currentMail.getMailaccount());
				if (Services.context == null) {
					Services.context = getApplicationContext();
				}
				Services.syncdelete(todeletelist);
			} else {
				todeletelist.add(currentMail.getMailuid() + "," + 2 + ","
						+ currentMail.getMailaccount());
				Services.syncdelete(todeletelist);

				service.removeMail(currentMail, true);
				service.persistDirtyMails();
			}

			Toast.makeText(ReceiveActivity.this, "邮件删除成功", Toast.LENGTH_LONG)
					.show();
			finish();

		}

		/**
		 * The compose screen receives the mode, the mail's account and its uid as the reference
		 * mail.
		 */
		private void toMailDetail(int id) {
			Intent intent = new Intent(ReceiveActivity.this,
					SentMailbodyActivity.class);
			intent.putExtra("to", id);
			intent.putExtra("mailuaccout", currentMail.getMailaccount());
			intent.putExtra("referenceid", currentMail.getMailuid());
			startActivity(intent);
		}

	}

	/**
	 * The preview cache key is the md5 of "<id>_1.txt", for example md5("A1_1.txt"). A cached
	 * entry whose file still exists opens TextViewActivity directly; a stale entry is deleted
	 * before a new request is made.
	 */
	private void processAttachByTxt(String attchid, String attchname,
			String pretype) {
		StringBuffer sb = new StringBuffer();
		sb.append(attchid).append("_").append(1).append(".txt");
		String md5 = Utils.md5(sb.toString());
		PreviewInfo info = Services.previewmng.getPreviewByMD5(md5);
		if (info != null) {
			File file = new File(info.path);
			if (file != null && file.exists()) {
				Intent intent = new Intent(this, TextViewActivity.class);
				intent.putExtra("path", info.path);
				intent.putExtra("md5", md5);
				intent.putExtra("attchid", attchid);
				intent.putExtra("attchname", attchname);
				startActivity(intent);
			} else {
				Services.previewmng.deletePreview(md5);
				previewAttachByTxt(attchid, attchname, pretype);
			}
		} else {
			previewAttachByTxt(attchid, attchname, pretype);
		}
	}

	/**
	 * Same cache rule as the text flow, keyed by "<id>_1.png" and opening ImageViewActivity.
	 */
	private void processAttachByImage(String attchid, String attchname,
			String pretype) {
		StringBuffer sb = new StringBuffer();
		sb.append(attchid).append("_").append(1).append(".png");
		String md5 = Utils.md5(sb.toString());
		PreviewInfo info = Services.previewmng.getPreviewByMD5(md5);
		if (info != null) {
			File file = new File(info.path);
			if (file != null && file.exists()) {
				Intent intent = new Intent(this, ImageViewActivity.class);
				intent.putExtra("path", info.path);
				intent.putExtra("md5", md5);
				intent.putExtra("attchid", attchid);
				intent.putExtra("attchname", attchname);
				startActivity(intent);
			} else {
				Services.previewmng.deletePreview(md5);
				previewAttach(attchid, attchname, pretype);
			}
		} else {
			previewAttach(attchid, attchname, pretype);
		}
	}

	/**
	 * The key here is "<id>.xml" with no page number. A cached entry opens ListItemActivity
	 * starting at "first".
	 */
	private void processAttachByXml(String attchid, String attchname,
			String pretype) {
		StringBuffer sb = new StringBuffer();
		sb.append(attchid).append(".xml");
		String md5 = Utils.md5(sb.toString());
		PreviewInfo info = Services.previewmng.getPreviewByMD5(md5);
		if (info != null) {
			File file = new File(info.path);
			if (file != null && file.exists()) {
				Intent intent = new Intent(this, ListItemActivity.class);
				intent.putExtra("path", info.path);
				intent.putExtra("md5", md5);
				intent.putExtra("attchid", attchid);
				intent.putExtra("attchname", attchname);
				intent.putExtra("curfilepath", "first");
				intent.putExtra("curidentifier", "first");
				startActivity(intent);
			} else {
				Services.previewmng.deletePreview(md5);
				previewAttachByXml(attchid, attchname, pretype);
			}
		} else {
			previewAttachByXml(attchid, attchname, pretype);
		}
	}

	/**
	 * Requests page "1" of a text preview into the cache directory from getCatchFileMode, with the
	 * same task-reuse rule as getAttach.
	 */
	private void previewAttachByTxt(String attchid, String attchName,
			String type) {
		try {
			String version = ActivityUtil
					.getSoftwareVersion(ReceiveActivity.this);
			String account = ActivityUtil.getPreference(this,
					AppConstants.currentMail, "");
			AccountInfo info = Services.accountMng
					.getAccountInfoListByAccountId(account);
			String password = "";
			if (info != null) {
				password = KAesUtil.encrypt(ENCRYSEED, info.password);
			}
			String page = "1";
			Config config = Global.getConfig();
			if (config != null && config.startsso) {
				String token = ActivityUtil.getPreference(this,
						AppConstants.token, "");
				String eid = ActivityUtil
						.getPreference(this, AppConstants.eid, "");
				password = KAesUtil.encrypt(ENCRYSEED, token);
				account = account + "@" + eid;
			}
			ReqPreviewEvt reqAuth = new ReqPreviewEvt(version, account, password,
					attchid, page, type);
			reqAuth.downloadpath = Utils.getCatchFileMode(ReceiveActivity.this);
			reqAuth.attchName = attchName;
			if (download == null
					|| download.getStatus() == UserTask.Status.FINISHED) {
				download = new DownloadTask(this);
			}
			if (download != null
					&& download.getStatus() != UserTask.Status.RUNNING) {
				download.execute(reqAuth);
			}
		} catch (Exception e) {
			com.welmerex.evvevik.util.Log.e("previewAttachByTxt_e="
					+ e.getMessage());
		}

	}

	/**
	 * Same request as the text preview, used for image previews; the preview type in the request
	 * tells the two apart.
	 */
	private void previewAttach(String attchid, String attchName, String type) {
		try {
			String version = ActivityUtil
					.getSoftwareVersion(ReceiveActivity.this);
			String account = ActivityUtil.getPreference(this,
					AppConstants.currentMail, "");
			AccountInfo info = Services.accountMng
					.getAccountInfoListByAccountId(account);
			String password = "";
			if (info != null) {
				password = KAesUtil.encrypt(ENCRYSEED,
						info.password);
			}
			String page = "1";
			Config config = Global.getConfig();
			if (config != null && config.startsso) {
				String token = ActivityUtil.getPreference(this,
						AppConstants.token, "");
				String eid = ActivityUtil
						.getPreference(this, AppConstants.eid, "");
				password = KAesUtil.encrypt(ENCRYSEED, token);
				account = account + "@" + eid;
			}
			ReqPreviewEvt reqAuth = new ReqPreviewEvt(version, account, password,
					attchid, page, type);
			reqAuth.downloadpath = Utils.getCatchFileMode(ReceiveActivity.this);
			reqAuth.attchName = attchName;
			if (download == null
					|| download.getStatus() == UserTask.Status.FINISHED) {
				download = new DownloadTask(this);
			}
			if (download != null
					&& download.getStatus() != UserTask.Status.RUNNING) {
				download.execute(reqAuth);
			}
		} catch (Exception e) {
			com.welmerex.evvevik.util.Log.e("previewAttach_e="
					+ e.getMessage());
		}

	}

	/**
	 * XML previews send an empty page and start at identifier and file path "first" with empty
	 * previous values. These match the extras ListItemActivity receives on the cached path.
	 */
	private void previewAttachByXml(String attchid, String attchName,
			String type) {
		try {
			String version = ActivityUtil
					.getSoftwareVersion(ReceiveActivity.this);
			String account = ActivityUtil.getPreference(this,
					AppConstants.currentMail, "");
			AccountInfo info = Services.accountMng
					.getAccountInfoListByAccountId(account);
			String password = "";
			if (info != null) {
				password = KAesUtil.encrypt(ENCRYSEED, info.password);
			}
			Config config = Global.getConfig();
			if (config != null && config.startsso) {
				String token = ActivityUtil.getPreference(this,
						AppConstants.token, "");
				String eid = ActivityUtil
						.getPreference(this, AppConstants.eid, "");
				password = KAesUtil.encrypt(ENCRYSEED, token);
				account = account + "@" + eid;
			}
			ReqPreviewEvt reqAuth = new ReqPreviewEvt(version, account, password,
					attchid, "", type);
			reqAuth.downloadpath = Utils.getCatchFileMode(ReceiveActivity.this);
			reqAuth.attchName = attchName;
			reqAuth.gidentifier = "first";
			reqAuth.gfilepath = "first";
			reqAuth.gpreidentifier = "";
			reqAuth.gprefilepath = "";
			if (download == null
					|| download.getStatus() == UserTask.Status.FINISHED) {
				download = new DownloadTask(this);
			}
			if (download != null
					&& download.getStatus() != UserTask.Status.RUNNING) {
				download.execute(reqAuth);
			}
		} catch (Exception e) {
			com.welmerex.evvevik.util.Log.e("previewAttachByXml_e="
					+ e.getMessage());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 60 clears the background flag, so onRestart will not show the offline login
		// alert.
		if(resultCode== 60) { 
			isbackground=false;
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println(this.getClass().getName() +"====onRestart()"+"====isbackground=="+isbackground);
		// The check runs one second after restart. If the app had been in the background, the flag
		// is cleared and the offline login alert is shown with mode 3.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(isbackground) {
					isbackground =false;
					DialogUtil.showofflineLoginAlert(ReceiveActivity.this,null,3);
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	protected void onStop() {
		// The flag is set before super.onStop only when the app as a whole has left the
		// foreground, not when another of its own screens covers this one.
		if(!ActivityUtil.isAppOnForeground(this)) //程序是否在前台
		{
			isbackground=true;
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// With the crypto SDK and an existing body file, the unpacked directory (the path without
		// "#####") is deleted so no plain copy remains after the screen closes.
		String mailBody = currentMail.getMailbody();
		if (mailBody != null) {
			File mail = new File(mailBody);
			if (mail.exists() && Global.IS_USE_CRYPTOSDK) {
				String zip = mailBody.replaceAll("#####", "");
				File ziped = new File(zip);
				if (ziped.exists()) {
					FileUtil.deleteFileRecursively(ziped);
				}
			}
		}
		// Cached previews are cleared on a separate thread, after a null check on the preview
		// manager.
		new Thread(){
			@Override
			public void run() {
				if (Services.previewmng!=null)
				{
					Services.previewmng.deletePreView();
				}
			}
		}.start();
		super.onDestroy();
	}
}
