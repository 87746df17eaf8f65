/*
 * Shared constants: a service action name, the connection UUID and the REQUEST_ENABLE_BT request
 * code.
 */
package com.velrotro.dz.bt.content;

import java.util.UUID;

public class BluetoothContent{
	
	public static final String Service_Action = "com.derek.MonitorService";
	
	//连接启动的UUID
	public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int REQUEST_ENABLE_BT = 3;

}
