/*
 * Carries the settings a console is initialised with: context, protocol resource, send-engine
 * type, pass-through flag and reconnect count. Fields that are never set keep the Java defaults.
 */
package com.velrotro.library.console;

import android.content.Context;

public class CenterAttribute {
	/**标识不使用Config协议，此时直接发送数据到解析层*/
	public final static int IS_NOT_USER_PROTOCOL = -1;
	/**当前应用工程的Context*/
	private Context context;
	/**当前应用工程的Config协议*/
	private int protocolRes;
	/**Console中发送消息队列使用的Engine*/
	private int sendEngineType;
	/**是否是直接发送数据到解析层*/
	private boolean isSendPassAnalysis;
	/**Console中，重连的次数*/
	private int reconnectTime;
	
	/**
	 * Leaves protocolRes at 0, sendEngineType at 0 (equal to SENDENGINE_TYPE_ASYNC),
	 * isSendPassAnalysis false and reconnectTime 0.
	 */
	public CenterAttribute(Context context) {
		this.context = context;
	}

	public CenterAttribute(Context context, int protocolRes) {
		this.context = context;
		// Passing -1 means no protocol, so protocolRes stays 0 and isSendPassAnalysis becomes
		// true. Any other value, such as a resource id, is stored and the flag stays false.
		if (protocolRes != IS_NOT_USER_PROTOCOL) {
			this.protocolRes = protocolRes;
		} else {
			isSendPassAnalysis = true;
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getProtocolRes() {
		return protocolRes;
	}

	public void setProtocolRes(int protocolRes) {
		this.protocolRes = protocolRes;
	}

	public int getSendEngineType() {
		return sendEngineType;
	}

	/**
	 * 设置Console中发送消息队列使用的Engine
	 * @param sendEngineType SENDENGINE_TYPE_ASYNC 或 SENDENGINE_TYPE_SYNCHRO
	 */
	public void setSendEngineType(int sendEngineType) {
		// The value is stored as given; nothing checks that it is one of the two engine constants.
		this.sendEngineType = sendEngineType;
	}

	public boolean isSendPassAnalysis() {
		return isSendPassAnalysis;
	}

	public void setSendPassAnalysis(boolean isSendPassAnalysis) {
		this.isSendPassAnalysis = isSendPassAnalysis;
	}

	public int getReconnectTime() {
		return reconnectTime;
	}

	public void setReconnectTime(int reconnectTime) {
		this.reconnectTime = reconnectTime;
	}
}
