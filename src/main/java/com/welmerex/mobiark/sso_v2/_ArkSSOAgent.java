/*
 * Links this app to an installed ark package through broadcasts and serves single sign-on tokens
 * and login parameters from two files at registerPath and settingPath, decrypting the register
 * file with HEX and PWD. initSSOAgent builds the Handler and sends a connect broadcast; the reply
 * comes back through finishCallBack, and a 90-second delayed message reports failure if it never
 * arrives. getToken and getParam read a file through SSOFileUtil, whose results reach the handler
 * as READFILE messages that are decrypted and parsed there. A token within a minute of expiry is
 * renewed over HTTP using server details from the settings file. Pending requests live in the
 * getToken/getParam flags and their stored listeners, which the public methods and the handler
 * share.
 */
package com.welmerex.mobiark.sso_v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.mobiark.sso_v2.http.SSOHttpHandler;
import com.welmerex.mobiark.sso_v2.http.event.BaseRequest;
import com.welmerex.mobiark.sso_v2.http.event.GetTokenReq;
import com.welmerex.mobiark.sso_v2.http.event.GetTokenRsp;
import com.welmerex.mobiark.sso_v2.util.DomElement;
import com.welmerex.mobiark.sso_v2.util.DomParser;
import com.welmerex.mobiark.sso_v2.util.KAesUtil;
import com.welmerex.mobiark.sso_v2.util.SSOFileUtil;
import com.welmerex.mobileark.common.exception.CusHttpException;
import com.welmerex.mobileark.common.http.BaseResponse;
import com.welmerex.mobileark.common.util.Utils;
import com.welmerex.mobileark.sso_v2.GetParamListener;
import com.welmerex.mobileark.sso_v2.GetTokenListener;
import com.welmerex.mobileark.sso_v2.SSOStatusListener;

import java.util.Date;

/**
 * One instance per process, reached through getInstance; it has one listener slot for token
 * requests and one for parameter requests.
 */
public class _ArkSSOAgent {
	private final String TAG = _ArkSSOAgent.class.getSimpleName();

	/**
	 * The handler treats this code as the connect-failure case; ARKCONNECTFAILED has the same
	 * value 0, so both the immediate not-installed signal and the delayed timeout land in that
	 * case.
	 */
	public static final int GETKEYANDPATH = 0;
	/**
	 * Action of every broadcast sent to the ark package, both the connect request and the
	 * save-file request; the Base64 action extra says which one it is.
	 */
	public static final String BROADCASE_SSOCONNECT = "com.welmerex.mobileark.sso_v2.connect";
	public static final String BROADCASE_SSOCONNECT_RSP = "com.welmerex.mobileark.sso_v2.connect.rsp";
	public static final String BROADCASE_APPID = "appid";
	public static final String BROADCASE_APPVERSION = "appversion";
	public static final String BROADCASE_ACTION = "action";
	public static final String BROADCASE_HEX = "HEX";
	public static final String BROADCASE_PWD = "PWD";
	public static final String BROADCASE_SAVEFILE = "savefile";
	public static final String BROADCASE_REGISTERPATH = "registerpath";
	public static final String BROADCASE_SETTINGPATH = "settingpath";
	public static final String BROADCASE_GETKEYANDPATH = "getkeyandpath";

	public static final String BROADCASE_RESULTCODE = "resultcode";
	public static final String BROADCASE_RESULTMESSAGE = "resultmessage";

	/**
	 * May hold several package names separated by '|'; sendArkBroadcast and isHasMobileArk split
	 * it, and an empty value falls back to the default name.
	 */
	private String arkpackagename = "com.welmerex.mobileark";

	/**
	 * GETTOKENFAILED and GETTOKENSUCCESS are the result codes given to listeners. GETTOKENSUCCESS
	 * also selects the connect-result branch in finishCallBack, while GETNEWTOKEN selects the
	 * token-failure branch there and is the handler message that starts a renewal.
	 */
	private final int GETTOKENFAILED = -1;
	private final int GETTOKENSUCCESS = 0;
	private final int ARKCONNECTFAILED = 0;
	private final int GETNEWTOKEN = 1;

