/*
 * Holds one mail account's name, alias and two int status codes.
 */
package com.welmerex.evvevik.pminterface;

public class MailAddressinfo {

    public String accountName;
    public String accountAlias;
    public int isDefault;
    public int authStatus;
}
