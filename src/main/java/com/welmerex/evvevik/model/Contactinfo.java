/*
 * Holds a contact's address, name, pinyin, type, domain, address type, status and department.
 * Several accessor pairs are aliases: getEmail/setEmail, getName/setName, getPinyin/setPinyin and
 * getType/setType read and write the same fields as the long-named accessors. clone copies a
 * contact through those setters.
 */
package com.welmerex.evvevik.model;

public class Contactinfo  {

	private String contacteremail;
	private String contactername;
	private String contacternamepinyin;
	private int contactertype;
	private String domain;
	private int addresstype;
	private int status;
	private String dept;

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getContacteremail() {
		return contacteremail;
	}

	public void setContacteremail(String contacteremail) {
		this.contacteremail = contacteremail;
	}

	public String getContactername() {
		return contactername;
	}

	public void setContactername(String contactername) {
		this.contactername = contactername;
	}

	public String getContacternamepinyin() {
		return contacternamepinyin;
	}

	public void setContacternamepinyin(String contacternamepinyin) {
		this.contacternamepinyin = contacternamepinyin;
	}

	public int getContactertype() {
		return contactertype;
	}

	public void setContactertype(int contactertype) {
		this.contactertype = contactertype;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getEmail() {
		return contacteremail;
	}

	public void setEmail(String email) {
		this.contacteremail = email;
	}

	public String getName() {
		return contactername;
	}

	public void setName(String name) {
		this.contactername = name;
	}

	public int getAddresstype() {
		return addresstype;
	}

	public void setAddresstype(int addresstype) {
		this.addresstype = addresstype;
	}

	public String getPinyin() {
		// Falls back to "#" when no pinyin is set, so callers never get null here.
		return contacternamepinyin == null ? "#" : contacternamepinyin;
	}

	public void setPinyin(String pinyin) {
		// Lowercases the value on the way in, unlike setContacternamepinyin, which stores it as
		// given; null stays null.
		this.contacternamepinyin = pinyin == null ? pinyin : pinyin
				.toLowerCase();
	}

	public int getType() {
		return contactertype;
	}

	public void setType(int type) {
		this.contactertype = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public Contactinfo clone(){
		Contactinfo m = new Contactinfo();
		m.setAddresstype(this.addresstype);
		m.setEmail(this.contacteremail);
		m.setName(this.contactername);
		m.setPinyin(this.contacternamepinyin);
		m.setStatus(this.status);
		m.setType(this.contactertype);
		m.setDept(this.dept);
		return m;
	}

	
}
