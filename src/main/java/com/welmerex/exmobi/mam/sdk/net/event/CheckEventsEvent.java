/*
 * Builds a request asking whether event reports are needed. The headers are the superclass ones
 * plus cmd=CHECKEVENTS, and the body holds only the version, giving {"version":"3.0"}.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**查询是否需要上报遇到事件信息
 *
 */
public class CheckEventsEvent extends BaseRequest{

    public CheckEventsEvent() {
        super(BaseRequestConstant.CHECKEVENTS);
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        // Runs first so the base headers in headList come before the cmd header.
        super.getHttpReqHead();
        headList.add(new BasicHeader(BaseRequestConstant.PROPERTY_CMD,
              BaseRequestConstant.COMMAND_CHECKEVENTS));

         return headList;
    }

    @Override
    public String getHttpReqBody() {
         StringBuffer param = new StringBuffer();
         JSONObject json = new JSONObject();
         try {
         // Version is the only field, so the serialised body is always {"version":"3.0"}.
         json.put(BaseRequestConstant.PROPERTY_VERSION, BaseRequestConstant.VERSION_PRO_30);
         } catch (JSONException e) {
         e.printStackTrace();
         }
         param.append(json.toString());
         return param.toString();
    }

}
