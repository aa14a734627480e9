/*
 * Parses the reply to the login command. init first runs the base init and then reads resultcode
 * and jso. A success code of "0" makes it copy the policies, session id, token, server addresses,
 * user profile, ecid, page and ability lists, default page and password settings out of the JSON,
 * mostly into static fields of GlobalSet. Most groups sit in their own try, so a missing or
 * malformed key drops only the rest of that group while the others still parse. Callers then use
 * the result-code checks, plus the update and remember-password checks that read the parsed
 * policy.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.Policy;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRsp extends BaseJsonResponseMsg{
	private final static String TAG = LoginRsp.class.getSimpleName();
	/**
	 * updateurl and isupdateclient hold the same keys as policy.updateurl and
	 * policy.isupdateclient. They stay null unless an OK reply's policies object reached those
	 * keys, and in that case all three update checks return false.
	 */
	private String updateurl;
	private String isupdateclient;
	private Policy policy;
	/**
	 * Becomes true only when an OK reply has pageparams missing or JSON null; a pageparams value
	 * that is not an array leaves it false.
	 */
	private boolean isPageError = false;
	
	public LoginRsp() {
	    setMsgno(ResponseMsg.Command_Emp_Login);
    }

	/**
	 * Null until init sees an OK reply; the same object is also published as GlobalSet.policy.
	 */
	public Policy getPolicy() {
		return policy;
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		L.d(TAG, "resultcode: " + resultcode);
		if (isOK()) {
			// 如果登录成功，需要解析下边所有的节点
			JSONObject policies = null;
			// policies
			try {
				// The Policy is created and published before any key is read. If policies is
				// missing, or a value is not a String and the cast throws, GlobalSet.policy still
				// points at this object with every field after the failing key left unset.
				policy = new Policy();
				GlobalSet.policy = policy;
				// policies is declared outside the try so the password step at the end can reuse
				// it; if this lookup throws it stays null and that step is skipped.
				policies = jso.getJSONObject("policies");
				policy.rememberpasswd = (String) policies.get("rememberpasswd");
				policy.isupdateclient = (String) policies.get("isupdateclient");
				policy.updateurl = (String) policies.get("updateurl");
				isupdateclient = (String) policies.get("isupdateclient");
				updateurl = (String) policies.get("updateurl");
				policy.mdmstatus = (String) policies.get("mdmstatus");
				policy.mobileconfigmd5 = (String) policies.get("mobileconfigmd5");
				policy.mobileconfigurl = (String) policies.get("mobileconfigurl");

				policy.mLocationPolicy.mLocationFlag = (String) policies.get("locationflag");
				policy.mLocationPolicy.mLocationStart = (String) policies.get("locationstart");
				policy.mLocationPolicy.mLocationDate = (String) policies.get("locationdate");
				policy.mLocationPolicy.mFrequency = (String) policies.get("frequency");
				policy.mLocationPolicy.mImmediatelyLocation = (String) policies.get("immediatelylocation");
				policy.mLocationPolicy.mLocationEnd = (String) policies.get("locationend");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// sessionid

			try {
				String string = jso.getString("sessionid");
				GlobalSet.SESSIONID = string;
				GlobalSet.setSESSIONID(string);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				// If either key is missing both are cleared to "", so a token from an earlier
				// login does not survive, and a secrettoken just read is blanked when tokentimeout
				// is absent.
				GlobalSet.secrettoken = jso.getString("secrettoken");
				GlobalSet.tokentimeout = jso.getString("tokentimeout");
			} catch (Exception e) {
				GlobalSet.secrettoken = "";
				GlobalSet.tokentimeout = "";
			}

			// 服务器地址
			try {
				if (jso.has("serveraddress")) {
					Object object = jso.get("serveraddress");
					// Only an object value is used; a string or array under serveraddress is
					// ignored and all address fields keep their previous values.
					if (object instanceof JSONObject) {
						JSONObject serveraddress = (JSONObject) object;
						// Each address group has its own try, so a bad bcs key does not stop the
						// pns, connector or mos groups, but within a group a failure skips the
						// later keys.
						try {
							if (serveraddress.has("bcsurl")) {
								GlobalSet.BCS_URL = serveraddress.getString("bcsurl");
							}
							if (serveraddress.has("bcssslurl")) {
								GlobalSet.BCSSSL_URL = serveraddress.getString("bcssslurl");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							if (serveraddress.has("pnsurl")) {
								GlobalSet.PNS_URL = serveraddress.getString("pnsurl");
							}
							if (serveraddress.has("pnssslurl")) {
								GlobalSet.PNSSSL_URL = serveraddress.getString("pnssslurl");
							}
							if (serveraddress.has("pnstcpurl")) {
								GlobalSet.PNSTCP_URL = serveraddress.getString("pnstcpurl");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (serveraddress.has("connectorurl")) {
								String connectorurl = serveraddress.getString("connectorurl");
								// The returned array's element 0 is stored as the address and
								// element 1 as the port.
								String[] connectorConf = Utils.formatUrl(connectorurl);
								GlobalSet.im_ipaddress = connectorConf[0];
								GlobalSet.im_port = connectorConf[1];
							}
							if (serveraddress.has("fileserverurl")) {
								String fileserverurl = serveraddress.getString("fileserverurl");
								String[] fileserverConf = Utils.formatUrl(fileserverurl);
								GlobalSet.im_fileipaddr = fileserverConf[0];
								GlobalSet.im_fileport = fileserverConf[1];
							}
							if (serveraddress.has("lvsurl")) {
								String lvsurl = serveraddress.getString("lvsurl");
								String[] lvsurlConf = Utils.formatUrl(lvsurl);
								GlobalSet.im_lvsipaddr = lvsurlConf[0];
								GlobalSet.im_lvsport = lvsurlConf[1];
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

                        try {
                            if (serveraddress.has("mossslurl")) {
                                GlobalSet.MOSSSL_URL = serveraddress.getString("mossslurl");
                            }
                            if (serveraddress.has("mosurl")) {
                                GlobalSet.MOS_URL = serveraddress.getString("mosurl");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 判断是否有修改密码功能
			if (jso.has("ismodifypwd")) {
				String optString = jso.optString("ismodifypwd");
				// Any present value other than "0", including "1" or an empty string, grants the
				// permission; an absent key leaves the previous setting.
				GlobalSet.HAVE_MODIFYPWD_PERMISSION = !"0".equals(optString);
			}
			
			try {
				// 用户名、头像地址、部门
				if (jso.has("username")) {
					// The three profile fields share one try, so a failure on username also skips
					// faviconurl and department.
					GlobalSet.USERNAME = jso.getString("username");
				}
				if (jso.has("faviconurl")) {
					GlobalSet.FACE_IMG_URL = jso.getString("faviconurl");
				}
				if (jso.has("department")) {
					GlobalSet.DEPARTMENT_NAME = jso.getString("department");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// ecid
			try {
				// A missing ecid throws before anything is saved; the settings are rewritten only
				// when an OaSetInfo already exists.
				String ecid = jso.getString("ecid");
				OaSetInfo settinfo = Global.getInstance().getSettinfo();
				if (settinfo != null) {
					settinfo.setEcid(ecid);
					Global.getInstance().saveSettinfo(settinfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// pageparams
			JSONArray pagelist = null;
			try {
				// isNull is true both for a missing key and for JSON null; either way
				// parsePageJson below still runs, with a null list.
				if (jso.isNull("pageparams")) {
					isPageError = true;
				} else {
					pagelist = jso.getJSONArray("pageparams");
				}
			} catch (Exception e) {

			}
			// Called on every OK reply, even when pagelist is null because the value was missing
			// or not an array.
			GlobalSet.parsePageJson(pagelist);

			// abilitylist
			JSONArray ablist = null;
			try {
				ablist = jso.getJSONArray("abilitylist");
			} catch (Exception e) {

			}
			// addModules likewise receives null when abilitylist is missing or not an array.
			GlobalSet.addModules(ablist);

			try {
				// 默认首页
				String defaultpage = jso.getString("defaultpage");
				// An empty defaultpage keeps the previous PAGE_DEFAULT rather than clearing it.
				if (StringUtils.isNotEmpty(defaultpage)) {
					GlobalSet.PAGE_DEFAULT = defaultpage;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// 密码间隔与是否强制设置手势密码
			try {
				if (policies != null && policies.has("pwdinterval")) {
					String pwdinterval = policies.getString("pwdinterval");
					// Integer.valueOf accepts only a decimal string: "30" gives 30, while "30m"
					// throws NumberFormatException, which the catch swallows and which also skips
					// the issetgesturepwd step.
					Integer pwdintervalInt = Integer.valueOf(pwdinterval);
					GlobalSet.INTERVAL_PWD = pwdintervalInt;
					L.d(TAG, GlobalSet.INTERVAL_PWD + "");
				}
				if (policies != null && policies.has("issetgesturepwd")) {
					String issetgesturepwd = policies.getString("issetgesturepwd");
					// Only "1" forces the gesture password; "0", "" or any other value clears the
					// flag.
					if (("1").equals(issetgesturepwd)) {
						GlobalSet.ISPWDFORCED = true;
					} else {
						GlobalSet.ISPWDFORCED = false;
					}
					L.d(TAG, GlobalSet.ISPWDFORCED + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public JSONObject getRespJson() {
		return jso;
	}

    /**
     * Each result check compares resultcode as a string, so an empty or unlisted code makes every
     * one of them false.
     */
    public boolean isOK() {
        return "0".equals(resultcode);
    }
    
    public boolean isBombSync() {
        return "6".equals(resultcode);
    }
    
    public boolean isLogout() {
        return "13".equals(resultcode);
    }
    
    public boolean isNeedEcid() {
    	return "11".equals(resultcode);
    }
    public boolean isEcidError() {
    	return "12".equals(resultcode);
    }
    

    /**
     * The three update checks test isupdateclient for "2", "1" and "0"; any other value, or null
     * when policies were not parsed, makes all three false.
     */
    public boolean isNotUpdate(){
    	return StringUtils.isNotEmpty(isupdateclient)&&"2".equals(isupdateclient);
    }
    
    public boolean isForceUpdate() {
    	return StringUtils.isNotEmpty(isupdateclient)&&"1".equals(isupdateclient);
	}
    
    public boolean isNotForceUpdate() {
    	return StringUtils.isNotEmpty(isupdateclient) && "0".equals(isupdateclient);
	}
    
    public String getUpdateurl(){
    	return updateurl;
    }
    
    /**
     * Reads GlobalSet.policy rather than this instance's field, so it reflects the most recent
     * login parsed by any LoginRsp; only "2" counts as remembering the password.
     */
    public boolean isRememberPwd(){
    	Policy policy = GlobalSet.policy;
    	if (policy != null) {
    		String rememberpasswd = policy.rememberpasswd;
    		if (StringUtils.isNotEmpty(rememberpasswd)){
    			return "2".equals(rememberpasswd);
    		}
    	}
    	return false;
    }
    
    public boolean isPageError() {
        return isPageError;
    }


}
