/*
 * Stores a fixed window size and applies it in onCreate, once the window has been set up.
 */
package com.prirefen.fitnesschair.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A dialog in the given theme whose window is width x height pixels. Its content is set by the
 * caller; a touch outside it cancels it when cancelOnTouchOutside is true.
 */
public class CustomDialog extends Dialog {

	private int width;
	private int height;

	public CustomDialog(Context context, int width, int height, int theme,
			boolean cancelOnTouchOutside) {
		// theme is a style resource. width and height go to Window.setLayout, so they are pixels
		// or layout constants such as MATCH_PARENT.
		super(context, theme);
		this.width = width;
		this.height = height;
		setCanceledOnTouchOutside(cancelOnTouchOutside);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A floating window is reset to wrap its content when its decor is made, so the size is set here.
		getWindow().setLayout(width, height);
	}
}
