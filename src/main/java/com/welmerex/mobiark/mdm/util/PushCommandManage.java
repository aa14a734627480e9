/*
 * Dispatches one pushed MDM command to the matching MobiDMAgent action by comparing commandType
 * with fixed names. An unknown non-empty type with a non-empty commandId is reported back with
 * result 1 and not run. Any exception during dispatch is logged and, except for mdm_bomb, reported
 * as result 1 when a commandId exists.
 */
package com.welmerex.mobiark.mdm.util;

import android.content.Context;
import android.text.TextUtils;

import com.welmerex.mobiark.mdm.MobiDMAgent;

public class PushCommandManage {
	
	public static final String COMMAND_RESULT = "command_result";
	
	public static final String IS_EXCUTINGCOMMAND = "is_excutingcommand";
	
	public static final String WHAT_EXCUTINGCOMMAND = "what_excutingcommand";

	/**
	 * exe command
	 * 
	 * @param context
	 * @param commandId
	 * @param commandType
	 * @param paramvalue
	 */
	public static void exeMdmCommand(Context context, String commandId,
			String commandType, String paramvalue) {
		LogMDM.debugMessage("mdm_PushCommandManage:" + commandType + "_"
				+ commandId);
		MobiDMAgent dma = MobiDMAgent.getMobiDMAgent(context);
		try {
			// A null commandType throws here, and the catch below then reports result 1 if
			// commandId is set.
			if (commandType.equals("idle")) {
				LogMDM.debugMessage("commandType is idle");
			} else if (commandType
					.equals("mdm_reloadconf")) {
				String arkIp = Utils.getPreference(context, "settingforip", "");
				String arkPort=Utils.getPreference(context, "settingofport", "");
				String path="https://"+arkIp+":"+arkPort+"/clientdownload?"+paramvalue;
				dma.mobiReloadconf(commandId,path);
			} else if (commandType.equals("mdm_lock")) {
				dma.mobiLock(commandId);
			} else if (commandType.equals("mdm_clean")) {
				dma.mobiClean(commandId);
			} else if (commandType
					.equals("mdm_location")) {
				dma.mobiLocation(commandId, context);
			} else if (commandType
					.equals("mdm_report")) {
				dma.mobiReport(commandId);
			} else if (commandType
					.equals("mdm_removeconf")) {
				dma.mobiRemoveconf(commandId);
			} else if (commandType
					.equals("mdm_cleanpwd")) {
				dma.cleanPassWord(commandId);
			} else if (commandType
					.equals("mdm_modifypassword")) {
				// The new password arrives encrypted in paramvalue; if KAesUtil.decrypt throws,
				// the lock is skipped and the catch reports result 1.
				dma.lockScreenWithpswd(commandId, KAesUtil.decrypt(paramvalue));
			} else if (commandType
					.equals("mdm_buzzer")) {
				dma.alarmiabolo(commandId);
			} else if (commandType
					.equals("mdm_bomb")) {
				// Result 0 is uploaded before doBombSync is called, so an exception thrown
				// afterwards does not produce a second, contradicting result.
				dma.mobiUploadResult(commandId, "0");
				LogMDM.debugMessage("commandType"+commandType+commandId+" has tell mobileark,so report result 0");
				dma.doBombSync();
			} else if (!TextUtils.isEmpty(commandType)&&!TextUtils.isEmpty(commandId)) {
				dma.mobiUploadResult(commandId, "1");
				LogMDM.debugMessage("commandType"+commandType+commandId+" has not do,so report result 1");
			} 
		} catch (Exception e) {
			e.printStackTrace();
			// mdm_bomb reported its result before the wipe
			if (!TextUtils.isEmpty(commandId) && !"mdm_bomb".equals(commandType)) {
				try {
					// Nested so that a failed upload is only printed and never escapes
					// exeMdmCommand.
					dma.mobiUploadResult(commandId, "1");
				} catch (Exception ue) {
					ue.printStackTrace();
				}
			}
		}
	}
	
}
