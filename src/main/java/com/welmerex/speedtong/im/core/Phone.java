/*
 * Holds one contact phone entry. Every constructor and setPhoneNum pass the number through
 * DemoUtils.filterUnNumber before storing it. equals and hashCode look only at that stored number.
 * Two entries with different ids, types or labels but the same stored number therefore count as
 * duplicates in sets and maps.
 */
package com.welmerex.speedtong.im.core;

import com.welmerex.speedtong.im.common.utils.DemoUtils;

public class Phone {

	public long rawContactId;
	public long id;
	public int type;
	private String phoneNum;
	public String customLabel;

	/**
	 * The label-taking constructors set type to this value, and they are the only ones that set
	 * customLabel.
	 */
	public static final int CUSTOM_TYPE = 0;
	private static final long serialVersionUID = -1086069361640884784L;

	public Phone(int type, String phoneNum) {
		phoneNum = DemoUtils.filterUnNumber(phoneNum);
		this.type = type;
		this.phoneNum = phoneNum;
	}

	public Phone(String phoneNum, String customLabel) {
		phoneNum = DemoUtils.filterUnNumber(phoneNum);
		this.type = CUSTOM_TYPE;
		this.phoneNum = phoneNum;
		this.customLabel = customLabel;
	}

	public Phone(long rawContactId, long id, int type, String phoneNum) {
		phoneNum = DemoUtils.filterUnNumber(phoneNum);
		this.rawContactId = rawContactId;
		this.id = id;
		this.type = type;
		this.phoneNum = phoneNum;
	}

	public Phone(long rawContactId, long id, String phoneNum, String customLabel) {
		phoneNum = DemoUtils.filterUnNumber(phoneNum);
		this.rawContactId = rawContactId;
		this.id = id;
		this.type = CUSTOM_TYPE;
		this.customLabel = customLabel;
		this.phoneNum = phoneNum;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		phoneNum = DemoUtils.filterUnNumber(phoneNum);
		this.phoneNum = phoneNum;
	}

	public void releaseResources() {
		// Afterwards the number is null, so all released objects equal one another and hash to 31;
		// remove them from hash-based collections first.
		this.phoneNum = null;
		this.customLabel = null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		final int initValue = 0;
		// Only the number is hashed, as equals compares only the number; a null number gives 31.
		result = prime * result
				+ ((phoneNum == null) ? initValue : phoneNum.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Matching exact classes means an instance of a subclass is never equal to a plain Phone.
		if (getClass() != obj.getClass())
			return false;
		Phone other = (Phone) obj;
		if (this.phoneNum == null) {
			if (other.phoneNum != null)
				return false;
		} else if (!this.phoneNum.equals(other.phoneNum))
			return false;

		return true;
	}
}
