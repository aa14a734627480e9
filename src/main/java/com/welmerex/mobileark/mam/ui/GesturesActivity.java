/*
 * Shows a gesture lock screen and checks each drawn pattern against an MD5 value handed over in
 * the launching Intent. onCreate must read the extras first, since isPad picks the layout, and
 * must inflate the layout before wiring the listener to its views. A match reports success through
 * _ArkMAMAgent.finishCallBack and closes the screen. Each mismatch counts up and shows how many
 * tries remain, and the fifth one opens a dialog whose OK button reports failure and closes the
 * screen.
 */
package com.welmerex.mobileark.mam.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.welmerex.mobiark.mam._ArkMAMAgent;
import com.welmerex.mobileark.R;
import com.welmerex.mobileark.common.util.Md5Utils;
import com.welmerex.mobileark.common.util.Utils;
import com.welmerex.mobileark.mam.ui.widget.CustomDialog;
import com.welmerex.mobileark.mam.ui.widget.GestureView;

public class GesturesActivity extends Activity {
	private Context mContext = this;
	
	private boolean isPad = false;
	
	private TextView tvTip;
	private GestureView gestureView;

	private String password;
	private Animation shake;
	
	private int pwdTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initLayout();
		initEvent();
	}

	private void initData() {
		isPad = getIntent().getBooleanExtra("isPad", false);
		// Expected MD5 hash; if the extra is absent this is null and no drawn gesture can ever
		// match.
		password = getIntent().getStringExtra("password");
		shake = AnimationUtils.loadAnimation(this, R.anim.mam_gesture_shake);
	}

	private void initLayout() {
		if (isPad) {
			setContentView(R.layout.mam_gesture_pad);
		} else {
			setContentView(R.layout.mam_gesture);
		}
		tvTip = (TextView) findViewById(R.id.tv_gesture_tip);
		gestureView = (GestureView) findViewById(R.id.gesture_view);
	}

	private void initEvent() {
		gestureView.setOnCompleteListener(new GestureView.OnCompleteListener() {

			@Override
			public void onComplete(String inputPassword) {
				String encodedPwd = new Md5Utils().toMd5(inputPassword, "");
				if (encodedPwd.equals(password)) {
					// Result code 0 reports success, and no message is sent with it.
					_ArkMAMAgent.getInstance(mContext).finishCallBack(0, 2, null);
					finish();
				} else {
					gestureView.markError();
					pwdTime++;
					// Equality, not >=, so the dialog opens only on the fifth mismatch.
					if (pwdTime == 5) {
						CustomDialog.Builder customBuilder = new CustomDialog.Builder(
								GesturesActivity.this);
						CustomDialog gesturePwdErrorDialog = customBuilder
								.setMessage(
										mContext.getResources().getString(
												Utils.getResourcesIdentifier(
														mContext,
												"R.string.more_watch_error")))
								.setMessageTxtGravity(Gravity.CENTER)
								.setPositiveButton(
										mContext.getResources().getString(
												Utils.getResourcesIdentifier(
														mContext,
												"R.string.item_ok")),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												_ArkMAMAgent.getInstance(mContext).finishCallBack(-1, 2, mContext.getResources().getString(Utils.getResourcesIdentifier(mContext, "R.string.gesture_password_wrong")));
												finish();
											}
										}).create();
						gesturePwdErrorDialog.show();
					}
					// Example: after two mismatches pwdTime is 2, so the tip reads the prefix
					// string, then 3, then the suffix string.
					tvTip.setText(mContext
							.getResources().getString(
									Utils.getResourcesIdentifier(mContext,
											"R.string.more_watch_tip"))
							+ (5 - pwdTime)
							+ mContext
							.getResources().getString(
									Utils.getResourcesIdentifier(mContext,
											"R.string.more_watch_ci")));
					tvTip.setTextColor(Color.parseColor("#ffff695e"));
					tvTip.startAnimation(shake);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		tvTip.startAnimation(shake);
		return;
	}
}
