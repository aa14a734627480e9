package com.welmerex.mobiark.mdm;

/**
 * Stand-in for the outside MDM SDK's callback: run when the SDK carries out a remote wipe.
 */
public interface OutCallbackListener {
	void doSomething();
}
