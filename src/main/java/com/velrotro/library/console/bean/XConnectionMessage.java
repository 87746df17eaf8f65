/*
 * Holds one connection status code and turns it into a fixed text message in toString; a code that
 * matches none of the three constants, such as 0, reads as not connected, the same as the -1
 * default.
 */
package com.velrotro.library.console.bean;

/**
 * 连接消息bean
 */
public class XConnectionMessage {
	
	public final static int CONNECTION_STATUS_UNCONNECTION = -1;
	public final static int CONNECTION_STATUS_CONNECTIONED = 666;
	public final static int CONNECTION_STATUS_DISCONNECTION = 667;
	public final static String CONNECTION_MESSAGE_UNCONNECT = "IS NOT CONNECTED TO SERVER"; 
	public final static String CONNECTION_MESSAGE_CONNECTED = "IS CONNECTED TO SERVER"; 
	public final static String CONNECTION_MESSAGE_DISCONNECT = "THE CONNECTION IS CLOSE"; 
	
	// 连接状态
	private int connectionStatus = CONNECTION_STATUS_UNCONNECTION;
	
	/**
	 * The no-arg constructor leaves the status at CONNECTION_STATUS_UNCONNECTION (-1), so toString
	 * gives the not-connected text until a status is set.
	 */
	public XConnectionMessage(){}
	
	public XConnectionMessage(int connectionStatus) {
		this.connectionStatus =  connectionStatus;
	}

	public int getConnectionStatus() {
		return connectionStatus;
	}

	public void setConnectionStatus(int connectionStatus) {
		this.connectionStatus = connectionStatus;
	}
	
	@Override
	public String toString() {
		
		String message;
		switch (connectionStatus) {
		case CONNECTION_STATUS_UNCONNECTION:
			message = CONNECTION_MESSAGE_UNCONNECT;
			break;
		case CONNECTION_STATUS_CONNECTIONED:
			message = CONNECTION_MESSAGE_CONNECTED;
			break;

		case CONNECTION_STATUS_DISCONNECTION:
			message = CONNECTION_MESSAGE_DISCONNECT;
			break;
			
		default:
			message = CONNECTION_MESSAGE_UNCONNECT;
		break;
		}
		return message;
	}
}
