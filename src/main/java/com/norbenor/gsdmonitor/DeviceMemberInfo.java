package com.norbenor.gsdmonitor;

/**
 * Field holder for one device's name, network, address and login settings.
 */
public class DeviceMemberInfo {
	String servName;			/*服务解码器别名*/
	int netType;		/*网络类型*/   
	String devType;			/*设备类型 字符串*/
	String ip;
	String port;
	String uname;				/*登录帐号*/
	String upwd;				/*登录密码*/
	int SType;			/*服务类型*/
}
