/*
 * Response for the log-file upload command. After the base JSON parsing it copies the reply's
 * index field into upLoadIndex, which getUpLoadIndex returns and DocUploadRsp reads again.
 */
package com.welmerex.exmobi.mcm.rsp;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

public class LogFileUpLoadRsp extends BaseJsonResponseMsg{
	
	public String upLoadIndex;

	
	public LogFileUpLoadRsp(){
		setMsgno(Command_Emp_LogFileUpLoad);
	}
	
	public void init(HttpResponse httpresponse){
		super.init(httpresponse);
		if (!StringUtils.isNotEmpty(strResult) || isOK()) {
			try {
				upLoadIndex = jso.getString("index");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public String getUpLoadIndex() {
		return upLoadIndex;
	}
}
