/*
 * Handles the reply to the proposal report command: init runs the base parsing and logs the raw
 * strResult text under a fixed tag, and isOK treats resultcode "0" as success.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp;

import android.util.Log;

import org.apache.http.HttpResponse;

/**
 * 意见上报
 *
 */
public class ProposalReportRsp extends BaseJsonResponseMsg {
    public ProposalReportRsp(){
        setMsgno(ResponseMsg.Command_Emp_ProposaReport);
    }
    
    @Override
    public void init(HttpResponse httpresponse) {
        super.init(httpresponse);
        Log.d("ProposalReportRsp", strResult);
    }
    
    @Override
    public boolean isOK() {
        return "0".equals(resultcode);
    }
}
