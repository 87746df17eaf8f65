/*
 * Stateless helpers: a phone-number check, two bitmap effects returning drawables, byte-array
 * copying, hex formatting and logging, and a CRC-16. The blur uses a sliding-window pass along
 * rows that writes its result transposed. Calling it twice with width and height swapped therefore
 * blurs both directions and restores the layout.
 */
package com.prirefen.fitnesschair.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class Utils {

	/**
	 * Anchored at both ends, so the whole text must be 11 digits: 13800000000 matches, 12800000000
	 * does not.
	 */
	private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");
	private static final int BLUR_RADIUS = 8;
	private static final int BLUR_ITERATIONS = 2;

	/**
	 * 作用:是否为手机号（11位，1[3-9]开头）
	 */
	public static boolean isMobileNO(String mobiles) {
		return MOBILE_NO.matcher(mobiles).matches();
	}

	/**
	 * 作用:把图片裁成椭圆（正方形图片即为圆形头像）
	 */
	public static Drawable toOvalBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The oval is drawn first as a mask. SRC_IN then keeps the bitmap's pixels only where the
		// oval has alpha, leaving the corners transparent.
		canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		// The system resources carry the default density, not the screen's.
		return new BitmapDrawable(Resources.getSystem(), output);
	}

	/**
	 * 作用:盒式模糊（水平、竖直各一遍，重复两次），用作头部背景
	 */
	public static Drawable BoxBlurFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] inPixels = new int[width * height];
		int[] outPixels = new int[width * height];
		bmp.getPixels(inPixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < BLUR_ITERATIONS; i++) {
			blur(inPixels, outPixels, width, height, BLUR_RADIUS);
			// The first pass turns width x height into height x width, and the second turns it
			// back. After each iteration the result is therefore in inPixels in the original
			// layout.
			blur(outPixels, inPixels, height, width, BLUR_RADIUS);
		}
		Bitmap blurred = Bitmap.createBitmap(inPixels, width, height, Bitmap.Config.ARGB_8888);
		return new BitmapDrawable(Resources.getSystem(), blurred);
	}

	/**
	 * 每行做一次滑动窗口平均，结果转置写入 out，所以第二次调用（宽高互换）即为竖直方向
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		// With radius 8, each output pixel is the mean of 17 neighbours in its row.
		int window = radius * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				// Indexes are clamped to the row, so past an edge the edge pixel counts again, and
				// the window always holds 17 samples.
				int p = in[row + Math.min(Math.max(i, 0), width - 1)];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Each channel sum is divided by the window with truncation. The pixel is written
				// at x * height + y, the transposed place.
				out[x * height + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
				// The window slides one step: the pixel entering at x + radius + 1 is added and
				// the one at x - radius removed, both clamped. This keeps each step constant in
				// cost whatever the radius.
				int pIn = in[row + Math.min(x + radius + 1, width - 1)];
				int pOut = in[row + Math.max(x - radius, 0)];
				a += (pIn >>> 24) - (pOut >>> 24);
				r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	/**
	 * 作用:取 [start, end) 的字节
	 */
	public static byte[] copyByte(byte[] src, int start, int end) {
		return Arrays.copyOfRange(src, start, end);
	}

	/**
	 * 作用:CRC-16/CCITT（多项式 0x1021，高位在前，结果在低16位）。
	 * flag 为 1 时初值 0x0000，即 XMODEM 所用的形式；否则初值 0xFFFF
	 */
	public static int CRC_CCITT(int flag, byte[] data) {
		// With no data the initial value is returned as is: 0 for flag 1, 0xFFFF otherwise.
		int crc = flag == 1 ? 0x0000 : 0xFFFF;
		for (byte b : data) {
			// Each byte is xored into the top eight bits. Eight shifts then move it out, xoring
			// the polynomial whenever a 1 leaves bit 15.
			crc ^= (b & 0xff) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		// The shifts carry crc past 16 bits in the int, so only the low 16 are kept.
		return crc & 0xFFFF;
	}

	/**
	 * 作用:字节数组转成16进制文本，如 [F0, 83, 01, 7B, F1]
	 */
	public static String byte2ArrayList(byte[] data) {
		List<String> list = new ArrayList<String>(data.length);
		for (byte b : data) {
			// & 0xff keeps negative bytes to two digits, e.g. (byte) -16 gives F0.
			list.add(String.format("%02X", b & 0xff));
		}
		return list.toString();
	}

	/**
	 * 作用:打印字节数组（只打印日志，不抛异常）
	 */
	public static void printArrayList(String tag, byte[] data) {
		Log.d(tag, data == null ? "null" : byte2ArrayList(data));
	}
}
