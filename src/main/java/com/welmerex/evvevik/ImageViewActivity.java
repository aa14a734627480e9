/*
 * Shows one page of a previewed attachment as a bitmap and lets the user drag and pinch it, zoom
 * it in steps with buttons, fit it to the screen and move between pages. init reads the intent
 * extras and the stored page numbers, loads and places the image, then wires every button. Each
 * page change goes through doOpenWindow, which uses a cached page image found by an md5 key or
 * else sends a preview request through HttpManager.DownloadTask. The task reports back through the
 * DownloadCallBack methods, and onFinished adopts the downloaded path and page. Touch, zoom and
 * fit handlers all change the one shared matrix and the scaleper/isLarge pair, so each works from
 * whatever the others left there.
 */
package com.welmerex.evvevik;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.welmerex.evvevik.util.FileUtil;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageViewActivity extends BaseActivity implements DownloadCallBack, View.OnTouchListener
{
	
	/**
	 * Reused across requests: it is replaced only when null or FINISHED, and a request starts only
	 * when it isn't RUNNING, so a page tap made while a download runs is dropped.
	 */
	private HttpManager.DownloadTask download = null;
	
	// 通过groupid分组来请求的，returntype=1，存放的filepath和identifier(通过groupid分组发送backgroundpreview)
	private String greturntype = null; 
	private String greturnfilepath = null;
	private String gidentifier = null;
	/**
	 * Passed unchanged into group requests by previewAttachByImage, together with gcurfilepath.
	 */
	private String gcuridentifier = null;
	private String gcurfilepath = null;
	/**
	 * Path of the image now shown; a cache hit or a finished download replaces it before the image
	 * is reloaded.
	 */
	private String gpath = null;
	/**
	 * Key that init uses to look up page numbers; onFinished replaces it, because each page has
	 * its own md5.
	 */
	private String gmd5 = null;
	// 附件id
	private String gattchid = null;
	// 附件名称  
	private String gattchname = null;
	
	private Bitmap mBitmap = null;
	private ImageView view = null;
	
	//定义Matrix对象
	private Matrix matrix = new Matrix();
	/**
	 * Copy of matrix taken when a drag or pinch starts; each move event restarts from it, so
	 * offsets and scale are measured from the gesture start rather than added up per event.
	 */
	private Matrix savedMatrix = new Matrix();
	
	/**
	 * Pinch midpoint, and also the pivot for the zoom buttons; before any pinch it is (0,0), so
	 * button zoom then pivots at the top-left corner.
	 */
	private PointF mid = new PointF();
	private PointF start = new PointF();
	//两个手指的开始距离
	private float oldDist = 1f;
	
	static final int NONE 	= 0;	//初始状态
	static final int DRAG	= 1;	//拖动
	static final int ZOOM 	= 2;	//缩放
	private int mode 		= NONE;	//默认是初始状态
	
	/**
	 * Filled from Global in init; both stay 0 when Global is null.
	 */
	private int screenW;		//屏幕宽度
	private int screenH;		//屏幕高度
	private int bmpWidth;		//图片宽度
	private int bmpHeight;		//图片高度
	
	private int miCurPage = 1;	//当前页码
	private int miTotalPage = 1;//总页码
	/**
	 * Page that was asked for. miCurPage takes this value only once that page's image is
	 * available, so a failed request leaves the shown page number unchanged.
	 */
	private int backupiCurPage = 1;// 备份一份当前页码
	private TextView pageText = null;
	/**
	 * Scale reference for the zoom buttons: set by the fit button and by pinching, stepped by 0.1
	 * per button press, and reset to 0 by the fit and original-size buttons.
	 */
	private float scaleper = 0;
	/**
	 * Picks which formula zoomSmall and zoomLarge use: true after a fit-to-screen scale-up or a
	 * pinch, false after the original-size button or a fit of a large image.
	 */
	private boolean isLarge;
	/**
	 * Set in onStop when the whole app leaves the foreground; read and cleared in onRestart.
	 */
	private boolean isbackground = false;
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		// The layout, like every view, string and drawable here, is looked up by name at run time
		// through ActivityUtil.
		setContentView(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.layout.evvevik_imageview_layout"));
		init();
	}
	
	//图片的初始化
	private void init() 
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				gpath = bundle.getString("path");
				gmd5 = bundle.getString("md5");
				gattchid = bundle.getString("attchid");
				gattchname = bundle.getString("attchname");
				// 通过groupid分组来请求的，返回的标识和预览附件标识
				greturntype =bundle.getString("returntype");
				greturnfilepath =bundle.getString("returnfilepath");
				gidentifier = bundle.getString("identifier");
				gcuridentifier = bundle.getString("curidentifier");
				gcurfilepath = bundle.getString("curfilepath");
			}
		}
		Global gl = Global.getGlobal();
		if (gl!=null)
		{
			screenW = gl.getScreenWidth();
			screenH = gl.getScreenHeight();
		}
		// Page numbers come from the stored preview record for gmd5; parseToInt falls back to 1,
		// and the total is raised to at least 1 so the label reads at least "1/1".
		PreviewInfo info = Services.previewmng.getPreviewByMD5(gmd5);
		if (info != null)
		{
			miCurPage = Utils.parseToInt(info.pagenum, 1);
			miTotalPage =Utils.parseToInt(info.pagetotalnum, 1);
			if (miTotalPage <= 1)
			{
				miTotalPage = 1;
			}
		}
		
		view = (ImageView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.imageView"));
		view.setOnTouchListener(this);
		// Must run before the drawable is read below, because it is what sets the bitmap on the
		// view.
		setImageview();
		Drawable bp = view.getDrawable();
		if (bp != null)
		{
			// Intrinsic bitmap size, which every placement and fit calculation below uses; both
			// stay 0 when the view has no drawable.
			bmpWidth = bp.getIntrinsicWidth();
			bmpHeight = bp.getIntrinsicHeight();
		}
		Log.e("bmpWidth=" + bmpWidth);
		Log.e("bmpHeight=" + bmpHeight);
		Log.e("screenW=" + screenW);
		Log.e("screenH=" + screenH);
		// 图片宽度小于屏幕宽度，高度小于屏幕高度
		if (bmpWidth < screenW && bmpHeight < screenH)
		{
			// Both sides smaller than the screen: the image is centred unscaled, e.g. a 400x300
			// bitmap on a 720x1280 screen is shifted by (160, 490); integer division rounds odd
			// gaps down.
			view.setScaleType(ImageView.ScaleType.MATRIX);
			matrix.postTranslate((screenW - bmpWidth) / 2, (screenH - bmpHeight) / 2);
			view.setImageMatrix(matrix);
		}
		// 图片宽度小于屏幕宽度，高度大于屏幕高度
		else if (bmpWidth < screenW && bmpHeight > screenH)
		{
			// This branch and the next centre along only one axis, leaving the other edge at 0,
			// and do not change the layout's scale type.
			matrix.postTranslate((screenW - bmpWidth) / 2, 0);
			view.setImageMatrix(matrix);
		}
		// 图片宽度大于屏幕宽度，高度小于屏幕高度
		else if (bmpWidth > screenW && bmpHeight < screenH)
		{
			matrix.postTranslate(0, (screenH - bmpHeight) / 2);
			view.setImageMatrix(matrix);
		}
		// 图片宽度大于屏幕宽度，高度大于屏幕高度
		else
		{
			// Reached whenever none of the strict comparisons above holds, including a side
			// exactly equal to the screen size; the image then sits unscaled at the top-left.
			view.setScaleType(ImageView.ScaleType.MATRIX);
			view.setImageMatrix(matrix);
		}
		
		ImageView fpreviewlarge = (ImageView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.preview_large"));
		ImageView fpreviewsmall = (ImageView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.preview_small"));
		ImageView fpreviewfullscreen = (ImageView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.preview_fullscreen"));
		ImageView fprevieworiginal = (ImageView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.preview_original"));
		
		if (fpreviewlarge != null)
		{
			fpreviewlarge.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The zoom buttons switch to MATRIX first, because a previous fit may have
					// left CENTER_INSIDE, which ignores the matrix.
					view.setScaleType(ImageView.ScaleType.MATRIX);
					zoomLarge();
				}
			});
		}
		if (fpreviewsmall != null)
		{
			fpreviewsmall.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					view.setScaleType(ImageView.ScaleType.MATRIX);
					zoomSmall();
				}
			});
		}
		if (fpreviewfullscreen != null)
		{
			fpreviewfullscreen.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Fit to screen: a small image is scaled by the ratio of its longer side. E.g.
					// 400x300 on 720x1280 gives 720/400 = 1.8, a 720x540 image shifted down
					// (1280-540)/2 = 370, scaleper 1.8 and isLarge true.
					scaleper = 0;
					matrix.reset();
					//图片的宽小于屏幕，高也小于屏幕，按比例缩放到屏幕大小
					if (bmpWidth < screenW && bmpHeight < screenH)
					{
						if (bmpWidth >= bmpHeight)
						{
							float multiple = (float)screenW / bmpWidth;
							matrix.postScale(multiple, multiple);
							matrix.postTranslate(0, (screenH - (bmpHeight * multiple)) / 2);
							scaleper = multiple;
							isLarge = true;
						}
						else
						{
							float multiple = (float)screenH / bmpHeight;
							matrix.postScale(multiple, multiple);
							matrix.postTranslate((screenW - (bmpWidth * multiple)) / 2, 0);
							scaleper = multiple;
							isLarge = true;
						}
						view.setScaleType(ImageView.ScaleType.MATRIX);
					}
					//居中完整显示
					else
					{
						isLarge = false;
						// Larger images are left to CENTER_INSIDE. The reset matrix is what a
						// later touch or zoom, which switch to MATRIX, starts from.
						view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}
					
					view.setImageMatrix(matrix);
				}
			});
		}
		if (fprevieworiginal != null)
		{
			fprevieworiginal.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Original size: the matrix is rebuilt with no scale, centred for a small
					// image or at the top-left otherwise, and the zoom state is cleared.
					scaleper = 0;
					isLarge = false;
					if (bmpWidth < screenW && bmpHeight < screenH)
					{
						matrix.reset();
						matrix.postTranslate((screenW - bmpWidth) / 2, (screenH - bmpHeight) / 2);
						view.setImageMatrix(matrix);
					}
					else
					{
						view.setScaleType(ImageView.ScaleType.MATRIX);
						matrix.reset();
						view.setImageMatrix(matrix);
					}
				}
			});
		}
		
		// left opens the first page, left2 the previous page, right2 the next page and right the
		// last page; the click guards keep the requested page within 1..miTotalPage.
		ImageView left = (ImageView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.left"));
		ImageView left2 = (ImageView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.left2"));
		ImageView right2 = (ImageView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.right2"));
		ImageView right = (ImageView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.right"));
		pageText = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.textview"));
		
		if (left != null)
		{
			left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (miCurPage > 1)
					{
						doOpenWindow(0);
					}
				}
			});
		}
		if (left2 != null)
		{
			left2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (miCurPage > 1)
					{
						doOpenWindow(1);
					}
				}
			});
		}
		if (pageText!=null)
		{
			pageText.setSingleLine(true);
			pageText.setHorizontallyScrolling(true);
		    pageText.setText(miCurPage + "/" + miTotalPage);
		    pageText.setGravity(Gravity.CENTER_VERTICAL);
		    pageText.setTextColor(Color.WHITE);
		    pageText.setOnClickListener(new View.OnClickListener()
		    {
				@Override
				public void onClick(View v)
				{
					// The page list is shown over the image and gets a new adapter on every tap,
					// with one row per page.
					ListView listview = (ListView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.pagelist"));
					listview.setVisibility(View.VISIBLE);
					List<String> listtext = new ArrayList<String>();
					for (int i = 0; i < miTotalPage; i++)
					{
						listtext.add("第    " + (i + 1) + " 页");
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(ImageViewActivity.this, android.R.layout.simple_expandable_list_item_1, listtext);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							ListView listview = (ListView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.pagelist"));
							listview.setVisibility(View.GONE);
							// Adding 4 matches the doOpenWindow code for a chosen page: row 0
							// becomes 4, which maps back to page 1.
							doOpenWindow(position + 4);
						}
					});
				}
			});
		}
		if (right2 != null)
		{
			right2.setBackgroundResource(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.drawable.evvevik_button_next_pre"));
			right2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (miCurPage < miTotalPage)
					{
						doOpenWindow(2);
					}
				}
			});
		}
		if (right != null)
		{
			right.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (miCurPage < miTotalPage)
					{
						doOpenWindow(3);
					}
				}
			});
		}
	}
	
	private void setImageview()
	{
		//根据路径获取图片
		mBitmap = FileUtil.getBitmap(gpath, this);
		if (mBitmap != null)
		{
			view.setImageBitmap(mBitmap);
		}
		else
		{
			// When the file can't be loaded, the bundled error image is shown in its place.
			Drawable errorDrawble = getResources().getDrawable(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.drawable.evvevik_errorimage"));
			if (errorDrawble!=null)
			{
				mBitmap = ((BitmapDrawable)errorDrawble).getBitmap();
				if (view != null)
				{
					view.setImageBitmap(mBitmap);
				}
			}
		}
	}
	
	/**
	 * Only the label and the bitmap change; the matrix and the stored bitmap size carry over from
	 * the previous page, though a drag reads the size again from the drawable.
	 */
	private void refreshImagView()
	{
		if (pageText != null)
		{
			pageText.setText(miCurPage + "/" + miTotalPage);
		}
		setImageview();
	}
	
	/**
	 * 0代表从第1页开始看
	 * 1代表看上一页
	 * 2代表看下一页
	 * 3代表看最后一页
	 * 4-x代表看指定页
	 * @param i
	 */
	private void doOpenWindow(int i)
	{
		// Does nothing when checkOfflineStatus, from the base activity, reports true.
		if (checkOfflineStatus())  return;
		
		int index = miCurPage; 
		
		switch(i)
		{
			case 0:
				index = 1;
				break;
			case 1:
				index--;
				break;
			case 2:
				index++;
				break;
			case 3:
				index = miTotalPage;
				break;
		}
		
		if (i > 3)
		{
			// Codes above 3 pick a page directly, e.g. code 7 opens page 4.
			index = i - 3;
		}
		
		backupiCurPage = index;
		
		// Group previews use md5 of "<md5 of returnfilepath>_<page>.png" as the cache key, and
		// others use md5 of "<attchid>_<page>.png". A record whose file still exists is shown at
		// once without a request.
		if ("1".equals(greturntype))
		{
			StringBuffer sb = new StringBuffer();
			sb.append(Utils.md5(greturnfilepath)).append("_").append(index).append(".png");
			String md5 = Utils.md5(sb.toString());
			
			PreviewInfo info = Services.previewmng.getPreviewByMD5(md5);
			if (info!= null)
			{
				File file = new File(info.path);
				if (file != null && file.exists())
				{
					miCurPage = backupiCurPage;
					gpath = info.path;
					refreshImagView();
				}
				else
				{
					previewAttachByImage(index);
				}
			}
			else
			{
				previewAttachByImage(index);
			}
		}
		else
		{			
			StringBuffer sb = new StringBuffer();
			sb.append(gattchid).append("_").append(index).append(".png");
			String md5 = Utils.md5(sb.toString());
			
			PreviewInfo info = Services.previewmng.getPreviewByMD5(md5);
			if (info!= null)
			{
				File file = new File(info.path);
				if (file != null && file.exists())
				{
					miCurPage = backupiCurPage;
					gpath = info.path;
					refreshImagView();
				}
				else
				{
					// Only this branch deletes a record whose file is gone before requesting the
					// page again; the group branch keeps it.
					Services.previewmng.deletePreview(md5);
					sendPreviewAttach(index);
				}
			}
			else
			{
				sendPreviewAttach(index);
			}
		}
	}
	
	private void zoomSmall()
	{
		// Steps out by 0.1. After a fit at 1.8, the factor is 1.7/1.8 ≈ 0.944. Otherwise, at scale
		// 1 with scaleper 0, it is (1-0.1)/1 = 0.9. A step whose factor would fall below 0.5 is
		// refused, leaving scaleper unchanged.
		float temp = (float)(scaleper - 0.1);
		
		float[] f = new float[9];
		matrix.getValues(f);
		//图片当前的实际缩放比例
		float mscale_x = f[Matrix.MSCALE_X];
		Log.e("small = " + mscale_x);
		if (isLarge)
		{
			mscale_x = temp / scaleper;
		}
		else
		{
			mscale_x = (1 + temp) / mscale_x;
		}
		//图片宽高随尺寸调整
		if (!(mscale_x < 0.5))
		{
			scaleper = temp;
			matrix.postScale(mscale_x, mscale_x, mid.x, mid.y);
			view.setImageMatrix(matrix);
		}
	}
	
	private void zoomLarge()
	{
		// Steps in by 0.1 with no upper limit. With isLarge false, the factor (1+temp)/current
		// scale makes the total scale 1+scaleper, e.g. 1, then 1.1, then 1.2. With isLarge true,
		// it multiplies by temp/scaleper, e.g. 1.9/1.8 after a fit.
		float temp = (float)(scaleper + 0.1);
		
		float[] f = new float[9];
		matrix.getValues(f);
		//图片当前的实际缩放比例
		float mscale_x = f[Matrix.MSCALE_X];
		Log.e("large = " + mscale_x);
		if (isLarge)
		{
			mscale_x = temp / scaleper;
		}
		else
		{
			mscale_x = (temp + 1) / mscale_x;
		}
		scaleper = temp;
		matrix.postScale(mscale_x, mscale_x, mid.x, mid.y);
		view.setImageMatrix(matrix);
	}
	
	/**
	 * 发送预览附件请求
	 */
	private void sendPreviewAttach(int pagenumber)
	{
		try
		{
			// Request credentials are built from the current mail account; with no matching
			// account record, the password stays empty.
			String version = ActivityUtil.getSoftwareVersion(this);
			String account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
			
			AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);

			String password = "";
			if (info != null)
			{
				// The stored password is encrypted with KAesUtil before it goes into the request.
				password = KAesUtil.encrypt("YOUR_AES_KEY_16B", info.password);
			}
			String page = String.valueOf(pagenumber);
			// The preview type comes from the attachment name here, while previewAttachByImage
			// always sends "2".
			String type = Utils.getPreviewType(gattchname);
			//判断sso的帐号
			Config config = Global.getConfig();
			// With SSO on, the encrypted token replaces the password and the account gets "@" plus
			// the stored eid.
			if (config != null && config.startsso)
			{
				String token = ActivityUtil.getPreference(this, AppConstants.token, "");
				String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
				
				password = KAesUtil.encrypt("YOUR_AES_KEY_16B", token);
				account = account + "@" + eid;
			}
			//发起请求
			ReqPreviewEvt reqAuth = new ReqPreviewEvt(version, account, password, gattchid, page, type);
			// 单独的下载路径
			reqAuth.downloadpath = Utils.getCatchFileMode(this);
			reqAuth.attchName = gattchname;
			if(download == null || download.getStatus() == UserTask.Status.FINISHED){
				download = new HttpManager.DownloadTask(this);
			}
			if (download != null && download.getStatus() != UserTask.Status.RUNNING)
			{
				download.execute(reqAuth);
			}
		}
		catch(Exception e)
		{
			// Any exception is only logged, and no request is sent.
			Log.e("sendPreviewAttach_e=" + e.getMessage());
		}
	}
	
	/**
	 * Same request as sendPreviewAttach, but for group previews: it carries the group identifiers,
	 * the file paths and the return type so the response can be matched to the group.
	 */
	private void previewAttachByImage(int pagenumber)
	{
		try
		{
			String version = ActivityUtil.getSoftwareVersion(this);
			String account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
			
			AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);

			String password = "";
			if (info != null)
			{
				password = KAesUtil.encrypt("YOUR_AES_KEY_16B", info.password);
			}
			String page = String.valueOf(pagenumber);
			String type = "2";
			//判断sso的帐号
			Config config = Global.getConfig();
			if (config != null && config.startsso)
			{
				String token = ActivityUtil.getPreference(this, AppConstants.token, "");
				String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
				
				password = KAesUtil.encrypt("YOUR_AES_KEY_16B", token);
				account = account + "@" + eid;
			}
			//发起请求
			ReqPreviewEvt reqAuth = new ReqPreviewEvt(version, account, password, gattchid, page, type);
			// 单独的下载路径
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
			if (download != null && download.getStatus() != UserTask.Status.RUNNING)
			{
				download.execute(reqAuth);
			}
		}
		catch(Exception e)
		{
			Log.e("previewAttachByImage_e=" + e.getMessage());
		}
	}

	@Override
	public void onCancel()
	{
		
	}

	@Override
	public void onFinished(RspMailEvent event)
	{
		// The progress dialog is hidden for every event, even one that is not handled below.
		hideProdialogBar();
		
		// Only command type 207 is handled, as a preview response.
		if (event != null && event.getCmdType() == 207)
		{
			try
			{
				RspPreviewEvt preEvt = (RspPreviewEvt)event;
				if (preEvt != null)
				{
					//服务器端异常
					if ("1".equalsIgnoreCase(preEvt.pms_exception))
					{
						if (preEvt.isValidResult())
						{
							String code = preEvt.getResultCode();
							if (code != null && code.endsWith("0001"))
							{
								Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
										getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_receive_reqerror")), this);
							}
							else if (code!=null && code.endsWith("0002"))
							{
								Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
										getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_receive_preattchfailed")), this);
							}
						}
						else
						{
							if (preEvt != null && preEvt.detail != null && preEvt.detail.length() > 0)
							{
								Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")), preEvt.detail, this);
							}
						}
					}
					//返回文件路径
					else
					{
						String path = preEvt.getPath();
						String md5 = preEvt.md5_;
						Log.e("path = " + path);
						Log.e("md5 = " + md5);
						if (path != null && path.length() > 0)
						{
							// A "stop" path is ignored without an alert, leaving the current page
							// shown.
							if (!"stop".equalsIgnoreCase(path))
							{
								gpath = path;
								//预览下一页，md5值也不一样
								gmd5 = md5;
								// The requested page becomes current only here, once its image has
								// arrived.
								miCurPage = backupiCurPage;
								refreshImagView();
							}
						}
						else
						{
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
									getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_receive_preattchfailed")), this);
						}
					}
				}
			}
			catch(Exception e)
			{
				// Any exception here, such as a failed cast, ends handling without an alert.
				e.getMessage();
			}
		}
	}

	@Override
	public void onInit()
	{
		// Opens the progress dialog with the connecting text and a cancel button before the
		// download starts.
		initProgress("", "","");
		
		String text = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_mail_connect"));
		String button = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_mail_cancelconnect"));
		showProdialogBar(text, "", button);
	}
	
	@Override
	public void onUpdateProgress(int percent)
	{
		Log.e("percent=" + percent);
		
		String text = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_mail_receive"));
		String per = String.valueOf(percent) + "%";
		String button = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_mail_cancelreceive"));
		// Shows the receiving text with the percentage, e.g. 42 as "42%".
		setProgressValue(text, per, button,null,null);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		Log.e("event = " + event.getAction());
		
		ImageView pview = (ImageView)v;
		// Any touch switches to MATRIX, so a CENTER_INSIDE fit is replaced by the matrix from then
		// on.
		pview.setScaleType(ImageView.ScaleType.MATRIX);
		
		// Masking removes the pointer index, so second-finger events match ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP.
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
			//主点按下
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			//副点按下
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// A pinch starts only when the fingers are more than 10 px apart; otherwise the
				// mode stays DRAG.
				if (oldDist > 10f)
				{
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			//移动时，主点移动事件/副点移动事件
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG)
				{
					// Each drag event restarts from the saved matrix, so the offset is measured
					// from the touch-down point.
					matrix.set(savedMatrix);
					
					float xoffset = event.getX() - start.x;
					float yoffset = event.getY() - start.y;
					
					float[] f = new float[9];
					matrix.getValues(f);
					//图片当前的实际缩放比例(左右平移，拉大缩小)
					float mtrans_x = f[Matrix.MTRANS_X];
					float mtrans_y = f[Matrix.MTRANS_Y];
					float mscale_x = f[Matrix.MSCALE_X];
					float mscale_y = f[Matrix.MSCALE_Y];
					
					Drawable drawable = view.getDrawable();
					bmpWidth = drawable.getIntrinsicWidth();
					bmpHeight = drawable.getIntrinsicHeight();
					int vieww = view.getWidth();
					int viewh = view.getHeight();
					
					//横向有滚动条
					if (mtrans_x < 0)
					{
						//向右
						if (xoffset > 0)
						{
							xoffset = Math.min(Math.abs(mtrans_x), xoffset);
						}
						//向左
						else
						{
							int width = (int)(bmpWidth * mscale_x);
							int woffset = (int)(width - vieww + mtrans_x);
							if (woffset >= 0)
							{
								xoffset = -1 * Math.min(Math.abs(xoffset), Math.abs(woffset));
							}
							else xoffset = 0;
						}
					}
					//横向无法滚动
					else
					{
						//向右
						if (xoffset > 0)
						{
							// With the left edge at exactly 0, a rightward drag is cancelled.
							if (mtrans_x == 0)
							{
								xoffset = 0;
							}
							else
							{
								int width = (int)(bmpWidth * mscale_x);
								int woffset = (int)(width - vieww - mtrans_x);
								if(woffset >= 0)
								{
									xoffset = Math.min(Math.abs(woffset), Math.abs(xoffset));
								}
								else xoffset = 0;
							}
						}
						//向左
						else
						{
							// A leftward drag is limited to how far the right edge extends past
							// the view, and to 0 when it doesn't.
							xoffset = -1 * Math.min(Math.abs(xoffset), Math.max(0, bmpWidth * mscale_x - vieww + mtrans_x));
						}
					}
					//纵向有滚动条
					if (mtrans_y < 0)
					{
						//向下
						if (yoffset > 0)
						{
							yoffset = Math.min(Math.abs(mtrans_y), yoffset);
						}
						//向上
						else
						{
							// Same rule vertically: with the top edge above the view, an upward
							// drag is capped by how far the bottom sticks out; this uses the x
							// scale factor.
							int width = (int)(bmpHeight * mscale_x);
							int hoffset = (int)(width - viewh + mtrans_y);
							if(hoffset >= 0)
							{
								yoffset = -1 * Math.min(Math.abs(yoffset), Math.abs(hoffset));
							}
							else yoffset = 0;
						}
					}
					//纵向无法滚动
					else
					{
						//向下
						if (yoffset > 0)
						{
							// With the top edge at or below 0, a downward drag is cancelled.
							if (mtrans_y >= 0) yoffset = 0; 
							else
							{
								int width = (int)(bmpHeight * mscale_y);
								int hoffset = (int)(width - viewh - mtrans_y);
								if (hoffset >= 0)
								{
									hoffset = (int)Math.min(Math.abs(hoffset), Math.abs(yoffset));
								}
								else hoffset = 0;
								
								yoffset = -1 * Math.min(Math.abs(yoffset), Math.abs(hoffset));
							}
						}
						//向上
						else
						{
							// An upward drag is limited to how far the bottom edge extends past
							// the view, and to 0 when it doesn't.
							int width = (int)(bmpHeight * mscale_y);
							int hoffset = (int)(width - viewh - mtrans_y);
							if (hoffset >= 0)
							{
								hoffset = (int)Math.min(Math.abs(hoffset), Math.abs(yoffset));
							}
							else hoffset = 0;
							
							yoffset = -1 * Math.min(Math.abs(yoffset), Math.abs(hoffset));
						}
					}
					matrix.postTranslate(xoffset, yoffset);
				}
				else if (mode == ZOOM)
				{
					float newDist = spacing(event);
					if (newDist > 10f)
					{
						matrix.set(savedMatrix);
						// Scale is relative to the gesture start, e.g. fingers moving from 200 to
						// 300 px apart give 1.5 about the midpoint. Recording it in scaleper with
						// isLarge true makes the zoom buttons step from there.
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);
						
						scaleper = scale;
						isLarge = true;
					}
				}
				break;
			//主点抬起/副点抬起
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
		}
		
		// The matrix is applied after every event, and returning true keeps the rest of the
		// gesture coming to this listener.
		pview.setImageMatrix(matrix);
		return true;
	}
	
	//计算两点的距离
	private float spacing(MotionEvent event)
	{
		// Euclidean distance between the first two pointers, e.g. offsets 3 and 4 give 5. It is
		// only called when a second pointer is down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	//计算两点的中点
	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// Midpoint of the first two pointers, written into the given PointF.
		point.set(x / 2, y / 2);
	}

	@Override
	public void onTotalProgress(int total)
	{
		
	}

	@Override
	public void onFinished(String message)
	{
		
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (isbackground)
		{
			// The flag is cleared before the alert, so it shows once per return from the
			// background; the button handler does nothing.
			isbackground = false;
			DialogUtil.showofflineLoginAlert(this, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					
				}
			}, 3);
		}
	}
	
	@Override
	protected void onStop()
	{
		// The flag is set only when the whole app has left the foreground, not when another of its
		// activities covers this one.
		if (!ActivityUtil.isAppOnForeground(this))
		{
			isbackground = true;
		}
		super.onStop();
	}
}
