/*
 * Returns an SSO token synchronously, either from an encrypted registration XML file or from the
 * server. getToken decrypts the file at rPath with HEX and PWD, parses it and returns the stored
 * token unless it expires within a minute. Otherwise it copies the registration fields into a
 * static RegisterInfo, reads server settings from the XML at sPath, runs the request on a worker
 * thread and busy-waits for it. A good response updates token and expiry and rewrites the
 * encrypted file. All state is passed through static fields, so one call must finish before the
 * next starts.
 */
package com.welmerex.mobiark.sso_v2;

import android.content.Context;
import android.util.Log;

import com.welmerex.mobiark.sso_v2.http.SSOHttpHandler;
import com.welmerex.mobiark.sso_v2.http.event.BaseRequest;
import com.welmerex.mobiark.sso_v2.http.event.GetTokenReq;
import com.welmerex.mobiark.sso_v2.http.event.GetTokenRsp;
import com.welmerex.mobiark.sso_v2.util.DomElement;
import com.welmerex.mobiark.sso_v2.util.DomParser;
import com.welmerex.mobiark.sso_v2.util.KAesUtil;
import com.welmerex.mobileark.common.exception.CusHttpException;
import com.welmerex.mobileark.common.http.BaseResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

public class SyncGetToken {
	/**
	 * Cleared by the worker thread when its request ends; volatile so the wait loop in getTokenNet
	 * sees the change.
	 */
	private static volatile boolean netLock = true;
	/**
	 * Written by the worker just before netLock is cleared, so the waiter reads it only after the
	 * flag drops.
	 */
	private static GetTokenRsp netRsp ;
	private static RegisterInfo registerInfo ;
	private static String mPWD;
	private static String mHEX;
	
	private static Context mContext;
	
	/**
	 * Runs one request through SSOHttpHandler off the calling thread; on an exception the response
	 * is set to null, which the waiter treats as failure.
	 */
	private static class HttpMsgThread extends Thread {
		private BaseRequest request;
		private BaseResponse response;
		private Context context;
		
		public HttpMsgThread(Context context, BaseRequest req, BaseResponse resp) {
			this.request = req;
			this.response = resp;
			this.context=context;
		}

		@Override
		public void run() {
			try {
				SSOHttpHandler handler = new SSOHttpHandler(context);
				handler.sendMessage(request, response);
				Log.d(this.getClass().getSimpleName(), "sendhttp over...");
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
				if (e instanceof CusHttpException) {
					CusHttpException cEx = (CusHttpException) e;
					cEx.getExNo();
				}
			}
			// Reached on both the success and exception paths, so the waiting loop is released
			// once run ends.
			netRsp = (GetTokenRsp) response;
			netLock = false;
		}
	}
	
	
	/**
	 * 获取token令牌
	 * @param rPath - sso注册信息xml地址
	 * @param sPath - sso服务器设置信息xml地址
	 * @param HEX - sso加解密密钥
	 * @param PWD - sso加解密密钥
	 * @return
	 */
	public static String getToken(Context context, String rPath, String sPath, String HEX, String PWD){
		
		// Resets the shared state first, so a response or registration left by an earlier call is
		// not reused.
		mContext=context;
		netLock = true;
		netRsp = null;
		registerInfo = null;
		
		mHEX = HEX;
		mPWD = PWD;
		
		String token = null;
		//根据路径读取文件，获取注册信息
		String registerXml = readFile(rPath);
		
		if(registerXml != null){
			String registerXml_ = null;
			try{
				// A decrypt failure returns null without parsing; a null from readFile also leads
				// to null.
				registerXml_ = KAesUtil.getInstance(HEX, PWD).decrypt(registerXml);
			}catch(Exception e){
				return token;
			}
			DomElement domelement = DomParser.parseXmlText(registerXml_);	
			
			// The DOM overload returns null for a null DOM, the stored token, or the result of a
			// network fetch.
			token = getToken(domelement, sPath, rPath);
		}
		
		
		
		return token;		
	}

	/**
	 * 读取xml文件
	 * @param filePath
	 * @return xml内容。String
	 */
	private static String readFile(String filePath){
		
		// Returns null when the file is missing, stays locked past the wait, or reading fails; an
		// existing empty file yields an empty string.
		File file = new File(filePath);
		BufferedReader reader = null;
		String result = "";
		
		try {
			if(!file.exists()){
				return null;
			}else{
				int timeWaited = 0;
				// Renaming the file onto its own path serves as a probe for whether it can be
				// taken; it retries once a second and gives up after 15000 ms.
				while (!file.renameTo(file)) {
					if (timeWaited >= 15000){
						return null;
					}
					timeWaited += 1000;
					Thread.sleep(1000);
				}
			}
			
			reader = new BufferedReader(new FileReader(file));
			String tempString;
			while((tempString=reader.readLine())!=null){
				
				// Line breaks are dropped, and the joined text is what gets decrypted.
				result += tempString;
			}
		  reader.close();
		} catch(Exception e) {
		  Log.e("SSOFileUtil","READ: failed", e);
		  return null;
		} finally {
		  if (reader!=null) {
		    try {reader.close();} catch (IOException e) {}
		  }
		}
		return result;
	}
	
