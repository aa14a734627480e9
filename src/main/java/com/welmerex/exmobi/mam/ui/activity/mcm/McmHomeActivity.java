/*
 * Shows the documents home screen: it sets the title from a resource string and places a
 * ContentFragment in the center frame, then tells that fragment to hide its status bar.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenvinex.MamWorkSpackComponent.ContentFragment;
import com.zenvinex.MamWorkSpackComponent.stub.ResManager;

public class McmHomeActivity extends BaseFragmentActivity {
    	
    @Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc"))
        ); 		
		FragmentManager fragmentManager =  getSupportFragmentManager();
		// After the activity is recreated, the fragment manager may still hold the fragment, so an
		// existing one is reused instead of added twice.
		ContentFragment	    fragment = (ContentFragment) fragmentManager.findFragmentById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_center_frame"));
		if (fragment == null) {
			FragmentTransaction   fragmentTransaction = fragmentManager.beginTransaction();
			fragment = new ContentFragment();
			fragmentTransaction.add(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_center_frame"), fragment);
			// commitAllowingStateLoss does not throw if the state has already been saved; the add
			// may then be lost if that state is restored.
			fragmentTransaction.commitAllowingStateLoss();
		}
		fragment.hideStatusBar();
    }
	
	@Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void initLayout() {
    	setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_mcmhome"));        
    }
   
    
}
