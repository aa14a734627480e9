/*
 * Hosts one IMFragment as a component view. getView builds the fragment on first use, replays
 * onCreate, onCreateView and onViewCreated in that order, and then returns the fragment's inflated
 * panel. onResume, onPause and onKeyUp are passed on while a fragment exists, and release destroys
 * the fragment so the next getView builds a new one.
 */
package com.zenvinex.MamWorkSpackComponent;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.zenvinex.MamWorkSpackComponent.stub.Component;

public class MamImComponent extends Component {
	/**
	 * Static, refers to the IMFragment most recently built by any component instance. Each instance
	 * keeps its own fragment in mLayout.
	 */
	public static IMFragment layout = null;
	private IMFragment mLayout = null;
	View mContextView=null;
	@Override
	public void set(String name, String value) {

	}

	@Override
	public void release() {
		if(mLayout!=null){
			// onDestroy unregisters the broadcast receiver. Nulling mLayout makes the next getView
			// rebuild the fragment.
			mLayout.onDestroy();
		}
		// The static is cleared only while it still refers to this instance's fragment, so a
		// fragment built later by another instance stays reachable.
		if(layout==mLayout){
			layout=null;
		}
		mLayout=null;
	}


	@Override
	public String get(String name) {
		return null;
	}
	
	@Override
	public View getView() {
		if(mLayout==null){
			initComponentView();
		}
		return mLayout.getMamView();
	}

	public void onNotifyCallBack(String functionName, int errCode, String errMsg) {

	}

	

	@Override
	public String call(String functionName, String param1, String param2, String param3,
			String param4, String param5, String param6, String param7) {
		return null;
	}
	
	/**
	 * onCreateView only registers the receiver and returns null, and only onViewCreated inflates
	 * the panel that getMamView returns, so these three calls must keep this order.
	 */
	private void initComponentView(){
		mLayout = new IMFragment(super.helper_getAndroidContext());
		layout = mLayout;
		mLayout.initView(this);
		
		//以下模拟生命周期函数
		onCreate();
		onCreateView();
		onViewCreated();
	}
	
	//不要去改动函数名称和入参
	//生命周期函数
	public void onCreate(){
		if(mLayout!=null){
			mLayout.onCreate(null);
		}
	}
	public void onCreateView(){
		if(mLayout!=null){
			mContextView=mLayout.onCreateView();
		}
	}
	public void onViewCreated(){
		if(mLayout!=null){
			mLayout.onViewCreated(mContextView,null);
		}
	}

	public void onNewIntent(Intent intent) {


	}
	public void closeWindow(){
		super.helper_closeWindow();
	}
	//不要去改动函数名称和入参
	
	public void onNotifyCallBack(String voipId, boolean isReceiver) {
		
	}
	
	public void onClick(View v) {
		
		
	}
	

	@Override
	public void onActivityResult(Integer requestCode, Integer resultCode, Object data) {

	}

	
	public boolean dispatchKeyEvent(KeyEvent dispatchKeyEvent) {
		return false;
	}

	@Override
	public void setVisibility(Integer visibility) {
	}

	@Override
	public void onResume() {
		if(mLayout != null){
			mLayout.onResume();
		}
	}

	@Override
	public void onPause() {
		
		if(mLayout != null){
			mLayout.onPause();
		}
	
	}

	@Override
	public boolean onKeyUp(Integer keyCode, KeyEvent event) {
		// Returns false while no fragment exists, as after release.
		return mLayout!=null?mLayout.onKeyUp(keyCode, event):false;
	}

	public void updateConnectState() {
		
	}

}
