/*
 * Exposes the DeleteMailSyncInfo in the inherited provider; setAddresstype stores its argument
 * unchanged as the mail id.
 */
package com.welmerex.evvevik.model.db;

import com.welmerex.evvevik.model.DeleteMailSyncInfo;

public class DeleteMailSyncDBProxy extends BaseDBProxy {
	public DeleteMailSyncInfo getDeleteMailSyncInfo(){
		return (DeleteMailSyncInfo)provider;
	}
	
	public void setAddresstype(String mailid) {
		getDeleteMailSyncInfo().setMailid(mailid);
	}
}
