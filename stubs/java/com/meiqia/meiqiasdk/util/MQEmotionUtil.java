package com.meiqia.meiqiasdk.util;

import android.content.Context;

/** Stand-in for the customer-chat SDK's emoticon helper: only its context. */
public class MQEmotionUtil {
	public static Context mContext;
}
