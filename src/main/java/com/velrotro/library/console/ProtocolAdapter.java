package com.velrotro.library.console;

import com.velrotro.library.console.bean.XReceiveMessage;

import java.util.ArrayList;

/**
 * Hooks supplied by a device protocol: checksum, splitting received chunks into frames, parsing,
 * and encryption. Each byte method returns the data to use from then on.
 */
public interface ProtocolAdapter {

	/**
	 * 效验方法，此方法由开发者实现具体的效验逻辑
	 * 
	 * @param data
	 * 
	 * @return 是否通过效验如果通过返回true
	 */
	public boolean checkPassedCheckSum(byte[] data);

	/**
	 * 效验方法，此方法由开发者实现具体的效验逻辑
	 * 
	 * @param data
	 * @return 处理后的数据
	 */
	public byte[] checkSum(byte[] data);

	/**
	 * 接收数据数据分包方法，如果接到蓝牙返回的数据是分包的，这里需要进行去包处理
	 * 
	 * @param sourceDataList
	 */
	public ArrayList<byte[]> doReceiveDataSplit(byte[] sourceDataList);

	/**
	 * 解析接收到的数据
	 * 
	 * @param message
	 */
	public XReceiveMessage doAnalyseReceiveData(XReceiveMessage message);

	/**
	 * 加密方法
	 * 
	 * @param data
	 * 
	 * @return
	 */
	public byte[] doEncrypt(byte[] data);

	/**
	 * 解密方法
	 * 
	 * @param data
	 * 
	 * @return
	 */
	public byte[] doDecipher(byte[] data);
}
