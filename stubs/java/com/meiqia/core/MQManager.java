package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.callback.OnClientInfoCallback;
import com.meiqia.core.callback.OnInitCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the customer-chat SDK's manager (its chat cloud and agents are not available
 * here). Init needs an app key; it then keeps the chosen agent and the client's details, which the
 * conversation screen shows.
 */
public class MQManager {

	private static MQManager instance;
	private static String clientId;

	public String agentId;
	public String groupId;
	public MQScheduleRule rule;
	public final Map<String, String> clientInfo = new HashMap<String, String>();

	public static void init(Context context, String appKey, OnInitCallback callback) {
		if (appKey == null || appKey.length() == 0 || appKey.startsWith("YOUR_")) {
			clientId = null;
			callback.onFailure(400, "no app key");
			return;
		}
		clientId = UUID.randomUUID().toString();
		callback.onSuccess(clientId);
	}

	public static synchronized MQManager getInstance(Context context) {
		if (instance == null) {
			instance = new MQManager();
		}
		return instance;
	}

	public void setScheduledAgentOrGroupWithId(String agent, String group, MQScheduleRule r) {
		agentId = agent;
		groupId = group;
		rule = r;
	}

	public void setClientInfo(Map<String, String> info, OnClientInfoCallback callback) {
		if (clientId == null) {
			callback.onFailure(401, "not initialised");
			return;
		}
		clientInfo.putAll(info);
		callback.onSuccess();
	}
}
