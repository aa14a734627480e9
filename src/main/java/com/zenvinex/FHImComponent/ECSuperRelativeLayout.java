/*
 * Base layout for the embedded IM screens. It holds the hosting Activity, the owning list
 * component and an optional progress bar, and gives subclasses empty lifecycle and title-bar hooks
 * to override. A subclass calls init with its inflated root, and only after that do the progress
 * bar helpers have any effect.
 */
package com.zenvinex.FHImComponent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenvinex.FHImComponent.stub.ResManager;

/**
 * 平台上UI相关布局的基类
 * 
 *
 */
public abstract class ECSuperRelativeLayout extends RelativeLayout{
	
	/**
	 * Set by subclass constructors so that view code can send callbacks back to the owning
	 * component.
	 */
	public FHImlistComponent mComp_;
	
	private ProgressBar progressbar;
	
	public Activity act = null;

	private Context mContext_;
	

	public ECSuperRelativeLayout(Context context)
	{
		super(context);
		mContext_ = context;
		
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		act = (Activity)mContext_; 
	}
	
	
	public void onCreate()
	{
	}

	public View onCreateView()
	{
	    return null;
	}

	protected void setTopTitle(String title)
	{
		if ( null != title && title.length() > 12)
        {
			StringBuffer sb = new StringBuffer();
			sb.append(title.substring(0,11))
				.append("...")
				.toString();
        }
	}

	protected void setTopTitleBold(String title)
	{
		
	}
	
	protected void hideTopTitle()
	{
		
	}
	
	protected void setTopLeftButton(int id)
	{
		
	}
	
	protected void setTopLeftButtonPadding(int left,int top,int right,int bottom)
	{
		
	}
	
	protected void hideTopLeftButton()
	{
	}
	
	protected void setTopLeftText(String title)
	{
	}
	
	protected void setTopRightText(String title)
	{
	}


	protected void setTopRightButton(int id)
	{
	}

	protected void hideTopRightButton()
	{
	}

	protected void setTopBar(int colorid)
	{
	}
	
	protected void hideTopBar()
	{
	}
	
	
	public void onActivityCreated(Bundle savedInstanceState)
	{
		
	}

	
	public void onStart() 
	{
		
	}

	
	public void onStop() 
	{
		
	}

	
	public void onDestroy() 
	{
		
	}

	
	public void onResume() 
	{	
		
	}

	
	public void onPause() 
	{
		
	}

	
	public void onNewIntent(Intent intent) 
	{
		
	}

	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
	}
	
	/**
	 * Each subclass must supply this; it is declared here but not called by this class.
	 */
	protected abstract void initHandler();

	/**
	 * Finds the progress bar by resource name through ResManager; if the inflated view lacks it,
	 * the field stays null and the show and hide helpers do nothing.
	 */
	public void init(View curView)
	{
		progressbar = (ProgressBar)curView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.progress_bar"));
	}
	
	
	public void showProgressBar()
	{
		// Covers calls made before init, or when the layout has no progress bar.
		if (progressbar!=null)
		{
			progressbar.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideProgressBar()
	{
		if (progressbar!=null)
		{
			progressbar.setVisibility(View.GONE);
		}
	}
}
