/*
 * A SlidingDrawer with only the constructor that layout inflation calls, so it can be declared in
 * XML.
 */
package com.prirefen.fitnesschair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The drawer of chair-adjust buttons in base_layout (its handle and content are set in the XML).
 */
public class MySlidingDrawer extends SlidingDrawer {

	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
