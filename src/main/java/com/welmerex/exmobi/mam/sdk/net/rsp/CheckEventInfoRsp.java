/*
 * Builds on CheckAppInfoRsp for event checks: after the base class parses the reply it also reads
 * appversion from the parsed JSON, and its predicates map resultcode to outcomes. "0" and "1" mean
 * permitted, "2" means installation is needed, "3" means the app exists, and both "3" and "4" mean
 * a note is needed, so "3" makes two predicates true at once.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.CheckAppInfoRsp;

import org.apache.http.HttpResponse;

public class CheckEventInfoRsp extends CheckAppInfoRsp {

    public CheckEventInfoRsp() {
        setMsgno(ResponseMsg.CMD_CHECKEVENTINFO);
    }

    @Override
    public void init(HttpResponse httpresponse) {
        super.init(httpresponse);

        // jso may be null, in which case nothing more is read; a missing appversion key makes
        // getString throw, which is printed and leaves appversion null.
        if (jso != null) {
            try {
                appversion = jso.getString("appversion");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getAppversion() {
        return appversion;
    }

    public boolean isNeedInstallation() {
        if (StringUtils.isNotEmpty(resultcode)
                && "2".equals(resultcode)) {
            return true;
        }

        return false;
    }

    public boolean isAppExsit() {
        if (StringUtils.isNotEmpty(resultcode)
                && "3".equals(resultcode)) {
            return true;
        }

        return false;
    }

    public boolean isNeedNote() {
        if (StringUtils.isNotEmpty(resultcode)
                && ("4".equals(resultcode)
                || "3".equals(resultcode))) {
            return true;
        }

        return false;
    }

    public boolean isAppPermit() {
        if (StringUtils.isNotEmpty(resultcode)
                && ("0".equals(resultcode)
                || "1".equals(resultcode))) {
            return true;
        }

        return false;
    }

    /**
     * Overrides the inherited check with the same codes as isAppPermit, so the two always agree.
     */
    @Override
    public boolean isPermit() {
        if (StringUtils.isNotEmpty(resultcode)
                && ("0".equals(resultcode)
                || "1".equals(resultcode))) {
            return true;
        }

        return false;
    }

    private String appversion; // 应用需要安装的版本
}
