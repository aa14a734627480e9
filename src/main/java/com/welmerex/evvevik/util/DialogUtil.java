/*
 * Builds the app's AlertDialogs: single-choice settings pickers, a local-password check with a
 * retry counter, and a prompt to set a mailbox password again. Each public method makes a styled
 * title with getCustTitle and loads its strings and layouts by name through
 * ActivityUtil.getResourcesIdentifier. It then hands them to buildListDialog, or to
 * buildSingeLineDialog with its SingleLineAdapter, or fills in a custom-view builder itself.
 * Choices return to the caller through the DialogInterface.OnClickListener it passes, which gets
 * the dialog and the chosen index. The password check keeps its remaining tries in a string
 * preference under AppConstants.Localpasswordtimes, which lasts between calls and goes back to 5
 * on success or when the tries run out.
 */
package com.welmerex.evvevik.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.GmailSetActivity;
import com.welmerex.evvevik.LoginInActivity;
import com.welmerex.evvevik.SettingLocalPassword2Activity;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.pminterface.PMailObject;

import java.util.HashMap;

/**
 * 创建Dialog
 * 
 * 
 */
public class DialogUtil {

    /**
     * Shows the reserve-days choices as a cancelable single-choice list, with checkedItem
     * pre-selected. The listener gets an index into R.array.array_new_mail_reserve_days, so
     * reordering that array changes what stored indices mean.
     */
    public static final void showSettingReserveDaysDialog(Context me, DialogInterface.OnClickListener listener,
            int checkedItem) {
        TextView title = getCustTitle(me, 
                ActivityUtil.getResourcesIdentifier(me, "R.string.evvevik_setting_reserve_days_text"), 25, 0,
                ActivityUtil.getResourcesIdentifier(me,"R.drawable.evvevik_setting_header_bg"));
        String[] items = me.getResources().getStringArray(
                        ActivityUtil.getResourcesIdentifier(me, "R.array.array_new_mail_reserve_days"));

        buildListDialog(me, title, items, listener, true, checkedItem);
    }

    /**
     * The listener's index refers to R.array.array_get_mail_manner, so the caller's mapping from
     * index to setting must follow that array's order.
     */
    public static final void showSettingGetMannerDialog(Context me, DialogInterface.OnClickListener listener,
            int checkedItem) {
        TextView title = getCustTitle(me, 
                ActivityUtil.getResourcesIdentifier(me, "R.string.evvevik_setting_sendAndReceive_type"), 25, 0,
                ActivityUtil.getResourcesIdentifier(me,"R.drawable.evvevik_setting_header_bg"));
        String[] items = me.getResources().getStringArray(
                        ActivityUtil.getResourcesIdentifier(me, "R.array.array_get_mail_manner"));

        buildListDialog(me, title, items, listener, true, checkedItem);
    }

    /**
     * The index passed to the listener refers to R.array.array_mail_bodyfont_sizes; a checkedItem
     * outside the array shows no row as selected.
     */
    public static final void showSettingMailBodyFontSizeDialog(Context me, DialogInterface.OnClickListener listener,
            int checkedItem) {
        TextView title = getCustTitle(me, 
                ActivityUtil.getResourcesIdentifier(me, "R.string.evvevik_setting_client_mailfontsize"), 25, 0,
                ActivityUtil.getResourcesIdentifier(me,"R.drawable.evvevik_setting_header_bg"));
        String[] items = me.getResources().getStringArray(
                        ActivityUtil.getResourcesIdentifier(me, "R.array.array_mail_bodyfont_sizes"));

        buildListDialog(me, title, items, listener, true, checkedItem);
    }

    /**
     * Same flow as the other pickers; the chosen index refers to R.array.evvevik_mailsenttypes.
     */
    public static final void showSettingMailSenttypeDialog(Context me, DialogInterface.OnClickListener listener,
            int checkedItem) {
        TextView title = getCustTitle(me, 
                ActivityUtil.getResourcesIdentifier(me, "R.string.evvevik_mailsenttype"), 25, 0,
                ActivityUtil.getResourcesIdentifier(me,"R.drawable.evvevik_setting_header_bg"));
        String[] items = me.getResources().getStringArray(
                        ActivityUtil.getResourcesIdentifier(me, "R.array.evvevik_mailsenttypes"));

        buildListDialog(me, title, items, listener, true, checkedItem);
    }

    /**
     * The chosen index refers to R.array.evvevik_maillimittimes, so that array and the caller's
     * handling must stay in the same order.
     */
    public static final void showSettingMailtimelimittypeDialog(Context me, DialogInterface.OnClickListener listener,
            int checkedItem) {
        TextView title = getCustTitle(me, 
                ActivityUtil.getResourcesIdentifier(me, "R.string.evvevik_mailtimelimetype"), 25, 0,
                ActivityUtil.getResourcesIdentifier(me,"R.drawable.evvevik_setting_header_bg"));
        String[] items = me.getResources().getStringArray(
                        ActivityUtil.getResourcesIdentifier(me, "R.array.evvevik_maillimittimes"));

        buildListDialog(me, title, items, listener, true, checkedItem);
    }

