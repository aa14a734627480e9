/*
 * Stores a success flag and an error message through public fields or setters. finishCallBack is
 * empty, so only a subclass that overrides it can react to them.
 */
package com.welmerex.evvevik.pminterface;

public class PMailPNSRegistercStatusListener {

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
