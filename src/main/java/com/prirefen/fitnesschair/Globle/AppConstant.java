/*
 * Holds shared integer constants; nothing in this class changes them.
 */
package com.prirefen.fitnesschair.Globle;

public class AppConstant {

	public static final int KITKAT_LESS = 0;
	public static final int KITKAT_ABOVE = 1;
	public static final int INTENT_CROP = 162;

}