    /**
     * The chosen index refers to R.array.array_max_local_mail_counts.
     */
    public static final void showSettingMailCountDialog(Context me, DialogInterface.OnClickListener listener,
            int checkedItem) {
        TextView title = getCustTitle(me, 
                ActivityUtil.getResourcesIdentifier(me, "R.string.evvevik_setting_local_max_text"), 25, 0,
                ActivityUtil.getResourcesIdentifier(me,"R.drawable.evvevik_setting_header_bg"));
        String[] items = me.getResources().getStringArray(
                        ActivityUtil.getResourcesIdentifier(me, "R.array.array_max_local_mail_counts"));

        buildListDialog(me, title, items, listener, true, checkedItem);
    }
    
    /**
     * A tap on a single-choice row only marks it and calls listener, and AlertDialog does not
     * close on such taps, so the listener must dismiss the dialog when it is done. The negative
     * button has no listener and simply closes the dialog; its label is resolved by name like the
     * titles.
     */
    private static final void buildListDialog(Context me, View customTitle, CharSequence[] items,
    		DialogInterface.OnClickListener listener, boolean isCancelable,
            int checkedItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(me);
        builder.setCancelable(isCancelable);
        builder.setCustomTitle(customTitle);
        builder.setSingleChoiceItems(items, checkedItem, listener);
        builder.setNegativeButton(ActivityUtil.getResourcesIdentifier(me, "R.string.evvevik_mail_cancelreceive"), null);
        
        builder.show();
    }
    
    /**
     * Unlike buildListDialog, the rows come from SingleLineAdapter, which attaches its own click
     * handler to each row. The dialog exists only once builder.show() returns, so its reference is
     * handed to the adapter afterwards to serve as the listener's first argument.
     */
    private static final void buildSingeLineDialog(Context me, View customTitle, CharSequence[] items,
    		DialogInterface.OnClickListener listener, boolean isCancelable,
            int checkedItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(me);
        builder.setCancelable(isCancelable);
        builder.setCustomTitle(customTitle);
        SingleLineAdapter adapter = new SingleLineAdapter(me, items, checkedItem, listener);
        builder.setAdapter(adapter, listener);

        adapter.setAlertDialog(builder.show());
    }
    
    /**
     * Supplies one CheckedTextView row per item and tracks the selected position in
     * mCurrentSelect. setAlertDialog must be called before rows are clicked, otherwise the
     * listener gets null as its dialog.
     */
    private static final class SingleLineAdapter extends BaseAdapter {
        private Context mContext;
        private int mCurrentSelect;
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mListener;
        private AlertDialog mAlertDialog;

        public SingleLineAdapter(Context context, CharSequence[] items, int current,
                DialogInterface.OnClickListener listener) {
            mContext = context;
            mCurrentSelect = current;
            mItems = items;
            mListener = listener;

        }

        public void setAlertDialog(AlertDialog show) {
            mAlertDialog = show;
        }

        public int getCount() {
            // A null item array gives an empty list rather than an exception.
            return mItems != null ? mItems.length : 0;
        }

        public Object getItem(int position) {
            // Out-of-range positions, including negative ones, return null.
            return (mItems != null && mItems.length > position && position >= 0) ? mItems[position]
                    : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so inflation and findViewById
            // run only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater mInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(ActivityUtil.getResourcesIdentifier(mContext,"R.layout.evvevik_simple_list_item_singleline"),
                        null);

