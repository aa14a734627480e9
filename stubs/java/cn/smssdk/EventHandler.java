package cn.smssdk;

/**
 * Stand-in for the SMS verification SDK's callback (the SDK and its cloud are not available
 * here): event 2 code requested, 3 code checked, 8 voice code requested; result -1 done, 0 failed.
 */
public abstract class EventHandler {
	public abstract void afterEvent(int event, int result, Object data);
}
