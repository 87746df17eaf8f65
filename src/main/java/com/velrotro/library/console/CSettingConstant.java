/*
 * Holds fixed send-engine settings and a set of process-wide debug switches kept in public static
 * fields, so any caller can read or flip them directly or through the accessors. The two group
 * setters each set a pair of switches at once.
 */
package com.velrotro.library.console;

public class CSettingConstant {

	/**
	 * SendEngine 类型：异步
	 */
	public static final int SENDENGINE_TYPE_ASYNC = 0;
	/**
	 * SendEngine 类型：同步
	 */
	public static final int SENDENGINE_TYPE_SYNCHRO = 1;
	
	/**
	 * 发送队列长度
	 */
	public static final int SENDENGINE_QUEUE_SIZE = 30;

	/**
	 * SendEngine 未创建时的错误信息
	 */
	public static final String CODE_ERROR_NO_INIT_SENDENGINE = "do not new sendEngine";
	
	public static final String CONSOLE_CENTER_ERROR_LOG = "ConsoleCenter_Error_Log";
	
	public static final String version = "1.45";
	
	//以下字段为debug用于
	public static boolean isDebug = false;
	
	/** 解析接收数据*/
	public static boolean Debug_Analysis_Receive = true;
	
	/**发送消息 */
	public static boolean Debug_Send_Message = true;
	
	/** 打印日志信息 */
	public static boolean Debug_ShowLog = true;
	
	/** 打印蓝牙发送时间差信息 */
	public static boolean Debug_ShowTimeRepeat = true;
	
	/**
	 * Chained assignment gives Debug_ShowLog and Debug_ShowTimeRepeat the same value; the
	 * application passes true, which matches their defaults.
	 */
	public static void showLogInfo(boolean isShowLog){
		Debug_ShowLog = Debug_ShowTimeRepeat = isShowLog;
	}
	
	public static void isSendOrReceiveData(boolean isDoData){
		// Sets the receive-analysis and send-message switches together, both to isDoData.
		Debug_Analysis_Receive = Debug_Send_Message = isDoData;
	}
	
	/**
	 * 是否需要打印LOG，默认为false
	 * @return
	 */
	public static boolean isDebug() {
		// isDebug defaults to false and is not touched by either group setter, unlike the other
		// four switches, which default to true.
		return isDebug;
	}

	public static void setDebug(boolean isDebug) {
		// The class name is needed because the parameter shadows the static field.
		CSettingConstant.isDebug = isDebug;
	}

	public static boolean isDebug_Analysis_Receive() {
		return Debug_Analysis_Receive;
	}

	public static void setDebug_Analysis_Receive(boolean debug_Analysis_Receive) {
		Debug_Analysis_Receive = debug_Analysis_Receive;
	}

	public static boolean isDebug_Send_Message() {
		return Debug_Send_Message;
	}

	public static void setDebug_Send_Message(boolean debug_Send_Message) {
		Debug_Send_Message = debug_Send_Message;
	}

	public static boolean isDebug_ShowLog() {
		return Debug_ShowLog;
	}

	public static void setDebug_ShowLog(boolean debug_ShowLog) {
		Debug_ShowLog = debug_ShowLog;
	}

	public static boolean isDebug_ShowTimeRepeat() {
		return Debug_ShowTimeRepeat;
	}

	public static void setDebug_ShowTimeRepeat(boolean debug_ShowTimeRepeat) {
		Debug_ShowTimeRepeat = debug_ShowTimeRepeat;
	}
}
