/*
 * Row data for one entry in the device list.
 */
package com.norbenor.gsdmonitor;

public class DeviceMsg {
	
	String work_name;
	String ip_address;
	boolean isCheck;
	
}
