/*
 * Interprets the reply to a document upload. It reuses the parent's parsing, then also reads the
 * server's index when the code asks the client to keep uploading, and turns the other result codes
 * into yes/no checks.
 */
package com.welmerex.exmobi.mcm.rsp;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;

import org.apache.http.HttpResponse;

/**
 * 
 * 上传文件的返回消息解析
 *
 */
public class DocUploadRsp extends LogFileUpLoadRsp{
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// The index is read only when there is result text and the code is OK or "1". A missing
		// field is only printed, and upLoadIndex keeps whatever the parent's init left there.
		if(StringUtils.isNotEmpty(strResult) && (isOK() || isGoUpload())){
			try {
				upLoadIndex = jso.getString("index");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each check needs a non-empty result code equal to its own literal, so a null code answers
	 * false to every check.
	 */
	public boolean isGoUpload(){
		return StringUtils.isNotEmpty(resultcode) && "1".equals(resultcode);
	}
	public boolean isFileExist(){
		return StringUtils.isNotEmpty(resultcode) && "2".equals(resultcode);
	}
	
	public boolean isMd5Diff(){
		return StringUtils.isNotEmpty(resultcode) && "-2".equals(resultcode);
	}
	
	public boolean isNoPermit(){
		return StringUtils.isNotEmpty(resultcode) && "-3".equals(resultcode);
	}
}
