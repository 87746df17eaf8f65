/*
 * Static byte-array helpers: copy a prefix, join two arrays, render bytes as hex, and parse hex by
 * handing off to XProtocolHelper.
 */
package com.velrotro.library.console.util;

import com.velrotro.library.console.protocol.XProtocolHelper;

import java.util.Arrays;

/**
 * 说明：字节数组工具
 */
public class ProtocolUtils {

	/**
	 * 作用:取前 len 个字节；len 不大于 0（流已结束）时返回 null
	 */
	public static byte[] copyBytes(byte[] src, int len) {
		if (len <= 0) {
			return null;
		}
		// Arrays.copyOf pads with zero bytes when len is greater than src.length.
		return Arrays.copyOf(src, len);
	}

	/**
	 * 作用:合并两个数组 a+b
	 */
	public static byte[] mergerByteArrays(byte[] a, byte[] b) {
		byte[] result = Arrays.copyOf(a, a.length + b.length);
		// b goes straight after a, so arrays of lengths 2 and 3 give 5 bytes.
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * 作用:转成16进制文本，每字节两个小写字符，无分隔符
	 */
	public static String showByteContent(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The shift sign-extends, so the mask keeps only the low 4 bits: byte 0xEF shifts to
			// 0xFFFFFFFE, masks to 0xE, and the pair gives "ef".
			sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
		}
		return sb.toString();
	}

	/**
	 * 作用:16进制文本转字节数组，如 "EF01" --> {0xEF, 0x01}
	 */
	public static byte[] hexString2Bytes(String str) {
		return new XProtocolHelper().hexString2Bytes(str);
	}
}