	/**
	 * The handler expects file results under this code, with arg2 equal to the tag given to
	 * SSOFileUtil.read (1 register, 2 settings) and arg1 of -1 or -2 for failures.
	 */
	public static final int READFILE = 1001;
	public static final int SAVEFILE = 1;

	private Context mContext;

	private SSOStatusListener ssoConnetListener;
	private GetTokenListener mListener;
	private GetParamListener mPListener;
	/**
	 * Created by initHandler, so initSSOAgent must run before getToken or getParam; until then
	 * SSOFileUtil.read would be given null.
	 */
	private Handler ssoConnetHandler;

	/**
	 * Key material for KAesUtil. These and both paths must be non-null, or every request fails at
	 * once with the uninit message.
	 */
	public String HEX;
	public String PWD;

	public String registerPath;
	public String settingPath;
	private String syncToken = "";
	private boolean syncLock = true;
	/**
	 * True while a connect request awaits its answer. The connect-failure case calls the status
	 * listener only while this is still set, so a timeout firing after finishCallBack stays
	 * silent.
	 */
	public boolean waiting = false;
	/**
	 * Marks an asynchronous request in flight. Every completion path clears the matching flag
	 * before calling its listener, and continueRe/continueSe resend any request whose flag is
	 * still set.
	 */
	private boolean getToken = false;
	private boolean getParam = false;
	/**
	 * Key of the pending parameter request; getParam(DomElement) may rewrite it from loginname to
	 * account.
	 */
	private String mKey = "";

	/**
	 * Holds the credentials parsed from the register file when a renewal starts; the HTTP request
	 * uses them, and case 1062 stores the new token here before writing it back.
	 */
	private RegisterInfo registerInfo;

	private static _ArkSSOAgent mInstance;

	private _ArkSSOAgent(Context context) {
		// Only the application context is kept, so the singleton holds no Activity.
		this.mContext = context.getApplicationContext();
	}

