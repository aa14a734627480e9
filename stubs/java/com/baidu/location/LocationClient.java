package com.baidu.location;

/**
 * Stand-in for the location SDK's client: only the coordinate conversion, done here with the
 * published BD-09 to GCJ-02 formula. Other conversions are not available and return the position
 * unchanged.
 */
public class LocationClient {

	public static BDLocation getBDLocationInCoorType(BDLocation from, String type) {
		BDLocation to = new BDLocation();
		to.setLongitude(from.getLongitude());
		to.setLatitude(from.getLatitude());
		if ("bd09ll2gcj".equals(type)) {
			double k = Math.PI * 3000.0 / 180.0;
			double x = from.getLongitude() - 0.0065;
			double y = from.getLatitude() - 0.006;
			double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * k);
			double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * k);
			to.setLongitude(z * Math.cos(theta));
			to.setLatitude(z * Math.sin(theta));
		}
		return to;
	}
}
