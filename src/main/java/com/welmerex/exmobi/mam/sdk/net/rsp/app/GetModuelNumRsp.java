/*
 * Reads the raw text body of an HTTP reply into strResult, either unzipping it or decoding it as
 * UTF-8. init replaces the base init and never calls it, so no JSON fields are set here. isOK
 * always reports success. The nums map, msgNum and m are only reachable through their getters and
 * setters, and nothing in this class fills them.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp.app;

import com.welmerex.exmobi.mam.exmobi.Module;
import com.welmerex.exmobi.mam.sdk.net.HttpUtil;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.L;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class GetModuelNumRsp extends BaseJsonResponseMsg {

    private HashMap<String, String> nums = new HashMap<String, String>();

    private String msgNum;

    private Module m;

    /**
     * 构造对象
     */
    public GetModuelNumRsp() {
        super();
        setMsgno(ResponseMsg.GetModuelNumRsp);

    }

    /**
     * super.init is not called, so only strResult is set. Any failure is printed, and strResult
     * keeps its prior value.
     */
    public void init(HttpResponse resp) {

        try {
            String contentEncoding = (String) getHttpReponseHead(resp).get("Content-Encoding");
            // The body is unzipped only for an exact "gzip" Content-Encoding. A missing header or
            // any other value decodes as UTF-8 text.
            if ((contentEncoding != null) && (contentEncoding.equals("gzip"))) {
                strResult = HttpUtil.unGzip(resp.getEntity().getContent());
            } else {
                strResult = EntityUtils.toString(resp.getEntity(), "utf-8");
            }
            L.d("GetModuelNumRsp", strResult);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isOK() {
        // Always true, regardless of the reply's content.
        return true;
    }

    public String getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(String msgNum) {
        this.msgNum = msgNum;
    }

    public Module getM() {
        return m;
    }

    public void setM(Module m) {
        this.m = m;
    }

    public HashMap<String, String> getNums() {
        return nums;
    }
}
