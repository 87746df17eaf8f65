/*
 * Send message that holds the raw bytes to send, a parameter map for one request, a pass-analysis
 * flag and a send status code that moves through the named status constants.
 */
package com.velrotro.library.console.bean;

import java.util.Map;

public class XSendMessage extends XDataMessage {
	
	/**
	 * 发送缓存满了状态
	 */
	public static int SEND_STATUS_STACK_OVER_FLOW = 999;
	
	/**
	 * 发送命令超时状态
	 */
	public static int SEND_STATUS_SEND_OVER_TIME = 998;
	
	/**
	 * 准备初始化发送状态
	 */
	public static int SEND_STATUS_READY = 0;
	
	/**
	 * 正在发送状态
	 */
	public static int SEND_STATUS_SENGING = 1;
	
	/**
	 * 发送成功状态
	 */
	public static int SEND_STATUS_SENGED = 2;
	
	/**
	 * 发送失败状态
	 */
	public static int SEND_STATUS_Failed = -1;
	
	/**
	 * 是否过滤发送数据的标记
	 */
	private boolean isSendPassAnalysis;
	
	/**
	 * 待发送的数据
	 */
	private byte [] sendData;
	
	/**
	 * 发送状态 <br>
	 * -1：发送失败  <br>
	 * 0：正在初始化发送<br>
	 * 1：正在发送<br>
	 * 2：发送成功<br>
	 */
	private int sendStatus;

	/**
	 * 一个请求的参数
	 */
	private Map<String, Object> dataPicket;
	
	/**
	 * Advances by adding one, so from SEND_STATUS_READY (0) two calls reach SEND_STATUS_SENGED
	 * (2); it does not check the current value, and from SEND_STATUS_Failed (-1) one call gives 0.
	 */
	public void changeSendStatus() {
		this.sendStatus ++;
	}
	/**
	 * Sets -1 directly whatever the current status, unlike changeSendStatus, which only steps
	 * forward.
	 */
	public void changeSendStatusFail() {
		this.sendStatus = SEND_STATUS_Failed;
	}
	/**
	 * New instances start at 0, which is SEND_STATUS_READY, because sendStatus is an int field
	 * with no initialiser.
	 */
	public int getSendStatus() {
		return sendStatus;
	}
	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}
	public Map<String, Object> getDataPicket() {
		return dataPicket;
	}

	public void setDataPicket(Map<String, Object> dataPicket) {
		this.dataPicket = dataPicket;
	}

	/**
	 * Only the status goes into the text; the data bytes, the map and the flags are left out.
	 */
	@Override
	public String toString() {
		return "XSendMessage [sendStatus=" + sendStatus + "]";
	}
	
	public byte[] getSendData() {
		return sendData;
	}
	public void setSendData(byte[] sendData) {
		this.sendData = sendData;
	}

	public boolean isSendPassAnalysis() {
		return isSendPassAnalysis;
	}

	public void setSendPassAnalysis(boolean isSendPassAnalysis) {
		this.isSendPassAnalysis = isSendPassAnalysis;
	}

}