	/**
	 * Creates the instance on the first call; contexts passed in later calls are ignored.
	 */
	public static _ArkSSOAgent getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new _ArkSSOAgent(context);
		}

		return mInstance;
	}

	public void setMobilearkPackagename(String packagename) {
		arkpackagename = packagename;

	}

	/**
	 * If no listed ark package is installed, the failure message is posted at once. Otherwise a
	 * worker thread builds the connect broadcast and arms a 90-second timeout. The handler is
	 * created here on the calling thread and uses that thread's looper.
	 */
	public void initSSOAgent(final SSOStatusListener listener) {
		ssoConnetListener = listener;
		Log.i(TAG, "startConnectSSO");
		initHandler();
		if (!isHasMobileArk(arkpackagename, mContext)) {
			waiting = true;
			ssoConnetHandler.sendEmptyMessage(ARKCONNECTFAILED);
		} else {
			new Thread() {
				@Override
				public void run() {
					// Every extra value is Base64-encoded through Utils; refresh is 0, and action
					// asks for the key and paths.
					Intent mapIntent = new Intent(BROADCASE_SSOCONNECT);
					String packgename = mContext.getApplicationInfo().packageName;
					packgename = Utils.base64Encode(packgename);
					mapIntent.putExtra(BROADCASE_APPID, packgename);
					mapIntent.putExtra(BROADCASE_APPVERSION, Utils
							.base64Encode(getSoftwareVersion(mContext)));
					mapIntent
							.putExtra("refresh", Utils.base64Encode("0"));
					mapIntent.putExtra("action",
							Utils.base64Encode(BROADCASE_GETKEYANDPATH));
					// From API 12, broadcasts skip stopped packages unless this flag is set, so
					// the ark package is reached even if it has never been launched.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
						mapIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					}
					Log.i(TAG, "startConnectSSO");
					// waiting is set before the broadcast goes out, so a fast reply's
					// finishCallBack, which clears it, is not overwritten afterwards.
					waiting = true;
					ssoConnetHandler.sendEmptyMessageDelayed(
							ARKCONNECTFAILED, 90 * 1000);

					sendArkBroadcast(mapIntent);
				};
			}.start();
		}
	}

	/**
	 * Receives the ark package's reply, and type selects the target. For type 0 the message is
	 * Base64-decoded for the status listener and waiting is cleared, which turns the pending
	 * 90-second timeout into a no-op for that listener. Type 1 reports a token failure with the
	 * message passed unchanged.
	 */
	public void finishCallBack(int code, String resultMessage, int type) {
		switch (type) {
		case GETTOKENSUCCESS:
			if (ssoConnetListener != null) {
				ssoConnetListener.finishCallBack(
						code, Utils.base64Decode(resultMessage));
			}
			waiting = false;
			break;

		case GETNEWTOKEN:
			if (mListener != null) {
				getToken = false;
				mListener.finishCallBack(GETTOKENFAILED, resultMessage, null);
			}
			break;
		default:
			break;
		}
	}

	// 同步获取Token
	public String getToken() {
		// Returns null and logs the uninit message when setup is incomplete; otherwise
		// SyncGetToken does the work on the calling thread.
		String token = null;
		if (HEX == null || PWD == null || registerPath == null
				|| settingPath == null) {
			Log.e(TAG, mContext.getResources().getString(
					Utils.getResourcesIdentifier(mContext, "R.string.sso_agent_uninit")));
		} else {
			token = SyncGetToken.getToken(mContext, registerPath, settingPath, HEX,
					PWD);
		}
		return token;
	}

	/**
	 * Reads the register file with tag 1, and the handler later either returns the stored token or
	 * starts a renewal. A second call before the first completes replaces the stored listener, so
	 * only the latest one is answered.
	 */
	public void getToken(GetTokenListener listener) {
		if (HEX == null || PWD == null || registerPath == null
				|| settingPath == null) {
			listener.finishCallBack(GETTOKENFAILED, mContext.getResources()
					.getString(Utils.getResourcesIdentifier(mContext, "R.string.sso_agent_uninit")), null);
			return;
		}

		getToken = true;
		mListener = null;
		mListener = listener;
		SSOFileUtil.read(registerPath, ssoConnetHandler, 1);
	}

	/**
	 * The ecid key is answered from the settings file (tag 2); any other key is looked up in the
	 * decrypted register file (tag 1).
	 */
	public void getParam(String key, GetParamListener listener) {
		if (HEX == null || PWD == null || registerPath == null
				|| settingPath == null) {
			listener.finishCallBack(GETTOKENFAILED, mContext.getResources()
					.getString(Utils.getResourcesIdentifier(mContext, "R.string.sso_agent_uninit")), null);
			return;
		}

		getParam = true;
		mKey = key;
		mPListener = null;
		mPListener = listener;
		if(key.equals("ecid")){
			getSettings();
		}else{
//			获取用户登陆的信息，用于获取用户名密码
			SSOFileUtil.read(registerPath, ssoConnetHandler, 1);
		}
	}

	/**
	 * Chooses between the cached token and a renewal. tokentimeout is an absolute time in
	 * milliseconds, and a renewal starts when it is missing or less than 60 000 ms away. Example:
	 * with now = 1 000 000 and tokentimeout = 1 030 000, the gap of 30 000 is below 60 000, so the
	 * credentials go into a fresh RegisterInfo and GETNEWTOKEN is posted. With 1 100 000 the
	 * stored token is returned. A non-numeric value makes Long.valueOf throw.
	 */
	private void getToken(DomElement register) {
		String tokentimeout = "";
		String token = "";
		if (register != null) {
			DomElement tokentimeout_ = register
					.selectChildNode("tokentimeout");
			if (tokentimeout_ != null) {
				tokentimeout = tokentimeout_.getText();
			}

			// 当前时间+60s >= TOKENTIMEOUT
			if (TextUtils.isEmpty(tokentimeout)
					|| (Long.valueOf(tokentimeout) - (new Date().getTime()) < 1000 * 60)) {
				registerInfo = null;
				registerInfo = new RegisterInfo();

				DomElement account_ = register
						.selectChildNode("account");
				if (account_ != null) {
					registerInfo.account = account_.getText();
				}

				DomElement password_ = register
						.selectChildNode("password");
				if (password_ != null) {
					registerInfo.password = password_.getText();
				}

				DomElement esn_ = register.selectChildNode("esn");
				if (esn_ != null) {
					registerInfo.esn = esn_.getText();
				}

				DomElement hidepassword_ = register
						.selectChildNode("hidepassword");
				if (hidepassword_ != null) {
					registerInfo.hidepassword = hidepassword_.getText();
				}

				DomElement isallowrememberpasswd_ = register
						.selectChildNode("isallowrememberpasswd");
				if (isallowrememberpasswd_ != null) {
					registerInfo.isallowrememberpasswd = isallowrememberpasswd_
							.getText();
				}

				DomElement isallowrememberuser_ = register
						.selectChildNode("isallowrememberuser");
				if (isallowrememberuser_ != null) {
					registerInfo.isallowrememberuser = isallowrememberuser_
							.getText();
				}

				DomElement isautologin_ = register
						.selectChildNode("isautologin");
				if (isautologin_ != null) {
					registerInfo.isautologin = isautologin_.getText();
				}

				DomElement clientAutologinValidtime = register
						.selectChildNode("clientAutologinValidtime");
				if (clientAutologinValidtime != null) {
					registerInfo.clientAutologinValidtime = clientAutologinValidtime
							.getText();
				}

				DomElement lastLoginTime = register
						.selectChildNode("lastLoginTime");
				if (lastLoginTime != null) {
					registerInfo.lastLoginTime = lastLoginTime.getText();
				}

				DomElement cryptoKey = register
						.selectChildNode("cryptokey");
				if (cryptoKey != null) {
					registerInfo.encrykey = cryptoKey.getText();
				}

				DomElement offlinelogin = register
						.selectChildNode("offlinelogin");
				if (offlinelogin != null) {
					registerInfo.offlinelogin = offlinelogin.getText();
				}

				// Posting instead of calling getSettings lets the current READFILE handling finish
				// first; the settings read then drives the HTTP request.
				ssoConnetHandler.sendEmptyMessage(GETNEWTOKEN);
			} else {
				DomElement token_ = register
						.selectChildNode("token");
				if (token_ != null) {
					token = token_.getText();
				}
				getToken = false;
				mListener.finishCallBack(GETTOKENSUCCESS, null, token);
			}
		} else {
			Log.e(TAG, "register is null");
			getToken = false;
			mListener.finishCallBack(GETTOKENFAILED, mContext.getResources()
					.getString(Utils.getResourcesIdentifier(mContext,
							"R.string.sso_agent_parse_register_failed")), null);
		}
	}

	/**
	 * Returns the text of the child node named by mKey, or an empty string when that node is
	 * absent; loginname is an alias for the account node. The alias overwrites mKey, so a resend
	 * through continueRe asks for account directly.
	 */
	private void getParam(DomElement register) {
		String value = "";
		if (register != null) {
			if(mKey.equals("loginname")){
				mKey = "account";
			}
			DomElement value_ = register
					.selectChildNode(mKey);
			if (value_ != null) {
				value = value_.getText();
			}
			getParam = false;
			mPListener.finishCallBack(GETTOKENSUCCESS, null, value);
		} else {
			Log.e(TAG, "register is null");
			getParam = false;
			mPListener.finishCallBack(GETTOKENFAILED, mContext.getResources()
					.getString(Utils.getResourcesIdentifier(mContext,
							"R.string.sso_agent_parse_register_failed")), null);
		}
	}

	/**
	 * Resends the requests that are still pending, using the stored listener and key; continueSe
	 * does the same. Both need the flags to still be set, which is the case after a -1 read result
	 * because that path calls callArkSaveFile without clearing them.
	 */
	public void continueRe() {
		if (getToken) {
			getToken(mListener);
		}

		if (getParam) {
			getParam(mKey, mPListener);
		}
	}

	public void continueSe() {
		if (getToken) {
			getToken(mListener);
		}

		if (getParam) {
			getParam(mKey, mPListener);
		}
	}

	/**
	 * Asks the ark package to write a missing file. Any earlier timeout is removed before a new
	 * 90-second one is armed, so only one failure message is queued. It goes through the
	 * connect-failure case, which fails pending requests if either file is still marked missing.
	 */
	private void callArkSaveFile() {
		new Thread() {
			@Override
			public void run() {
				Intent mapIntent = new Intent(BROADCASE_SSOCONNECT);
				String packgename = mContext.getApplicationInfo().packageName;
				packgename = Utils.base64Encode(packgename);
				mapIntent.putExtra(BROADCASE_APPID, packgename);
				mapIntent.putExtra(BROADCASE_APPVERSION, Utils
						.base64Encode(getSoftwareVersion(mContext)));
				mapIntent.putExtra("refresh", Utils.base64Encode("0"));
				mapIntent.putExtra("action",
						Utils.base64Encode(BROADCASE_SAVEFILE));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					mapIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				}
				Log.i(TAG, "startConnectArkSaveFile");
				ssoConnetHandler.removeMessages(ARKCONNECTFAILED);
				ssoConnetHandler.sendEmptyMessageDelayed(ARKCONNECTFAILED,
						90 * 1000);

				sendArkBroadcast(mapIntent);
			}
		}.start();
	}

	/**
	 * Sends its own copy of the intent to each listed package that is installed, so several ark
	 * packages can all be reached; empty or uninstalled names are skipped.
	 */
	private void sendArkBroadcast(Intent intent) {
		String[] packages = TextUtils.isEmpty(arkpackagename)
				? new String[] { "com.welmerex.mobileark" }
				: arkpackagename.split("\\|");
		for (String pag : packages) {
			if (!TextUtils.isEmpty(pag) && getPackageInfo(pag, mContext) != null) {
				Intent target = new Intent(intent);
				target.setPackage(pag);
				mContext.sendBroadcast(target);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		ssoConnetHandler = null;
		ssoConnetHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The connect or save-file timeout and the immediate not-installed signal. The
				// status listener is told only while waiting is set. If either file is still
				// marked missing, pending token and parameter requests fail. Both marks are then
				// reset to true, so the next read starts clean.
				case GETKEYANDPATH:
					if (waiting) {
						ssoConnetListener
								.finishCallBack(
										GETTOKENFAILED,
										mContext.getResources().getString(
												Utils.getResourcesIdentifier(mContext,
														"R.string.sso_connect_ark_failed")));
						waiting = false;
					}
					if (!(SsoArkConnectReceiver.hasRegister && SsoArkConnectReceiver.hasSetting)) {
						if (getToken) {
							getToken = false;
							mListener.finishCallBack(GETTOKENFAILED,
									mContext.getResources().getString(
											Utils.getResourcesIdentifier(mContext,
													"R.string.sso_connect_ark_failed")),
									null);
						}

						if (getParam) {
							getParam = false;
							mPListener.finishCallBack(GETTOKENFAILED,
									mContext.getResources().getString(
											Utils.getResourcesIdentifier(mContext,
													"R.string.sso_connect_ark_failed")),
									null);
						}
					}
					SsoArkConnectReceiver.hasRegister=true;
					SsoArkConnectReceiver.hasSetting=true;
					break;
				case GETNEWTOKEN:
					// The token is near expiry: the settings file names the server to ask.
					getSettings();
					break;
				case READFILE:
					// arg2 is the tag given to SSOFileUtil.read: 1 for the register file, 2 for
					// the settings file.
					switch (msg.arg2) {
					case 1:
						// -1 means the file could not be read: it is marked missing and the ark
						// package is asked to save it, leaving requests pending for
						// continueRe/continueSe or the timeout. -2 means the read timed out, and
						// pending requests fail.
						if (msg.arg1 == -1) {
							SsoArkConnectReceiver.hasRegister = false;
							callArkSaveFile();
						} else if (msg.arg1 == -2) {
							if (getToken) {
								getToken = false;
								mListener
										.finishCallBack(
												GETTOKENFAILED,
												mContext.getResources()
														.getString(
																Utils.getResourcesIdentifier(mContext,
																		"R.string.sso_agent_readfile_timeout")),
												null);
							}

							if (getParam) {
								getParam = false;
								mPListener
										.finishCallBack(
												GETTOKENFAILED,
												mContext.getResources()
														.getString(
																Utils.getResourcesIdentifier(mContext,
																		"R.string.sso_agent_readfile_timeout")),
												null);
							}
						} else {
							String registerXml = (String) msg.obj;
							String s = null;
							// The register file is stored encrypted and decrypted with HEX and
							// PWD. On failure both pending requests fail, and the break ends
							// handling of this message.
							try {
								s = KAesUtil.getInstance(HEX, PWD).decrypt(
										registerXml);
							} catch (Exception e) {
								e.printStackTrace();
								if (getToken) {
									getToken = false;
									mListener.finishCallBack(
											GETTOKENFAILED,
											mContext.getResources()
													.getString(
															Utils.getResourcesIdentifier(mContext,
																	"R.string.sso_agent_decrypt_register_failed")),
											null);
								}

								if (getParam) {
									getParam = false;
									mPListener.finishCallBack(
											GETTOKENFAILED,
											mContext.getResources()
													.getString(
															Utils.getResourcesIdentifier(mContext,
																	"R.string.sso_agent_decrypt_register_failed")),
											null);
								}
								break;
							}

							// A token request and a parameter request can both be answered from
							// the same parsed register.
							DomElement dom = DomParser.parseXmlText(s);

							if (getToken) {
								getToken(dom);
							}

							if (getParam) {
								getParam(dom);
							}
						}
						break;
					case 2:
						if (msg.arg1 == -1) {
							SsoArkConnectReceiver.hasSetting = false;
							callArkSaveFile();
						} else if (msg.arg1 == -2) {
							if (getToken) {
								getToken = false;
								mListener
										.finishCallBack(
												GETTOKENFAILED,
												mContext.getResources()
														.getString(
																Utils.getResourcesIdentifier(mContext,
																		"R.string.sso_agent_readfile_timeout")),
												null);
							}

							if (getParam) {
								getParam = false;
								mPListener
										.finishCallBack(
												GETTOKENFAILED,
												mContext.getResources()
														.getString(
																Utils.getResourcesIdentifier(mContext,
																		"R.string.sso_agent_readfile_timeout")),
												null);
							}
						} else {
							// Unlike the register file, the settings file is parsed as plain XML;
							// ip, port and ec fill the SettingInfo used by the token request, with
							// ec stored as the ecid.
							SettingInfo settingInfo = new SettingInfo();
							String settingXml = (String) msg.obj;
							DomElement dom = DomParser.parseXmlText(settingXml);
							DomElement ip_ = dom
									.selectChildNode("ip");
							if (ip_ != null) {
								settingInfo.setIp(ip_.getText());
							}

							DomElement port_ = dom
									.selectChildNode("port");
							if (port_ != null) {
								settingInfo.setPort(port_.getText());
							}
							DomElement ec_ = dom
									.selectChildNode("ec");
							if (ec_ != null) {
								settingInfo.setEcid(ec_.getText());
							}
							// A pending parameter request comes first: it gets the ecid, and the
							// break leaves this case, so a token renewal waiting on the same
							// message is not started here.
							if (getParam) {
								getParam = false;
								mPListener.finishCallBack(GETTOKENSUCCESS,
										null, settingInfo.getEcid());
								break;
							} else {
								// registerInfo is set only by getToken(DomElement) when a renewal
								// is due, so null here means no renewal was prepared and nothing
								// is sent.
								if (registerInfo != null) {
									GetTokenReq req = new GetTokenReq(
											settingInfo,
											registerInfo.account,
											registerInfo.password,
											registerInfo.esn);
									GetTokenRsp rsp = new GetTokenRsp();
									// The HTTP call runs on its own thread, and its response
									// returns to this handler under the response's message number,
									// handled by the 1062 case.
									new HttpMsgThread(mContext, req, rsp)
											.start();
								} else {
									Log.e(TAG,
											"registerInfo == null" + "getParam = "
													+ getParam);
								}
							}
							
						}
						break;
					default:
						break;
					}

					break;

				// Token response from HttpMsgThread. The secret token is returned and saved with
				// an absolute expiry of now plus the timeout in seconds times 1000; for example,
				// 3600 with now = 1 000 000 gives 4 601 000. The register file is then rewritten,
				// encrypted with HEX and PWD, so a later getToken within that window can return
				// this token without a network call.
				case 1062:
					GetTokenRsp rsp = (GetTokenRsp) msg.obj;
					if (rsp.isOK()) {
						getToken = false;
						mListener.finishCallBack(GETTOKENSUCCESS, null,
								rsp.getSecretToken());
						registerInfo.token = rsp.getSecretToken();
						registerInfo.tokentimeout = String.valueOf(new Date()
								.getTime()
								+ Long.valueOf(rsp.getTokenTimeout()) * 1000);
						SSOFileUtil.write(registerPath, registerInfo, HEX, PWD);
					} else {
						getToken = false;
						mListener.finishCallBack(
								GETTOKENFAILED,
								mContext.getResources().getString(
										Utils.getResourcesIdentifier(mContext,
												"R.string.sso_agent_network_failed")),
								null);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void getSettings() {
		// Reads the settings file with tag 2; the result arrives in the handler's READFILE case 2.
		SSOFileUtil.read(settingPath, ssoConnetHandler, 2);
	}

	/**
	 * Runs one request/response exchange off the handler thread. Exceptions from the HTTP layer
	 * are printed and swallowed, and the response object is posted back either way, so the handler
	 * uses isOK to tell success from failure.
	 */
	private class HttpMsgThread extends Thread {
		private BaseRequest request;
		private BaseResponse response;
		private Context context;

		public HttpMsgThread(Context context, BaseRequest request,
				BaseResponse response) {
			this.request = request;
			this.response = response;
			this.context = context;
		}

		@Override
		public void run() {
			try {
				SSOHttpHandler handler = null;

				try {
					handler = new SSOHttpHandler(context);
					handler.sendMessage(request, response); 
					Log.d(getClass().getSimpleName(), "sendhttp over...");
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof CusHttpException) {
						CusHttpException cEx = (CusHttpException) e; 
						int exNo = cEx.getExNo();
					}
				}

			} finally {

			}
			Message msg = new Message();
			// what comes from the response itself, so which handler case receives the message
			// depends on the response type.
			msg.what = response.getMsgno();
			msg.obj = response;
			ssoConnetHandler.sendMessage(msg);
		}

	}

	/**
	 * Returns this app's versionName, or an empty string if the lookup throws.
	 */
	private String getSoftwareVersion(final Context context) {
		String s = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pkinfo = pm.getPackageInfo(context.getPackageName(), 0);
			s = pkinfo.versionName;
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Returns true when any of the '|'-separated names is installed; an empty packagename checks
	 * only the default name. Each match is logged with its version.
	 */
	private boolean isHasMobileArk(String packagename, Context context) {
		boolean hasinstalled = false;
		String defaultname = "com.welmerex.mobileark";
		PackageInfo packageinfo = null;
		String[] ssppackages = null;
		if (TextUtils.isEmpty(packagename)) {
			ssppackages = null;
		} else {
			ssppackages = packagename.split("\\|");
		}
		if (ssppackages == null) {
			packageinfo = getPackageInfo(defaultname, context);
			Log.i(TAG, "HasMobileArk " + defaultname);
			if (packageinfo != null) {
				hasinstalled = true;
				Log.i(TAG, "HasMobileArk " + packageinfo.packageName + "--"
						+ packageinfo.versionName);
			}
		} else {
			Log.d(TAG, "ssppackages.size()=" + ssppackages.length);
			for (String pag : ssppackages) {
				if (!TextUtils.isEmpty(pag)) {
					packageinfo = getPackageInfo(pag, context);
				}
				Log.i(TAG, "HasMobileArk " + pag);
				if (packageinfo != null) {
					hasinstalled = true;
					Log.i(TAG, "HasMobileArk " + packageinfo.packageName + "--"
							+ packageinfo.versionName);
				}
			}
		}
		return hasinstalled;
	}

	/**
	 * Returns null for a package that is not installed, and callers read null as not found.
	 */
	private PackageInfo getPackageInfo(String packagename, Context context) {
		PackageInfo packageinfo = null;
		try {
			packageinfo = context.getPackageManager().getPackageInfo(
					packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageinfo;
	}
}
