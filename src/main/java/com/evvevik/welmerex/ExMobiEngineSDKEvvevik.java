/*
 * Static entry point from the app into the push-mail engine held by the PMailObject singleton.
 * Each method checks that the singleton exists, forwards its arguments to the matching engine call
 * and otherwise returns a fixed fallback such as null, 0 or -1. Three listener objects are created
 * once when the class loads and passed to every status sync, mail sync and mail-address call, so
 * each later result goes back through the same shared instance. The methods that open screens or
 * set a mail address cast the Context to Activity, so callers must pass an Activity there.
 */
package com.evvevik.welmerex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welmerex.evvevik.pminterface.MailAddressinfo;
import com.welmerex.evvevik.pminterface.PMailObject;

import java.util.HashMap;
import java.util.List;

/**
 * 推送邮件接口类
 */
public class ExMobiEngineSDKEvvevik{
	/**
	 * One listener per kind of callback, reused by every call of that kind; finishCallBack on each
	 * one hands the result to the JS layer.
	 */
	private static PMailSyncStatus syncStatusManager_ = new PMailSyncStatus();
	private static PMailSyncMail syncMailManager_ = new PMailSyncMail();
	private static PMailSyncMailAddress onSetMailCallBackManager_ = new PMailSyncMailAddress();

	/**
	 * Any exception from initAppData is printed and swallowed, so this method returns normally
	 * whether or not initialisation worked.
	 */
	public static void initEvveVik(Context activity,boolean isPad){
		try{
			PMailObject.getInstance().initAppData(activity,true,isPad);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 获取用户帐号
	 * @param context
	 * @return null:没有用户帐号 xxx:用户帐号
	 */
	public static String getUserAccount(Context context){
		if(PMailObject.getInstance() != null){
			return PMailObject.getInstance().getUserAccount(context);
		}
		return null;
	}

	/***
	 * 获取帐号邮件同步状态
	 * @return -1:未初始化
	 */
	public static int getAccountStatus(){
		if(PMailObject.getInstance() != null){
			return PMailObject.getInstance().getAccountStatus();
		}
		return -1;
	}

	/***
	 * 设置用户帐号
	 * @return 0:参数无效或未初始化
	 */
	public static int setUserAccount(String account,String password){
		// A null or empty account, or a null password, returns 0 without reaching the engine; an
		// empty password is still passed on.
		if(PMailObject.getInstance() != null &&
				account != null && account.length() > 0 && password != null){
			return PMailObject.getInstance().setUserAccount(account, password);
		}
		return 0;
	}
	/***
	 * 获取邮箱地址
	 * @return 邮箱帐号名数组
	 */
	public static Object getAllMailAddress(){
		// Starts as null so that a missing singleton and an empty engine list both lead to the
		// zero-length array below.
		List <MailAddressinfo> multiMailAddress = null;
		if(PMailObject.getInstance() != null){
			multiMailAddress = PMailObject.getInstance().getAllMailAddress();
		}
		Object[] os;
		// Never returns null: for example, two entries give a two-element array of their
		// accountName values in list order, and no entries give an empty array.
		if(multiMailAddress != null && multiMailAddress.size() > 0){
			os = new Object[multiMailAddress.size()];
			for (int i = 0; i < multiMailAddress.size(); i++) {
				MailAddressinfo mailInfo = multiMailAddress.get(i);
				os[i] = mailInfo.accountName;
			}
		}else{
			os = new Object[0];
		}
		return os;
	}


	/***
	 * 设置帐号信息
	 * @param mailaddress:
	 * @param password:
	 * @param account:
	 * @param smtpAccount:
	 * @param smtpPassword:
	 * @return -1:失败
	 */
	public static int setMailAddress(Context context,String mailaddress,String password,String account,
			String smtpAccount,String smtpPassword){
		if(PMailObject.getInstance() != null){
			HashMap<String, String> mailparams = new HashMap<String, String>();
			mailparams.put("address",mailaddress);
			mailparams.put("password",password);
			// The optional fields are left out of the map when null, empty or the literal text
			// "undefined" or "null", which is what a JavaScript undefined or null becomes as a
			// string; "address" and "password" are always put, even when null.
			if(account != null && account.length() > 0 &&
					!account.equals("undefined") &&
					!account.equals("null")){
				mailparams.put("account",account);
			}
			if(smtpAccount != null && smtpAccount.length() > 0 &&
					!smtpAccount.equals("undefined") &&
					!smtpAccount.equals("null")){
				mailparams.put("smtpAccount",smtpAccount);
			}
			if(smtpPassword != null && smtpPassword.length() > 0 &&
					!smtpPassword.equals("undefined") &&
					!smtpPassword.equals("null")){
				mailparams.put("smtpPassword",smtpPassword);
			}
			// The int returned comes straight from the engine, while the outcome of setting the
			// address arrives later through onSetMailCallBackManager_.finishCallBack.
			return PMailObject.getInstance().setMailAddress((Activity)context, mailparams,onSetMailCallBackManager_);

		}
		return -1;
	}

	/***
	 * 获取推送服务器信息
	 */
	public static String getPMSServer(){
		if(PMailObject.getInstance() != null){
			return PMailObject.getInstance().getPMSServer();
		}
		return null;
	}

	/***
	 * 设置推送服务器信息
	 * @param serverAddress:服务器地址
	 * @param port:服务器端口
	 * @return -1:失败
	 */
	public static int setPMSServer(String serverAddress,String port){
		if(PMailObject.getInstance() != null){
			boolean res = PMailObject.getInstance().setPMSServer(serverAddress, port);
			// Maps the engine's boolean to 0 for success; failure and a missing singleton both
			// give -1.
			if(res){
				return 0;
			}
		}
		return -1;
	}
	/***
	 * 获取邮箱地址对应邮箱内全部邮件数量
	 * @param mailAddress 邮箱地址
	 * @return 邮箱内邮件数量，未初始化时为0
	 */
	public static int getAllMailCount(String mailAddress){
		if(PMailObject.getInstance() != null){
			return PMailObject.getInstance().getAllMailCount(mailAddress);
		}
		return 0;
	}

	/***
	 * 获取邮箱地址对应邮箱内未读邮件数量
	 * @param mailAddress 邮箱地址
	 * @return 邮箱内未读邮件数量，未初始化时为0
	 */
	public static int getUnReadedMailCount(String mailAddress){
		if(PMailObject.getInstance() != null){
			return PMailObject.getInstance().getUnReadedMailCount(mailAddress);
		}
		return 0;
	}


	/***
	 * 同步用户帐号状态
	 */
	public static int startSyncStatus(Context context){
		if(PMailObject.getInstance() != null){
			// A missing singleton gives 0 here, whereas startSyncMail gives -1.
			return PMailObject.getInstance().startSyncStatus(context, syncStatusManager_);
		}
		return 0;
	}

	/***
	 * 同步邮件
	 * @param mailAddress:
	 * @return -1:未初始化
	 */
	public static int startSyncMail(Context context,String mailAddress){
		if(PMailObject.getInstance() != null){
			return PMailObject.getInstance().startSyncMail(context, mailAddress,syncMailManager_);
		}
		return -1;
	}

	/***
	 * 进入邮件首页方法
	 * @param context
	 */
	public static void startMainView(Context context){
		if(PMailObject.getInstance() != null){
			PMailObject.getInstance().startMainView(context,true);
		}
	}


	/***
	 * 回到收件箱页面
	 * @param context
	 * @param mailaddress
	 */
	public static void startInboxMailView(Context context,String mailaddress){
		// The address only decides whether the inbox opens; it is not passed on to the engine.
		if(PMailObject.getInstance() != null && 
				mailaddress != null && mailaddress.length() > 0){
			boolean backDirect = true;
			PMailObject.getInstance().startInboxMailView((Activity)context, backDirect);
		}
	}


	/***
	 * 打开设置面板的方法
	 * @param context
	 */
	public static void startSettingView(Context context){
		if(PMailObject.getInstance() != null){
			Boolean backDirect = true;
			PMailObject.getInstance().startSettingView((Activity)context, backDirect);
		}
	}

	/**
	 * Reads strParams by position as to, cc, subject, content and sender address, leaving every
	 * field it does not read as an empty string. Elements must be Strings or null, or the cast
	 * throws ClassCastException.
	 */
	public static void startSendMailView(Context context,Object[] strParams){
		String mailTo = "";
		String mailCc = "";
		String mailSubject = "";
		String mailContent = "";
		String mailAddress = "";
		Boolean backDirect = true;
		// Each case fills the first n fields; for example {"a@x", "b@x"} sets mailto "a@x" and
		// mailcc "b@x". A length of 0 or above 6 leaves every field empty, and a length of 6 reads
		// only the first five.
		switch (strParams.length) {
		case 1:{
			mailTo = (String)strParams[0];
		}
		break;
		case 2:{
			mailTo = (String)strParams[0];
			mailCc = (String)strParams[1];
		}
		break;
		case 3:{
			mailTo = (String)strParams[0];
			mailCc = (String)strParams[1];
			mailSubject = (String)strParams[2];
		}
		break;
		case 4:{
			mailTo = (String)strParams[0];
			mailCc = (String)strParams[1];
			mailSubject = (String)strParams[2];
			mailContent = (String)strParams[3];
		}
		break;
		case 5:{
			mailTo = (String)strParams[0];
			mailCc = (String)strParams[1];
			mailSubject = (String)strParams[2];
			mailContent = (String)strParams[3];
			mailAddress = (String)strParams[4];
		}
		break;
		case 6:{
			mailTo = (String)strParams[0];
			mailCc = (String)strParams[1];
			mailSubject = (String)strParams[2];
			mailContent = (String)strParams[3];
			mailAddress = (String)strParams[4];
		}
		break;
		}
		if(PMailObject.getInstance() != null){
			Bundle bundel = new Bundle();
			// backDirect is always true, and every key is written even when its value is still an
			// empty string.
			bundel.putBoolean("backDirect", backDirect);
			bundel.putString("mailto", mailTo);
			bundel.putString("mailcc", mailCc);
			bundel.putString("mailsubject", mailSubject);
			bundel.putString("mailcontent", mailContent);
			bundel.putString("mailfrom", mailAddress);
			PMailObject.getInstance().startSendMailView((Activity)context, bundel);
		}
	}
}
