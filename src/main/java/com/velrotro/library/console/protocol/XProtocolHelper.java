/*
 * Helpers for building a fixed-length send array from a command's units and for finding commands
 * in commandList. initSendArray fills the array with the message's default value, fillCommandUnit
 * copies message data onto units, and changeUnit splits each unit value into byte-sized ints
 * placed at the unit's index. Commands are found by type plus a unit key and value, or by type
 * plus name. Long2HexString and hexString2Bytes convert between byte-value arrays and hex text.
 */
package com.velrotro.library.console.protocol;

import android.util.Log;

import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;
import com.velrotro.library.console.bean.XSendMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 说明：协议转换辅助类
 *
 */
public class XProtocolHelper
{
	/**
	 * Must be set before either find method is called, since both iterate it directly.
	 */
	protected List<Command> commandList;
	protected static final String Protocol_Type_Receive="receive";
	protected static final String Protocol_Type_Send="send";
	protected static final String COMMAND_NOT_FOUND_PLEASE_CHECK_THE_PROTOCOL="Command not found!Please check the protocol!";
	private static final String  NULL_String="";
	protected static final String _0="0";

	/**
	 * Goes through hex text, so 300 becomes "12c" and, with size 2, yields {1, 44}.
	 */
	protected int[] spiltValue(Long value,int size)
	{
		String hexString=Long.toHexString(value);
		return spiltValue(hexString, size);
	}


	/**
	 * value must be a String of hex digits. Shorter strings are left-padded with '0' to size*2
	 * characters, and each character pair becomes one int, most significant first.
	 */
	protected int[] spiltValue(Object value,int size)
	{
		String hexString=(String)  value;
		int valueLength=hexString.length();
		
		if(valueLength<size*2)
		{
			int tempSize=size*2-valueLength;
			StringBuffer tsb=new StringBuffer();
			for (int i = 0; i <tempSize ; i++)
			{
				tsb.append(_0);
			}
			
			hexString=tsb.append(hexString).toString();
		}
		int [] results=new int[size];
		valueLength=hexString.length();
		for (int i = 0; i <valueLength ; i+=2)
		{
			StringBuffer sb=new StringBuffer(2);
			char char1=hexString.charAt(i);
			char char2=hexString.charAt(i+1);
			String resultString=sb.append(char1).append(char2).toString();
			// i is always even here, so index is simply i/2.
			int index=(int) Math.ceil(i/2.0);
			results[index]=Integer.valueOf(resultString,16).intValue();
		}
		return results;
	}

	/**
	 * Copies tempResult into sendInts starting at index and returns the same array; a null
	 * tempResult leaves it unchanged.
	 */
	protected long[] inputTempToResult(int index, int[] tempResult, long[] sendInts)
	{
		if (tempResult != null) {
			for (int i = 0; i < tempResult.length; i++) {
				sendInts[index + i] = tempResult[i];
			}
			return sendInts;
		} else {
			return sendInts;
		}
	}

