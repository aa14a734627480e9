/*
 * Builds a themed alert dialog from a generic layout with a title row, a content area and a row of
 * three buttons, resolving resource IDs by name through ResManager. The static buildAlert and
 * buildPositiveAlert factories create a dialog, set its message and fill one or two button slots.
 * setButton stores each click listener as the button's view tag. onClick reads that tag back,
 * calls the listener with the slot index and then dismisses unless setDismissFalse was called.
 * show arranges backgrounds and margins by how many buttons ended up visible, and the
 * setContentView overrides place views inside the content area instead of replacing the whole
 * dialog.
 */
package com.welmerex.rtc.ui.widget.msg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenvinex.FHImComponent.stub.ResManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ECAlertDialog extends Dialog implements View.OnClickListener {

	/**
	 * The three BUTTON_ constants are indexes into mButtons, which initView fills left, middle,
	 * right. They are also the "which" value passed to listeners.
	 */
	public final static int BUTTON_NEGATIVE = 0;
	public final static int BUTTON_NEUTRAL = 1;
    public final static int BUTTON_POSITIVE = 2;
	public static final String TAG ="ECDemo.ECAlertDialog";
	/**
	 * Only setDismissFalse clears this flag; while it is true, every button click dismisses the
	 * dialog after its listener runs.
	 */
	private boolean mDismiss = true; 
    private List<Button> mButtons;
    private View mLayoutTitle;
    private ViewGroup mLayoutContent;
    private View mLayoutButton;
	
    /**
     * These two flags mirror Dialog's own settings so that onTouchEvent can read them.
     */
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = false;
    
    public ECAlertDialog(Context context) {
        super(context, ResManager.getInstance().getResourcesIdentifier("R.style.fhimplugin_Theme_Light_CustomDialog_Blue"));
        // This must go through super, because this class overrides setContentView to fill
        // mLayoutContent, and that field is still null here.
        super.setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.fhimplugin_common_dialog_generic"));
        
        initView();
    }

    private void initView() {
		// The order of this list fixes the slot mapping used by setButton, setButtonTag and
		// getViewLocation.
		this.mButtons = new ArrayList<Button>();
        Button mBtnLeft = (Button) findViewById(
                ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_dilaog_button1"));
        mBtnLeft.setOnClickListener(this);
        this.mButtons.add(mBtnLeft);
        
        Button mBtnMiddle = (Button) findViewById(
                ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_dilaog_button2"));
        mBtnMiddle.setOnClickListener(this);
        this.mButtons.add(mBtnMiddle);
        
        Button mBtnRight = (Button) findViewById(
                ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_dilaog_button3"));
        mBtnRight.setOnClickListener(this);
        this.mButtons.add(mBtnRight);
        
        mLayoutTitle = findViewById(
                ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_dialog_layout_title"));
        mLayoutContent = (ViewGroup) findViewById(
                ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_dialog_layout_content"));
        mLayoutButton = findViewById(
                ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_dialog_layout_button"));
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // Starts with a default alert title. setTitle with null or empty text hides the title row
        // instead.
        this.setTitle(ResManager.getInstance().getResourcesIdentifier("R.string.fhimplugin_dialog_title_alert"));
	}
    
    /** 
     * Add buttons to the dialog,it is a rebuild constructor function 
     * @param context 
     * @param message 
     * @param button 
     * @param listener 
     */  
	public static ECAlertDialog buildAlert(Context context, int message, int button,  
    		OnClickListener listener) {  
        // Resolves both strings, and the one button lands in the negative, leftmost slot.
        return buildAlert(context, context.getString(message), context.getString(button), listener);  
    }  
  
    public static ECAlertDialog buildAlert(Context context, int message,  
            OnClickListener listener) {  
        // Goes through the six-argument int overload: the cancel text goes in the negative slot
        // with no listener, and the confirm text goes in the positive slot with the given
        // listener.
        return buildAlert(context, message, ResManager.getInstance().getResourcesIdentifier("R.string.fhimplugin_dialog_btn_cancel"), 
        		ResManager.getInstance().getResourcesIdentifier("R.string.fhimplugin_dialog_btn_confim"), null, listener); 
    }  
  
    public static ECAlertDialog buildAlert(Context context, int message,  
            OnClickListener onNegativeClickListener,OnClickListener onPositiveClickListener) {  
        return buildAlert(context, context.getString(message), context.getString(
        		ResManager.getInstance().getResourcesIdentifier("R.string.fhimplugin_dialog_btn_cancel")), 
        		context.getString(ResManager.getInstance().getResourcesIdentifier("R.string.fhimplugin_dialog_btn_confim")), 
        		onNegativeClickListener, onPositiveClickListener);   
    }  
  
    public static ECAlertDialog buildAlert(Context context, CharSequence message,  
            OnClickListener listener) {  
        return buildAlert(context, message, context.getString(
        		ResManager.getInstance().getResourcesIdentifier("R.string.fhimplugin_dialog_btn_cancel")), 
        		context.getString(ResManager.getInstance().getResourcesIdentifier("R.string.fhimplugin_dialog_btn_confim")), null, listener);   
    }  
  
    public static ECAlertDialog buildAlert(Context context, CharSequence message,  
            OnClickListener onNegativeClickListener,OnClickListener onPositiveClickListener) {  
        return buildAlert(context, message, context.getString(
        		ResManager.getInstance().getResourcesIdentifier("R.string.fhimplugin_dialog_btn_cancel")), 
        		context.getString(ResManager.getInstance().getResourcesIdentifier("R.string.fhimplugin_dialog_btn_confim")), 
        		onNegativeClickListener, onPositiveClickListener);   
    }  
    
    public static ECAlertDialog buildAlert(Context context, int message, int positiveBtnText, int negativeBtnText,  
    		OnClickListener onNegativeClickListener,OnClickListener onPositiveClickListener) {  
        return buildAlert(context, context.getString(message), context.getString(positiveBtnText), context.getString(negativeBtnText),   
            onNegativeClickListener, onPositiveClickListener);   
    }  
  
    /**
     * Whatever the parameter names say, the first text labels the negative (left) button and the
     * second labels the positive (right) button, so the cancel/confirm overloads put cancel on the
     * left. The middle slot is not touched.
     */
    public static ECAlertDialog buildAlert(Context context, CharSequence message,   
    		CharSequence positiveBtnText, CharSequence negativeBtnText,  
    		OnClickListener onNegativeClickListener,OnClickListener onPositiveClickListener) {  
        ECAlertDialog dialog = new ECAlertDialog(context);  
        dialog.setMessage(message);  
        dialog.setButton(BUTTON_NEGATIVE, positiveBtnText, onNegativeClickListener);  
        dialog.setButton(BUTTON_POSITIVE, negativeBtnText, onPositiveClickListener);  
        return dialog;  
    }  
    
    /**
     * Fills one button only, in the negative slot, with the given text and listener.
     */
    public static ECAlertDialog buildAlert(Context context, CharSequence message,  
    		CharSequence positiveBtnText,  
    		OnClickListener listener) {  
        ECAlertDialog dialog = new ECAlertDialog(context);  
        dialog.setMessage(message);  
        dialog.setButton(BUTTON_NEGATIVE, positiveBtnText, listener);  
        return dialog;  
    }  
  
    public static ECAlertDialog buildPositiveAlert(Context context, int message,  
            OnClickListener listener) {  
            return buildPositiveAlert(context, context.getString(message), listener);   
    }  
  
    /** 
     * Just Add a positive buttons to the dialog 
     */  
    public static ECAlertDialog buildPositiveAlert(Context context, CharSequence text,  
            OnClickListener listener) {  
        ECAlertDialog dialog = new ECAlertDialog(context);  
        dialog.setMessage(text);  
        // Fills only the positive (right) slot, labelled with the confirm string.
        dialog.setButton(BUTTON_POSITIVE, context.getString(
        		ResManager.getInstance().getResourcesIdentifier("R.string.fhimplugin_dialog_btn_confim")), listener);  
        return dialog;  
    }  
      
    public final Button setButton(int whichButton, int id, OnClickListener listener) {  
        return setButton(whichButton, this.getContext().getString(id), listener);  
    }  
  
    public final Button setButton(int whichButton, CharSequence text, OnClickListener listener) {  
        // whichButton must be 0, 1 or 2; any other value makes the list lookup throw
        // IndexOutOfBoundsException.
        Button view = mButtons.get(whichButton);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        // A null listener still shows the button; clicking it then only dismisses the dialog,
        // unless dismissal was turned off.
        this.setButtonTag(whichButton, listener);
        // Showing any button also reveals the whole button row.
        this.mLayoutButton.setVisibility(View.VISIBLE);
        return view;  
    }  
      
    public final ECAlertDialog setButtonTag(int whichButton, OnClickListener listener) {
        Button button = mButtons.get(whichButton);
        button.setTag(listener);  
        return this;  
    }  
  
    public final void setMessage(int resource) {  
        setMessage(getContext().getString(resource));  
    }  
  
    /** 
     * Set the content Message of the dialog 
     * @param message 
     */  
    public final void setMessage(CharSequence message) {  
        TextView tv = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_dialog_tv_message"));
        tv.setText(message);  
    }  
  
    public final void setTitleNormalColor() {
        TextView title = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_dialog_tv_title"));
        title.setTextColor(getContext().getResources().getColor(
        		ResManager.getInstance().getResourcesIdentifier("R.color.fhimplugin_text_content")));
    }  
      
    public final void setTitleVisibility(int visibility) {
    	this.mLayoutTitle.setVisibility(visibility);
    }
      
    public final void setContentPadding(int left, int top, int right, int bottom) {  
        // A negative argument keeps that side's current padding; for example,
        // setContentPadding(-1, 16, -1, -1) changes only the top.
        final int newLeft = left < 0 ? this.mLayoutContent.getPaddingLeft():left;  
        final int newTop = top < 0 ? this.mLayoutContent.getPaddingTop() : top;  
        final int newRight = right < 0 ? this.mLayoutContent.getPaddingRight() : right;  
        final int newBottom = bottom < 0 ? this.mLayoutContent.getPaddingBottom() : bottom;  
          
        Drawable drawable = this.mLayoutContent.getBackground();
        this.mLayoutContent.setPadding(newLeft, newTop, newRight, newBottom);  
        this.mLayoutContent.setBackground(drawable);  
    }  
      
    public final View getContent() {  
        return this.mLayoutContent;  
    }  

    public void setDismissFalse() {
        mDismiss = false;
    }

    /**
     * Searches the three buttons by identity; -1 means the view is not one of them.
     */
    private int getViewLocation(View v) {  
		for (int i = 0; i < this.mButtons.size(); i++) {
			if (this.mButtons.get(i) == v) {
				return i;
			}
		}
        return -1;  
    }  
  
    public void onClick(View v) {  
        // The tag holds the DialogInterface.OnClickListener stored by setButtonTag. The listener
        // receives this dialog and the button's slot index, for example 2 for the right button.
        OnClickListener listener = (OnClickListener) v.getTag();  
        if (listener != null) {  
            listener.onClick(this, getViewLocation(v));  
        }
        // This check runs after the listener, so a listener that calls setDismissFalse keeps the
        // dialog open for that same click.
        if (mDismiss)
            this.dismiss();
    }  
  
    /** 
     * Whether the dialog can be canceled when click the <b>BACK</b> 
     */  
    public void setCancelable(boolean flag) {  
        super.setCancelable(flag);  
        this.mCancelable = flag;  
    }  
  
    public void setCanceledOnTouchOutside(boolean cancel) {  
        super.setCanceledOnTouchOutside(cancel);  
        this.mCanceledOnTouchOutside = cancel;  
    }  
  
    /**
     * When both flags are set, the first ACTION_DOWN outside the dialog's bounds cancels the dialog
     * and consumes the event. All other events go to Dialog's own handling.
     */
    public boolean onTouchEvent( MotionEvent event) {  
        boolean touchOutside = false;  
        LogUtil.d(TAG,"onTouchEvent");
        if (this.mCancelable && this.mCanceledOnTouchOutside && event.getAction() == MotionEvent.ACTION_DOWN
                && isOutOfBounds(event)) {  
            cancel();  
            touchOutside = true;  
        } else {  
            touchOutside = super.onTouchEvent(event);  
        }  
        return touchOutside;  
    }  
  
    private boolean isOutOfBounds(MotionEvent event) {
        // The coordinates are relative to the window's decor view, and the touch slop widens the
        // bounds on every side. With a slop of 8 and a decor view 300 wide, x = -5 or 305 counts
        // as inside and x = 309 counts as outside.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(getContext()).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    public final void setContentView(int layoutResID) {  
        // The layout is inflated without a parent, so its root's XML layout params are dropped.
        // setContentView(View) then adds it with the content area's default params.
        final View view = this.getLayoutInflater().inflate(layoutResID, null);  
        setContentView(view);  
    }  
  
    public void setContentView(View view) {  
        // Removes any earlier content, so only one custom view sits in the content area at a time.
        // The title and button rows lie outside it and stay.
        if (this.mLayoutContent.getChildCount() > 0) {  
        	this.mLayoutContent.removeAllViews();  
        } 
        this.mLayoutContent.addView(view);  
    }  
  
    public void setContentView(View view, ViewGroup.LayoutParams params) {  
        if (this.mLayoutContent.getChildCount() > 0) {  
        	this.mLayoutContent.removeAllViews();  
        }  
        this.mLayoutContent.addView(view, params);  
    }  
  
    public void setTitle(int titleId) {  
        setTitle(this.getContext().getString(titleId));  
    }  
  
    /** 
     * Set the title 
     */  
    public void setTitle(CharSequence title) {  
        // Null or empty text hides the whole title row instead of showing an empty title.
        if(title == null || TextUtils.isEmpty(title.toString())) {  
            this.setTitleVisibility(View.GONE);  
        } else {  
            TextView tv = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_dialog_tv_title"));
            tv.setText(title);  
            this.mLayoutContent.setVisibility(View.VISIBLE);
            this.setTitleVisibility(View.VISIBLE);
        }  
    }  
  
    /** 
     * Show the dialog 
     */  
    public void show() {  
        // super.show runs first, then the buttons are styled according to which slots setButton
        // made visible.
        super.show();
        int buttonCount = 0;
        Button view = null;
        // After the loop, view is the last visible button in slot order, which is the rightmost
        // one shown. With no visible buttons, none of the branches below run.
        Iterator<Button> iterator = mButtons.iterator();
        while (iterator.hasNext()) {
        	Button button = iterator.next();
        	if (button.getVisibility() == View.VISIBLE) {
        		buttonCount++;
        		view = button;
        	}
        }
        if (buttonCount == 1) {
            view.setBackgroundResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.fhimplugin_btn_dialog_single"));
        } 
        if (buttonCount == 2) {
            // With two buttons, for example the negative and positive pair from buildAlert, the
            // rightmost visible one is selected and the left slot gets a right margin of 1 pixel.
            view.setSelected(true);
            ((ViewGroup.MarginLayoutParams) mButtons.get(0).getLayoutParams()).rightMargin = 1;
        } 
        // With all three buttons, the right one is selected, and the left and right slots each get
        // a 1-pixel margin on the side facing the middle button.
        if(buttonCount == 3) {
            view.setSelected(true);
            ((ViewGroup.MarginLayoutParams) mButtons.get(2).getLayoutParams()).leftMargin = 1;
            ((ViewGroup.MarginLayoutParams) mButtons.get(0).getLayoutParams()).rightMargin = 1;
        }
    }  
}
