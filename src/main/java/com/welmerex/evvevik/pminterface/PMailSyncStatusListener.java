/*
 * Works like the other listener holders but keeps its fields private and adds a string result
 * code.
 */
package com.welmerex.evvevik.pminterface;

public class PMailSyncStatusListener {

    private boolean result;
    private String errorMessage;
    private String resultcode;

    /**
     * A null, empty or blank code comes back as "-1", so callers never get null. For example "  "
     * gives "-1", while " 0 " is returned untrimmed.
     */
    public String getResultcode() {
        if (null != resultcode && resultcode.trim().length() > 0) {
            return resultcode;
        } else {
            return "-1";
        }
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public void finishCallBack() {

    }

    public void setStatus(boolean result) {
        this.result = result;
    }

    public boolean getStatus() {
        return this.result;
    }

    public void setMessage(String msg) {
        this.errorMessage = msg;
    }

    public String getMessage() {
        return this.errorMessage;
    }
}
