/*
 * Builds a paged request for the proposal list. The JSON body carries the global empVersion, the
 * device DPI and the page fields, and the headers come from the base class unchanged.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.sdk.model.Global;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见建议列表查询请求
 * 
 */
public class GetProposalListEvent extends BaseRequest
{
    public int pageIndex = 1;

    public int pageSize = 15;

    public GetProposalListEvent()
    {
        super(129);
    }

    @Override
    public ArrayList<Header> getHttpReqHead()
    {
        super.getHttpReqHead();
        return headList;
    }

    @Override
    public String getHttpReqBody()
    {

        StringBuffer buffer = new StringBuffer();
        JSONObject json_body = new JSONObject();
        // If a put throws, the trace is printed and the body keeps only the keys added before it,
        // so a failure on dpi also drops index and size.
        try
        {
            json_body.put("version", Global.getInstance().empVersion);
            json_body.put("dpi", Global.getInstance().getDeviceDPI());
            json_body.put("index", pageIndex);
            json_body.put("size", pageSize);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        buffer.append(json_body.toString());

        return buffer.toString();
    }

}
