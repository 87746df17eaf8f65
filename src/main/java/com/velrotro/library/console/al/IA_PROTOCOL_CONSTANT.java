/*
 * Holds the string constants for the device protocol: a broadcast action name, and lowercase hex
 * strings for key codes, click kinds, the main command's header and tail, and the header of sent
 * messages.
 */
package com.velrotro.library.console.al;

public class IA_PROTOCOL_CONSTANT {
	public static final String ACTION_Read_Data_Info = "com.velrotro.ialcohol.read_data_info";

	
	public static final String KEY_MAX = "ef";
	public static final String KEY_HOLD= "df";
	public static final String KEY_MODE= "bf";
	public static final String KEY_RANGE= "f7";
	
	public static final String Long_Click = "0122";
	
	public static final String Short_Click = "0102";
	
	/**设备主cmd头部值*/
	public static final String Header = "ff";
	/**设备主cmd尾部值*/
	public static final String End = "0d";
	
	/**发送消息头部值*/
	public static final String Send_Header = "d5fc";
}
