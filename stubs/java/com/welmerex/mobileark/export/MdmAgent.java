package com.welmerex.mobileark.export;

import android.content.Context;

/**
 * Stand-in for the outside MDM SDK's agent. No device is managed here: the device is never
 * reported as managed, no vendor safe API is available, and the management commands do nothing.
 */
public class MdmAgent {

	/**
	 * Takes the remote-wipe callback (a com.welmerex.mobiark.mdm.OutCallbackListener), which this
	 * stand-in never runs.
	 */
	public void doBombSync(Object listener) {
	}

	public boolean safeCanUsed(Context context) {
		return false;
	}

	public void mdmUnInstallApplication(String appid) {
	}

	public boolean isDeviceManaged() {
		return false;
	}

	public void stopMDM() {
	}

	public void ReportmdmControl(boolean managed) {
	}

	public void checkAndExecutePasswordPolicy() {
	}

	public void installMdmBasicApp() {
	}

	public void exeCommand(String msg, Context context) {
	}

	public void doMdmSelectAction(int requestCode, int enableCode, Context context) {
	}
}
