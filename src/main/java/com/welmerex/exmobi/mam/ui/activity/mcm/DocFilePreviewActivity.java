/*
 * Shows a list of document URLs one at a time in a WebView. Each URL's archive is downloaded
 * unless already stored under a name made from the MD5 hex of the URL; it is encrypted in place
 * with the crypto SDK, then decrypted to a temporary zip and unpacked into the preview directory
 * for that URL, whose index.html is loaded. Control passes through handler messages in a fixed
 * order: OPEN_URL picks the URL at crrentUrlIndex, DOWNLOAD fetches or reuses the zip, and
 * OPEN_HTML loads the page. The paging buttons move crrentUrlIndex, update the counter and restart
 * this chain, but they do nothing while the progress bar is shown. A double tap toggles the title
 * bar, and the preview directory tree is deleted on destroy.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.afinal.http.AjaxCallBack;
import com.welmerex.exmobi.mam.sdk.biz.app.DownloadFile;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.ZipUtil;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.mobileark.crpto.api.CryptoSDKManager;
import com.welmerex.mobileark.crpto.api.FileMInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.Header;

/**
 * 加固之后的文档预览
 */
public class DocFilePreviewActivity extends BaseActivity {

	private static final String TAG = DocFilePreviewActivity.class
			.getSimpleName();
	/**
	 * Handler message codes. They are sent in the order OPEN_URL, then DOWNLOAD, then OPEN_HTML.
	 */
	private static final int OPEN_URL = 10020;
	private static final int DOWNLOAD = 10021;
	private static final int OPEN_HTML = 10030;
	
	private WebView mobark_filep_wb;
	LinearLayout emp_webview_buttom_bar;

	ImageView emp_web_preview_start;
	ImageView emp_web_preview_pre;
	ImageView emp_web_preview_next;
	ImageView emp_web_preview_end;
	TextView emp_webview_preview_text;
	/**
	 * Zero-based index into urls. The counter shows it plus one, so index 2 of 5 URLs reads "3/5".
	 */
	int crrentUrlIndex;
	private boolean isShowWebViewTitle = false;

	/**
	 * Fed every touch from dispatchTouchEvent so that double taps reach listener.
	 */
	GestureDetector gd;
	GestureDetector.SimpleOnGestureListener listener;
	RelativeLayout titlebar;
	private ArrayList<String> urls;
	