                holder.mDisplayText = (CheckedTextView) convertView
                        .findViewById(ActivityUtil.getResourcesIdentifier(mContext,"R.id.checkedtextview"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ViewHolder fholder = holder;
            // A new click handler is attached on every bind because the same view can be reused
            // for a different position. A click checks this row, records position and reports it
            // with the dialog; the other rows' check marks are refreshed from mCurrentSelect only
            // when getView binds them again.
            convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    fholder.mDisplayText.setChecked(true);
                    mCurrentSelect = position;
                    mListener.onClick(mAlertDialog, mCurrentSelect);
                }
            });
            // The check state has to be set on every bind, because a recycled view may still show
            // the mark of the row it held before.
            holder.mDisplayText.setChecked(mCurrentSelect == position);
            holder.mDisplayText.setText(mItems[position]);
            return convertView;

        }

        private class ViewHolder {
            private CheckedTextView mDisplayText;
        }

    }

    /**
     * Does anything only when the global mail policy has a non-blank local password and a context
     * is given. It builds a password dialog whose positive button checks the entry against the
     * stored password, then starts SettingLocalPassword2Activity with the extra "checkpw" set to
     * true.
     */
    public static void showofflineLoginAlert(Context context, DialogInterface.OnClickListener listener, int times) {
       
        String aoturule = Global.getGlobal().mailPolicy.get(AppConstants.localpassword);
        boolean haslocalpassword  = aoturule != null && aoturule.trim().length() > 0;
    	if (haslocalpassword && context != null) {
            try {

                LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                View layout = inflater.inflate(ActivityUtil.getResourcesIdentifier(context,"R.layout.evvevik_offlinebody_dialog_alert"), null);
                final TextView message = (TextView) layout.findViewById(ActivityUtil.getResourcesIdentifier(context,"R.id.description_text"));
                final EditText password = (EditText)layout.findViewById(ActivityUtil.getResourcesIdentifier(context,"R.id.setting_localpassword_edit"));
                //设置显示信息
                message.setText(context.getString(ActivityUtil.getResourcesIdentifier(context.getApplicationContext(),"R.string.evvevik_localpasswordcheckdescription_text"),Integer.valueOf(5)));
                //设置标提
                TextView title = getCustTitle(context,ActivityUtil.getResourcesIdentifier(context,"R.string.evvevik_localpasswordcheck_text"), 25, 0, 
                        ActivityUtil.getResourcesIdentifier(context,"R.drawable.evvevik_setting_header_bg"));
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                // setCancelable(false) stops the back key from closing the dialog built here.
                alert.setCancelable(false);
                alert.setCustomTitle(title);
                //确认按钮点击事件
                alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// The password is read again for the account in the currentMail preference
                    	// through Services.mailPolicy, not taken from the Global policy tested
                    	// above, so the entry is checked only against the per-account value.
                    	String currentMail = ActivityUtil.getPreference(context, AppConstants.currentMail, "");
                		HashMap<String, String> plist = Services.mailPolicy.getMailPolicyInfoListByAccountId(currentMail);
                		String aoturule = plist.get(AppConstants.localpassword);
                		if(password.getText() != null && aoturule.equals(password.getText().toString())){
                			dialog.dismiss();
                			// A correct entry restores the full five tries before the click is
                			// passed on to the caller's listener.
                			ActivityUtil.savePreference(context, AppConstants.Localpasswordtimes,5+"");
                            listener.onClick(dialog, which);
                		}else{
	                		// The tries left are stored as a string, and a missing preference
	                		// counts as 5.
	                		String localpasswordtimes=ActivityUtil.getPreference(context,AppConstants.Localpasswordtimes,"5");//设置默认的重试次数
	                		if(localpasswordtimes==null){
	                			localpasswordtimes="5" ;
	                		}
	                		int time = Integer.parseInt(localpasswordtimes);
	                		// Example: with 5 stored, a wrong entry saves 4, shows 4 in the toast
	                		// and calls this method again with a null listener. When the stored
	                		// value is 1 or lower, the counter is reset to 5 and the cleanup
	                		// thread below is started.
	                		if(time > 1){
	                			time--;
	                			Toast.makeText(context, "密码有误，请重新输入,还可以尝试"+time+"次 ！", Toast.LENGTH_LONG).show();
	                			ActivityUtil.savePreference(context,AppConstants.Localpasswordtimes,Integer.toString(time));
	                			DialogUtil.showofflineLoginAlert(context, null, 5);
	                		} else{
	                			ActivityUtil.savePreference(context,AppConstants.Localpasswordtimes,"5");
	                			Toast.makeText(context, "尝试次数超过限制，将立即自动删除本地数据！", Toast.LENGTH_LONG).show();
	                			// Utils.processBom runs on a background thread after a one-second
	                			// pause, which lets the toast appear first. The call sits in
	                			// finally, so it still runs if the sleep is interrupted.
	                			new Thread() {
                                    public void run() {
                                        try {
                                            sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } finally {
                                        	Utils.processBom(context.getApplicationContext());
                                        }
                                    }
                                }.start();
	                		}
                		}
                    }
                });
                alert.setView(layout);
                
                Intent intent = new Intent(context, SettingLocalPassword2Activity.class);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("checkpw", true);
                // From LoginInActivity the result returns to that activity's onActivityResult with
                // request code 60; other callers start the activity without expecting a result.
                if(context instanceof LoginInActivity){
                	((Activity)context).startActivityForResult(intent,60);
                }else{
	                context.startActivity(intent);
                }
            } catch (OutOfMemoryError oe) {
                // An out-of-memory error while inflating is met with a GC request, and any other
                // exception is dropped, so the caller gets no sign that the dialog failed.
                System.gc();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Opens GmailSetActivity with the extras "title" and "mailaccount"; any exception while
     * starting it is caught and discarded.
     */
    private static void startGmailSetting(Context context, String title, String mailaccount) {
        try {
            Intent intent = new Intent(context, GmailSetActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("mailaccount", mailaccount);
            context.startActivity(intent);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Tells the user the mailbox password must be set again, reusing the offline password layout.
     * "设置" dismisses the dialog and opens GmailSetActivity for mailaccount with mailaname as its
     * title. "忽略" has no listener and only closes the dialog. A null context shows nothing.
     */
    public static void showsetMailaccountAlert(final Context context, final String mailaname, final String mailaccount) {
        if (context != null) {
            try {
                LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                View layout = inflater.inflate(ActivityUtil.getResourcesIdentifier(context,"R.layout.evvevik_offlinebody_dialog_alert"), null);
                final TextView message = (TextView) layout.findViewById(ActivityUtil.getResourcesIdentifier(context,"R.id.description_text"));
                final EditText password = (EditText)layout.findViewById(ActivityUtil.getResourcesIdentifier(context,"R.id.setting_localpassword_edit"));
                // GONE removes the password field from the layout, so the message takes its space.
                password.setVisibility(View.GONE);
                //设置显示信息
                message.setText("邮箱密码错误或未设置，请重新设置邮箱密码！");
                message.setTextSize(18);
                //设置标提
                TextView title = getCustTitle(context,ActivityUtil.getResourcesIdentifier(context,"R.string.evvevik_localpasswordcheck_text"), 25, 0,
                        ActivityUtil.getResourcesIdentifier(context,"R.drawable.evvevik_setting_header_bg"));
                // getCustTitle needs a string resource id, so one is passed and then replaced here
                // by literal text.
                title.setText("邮箱密码需重新设置");
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setCancelable(false);
                alert.setCustomTitle(title);
                alert.setPositiveButton("设置", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                        DialogUtil.startGmailSetting(context, mailaname, mailaccount);
                    }
                });
                
                alert.setNeutralButton("忽略", null);
                
                alert.setView(layout);
                alert.show();
            } catch (OutOfMemoryError oe) {
                System.gc();
            } catch (Exception e) {
            }
        }
    
    }
    
    /**
     * textIndex is a string resource id, not text, and the size of 25 that every caller passes is
     * in sp, the default unit of setTextSize. A textBgImg of -1 means no background image;
     * otherwise PMailObject.isfromthird selects evvevik_custom_dialog_header_bg in place of
     * textBgImg. The title spans the full width at a fixed height of 80 pixels.
     */
    private static TextView getCustTitle(Context cx, int textIndex, int textSize, int textBgcolor,int textBgImg) {
        TextView title = new TextView(cx);
        title.setText(textIndex);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        
        if(-1 != textBgImg){
            title.setBackgroundResource(PMailObject.isfromthird?ActivityUtil.getResourcesIdentifier(cx, "R.drawable.evvevik_custom_dialog_header_bg"):textBgImg);
        }       
        //设置布局参数
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,80);
        title.setLayoutParams(lp);
        
        // Zero means "no color", so fully transparent black cannot be asked for. A non-zero color
        // replaces any background image set above; every caller in this class passes 0, so the
        // image is kept.
        if (0 != textBgcolor) {
            title.setBackgroundColor(textBgcolor);
        }
        
        title.setTextSize(textSize);
        return title;
    }
    
    /**
     * 显示选择域名对话框
     * 
     * @param me
     * @param listener
     * @param items
     * @param checkedItem
     */
    public static final void showSelectMailDomaiDialog(Context me, DialogInterface.OnClickListener listener, String[] items,
            int checkedItem) {
        TextView title = getCustTitle(me, 
                ActivityUtil.getResourcesIdentifier(me, "R.string.evvevik_addaccount_select_domain"), 25, 0,
                ActivityUtil.getResourcesIdentifier(me,"R.drawable.evvevik_setting_header_bg"));
        // The caller supplies the items, so the index the listener gets is a position in that
        // array.
        buildListDialog(me, title, items, listener, true, checkedItem);
    }
    
    /**
     * 显示选择邮箱帐号对话框
     * 
     * @param me
     * @param listener
     * @param items
     * @param checkedItem
     */
    public static final void showSelectMailAccountDialog(Context me, DialogInterface.OnClickListener listener, String[] items,
            int checkedItem) {
        TextView title = getCustTitle(me, 
                ActivityUtil.getResourcesIdentifier(me, "R.string.evvevik_select_mail_account"), 25, 0,
                ActivityUtil.getResourcesIdentifier(me,"R.drawable.evvevik_setting_header_bg"));
        // Uses the custom single-line adapter instead of the stock single-choice list; the chosen
        // position reaches the listener through SingleLineAdapter's row click handler, together
        // with the dialog passed in by setAlertDialog.
        buildSingeLineDialog(me, title, items, listener, true, checkedItem);
    }
}
