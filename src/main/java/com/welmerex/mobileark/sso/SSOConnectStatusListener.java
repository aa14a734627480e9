/*
 * Holds the result the SSO agent fills in before it calls finishCallBack: a result code, a message
 * and the decoded reply parameters. The code starts as "-1", so getStatus, which is true only for
 * exactly "0", reads a fresh listener as failed.
 */
package com.welmerex.mobileark.sso;

import java.util.HashMap;

public abstract class SSOConnectStatusListener
{
    /**
     * The default "-1" is also the code the agent sets on timeout or when no MobileArk is
     * installed.
     */
    private String resultcode = "-1";
    
    private String errorMessage;
    
    private HashMap<String,String> params;
    
    public HashMap<String, String> getParams()
    {
        return params;
    }

    public void setParams(HashMap<String, String> params)
    {
        this.params = params;
    }

    public void setStatus(String value)
    {
        resultcode = value;
    }
    
    public boolean getStatus()
    {
        if ("0".equals(resultcode))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public void setMessage(String message)
    {
        errorMessage = message;
    }
    
    public String getMessage()
    {
        return errorMessage;
    }

    /**
     * 回调结束
     */
    public abstract void finishCallBack();
}