	/**
	 * URL currently being shown. OPEN_URL sets it, and DOWNLOAD and OPEN_HTML read it, so it
	 * carries the choice across handler messages.
	 */
	String downUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText(getResources().getString(
				ResManager.getInstance().getResourcesIdentifier(
						"R.string.exmobi_mam_sdk_doc_preview_title")));
		// refreshData calls urls.size() straight away, so the caller must supply the "url" list
		// extra.
		urls = getIntent().getStringArrayListExtra("url");
		isShowWebViewTitle = getIntent().getBooleanExtra("isShowWebViewTitle", false);
		refreshData();
	}

	/**
	 * Configures the WebView, resets paging to the first document and starts the load chain with
	 * OPEN_URL.
	 */
	private void refreshData() {
		mobark_filep_wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, final int newProgress) {
				// Progress callbacks can still arrive while the activity is finishing, and those
				// are ignored. At 100 percent the bar is hidden after 500 ms.
				if (!isFinishing()) {
					showProgressBar();
					if (newProgress == 100) {
						getmHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								hideProgressBar();
							}
						}, 500);
					}
				}
			}
			
		});
		mobark_filep_wb.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links are loaded in this same WebView instead of being handed to another app.
				// Returning true marks the URL as handled here.
				Log.d(TAG, "shouldOverrideUrlLoading");
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling refuses any page whose certificate has an error, so such a page is
				// not shown.
				handler.cancel();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d(TAG, "onPageFinished");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		// Starts at 10 percent scale. With the wide viewport and built-in zoom below, the whole
		// page fits first and the user zooms in.
		mobark_filep_wb.setInitialScale(10);
		
		WebSettings webSettings = mobark_filep_wb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		
		// Paging buttons are pointless for a single document, so the bar is hidden.
		if (urls.size() <= 1) {
			emp_webview_buttom_bar.setVisibility(View.GONE);
		}
		
		emp_webview_preview_text.setText("1/"+urls.size());
		crrentUrlIndex = 0;
		
		getmHandler().sendEmptyMessage(OPEN_URL);
	}
	
	private void changeTitle(WebView view) {
		// Replaces the activity title with the page title only when the intent asked for it and
		// the page title is non-empty.
		if (isShowWebViewTitle) {
			String title = view.getTitle();
			if (StringUtils.isNotEmpty(title)) {
				titleText.setText(title);
			}
		}
	}

	@Override
	public void initLayout() {
		setContentView(ResManager.getInstance().getResourcesIdentifier(
				"R.layout.exmobi_mam_sdk_activity_filepreview"));
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		titlebar = (RelativeLayout) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_appdetail_taskbar"));
		mobark_filep_wb = (WebView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_filep_wb"));
		emp_webview_buttom_bar = (LinearLayout) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_webview_buttom_bar"));
		emp_web_preview_start = (ImageView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_web_preview_start"));
		emp_web_preview_pre = (ImageView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_web_preview_pre"));
		emp_web_preview_next = (ImageView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_web_preview_next"));
		emp_web_preview_end = (ImageView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_web_preview_end"));
		emp_webview_preview_text = (TextView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_webview_preview_text"));
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		emp_web_preview_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each paging button acts only when no load is in progress and the move changes
				// the index. With 5 URLs, next stops at index 4 and shows "5/5".
				if (!isProgressBarShown() && crrentUrlIndex != 0) {
					crrentUrlIndex = 0;
					emp_webview_preview_text.setText("1/"+ urls.size());
					getmHandler().sendEmptyMessage(OPEN_URL);
				}
			}
		});
		emp_web_preview_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isProgressBarShown() && crrentUrlIndex > 0) {
					crrentUrlIndex -- ;
					emp_webview_preview_text.setText((crrentUrlIndex+1) + "/" + urls.size());
					getmHandler().sendEmptyMessage(OPEN_URL);
				}
			}
		});
		emp_web_preview_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isProgressBarShown() && crrentUrlIndex < urls.size()-1) {
					crrentUrlIndex ++;
					emp_webview_preview_text.setText((crrentUrlIndex+1) + "/" + urls.size());
					getmHandler().sendEmptyMessage(OPEN_URL);
				}
			}
		});
		emp_web_preview_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isProgressBarShown() && crrentUrlIndex != urls.size()-1) {
					crrentUrlIndex = urls.size()-1;
					emp_webview_preview_text.setText(urls.size()+"/" + urls.size());
					getmHandler().sendEmptyMessage(OPEN_URL);
				}
			}
		});
		
		listener = new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				boolean result;
				// Showing the bar consumes the double tap. Hiding it returns
				// SimpleOnGestureListener's default of false, so the event goes on to the normal
				// dispatch.
				if (titlebar.getVisibility() == View.GONE) {
					titlebar.setVisibility(View.VISIBLE);
					result=true;
				} else {
					titlebar.setVisibility(View.GONE);
					result=super.onDoubleTap(e);
				}
				return result;
			}
		};
		gd = new GestureDetector(this, listener);
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
			case OPEN_URL:
				// The progress bar stays up until the page opens or a failure path hides it. This
				// is what blocks the paging buttons during a load.
				showProgressBar();
				downUrl = urls.get(crrentUrlIndex);
				getmHandler().sendEmptyMessage(DOWNLOAD);
				break;
			case DOWNLOAD:
				// 获得文件
				DocDownloadItem item = new DocDownloadItem();
				item.setDownloadUrl(downUrl);
				String docDownLoadDirectory = AppConstant.getDocDirectory();
				// The cache name depends only on the URL, giving for example "<doc dir>/<32 hex
				// chars>.zip", so opening the same URL again reuses the stored file.
				String filePath = docDownLoadDirectory + "/" + DigestUtils.md5Hex(downUrl)
						+ ".zip";
				File file = new File(filePath);
				// A new download goes to a ".part" file, so an unfinished download never carries
				// the final name that this check looks for.
				if (!file.exists()) {
					String partPath = filePath + ".part";
					try {
						// A failure to create the file is only logged, and the download is still
						// started.
						new File(partPath).createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					item.setFilePath(partPath);
					DownloadFile down = new DownloadFile();
					down.startDownloadFileByUrl(downUrl, partPath, new DocDownloadCallBackFuc(
							item));
				}else{
					// A stored zip skips the network entirely.
					doUnZipAndOpen(file, downUrl);
				}
				break;

			case OPEN_HTML:
				hideProgressBar();
				// The archive must unpack with index.html at the top level of the preview
				// directory.
				String docpath = AppConstant.getDocPreviewDirectory(downUrl) + "/index.html";
				mobark_filep_wb.loadUrl("file://" + docpath);
				break;
			default:
				break;
		}
	}

	/**
	 * Decrypts the stored zip to a temporary file and unpacks it into the per-URL preview
	 * directory, then requests display. On failure the stored zip is deleted and OPEN_HTML is
	 * not sent.
	 */
	private void doUnZipAndOpen(File zipFile, String downloadUrl) {
		String previewDirectory = AppConstant
				.getDocPreviewDirectory(downloadUrl);
		File file = new File(previewDirectory);
		// Creates the target directory before unzipping.
		if (!file.exists()) {
			file.mkdirs();
		}
		if (zipFile.exists()) {
			File decryFile = null;
			try {
				decryFile = toDecryFile(this, zipFile);
				ZipUtil.upZipFile(decryFile, previewDirectory);
			} catch (Exception e) {
				e.printStackTrace();
				// A zip that fails to decrypt or unpack is removed, so the next open downloads it
				// again instead of failing the same way.
				zipFile.delete();
				hideProgressBar();
				return;
			}
			try {
				try {
					// The temporary decrypted zip is removed once it is unpacked. If that fails,
					// the page is still opened.
					decryFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				getmHandler().sendEmptyMessage(OPEN_HTML);
			} catch (Exception e) {
				e.printStackTrace();
				hideProgressBar();
			}
		}
	}
	
	/**
	 * Holds the item it was created for, so the callback knows both the URL and the ".part" path
	 * without reading the activity's current state.
	 */
	private class DocDownloadCallBackFuc extends AjaxCallBack<File> {

		private DocDownloadItem down;

		public DocDownloadCallBackFuc(DocDownloadItem down) {
			this.down = down;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// The partial zip goes, so the next open downloads it again.
			new File(down.getFilePath()).delete();
			hideProgressBar();
		}

		@Override
		public void onSuccess(File file, Header[] headers) {
			// The URL comes from the item this download started with, not from downUrl.
			String downloadUrl = down.getDownloadUrl();
			//加密下载文件并替换原文件，之后解密、解压并打开
			toEncryFile(DocFilePreviewActivity.this, file,file.getAbsolutePath() + ".tmp");
			// Same name that DOWNLOAD computes, so the next open of this URL finds the encrypted
			// zip and skips the download.
			File zipFile = new File(AppConstant.getDocDirectory() + "/"
					+ DigestUtils.md5Hex(downloadUrl) + ".zip");
			file.renameTo(zipFile);
			doUnZipAndOpen(zipFile, downloadUrl);
		}
	}

	/**
	 * Pairs a download URL with the path its bytes are written to.
	 */
	private class DocDownloadItem {
		private String downloadUrl;
		private String filePath;

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}
	}

	/**
	 * Decrypts into one fixed tmp.zip in the doc directory and deletes any earlier copy first, so
	 * only one decrypted archive exists at a time.
	 */
	private File toDecryFile(Context context, File file){
		String docDownLoadDirectory = AppConstant.getDocDirectory();
		String tmpFilePath = docDownLoadDirectory + "/tmp.zip";
		File tmpFile = new File(tmpFilePath);
		if(tmpFile.exists()){
			tmpFile.delete();
		}
		try {
			tmpFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		CryptoSDKManager cm = CryptoSDKManager.getInstance();
		FileMInterface fm = cm.getFileMInterface(context);
		fm.decryptFile(file.getAbsolutePath(), tmpFilePath);
		return tmpFile;
	}

	/**
	 * Encrypts originFile into newFilePath and renames that file over the original, so the
	 * original path ends up holding the encrypted content. The final delete removes the temporary
	 * file if it is still there.
	 */
	private void toEncryFile(Context context, File originFile,String newFilePath) {
		File newFile = new File(newFilePath);
		if (!newFile.exists()) {
			try {
				newFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		CryptoSDKManager cm = CryptoSDKManager.getInstance();
		FileMInterface fm = cm.getFileMInterface(context);
		String oldFilePath = originFile.getAbsolutePath();
		fm.encryFile(oldFilePath, newFilePath);
		newFile.renameTo(originFile);
		newFile.delete();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees each touch first. When it consumes one, the WebView and other
		// views do not receive it.
		boolean result=gd.onTouchEvent(ev);
		if(result){
			return result;
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Deletes the unpacked documents when the screen closes. Downloaded zips stay in the
			// doc directory as the cache, and a failed delete is logged without stopping
			// onDestroy.
			FileUtils.deleteFolder(new File(AppConstant
					.getDocPreviewDirectory()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
}
