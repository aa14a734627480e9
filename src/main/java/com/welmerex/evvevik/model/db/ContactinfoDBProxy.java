/*
 * Wraps the Contactinfo held in the inherited provider so its fields can be read and written as
 * strings. Address type, status and contacter type go through the base class's integer parsing,
 * while domain and department pass through untouched.
 */
package com.welmerex.evvevik.model.db;

import com.welmerex.evvevik.model.Contactinfo;

public class ContactinfoDBProxy extends BaseDBProxy{
	
	public Contactinfo getContactinfo(){
		// Throws ClassCastException if the provider is not a Contactinfo.
		return (Contactinfo)provider;
	}
	
	public void setAddresstype(String addresstypestr) {
		getContactinfo().setAddresstype(parseInteger(addresstypestr));
	}

	public String getAddresstype(){
		return parseIntToString(getContactinfo().getAddresstype());
	}


	public void setStatus(String statusstr) {
		getContactinfo().setStatus(parseInteger(statusstr));
	}

	public String getStatus() {
		return parseIntToString(getContactinfo().getStatus());
	}

	public void setContactertype(String typestr) {
		getContactinfo().setContactertype(parseInteger(typestr));
	}

	public String getContactertype() {
		return parseIntToString(getContactinfo().getContactertype());
	}

	public void setDomain(String domainstr) {
		getContactinfo().setDomain(domainstr);
	}

	public String getDomain() {
		return getContactinfo().getDomain();
	}

	public void setDept(String dept) {
		getContactinfo().setDept(dept);
	}

	public String getDept() {
		return getContactinfo().getDept();
	}
}
