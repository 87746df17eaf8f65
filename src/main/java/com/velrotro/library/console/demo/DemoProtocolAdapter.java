/*
 * Protocol adapter whose checksum, check, encryption and decryption steps pass data through
 * unchanged. Its split step cuts incoming bytes, handled as hex text, into frames of 46 hex
 * characters at each whole-byte "d5" delimiter. A piece that is not a full frame is kept in
 * lastTempString and put in front of the next call's data, so one instance must receive the chunks
 * of a stream in arrival order.
 */
package com.velrotro.library.console.demo;

import com.velrotro.library.console.ProtocolAdapter;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.util.CLog;
import com.velrotro.library.console.util.ProtocolUtils;

import java.util.ArrayList;

/**
 * 用于处理加密和校验的协议适配器<br>
 * 如需加密和校验请自行实现
 * 
 */
public class DemoProtocolAdapter implements ProtocolAdapter {

	private static final String SPLIT_CMD = "d5";
	private static final String _0 = "0";

	private String lastTempString;
	@Override
	public byte[] checkSum(byte[] data) {
		return data;
	}
	@Override
	public boolean checkPassedCheckSum(byte[] data) {
		return true;
	}
	@Override
	public byte[] doEncrypt (byte[] data) {
		return data;
	}
	@Override
	public byte[] doDecipher (byte[] data) {
		return data;
	}
	
	@Override
	public XReceiveMessage doAnalyseReceiveData(XReceiveMessage receiveData) {
		// Any exception from the analysis step is printed and swallowed, so the same message
		// object is returned either way.
		try {
			doAnaylsis(receiveData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return receiveData;
	}
	
	/**
	 * 处理应答数据
	 * @param receiveData
	 */
	private void doAnaylsis(XReceiveMessage receiveData){
	}

	@Override
	public ArrayList<byte[]> doReceiveDataSplit (byte[] data) {
		
		ArrayList<byte[]> resultList = null;
		try {
			
			String allDataStr = CLog.showReceiveData(data);
			ArrayList<String> splitResStr = new ArrayList<String>();
			
			// Leftover text from the previous call goes in front, then it is cleared so it is used
			// only once.
			if (lastTempString != null && lastTempString.length() > 0) {
				allDataStr = new StringBuffer().append(lastTempString).append(allDataStr).toString();
				lastTempString = null;
			}
			
			int cut;
			// Each pass cuts at the next delimiter after position 0, so every piece except
			// possibly the first begins with "d5"; for example, a 46-character frame followed by
			// "d5ab" yields that frame, then "d5ab".
			while ((cut = splitIndex(allDataStr)) > -1) {
				String substring = allDataStr.substring(0, cut);
				splitResStr.add(substring);
				allDataStr = allDataStr.substring(cut, allDataStr.length());
			}
			// The tail after the last cut is always added as a piece, even when it is empty.
			splitResStr.add(allDataStr);
			
			resultList = new ArrayList<byte[]>();
			for (String string : splitResStr) {
				// 一个完整协议的长度应该为46个
				if (46 == string.length()) {
					resultList.add(ProtocolUtils.hexString2Bytes(string));
				} else {
					// Each piece that is not 46 characters overwrites the carry, so only the last
					// such piece survives; in the example above, "d5ab" (4 characters) is kept for
					// the next call.
					lastTempString = string;
				}
			}
			
		} catch (NumberFormatException e) {
			// On failure the carry is dropped, and the result is null if the failure came before
			// the list was created.
			e.printStackTrace();
			lastTempString = null;
		} catch (Exception e1) {
			e1.printStackTrace();
			lastTempString = null;
		} 
		
		return resultList;
	}

	/**
	 * The first delimiter after index 0 that is a whole byte (at an even index), not the end of one
	 * byte's hex and the start of the next ("1d 5a"); -1 if there is none.
	 */
	private static int splitIndex(String hex) {
		int index = hex.indexOf(SPLIT_CMD, 1);
		// In Java, -1 % 2 is -1, so a failed search ends the loop; for example, "1d5a" finds index
		// 1, which is odd, searches again from 2 and returns -1.
		while (index % 2 == 1)
			index = hex.indexOf(SPLIT_CMD, index + 1);
		return index;
	}
	

}
