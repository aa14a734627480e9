/*
 * Shows a server-rendered preview of a mail attachment in a WebView and lets the user move between
 * its pages. The starting page, the page count and the request parameters come from the launching
 * intent's extras. The navigation buttons and the page list all go through doOpenWindow, which
 * clears any cached preview for the target page. It then starts a download task with either a
 * paged-image request or a list-style request. The task reports back through the DownloadCallBack
 * methods, and onFinished commits the requested page and loads the returned URI into the WebView.
 */
package com.welmerex.evvevik;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.event.ReqMailEvent;
import com.welmerex.evvevik.http.event.ReqPreviewEvt;
import com.welmerex.evvevik.http.event.RspMailEvent;
import com.welmerex.evvevik.http.event.RspPreviewEvt;
import com.welmerex.evvevik.http.task.DownloadCallBack;
import com.welmerex.evvevik.http.task.UserTask;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.PreviewInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HtmlViewActivity extends BaseActivity implements DownloadCallBack, View.OnTouchListener{
	
	/** AES 密钥（占位） */
	private static final String AES_KEY = "AES_KEY_16_BYTES";
	
	private RelativeLayout progressBarLayout;
	/** 预览 */
	private HttpManager.DownloadTask download = null;
	/** 预览方式（1：分页,2：列表） */
	private String greturntype = null;
	private String greturnfilepath = null;
	
	/**
	 * These identifiers and file paths are only copied into the paged-image request.
	 */
	private String gidentifier = null;
	private String gcuridentifier = null;
	private String gcurfilepath = null;
	
	/** 预览图片信息 */
	private String htmluri = null;
	/** 附件id */
	private String gattchid = null;
	/** 附件名称 */
	private String gattchname = null;
	
	private WebView view = null;//图片内容显示view
	/** 当前页面 */
	private int miCurPage = 1;
	/** 总页数 */
	private int miTotalPage = 1;
	
	/**
	 * Page asked for by the last doOpenWindow call; it becomes miCurPage only once onFinished
	 * receives a usable preview path.
	 */
	private int backupiCurPage = 1;//备份页数
	private TextView pageText = null;
	
	/**
	 * Set in onStop when the app has left the foreground, and cleared in onRestart after the
	 * offline login alert is shown.
	 */
	private boolean isbackground = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.layout.evvevik_htmlview_layout"));
		init();
	}
	
	/**
	 * Reads the intent extras, starts loading the first page if an htmluri was passed, and wires
	 * the WebView callbacks and the navigation controls.
	 */
	private void init(){
		Intent intent = this.getIntent();
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				  gattchid = bundle.getString("attchid");
				  gattchname = bundle.getString("attchname"); 
				  greturntype = bundle.getString("returntype"); 
				  greturnfilepath = bundle.getString("returnfilepath"); 
				  
				  gidentifier = bundle.getString("identifier"); 
				  gcuridentifier = bundle.getString("curidentifier"); 
				  gcurfilepath = bundle.getString("curfilepath"); 
				  
				  htmluri = bundle.getString("htmluri");
				  // A missing or unparsable page count falls back to 1, which later hides all
				  // navigation controls.
				  miTotalPage = Utils.parseToInt(bundle.getString("totalpage"),1);
			}
		}
		miCurPage = 1;
		progressBarLayout = (RelativeLayout)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.progressBarLayout"));
		view = (WebView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.imageView"));
		view.setOnTouchListener(this);
		// The loading overlay is shown when a page starts loading and hidden on finish, on a load
		// error or on a certificate error.
		view.setWebViewClient(new WebViewClient() {
			
			// Cancelling the handler aborts the load, so a page with a certificate error is never
			// shown.
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
				progressBarLayout.setVisibility( View.GONE);
			}
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				progressBarLayout.setVisibility( View.GONE);
				Log.d("testTimeout  onPageFinished+++++++++++++++++++++++++");
				Log.d("testTimeout  +++++++++++++++++++++++++"+HtmlViewActivity.this.view.getProgress());
			}                 
			@Override                 
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("testTimeout  onPageStarted...........");
				super.onPageStarted(view, url, favicon);                  
				progressBarLayout.setVisibility(View.VISIBLE);
			}    
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBarLayout.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
			}
		});
		
		view.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
			{
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		if(htmluri != null && htmluri.trim().length()>0){
			htmluri = Global.getServerUrlpre()+htmluri;
			view.loadUrl(htmluri);
			Global gl = Global.getGlobal();
			// Screens taller than 800 pixels start at 200% scale.
			if(gl!=null && gl.getScreenHeight() > 800){
				view.setInitialScale(200);
			}
		}
		
		WebSettings webSettings = view.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setSupportZoom(true);
		webSettings.setDefaultTextEncodingName("UTF-8");          
		webSettings.setBuiltInZoomControls(true);//设置显示缩放按钮  
		webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
		webSettings.setLoadWithOverviewMode(true); 
		// Cached content is used whenever present, even if stale; the network is only used on a
		// cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		ImageView left = (ImageView)this.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.left"));
		ImageView left2 = (ImageView)this.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.left2"));
		ImageView right2 = (ImageView)this.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.right2"));
		ImageView right = (ImageView)this.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.right"));
		
		pageText = (TextView)this.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.textview"));
		if(left!=null){
			left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The guards keep "first" and "previous" from running on page 1, and "next"
					// and "last" from running on the final page.
					if(miCurPage > 1){
						doOpenWindow(0);
					}
				}
			});
		}
		if(left2!=null){
			left2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(miCurPage > 1){
						doOpenWindow(1);
					}
				}
			});
		}
		if(pageText!=null){
			pageText.setSingleLine(true);
			pageText.setHorizontallyScrolling(true);
			pageText.setText(miCurPage+"/"+miTotalPage);
			pageText.setGravity(Gravity.CENTER_VERTICAL);
			pageText.setTextColor(Color.WHITE);
			// Tapping the counter opens a list with one entry per page; for example, with 3 pages
			// it shows entries for pages 1 to 3.
			pageText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ListView listview = (ListView)HtmlViewActivity.this.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.pagelist"));
					listview.setVisibility(View.VISIBLE);
					List listtext = new ArrayList<String>();
					int pa = 1;
					for(int i = 0 ; i < miTotalPage; i++){
						pa = i + 1;
						listtext.add("第    "+pa+" 页");
					}
					ArrayAdapter adapter = new ArrayAdapter<String>(HtmlViewActivity.this,android.R.layout.simple_expandable_list_item_1,listtext);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							ListView listview = (ListView)HtmlViewActivity.this.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.id.pagelist"));
							listview.setVisibility(View.GONE);
							// List positions are offset by 4 so doOpenWindow can tell them from
							// the four button codes; position 0 becomes op 4, which maps to page
							// 1.
							doOpenWindow(4 + position);
						}
					});
				}
			});
		}
		if(right2!=null){
			right2.setBackgroundResource(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.drawable.evvevik_button_next_pre"));
			right2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(miCurPage < miTotalPage){
						doOpenWindow(2);
					}
				}
			});
		}
		if(right!=null){
			right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(miCurPage < miTotalPage){
						doOpenWindow(3);
					}
				}
			});
		}
		// With a single page, the arrows are hidden and the counter no longer opens the page list.
		if(miTotalPage <=1){
			left.setVisibility(View.INVISIBLE);
			left2.setVisibility(View.INVISIBLE);
			right2.setVisibility(View.INVISIBLE);
			right.setVisibility(View.INVISIBLE);
			pageText.setOnClickListener(null);
		}
	}

	//刷新预览信息
	private void refreshImagView(String uri){
		if(pageText != null){
			pageText.setText(miCurPage+"/"+miTotalPage);
		}
		// Only URIs beginning with "https" are loaded as given. Anything else is treated as
		// relative to the server prefix. A null uri throws here, and the catch in onFinished
		// puts the page counter back and shows an alert.
		if(!uri.startsWith("https")){
			 uri = Global.getServerUrlpre()+ uri; 
		}
	    view.loadUrl(uri);
	}
	
	//打开指定页面
	private void doOpenWindow(int op){
		if(checkOfflineStatus()){
			return;
		}
		int index = miCurPage;
		switch(op){
			case 0:{
				index = 1;
			}break;
			case 1:{
				index -= 1; 
			}break;
			case 2:{
				index += 1; 
			}break;
			case 3:{
				index = miTotalPage;
			}break;
			default:break;
		}
		// For example, op 6 from list position 2 gives index 3.
		if(op > 3){
			index = op-3;
		}
		
		// The page counter isn't changed yet, so a failed request leaves the displayed page as it
		// was.
		backupiCurPage = index;//备份页数
		//分页预览
		if("1".equals(greturntype)){
			StringBuffer sb = new StringBuffer();
			// The cache key for page 2 is md5(returnfilepath) + "_2.png", and this key is hashed
			// again to look up the record.
			sb.append(Utils.md5(greturnfilepath)).append("_").append(index).append(".png");
			
			String md5 = Utils.md5(sb.toString());
			PreviewInfo previewinfo = Services.previewmng.getPreviewByMD5(md5);
			if(previewinfo != null){
				File file = new File(previewinfo.path);
				if(file != null && file.exists()){
					Services.previewmng.deletePreview(md5);
					file.delete();
				}else{
					Services.previewmng.deletePreview(md5);
				}
			}
			this.previewAttachByImage(index);
			
		}else{//预览列表方式
			// The list path keys its cache on the attachment id, for example "id_2.png", before
			// hashing.
			StringBuffer sb = new StringBuffer();
			sb.append(gattchid).append("_").append(index).append(".png");//附件id_页数
			
			String md5 = Utils.md5(sb.toString());
			PreviewInfo previewinfo = Services.previewmng.getPreviewByMD5(md5);
			if(previewinfo != null){
				File file = new File(previewinfo.path);
				if(file != null && file.exists()){
					Services.previewmng.deletePreview(md5);
					file.delete();
				}else{
					Services.previewmng.deletePreview(md5);
				}
			}
			
			this.sendPreviewAttach(index);
		}
	}
	
	
	/**
	 * Builds a preview request for one page of the attachment, with the preview type derived from
	 * the attachment name. It runs it on the shared download task and only logs any exception.
	 */
	private void sendPreviewAttach(int pagenumber) {
		try
		{
			String software_version = ActivityUtil.getSoftwareVersion(this);
			String account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
			
			AccountInfo accountInfo = Services.accountMng.getAccountInfoListByAccountId(account);
			String password = "";
			if(accountInfo!=null){
				password = KAesUtil.encrypt(AES_KEY, accountInfo.password);
			}
			String page = String.valueOf(pagenumber);
			String type = Utils.getPreviewType(gattchname);
			
			Config config = Global.getConfig();
			// With SSO on, the stored token replaces the account password and the account gets "@"
			// plus the eid appended.
			if(config!=null && config.startsso){
				//sso接入
				String token = ActivityUtil.getPreference(this, AppConstants.token, "");
				String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
				password = KAesUtil.encrypt(AES_KEY, token);
				account = account +"@"+eid;
			}
			ReqPreviewEvt reqAuth = new ReqPreviewEvt(software_version,account, password, 
					gattchid,page,type);
			reqAuth.downloadpath = Utils.getCatchFileMode(this);
			reqAuth.attchName = gattchname;
			
			// A task that is still RUNNING is neither replaced nor run again, so a page request
			// made meanwhile is dropped.
			if(download == null || download.getStatus() == UserTask.Status.FINISHED){
				download = new HttpManager.DownloadTask(this);
			}
			if(download!= null && download.getStatus() != UserTask.Status.RUNNING){
				download.execute(new ReqMailEvent[]{reqAuth});
			}
		}
		catch (Exception e){
			Log.e("sendPreviewAttach_e="+e.getMessage());
		}
	}
	
	/**
	 * Same flow as sendPreviewAttach, except the preview type is always "2" and the request also
	 * carries the identifiers and file paths taken from the intent.
	 */
	private void previewAttachByImage(int pagenumber) {
		try
		{
			String software_version = ActivityUtil.getSoftwareVersion(this);
			String account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
			
			AccountInfo accountInfo = Services.accountMng.getAccountInfoListByAccountId(account);
			String password = "";
			if(accountInfo!=null){
				password = KAesUtil.encrypt(AES_KEY, accountInfo.password);
			}
			String page = String.valueOf(pagenumber);
			
			Config config = Global.getConfig();
			if(config!=null && config.startsso){
				//sso接入
				String token = ActivityUtil.getPreference(this, AppConstants.token, "");
				String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
				password = KAesUtil.encrypt(AES_KEY, token);
				account = account +"@"+eid;
			}
			
			ReqPreviewEvt reqAuth = new ReqPreviewEvt(software_version,account, password, gattchid,page,"2");
			reqAuth.downloadpath = Utils.getCatchFileMode(this);
			reqAuth.attchName = gattchname;
			reqAuth.gidentifier = gidentifier;
			reqAuth.gfilepath = greturnfilepath;
			reqAuth.gpreidentifier = gcuridentifier;
			reqAuth.gprefilepath = gcurfilepath;
			reqAuth.returntype = greturntype;
			if(download == null || download.getStatus() == UserTask.Status.FINISHED){
				download = new HttpManager.DownloadTask(this);
			}
			if(download!= null && download.getStatus() != UserTask.Status.RUNNING){
				download.execute(new ReqMailEvent[]{reqAuth});
			}
		}
		catch (Exception e){
			Log.e("previewAttachByImage_e="+e.getMessage());
		}
	}
	
	public void onCancel() {
	}
	
	/**
	 * Handles only responses whose command type is 207; all other responses just hide the progress
	 * dialog.
	 */
	public void onFinished(RspMailEvent event) {
		
		hideProdialogBar();
		if(event!=null && event.getCmdType() == 207)
		{
			// Kept so the page counter can be put back if handling the response throws.
			int prevPage = miCurPage;
			try
			{
				RspPreviewEvt preEvt = (RspPreviewEvt)event;
				if(preEvt!=null){
					// A pms_exception of "1" marks a failed request. A valid result is reported by
					// its code suffix, 0001 or 0002, and an invalid one by its detail text when
					// that text is non-empty.
					if("1".equalsIgnoreCase(preEvt.pms_exception)){
						if(preEvt.isValidResult())
						{
							String code = preEvt.getResultCode();
							if ( code != null && code.endsWith("0001") )
						    {
								Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip"))
										, getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_receive_reqerror")), this);
							
						    }else if ( code != null && code.endsWith("0002") ){
						    	
						    	Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip"))
										, getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_receive_preattchfailed")), this);
							
						    }
						}else{
							if(preEvt!=null && preEvt.detail!=null && preEvt.detail.length() > 0){
								
								Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip")), preEvt.detail
										, this);
								
							}
						}
					}else{
						// An empty path means the download failed; the value "stop" is skipped
						// silently, leaving the page unchanged.
						String path = preEvt.getPath();
						String md5 = preEvt.md5_;
						String htmluri = preEvt.htmluri;
						 
						Log.e("path = "+path);
						Log.e("md5 = "+md5);
						if(path != null && path.length() > 0){
							if(!"stop".equalsIgnoreCase(path)){
								miCurPage = backupiCurPage;
						    	//显示预览图片
					        	refreshImagView(htmluri);
							}
						}else{
							//下载附件失败
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip"))
									, getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_receive_preattchfailed")), this);
						}
							
						
					}
					
				}
			}catch(Exception e){
				Log.e("onFinished_e="+e.getMessage());
				miCurPage = prevPage;
				if(pageText != null){
					pageText.setText(miCurPage+"/"+miTotalPage);
				}
				Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip"))
						, getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_receive_preattchfailed")), this);
			}
		}
	}

	public void onFinished(String result) {
		
	}

	/**
	 * Shows a progress dialog with connect and cancel text when the download starts.
	 */
	public void onInit() {
		
		initProgress("", "", "");
		
		String text = this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_mail_connect"));
		String txtbt = this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_mail_cancelconnect"));
		showProdialogBar(text, "", txtbt);
	}
	
	public void onUpdateProgress(int percent) {
		Log.e("percent="+percent);
		String text = this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_mail_receive"));
		// For example, a percent of 42 is shown as "42%".
		String percent1 = String.valueOf(percent) + "%";
		String txtbt = this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_mail_cancelreceive"));
		setProgressValue(text, percent1, txtbt, null, null);
	}
	
	public void onTotalProgress(int max) {
		
	}

	/**
	 * Passes WebView touches to the activity's own onTouchEvent, whose return value decides
	 * whether the event is consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouchEvent(event);
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Shown only after returning from the background, with mode 3 and a click handler that
		// does nothing.
		if(isbackground) {
			isbackground = false;
			DialogUtil.showofflineLoginAlert(HtmlViewActivity.this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}, 3);
		}
		
	}
	@Override
	protected void onStop()
	{
		if(!ActivityUtil.isAppOnForeground(this)) {
			isbackground = true;
		}
		super.onStop();
	}
}
