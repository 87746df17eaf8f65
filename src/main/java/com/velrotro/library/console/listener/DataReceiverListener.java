package com.velrotro.library.console.listener;

import com.prirefen.fitnesschair.data.DeviceResponse;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XSendMessage;

/**
 * Callbacks for send results, parsed device responses and connection changes; dataSend hands out
 * raw bytes to be transmitted.
 */
public interface DataReceiverListener {
	/**
	 * 作用:发送数据结果回调
	 * @param xSendMessage
	 */
	public void dataSendReport(XSendMessage xSendMessage);
	
	/**
	 * 作用:接收数据结果回调
	 * @param rm
	 */
	public void dataReceive(DeviceResponse rm);
	
	
	/**
	 * 作用:连接回调
	 * @param xConnectionMessage
	 */
	public void connectionReport(XConnectionMessage xConnectionMessage);
	
	/**
	 * 发送数据
	 * @param rm
	 */
	public void dataSend(byte[] rm);
}
