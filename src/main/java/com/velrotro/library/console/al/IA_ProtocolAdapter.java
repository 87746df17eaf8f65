/*
 * Minimal protocol adapter for the device. Checksum, encryption and deciphering return the input
 * unchanged, every checksum check passes, and analysis only logs the raw bytes. A received chunk
 * is kept only when its text form is exactly 32 characters long.
 */
package com.velrotro.library.console.al;

import com.velrotro.library.console.ProtocolAdapter;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.library.console.util.CLog;
import com.velrotro.library.console.util.ProtocolUtils;

import java.util.ArrayList;

public class IA_ProtocolAdapter implements ProtocolAdapter {

	private ConsoleCenter console;

	private String lastTempString;

	private static final String _0 = "0";
	
	private static final String CMD_HEADER = "D5";
	
	public IA_ProtocolAdapter(AlApplication app) {
		// The console reference is read once from the application, so the adapter must be created
		// after the application's console exists.
		this.console = app.getConsole();
	}

	@Override
	public byte[] checkSum(byte[] source) {

		return source;
	}

	@Override
	public boolean checkPassedCheckSum(byte[] source) {
		return true;
	}

	@Override
	public byte[] doEncrypt(byte[] source) {

		return source;
	}

	@Override
	public byte[] doDecipher(byte[] source) {

		return source;
	}

	@Override
	public XReceiveMessage doAnalyseReceiveData(XReceiveMessage message) {
		byte[] sourceData = message.getSourceData();
		CLog.showReceiveData(sourceData);
		return message;
	}

	@Override
	public ArrayList<byte[]> doReceiveDataSplit(byte[] sourceDataList) {
		ArrayList<byte[]> dataList = new ArrayList<byte[]>();
		try {
			// Any other length leaves the list empty, so that chunk is dropped rather than
			// buffered for the next call. An exception also yields the empty list, so the result
			// is never null.
			String allDataStr = ProtocolUtils.showByteContent(sourceDataList);
			//如果是长度为16个字节(32个字符)则进行解析
			if(allDataStr.length() == 32) {
				dataList.add(ProtocolUtils.hexString2Bytes(allDataStr));
			}
		} catch (Exception e) {
			e.printStackTrace();
			lastTempString = null;
		}
		return dataList;
	}
	
	public void clearTempData(){
		lastTempString = null;
	}
}
