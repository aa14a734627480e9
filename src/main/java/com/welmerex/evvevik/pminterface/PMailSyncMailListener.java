/*
 * Keeps a result flag and a message that the caller fills in before calling finishCallBack. That
 * method is empty, so the reaction depends entirely on an override.
 */
package com.welmerex.evvevik.pminterface;

public class PMailSyncMailListener {

    public boolean result;
    public String errorMessage;

    public void finishCallBack() {

    }

    public void setStatus(boolean result) {
        this.result = result;
    }

    public boolean getStatus() {
        return result;
    }

    public void setMessage(String msg) {
        this.errorMessage = msg;
    }

    public String getMessage() {
        return this.errorMessage;
    }
}