	/**
	 * 从sso注册信息中读取token，或则通过注册信息获取token
	 * @param dom - 注册信息的dom
	 * @param sPath - sso服务器设置信息xml地址
	 * @param rPath - sso注册信息xml地址
	 * @return String - 令牌token
	 */
	private static String getToken(DomElement dom, String sPath, String rPath){

		// Starts empty, so a still-valid record without a token element returns an empty string
		// rather than null.
		String token = "";
		String tokentimeout = "";
		if(dom == null){
			return null;
		}
		//获取令牌超时时间
		DomElement tokentimeout_ = dom.selectChildNode("tokentimeout");
		if(tokentimeout_ != null){
			tokentimeout = tokentimeout_.getText();
		}

		//检查当前时间与令牌过期时间，如果少于一分钟则获取并更新令牌
		Long tok = tokentimeout.length() == 0 ? 0L : Long.valueOf(tokentimeout);
		Long now = new Date().getTime();
		if(tok - now < 60000){
			// All fields are copied so writeFile can write the whole record back; elements missing
			// from the file stay null and are written as the text null.
			registerInfo = new RegisterInfo();
			DomElement account_ = dom.selectChildNode("account");
			if(account_ != null){
				registerInfo.account = account_.getText();
			}
			DomElement password_ = dom.selectChildNode("password");
			if(password_ != null){
				registerInfo.password = password_.getText();
			}
			DomElement esn_ = dom.selectChildNode("esn");
			if(esn_ != null){
				registerInfo.esn = esn_.getText();
			}
			DomElement hidepassword_ = dom.selectChildNode("hidepassword");
			if(hidepassword_ != null){
				registerInfo.hidepassword = hidepassword_.getText();
			}
			DomElement isallowrememberpasswd_ = dom.selectChildNode("isallowrememberpasswd");
			if(isallowrememberpasswd_ != null){
				registerInfo.isallowrememberpasswd = isallowrememberpasswd_.getText();
			}
			DomElement isallowrememberuser_ = dom.selectChildNode("isallowrememberuser");
			if(isallowrememberuser_ != null){
				registerInfo.isallowrememberuser = isallowrememberuser_.getText();
			}
			DomElement isautologin_ = dom.selectChildNode("isautologin");
			if(isautologin_ != null){
				registerInfo.isautologin = isautologin_.getText();
			}
			DomElement clientAutologinValidtime = dom.selectChildNode("clientAutologinValidtime");
			if(clientAutologinValidtime != null){
				registerInfo.clientAutologinValidtime = clientAutologinValidtime.getText();
			}
			DomElement lastLoginTime = dom.selectChildNode("lastLoginTime");
			if(lastLoginTime != null){
				registerInfo.lastLoginTime = lastLoginTime.getText();
			}
			DomElement cryptoKey = dom.selectChildNode("cryptokey");
			if(cryptoKey != null){
				registerInfo.encrykey = cryptoKey.getText();
			}
			DomElement offlinelogin = dom.selectChildNode("offlinelogin");
			if(offlinelogin != null){
				registerInfo.offlinelogin = offlinelogin.getText();
			}
			
			// The network result, including null on failure, is returned as is; the token stored
			// in the file is not used as a fallback.
			token = getTokenNet(sPath, rPath);
		}else{
			DomElement token_ = dom.selectChildNode("token");
			if(token_ != null){
				token = token_.getText();
			}
		}
		
		return token;
	}
	
