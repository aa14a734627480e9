/*
 * Builds the HTTP request for the ExMobi app count. getUrl returns bcsUrl and getHttpReqBody
 * returns param, unchanged, so both must be set before sending.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp.app;

import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;
import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

    /**
     * 获取 ExMobi 应用数量的请求，地址与请求体由调用方设置
     *
     */
    public class GetExmobiAppNumEvent extends BaseRequest {
        public String bcsUrl = "";
        public String param = "";
        public String mIndex = "";

        /**
         * 构造对象
         */
        public GetExmobiAppNumEvent() {
            super(197123);
        }

        @Override
        public String getUrl() throws CusHttpException {
            return bcsUrl;
        }

        /**
         * Adds a form-urlencoded Content-Type to the inherited headList and returns that same
         * list. Each call appends one more header.
         */
        @Override
        public ArrayList<Header> getHttpReqHead() {
            headList.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
            return headList;
        }

        @Override
        public String getHttpReqBody() {

            return param;
        }
    }
