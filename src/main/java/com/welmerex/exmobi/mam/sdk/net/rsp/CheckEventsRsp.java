/*
 * Response to the check-events request; it only sets its message number and leaves all parsing to
 * the base class.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp;

import org.apache.http.HttpResponse;

public class CheckEventsRsp extends BaseJsonResponseMsg {
    public CheckEventsRsp() {
        setMsgno(ResponseMsg.CMD_CHECKEVENTS);
    }

    @Override
    public void init(HttpResponse httpresponse) {
        super.init(httpresponse);
    }


}
