/*
 * Extends XDataMessage with the received bytes and two flags, whether the checksum passed and
 * whether the data was decrypted, each set by whoever parses the frame.
 */
package com.velrotro.library.console.bean;

/**
 * 说明：接收到的一帧数据，以及它的校验、解密标记
 */
public class XReceiveMessage extends XDataMessage {

	// 是否通过校验
	private boolean isPassCheckSum;
	// 是否经过解密
	private boolean isEncrypted;
	// 接收到的原始数据
	private byte[] sourceData;

	public void setPassCheckSum(boolean isPassCheckSum) {
		this.isPassCheckSum = isPassCheckSum;
	}

	public void setEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public byte[] getSourceData() {
		return sourceData;
	}

	/**
	 * Keeps the array it is given, so later writes to that array show here.
	 */
	public void setSourceData(byte[] sourceData) {
		this.sourceData = sourceData;
	}
}