	/**
	 * 向服务器请求获取token令牌。
	 * @param sPath - sso服务器设置信息xml地址
	 * @param rPath - sso注册信息xml地址
	 * @return String - token令牌
	 */
	private static String getTokenNet(String sPath, String rPath){

		//根据路径读取sso服务器设置信息
		String settingXml = readFile(sPath);
		
		SettingInfo settingInfo;
		
		// The settings file is parsed as plain XML without decryption; a missing or locked file
		// returns null before any request is sent.
		if(settingXml != null){
			settingInfo = new SettingInfo();
			DomElement settingDom = DomParser.parseXmlText(settingXml);
			DomElement ip_ = settingDom.selectChildNode("ip");
			if(ip_ != null){
				settingInfo.setIp(ip_.getText());
			}
			DomElement port_ = settingDom.selectChildNode("port");
			if(port_ != null){
				settingInfo.setPort(port_.getText());
			}
			DomElement ec_ = settingDom.selectChildNode("ec");
			if(ec_ != null){
				settingInfo.setEcid(ec_.getText());
			}

			// Relies on registerInfo having been filled by the DOM overload, which is the only
			// caller of getTokenNet.
			GetTokenReq req = new GetTokenReq(settingInfo, registerInfo.account, registerInfo.password, registerInfo.esn);
			GetTokenRsp rsp = new GetTokenRsp();
			
			HttpMsgThread thread = new HttpMsgThread(mContext,req, rsp);
			thread.start();
			Long timeStart = new Date().getTime();
			
			// Busy-waits on netLock without sleeping; after 280000 ms it returns null while the
			// worker thread keeps running.
			while(netLock){
				//如果超过280秒，则放弃等待
				if(new Date().getTime() - timeStart > 280000){
					
					netLock = true;
					return null;
				}
			}
			
			if(netRsp == null || !netRsp.isOK()){
				return null;
			}
			registerInfo.token = netRsp.getSecretToken();
			// getTokenTimeout is read as seconds and turned into an absolute millisecond expiry:
			// now 1,000,000 and a timeout of 3600 give 1,000,000 + 3,600,000 = 4,600,000.
			registerInfo.tokentimeout = String.valueOf(new Date().getTime() + Long.valueOf(netRsp.getTokenTimeout()) * 1000);
			
			//将注册信息更新至注册信息xml
			writeFile(rPath);
			
			// Returned even when writing the file failed, because writeFile only logs its errors.
			return netRsp.getSecretToken();
			
		}else{
			return null;
		}
	}

	/**
	 * 写入加密的xml文件
	 * @param filePath
	 */
	private static void writeFile(String filePath){
		
		// Only an existing file is overwritten; a missing one is logged and left absent, and the
		// same renameTo probe as readFile waits up to 30000 ms here.
		File file = new File(filePath);
		FileOutputStream out = null;
		
		try {
			if(!file.exists()){
				Log.e("SSOFileUtil","WRITE: file not exist");
				return;
			}else{
				int timeWaited = 0;
				while (!file.renameTo(file)) {
					if (timeWaited >= 30000){
						Log.e("SSOFileUtil","WRITE: time out");
						return;
					}
					timeWaited += 1000;
					Thread.sleep(1000);
				}
			}
			//加密注册信息，并存为File
			StringBuffer xml = new StringBuffer();
		    // The element names written here must match those the DOM overload selects, or values
		    // are lost on the next read.
		    xml.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>"
					+ "\r\n" );
					xml.append("<register>" + "\r\n" );
					xml.append("<account>" + registerInfo.account + "</account>" + "\r\n" );
					xml.append("<password>" + registerInfo.password + "</password>" + "\r\n" );
					xml.append("<hidepassword>" + registerInfo.hidepassword + "</hidepassword>" + "\r\n" );
					xml.append("<isallowrememberpasswd>" + registerInfo.isallowrememberpasswd + "</isallowrememberpasswd>" + "\r\n" );
					xml.append("<isallowrememberuser>" + registerInfo.isallowrememberuser + "</isallowrememberuser>" + "\r\n" );
					xml.append("<isautologin>" + registerInfo.isautologin + "</isautologin>" + "\r\n" );
					xml.append("<esn>" + registerInfo.esn + "</esn>" + "\r\n" );
					xml.append("<token>" + registerInfo.token + "</token>" + "\r\n" );
					xml.append("<tokentimeout>" + registerInfo.tokentimeout + "</tokentimeout>" + "\r\n" );
					xml.append("<clientAutologinValidtime>" + registerInfo.clientAutologinValidtime + "</clientAutologinValidtime>" + "\r\n" );
					xml.append("<lastLoginTime>" + registerInfo.lastLoginTime + "</lastLoginTime>" + "\r\n" );
					xml.append("<cryptokey>" + registerInfo.encrykey + "</cryptokey>" + "\r\n" );
					xml.append("<offlinelogin>" + registerInfo.offlinelogin + "</offlinelogin>" + "\r\n" );
					xml.append("</register>" + "\r\n" );
				
					// If encryption throws, content stays empty and the file is still overwritten
					// with zero bytes.
					String content = "";
					try{
						content = KAesUtil.getInstance(mHEX, mPWD).encrypt(xml.toString());
					}catch(Exception e){
						e.printStackTrace();
					}
			
	        out = new FileOutputStream(file);
		    out.write(content.getBytes());
			out.flush();
			out.close();
		} catch(Exception e) {
		  Log.e("SSOFileUtil","WRITE: failed", e);
		} finally {
		  if (out!=null) {
		    try {out.close();} catch (Exception e) {e.printStackTrace();}
		  }
		}
	}
	
}
