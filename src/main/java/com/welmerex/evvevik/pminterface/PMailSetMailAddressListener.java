/*
 * Carries a boolean result and error text for a caller to set. finishCallBack does nothing here,
 * so any follow-up action must come from an overriding subclass.
 */
package com.welmerex.evvevik.pminterface;

public class PMailSetMailAddressListener {

    public boolean result;
    public String errorMessage;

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
