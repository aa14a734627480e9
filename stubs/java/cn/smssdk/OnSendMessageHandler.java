package cn.smssdk;

/** Stand-in for the SMS verification SDK's send hook (declared by the caller, never set). */
public interface OnSendMessageHandler {
	boolean onSendMessage(String country, String phone);
}