	/**
	 * Normalises a unit value to Long. Strings are parsed as hex, with empty text read as 0 (so
	 * "1A" gives 26), Integers are widened, and Longs are kept. An unparseable string is logged
	 * and yields 0; any other type goes through a plain cast.
	 */
	protected Long classCastChange(Object value)
	{
		Long result;
		try
		{
			if(value instanceof String)
			{
				String tempS=(String) value;
				if(tempS==null || tempS.equals(""))
				{
					tempS=_0;
				}
				result=Long.parseLong(tempS,16);
			}
			else if(value instanceof Long)
			{
				result=(Long) value;
			}
			else if (value instanceof Integer)
			{
				int intValue = ((Integer) value).intValue();
				result =new Long(intValue);
			}
			else
			{
				result = (Long) value;
			}
		} 
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			result = (long) 0;
		}
		return result;
	}

	/**
	 * For each key in the message's data map, stores the map's value on the command unit with that
	 * key, ready for changeUnit to read.
	 */
	protected void fillCommandUnit(XSendMessage message, Command tCommand)
	{
		Map<String, Object>  dataPicket = message.getDataPicket();
		if (dataPicket != null && dataPicket.size() > 0)
		{
			Set<String> keySet = dataPicket.keySet();
			for (String tempKey : keySet)
	    	{
				Unit tUnit = tCommand.findTargetUnit(tempKey);
				tUnit.setValue(dataPicket.get(tempKey));
			}
		}
	}

	/**
	 * Sizes below 8 go through classCastChange: size 0 or 1 stores the value's int directly, and
	 * larger sizes split it into size bytes. Size 8 or more treats the value as a hex string to
	 * split. A null size writes nothing.
	 */
	protected void changeUnit(Unit unit, long[] sendArray)
	{
		Integer index = unit.index;
		Integer size = unit.size;
		Object value = unit.getValue();
		int[] tempResult = null;
		if(size!=null)
		{
			int intValue = size.intValue();
			if(intValue<8)
			{
				Long result= classCastChange(value);
				if(size!=null&&intValue>1 && result!=null)
				{
					tempResult=spiltValue(result, size);
				}
				else  if(result!=null)
				{
					tempResult=new int[1];
					tempResult[0]=result.intValue();
				}
			}
			else
			{
				tempResult=spiltValue(value, size);
			}
		inputTempToResult(index, tempResult, sendArray);
		}
	
	}

	/**
	 * Length and fill value come from the message, so positions no unit writes keep the default.
	 */
	protected long[] initSendArray(XSendMessage message)
	{
		long[] sendInts = new long[message.getProtocolLength()];
		for (int i = 0; i < sendInts.length; i++)
		{
			sendInts[i] = message.getProtocolDefaultValue();

		}
		return sendInts;
	}
	
	
	/**
	 * 作用:匹配命令
	 * @param type send-发送命令 receive-接收命令
	 * @param key  
	 * @return
	 */
	public Command findTargetCommand(String type,String key,Object value)
	{
		// Scans every command of the given type for a unit whose key matches case-insensitively
		// and whose value compares equal. break leaves only the unit loop, so a later matching
		// command replaces an earlier one; null if none match.
		Command targetCommand=null;
		for (Iterator iterator = commandList.iterator(); iterator.hasNext();)
		{
			Command command = (Command) iterator.next();
			if (command.type.equals(type))
			{
				List<Unit> unitList = command.getUnitList();
				for (Iterator iterator2 = unitList.iterator(); iterator2.hasNext();)
				{
					Unit unit =(Unit) iterator2.next();
					
					if (unit.key.equalsIgnoreCase(key))
					{
						Object tempValue = unit.value;
						// The stored unit value's class decides how the two values are compared.
						String typeName=tempValue.getClass().getSimpleName();
						boolean same= compareValueSame(value, tempValue, typeName);
						if(same)
						{
							targetCommand=command;
							break;
						}
					}
				}
			}
			
		}
		return targetCommand;
	}
	
	
	
	/**
	 * 作用:匹配命令
	 * @param type send-发送命令 receive-接收命令
	 * @param name  
	 * @return
	 */
	public Command findTargetCommandByName(String type,String name)
	{
		// Type and name both match case-insensitively; the first match is returned, or null.
		Command targetCommand=null;
		for (Iterator iterator = commandList.iterator(); iterator.hasNext();)
		{
			Command command = (Command) iterator.next();
			if (command.type.equalsIgnoreCase(type)&&command.name.equalsIgnoreCase(name))
			{
				targetCommand = command;
				break;
			}		
		}
		return targetCommand;
	}



	/**
	 * Long values are compared through intValue, so only their low 32 bits count. Types other than
	 * String, Integer and Long never match.
	 */
	private boolean compareValueSame(Object value, Object tempValue,
			String typeName)
	{
		boolean same=false;
		if(typeName.contains("String"))
		{
			String sS = (String) tempValue;
			String sD = (String) value;
			if (sS.equalsIgnoreCase(sD))
				same=true;
		}
		else if(typeName.contains("Integer"))
		{
			Integer iS=(Integer) tempValue;
			Integer iD=(Integer) value;
			if (iS.intValue() == iD.intValue())
				same=true;
			else
				same=false;
		}else if(typeName.contains("Long"))
		{
			Long iS=(Long) tempValue;
			Long iD=(Long) value;
			if (iS.intValue() == iD.intValue())
				same=true;
			else
				same=false;
		}
		
		return same;
	}

	/**
	 * 将协议中的10进制数转换成16进制
	 * @param values
	 * @return
	 */
	public static String Long2HexString(long[] values) {
		// Each value's low byte becomes two lowercase hex digits, with positions 0, 3 and 4
		// upper-cased; {255, 10} gives "FF0a".
		StringBuffer ret = new StringBuffer();
		StringBuffer retT = new StringBuffer();

		for (int j = 0; j < values.length; j++) {
			StringBuffer buf = new StringBuffer(2);
			if ((values[j] & 0xFF) < 0x10) {
				buf.append("0");
				buf.append(Long.toString(values[j] & 0xFF, 16));
			} else {
				buf.append(Long.toString(values[j] & 0xFF, 16));
			}
			String valueString = buf.toString();
			if(j==0 || j==3 || j==4)
			{
				
				valueString = valueString.toUpperCase();
			}
			
			ret.append(valueString);
			retT.append(valueString).append("--");
		
		}

		return ret.toString();
	}


	/**
	 * Turns each pair of characters into one byte, so "EF01" gives {0xEF, 0x01}; an odd trailing
	 * character is dropped.
	 */
	public byte[] hexString2Bytes(String str)
	{
		Log.e("str", str);
		byte[] sendBuf = new byte[str.length() / 2];
		byte[] tempBypes = str.getBytes();
		for (int i = 0; i < sendBuf.length; i++)
		{
			sendBuf[i] = uniteBytes(tempBypes[i * 2], tempBypes[i * 2 + 1]);
		}
		return sendBuf;
	}
	
	/**
	 * 将两个ASCII字符合成一个字节；如："EF"--> 0xEF.
	 *
	 * @param src0
	 *            byte
	 * @param src1
	 *            byte
	 * @return byte
	 */
	private static byte uniteBytes(byte src0, byte src1)
	{
		// Each decoded digit is 0 to 15. For "EF", 14 shifted left by 4 and ORed with 15 gives
		// 0xEF.
		byte _b0 = Byte.decode("0x" + new String(new byte[] { src0 }))
				.byteValue();
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[] { src1 }))
				.byteValue();
		byte ret = (byte) (_b0 | _b1);
		return ret;
	}
	
	
	

}
