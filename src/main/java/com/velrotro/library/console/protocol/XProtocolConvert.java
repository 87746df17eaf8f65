/*
 * Converts outgoing messages to bytes and incoming bytes to receive messages, using the protocol
 * adapter held by XDataMessage. convertForSend returns the message's own send data after printing
 * it. convertForReceive checks the raw bytes, tries deciphering once if the checksum fails, and
 * hands only checksum-passing messages on for analysis.
 */
package com.velrotro.library.console.protocol;

import com.prirefen.fitnesschair.utils.Utils;
import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.ProtocolAdapter;
import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.XDataMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.exception.ConsoleException;
import com.velrotro.library.console.util.CLog;

import java.util.List;

/**
 * 说明：协议转换
 */
public class XProtocolConvert extends XProtocolHelper
{
	public XProtocolConvert()
	{

	}

	public XProtocolConvert(List<Command> commandList)
	{
		this.commandList = commandList;

	}

	/**
	 * Any exception while reading or printing the data is rethrown as ConsoleException carrying
	 * only its message text.
	 */
	public byte[] convertForSend(XSendMessage message) throws ConsoleException {
		try {
			byte[] result = message.getSendData();
			Utils.printArrayList("",result);
			return result;

		} catch (Exception e) {
			e.printStackTrace();
			throw new ConsoleException(e.getMessage());
		}

	}

	/**
	 * 作用:解析接收的数据
	 * @param receiveDatas
	 * @return
	 */
	public XReceiveMessage convertForReceive(byte[] receiveDatas)
	{
		boolean isEncrypted=false;
		XReceiveMessage rm=null;
		ProtocolAdapter protocolAdapter = XDataMessage.getProtocolAdapter();
		if(protocolAdapter != null )
		{
			try
			{
				// A frame that passes the checksum as received counts as plain. Only one that
				// fails, then passes after doDecipher, is marked encrypted. If both checks fail,
				// the deciphered bytes are still kept as source data.
				boolean isPassCheckSum = protocolAdapter.checkPassedCheckSum(receiveDatas);
				if(isPassCheckSum==false)
				{
					receiveDatas = protocolAdapter.doDecipher(receiveDatas);
					isPassCheckSum = protocolAdapter.checkPassedCheckSum(receiveDatas);
					if(isPassCheckSum)
						isEncrypted = true;
					else
						isEncrypted = false;
				}
			
				rm =new XReceiveMessage();
				rm.setPassCheckSum(isPassCheckSum);
				rm.setEncrypted(isEncrypted);
				rm.setSourceData(receiveDatas);
				if(CSettingConstant.Debug_ShowLog)
				{
					CLog.receiveLog(CLog.showReceiveData(receiveDatas));
				}
				// The analysed message replaces rm; if analysis throws, the unanalysed rm is kept.
				if(isPassCheckSum && CSettingConstant.Debug_Analysis_Receive)
					rm = XDataMessage.getProtocolAdapter().doAnalyseReceiveData(rm);
			
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Null when no adapter is set or when an exception occurs before rm is built.
		return rm;
	}

}
