package com.baidu.navisdk.adapter;

import java.io.Serializable;

/** Stand-in for the navigation SDK's route point. */
public class BNRoutePlanNode implements Serializable {

	public enum CoordinateType {
		GCJ02, BD09_MC, WGS84
	}

	private final double longitude;
	private final double latitude;
	private final String name;
	private final String description;
	private final CoordinateType type;

	public BNRoutePlanNode(double longitude, double latitude, String name, String description, CoordinateType type) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.description = description;
		this.type = type;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getName() {
		return name;
	}

	public CoordinateType getCoordinateType() {
		return type;
	}
}
