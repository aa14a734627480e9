/*
 * Shows one page of a previewed attachment as text from a local file and lets the user move to the
 * first, previous, next or last page. The starting page and page count come from a stored preview
 * record found by the md5 extra. Each page move works out a target page and looks up a cached page
 * file by an MD5 key. If that file exists it is shown straight away. Otherwise a download task is
 * started with this activity as its callback, and onFinished shows the downloaded file.
 * backup_iCurPage holds the requested page until its text is shown, and only then is it copied
 * into m_iCurPage.
 */
package com.welmerex.evvevik;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.evvevik.http.HttpManager;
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

/**
 * Shows a paged text preview of an attachment
 */
public class TextViewActivity extends BaseActivity implements
		DownloadCallBack {
	/**
	 * Task that downloads preview pages
	 */
	private HttpManager.DownloadTask download = null;

	/**
	 * A value of "3" sends page moves through previewAttachByTxt and keys the cache on
	 * returnfilepath_. Any other value, including null, uses attchid_ and sendPreviewAttach.
	 */
	private String returntype_ = null;

	private String returnfilepath_ = null;

	/**
	 * This and the next two fields are only passed on requests built by previewAttachByTxt.
	 */
	private String identifier_ = null;

	private String curidentifier_ = null;

	private String curfilepath_ = null;

	/**
	 * Local text file that setTextBody reads in full. It is replaced whenever another page is
	 * shown.
	 */
	private String path_ = null;

	/**
	 * Key of the first preview lookup in init. onFinished overwrites it with the md5 of the
	 * downloaded page.
	 */
	private String md5_ = null;

	private String attchid_ = null;

	private String attchname_ = null;

    private int m_iCurPage = 1;// The current page

    private int m_iTotalPage = 1;// Total number of pages

    /**
     * Target page of the last move. It is copied into m_iCurPage only once that page's text is
     * shown, so a failed download leaves the label on the old page.
     */
    private int backup_iCurPage = 1;// backup page

    private TextView pageText = null;

	private TextView bodytext = null;
	
	/**
	 * Application Is Running In The Background
	 */
	private boolean isbackground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and all views below are found by resource name at runtime through
        // ActivityUtil.
        setContentView(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.layout.evvevik_textview_layout"));
        init();
    }

    private void init() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bun = intent.getExtras();
			if (bun != null) {
				path_ = bun.getString("path");
				md5_ = bun.getString("md5");
				attchid_ = bun.getString("attchid");
				attchname_ = bun.getString("attchname");
				returntype_ = bun.getString("returntype");
				returnfilepath_ = bun.getString("returnfilepath");
				identifier_ = bun.getString("identifier");
				curidentifier_ = bun.getString("curidentifier");
				curfilepath_ = bun.getString("curfilepath");
			}
		}

		//get the number of pages and the total number of pages from the database
		PreviewInfo preview = Services.previewmng.getPreviewByMD5(md5_);
		if (preview != null) {
			// With no stored record both counters stay at 1, so the label reads "1/1" and every
			// navigation button does nothing. 1 is also passed to parseToInt as the fallback
			// value.
			m_iCurPage = Utils.parseToInt(preview.pagenum, 1);
			m_iTotalPage = Utils.parseToInt(preview.pagetotalnum, 1);
		}

		bodytext = (TextView) this
				.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.bodytext"));
		// pageText is still null here, so setTextBody only fills the body. The label is set
		// further down, once pageText has been found.
		setTextBody();

		ImageView left = (ImageView) this
				.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.left"));
		ImageView left2 = (ImageView) this
				.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.left2"));

		ImageView right2 = (ImageView) this
				.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.right2"));
		ImageView right = (ImageView) this
				.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.right"));
		pageText = (TextView) this
				.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.textview"));

		// Each button is optional. A layout without it simply gets no listener.
		if (left != null) {
			left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					// On page 1 the first and previous buttons do nothing, so previous never asks
					// for page 0.
					if (m_iCurPage <= 1)
						return;
					doOpenWindow(0);
				}
			});
		}

		if (left2 != null) {
			left2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					if (m_iCurPage <= 1)
						return;
					doOpenWindow(1);
				}
			});
		}

		if (pageText != null) {
			pageText.setSingleLine(true);
			pageText.setHorizontallyScrolling(true);
			pageText.setText(m_iCurPage + "/" + m_iTotalPage);
			pageText.setGravity(Gravity.CENTER_VERTICAL);
			pageText.setTextColor(Color.WHITE);
		}

		if (right2 != null) {
			right2.setBackgroundResource(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.drawable.evvevik_button_next_pre"));
			right2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					// On the last page the next and last buttons do nothing, so next never asks
					// for a page past m_iTotalPage.
					if (m_iCurPage >= m_iTotalPage)
						return;
					doOpenWindow(2);
				}
			});
		}

		if (right != null) {
			right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					if (m_iCurPage >= m_iTotalPage)
						return;
					doOpenWindow(3);
				}
			});
		}
	}

	private void setTextBody() {
		// Called after every successful page change, so the label and the body are always updated
		// together.
		if (pageText != null)
			pageText.setText(m_iCurPage + "/" + m_iTotalPage);

		StringBuffer sb = new StringBuffer();
		Utils.readTxtFile(path_, sb);
		if (null != bodytext)
			bodytext.setText(sb.toString());
	}

	/**
	 * @param type
	 *            0 = head 1 = previous page 2 = the next page 3 = last page
	 */
	private void doOpenWindow(int type) {
		// network connection / offline check
		if (checkOfflineStatus())
			return;

		// Any offline state has already returned above. For example, with page 3 of 5: type 0
		// gives 1, 1 gives 2, 2 gives 4 and 3 gives 5. An unknown type keeps 3.
		int pageidx = m_iCurPage;
		switch (type) {
		case 0:
			pageidx = 1;
			break;
		case 1:
			pageidx = pageidx - 1;
			break;
		case 2:
			pageidx = pageidx + 1;
			break;
		case 3:
			pageidx = m_iTotalPage;
			break;
		}

		backup_iCurPage = pageidx;

		// The cache key is the MD5 of md5(returnfilepath_) + "_" + page + ".txt". This local md5_
		// shadows the field, so the field is left unchanged.
		if ("3".equals(returntype_)) {
			StringBuffer sbf = new StringBuffer();
			sbf.append(Utils.md5(returnfilepath_));
			sbf.append("_");
			sbf.append(pageidx);
			sbf.append(".txt");
			String md5_ = Utils.md5(sbf.toString());

			PreviewInfo preview = Services.previewmng.getPreviewByMD5(md5_);
			if (preview != null) {
				File dir = new File(preview.path);
				// If the file no longer exists, the download again
				if (dir == null || !dir.exists()) {
					// In this route the stale record is kept and the page is requested again.
					previewAttachByTxt(pageidx);
					return;
				}

				// The file is already on disk, so the page is shown at once without a request.
				m_iCurPage = backup_iCurPage;
				path_ = preview.path;
				setTextBody();
			} else {
				previewAttachByTxt(pageidx);
			}
		} else {
			StringBuffer sbf = new StringBuffer();
			sbf.append(attchid_);
			sbf.append("_");
			sbf.append(pageidx);
			sbf.append(".txt");
			String md5_ = Utils.md5(sbf.toString());

			PreviewInfo preview = Services.previewmng.getPreviewByMD5(md5_);
			if (preview != null) {
				File dir = new File(preview.path);
				// If the file no longer exists, the download again
				if (dir == null || !dir.exists()) {
					// The record whose file is gone is removed before the page is requested again.
					Services.previewmng.deletePreview(md5_);
					sendPreviewAttach(pageidx);
				} else {
					m_iCurPage = backup_iCurPage;
					path_ = preview.path;
					setTextBody();
				}
			} else {
				sendPreviewAttach(pageidx);
			}
		}
	}

	/**
	 * Load Attachments
	 */
	private void sendPreviewAttach(int pagenumber) {
		// Builds the request from the app version, the current mail account, its password
		// encrypted with KAesUtil, the page number and a preview type taken from the attachment
		// name. Any exception is logged and no request is sent.
		try {
			String strversion = ActivityUtil.getSoftwareVersion(this);
			String straccountname = ActivityUtil.getPreference(this,
                    AppConstants.currentMail, "");
			AccountInfo account = Services.accountMng
					.getAccountInfoListByAccountId(straccountname);
			String strpass = "";
			if(account!=null)
				strpass = KAesUtil.encrypt("YOUR_AES_KEY_16B", account.password);
			String strpage = String.valueOf(pagenumber);
			String strtype = Utils.getPreviewType(attchname_);

			Config con = Global.getConfig();
			// When SSO is on, the encrypted token replaces the password and the account name gets
			// "@" plus the eid; for example "user" with eid "e1" becomes "user@e1".
			if (con != null && con.startsso) {
				String strtoken = ActivityUtil.getPreference(this,
                        AppConstants.token, "");
					String streid = ActivityUtil.getPreference(this,
							AppConstants.eid, "");
					strpass = KAesUtil.encrypt("YOUR_AES_KEY_16B", strtoken);
					straccountname = straccountname + "@" + streid;
			}

			ReqPreviewEvt reqevt = new ReqPreviewEvt(strversion,
					straccountname, strpass, attchid_, strpage, strtype);
			reqevt.downloadpath = Utils.getCatchFileMode(this);
			reqevt.attchName = attchname_;

			// A new task is made only if none exists or the last one has finished. A task that is
			// still running is left alone and this request is dropped.
			if (null == download
					|| download.getStatus() == UserTask.Status.FINISHED)
				download = new HttpManager.DownloadTask(this);
			if (null != download
					&& download.getStatus() != UserTask.Status.RUNNING)
				download.execute(reqevt);

		} catch (Exception e) {
			Log.e("sendPreviewAttach_e=" + e.getMessage());
		}
	}

	/**
	 * Requests a text preview page of the file returned by the server
	 */
	private void previewAttachByTxt(int pagenumber) {
		// Same as sendPreviewAttach, except that the preview type is always "2" and the request
		// also carries the identifiers, file paths and returntype_ from the intent.
		try {
			String strversion = ActivityUtil.getSoftwareVersion(this);
			String straccountname = ActivityUtil.getPreference(this,
                    AppConstants.currentMail, "");
			AccountInfo account = Services.accountMng
					.getAccountInfoListByAccountId(straccountname);
			String strpass = "";
			if(account!=null)
				strpass = KAesUtil.encrypt("YOUR_AES_KEY_16B", account.password);
			String strpage = String.valueOf(pagenumber);

			Config con = Global.getConfig();
			if (con != null && con.startsso) {
				String strtoken = ActivityUtil.getPreference(this,
                        AppConstants.token, "");
					String streid = ActivityUtil.getPreference(this,
							AppConstants.eid, "");
					strpass = KAesUtil.encrypt("YOUR_AES_KEY_16B", strtoken);
					straccountname = straccountname + "@" + streid;
			}


			ReqPreviewEvt reqevt = new ReqPreviewEvt(strversion,
					straccountname, strpass, attchid_, strpage, "2");
			reqevt.downloadpath = Utils.getCatchFileMode(this);
			reqevt.attchName = attchname_;

			reqevt.gidentifier = identifier_;
			reqevt.gfilepath = returnfilepath_;
			reqevt.gpreidentifier = curidentifier_;
			reqevt.gprefilepath = curfilepath_;
			reqevt.returntype = returntype_;

			// Same reuse rule as in sendPreviewAttach: a click made while a download is running is
			// ignored.
			if (null == download
					|| download.getStatus() == UserTask.Status.FINISHED)
				download = new HttpManager.DownloadTask(this);
			if (null != download
					&& download.getStatus() != UserTask.Status.RUNNING)
				download.execute(reqevt);

		} catch (Exception e) {
			Log.e("previewAttachByImage_e=" + e.getMessage());
		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onFinished(RspMailEvent evt) {
		// The progress dialog is hidden for every response, before its type is checked.
		hideProdialogBar();
		// 207: preview attachment response
		if(evt!=null && evt.getCmdType() == 207) {
			try {
				RspPreviewEvt attchevt = (RspPreviewEvt) evt;
				if (attchevt != null) {
					// preview fault tolerance processing
					if ("1".equalsIgnoreCase(attchevt.pms_exception)) {
						// For a valid result, a code ending in "0001" shows the request-error text
						// and one ending in "0002" shows the preview-failed text; any other code
						// shows nothing. For an invalid result, the server detail is shown only if
						// it is not empty.
						if (attchevt.isValidResult()) {
							String resultcode = attchevt.getResultCode();
							if (resultcode != null && resultcode.endsWith("0001"))
								Utils.showAlert(
										this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
                                        this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_receive_reqerror")), this);
							else if (resultcode != null
									&& resultcode.endsWith("0002"))
								Utils.showAlert(
										this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
                                        this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_receive_preattchfailed")),
                                        this);
						} else if (attchevt != null
								&& attchevt.detail != null
								&& attchevt.detail.length() > 0) {
							Utils.showAlert(
									this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
									attchevt.detail, this);
						}
					} else {
						// For a successful response, a path of "stop" in any letter case leaves
						// the page as it is. A null or empty path shows the preview-failed alert.
						String path = attchevt.getPath();
						String md5 = attchevt.md5_;
						Log.e("path = " + path);
						Log.e("md5 = " + md5);
						if(path!=null && path.length()>0 ) {
							if(!"stop".equalsIgnoreCase(path)) {
								path_ = path;
								md5_ = md5;
								// The page counter moves only now that the new file is shown.
								m_iCurPage = backup_iCurPage;
								setTextBody();
							}
						} else {
							// load exception
							Utils.showAlert(
									this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
									this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_receive_preattchfailed")),
									this);
						}
					}
				}
			} catch (Exception e) {
				// ignore malformed responses
			}
		}
	}


	@Override
	public void onInit() {
		// Called when a download starts. It shows a progress dialog with the connect title and a
		// cancel-connect button.
		initProgress("", "", "");
		String title = this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_mail_connect"));
		String strleftbutton = this
				.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_mail_cancelconnect"));
		showProdialogBar(title, "", strleftbutton);
	}

	@Override
	public void onTotalProgress(int length) {
	}

	@Override
	public void onUpdateProgress(int total) {
		// The value is shown as a percentage; for example 42 becomes "42%".
		Log.e("percent=" + total);
		String title = this
				.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_mail_receive"));
		String prompt = String.valueOf(total) + "%";
		String strleftbutton = this
				.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_mail_cancelreceive"));
		setProgressValue(title, prompt, strleftbutton, null, null);
	}

	@Override
	public void onFinished(String result) {

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// The flag is set in onStop. The offline login alert is shown once on return from the
		// background, with an empty click listener.
		if (isbackground) {
			isbackground = false;
			// show the offline login alert after returning from the background
			DialogUtil
					.showofflineLoginAlert(
							this,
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
		// The foreground check runs before super.onStop, while this activity is still being
		// stopped.
		if (!ActivityUtil.isAppOnForeground(this))
			isbackground = true;
		super.onStop();
	}

}
