/*
 * Plain holder of IM, video monitoring and file server settings plus notification flags; hosts
 * default to empty strings and ports to 8443 or 8001.
 */
package com.welmerex.speedtong.im;

public class IMSettingInfo {
	public String imIp = "";    //IM服务器IP
    public int imPort = 8443;      //IM服务器端口
    public String imDataUrl ="";
    public String imIconUrl = "";
    public boolean vibrate = false; //是否震动
    public boolean sound = false;    //是否声音提示
    public String lvsIp = "";          //视频监控服务器IP
    public int lvsPort = 8001; //视频监控服务器端口
    public String fileIp = "";          //文件服务器IP
    public int filePort = 8001; //文件服务器端口
}
