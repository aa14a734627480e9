/*
 * Holds location-reporting settings as raw strings and turns two of them into booleans. copy()
 * overwrites every field from another policy, and the two is-methods treat only "1" as on, so
 * null, empty or any other value reads as off.
 */
package com.welmerex.exmobi.mam.sdk.net.obj;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;

public class LocationPolicy {
	public String	mLocationFlag;
	public String	mLocationStart;
	public String	mLocationEnd;
	public String	mLocationDate;
	public String	mFrequency;
	public String	mImmediatelyLocation;

	public LocationPolicy() {

	}

	/**
	 * A null argument leaves this object unchanged; otherwise all six fields are replaced and none
	 * keep their old value.
	 */
	public void copy(LocationPolicy locationPolicy) {
		if(locationPolicy != null) {
			this.mLocationFlag = new String(locationPolicy.mLocationFlag);
			this.mLocationStart = new String(locationPolicy.mLocationStart);
			this.mLocationEnd = new String(locationPolicy.mLocationEnd);
			this.mLocationDate = new String(locationPolicy.mLocationDate);
			this.mFrequency = new String(locationPolicy.mFrequency);
			this.mImmediatelyLocation = new String(locationPolicy.mImmediatelyLocation);
		}
	}

	public boolean isLocation() {
		if(StringUtils.isNotEmpty(mLocationFlag)) {
			return "1".equalsIgnoreCase(mLocationFlag);
		}

		return false;
	}

	public boolean isImmediatelyLocation() {
		if(StringUtils.isNotEmpty(mImmediatelyLocation)) {
			return "1".equalsIgnoreCase(mImmediatelyLocation);
		}

		return false;
	}
}
