package com.welmerex.evvevik.service;

/**
 * Holds mutable static settings for a TCP push connection: debug flag, poll interval, port,
 * timeouts and re-login interval.
 */
public class TCPPushConfig {
	public static boolean DEBUG					 = true;			 // 是否为调试模式		
	public static int TIMER_INTERVAL	         = 10000;			 // 轮询定时器间隔时间
	public static int PORT   		             = 8002;		     // tcp push端口
	/**
	 * No unit multiplier is applied here, unlike the connect timeout.
	 */
	public static int RECEIVE_TIMEOUT 	         = 10;			     // tcp接收超时时间
	public static int CONNECT_TIMEOUT  	         = 10*1000;			 // tcp连接超时时间
	public static int RETRY_LOGIN_INTERVAL       = 10*60*1000;		 // 重新登陆重试时间
}
