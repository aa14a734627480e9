package com.meiqia.core;

/** Stand-in for the customer-chat SDK's rule when the chosen agent is away. */
public enum MQScheduleRule {
	REDIRECT_NONE, REDIRECT_ENTERPRISE
}
