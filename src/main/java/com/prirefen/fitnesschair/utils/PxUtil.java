/*
 * Converts a pixel size to density-independent pixels.
 */
package com.prirefen.fitnesschair.utils;

import android.content.Context;

public class PxUtil {
	/** Converts a size in pixels to dip at the screen's density, rounded. */
	public static int px2dip(Context context, int pxValue) {
		// Adding 0.5 before the int cast rounds to nearest, e.g. 31 px at density 2 gives 15.5 +
		// 0.5, which is 16.
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
