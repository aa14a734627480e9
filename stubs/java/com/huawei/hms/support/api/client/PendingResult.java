package com.huawei.hms.support.api.client;

/** Stand-in for the vendor push service's pending answer. */
public interface PendingResult<T> {
	T await();
}
