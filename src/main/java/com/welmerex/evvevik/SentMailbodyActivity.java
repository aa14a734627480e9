/*
 * Composes, edits and sends one mail message. It builds a SentMessageInfo from one of several
 * sources: a stored sent item, a mail being forwarded or replied to, a mailto or share intent, or
 * extras from another app. It then fills the From spinner, the To/Cc/Bcc fields with their address
 * chips, the subject and the body. onCreate calls init, which reads extras and mail policy, loads
 * the message, wires the listeners and fills the form, then setmessage, then initFromIntent; the
 * last two need the views init found. Contacts load on a worker thread and return through
 * setHandler, which installs the auto-complete adapters. On send or back, saveSetMail copies the
 * fields into message and either stores a draft or hands the request to Services.setMailHead.
 */
package com.welmerex.evvevik;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.handler.SaveHandler;
import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.ReqGetBodyEvt;
import com.welmerex.evvevik.http.event.ReqSetmailHeadEvt;
import com.welmerex.evvevik.http.event.RspGetBodyEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.ContactManager;
import com.welmerex.evvevik.manage.OutboxManager;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.model.Contactinfo;
import com.welmerex.evvevik.pminterface.ContactDetails;
import com.welmerex.evvevik.pminterface.PMailObject;
import com.welmerex.evvevik.store.AttchmentInfo;
import com.welmerex.evvevik.store.MailAccountInfo;
import com.welmerex.evvevik.store.MessageInfo;
import com.welmerex.evvevik.store.SentMessageInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.FileUtil;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Utils;
import com.welmerex.evvevik.view.AutoNewLineLinerlayout;
import com.welmerex.evvevik.view.CustomDialog;
import com.welmerex.evvevik.view.LinearAttachmentListCompont;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SentMailbodyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for ContactListActivity, one per recipient field. onActivityResult switches on
	 * them to know which contact list and which field to rebuild.
	 */
	private static final int GET_CONTACT = 300;
    private static final int GET_CONTACT_CC = 301;
    private static final int GET_CONTACT_BC = 302;
    /**
     * Message.what that readContacts posts to setHandler once the contact rows are ready.
     */
    private static final int GET_CONTACTS_DONE = 19850128;
	/**
	 * Keys of each auto-complete row map. readContacts fills them, and setHandler binds them to
	 * the name, address and pinyin views of the row layout.
	 */
	public static final String AUTOCOMPLETE_NAME = "name";
	public static final String AUTOCOMPLETE_ADDRESS = "address";
	public static final String AUTOCOMPLETE_PINYIN = "pinyin";
	/**
	 * Request code for the login screen, which is started when a share intent arrives while this
	 * package has no running task.
	 */
	private static final int GET_LOGIN = 1000;
	private Spinner sentfromSpinner;
	private MultiAutoCompleteTextView senttoinfo;
	private MultiAutoCompleteTextView senttoccinfo;
	private MultiAutoCompleteTextView senttobccinfo;
	private AutoNewLineLinerlayout senttomvg;
    private AutoNewLineLinerlayout senttoccmvg;
    private AutoNewLineLinerlayout senttobccmvg;
	private EditText senttosubjectinfo;
	private EditText sentbodyinfo;
	private WebView htmlmailbody = null;
    private CustomDialog cDialog = null;
    /**
     * Holds the sending account addresses shown in sentfromSpinner; getMailaccounts builds it in
     * the same order as the account list, so spinner positions index that list.
     */
    private ArrayAdapter<String> aspnCountries;
	/**
	 * The message being composed. init replaces it with the stored row when a sentid extra is
	 * present. saveSetMail overwrites most of its fields from the views before saving or sending.
	 */
	private SentMessageInfo message;
	/**
	 * Body path of the referenced message, used only when an already stored sent item is edited,
	 * so that message.mailbody keeps the item's own body.
	 */
	private String referencebody;
	public static final int ADDATTACHMENT = 100;
	private CheckBox showorigermail;
	private LinearAttachmentListCompont attachmentListCompont;
	private OutboxManager outboxManager;
	/**
	 * One touch listener shared by the three recipient fields and the subject field. A touch in
	 * the right quarter of a field counts as a press on its trailing icon.
	 */
	private View.OnTouchListener dispatchListener;

	/**
	 * Outbox type from the "type" extra. The default -1 means no OutboxManager is initialised.
	 */
	private int outboxtype;
	/**
	 * Id of the stored sent message being edited, kept as text. Integer.parseInt is applied to it
	 * in init and saveSetMail, so when present it must be numeric.
	 */
	private String sentmailuid;
	private RelativeLayout tosubjecttype;
	private RelativeLayout readreplytype;
	/**
	 * mailuid of the message being replied to or forwarded. A non-blank value selects the second
	 * layout, shows the original-mail checkbox and lets toreceivebody fetch that body.
	 */
	private String referenceid;
	/**
	 * Signature from the sending account's policy. init appends two newlines when it is non-blank
	 * and places it after the blank lines that start a reply body.
	 */
	private String sign = "";
	/**
	 * Display form of the sending account, "name<address>" or just the address. The spinner
	 * listener later sets it to the bare address.
	 */
	private String mailname = "";
	private String mailuaccout;
	/**
	 * The To and Cc addresses of the referenced message, each joined with semicolons without a
	 * trailing one.
	 */
	private String recievers = "";
	private String copys = "";
	/**
	 * Contacts known to the activity. setHandler replaces the contents with the loaded list, and
	 * addLocalAddress appends reply senders. getEmailAddress and sentMail look names up here.
	 * onDestroy sets it to null.
	 */
	private ArrayList<ContactDetails> emails = new ArrayList<ContactDetails>();
	/**
	 * Contacts chosen for To, Cc and Bcc through the picker, auto-complete or reply-all.
	 * getEmailAddress lets these lists override matches found in emails.
	 */
	private ArrayList<ContactDetails> receiver = new ArrayList<ContactDetails>();
	private ArrayList<ContactDetails> ccReceiver = new ArrayList<ContactDetails>();
	private ArrayList<ContactDetails> bccReceiver = new ArrayList<ContactDetails>();
	/**
	 * Rows shared by all three auto-complete adapters. readContacts rebuilds them on its worker
	 * thread before posting GET_CONTACTS_DONE.
	 */
	private ArrayList<HashMap<String, String>> mAutoDatas = new ArrayList<HashMap<String,String>>();
	private AutoCompleteAdapter mSenttoinfoAdapter;
	private AutoCompleteAdapter mSenttoccinfoAdapter;
	private AutoCompleteAdapter mSenttobccinfoAdapter;
	/**
	 * Collapsed one-line summary that stands in for the Cc/Bcc area. Tapping it reveals
	 * mMailOtherInfors, and tapping the To field collapses it again.
	 */
	private TextView mMailCommonInfors;
	private LinearLayout mMailOtherInfors;

	/**
	 * Value of the "feedback" extra. 1 prefills the To field and the subject from resource
	 * strings.
	 */
	private int feedback;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        this.setContentView(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.layout.evvevik_sentmailinfolayout")); 
        if(init()){
        	setmessage();
        	initFromIntent(this.getIntent());
        }
	}
	
	/**
	 * Wires the title bar. The left text asks whether to save a draft when any header field has
	 * text and otherwise just finishes; the right text sends. It reads message.issented, so
	 * message must be set before this runs.
	 */
	private void initHeader(){
		
		TextView messagegoback = (TextView)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.setting_text_left"));
		messagegoback.setText(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.string.evvevik_goBack"));
		messagegoback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if (isHasMailContent()){
					queryDraftAndQuit();
				}else{
					finish();
				}
			}
		});
		
		TextView headtext = (TextView)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.setting_text"));
		headtext.setText(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.string.evvevik_create_new_mail"));
		// issented 0 marks a message that was already sent, so the title shows the "sent" label
		// instead of the new-mail string.
		if(message.issented == 0)
			headtext.setText("已发送");
		
		TextView saveset = (TextView)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.setting_text_right"));
		saveset.setVisibility(View.VISIBLE);
		saveset.setText(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.string.evvevik_menubar_send"));
		saveset.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				// Sending needs either typed text in To or at least one To chip. getaddstring with
				// an empty default returns only the chip tags, so an empty result means no chips.
				if((SentMailbodyActivity.this.senttoinfo!=null && SentMailbodyActivity.this.senttoinfo.getText().toString().trim().length()!=0) ||
						!TextUtils.isEmpty(getaddstring("",SentMailbodyActivity.this.senttomvg)))
				{
					String mailaccount = ActivityUtil.getPreference(SentMailbodyActivity.this, AppConstants.currentMail, "");
					// ActivityUtil.checkmailstatus receives the chosen From address and a Handler.
					// Any message delivered to that Handler runs saveSetMail(true), which sends
					// the mail and finishes the activity.
					ActivityUtil.checkmailstatus(mailaccount, SentMailbodyActivity.this,(String)sentfromSpinner.getSelectedItem(), new Handler(){

						@Override
						public void handleMessage(Message msg) {
							saveSetMail(true);
						}});
				}else{
					Toast.makeText(SentMailbodyActivity.this, "未指定邮件地址", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Loads all state and builds the form, in this order: extras and policy flags, the stored row,
	 * choice of layout, account and signature, copying from the referenced mail, listeners,
	 * filling the fields, reply and forward rules, body and signature, and finally the
	 * contact-loading thread. It returns false only after finishing for lack of a default account.
	 * onActivityResult runs it again after a successful login.
	 */
	private boolean init(){
		tosubjecttype = (RelativeLayout)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.tosubjecttype"));
		tosubjecttype.setVisibility(View.GONE);
		senttosubjectinfo = (EditText)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.senttosubjectinfo"));
		
	    Intent intent = this.getIntent();
	    // The "mailuaccout" extra names the sending address. When it is missing, the policy's
	    // default mail account is used instead.
	    mailuaccout = intent.getStringExtra("mailuaccout");
		
		sentmailuid = intent.getStringExtra("sentid");
		referenceid = intent.getStringExtra("referenceid");
		message = new SentMessageInfo();
		String subjectonlyread = null;
		// Three policy flags are read once here. SUBJECTONLYREAD "1" makes the subject
		// non-focusable on replies, SUBJECTSIGN "1" enables the subject-type radio row and subject
		// tags, and READREPLY "1" shows the read-receipt row.
		if(Global.getGlobal().mailPolicy != null)
			subjectonlyread = Global.getGlobal().mailPolicy.get(AppConstants.SUBJECTONLYREAD);
		String subjectsign = null;
		if(Global.getGlobal().mailPolicy != null)
			subjectsign = Global.getGlobal().mailPolicy.get(AppConstants.SUBJECTSIGN);
		String readreply = null;
		if(Global.getGlobal().mailPolicy != null)
			readreply = Global.getGlobal().mailPolicy.get(AppConstants.READREPLY);
		// A non-blank sentid loads the stored row. The id is parsed back into the object, and from
		// is set to the row's sending account.
		if(sentmailuid != null && sentmailuid.trim().length() > 0){
			message = Services.messageMng.getSentMessageInfoBySentMialId(sentmailuid);
			message.sentid = Integer.parseInt(sentmailuid);
			message.from = message.mailaccount;
		}
		
		// When a message that was already sent is opened without a referenceid extra, the
		// reference stored with it is used.
		if(message.issented == 0 && TextUtils.isEmpty(referenceid))
			referenceid = message.referenceid;
		// Any reference switches to the second layout. That is why tosubjecttype and
		// senttosubjectinfo are looked up again here: the views found earlier belonged to the
		// layout that was just replaced.
		if((message.referenceid != null && message.referenceid.trim().length() > 0) || (referenceid != null && referenceid.trim().length() > 0))
		{
			this.setContentView(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.layout.evvevik_sentmailinfolayout2")); 
			readreplytype = (RelativeLayout)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.readreplytype"));
			readreplytype.setVisibility(View.GONE);
			tosubjecttype = (RelativeLayout)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.tosubjecttype"));
			senttosubjectinfo = (EditText)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.senttosubjectinfo"));
			if(!TextUtils.isEmpty(subjectonlyread)&&"1".equals(subjectonlyread))
			{
				senttosubjectinfo.setFocusable(false);
			}
		}else if(!TextUtils.isEmpty(subjectsign)&&"1".equals(subjectsign)&&
				(message == null || message.issented == 2 || message.issented == -1)){
				tosubjecttype.setVisibility(View.VISIBLE);
		}
		
		// Looked up after any layout swap so the field points at a view in the current layout. It
		// is hidden for now, and the READREPLY check near the end of init decides its final
		// visibility.
		readreplytype = (RelativeLayout)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.readreplytype"));
		readreplytype.setVisibility(View.GONE);//屏蔽回执
		
		initHeader();
		attachmentListCompont = new LinearAttachmentListCompont(this);

		outboxtype = intent.getIntExtra("type", -1);
		if(outboxtype >-1){
			outboxManager = OutboxManager.getInstance();
			outboxManager.initOutboxItems(SentMailbodyActivity.this, outboxtype);
		}
		feedback = intent.getIntExtra("feedback", -1);
		String currentuser = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
		// With no account extra, the policy is reloaded for the logged-in user, initialising
		// Global first when its data path is unset, and defaultmailaccount is read from it. If
		// there is still no account, the activity finishes and a toast tells the user either to
		// log in or to set a default mailbox.
		if(mailuaccout == null){
			if(!TextUtils.isEmpty(currentuser)){
				if(Global.dataRootPath == null)
					Global.getGlobal().init(this);
				Global.getGlobal().setMailPolicy(currentuser, Global.getGlobal().mailPolicy == null ? null : Global.getGlobal().mailPolicy.get(AppConstants.userpass));
			}
			mailuaccout = Global.getGlobal().mailPolicy.get(AppConstants.defaultmailaccount);
			if(mailuaccout == null || mailuaccout.trim().length() <= 0)
			{
				this.finish();
				Toast.makeText(this.getApplicationContext(), TextUtils.isEmpty(currentuser)?" 请先配置邮件客户端，并登录  ":" 缺少默认邮箱设置，请先设置！", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		if(mailuaccout != null){
			MailAccountInfo mailinfo = Services.mailaccountMng.getMailAccountInfoListByAccountIdandMailAccount(currentuser, mailuaccout);
			// The global sign entry is removed, and the signature is read from the policy of the
			// account that owns mailuaccout. When no account record matches, sign keeps its
			// earlier value.
			Global.getGlobal().mailPolicy.remove(AppConstants.sign);
			if(mailinfo != null){
				
				Object signobject = Services.mailPolicy.getMailPolicyInfoListByAccountId(mailinfo.accountid).get(AppConstants.sign);
				if(signobject != null)
					sign = signobject.toString();
				if(sign == null)
					sign = "";
				mailname = mailinfo.name;
			}
			if(mailname != null && mailname.length() > 0)
				mailname = mailname + "<"+mailuaccout+">";
			else
				mailname = mailuaccout;
			if(sign.trim().length() > 0){
				sign = sign + " \n\n";
			}
			
		}
		// The "to" extra selects the compose mode: -1 for new mail, 0 for forward, 1 for reply, 2
		// for reply all. Any other value gets no mode-specific handling.
		int totype = intent.getIntExtra("to", -1);
		if(referenceid != null && referenceid.trim().length() > 0){
			MessageInfo frommessage = Services.messageMng.getMessageInfoListByMailuid(referenceid);
			if(!TextUtils.isEmpty(subjectonlyread)&&"1".equals(subjectonlyread))
			{
				senttosubjectinfo.setFocusable(false);
			}
			// Only a message without a stored id (sentid <= -1) copies from the referenced mail,
			// so an edited draft keeps its own fields.
			if(frommessage != null && message.sentid <= -1){
				message.subject = frommessage.subject;
				// Recipients, from and account are copied only for a fresh compose. When a stored
				// item is being edited, the referenced body goes to referencebody instead of
				// message.mailbody.
				if(TextUtils.isEmpty(sentmailuid)){
					message.to = frommessage.to;
					message.cc = frommessage.cc;
					message.mcc = null;
					message.from = frommessage.from;
				}
				if(sentmailuid == null || sentmailuid.trim().length() <= 0){
					message.mailaccount = frommessage.mailaccount;
				}
				if(sentmailuid != null && sentmailuid.trim().length() > 0){
					referencebody = frommessage.mailbody;
				}else
				    message.mailbody = frommessage.mailbody;
				message.mailsize = frommessage.mailsize;
				message.referenceid = frommessage.mailuid;
				message.priority = frommessage.priority;
				message.readreply = frommessage.readreply;
				message.recvtype = frommessage.recvtype;
				// Attachments of the original are carried over only when forwarding (to == 0).
				if(totype == 0)
				    message.attchments = frommessage.attchments;
				message.mailuid = frommessage.mailuid;
				message.receivetime = frommessage.receivetime;
				// Example: to {"a@x","b@x"} becomes "a@x;b@x;" in the loop, and the trailing
				// semicolon is then cut to give "a@x;b@x".
				if(frommessage.to != null)
				{
					StringBuffer sb = new StringBuffer();
					for(int i=0;i<frommessage.to.length;i++)
					{
						sb.append(frommessage.to[i]).append(";");
					}
					recievers = sb.toString();
					if(recievers != null && recievers.endsWith(";"))
					{
						recievers = recievers.substring(0, recievers.length()-1);
					}
				}
				if(frommessage.cc != null)
				{
					StringBuffer sb = new StringBuffer();
					for(int i=0;i<frommessage.cc.length;i++)
					{
						sb.append(frommessage.cc[i]).append(";");
					}
					copys = sb.toString();
					if(copys != null && copys.endsWith(";"))
					{
						copys = copys.substring(0, copys.length()-1);
					}
				}
			}
		}
		// Existing attachments are listed by attachment id and file name, and the attachment area
		// is made visible.
		if(message.attchments != null && message.attchments.size() > 0){
			attachmentListCompont.setAttachmentLayoutVisibility(View.VISIBLE);
			for(AttchmentInfo att:message.attchments){
				attachmentListCompont.addFile(att.attchid, att.filename);
			}
		}


		// Computes the touch position as x divided by the view width. Above 0.75 the event is
		// consumed: down shows the pressed icon, up opens a picker, and a move back out of that
		// area or a cancel restores the icon. Each field's tag is set to false before this
		// listener is attached because the tag is unboxed into a boolean.
		dispatchListener=new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {

				float touchArea=event.getX()/v.getWidth();

				EditText et=(EditText)v;

				Boolean isPressed=(Boolean)(v.getTag());

				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					if(touchArea>0.75){
						pressEditView(et,isPressed);
						return true;
					}else{
						return false;
					}
				case MotionEvent.ACTION_UP:
					if(touchArea>0.75){
						handleEditViewUp(et,isPressed);
						return true;
					}else
						return false;
				case MotionEvent.ACTION_CANCEL:
					cancelEditView(et,isPressed);
					break;
				case MotionEvent.ACTION_MOVE:
					if(touchArea>0.75){
					}else{
						cancelEditView(et,isPressed);
					}

					break;
				default:
					break;
				}
				return false;
			}

			// Marks the field pressed through its tag. For every field except the subject, it
			// swaps the right drawable to the pressed image, bounded to the image's intrinsic
			// size.
			private void pressEditView(EditText v,boolean isPressed){
				v.setTag(true);

				if(v!=senttosubjectinfo){
					Drawable rightDrawable=SentMailbodyActivity.this.getResources().getDrawable(ActivityUtil.getResourcesIdentifier(SentMailbodyActivity.this.getApplicationContext(),"R.drawable.evvevik_add_edittext_pressed"));
					rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
					v.setCompoundDrawables(null,null,rightDrawable,null);

				}
			}

			// Does nothing unless the field was marked pressed. Otherwise it restores the normal
			// right drawable (except on the subject) and clears the pressed tag.
			private void cancelEditView(EditText v,boolean isPressed){
				if(isPressed){

					if(v!=senttosubjectinfo){
						Drawable rightDrawable=SentMailbodyActivity.this.getResources().getDrawable(ActivityUtil.getResourcesIdentifier(SentMailbodyActivity.this.getApplicationContext(),"R.drawable.evvevik_add_edittext"));
						rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
						v.setCompoundDrawables(null,null,rightDrawable,null);
					}
					v.setTag(false);
				}
			}

			// On release inside the icon area, opens ContactListActivity with that field's current
			// contact list so the picker can show the existing selection. The subject field's icon
			// opens the attachment chooser instead.
			private void handleEditViewUp(EditText v,boolean isPressed){
				if(isPressed){
					cancelEditView(v,isPressed);
					Intent addContact = new Intent(SentMailbodyActivity.this, ContactListActivity.class);
					if(v == senttoinfo){
						Bundle bundle = new Bundle();  
					    bundle.putParcelableArrayList("contact_results_selected_list", receiver);
					    addContact.putExtras(bundle);
						SentMailbodyActivity.this.startActivityForResult(addContact, GET_CONTACT);
					}else if(v == senttoccinfo){
						Bundle bundle = new Bundle();  
					    bundle.putParcelableArrayList("contact_results_selected_list", ccReceiver);
					    addContact.putExtras(bundle);
						SentMailbodyActivity.this.startActivityForResult(addContact, GET_CONTACT_CC);
					}else if(v == senttobccinfo){
						Bundle bundle = new Bundle();  
					    bundle.putParcelableArrayList("contact_results_selected_list", bccReceiver);
					    addContact.putExtras(bundle);
						SentMailbodyActivity.this.startActivityForResult(addContact, GET_CONTACT_BC);
					}else if(v == senttosubjectinfo){
						addAttachment();
					}
				}
			}
		};
		mMailOtherInfors = (LinearLayout) findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(), "R.id.mail_other_infor"));
		mMailCommonInfors = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(), "R.id.mail_common_infor"));
		// Accounts of the logged-in user. Later steps use this list to name the sending account in
		// the summary line and, in reply-all, to drop the user's own address.
		List<MailAccountInfo> list = Services.mailaccountMng.getMailAccountInfoListByAccountId(currentuser);
		mMailCommonInfors.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMailOtherInfors.setVisibility(View.VISIBLE);
				mMailCommonInfors.setVisibility(View.GONE);
				
			}
		});
		RelativeLayout tobrl = (RelativeLayout)SentMailbodyActivity.this.findViewById(ActivityUtil.getResourcesIdentifier(SentMailbodyActivity.this.getApplicationContext(),"R.id.senttoinfo_buttonslayout"));
		// Each recipient field gets its own AutoNewLineLinerlayout. EditorDelControl fills it with
		// address chips, and getaddstring reads their tags back at send time.
		senttomvg = new AutoNewLineLinerlayout(this);
		senttomvg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		tobrl.addView(senttomvg);
		
		RelativeLayout toccbrl = (RelativeLayout)SentMailbodyActivity.this.findViewById(ActivityUtil.getResourcesIdentifier(SentMailbodyActivity.this.getApplicationContext(),"R.id.senttoccinfo_buttonslayout"));
		senttoccmvg = new AutoNewLineLinerlayout(this);
		senttoccmvg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		toccbrl.addView(senttoccmvg);
		
		RelativeLayout tobccbrl = (RelativeLayout)SentMailbodyActivity.this.findViewById(ActivityUtil.getResourcesIdentifier(SentMailbodyActivity.this.getApplicationContext(),"R.id.senttobccinfo_buttonslayout"));
		senttobccmvg = new AutoNewLineLinerlayout(this);
		senttobccmvg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		tobccbrl.addView(senttobccmvg);
		
		senttoinfo = (MultiAutoCompleteTextView)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.senttoinfo"));
		senttoinfo.setTag(false);
		senttoinfo.setOnTouchListener(dispatchListener);
		// Tapping To collapses Cc/Bcc back into the summary line. With one account or none, the
		// summary shows only the Cc/Bcc label; otherwise it shows the label followed by the
		// selected account.
		senttoinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMailOtherInfors.setVisibility(View.GONE);
				mMailCommonInfors.setVisibility(View.VISIBLE);
				String common = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_mailinfo_common"));
				if(sentfromSpinner.getCount() <= 1){
					common = "抄送/密送 :";
				}else{
				    common = common + sentfromSpinner.getSelectedItem();
				}
				mMailCommonInfors.setText(common);
			}
		});
		// IME Next turns the typed text into chips, and the editor action is always reported as
		// handled. To reacts only to Next, while Cc and Bcc also react to IME_NULL.
		senttoinfo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					EditorDelControl(v,senttoinfo.getId());
					break;
				default:
					break;
				}
				
				return true;
			}
		});
		senttoinfo.setOnKeyListener(keylistener);
		senttoccinfo = (MultiAutoCompleteTextView)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.senttoccinfo"));
		senttoccinfo.setTag(false);
		senttoccinfo.setOnTouchListener(dispatchListener);
		
		senttoccinfo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_NULL:
				case EditorInfo.IME_ACTION_NEXT:
					EditorDelControl(v,senttoccinfo.getId());
					break;
				default:
					break;
				}
				
				return true;
			}
		});
		senttoccinfo.setOnKeyListener(keylistener);
		senttobccinfo = (MultiAutoCompleteTextView)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.senttobccinfo"));
		senttobccinfo.setTag(false);
		senttobccinfo.setOnTouchListener(dispatchListener);
		senttobccinfo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_NULL:
				case EditorInfo.IME_ACTION_NEXT:
					EditorDelControl(v,senttobccinfo.getId());
					break;
				default:
					break;
				}
				
				return true;
			}
		});
		senttobccinfo.setOnKeyListener(keylistener);
		senttosubjectinfo.setTag(false);
		senttosubjectinfo.setOnTouchListener(dispatchListener);
		// The watcher caps the subject length at 512 characters.
		senttosubjectinfo.addTextChangedListener(mTextWatcher);
        showorigermail = (CheckBox)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.hasorigermail"));
		htmlmailbody = (WebView)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.htmlmailbody"));
		sentbodyinfo = (EditText)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.sentbodyinfo"));
		// When replying or forwarding, the original-mail checkbox is shown. The body EditText is
		// given the checkbox's own layout-params object, with its height set to wrap_content.
		if(referenceid != null && referenceid.trim().length() > 0){
			showorigermail.setVisibility(View.VISIBLE);
			sentbodyinfo.setBackgroundResource(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(), "R.drawable.evvevik_bg_item_apple_middle"));
			ViewGroup.LayoutParams lp = showorigermail.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			showorigermail.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			sentbodyinfo.setLayoutParams(lp);
			if(!TextUtils.isEmpty(subjectonlyread)&&"1".equals(subjectonlyread))
			{
				senttosubjectinfo.setFocusable(false);
			}
		}else{
			if(showorigermail != null)
			   showorigermail.setVisibility(View.GONE);
		}
        if(showorigermail != null){
		    // Checking the box shows the original mail in the WebView and unchecking hides it. The
		    // body value is treated as a file path, and nothing is shown unless that file exists.
		    showorigermail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(isChecked){
					String mailBody = SentMailbodyActivity.this.message.mailbody;
					// When editing a stored item that itself references another mail, the original
					// body path is held in referencebody rather than in message.mailbody.
					if(sentmailuid != null && sentmailuid.trim().length() > 0 && message.issented == 0 && !TextUtils.isEmpty(referenceid))
						mailBody = referencebody;
					if(mailBody != null && new File(mailBody).exists()){
						htmlmailbody.setVisibility(View.VISIBLE);
						htmlmailbody.setBackgroundColor(SentMailbodyActivity.this.getResources().getColor(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.color.evvevik_backgroundgray_color")));
						WebSettings webSettings = htmlmailbody.getSettings();
						webSettings.setSavePassword(false);
						webSettings.setSaveFormData(false);
						webSettings.setJavaScriptEnabled(false);
						webSettings.setSupportZoom(true);
						webSettings.setBuiltInZoomControls(true);
						webSettings.setUseWideViewPort(true);
						webSettings.setLoadWithOverviewMode(true);
						webSettings.setDefaultTextEncodingName("UTF-8");
			            // A one-digit mailfonttype maps 0 to 200, 1 to 250, 2 to 300 and 3 to 350
			            // percent initial scale. A missing, longer or other value gives 200; for
			            // example, "2" gives 300. Text zoom stays at 135 in every case.
			            String fonttype = Global.getGlobal().mailPolicy.get(AppConstants.mailfonttype);
			            int fontvalue = 0;
			            if(fonttype != null && fonttype.length() == 1)
			            {
			            	fontvalue = Integer.parseInt(fonttype);
			            }
			            switch (fontvalue)
						{
							case 0:
								fontvalue = 200;
								break;
							case 1:
								fontvalue =250;
								break;
							case 2:
								fontvalue =300;
								break;
							case 3:
							    fontvalue =350;
							    break;
						
							default:
								fontvalue = 200;
								break;
						}
			            webSettings.setTextZoom(135);
			            webSettings.setUseWideViewPort(true);
			            htmlmailbody.setInitialScale(fontvalue);
					    // Removing "#####" from the body path gives a folder. When the crypto SDK
					    // is in use, the stored file is unzipped into that folder the first time,
					    // and the page loaded is <folder>/<referenceid>.html. onDestroy deletes
					    // this folder again.
					    String zip = mailBody.replaceAll("#####", "");
					    if(Global.IS_USE_CRYPTOSDK){
					    	File ziped = new File(zip);
					    	if(!ziped.exists())
					    	   FileUtil.Unzip(FileUtil.getInputStream(mailBody, SentMailbodyActivity.this), zip);
					    }
					    htmlmailbody.loadUrl("file://"+zip+System.getProperty("file.separator")+ referenceid +".html");
					}
				}else{
					htmlmailbody.setVisibility(View.GONE);
				}
				
			}});
        }
		// Checking the box here fires the listener above, so a body file that is already present
		// is displayed at once.
		if(showorigermail != null)
           showorigermail.setChecked(true);
		// A message with a stored id fills To, Cc and Bcc from its arrays through
		// Utils.formatMailAddress, or empties each field whose array is null or empty. The body
		// text is set only when issented is not -1.
		if(this.message!=null&&this.message.sentid!=-1){
			String messad = "";
			if(message.to != null && message.to.length > 0){
				for(String to:message.to){
					if((message.issented != -1 || !this.mailuaccout.equals(to)) && to != null && to.trim().length() > 0)
					    messad = messad + to +",";
				}
				senttoinfo.setText(Utils.formatMailAddress(message.to));
			}
			else
				senttoinfo.setText("");
			String messad1 = "";
			if(message.cc != null && message.cc.length > 0)
			{
				for(String cc:message.cc)
				{
					if(cc != null && cc.trim().length() > 0 && !cc.contains(mailuaccout))
					   messad1 = messad1 + cc +",";
				}
				senttoccinfo.setText(Utils.formatMailAddress(message.cc));
			}
			else
				senttoccinfo.setText("");
			if(messad1.endsWith(",") && messad1.length() != 1){
				messad1.substring(0, messad1.lastIndexOf(","));
			}
			messad1 = "";
			if(message.mcc != null && message.mcc.length > 0)
			{
				for(String mcc:message.mcc)
				{
					if(mcc != null && mcc.trim().length() > 0 && !mcc.contains(mailuaccout))
					    messad1 = messad1 + mcc +",";
				}
				if(messad1.endsWith(",") && messad1.length() != 1){
					messad1.substring(0, messad1.lastIndexOf(","));
				}
				senttobccinfo.setText(Utils.formatMailAddress(message.mcc));
			}
			else
				senttobccinfo.setText("");
			senttosubjectinfo.setText(message.subject);
			if(this.message.issented != -1)
				sentbodyinfo.setText(message.mailbody);
		}
		// Fills the From spinner and returns the chosen index, or -1 when there are no accounts.
		// Every later use falls back to index 0.
		int po = getMailaccounts();
		
		// The summary names message.from when it is non-blank, and otherwise the chosen account.
		// message.from is trimmed here, so it must not be null whenever the account list is
		// non-empty.
		if(list!=null&&!list.isEmpty()){
			String common = getString(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(), "R.string.evvevik_mailinfo_common"));
			if(this.message!=null && message.from.trim().length() > 0){
				common = common + message.from;
			}else{
			    common = common + list.get(po>-1?po:0).mailaccount;
			}
			if(sentfromSpinner.getCount() <= 1){
				common = "抄送/密送 :";
			}
			mMailCommonInfors.setText(common);
		}
		// In reply and forward modes, the summary names the chosen account. The account list is
		// indexed here, so it must not be empty.
		if(totype != -1){
			String common = getString(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(), "R.string.evvevik_mailinfo_common"));
			if(sentfromSpinner.getCount() <= 1){
				common = "抄送/密送 :";
				mMailCommonInfors.setText(common);
			}else{
			    mMailCommonInfors.setText(common + list.get(po>-1?po:0).mailaccount);
			}
			// Forward clears all three recipient arrays and fields. When SUBJECTSIGN is "1" and
			// SUBJECTVALUE holds tags separated by '|', a leading tag stays in front of the
			// forward prefix; for example, tags "[A]|[B]" and subject "[B]Plan" give "[B]" +
			// prefix + "Plan". Otherwise the prefix is simply put before the whole subject.
			switch (totype) {
			case 0:
				message.to = new String[]{""};
				message.cc = new String[]{""};
				message.mcc = new String[]{""};
				senttoinfo.setText("");
				senttoccinfo.setText("");
				senttobccinfo.setText("");
				String subjectvalue = null;
				if(Global.getGlobal().mailPolicy != null)
					subjectvalue = Global.getGlobal().mailPolicy.get(AppConstants.SUBJECTVALUE);
				if("1".equals(subjectsign)&&!TextUtils.isEmpty(subjectvalue)){
					String[] subvalue = subjectvalue.split("\\|");
					boolean hasv = false;
					for(int i=0; subvalue!=null && i < subvalue.length; i++){
						if(message.subject.startsWith(subvalue[i])){
							message.subject = subvalue[i]+"转发："+message.subject.substring(subvalue[i].length());
							hasv = true;
							break;
						}
					}
					senttosubjectinfo.setText(hasv?message.subject:"转发："+message.subject);
				}else{
				    senttosubjectinfo.setText("转发："+message.subject);
				}
				break;
			// Reply addresses only the original sender. That sender is added to receiver and, when
			// in "name<addr>" form, to emails through addLocalAddress. The subject gets the reply
			// prefix with the same tag rule, and the cursor moves to the start of the body.
			case 1:
				senttoinfo.setText(Utils.formatMailAddress(message.from)+",");
				message.to = new String[]{message.from};
				message.cc = new String[]{""};
				message.mcc = new String[]{""};
				ContactDetails item = Utils.string2EmailContacts(message.from);
				if(item != null)
				    receiver.add(item);
				this.addLocalAddress(message.to);
				senttoccinfo.setText("");
				senttobccinfo.setText("");
				subjectvalue = null;
				if(Global.getGlobal().mailPolicy != null)
					subjectvalue = Global.getGlobal().mailPolicy.get(AppConstants.SUBJECTVALUE);
				if("1".equals(subjectsign)&&!TextUtils.isEmpty(subjectvalue)){
					String[] subvalue = subjectvalue.split("\\|");
					boolean hasv = false;
					for(int i=0; subvalue!=null && i < subvalue.length; i++){
						if(message.subject.startsWith(subvalue[i])){
							message.subject = subvalue[i]+"回复："+message.subject.substring(subvalue[i].length());
							hasv = true;
							break;
						}
					}
					senttosubjectinfo.setText(hasv?message.subject:"回复："+message.subject);
				}else{
				    senttosubjectinfo.setText("回复："+message.subject);
				}
				sentbodyinfo.requestFocus();
				sentbodyinfo.setSelection(0);
				break;
			// Reply-all clears Bcc and gives the subject the reply prefix with the tag rule. It
			// keeps Cc without the sending account, and rebuilds To from the original To, minus
			// the sending account and duplicates, plus the original sender unless that is the
			// sending account.
			case 2:
				message.mcc = new String[]{""};
				senttobccinfo.setText("");
				subjectvalue = null;
				if(Global.getGlobal().mailPolicy != null)
					subjectvalue = Global.getGlobal().mailPolicy.get(AppConstants.SUBJECTVALUE);
				if("1".equals(subjectsign)&&!TextUtils.isEmpty(subjectvalue)){
					String[] subvalue = subjectvalue.split("\\|");
					boolean hasv = false;
					for(int i=0; subvalue!=null && i < subvalue.length; i++){
						if(message.subject.startsWith(subvalue[i])){
							message.subject = subvalue[i]+"回复："+message.subject.substring(subvalue[i].length());
							hasv = true;
							break;
						}
					}
					senttosubjectinfo.setText(hasv?message.subject:"回复："+message.subject);
				}else{
				    senttosubjectinfo.setText("回复："+message.subject);
				}
				// Cc entries are compared by the text inside the angle brackets, or by the trimmed
				// entry when there are none. Entries equal to the sending account, or rejected by
				// Utils.string2EmailContacts, are dropped; the rest go to ccReceiver and into the
				// field with a trailing comma.
				if(message.cc != null && message.cc.length > 0){
					this.addLocalAddress(message.cc);
					mMailOtherInfors.setVisibility(View.VISIBLE);
					mMailCommonInfors.setVisibility(View.GONE);
					MailAccountInfo ma = list.get(po>-1?po:0);
					ArrayList<String> tolist = new ArrayList<String>();
					for(String cc:message.cc){
					    if(cc != null && cc.trim().length() > 0){
					    	String tostring = "";
					    	if(cc != null && cc.trim().length() > 0){
					        	if(cc.contains("<") && cc.contains(">")){
					        		int start = cc.indexOf("<")+1;
					        		int end = cc.indexOf(">");
					        		tostring = cc.substring(start ,end);
					        	}else{
					        		tostring = cc.trim();
					        	}
					        }
					    	if(!ma.mailaccount.equalsIgnoreCase(tostring)){
					    		ContactDetails ccitem = Utils.string2EmailContacts(cc);
								if(ccitem != null){
									tolist.add(cc);
								    this.ccReceiver.add(ccitem);
								}
					    	}
					    }
					}
					message.cc = tolist.toArray(new String[tolist.size()]);
					String tostring = Utils.formatMailAddress(message.cc);
					if(tostring != null && tostring.trim().length() > 0)
					    senttoccinfo.setText(Utils.formatMailAddress(message.cc)+",");
				}
				// tolisttmp holds bare addresses so that duplicates are skipped. Example: account
				// me@x, from "Bob<b@x>" and to {"me@x","c@x","c@x"} give to {"c@x","Bob<b@x>"}.
				if(message.to != null && message.to.length > 0){
					if(po<=-1)
						po = 0;
					MailAccountInfo ma = list.get(po);
					ArrayList<String> tolist = new ArrayList<String>();
					ArrayList<String> tolisttmp = new ArrayList<String>();
					boolean toaddfrom = true;
					String mfrom = message.from.trim();
		        	if(mfrom.contains("<") && mfrom.contains(">")){
		        		int start = mfrom.indexOf("<")+1;
		        		int end = mfrom.indexOf(">");
		        		mfrom = mfrom.substring(start ,end);
		        	}
					
					if(ma.mailaccount.equalsIgnoreCase(mfrom))
						toaddfrom = false;
					for(String toinfo:message.to){
						String tostring = "";
						if(toinfo != null && toinfo.trim().length() > 0){
				        	if(toinfo.contains("<") && toinfo.contains(">")){
				        		int start = toinfo.indexOf("<")+1;
				        		int end = toinfo.indexOf(">");
				        		tostring = toinfo.substring(start ,end);
				        	}else{
				        		tostring = toinfo.trim();
				        	}
				        }
						if(!ma.mailaccount.equalsIgnoreCase(tostring)&&!tolist.contains(tostring)&&!tolisttmp.contains(tostring))
				        {
							tolist.add(toinfo);
							tolisttmp.add(tostring);
				        }
					}
					if(toaddfrom && !tolisttmp.contains(mfrom))
						tolist.add(message.from);
					tolisttmp.clear();
					message.to = tolist.toArray(new String[tolist.size()]);
					String tostring = Utils.formatMailAddress(message.to);
					if(tostring != null && tostring.trim().length() > 0){
					    senttoinfo.setText(Utils.formatMailAddress(message.to) + ",");
					}
					for(String to:message.to){
						if(to != null && to.trim().length() > 0){
							ContactDetails toitem = Utils.string2EmailContacts(to);
							if(toitem != null)
							    receiver.add(toitem);
						}
					}
				}else{
					// With no original To, reply-all falls back to the sender alone.
					senttoinfo.setText(Utils.formatMailAddress(message.from) + ",");
					receiver.add(Utils.string2EmailContacts(message.from));
				}
				sentbodyinfo.requestFocus();
				sentbodyinfo.setSelection(0);
				break;
			default:
				break;
			}
			// A plain-text body, meaning one that is neither an existing file nor under the
			// attachment folder, goes above the signature. Any other body is a downloaded file
			// shown in the WebView: the editor gets blank lines plus the signature, and
			// toreceivebody fetches the referenced body.
			if(this.message.mailbody != null && this.message.mailbody.length() > 0){
				if(!new File(this.message.mailbody).exists()&&!this.message.mailbody.startsWith(Global.mSdCardPath+AppConstants.attachLocation)){
				    sentbodyinfo.setText(this.message.mailbody   + " \n\n\n\n"+sign);
				    if(sentmailuid != null && sentmailuid.trim().length() > 0 && message.issented == 0 && !TextUtils.isEmpty(referenceid))
				    	toreceivebody(referenceid);
				}else
					try
					{
						sentbodyinfo.setText(" \n\n\n\n\n\n\n\n"+sign);
						toreceivebody(referenceid);
					}catch(Exception e){
						
					}
				
			}else{
				// With no body at all, reply and forward modes fetch it from the server after
				// inserting blank lines and the signature.
				if(totype > -1){
					sentbodyinfo.setText(" \n\n\n\n\n\n\n\n"+sign);
					toreceivebody(referenceid);
				}else{
				    sentbodyinfo.setText(" \n\n\n\n\n\n\n\n"+sign);
				}
			}
		}else if(this.message.mailbody != null && this.message.mailbody.length() > 0){
			sentbodyinfo.setText(this.message.mailbody);
		}else if(sign.trim().length() > 0){
			sentbodyinfo.setText(" \n\n\n\n\n\n\n\n"+sign);
		}
		
		if(feedback == 1)
		{

            // Feedback mode replaces the To text and the subject with fixed resource strings.
            senttoinfo.setText(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_commail"))+",");
            senttosubjectinfo.setText(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_userfeedback"));
		}
		if(senttoinfo.getText().length() > 0)
            senttoinfo.setSelection(senttoinfo.getText().length());
		String attchupload = null;
		if(Global.getGlobal().mailPolicy != null)
			attchupload = Global.getGlobal().mailPolicy.get(AppConstants.ATTCHUPLOAD);
		// ATTCHUPLOAD "0" removes the subject's attachment icon; addAttachment checks the same
		// flag before opening the chooser.
		if(!TextUtils.isEmpty(attchupload)&&"0".equals(attchupload))
		{
			senttosubjectinfo.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);	
		}
		if(!TextUtils.isEmpty(readreply)&&"1".equals(readreply))
		{
			readreplytype.setVisibility(View.VISIBLE);
		}else{
			readreplytype.setVisibility(View.GONE);
		}
		
		// Contacts are read off the main thread. readContacts posts its result to setHandler,
		// which installs the adapters, so auto-complete appears only after that post.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					readContacts();
				} catch (Exception e) {
				}
			}
		}).start();
		return true;
	}
	
	/**
	 * beforeTextChanged keeps the CharSequence it is given. When that text is longer than 512, the
	 * subject is cut to its first 511 characters and the cursor is put at the end. The setText
	 * call runs this watcher again, with a text short enough to leave unchanged.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

        private CharSequence temp;  //监听前的文本   
        public void beforeTextChanged(CharSequence s, int start, int count,   
                int after) {   
           temp=s;   
        }   

        public void onTextChanged(CharSequence s, int start, int before, int count) {   

        }   

        public void afterTextChanged(Editable s) {   
             if(temp.length()>512)  
             {  
                 Toast.makeText(SentMailbodyActivity.this,"你输入的字数已经超过了限制！",  
                         Toast.LENGTH_SHORT).show();  
                       SentMailbodyActivity.this.senttosubjectinfo.setText(temp.subSequence(0, 511));
                       SentMailbodyActivity.this.senttosubjectinfo.setSelection(511);
             }  

        }   

    };   
	
    /**
     * Runs on the main thread when readContacts finishes. It replaces emails with the loaded list,
     * then builds one AutoCompleteAdapter per recipient field over the shared mAutoDatas, with a
     * threshold of one character and comma-separated tokens.
     */
    Handler setHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (GET_CONTACTS_DONE == msg.what) {
            	if(emails != null && msg.obj != null){
            		emails.clear();
            		emails.addAll((ArrayList<ContactDetails>) msg.obj);
            	}
        		mSenttoinfoAdapter = new AutoCompleteAdapter(SentMailbodyActivity.this, mAutoDatas,
        				ActivityUtil.getResourcesIdentifier(SentMailbodyActivity.this, "R.layout.evvevik_layout_autocomplete_twoline_listview"),
    					new String[] {
        						AUTOCOMPLETE_NAME, AUTOCOMPLETE_ADDRESS, AUTOCOMPLETE_PINYIN }, new int[] {
        						ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.name"),
        						ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.address"),
        						ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.pinyin") });
        		senttoinfo.setAdapter(mSenttoinfoAdapter);
            	senttoinfo.setThreshold(1);
            	senttoinfo.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
            	// Picking a suggestion adds that contact to receiver unless an equal one is
            	// already there. Equality comes from ContactDetails.equals.
            	senttoinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Map<String, ?> data = mSenttoinfoAdapter.getSelectedItem(position);
						if (data != null){
							ContactDetails item = new ContactDetails();
							item.email=(String) data.get("address");
							item.pinyin=(String) data.get("pinyin");
							item.name=(String) data.get("name");
							if(!receiver.contains(item)){
								receiver.add(item);
							}
						}
						
					}
            	});
            	// Rewrites the field without repeated comma-separated entries; for example, "a, b,
            	// a" becomes "a, b". Text ending in a comma, as right after a pick, is left alone
            	// so the next address can be typed. Empty text clears receiver. The rewrite runs
            	// this watcher again, which then finds nothing to change.
            	senttoinfo.addTextChangedListener(new TextWatcher() {
			        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			        public void onTextChanged(CharSequence s, int start, int before, int count) { }
					public void afterTextChanged(Editable s) {
						String text = s.toString().trim();
						String source = senttoinfo.getText().toString();
						String mails[] = text.split(",");
						for(int i=0; mails != null && i < mails.length; i++)
						{
							String mail = mails[i].trim();
							for(int j=i+1; mails != null && j < mails.length; j++){
								if(mail.equals(mails[j].trim()))
									mails[j] = "";
							}
						}
						String changetext = "";
						for(String mail:mails)
						{
							if(mail != null && mail.trim().length() > 0)
							   if(changetext.trim().length() <= 0)
								   changetext = mail;
							   else 
								   changetext = changetext + "," + mail;
						}
						if(changetext == null || changetext.trim().length() == 0)
							receiver.clear();
						if(!source.equals(changetext)){
							if(source.trim().endsWith(","))
							{
								if(source.substring(0, source.length()-1).equals(changetext)){
								}
							}else{
								senttoinfo.setText(changetext);
							
								if(senttoinfo.getText().length() > 0)
								    senttoinfo.setSelection(senttoinfo.getText().length());
							}
						}
					}
            	});
            	// Same adapter, pick handling and duplicate removal as for To, applied to the Cc
            	// field and ccReceiver.
            	mSenttoccinfoAdapter = new AutoCompleteAdapter(SentMailbodyActivity.this, mAutoDatas,
            			ActivityUtil.getResourcesIdentifier(SentMailbodyActivity.this, "R.layout.evvevik_layout_autocomplete_twoline_listview"),
    					new String[] {
            				AUTOCOMPLETE_NAME, AUTOCOMPLETE_ADDRESS, AUTOCOMPLETE_PINYIN }, new int[] {
            				ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.name"),
            				ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.address"),
            				ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.pinyin")  });
                senttoccinfo.setAdapter(mSenttoccinfoAdapter);
                senttoccinfo.setThreshold(1);
                senttoccinfo.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                senttoccinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Map<String, ?> data = mSenttoccinfoAdapter.getSelectedItem(position);
						if (data != null){
							ContactDetails item = new ContactDetails();
							item.email=(String) data.get("address");
							item.pinyin=(String) data.get("pinyin");
							item.name=(String) data.get("name");
							if(!ccReceiver.contains(item)){
								ccReceiver.add(item);
							}
						}
					}
            	});
                senttoccinfo.addTextChangedListener(new TextWatcher() {
			        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			        public void onTextChanged(CharSequence s, int start, int before, int count) { }
					public void afterTextChanged(Editable s) {
						String text = s.toString().trim();
						String source = senttoccinfo.getText().toString();
						String mails[] = text.split(",");
						for(int i=0; mails != null && i < mails.length; i++)
						{
							String mail = mails[i].trim();
							for(int j=i+1; mails != null && j < mails.length; j++){
								if(mail.equals(mails[j].trim()))
									mails[j] = "";
							}
						}
						String changetext = "";
						for(String mail:mails)
						{
							if(mail != null && mail.trim().length() > 0)
							   if(changetext.trim().length() <= 0)
								   changetext = mail;
							   else 
								   changetext = changetext + "," + mail;
						}
						if(changetext == null || changetext.trim().length() == 0)
							ccReceiver.clear();
						if(!source.equals(changetext)){
							if(source.trim().endsWith(","))
							{
								if(source.substring(0, source.length()-1).equals(changetext)){
								}
							}else{
								senttoccinfo.setText(changetext);
							
								if(senttoccinfo.getText().length() > 0)
								    senttoccinfo.setSelection(senttoccinfo.getText().length());
							}
						}
					}
            	});
                // Same adapter, pick handling and duplicate removal as for To, applied to the Bcc
                // field and bccReceiver.
                mSenttobccinfoAdapter = new AutoCompleteAdapter(SentMailbodyActivity.this, mAutoDatas,
                		ActivityUtil.getResourcesIdentifier(SentMailbodyActivity.this, "R.layout.evvevik_layout_autocomplete_twoline_listview"),
    					new String[] {
                			AUTOCOMPLETE_NAME, AUTOCOMPLETE_ADDRESS, AUTOCOMPLETE_PINYIN }, new int[] {
                			ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.name"),
                			ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.address"),
                			ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.pinyin")  });
                senttobccinfo.setAdapter(mSenttobccinfoAdapter);
                senttobccinfo.setThreshold(1);
                senttobccinfo.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                senttobccinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Map<String, ?> data = mSenttobccinfoAdapter.getSelectedItem(position);
						if (data != null){
							ContactDetails item = new ContactDetails();
							item.email=(String) data.get("address");
							item.pinyin=(String) data.get("pinyin");
							item.name=(String) data.get("name");
							if(!bccReceiver.contains(item)){
								bccReceiver.add(item);
							}
						}
					}
            	});
                senttobccinfo.addTextChangedListener(new TextWatcher() {
			        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			        public void onTextChanged(CharSequence s, int start, int before, int count) { }
					public void afterTextChanged(Editable s) {
						String text = s.toString().trim();
						String source = senttobccinfo.getText().toString();
						String mails[] = text.split(",");
						for(int i=0; mails != null && i < mails.length; i++)
						{
							String mail = mails[i].trim();
							for(int j=i+1; mails != null && j < mails.length; j++){
								if(mail.equals(mails[j].trim()))
									mails[j] = "";
							}
						}
						String changetext = "";
						for(String mail:mails)
						{
							if(mail != null && mail.trim().length() > 0)
							   if(changetext.trim().length() <= 0)
								   changetext = mail;
							   else 
								   changetext = changetext + "," + mail;
						}
						if(changetext == null || changetext.trim().length() == 0)
							bccReceiver.clear();
						if(!source.equals(changetext)){
							if(source.trim().endsWith(","))
							{
								if(source.substring(0, source.length()-1).equals(changetext)){
								}
							}else{
								senttobccinfo.setText(changetext);
							
								if(senttobccinfo.getText().length() > 0)
								    senttobccinfo.setSelection(senttobccinfo.getText().length());
							}
						}
					}
            	});
            }
        }

    };
	
    /**
     * Runs on the worker thread. It starts from a copy of emails, so contacts added earlier by
     * addLocalAddress are kept. For each ContactManager contact it adds one entry per address,
     * sorts the list, and turns each entry into a name/address/pinyin row. Exchanger contacts that
     * are not already present become rows only, using jianpin as pinyin. Any exception is logged,
     * and then nothing is posted.
     */
    private void readContacts(){
    	try {
    		ArrayList<ContactDetails> loaded = new ArrayList<ContactDetails>(emails);
    		mAutoDatas.clear();
    		ContactManager mng = ContactManager.getInstance();
			mng.initInboxItems(SentMailbodyActivity.this, null);
    	
    	
	    	List<Contactinfo> lInfos = mng.getContactList();
	    	
	    	if(lInfos != null){
	    		for(int i = 0; i < lInfos.size(); i++){
	    			Contactinfo info = lInfos.get(i);
	        		String mail = info.getEmail();
	        		if(mail != null){
	        			// Example: email "a@x;b@x" gives two entries that share the contact's
	        			// name, pinyin and type.
	        			String[] items = mail.split(";");
	        			if(items != null){
	        				for(int j = 0; j < items.length; j++){
	        					ContactDetails item = new ContactDetails();
	        					item.pinyin = info.getPinyin();
	        					item.name = info.getName();
	     	        			item.email = items[j];
	     	        			item.addressType = info.getType();
	        					loaded.add(item);
	        				}
	        			}
	        		}
	        	}
	    		// Sorting uses ContactDetails' natural ordering, which also sets the order of the
	    		// suggestion rows.
	    		Collections.sort(loaded);
	    		for(ContactDetails item:loaded){
	    			HashMap<String, String> map = new HashMap<String, String>();
					map.put(AUTOCOMPLETE_NAME, item.name);
					map.put(AUTOCOMPLETE_ADDRESS,item.email);
					map.put(AUTOCOMPLETE_PINYIN, item.pinyin);
					mAutoDatas.add(map);
	    		}
	    		ArrayList<ContactDetails> outers = PMailObject.getInstance().getContactsVarDataExchanger();
	    		if(outers != null && outers.size() > 0){
	    			for(ContactDetails outer:outers){
	    				if(outer != null && !loaded.contains(outer)){
	        				HashMap<String, String> map = new HashMap<String, String>();
	        				map.put(AUTOCOMPLETE_NAME, outer.name);
	        				map.put(AUTOCOMPLETE_ADDRESS,outer.email);
	        				map.put(AUTOCOMPLETE_PINYIN, outer.jianpin);
	        				Log.e("SentMailbodyActivity.readContacts(): ", outer.email);
	        				mAutoDatas.add(map);
	        			}
	    			}
	    		}
	    	}
	    	// The loaded list is posted even when ContactManager returned no list. In that case it
	    	// holds only the earlier emails, and mAutoDatas stays empty.
	    	setHandler.obtainMessage(GET_CONTACTS_DONE, loaded).sendToTarget();
    	} catch (Exception e) {
    		com.welmerex.evvevik.util.Log.e("SentMailbodyActivity.readContacts(): " + e.getMessage());
    	}

    }
	/**
	 * Fills sentfromSpinner with the user's accounts and chooses one. An account contained in
	 * message.mailaccount wins. For new mail, it otherwise takes an account contained in the
	 * "mailuaccout" extra, or the one with defaultfrom 1 when the message names no account. Later
	 * matches overwrite earlier ones, and the first account is used when nothing matches.
	 * message.mailaccount must be non-null whenever accounts exist.
	 */
	private int getMailaccounts(){
		String account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
		sentfromSpinner = (Spinner)this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.senttofrominfo"));
		String selectmailAccount = this.getIntent().getStringExtra("mailuaccout");
		ArrayList<String> allcountries = new ArrayList<String>();
		List<MailAccountInfo> list = Services.mailaccountMng.getMailAccountInfoListByAccountId(account);
		int position = -1;
		boolean hasmialaddress = this.message.mailaccount!= null && this.message.mailaccount.length()!=0;
		String tomessage = "";
		String toccmessage = "";
		String tobccmessage = "";
		if(this.message.to != null)
			for(String toinfo:this.message.to){
				tomessage = tomessage + toinfo + ",";
			}
		if(this.message.cc != null)
			for(String toinfo:this.message.cc){
				toccmessage = toccmessage + toinfo + ",";
			}
		if(this.message.mcc != null)
			for(String toinfo:this.message.mcc){
				tobccmessage = tobccmessage + toinfo + ",";
			}
		
		if(list != null){
			int size = list.size();
			for(int i = 0; i < size; i++){
				allcountries.add(list.get(i).mailaccount);
				if(this.message.mailaccount.contains(list.get(i).mailaccount)){
					position = i;
				}else if(sentmailuid == null || sentmailuid.trim().length() <= 0){
						if(selectmailAccount != null && selectmailAccount.contains(list.get(i).mailaccount)){
							position = i;
						}else if(!hasmialaddress && list.get(i).defaultfrom ==  1){
					        position = i;
				        }
				}
			}
			if(size>0 && position == -1)
				position = 0;
		}

		aspnCountries = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,allcountries);
		// The From row is hidden when there is one account or none, so the user cannot switch.
		if (allcountries == null || allcountries.size() <=1)
			this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.tofromlayout")).setVisibility(View.GONE);
		else
			this.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.tofromlayout")).setVisibility(View.VISIBLE);

		aspnCountries.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sentfromSpinner.setAdapter(aspnCountries);
		// Selecting an account sets message.mailaccount to "name<address>", or to the address when
		// the name is null, and sets mailname to the bare address. saveSetMail later replaces
		// mailaccount with the spinner text.
		sentfromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				if(list.get(position).name != null)
					message.mailaccount  = list.get(position).name + "<"+list.get(position).mailaccount+">";
				else
				    message.mailaccount = list.get(position).mailaccount;
				mailname = list.get(position).mailaccount;
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
		if(position != -1)
		    sentfromSpinner.setSelection(position);
		return position;
	}
	
	/**
	 * Asks the server for the referenced mail's body on an HttpThread while a loading dialog is
	 * shown. The policy password is encrypted with KAesUtil. With SSO enabled in Config, the
	 * stored token is encrypted instead and the account becomes account@eid. Exceptions thrown
	 * before the thread starts are discarded.
	 */
	private void toreceivebody(String referenceid){
		String version = Global.getGlobal().mailPolicy.get(AppConstants.version);
		String account = Global.getGlobal().mailPolicy.get(AppConstants.currentMail);
		try {
			String password = KAesUtil.encrypt("AES_KEY_16_BYTES",
					Global.getGlobal().mailPolicy.get(AppConstants.userpass));
			onLoading(getString(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(), "R.string.evvevik_receive_mailbody")));
			Config config = Global.getConfig();
			if(config!=null){
				if(config.startsso){
					String token = ActivityUtil.getPreference(this, AppConstants.token, "");
					String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
					password = KAesUtil.encrypt("AES_KEY_16_BYTES", token);
					account = account + "@" + eid;
				}
			}
			ReqGetBodyEvt reqAuth = new ReqGetBodyEvt(version, account,password, referenceid,false,false);
			Handler mailbodyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				SentMailbodyActivity.this.dismissDialog();
				// what 5 carries the RspGetBodyEvt. Every other code only dismisses the dialog.
				if (msg.what == 5) {
					RspGetBodyEvt evt = (RspGetBodyEvt) msg.obj;
					if (evt != null) {
						// The request is removed from HttpManager's queue whether or not it was
						// cancelled, and a cancelled result is then ignored.
						boolean isCancel = HttpManager
								.getCancelHttpQueueById(evt.id_);
						com.welmerex.evvevik.util.Log.i("SentMailbody toreceivebody id_=="
								+ evt.id_);
						com.welmerex.evvevik.util.Log.i("SentMailbody toreceivebody isCancel=="
								+ isCancel);
						HttpManager.removeHttpQueueById(evt.id_);
						
						if (!isCancel) {
							// pms_exception "0" means the body arrived. For an edited stored item
							// that references another mail, the path goes only to referencebody.
							// Otherwise it is saved to the message store and copied into
							// message.mailbody.
							if ("0".equals(evt.pms_exception)) {
								MessageInfo messageinfo = Services.messageMng
										.getMessageInfoListByMailuid(evt.mailuid_);
								if (messageinfo != null) {
									messageinfo.mailbody = evt.getPath();
									messageinfo.ishasbody = 1;
									if(sentmailuid != null && sentmailuid.trim().length() > 0 && message.issented == 0 && !TextUtils.isEmpty(SentMailbodyActivity.this.referenceid))
										referencebody = messageinfo.mailbody;
									else{
									    Services.messageMng.updateMessageBody(messageinfo);
									    SentMailbodyActivity.this.message.mailbody = messageinfo.mailbody;
									}
		                            // Unchecking and rechecking the box runs its listener again,
		                            // so the WebView loads the newly downloaded file.
		                            if(SentMailbodyActivity.this.showorigermail != null && SentMailbodyActivity.this.showorigermail.isChecked())
		                            {
		                            	SentMailbodyActivity.this.showorigermail.setChecked(false);
		                            	SentMailbodyActivity.this.showorigermail.setChecked(true);
		                            }
								}
							} else if ("1".equals(evt.pms_exception)) {

							}
						}
					}
				}
			}
		};
		HttpThread autoThread = new HttpThread(mailbodyHandler, reqAuth);
		// The thread receives the dialog that onLoading has just created.
		autoThread.dialog = cDialog;
		autoThread.start();
		}
		catch(Exception e){
		}
	}
	/**
	 * Handles launches from outside the app. VIEW with a mailto URI fills the fields from that
	 * URI. SEND, SEND_MULTIPLE or SENDTO fills them from extras when this package already has a
	 * running task; otherwise it keeps the intent and starts EvvevikActivity for login, and
	 * onActivityResult finishes the parsing. Returns true for any of these actions.
	 */
	private boolean initFromIntent(Intent intent) {
		boolean startedByExternalIntent = false;
		if (intent == null) {
			return startedByExternalIntent;
		}
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			startedByExternalIntent = true;
			Uri uri = intent.getData();
			if (uri != null && "mailto".equals(uri.getScheme())) {
				parseMailToUri(uri);
			}
		} else if (Intent.ACTION_SEND.equals(action)
				|| Intent.ACTION_SEND_MULTIPLE.equals(action)
				|| "android.intent.action.SENDTO".equals(action)) {
			startedByExternalIntent = true;
			if(!checkisRunning(this))
			{
				intentsent = this.getIntent();
				//弹出登录
				Intent intentlogin = new Intent(this, EvvevikActivity.class);
				intentlogin.putExtra("ACTION_SEND_LOGIN", true);
				this.startActivityForResult(intentlogin, GET_LOGIN);
				com.welmerex.evvevik.util.Log.d("LoginInActivity init loginbutton2 end");
			}else
			{
				parseMailToIntent(intent);
			}
		}
		return startedByExternalIntent;
	}
	
	/**
	 * Looks through up to 50 running tasks for one whose base activity belongs to this package and
	 * holds at least one activity.
	 */
	private boolean checkisRunning(Context context) { 
		final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    final List<ActivityManager.RunningTaskInfo> tasks = 
	    		activityManager.getRunningTasks(50);
	    int sz = tasks.size();
	    boolean isRunning = false;
	    for (int i=0; i<sz; i++) { 
	        if (tasks.get(i).baseActivity.getPackageName().equals(context.getApplicationInfo().packageName) && tasks.get(i).numActivities>0)
	        {
	        	isRunning = true;
	        	break;
	        }
	    } 
		return isRunning;
				
	}
	/**
	 * The share intent kept while login runs. onActivityResult parses it after a successful login
	 * and then clears it.
	 */
	private Intent intentsent;
	/**
	 * Replaces message with a new one. Without a query, everything after "mailto:" becomes the
	 * single To entry. With a query, to, cc and bcc values become array entries, and blank values
	 * leave null slots. Subject and body values are appended to the message, each followed by
	 * CRLF.
	 */
	private void parseMailToUri(Uri mailtoUri) {
		message = new SentMessageInfo();
		String query = mailtoUri.getEncodedQuery();
        if (query == null || query.trim().length() == 0) {
			String uri = mailtoUri.toString();
			if (uri != null && uri.toLowerCase().startsWith("mailto:")) {
				message.to = new String[]{uri.substring("mailto:".length())};
				senttoinfo.setText(Utils.formatMailAddress(message.to));
			}
			return;
		} else {
			// The query is reparsed under a dummy hierarchical URI because android.net.Uri parses
			// query parameters only on hierarchical URIs. Example: "mailto:?To=a@x&cc=b@x" gives
			// to {"a@x"} and cc {"b@x"}.
			CaseInsensitiveParamWrapper uri = new CaseInsensitiveParamWrapper(Uri
					.parse("foo://bar?" + mailtoUri.getEncodedQuery()));
			List<String> paramTo = uri.getQueryParameters("to");
			if (paramTo != null && !paramTo.isEmpty()) {
				int sz = paramTo.size();
				message.to = new String[sz];
				for(int i=0;i<sz;i++)
				{
					String to = paramTo.get(i);
				    if(to != null && to.trim().length() > 0)
				       message.to[i] = to;
				}
				senttoinfo.setText(Utils.formatMailAddress(message.to));
			}
			paramTo = uri.getQueryParameters("cc");
			if (paramTo != null && !paramTo.isEmpty()) {
				int sz = paramTo.size();
				message.cc = new String[sz];
				for(int i=0;i<sz;i++)
				{
					String to = paramTo.get(i);
				    if(to != null && to.trim().length() > 0)
				        message.cc[i] = to;
				}
				senttoccinfo.setText(Utils.formatMailAddress(message.cc));
			}
			paramTo = uri.getQueryParameters("bcc");
			if (paramTo != null && !paramTo.isEmpty()) {
				int sz = paramTo.size();
				message.mcc = new String[sz];
				for(int i=0;i<sz;i++)
				{
					String to = paramTo.get(i);
				    if(to != null && to.trim().length() > 0)
				       message.mcc[i] = to;
				}
				senttobccinfo.setText(Utils.formatMailAddress(message.mcc));
			}
			paramTo = uri.getQueryParameters("subject");
			if (paramTo != null && !paramTo.isEmpty()) {
				for(String sub:paramTo)
				{
				    if(sub != null && sub.trim().length() > 0)
				        message.subject += sub + "\r\n";
				    senttosubjectinfo.setText(message.subject);
				}
			}
			paramTo = uri.getQueryParameters("body");
			if (paramTo != null && !paramTo.isEmpty()) {
				for(String sub:paramTo)
				{
				    if(sub != null && sub.trim().length() > 0)
				       message.mailbody += sub + "\r\n";
				    sentbodyinfo.setText(message.mailbody);
				}
			}
		}
		
	}
	/**
	 * Reads the standard share extras EXTRA_EMAIL, EXTRA_CC, EXTRA_BCC, EXTRA_TEXT and
	 * EXTRA_SUBJECT. The message arrays take whatever the extras hold, including null, but a field
	 * is set only when its value is present.
	 */
	private void parseMailToIntent(Intent intent) {
		if(message == null){
			message = new SentMessageInfo();
		}
		message.to = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
		message.cc = intent.getStringArrayExtra(Intent.EXTRA_CC);
		message.mcc = intent.getStringArrayExtra(Intent.EXTRA_BCC);
		message.mailbody = intent.getStringExtra(Intent.EXTRA_TEXT);
		message.subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		if(!TextUtils.isEmpty(message.subject)){
			senttosubjectinfo.setText(message.subject);
		}
		if(!TextUtils.isEmpty(message.mailbody)){
			sentbodyinfo.setText(message.mailbody);
		}
		if(message.mcc != null){
			senttobccinfo.setText(Utils.formatMailAddress(message.mcc));
		}
		if(message.cc != null){
			senttoccinfo.setText(Utils.formatMailAddress(message.cc));
		}
		if(message.to != null){
			senttoinfo.setText(Utils.formatMailAddress(message.to));
		}
	}
	/**
	 * Returns every value for a parameter name regardless of case. It does this by matching the
	 * key against the set of names present and collecting each match's values.
	 */
	private static class CaseInsensitiveParamWrapper {
        private final Uri uri;

        public CaseInsensitiveParamWrapper(Uri uri) {
            this.uri = uri;
        }

        public List<String> getQueryParameters(String key) {
            List<String> params = new ArrayList<String>();

            for (String paramName : getQueryParameterNames()) {
                if (paramName.equalsIgnoreCase(key)) {
                    params.addAll(this.uri.getQueryParameters(paramName));
                }
            }
            return params;
        }

        private Set<String> mParamNames;

        private Set<String> getQueryParameterNames() {
            if (mParamNames == null) {
                String query = this.uri.getQuery();
                Set<String> paramNames = new HashSet<String>();
                // The regex splits the query at "=value&", at "=value" at the end, or at a bare
                // '&', which leaves only the names. Example: "To=a&cc=b&flag" gives
                // {"To","cc","flag"}. The set is cached after the first call.
                Collections.addAll(paramNames, query.split("(=[^&]*(&|$))|&"));
                mParamNames = paramNames;
            }
            return mParamNames;
        }
    }
	
	/**
	 * Applies extras from another app, but only when "fromthird" is true. mailcontent goes before
	 * whatever the body already holds, such as the signature. backDirect decides whether onDestroy
	 * reopens the inbox.
	 */
	private void setmessage()
	{
		Intent intent = this.getIntent();
		if(intent != null){
			Bundle bundel = intent.getExtras();
			if(bundel != null){
				if(bundel.getBoolean("fromthird")){
					isfromthird = true;
					if(bundel.containsKey("mailto"))
					{
						senttoinfo.setText(bundel.getString("mailto"));
					}
					if(bundel.containsKey("mailcc"))
					{
						senttoccinfo.setText(bundel.getString("mailcc"));
					}
					if(bundel.containsKey("mailbcc"))
					{
						senttobccinfo.setText(bundel.getString("mailbcc"));
					}
					if(bundel.containsKey("mailsubject"))
					{
						senttosubjectinfo.setText(bundel.getString("mailsubject"));
					}
					if(bundel.containsKey("mailcontent"))
					{
						sentbodyinfo.setText(bundel.getString("mailcontent")+"\n"+sentbodyinfo.getText());
					}
					if(bundel.containsKey("backDirect")){
						backdirect = bundel.getBoolean("backDirect");
					}
				}
			}
		}
	}
	/**
	 * Set from the "fromthird" and "backDirect" extras. onDestroy reopens the inbox only when the
	 * launch came from another app and backDirect is false.
	 */
	private boolean isfromthird;
	private boolean backdirect;
	/**
	 * Copies the form into message, then either sends it (issented true) or stores it as a draft.
	 * When no user is logged in it only shows a toast. Otherwise the activity finishes, though
	 * when the send-type dialog appears the finish waits for the user's choice.
	 */
	private void saveSetMail(boolean issented){
		String account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
		if(account == null||account.trim().length() <= 0)
		{
			Toast.makeText(this.getApplicationContext(), "帐号配置信息不正确，不能发送邮件！", Toast.LENGTH_SHORT).show();
			return;
		}
		message.accountid = account;
		message.attchments = null;
		// A non-null sentmailuid means an existing row is being updated, so its numeric id is put
		// back on the message.
		if(sentmailuid != null)
			message.sentid  = Integer.parseInt(sentmailuid);
		// Saving a draft always marks the message with issented 2.
		if(!issented)
			message.issented = 2;
		message.flag = 0;
		message.mailaccount = (String) sentfromSpinner.getSelectedItem();
		try {
			// Android's default charset is UTF-8, so this round trip returns the same text.
			message.mailbody = new String(sentbodyinfo.getText().toString().getBytes(),"utf-8");
		} catch (UnsupportedEncodingException e1) {
		}
		message.mailsize = "0";
		message.messageid="";
		if(!TextUtils.isEmpty(this.referenceid))
		   message.referenceid = referenceid;
		message.subject = senttosubjectinfo.getText().toString();
		// When sending with the subject-type row visible, the checked radio picks SUBJECTVALUE tag
		// 0 (publicsubtype) or tag 1 (anything else) and puts it before the subject. Example: tags
		// "[A]|[B]" with publicsubtype checked give "[A]" + subject. A missing or empty tag leaves
		// the subject unchanged.
		if(tosubjecttype != null && tosubjecttype.isShown() && issented){
			String subjectvalue = null;
			if(Global.getGlobal().mailPolicy != null)
				subjectvalue = Global.getGlobal().mailPolicy.get(AppConstants.SUBJECTVALUE);
			if(!TextUtils.isEmpty(subjectvalue)){
				String[] subvalue = subjectvalue.split("\\|");
				int seletetype = ((RadioGroup)tosubjecttype.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.publicsubtyperadiogroup"))).getCheckedRadioButtonId();
				int i = seletetype == ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.publicsubtype")?0:1;
				if(i>=0 && i<subvalue.length && !TextUtils.isEmpty(subvalue[i])){
					
					message.subject = subvalue[i]+message.subject;
				}
				
			}
		}
		// The read receipt is 1 only when its row is visible and its box is checked; in every
		// other case it is 0.
		if(readreplytype != null && readreplytype.isShown()){
			if(((CheckBox)readreplytype.findViewById(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(),"R.id.publicreadreplytype_checkbox"))).isChecked()){
				message.readreply = 1;
			}else{
				message.readreply = 0;
			}
		}else{
			message.readreply = 0;
		}
		// Each recipient array is the typed text plus the chip tags, resolved through
		// getEmailAddress. A field with neither gives null.
		message.to = getEmailAddress(getaddstring(senttoinfo.getText().toString(),senttomvg),receiver);
	    message.cc = getEmailAddress(getaddstring(senttoccinfo.getText().toString(),senttoccmvg),ccReceiver);
	    message.mcc = getEmailAddress(getaddstring(senttobccinfo.getText().toString(),senttobccmvg),bccReceiver);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		message.receivetime = sdf.format(new Date());
		// Attachments are rebuilt from the component, with the full path as attchid and the
		// displayed file name.
		for(int i=0;i<attachmentListCompont.size();i++){
			String attchid = attachmentListCompont.getFullPathAt(i);
			AttchmentInfo attch = new AttchmentInfo();
			Services.messageMng.getAttchmentInfoListByAttchId(attchid, -1, 0);
			attch.attchid = attchid;
		    attch.filename = attachmentListCompont.getFileNameAt(i);
			if(attch != null){
				if(message.attchments == null)
					message.attchments = new ArrayList<AttchmentInfo>();
				message.attchments.add(attch);
			}
		}
		// A message that was already sent is sent again as a new one (sentid -1). A stored draft
		// is first saved with issented -1. mailext "Y" (a missing value counts as "N") shows a
		// send-type dialog: choice 0 sends at once, and choice 1 asks for a time-limit index that
		// is passed to sentMail.
		if(issented)
		{
			if(message.issented == 0)
				 message.sentid = -1;
			if(message.sentid != -1){
				message.issented = -1;
			    Services.messageMng.saveSentMsg(message);
			}
			String tagmailext = Global.getGlobal().mailPolicy.get(AppConstants.mailext);
			if(tagmailext == null) tagmailext = "N";
			if("Y".equals(tagmailext)){
				DialogUtil.showSettingMailSenttypeDialog(this, new DialogInterface.OnClickListener(){
	 						@Override
							public void onClick(DialogInterface dialog, int which) {
	 							if(which == 0){
	 								sentMail(false, -1);
	 								finish();
	 							}else if(1==which){
	 								DialogUtil.showSettingMailtimelimittypeDialog(SentMailbodyActivity.this, new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int which) {
											sentMail(true, which);
											dialog.dismiss();
											SentMailbodyActivity.this.finish();
										}
									},0);
	 							}
	 							dialog.dismiss();
							}

						}, 0);
			}else{
				sentMail(false, -1);
				finish();
			}
		}else{
			// Drafts (2) and issented 1 keep their id. Anything else becomes a draft with no id.
			// An existing id updates that row, while -1 inserts a new one.
			if(message.issented == 2 || message.issented == 1){
				
			}else{
				message.issented = 2;
			    message.sentid = -1;
			}
		    if(message.sentid != -1){
		    	if(!TextUtils.isEmpty(this.referenceid))
				   message.referenceid = referenceid;
		    	Services.messageMng.saveSentMsg(message);
		    }else
		    	Services.messageMng.addSentMessage(message);
			Toast.makeText(getApplicationContext(), 
					this.getResources().getText(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(), "R.string.evvevik_saveDraft_success")), 
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	/**
	 * Builds a ReqSetmailHeadEvt from message and submits it through Services.setMailHead; a
	 * SaveHandler tied to the mailuid receives the result. For a time limit, the minutes at
	 * evvevik_int_maillimittimes[type] are added to the current time. For example, 30 at 10:00:00
	 * gives "10:30:00" on that date. An index out of range means no limit.
	 */
	private void sentMail(boolean haslimittime,int type){
		String version = Global.getGlobal().mailPolicy.get(AppConstants.version);
		String account = message.accountid;
		String password = Services.accountMng.getAccountInfoListByAccountId(account).password;
		String setlimitetimeString = null;
	    if(haslimittime){
	    	int[] ints = this.getResources().getIntArray(ActivityUtil.getResourcesIdentifier(this.getApplicationContext(), "R.array.evvevik_int_maillimittimes"));
	    	if(type>-1&&type<ints.length){
	    		long time = System.currentTimeMillis()+(ints[type]*60*1000);
	    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    		Date cal = new Date();
	    		cal.setTime(time);
	    		setlimitetimeString = sdf.format(cal);
	    	}
	    }
	    try{
		    password = KAesUtil.encrypt("AES_KEY_16_BYTES", password);
			String mailaccount = (String) sentfromSpinner.getSelectedItem();
			List<MailAccountInfo> list = Services.mailaccountMng.getMailAccountInfoListByAccountId(account);
			
			int po = sentfromSpinner.getSelectedItemPosition();
			// When the chosen account has a name, From becomes "name<address>". A contact in
			// emails with the same address supplies the name; otherwise the account's own name is
			// used.
			if(po>-1&&list!=null&&list.size()>po&&list.get(po).name!=null){
				ContactDetails me = null;
				for(int i = 0; emails!=null&&i<emails.size(); i++){
					ContactDetails item = emails.get(i);
					if(mailaccount.equals(item.email)){
						me = item;
						break;
					}
				}
				if(me != null){
					mailaccount = me.name +"<"+mailaccount+">";
				}else{
				    mailaccount = list.get(po).name + "<" + mailaccount + ">";
				}
			}
			com.welmerex.evvevik.util.Log.i("from mailaccount = " + mailaccount);
			SaveHandler saveHandler = new SaveHandler();
			saveHandler.context = this;
			saveHandler.uid = message.mailuid;
			Config config = Global.getConfig();
			if(config!=null){
				if(config.startsso){
					String token = ActivityUtil.getPreference(this, AppConstants.token, "");
					String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
					password = KAesUtil.encrypt("AES_KEY_16_BYTES", token);
					account = account + "@" + eid;
				}
			}
			// The request carries the sending credentials, the From text, and whether the
			// original-mail checkbox is checked (false when there is no checkbox).
			ReqSetmailHeadEvt reqAuth = new ReqSetmailHeadEvt(version, account, password, mailaccount, showorigermail!=null?showorigermail.isChecked():false);
			reqAuth.setMailInfo(message);
			int sendtype;
			// The "to" mode maps to the request's send type: -1 gives 1, 0 gives 4, 1 gives 2, 2
			// gives 3, and anything else gives 1.
			switch (this.getIntent().getIntExtra("to", -1)) {
			case -1:
				sendtype = 1;
				break;
			case 0:
				sendtype = 4;
				break;
			case 1:
				sendtype = 2;
				break;
			case 2:
				sendtype = 3;
				break;
			default:
				sendtype = 1;
				break; 
			}
			reqAuth.setSendtype(sendtype);//设置转发等类型
			if(setlimitetimeString != null)
				reqAuth.setMaillimittime(setlimitetimeString);
			Services.setMailHead(reqAuth, saveHandler,cDialog);
		}
	    catch(Exception e){
	    	com.welmerex.evvevik.util.Log.e("SentMailbodyActivity.sentMail(): " + e.getMessage());
		}
	}

	/**
	 * Reopens the inbox for launches from another app unless backDirect was set. Deletes the
	 * folder that the body file was unzipped into when the crypto SDK is used. Empties emails and
	 * sets it to null.
	 */
	@Override
	protected void onDestroy() 
	{
		if(!backdirect && isfromthird){
			   PMailObject.getInstance().startInboxMailView(SentMailbodyActivity.this, false);
		}
		String mailBody = message.mailbody;
		if(mailBody != null){
			File mail = new File(mailBody);
			if(mail.exists() && Global.IS_USE_CRYPTOSDK){
				String zip = mailBody.replaceAll("#####", "");
				File ziped = new File(zip);
				if(ziped.exists())
					FileUtil.deleteFileRecursively(ziped);
			}
		}
		super.onDestroy();
		if(emails!=null){
			emails.clear();
			emails = null;
		}
	}

	/**
	 * Back on a draft (issented 2) saves it silently and still passes the key on. For other
	 * messages, Back with any header text asks whether to save, and the key is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(message.issented == 2){
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:saveSetMail(false);break;
			}
		}else{
			if (KeyEvent.KEYCODE_BACK == keyCode){
				if (isHasMailContent()){
					queryDraftAndQuit();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * resultCode 10 goes to the attachment component whatever the request code. After a successful
	 * login the form is rebuilt and the kept share intent is parsed; a failed login shows the
	 * returned message, or a default one, and finishes. Contact results replace that field's list,
	 * keep valid addresses typed in the field as contacts named by their address, and rewrite the
	 * field as names joined by commas. Example: picked Bob plus typed "c@x" gives "Bob,c@x,".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			if(resultCode == 10){
				attachmentListCompont.handleActivityResult(requestCode, resultCode, data,mailuaccout);
			}
			else if (resultCode == RESULT_OK) {
			if(requestCode == GET_LOGIN){
				boolean loginstatus = data.getBooleanExtra("loginstatus", false);
				if(!loginstatus){
				   String message = data.getStringExtra("message");
				   if(TextUtils.isEmpty(message) )
					   message = "启动失败！";
				   Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				   this.finish();
				}else{
					if(intentsent != null){
						init();
						parseMailToIntent(intentsent);
						intentsent = null;
					}
				}
			}else{
				try {
				Bundle b = data.getExtras();
				ArrayList<ContactDetails> select = null;
				if(b!=null)
					select = b.getParcelableArrayList("contact_results_selected_list");
					switch (requestCode) {
					case GET_CONTACT:{
						receiver.clear();
						for(ContactDetails cd:select){
			    			if(!receiver.contains(cd)){
			    				receiver.add(cd);
			    			}
						}
						String display = senttoinfo.getText().toString();
						String reserved = "";
						if(display!=null && display.trim().length()>0){
							String olds[] = display.split(",");
							if(olds!=null){
								for(int i=0,len=olds.length; i<len; i++){
									String item = olds[i].trim();
									if(ActivityUtil.isValidEmail(item)){
										ContactDetails unKnown = new ContactDetails();
										unKnown.email = item;
										unKnown.name = item;
										if(!receiver.contains(unKnown)){
											receiver.add(unKnown);
										}
									}
								}
							}
						}
						for(ContactDetails item:receiver){
							reserved += item.name +",";
						}
						senttoinfo.setText(reserved);
						if(senttoinfo.getText().length() > 0)
		                	senttoinfo.setSelection(senttoinfo.getText().length());
						break;
					}case GET_CONTACT_CC:{
						ccReceiver.clear();
						for(ContactDetails cd:select){
			    			if(!ccReceiver.contains(cd)){
			    				ccReceiver.add(cd);
			    			}
						}
						String display = senttoccinfo.getText().toString();
						String reserved = "";
						if(display!=null && display.trim().length()>0){
							String olds[] = display.split(",");
							if(olds!=null){
								for(int i=0,len=olds.length; i<len; i++){
									String item = olds[i].trim();
									if(ActivityUtil.isValidEmail(item)){
										ContactDetails unKnown = new ContactDetails();
										unKnown.email = item;
										unKnown.name = item;
										if(!ccReceiver.contains(unKnown)){
											ccReceiver.add(unKnown);
										}
									}
								}
							}
						}
						for(ContactDetails item:ccReceiver){
							reserved += item.name +",";
						}
						senttoccinfo.setText(reserved);
						if(senttoccinfo.getText().length() > 0)
		                 	senttoccinfo.setSelection(senttoccinfo.getText().length());
						break;
					}case GET_CONTACT_BC:{
						bccReceiver.clear();
						for(ContactDetails cd:select){
			    			if(!bccReceiver.contains(cd)){
			    				bccReceiver.add(cd);
			    			}
						}

						String display = senttobccinfo.getText().toString();
						String reserved = "";
						if(display!=null && display.trim().length()>0){
							String olds[] = display.split(",");
							if(olds!=null){
								for(int i=0,len=olds.length; i<len; i++){
									String item = olds[i].trim();
									if(ActivityUtil.isValidEmail(item)){
										ContactDetails unKnown = new ContactDetails();
										unKnown.email = item;
										unKnown.name = item;
										if(!bccReceiver.contains(unKnown)){
											bccReceiver.add(unKnown);
										}
									}
								}
							}
						}
						for(ContactDetails item:bccReceiver){
							reserved += item.name +",";
						}
						senttobccinfo.setText(reserved);
						if(senttobccinfo.getText().length() > 0)
		                  	senttobccinfo.setSelection(senttobccinfo.getText().length());
						break;
					}default:
						break;
					}
				} catch (Exception e) {
					com.welmerex.evvevik.util.Log.e("SentMailbodyActivity.onActivityResult(): " + e.getMessage());
				}
			}
		  }
		}
	}
	
	
	
	/**
	 * Creates a new bottom-placed dialog that cannot be cancelled, shows it with the given text,
	 * and keeps it in cDialog, replacing any earlier reference.
	 */
	public void onLoading(String msg) {
		if (cDialog != null)
			cDialog = null;
		cDialog = new CustomDialog(this, 0);
		cDialog.isBottom = true;
		cDialog.setMessage(msg);
		cDialog.setCancelable(false);
		cDialog.show();
	}

	/**
	 * Dismisses the dialog if it is showing and ignores any exception. The reference is always
	 * cleared, so a second call does nothing.
	 */
	@Override
	public void dismissDialog() {
		if (cDialog != null) {
			try {
				if (cDialog.isShowing()) {
					cDialog.dismiss();
				}
			} catch (Exception e) {
				
			} finally {
				cDialog = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		
	  
	}
	
	
	/**
	 * Opens FileManagerActivity to choose files unless ATTCHUPLOAD is "0"; a missing flag allows
	 * it.
	 */
	private void addAttachment(){
		String attchupload = null;
		if(Global.getGlobal().mailPolicy != null)
			attchupload = Global.getGlobal().mailPolicy.get(AppConstants.ATTCHUPLOAD);
		if(TextUtils.isEmpty(attchupload)||!"0".equals(attchupload)){
			Intent intent = new Intent(this, FileManagerActivity.class);
			intent.putExtra("showfile",true);
			startActivityForResult(intent, 10);
		}
	}
	
	/**
	 * True when the message was not already sent and the subject, To, Cc or Bcc text is non-blank.
	 * The body and any chips are not checked.
	 */
	private boolean isHasMailContent() {
		return ((message == null || message.issented != 0) &&
				(senttosubjectinfo.getText().toString().trim().length()>0
				|| senttoinfo.getText().toString().trim().length()>0
				|| senttoccinfo.getText().toString().trim().length()>0
				|| senttobccinfo.getText().toString().trim().length()>0));
	}

	/**
	 * Yes saves a draft through saveSetMail(false), which also finishes. No finishes without
	 * saving. Cancelling the dialog stays in the editor.
	 */
	private void queryDraftAndQuit(){
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);
    	
        builder.setTitle(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_menubar_saveAs")); 
        builder.setMessage(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_query_save_draft_msg"));
        builder.setPositiveButton(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_query_save_draft_yes"),new DialogInterface.OnClickListener() { 
        	public void onClick(DialogInterface dialog, int whichButton) {
        		saveSetMail(false);
        	}
        });
        builder.setNegativeButton(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_query_save_draft_no"), new DialogInterface.OnClickListener() 
        { 
            public void onClick(DialogInterface dialog, int whichButton) 
            { 
                SentMailbodyActivity.this.finish();
            } 
        });
        builder.setCancelable(true);
        builder.show();
	}
	
	/**
	 * Splits the display text on commas. Each non-blank entry is matched by name, pinyin or
	 * address against emails and replaced with "name<email>", or with "pinyin<email>" for a pinyin
	 * match. Later matching contacts override earlier ones. Unmatched entries stay as split,
	 * including their spaces. Blank input returns null. Example: "Bob, x@y" with contact Bob b@x
	 * gives {"Bob<b@x>", " x@y"}.
	 */
	private String[] getEmailAddress(String dispaly,ArrayList<ContactDetails> me){
		String[] srcs = null;
		if(dispaly!=null && dispaly.trim().length() != 0){
			srcs = dispaly.split(",");
			for(int i = 0;i<srcs.length;i++){
				String src = srcs[i];
				if(src!=null && src.trim().length()>0){
					src = src.trim();
					for(ContactDetails item:emails){
						if(item!= null){
							if(item.name!=null && item.name.equals(src)){
								srcs[i] = item.name + "<" + item.email + ">";
								continue;
							}
							if(item.pinyin!=null && item.pinyin.equals(src)){
								srcs[i] = item.pinyin + "<" + item.email + ">";
								continue;
							}
							if(item.email!=null && item.email.equals(src)){
								if(!TextUtils.isEmpty(item.name)){
									srcs[i] = item.name + "<" + item.email + ">";
									continue;
								}else{
									srcs[i] = item.email;
								}
							}
						}
					}
				}
			}
			// The second pass, against the field's own contact list, reads the unmodified split.
			// An entry already replaced in the first pass can therefore still be matched, and this
			// list's match wins.
			String orgSrcs[] = dispaly.split(",");
			
			if(me != null && !me.isEmpty()){
				for(int i = 0;i<srcs.length;i++){
					String src = orgSrcs[i];
					if(src!=null && src.trim().length()>0){
						src = src.trim();
						for(ContactDetails item:me){
							if(item!= null){
								if(item.name!=null && item.name.equals(src)){
									srcs[i] = item.name + "<" + item.email + ">";
									continue;
								}
								if(item.pinyin!=null && item.pinyin.equals(src)){
									srcs[i] = item.pinyin + "<" + item.email + ">";
									continue;
								}
								if(item.email!=null && item.email.equals(src)){
									if(!TextUtils.isEmpty(item.name)){
										srcs[i] = item.name + "<" + item.email + ">";
										continue;
									}else{
										srcs[i] = item.email;
									}
								}
							}
						}
					}
				}
			}
		}
		return srcs;
	}
	/**
	 * Back and other keys are not consumed. Delete in a recipient field that still has text falls
	 * through to normal deletion. In an empty field, it clears focus from To and moves focus to
	 * that field's last chip, if there is one.
	 */
	View.OnKeyListener keylistener  = new View.OnKeyListener(){


		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
			   return false;
			case KeyEvent.KEYCODE_DEL:
			   String value = senttoinfo.getText().toString();
			   AutoNewLineLinerlayout mvg = senttomvg;
			   if(v.getId() == senttoinfo.getId()){
				   value = senttoinfo.getText().toString();
				   mvg = senttomvg;
			   }else if(v.getId() == senttoccinfo.getId()){
				   value = senttoccinfo.getText().toString();
				   mvg = senttoccmvg;
			   }else if(v.getId() == senttobccinfo.getId()){
				   value = senttobccinfo.getText().toString();
				   mvg = senttobccmvg;
			   }
			   if(value != null && value.length() > 0){
				   return false;
			   }else{
				   if(value != null && value.length() > 0)
					   break;
			   }
			   senttoinfo.clearFocus();
			   if(getLayoutbyviewid(v.getId())!= null&&getLayoutbyviewid(v.getId()).getChildCount() > 0){
				   getLayoutbyviewid(v.getId()).getChildAt(getLayoutbyviewid(v.getId()).getChildCount()-1).requestFocus();
			   }
			   break;
			default:
			   return false;
			}
			return true;
		}};
		
		/**
		 * Maps a field id to its chip layout. -1 gives null, and any id not recognised falls back
		 * to the To layout.
		 */
		private AutoNewLineLinerlayout getLayoutbyviewid(int viewid){
			if(viewid == -1)
				return null;
			return viewid==senttoinfo.getId()?senttomvg:viewid==senttoccinfo.getId()?senttoccmvg:viewid==senttobccinfo.getId()?senttobccmvg:senttomvg;
		}
		
		/**
		 * Maps a field id to its field, falling back to To for any id not recognised.
		 */
		private MultiAutoCompleteTextView getEditorView(int viewid){
			return viewid==senttoinfo.getId()?senttoinfo:viewid==senttoccinfo.getId()?senttoccinfo:viewid==senttobccinfo.getId()?senttobccinfo:senttoinfo;
		}
		
		/**
		 * Splits the field text on commas and semicolons. Each non-blank part becomes a focusable
		 * Button chip tagged with that address and added to the field's chip layout, and the field
		 * is cleared. Tapping a chip offers edit, delete or cancel. Both edit and delete remove
		 * the chip; while other chips remain, edit also puts the address back into the field.
		 */
		private void EditorDelControl(TextView v,final int viewid){
			String value = v.getText().toString();
			if(value != null && value.length() > 0){
			   String[] mailadds = value.replace(";", ",").split(",");
			   for(final String mailadd:mailadds){
				   if(TextUtils.isEmpty(mailadd.trim()))
					   continue;
				   final Button bt = new Button(this);
					bt.setText(mailadd);
					bt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
					bt.setTag(mailadd);
					getLayoutbyviewid(viewid).addView(bt);
					v.setText("");
					bt.setFocusable(true);
					bt.setFocusableInTouchMode(true);
					bt.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(v instanceof Button){
								int id = v.getId();
								final Object tag = v.getTag();
								Message msg = new Message();
								msg.obj = true;
								new AlertDialog.Builder(SentMailbodyActivity.this)
								.setItems(new String[]{"编辑","删除","取消"}, new DialogInterface.OnClickListener(){
				
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											getLayoutbyviewid(viewid).removeView(getLayoutbyviewid(viewid).findViewWithTag(tag));
											dialog.dismiss();
											if(getLayoutbyviewid(viewid).getChildCount()>0){
												getLayoutbyviewid(viewid).getChildAt(getLayoutbyviewid(viewid).getChildCount()-1).clearFocus();
												getEditorView(viewid).requestFocus();
												getEditorView(viewid).setText(tag.toString());
												getEditorView(viewid).setSelection(tag.toString().length());
											}
											break;
										case 1:
											
											getLayoutbyviewid(viewid).removeView(getLayoutbyviewid(viewid).findViewWithTag(tag));
											dialog.dismiss();
											if(getLayoutbyviewid(viewid).getChildCount()>0){
												getLayoutbyviewid(viewid).getChildAt(getLayoutbyviewid(viewid).getChildCount()-1).clearFocus();
												getEditorView(viewid).requestFocus();
												getEditorView(viewid).setSelection(0);
											}
											break;
										default:
											break;
										}
										dialog.dismiss();
									}}).show();}					
								}});
						// Delete on a focused chip first raises its background drawable level by
						// one. The next Delete, finding the level already one above the saved
						// value, removes the chip and returns focus to the field. The key is never
						// consumed.
						bt.setOnKeyListener(new View.OnKeyListener(){
				                       int lelvel = 0;
									@Override
									public boolean onKey(View v, int keyCode, KeyEvent event) {
										switch(keyCode){
										case KeyEvent.KEYCODE_DEL:
											if(getLayoutbyviewid(viewid)!= null&&getLayoutbyviewid(viewid).getChildCount() > 0&&v.hasFocus()){
												if(lelvel+1 != v.getBackground().getLevel()){
													lelvel = v.getBackground().getLevel();
													v.getBackground().setLevel(lelvel+1);
												}else{
													getLayoutbyviewid(viewid).getChildAt(getLayoutbyviewid(viewid).getChildCount()-1).clearFocus();
												    getEditorView(viewid).requestFocus();
												    getLayoutbyviewid(viewid).removeView(v);
												}
											}
											break;
										}
										return false;
									}});
			   }
			}
		
		}
		
		/**
		 * Appends the tags of the chips to the default text, separated by commas. Example: "a@x"
		 * with chips "b@x" and "c@x" gives "a@x,b@x,c@x", and an empty default gives "b@x,c@x".
		 */
		private String getaddstring(String defaultadd, AutoNewLineLinerlayout newadd){
			String tostring = defaultadd;
			if(newadd != null && newadd.getChildCount() > 0){
        		for(int i = 0;i< newadd.getChildCount();i++){
        			if(tostring.length() > 0)
        				tostring += ",";
                    tostring +=   (String)newadd.getChildAt(i).getTag();
        		}
	        }
			return tostring;
		}
		
		/**
		 * For each entry containing '<', adds a contact whose name and pinyin are the trimmed text
		 * before '<' and whose email is the text between '<' and the last character. Example: "Bob
		 * <b@x>" gives name "Bob" and email "b@x". Entries without '<' are skipped.
		 */
		private void addLocalAddress(String[] addresses){
			if(addresses != null && addresses.length !=0){
				for(String address:addresses){
					if(address != null && address.contains("<")){
						int divider = address.indexOf("<");
						String email = address.substring(divider+1, address.length()-1);
						String name = address.substring(0, divider);
						ContactDetails item = new ContactDetails();
						if(name != null){
							item.pinyin = name.trim();
							item.name = item.pinyin;
							com.welmerex.evvevik.util.Log.i("addLocalAddress(): name = " + item.name);
						}
						if(email != null){
							item.email = email.trim();
							com.welmerex.evvevik.util.Log.i("addLocalAddress(): email = " + email);
						}
						emails.add(item);
					}
				}
			}
		}

		
		/**
		 * When onStop saw the app leave the foreground, returning shows the offline-login alert
		 * (type 3) and clears the flag so it is shown only once.
		 */
		@Override
		protected void onRestart() 
		{
			super.onRestart();
			if(isbackground)
			{
				isbackground = false;
				DialogUtil.showofflineLoginAlert(SentMailbodyActivity.this, new DialogInterface.OnClickListener() {

				 @Override
				 public void onClick(DialogInterface dialog, int whichButton) {
				 }
			 }, 3);
			}
		}
		
		@Override
		protected void onStop() 
		{
			// Marks that the whole app went to the background, not just that another of its
			// screens covered this one.
			if(!ActivityUtil.isAppOnForeground(this)){
				 isbackground = true;
			}
			super.onStop();
		}
		private boolean isbackground = false;
			
	}
