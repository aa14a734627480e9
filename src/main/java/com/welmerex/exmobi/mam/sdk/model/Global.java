/*
 * Process-wide holder for the app context, the cached server settings and signed-in person, and
 * the builders of server URLs. getInstance lazily creates a single Global. setContext must run
 * before the settings, person or URL methods, because they all load or save through the stored
 * context. Settings and person are kept in static fields and reloaded from ServerSet or PersonSet
 * whenever they are missing or a key field is empty. Every URL method starts from getEmpServerUrl,
 * which picks a path for an event type and refuses most types when no session id is set.
 */
package com.welmerex.exmobi.mam.sdk.model;

import android.app.Activity;
import android.content.Context;

import com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;

public class Global {
	private static final String TAG = Global.class.getSimpleName();
	private static final String HTTPS = "https://";
	private static final String HTTP = "http://";
	
	private static boolean isInitSuccess = false;
	
    public int mngSslPort_;
    public String empVersion = "1.0.0";

    private static Global instance = null;
    private static OaSetInfo settingInfo;
    private static PersonInfo person;

    private Context context_;
    
    public Context getContext() {
        return context_;
    }

    private Global() {
        super();
    }

    public static Global getInstance() {
        if (instance == null) {
            instance = new Global();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context_ = context;
    }
    
    public Activity getExmobiActivity(){
    	return MamExmobiSdkEngine.getExmobiActivity();
    }

    /**
     * Reloads when the cache is null or its ip or ecid is empty, so a partly filled cache is
     * re-read on every call until both are set.
     */
    public OaSetInfo getSettinfo() {
        if (settingInfo == null || StringUtils.isEmpty(settingInfo.getIp())
                || StringUtils.isEmpty(settingInfo.getEcid())) {
            settingInfo = ServerSet.getSettingInfo(context_);
        }
        return settingInfo;
    }

    public PersonInfo getPersonInfo() {
        // Reloads from PersonSet whenever the cached person is null or has an empty account.
        if (person == null || StringUtils.isEmpty(person.getAccount())) {
            person = PersonSet.loadPerson(context_);
        }
        return person;
    }

    public void savePerson(PersonInfo person) {
        PersonSet.savePerson(person, context_);
    }
    
    public void saveSettinfo(OaSetInfo settinfo){
        ServerSet.saveOaSetInfo(settinfo, context_);
    }
    
    /**
     * Blanks the account and password on the cached person and saves it. Because the account is
     * now empty, the next getPersonInfo call reads from PersonSet again.
     */
    public void clearAccountInfo() {
        PersonInfo personInfo = getPersonInfo();
        personInfo.setAccount("");
        personInfo.setPassword("");
        savePerson(personInfo);
    }
    
    public void setUpUAAService(Context context) {
    	if(context != null) {
    		OaSetInfo setinfo = ServerSet.getSettingInfo(context);
    		setinfo.getIp();
    	}
    }
    
    public String getEmpServerUrl(int eventType) throws CusHttpException {
        OaSetInfo oasetinfo = ServerSet.getSettingInfo(context_);
        String ip = oasetinfo.getIp();
        int port = oasetinfo.getPort();

        StringBuffer url = new StringBuffer();

        url.append(HTTPS).append(ip).append(":").append(port);
        if (eventType == 12322
                || eventType == 12310) {
            url.append("/client");
        } else if (eventType == 36865) {
            url.append("/clientdownload");
        } else if (eventType == 36867) {
            url.append("/clientupload");
        } else if (StringUtils.isEmpty(GlobalSet.getSESSIONID())) {
            // 未登录
            throw new CusHttpException(800);
        } else if (eventType == 36868) {
        	url.append("/").append("filepreview");
        } else {
            url.append("/client");
        }

        return url.toString();
    }

    /**
     * 获取图片url
     */
    public String getImageUrl(String serviceUrl) {
        String imageUrl = null;
        try {
           // Type 36869 falls into the default /client branch, which is then rewritten to
           // /clientdownload. This path therefore needs a session, while getFileDownloadUrl does
           // not; on failure, null is returned.
           imageUrl = this.getEmpServerUrl(36869).replace("/client", "/clientdownload");
            imageUrl = imageUrl + "?" + serviceUrl;
        } catch (CusHttpException e) {
            e.printStackTrace();
        }
        return imageUrl;
    }

    /**
     * 文件预览url
     */
    public String getFilePreviewUrl(String serviceUrl){
    	String filePreviewUrl = null;
    	try{
    		// serviceUrl is added as a path segment after /filepreview, not as a query; without a
    		// session the result is null.
    		filePreviewUrl = this.getEmpServerUrl(36868)+"/"+serviceUrl;
    	}catch (CusHttpException e) {
            e.printStackTrace();
        }
    	return filePreviewUrl;
	}

    /**
     * 普通附件url
     */
    public String getFileDownloadUrl(String serviceUrl) {
        String fileDownloadUrl = null;
        try {
            fileDownloadUrl = this.getEmpServerUrl(36865);
            fileDownloadUrl = fileDownloadUrl + "?" + serviceUrl;
        } catch (CusHttpException e) {
            e.printStackTrace();
        }

        return fileDownloadUrl;
    }
    public String getEmpDownloadUrl(String serviceUrl) {
        StringBuffer url = new StringBuffer();
        try {
             url.append(this.getEmpServerUrl(36865));
        } catch (CusHttpException e) {
            e.printStackTrace();
        }

        url.append("?").append(serviceUrl);

        return url.toString();
    }


}
