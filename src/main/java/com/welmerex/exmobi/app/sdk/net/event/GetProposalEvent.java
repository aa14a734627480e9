/*
 * Builds a paged request for one proposal, identified by the id passed to the constructor. The
 * JSON body carries the global empVersion, that id and the two paging fields. Callers may change
 * the paging fields at any time before the body is built.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.sdk.model.Global;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProposalEvent extends BaseRequest
{
    private String proposalid;
    
    /**
     * Page number, 1 by default. It is read each time the body is built, so set it before asking
     * for the next page.
     */
    public int pageIndex = 1;
    
    /**
     * Entries per page, 15 by default. It is sent as size.
     */
    public int pageSize = 15;
    
    public GetProposalEvent(String proposalid)
    {
        super(129);
        this.proposalid = proposalid;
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
        
        try
        {
            json_body.put("version", Global.getInstance().empVersion);
            json_body.put("porposalid", proposalid);
            json_body.put("index", pageIndex);
            json_body.put("size", pageSize);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        buffer.append(json_body.toString());
        
        return buffer.toString();
    }
}
