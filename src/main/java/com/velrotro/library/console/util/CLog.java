/*
 * Logging helpers that write through android.util.Log only while CSettingConstant.Debug_ShowLog is
 * true; the flag is read on every call.
 */
package com.velrotro.library.console.util;

import android.util.Log;

import com.velrotro.library.console.CSettingConstant;

/**
 * 说明：控制台日志，只在 CSettingConstant.Debug_ShowLog 打开时输出
 */
public class CLog {

	private static final String TAG_RECEIVE = "ReceiveData";

	public static void otherLog(String tag, String msg) {
		if (CSettingConstant.Debug_ShowLog) {
			Log.d(tag, msg);
		}
	}

	public static void errorLog(String msg) {
		if (CSettingConstant.Debug_ShowLog) {
			Log.e(CSettingConstant.CONSOLE_CENTER_ERROR_LOG, msg);
		}
	}

	public static void receiveLog(String msg) {
		if (CSettingConstant.Debug_ShowLog) {
			Log.d(TAG_RECEIVE, msg);
		}
	}

	/**
	 * 作用:打印接收数据，返回其16进制文本（每字节两个小写字符）
	 */
	public static String showReceiveData(byte[] data) {
		// The hex text is built even when logging is off, because callers get it back either way.
		String hex = ProtocolUtils.showByteContent(data);
		receiveLog(hex);
		return hex;
	}
}
