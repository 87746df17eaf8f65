/*
 * Adds protocol settings to XMessage for messages that carry data: frame length, checksum and
 * encryption switches, a header default value, a type string and two free integer arguments. The
 * protocol adapter field is static, so every instance and subclass shares the same one.
 */
package com.velrotro.library.console.bean;

import com.velrotro.library.console.ProtocolAdapter;

public class XDataMessage extends XMessage {
	
	/**
	 * 协议适配器
	 */
	protected static ProtocolAdapter protocolAdapter;
	
	// 协议长度
	protected int protocolLength;
	// 是否需要校验
	protected boolean isCheckSum;
	// 协议头部默认值
	protected long protocolDefaultValue;
	protected String type;
	// 自定义参数1
	public int arg1;
	// 自定义参数2
	public int arg2;
	// 是否需要加密
	protected boolean isEncrypt;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isEncrypt() {
		return isEncrypt;
	}

	public void setEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}

	public int getProtocolLength() {
		return protocolLength;
	}

	public void setProtocolLength(int protocolLength) {
		this.protocolLength = protocolLength;
	}

	public boolean isCheckSum() {
		return isCheckSum;
	}

	public void setCheckSum(boolean isCheckSum) {
		this.isCheckSum = isCheckSum;
	}

	public long getProtocolDefaultValue() {
		return protocolDefaultValue;
	}

	public void setProtocolDefaultValue(long protocolDefaultValue) {
		this.protocolDefaultValue = protocolDefaultValue;
	}

	/**
	 * Returns the single adapter shared by all instances; it stays null until setProtocolAdapter
	 * is called.
	 */
	public static ProtocolAdapter getProtocolAdapter() {
		return protocolAdapter;
	}

	/**
	 * Since the field is static, this replaces the adapter for every existing and future message
	 * at once, not just this one.
	 */
	public static void setProtocolAdapter(ProtocolAdapter protocolAdapter) {
		XDataMessage.protocolAdapter = protocolAdapter;
	}
	
	/**
	 * arg1 and arg2 are also public fields, so callers can read or write them directly and bypass
	 * these accessors.
	 */
	public int getArg1() {
		return arg1;
	}

	public void setArg1(int arg1) {
		this.arg1 = arg1;
	}

	public int getArg2() {
		return arg2;
	}

	public void setArg2(int arg2) {
		this.arg2 = arg2;
	}

	
}
